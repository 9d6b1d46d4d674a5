/*
 * Draws a 765x503 canvas through an offscreen buffer: a loading text, then a typed login form,
 * then, once logged in, a list of the current settings with a logout box. init wires the key and
 * mouse listeners and starts a "game" thread that runs restartGame, runs login whenever the key
 * listener has asked for it, and repaints every 20 ms. login connects to serverHost on port,
 * writes the username and password as UTF strings and counts a reply byte of 2 as success, keeping
 * that socket until the logout box is clicked. Several settings fields only take effect after
 * restartGame, reloadGameframe or applyServerMode runs.
 */
package client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain stand-in for the game engine and its renderer, which are not part of this project: it
 * loads, shows a login screen, logs in to the game server and shows in words what is in effect.
 */
public class Client extends Canvas {

	/**
	 * applyServerMode uses this port, or the next one up in easy mode, so 43594 becomes 43595.
	 */
	static final int GAME_PORT = 43594;
	/**
	 * Hit area for logout presses, used only while logged in; a press at (700, 485) lies inside x
	 * 680..749, y 470..494.
	 */
	private static final Rectangle LOGOUT = new Rectangle(680, 470, 70, 25);

	public static String serverHost = "localhost";
	public static String fallbackHost = "127.0.0.1";
	/**
	 * Both flags are volatile because the game thread writes them while the event thread reads
	 * them in the listeners and in paint.
	 */
	public volatile boolean loggedIn;
	public volatile boolean loaded;
	/**
	 * Only copied into loadedGameframe by reloadGameframe, which is what paint shows.
	 */
	public int gameframe = 459;
	/**
	 * When both theme flags are set, the snow theme wins, both in restartGame and in paint.
	 */
	public boolean snowTheme;
	public boolean ashyTheme;
	public boolean roofsDisabled;
	public boolean lowDetail;
	public boolean easyMode;

