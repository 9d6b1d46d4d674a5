package client;

import java.awt.Toolkit;

import javax.swing.JFrame;

/** Sets the window's icon, a blank placeholder image: the art is missing. */
final class FrameSetup {
	static void apply(JFrame frame) {
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(FrameSetup.class.getResource("icon.png")));
	}
}
