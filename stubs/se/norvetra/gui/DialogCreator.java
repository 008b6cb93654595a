/* Stand-in for the maker's library class se.norvetra.gui.DialogCreator: modal message, confirm and
 * move dialogs that may be called from any thread. */
package se.norvetra.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Every dialog is modal and shown on the event thread; a worker thread waits until it is closed.
 */
public class DialogCreator {

	public static void showError(String message, String title) {
		show(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformation(String message, String title) {
		show(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInformation(Component parent, String message, String title) {
		show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @return true only when the user answers yes
	 */
	public static boolean showConfirm(final Component parent, final String message, final String title) {
		final int[] answer = { JOptionPane.NO_OPTION };
		onEventThread(new Runnable() {
			public void run() {
				answer[0] = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
			}
		});
		return answer[0] == JOptionPane.YES_OPTION;
	}

	/**
	 * Asks for a move in page units. Cancel or an unreadable number gives (0,0).
	 */
	public static Point2D showDeltaMoveDialog(final Component parent) {
		final Point2D delta = new Point2D.Double();
		onEventThread(new Runnable() {
			public void run() {
				JTextField dx = new JTextField("0", 8);
				JTextField dy = new JTextField("0", 8);
				JPanel panel = new JPanel(new GridLayout(2, 2));
				panel.add(new JLabel("dx:"));
				panel.add(dx);
				panel.add(new JLabel("dy:"));
				panel.add(dy);
				if (JOptionPane.showConfirmDialog(parent, panel, "Move", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
					try {
						delta.setLocation(Double.parseDouble(dx.getText().trim().replace(',', '.')),
								Double.parseDouble(dy.getText().trim().replace(',', '.')));
					} catch (NumberFormatException e) {
						delta.setLocation(0, 0);
					}
				}
			}
		});
		return delta;
	}

	private static void show(final Component parent, final String message, final String title, final int type) {
		onEventThread(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, message, title, type);
			}
		});
	}

	private static void onEventThread(Runnable dialog) {
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(dialog);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Logger.getLogger(DialogCreator.class.getName()).log(Level.SEVERE, null, e);
		}
	}
}