	int port = GAME_PORT;
	String message = "";
	int loadedGameframe;
	private String username = "";
	private String password = "";
	private boolean passwordField;
	/**
	 * Set on the event thread by Enter in the password field and taken by the game thread, so
	 * login's blocking connect never runs on the event thread.
	 */
	private volatile boolean loginRequested;
	/**
	 * Held open for the whole session and closed on logout.
	 */
	private Socket socket;
	private Color background;
	private final BufferedImage buffer = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);

	public void init() {
		// Without this, Tab would move focus instead of arriving here as a typed key.
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				final char c = e.getKeyChar();
				if (loggedIn || !loaded) {
					return;
				}
				// Enter in the password field submits; Enter in the username field, or Tab in
				// either field, switches fields.
				if (c == '\n' && passwordField) {
					loginRequested = true;
				} else if (c == '\t' || c == '\n') {
					passwordField = !passwordField;
				} else {
					String s = passwordField ? password : username;
					// Backspace on an empty field does nothing, and only printable ASCII from 32
					// to 126 is appended, so other control keys are dropped.
					if (c == '\b' && !s.isEmpty()) {
						s = s.substring(0, s.length() - 1);
					} else if (c >= ' ' && c < 127) {
						s += c;
					}
					if (passwordField) {
						password = s;
					} else {
						username = s;
					}
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A click gives the canvas focus so that later typing reaches it.
				requestFocus();
				if (loggedIn && LOGOUT.contains(e.getPoint())) {
					// The socket is closed before the flag is cleared and the form is emptied,
					// which also closes any open interface.
					close(socket);
					loggedIn = false;
					resetGame();
				}
			}
		});
		new Thread(() -> {
			restartGame();
			while (true) {
				if (loginRequested) {
					// The flag is cleared before login runs, so an Enter pressed during a slow
					// connect queues one more attempt.
					loginRequested = false;
					login();
				}
				repaint();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "game").start();
	}

	public void resetGame() {
		username = "";
		password = "";
		message = "";
		passwordField = false;
		GameInterface.openId = -1;
	}

	// loads the gameframe and the theme, so that changed settings take effect
	public void restartGame() {
		// While false, typing is ignored and paint shows only the loading text.
		loaded = false;
		reloadGameframe();
		background = snowTheme ? new Color(225, 230, 240) : ashyTheme ? new Color(85, 85, 85) : new Color(45, 35, 25);
		loaded = true;
	}

	public void setHighDetail() {
		SceneDetail.lowDetail = false;
		TextureDetail.highDetail = true;
		lowDetail = false;
		ObjectDetail.lowDetail = false;
		GroundDetail.lowDetail = false;
	}

	public void reloadGameframe() {
		loadedGameframe = gameframe;
	}

	public void applyServerMode() {
		// Read by login on each attempt, so a change applies from the next login on.
		port = easyMode ? GAME_PORT + 1 : GAME_PORT;
	}

	private void login() {
		message = "Connecting to server...";
		final Socket s = new Socket();
		try {
			// The host is resolved again on every attempt; a failed lookup is an IOException and
			// ends in the unreachable message.
			SystemLink.setServerAddress(InetAddress.getByName(serverHost));
			// Connecting gives up after 5000 ms.
			s.connect(new InetSocketAddress(SystemLink.getServerAddress(), port), 5000);
			final DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeUTF(username);
			out.writeUTF(password);
			// Any byte but 2 counts as refused, and so does a closed stream, since read then
			// returns -1.
			loggedIn = s.getInputStream().read() == 2;
			message = loggedIn ? "" : "Invalid username or password.";
		} catch (IOException e) {
			message = "The server could not be reached.";
		}
		if (loggedIn) {
			socket = s;
		} else {
			// A failed or refused connection is closed at once; only an accepted one is kept.
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * AWT's default update clears the canvas before painting, which would flicker; paint already
	 * covers every pixel.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		final Graphics b = buffer.getGraphics();
		// The theme colour shows only on the login screen; loading and the logged-in view are
		// black, and text is black only on the snow login screen.
		b.setColor(loaded && !loggedIn ? background : Color.BLACK);
		b.fillRect(0, 0, 765, 503);
		b.setColor(loaded && !loggedIn && snowTheme ? Color.BLACK : Color.WHITE);
		if (!loaded) {
			b.drawString("Loading...", 350, 250);
		} else if (!loggedIn) {
			b.drawString("Welcome to 06-Scape", 320, 180);
			b.drawString((passwordField ? "  " : "> ") + "Username: " + username, 300, 230);
			b.drawString((passwordField ? "> " : "  ") + "Password: " + "*".repeat(password.length()), 300, 255);
			b.drawString(message, 300, 290);
		} else {
			// The texture entry is negated because that switch stores high detail rather than low.
			final String[] lines = { "World: " + serverHost, "Gameframe: " + loadedGameframe,
					"Detail: " + detail(lowDetail) + " (scene " + detail(SceneDetail.lowDetail) + ", textures "
							+ detail(!TextureDetail.highDetail) + ", objects " + detail(ObjectDetail.lowDetail) + ", ground "
							+ detail(GroundDetail.lowDetail) + ")",
					"Roofs: " + (roofsDisabled ? "disabled" : "enabled"),
					"Theme: " + (snowTheme ? "Snow" : ashyTheme ? "Ashy" : "Normal"),
					"Server: " + (easyMode ? "Easy (x40)" : "Original") + ", port " + port,
					"Interface: " + (GameInterface.openId < 0 ? "none" : GameInterface.openId) };
			for (int i = 0; i < lines.length; i++) {
				// Line i sits at y = 30 + 20i, so the seven lines run from 30 to 150.
				b.drawString(lines[i], 20, 30 + i * 20);
			}
			if (GameInterface.openId >= 0) {
				b.drawRect(200, 180, 365, 200);
				b.drawString("Interface " + GameInterface.openId, 350, 280);
			}
			// Drawn at (695, 487), inside the logout hit area.
			b.drawString("Logout", LOGOUT.x + 15, LOGOUT.y + 17);
		}
		b.dispose();
		g.drawImage(buffer, 0, 0, null);
	}

	private static String detail(boolean low) {
		return low ? "low" : "high";
	}
}
