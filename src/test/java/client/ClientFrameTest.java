/*
 * Tests one shown ClientFrame, created once, against a session bus and a game server process that
 * run for the whole class, and drives it through its menus, keys and mouse. click finds a button
 * by its text and presses it on the event thread, while answer picks any dialog that opens and
 * returns its message, so tests can assert on dialog text. Because all tests share that frame and
 * the static settings, a test that changes a setting restores it, often in a finally block. home
 * points user.home at a fresh temporary folder, so each screenshot test starts with no files.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientFrameTest {
	private static Process bus;
	private static Process server;
	private static Robot robot;
	private static ClientFrame client;

	@BeforeAll
	static void start() throws Exception {
		// The bus is started on the address given by DBUS_SESSION_BUS_ADDRESS, and started waits
		// for the address it prints.
		bus = started("dbus-daemon", "--session", "--nofork", "--print-address", "--address=" + System.getenv("DBUS_SESSION_BUS_ADDRESS"));
		// No port argument is given, so the server listens on its default port, the same number as
		// Client.GAME_PORT.
		server = started(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java");
		robot = new Robot();
		client = new ClientFrame();
		// Tests begin only once the game thread has finished its first restartGame.
		waitFor(() -> client.loaded);
	}

	@AfterAll
	static void stop() {
		bus.destroy();
		server.destroy();
	}

	@Test
	void startsWithTheBarAndTheLoginScreen() throws Exception {
		assertTrue(client.frame.isShowing());
		// The test expects the content pane to be 25 rows taller than the client's 503-row buffer.
		assertEquals(new Dimension(765, 528), client.frame.getContentPane().getSize());
		assertTrue(find(client.frame.getContentPane(), "Options") instanceof JMenu);
		// Loading paints black, so a non-black pixel shows the login screen's background has been
		// drawn.
		waitFor(() -> !pixel().equals(Color.BLACK));
	}

	@Test
	void fallsBackWhenTheServerHostDoesNotResolve() {
		// The name cannot resolve, and the test expects the host to fall back to the loopback
		// address, which later logins then use.
		Client.serverHost = "no.such.host.invalid";
		new ClientFrame().frame.dispose();
		assertEquals("127.0.0.1", Client.serverHost);
	}

	@Test
	void closingAsksAndNoKeepsTheClient() throws Exception {
		assertEquals("Are you sure you want to exit?", answer(() -> client.frame.dispatchEvent(new WindowEvent(client.frame, WindowEvent.WINDOW_CLOSING)), "No"));
		assertTrue(client.frame.isShowing());
	}

	@Test
	void linksOpenInTheBrowser() throws Exception {
		final Path browsed = Path.of("target/browsed");
		Files.deleteIfExists(browsed);
		assertNull(click("Main Menu"));
		assertNull(click("Vote for rewards"));
		// The file is polled rather than read once, since the test does not assume it has been
		// written when the clicks return.
		waitFor(() -> read(browsed).contains("https://game.example\n") && read(browsed).contains("https://vote.example/services/vote\n"));
	}

	@Test
	void worldSelectChangesTheHost() throws Exception {
		try {
			assertEquals("You have selected World-1.", click("World 1"));
			assertEquals("203.0.113.10", Client.serverHost);
		} finally {
			assertEquals("You have selected World-2.", click("World 2"));
		}
		assertEquals("127.0.0.1", Client.serverHost);
		assertTrue(client.frame.getTitle().endsWith(" - World-2"));
	}

	@Test
	void detailSwitchesChangeTogether() throws Exception {
		click("Low detail");
		assertTrue(SceneDetail.lowDetail && !TextureDetail.highDetail && client.lowDetail && ObjectDetail.lowDetail && GroundDetail.lowDetail);
		click("High detail");
		assertTrue(!SceneDetail.lowDetail && TextureDetail.highDetail && !client.lowDetail && !ObjectDetail.lowDetail && !GroundDetail.lowDetail);
	}

	@Test
	void roofsSwitch() throws Exception {
		click("Disable roofs");
		assertTrue(client.roofsDisabled);
		click("Enable roofs");
		assertFalse(client.roofsDisabled);
	}

	@Test
	void gameframesReload() throws Exception {
		click("Early 06 Gameframe");
		assertEquals(317, client.loadedGameframe);
		click("2007 Gameframe");
		assertEquals(474, client.loadedGameframe);
		click("Late 06 Gameframe");
		assertEquals(459, client.loadedGameframe);
	}

	@Test
	void themesShowOnTheLoginScreen() throws Exception {
		click("Snow [Theme]");
		// The colour is polled because the game thread repaints only every 20 ms.
		waitFor(() -> pixel().equals(new Color(225, 230, 240)));
		click("Ashy [Theme]");
		waitFor(() -> pixel().equals(new Color(85, 85, 85)));
		click("Normal [Theme]");
		waitFor(() -> pixel().equals(new Color(45, 35, 25)));
	}

	@Test
	void easyModeLogsInOnTheNextPort() throws Exception {
		// Nothing listens on the port one above the server's, so this login must fail with the
		// unreachable message; Original then restores the port.
		click("Easy (x40)");
		login("alice\tsecret\n");
		waitFor(() -> client.message.equals("The server could not be reached."));
		click("Original");
		assertEquals(Client.GAME_PORT, client.port);
	}

	@Test
	void worldMapWaitsForLoadingThenOpens() throws Exception {
		// Setting the flag directly makes the World Map item refuse, without reloading anything.
		client.loaded = false;
		assertEquals("Please wait for the game to finish loading.", click("World Map"));
		client.loaded = true;
		assertNull(click("World Map"));
		final Frame map = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("World Map")).findFirst().get();
		// Closing the map window must dispose only that window and leave the client showing.
		SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new WindowEvent(map, WindowEvent.WINDOW_CLOSING)));
		assertFalse(map.isDisplayable());
		assertTrue(client.frame.isShowing());
	}

	@Test
	void screenshotsTakeTheLowestFreeName() throws Exception {
		final Path dir = home().resolve("Desktop/06-Scape Screenshots");
		// Two screenshots take Pic 0000 and Pic 0001; once 0000 is deleted, the next takes 0000
		// again rather than 0002.
		click("Screenshot");
		click("Screenshot");
		assertEquals(528, ImageIO.read(dir.resolve("Pic 0001.png").toFile()).getHeight());
		Files.delete(dir.resolve("Pic 0000.png"));
		click("Screenshot");
		assertTrue(Files.exists(dir.resolve("Pic 0000.png")));
		assertFalse(Files.exists(dir.resolve("Pic 0002.png")));
	}

	@Test
	void screenshotFailureShowsItsError() throws Exception {
		// A plain file sits where the screenshot folder belongs, so saving into it fails.
		Files.createFile(Files.createDirectory(home().resolve("Desktop")).resolve("06-Scape Screenshots"));
		assertTrue(click("Screenshot").startsWith("An error occured while trying to save the screenshot!"));
	}

	@Test
	void logsInOpensHighscoresAndLogsOut() throws Exception {
		assertEquals("You must be logged in to view the highscores.", click("Highscores"));
		login("alice\tsecret\n");
		waitFor(() -> client.loggedIn);
		assertNull(click("Highscores"));
		assertEquals(243, GameInterface.openId);
		logout();
		assertFalse(client.loggedIn);
		assertEquals(-1, GameInterface.openId);
	}

	@Test
	void refusesAnEmptyPassword() throws Exception {
		// The first Enter only moves to the password field and the second submits an empty
		// password, which the server refuses.
		login("bob\n\n");
		waitFor(() -> client.message.equals("Invalid username or password."));
		assertFalse(client.loggedIn);
	}

	@Test
	void settingsAreRefusedWhileLoggedIn() throws Exception {
		login("alice\tsecret\n");
		waitFor(() -> client.loggedIn);
		try {
			// Each command must be refused while logged in, and the next assertion checks that
			// none of them changed a setting.
			for (String command : new String[] { "Exit", "World 1", "Low detail", "Disable roofs", "Early 06 Gameframe", "2007 Gameframe", "Snow [Theme]", "Easy (x40)" }) {
				assertTrue(click(command).startsWith("Please log out first before "), command);
			}
			assertFalse(Client.serverHost.equals("203.0.113.10") || client.lowDetail || client.roofsDisabled || client.gameframe != 459 || client.snowTheme || client.easyMode);
		} finally {
			logout();
		}
	}

	// starts a process and waits for the first line it prints, once it listens
	private static Process started(String... command) throws IOException {
		final Process process = new ProcessBuilder(command).start();
		// Blocks until the process prints its first line, which the server does only after it is
		// listening.
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return process;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	// runs a user's action on the event thread, answers the dialog it shows and returns its message, or null
	private static String answer(Runnable action, Object option) throws Exception {
		// invokeLater is the executor, so the action runs on the event thread and a modal dialog
		// blocks it while this thread keeps polling.
		final CompletableFuture<Void> done = CompletableFuture.runAsync(action, SwingUtilities::invokeLater);
		while (!done.isDone()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					final JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					// Setting the pane's value closes its dialog, which lets the blocked action
					// continue.
					SwingUtilities.invokeAndWait(() -> pane.setValue(option));
					done.get(5, TimeUnit.SECONDS);
					return pane.getMessage().toString();
				}
			}
			Thread.sleep(20);
		}
		// Null means the action finished without showing a dialog.
		return null;
	}

	private static String click(String text) throws Exception {
		return answer(find(client.frame.getContentPane(), text)::doClick, JOptionPane.OK_OPTION);
	}

	private static AbstractButton find(Container container, String text) {
		// A menu's items live in its popup, which getMenuComponents returns but getComponents does
		// not.
		for (Component c : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			// The search is depth-first and returns the first button whose text matches.
			final AbstractButton found = c instanceof Container ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void login(String keys) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// resetGame empties both fields and selects the username field, so the keys always
			// start from a blank form.
			client.resetGame();
			for (char c : keys.toCharArray()) {
				client.dispatchEvent(new KeyEvent(client, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	private static void logout() throws Exception {
		// (700, 485) falls inside the client's logout area.
		SwingUtilities.invokeAndWait(() -> client.dispatchEvent(new MouseEvent(client, MouseEvent.MOUSE_PRESSED, 0, 0, 700, 485, 1, false)));
	}

	private static Color pixel() {
		return robot.getPixelColor(client.getLocationOnScreen().x + 5, client.getLocationOnScreen().y + 5);
	}

	private static Path home() throws IOException {
		final Path home = Files.createTempDirectory("home");
		// getScreenshotDirectory reads user.home on every call, so this redirects screenshots into
		// the new folder.
		System.setProperty("user.home", home.toString());
		return home;
	}

	private static String read(Path path) {
		try {
			return Files.readString(path);
		} catch (IOException e) {
			// A missing file reads as empty, so waitFor keeps polling instead of throwing.
			return "";
		}
	}
}
