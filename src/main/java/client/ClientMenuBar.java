package client;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** The bar of links, painted black, with the Options menu in the free space left of Main Menu. */
final class ClientMenuBar extends JMenuBar {

	ClientMenuBar(ClientFrame clientFrame) {
		final JMenu options = new JMenu("Options");
		options.setForeground(Color.WHITE);
		for (String s : new String[] { "2007 Gameframe", "Normal [Theme]", "Ashy [Theme]", "Snow [Theme]", "Original", "Easy (x40)", "Exit" }) {
			final JMenuItem item = new JMenuItem(s);
			item.addActionListener(clientFrame);
			options.add(item);
		}
		add(options).setBounds(20, 0, 72, 20);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
