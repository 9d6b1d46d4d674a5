package worldmap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** Opens the world map in a window of its own; the map art is missing, so it shows a blank placeholder. */
public final class Main {
	public static void main(String[] args) {
		final JFrame frame = new JFrame("World Map");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(new JLabel(new ImageIcon(Main.class.getResource("map.png"))));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
