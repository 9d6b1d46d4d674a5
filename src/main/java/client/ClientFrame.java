/*
 * Builds the undecorated client window around the game component and routes every button and menu
 * command through one action handler. The constructor resolves the server address, sets the look
 * and feel, lays out a fixed-position menu bar above a 765 by 503 content panel holding this
 * component, shows the frame, and only then calls init. actionPerformed compares the action
 * command with each known label. Most setting changes are refused while loggedIn is true;
 * otherwise they update shared fields, and many then reset and restart the game. Screenshots
 * capture the panel plus the bar and are saved under a numbered file name.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import worldmap.Main;

public final class ClientFrame extends Client implements ActionListener {

	/**
	 * Construction does all of the setup; if startup fails, the constructor throws
	 * IllegalStateException, which ends main.
	 */
	public static void main(String[] args) {
		new ClientFrame();
	}

	public ClientFrame() {
		// The inner catch rethrows unchanged, so any failure from address lookup through
		// updateTitle reaches the outer catch and is wrapped once, keeping the original as the
		// cause.
		try {

			// resolve the server address, falling back to the secondary host
			try {
				SystemLink.setServerAddress(InetAddress.getByName(serverHost));
			} catch (Exception e) {
				// serverHost is overwritten before the retry, so later reads see the fallback
				// host; if that lookup also throws, the constructor fails.
				serverHost = fallbackHost;
				SystemLink.setServerAddress(InetAddress.getByName(serverHost));
			}

			try {

				// theme
				if (System.getProperty("os.name").startsWith("Windows")) {
					// Only Windows hosts make this call; a failure here still aborts startup even
					// though the next call replaces the result.
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
				}

				// The look and feel set last is the one in effect; if this class cannot be loaded,
				// the exception skips the rest of this block and the constructor fails.
				UIManager.setLookAndFeel("com.jtattoo.plaf.luna.LunaLookAndFeel");
				// Heavyweight popups make the World Select menu open as its own window, so it
				// stays visible above any heavyweight component in the content panel.
				JPopupMenu.setDefaultLightWeightPopupEnabled(false);

				frame = new JFrame();
				frame.setUndecorated(true);
				frame.setLayout(new BorderLayout());
				frame.setResizable(false);
				// The close button does nothing by itself; ExitConfirmListener decides whether the
				// process ends.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				frame.addWindowListener(new ExitConfirmListener(this));

				contentPanel = new JPanel();
				contentPanel.setLayout(new BorderLayout());
				// This component fills the panel's center, and the panel's preferred size below is
				// what pack uses to size the game area.
				contentPanel.add(this);

				contentPanel.setPreferredSize(new Dimension(765, 503));

				final JButton mainMenuButton = new JButton("Main Menu");
				mainMenuButton.addActionListener(this);
				final Font font = mainMenuButton.getFont();
				@SuppressWarnings("unchecked")
				Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) new Font("Arial", Font.PLAIN, 11).getAttributes();
				attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				mainMenuButton.setFont(font.deriveFont(attributes));
				mainMenuButton.setForeground(Color.WHITE);
				mainMenuButton.setBackground(Color.BLACK);
				mainMenuButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				final JMenu worldSelectMenu = new JMenu("World Select");
				worldSelectMenu.addActionListener(this);
				worldSelectMenu.setFont(font.deriveFont(attributes));
				worldSelectMenu.setForeground(Color.WHITE);
				worldSelectMenu.setBackground(Color.BLACK);

				final JButton worldMapButton = new JButton("World Map");
				worldMapButton.addActionListener(this);
				worldMapButton.setFont(font.deriveFont(attributes));
				worldMapButton.setForeground(Color.WHITE);
				worldMapButton.setBackground(Color.BLACK);
				worldMapButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				final JButton screenshotButton = new JButton("Screenshot");
				screenshotButton.addActionListener(this);
				screenshotButton.setFont(font.deriveFont(attributes));
				screenshotButton.setForeground(Color.WHITE);
				screenshotButton.setBackground(Color.BLACK);
				screenshotButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				final JButton highscoresButton = new JButton("Highscores");
				highscoresButton.addActionListener(this);
				highscoresButton.setFont(font.deriveFont(attributes));
				highscoresButton.setForeground(Color.WHITE);
				highscoresButton.setBackground(Color.BLACK);
				highscoresButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				final JButton voteButton = new JButton("Vote for rewards");
				voteButton.addActionListener(this);
				voteButton.setFont(font.deriveFont(attributes));
				voteButton.setForeground(Color.WHITE);
				voteButton.setBackground(Color.BLACK);
				voteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				// Each item below sends its label as the action command, and actionPerformed
				// matches that exact text, so renaming an item means changing its branch too.
				final JMenuBar bar = new ClientMenuBar(this);
				final JMenuItem world1Item = new JMenuItem("World 1");
				final JMenuItem world2Item = new JMenuItem("World 2");
				final JMenuItem lowDetailItem = new JMenuItem("Low detail");
				final JMenuItem highDetailItem = new JMenuItem("High detail");
				final JMenuItem disableRoofsItem = new JMenuItem("Disable roofs");
				final JMenuItem enableRoofsItem = new JMenuItem("Enable roofs");
				final JMenuItem earlyGameframeItem = new JMenuItem("Early 06 Gameframe");
				final JMenuItem lateGameframeItem = new JMenuItem("Late 06 Gameframe");

				world1Item.addActionListener(this);
				world2Item.addActionListener(this);
				lowDetailItem.addActionListener(this);
				highDetailItem.addActionListener(this);
				disableRoofsItem.addActionListener(this);
				enableRoofsItem.addActionListener(this);
				earlyGameframeItem.addActionListener(this);
				lateGameframeItem.addActionListener(this);

				worldSelectMenu.add(world1Item);
				worldSelectMenu.add(world2Item);
				worldSelectMenu.add(lowDetailItem);
				worldSelectMenu.add(highDetailItem);
				worldSelectMenu.add(disableRoofsItem);
				worldSelectMenu.add(enableRoofsItem);
				worldSelectMenu.add(earlyGameframeItem);
				worldSelectMenu.add(lateGameframeItem);

				// The bar is as wide as the content panel, and its 25-pixel height is the strip
				// that screenshots add above the panel.
				bar.setPreferredSize(new Dimension(765, 25));

				makeTransparent(mainMenuButton);
				// JMenu is not a JButton, so makeTransparent cannot take it and its three calls
				// are repeated here.
				worldSelectMenu.setOpaque(false);
				worldSelectMenu.setContentAreaFilled(false);
				worldSelectMenu.setBorderPainted(false);
				makeTransparent(worldMapButton);
				makeTransparent(screenshotButton);
				makeTransparent(highscoresButton);
				makeTransparent(voteButton);
				// With a null layout, each setBounds gives absolute pixel positions inside the
				// bar.
				bar.setLayout(null);
				bar.add(mainMenuButton).setBounds(120, 0, 72, 20);
				bar.add(worldSelectMenu).setBounds(235, 0, 72, 20);
				bar.add(worldMapButton).setBounds(335, 0, 72, 20);
				bar.add(screenshotButton).setBounds(435, 0, 72, 20);
				bar.add(highscoresButton).setBounds(545, 0, 72, 20);
				bar.add(voteButton).setBounds(635, 0, 100, 20);
				FrameSetup.apply(frame);
				frame.getContentPane().add(bar, BorderLayout.NORTH);
				frame.getContentPane().add(contentPanel, BorderLayout.CENTER);
				setBackground(Color.black);
				frame.setBackground(Color.black);
				// Packing comes before centering so setLocationRelativeTo works from the final
				// frame size.
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				frame.setResizable(false);
				// init runs only after the frame is packed and visible.
				init();
				updateTitle();
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw new IllegalStateException("The client could not be started.", e);
		}
	}

	/**
	 * Keeps only the label text visible, so the bar's own background shows through the button.
	 */
	private static void makeTransparent(JButton btn) {
		btn.setOpaque(false);
		btn.setContentAreaFilled(false);
		btn.setBorderPainted(false);
	}

	private void updateTitle() {
		frame.setTitle("06-Scape - the massive online adventure game by Jagex Ltd");
	}

	/**
	 * Any failure from URI parsing or browsing is swallowed, so the user sees nothing when a page
	 * cannot open.
	 */
	private static void openUrl(String url) {
		final Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(new URI(url));
		} catch (Exception e) {
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Buttons and menu items default their action command to their label text; a null command
		// is ignored.
		String s = event.getActionCommand();
		// The branches are separate ifs rather than else-if, but the labels differ, so at most one
		// matches; any exception that escapes a branch is dropped by the outer catch.
		try {
			if (s == null) {
				return;
			}

			// Exiting is refused while logged in; otherwise the process ends at once without the
			// confirmation ExitConfirmListener asks for.
			if (s.equalsIgnoreCase("Exit")) {
				if (loggedIn) {
					JOptionPane.showMessageDialog(frame, "Please log out first before closing the client.");
				} else {
					System.exit(0);
				}
			}

			if (s.equals("Early 06 Gameframe")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before switching gameframes.");
					} else {
						// The value is stored before reloadGameframe runs; an exception from
						// either is printed and the client stays open.
						gameframe = 317;
						reloadGameframe();
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}

			if (s.equals("Late 06 Gameframe")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before switching gameframes.");
					} else {
						gameframe = 459;
						reloadGameframe();
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}

			if (s.equals("2007 Gameframe")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before switching gameframes.");
					} else {
						gameframe = 474;
						reloadGameframe();
					}
				} catch (Exception e) {
					System.out.println(e);
				}

			}

			// This branch is the reverse of the others: it needs a logged-in player.
			if (s.equals("Highscores")) {
				try {
					if (!loggedIn) {
						JOptionPane.showMessageDialog(frame, "You must be logged in to view the highscores.");
					} else {
						GameInterface.open(243);
					}
				} catch (Exception e) {
					System.out.println(e);
				}

			}

			if (s.equals("Ashy [Theme]")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing your theme of your client.");
					} else {
						// The two theme flags are kept exclusive: each theme clears the other
						// flag, and Normal clears both.
						snowTheme = false;
						ashyTheme = true;
						// Each accepted setting change calls resetGame and then restartGame, the
						// same pair used by roofs and detail.
						resetGame();
						restartGame();
						System.out.println("h");
					}
				}catch (Exception e){
					System.out.println(e);
				}

			}

			if (s.equals("Snow [Theme]")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing your theme of your client.");
					} else {
						ashyTheme = false;
						snowTheme = true;
						resetGame();
						restartGame();
						System.out.println("c");
					}
				}catch (Exception e){
					System.out.println(e);
				}

			}

			if (s.equals("Normal [Theme]")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing your theme of your client.");
					} else {
						ashyTheme = false;
						snowTheme = false;
						resetGame();
						restartGame();
						System.out.println("normal");
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("Disable roofs")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing this option of the client.");
					} else {
						roofsDisabled = true;
						resetGame();
						restartGame();
						System.out.println("Roofs disabled.");
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("Enable roofs")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing this option of the client.");
					} else {
						roofsDisabled = false;
						resetGame();
						restartGame();
						System.out.println("Roofs enabled.");
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("High detail")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing your detail of the client.");
					} else {
						// High detail is delegated to setHighDetail, while Low detail below sets
						// its flags inline.
						setHighDetail();
						resetGame();
						restartGame();
						System.out.println("High detail.");
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("Low detail")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before changing your detail of the client.");
					} else {
						// Low detail is spread over several static flags plus this object's
						// lowDetail, and each must be set for the switch to be complete.
						SceneDetail.lowDetail = true;
						TextureDetail.highDetail = false;
						lowDetail = true;
						ObjectDetail.lowDetail = true;
						GroundDetail.lowDetail = true;
						resetGame();
						restartGame();
						System.out.println("Low detail.");
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("Original")) {
				try {
					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before server change.");
					} else {

						// updateTitle always writes the same fixed title, so any world suffix set
						// by World 1 or World 2 is removed here.
						easyMode = false;
						applyServerMode();
						updateTitle();
					}
				}catch (Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("World 1")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before switching worlds.");
					} else {
						// Only serverHost and the title change here; the address given to
						// SystemLink in the constructor is not touched in this branch.
						serverHost = "203.0.113.10";
						frame.setTitle("06-Scape - the massive online adventure game by Jagex Ltd - World-1");
						JOptionPane.showMessageDialog(frame, "You have selected World-1.");
					}
				}catch(Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("World 2")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before switching worlds.");
					} else {
						serverHost = "127.0.0.1";
						frame.setTitle("06-Scape - the massive online adventure game by Jagex Ltd - World-2");
						JOptionPane.showMessageDialog(frame, "You have selected World-2.");
					}
				}catch(Exception e){
					System.out.println(e);
				}
			}

			if (s.equals("Easy (x40)")) {
				try {

					if (loggedIn) {
						JOptionPane.showMessageDialog(frame, "Please log out first before server change.");
					} else {

						easyMode = true;
						applyServerMode();
						updateTitle();
					}
				}catch(Exception e) {
					System.out.println(e);
				}
			}

			if (s.equalsIgnoreCase("Main Menu")) {
				openUrl("https://game.example");
			}

			if (s.equalsIgnoreCase("Vote for rewards")) {
				openUrl("https://vote.example/services/vote");
			}

			if (s.equalsIgnoreCase("World Map")) {
				// loaded gates the world map, so it cannot open before the game finishes loading.
				if(!loaded) {
					JOptionPane.showMessageDialog(frame, "Please wait for the game to finish loading.");
				}else{
					Main.main(new String[] { "" });
				}
			}

			if (s.equalsIgnoreCase("Screenshot")) {
				final BufferedImage image;
				try {
					// The capture starts 25 pixels above the panel and is 25 taller, so it
					// includes the bar; for a 765 by 503 panel at (100, 200) the rectangle is
					// (100, 175, 765, 528).
					image = new Robot().createScreenCapture(
							new Rectangle(contentPanel.getLocationOnScreen().x, contentPanel.getLocationOnScreen().y - 25, contentPanel.getWidth(), contentPanel.getHeight() + 25));
				} catch (final Throwable t) {
					JOptionPane.showMessageDialog(frame, "An error occured while trying to create a screenshot!",
							"Screenshot Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				final String pic;
				try {
					// An IOException and a null result are reported separately: null means every
					// numbered name is taken.
					pic = nextScreenshotName();
				} catch (final IOException e) {
					JOptionPane.showMessageDialog(frame,
							"A screenshot directory does not exist, and could not be created!",
							"No Screenshot Directory", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (pic == null) {
					JOptionPane.showMessageDialog(frame,
							"There are too many screenshots in the screenshot directory!\n"
									+ "Delete some screen\n" + "shots and try again.",
							"Screenshot Directory Full", JOptionPane.ERROR_MESSAGE);
					return;
				}

				try {
					// The name is appended directly to the directory string, so that string must
					// end with a separator.
					ImageIO.write(image, "png", new File(SystemLink.getScreenshotDirectory() + pic));
					System.out.println("You took a nice screenshot.");
					return;
				} catch (final IOException e) {
					JOptionPane.showMessageDialog(frame,
							"An error occured while trying to save the screenshot!\n"
									+ "Please make sure you have\n write access to the screenshot directory.",
							"Screenshot Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	public JFrame frame;
	private JPanel contentPanel;

	// first free name from "Pic 0000.png" to "Pic 9999.png", or null when all are taken
	private static String nextScreenshotName() throws IOException {
		// Names are checked against this folder under the user's home directory.
		final File dir = new File(System.getProperty("user.home") + "/Desktop/06-Scape Screenshots/");
		for (int id = 0; id < 10000; id++) {
			// The template has one space, and replaceFirst puts the zero-padded id after it: id 7
			// gives "Pic 0007.png", 42 gives "Pic 0042.png", 1234 gives "Pic 1234.png".
			String pic = "Pic .png";
			if (id < 10) {
				pic = pic.replaceFirst(" ", " 000" + id);
			} else if (id < 100) {
				pic = pic.replaceFirst(" ", " 00" + id);
			} else if (id < 1000) {
				pic = pic.replaceFirst(" ", " 0" + id);
			} else if (id < 10000) {
				pic = pic.replaceFirst(" ", " " + id);
			}
			// Only a regular file blocks a name; a directory with that name does not count as
			// taken.
			if (!new File(dir, pic).isFile()) {
				return pic;
			}
		}
		// Reached only after all 10000 names from 0000 to 9999 are taken.
		return null;
	}
}
