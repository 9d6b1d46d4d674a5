/*
 * Confirms exit when the client window is closing: only Yes (option 0) ends the process, while No
 * (the default) or dismissing the dialog (-1) leaves it running.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class ExitConfirmListener extends WindowAdapter {

	ExitConfirmListener(ClientFrame clientFrame) {
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		final String[] options = new String[] { "Yes", "No" };
		if (JOptionPane.showOptionDialog(null, "Are you sure you want to exit?", "06-Scape", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]) == 0) {
			System.exit(0);
		}
	}
}
