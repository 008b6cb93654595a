/* Stand-in for the maker's library class se.norvetra.gui.StartupScreen: the sign-in screen. This
 * one only shows a small splash and signs the client in without asking anything. */
package se.norvetra.gui;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import se.norvetra.network2.ApplicationType;
import se.norvetra.network2.ClientThread;

/**
 * The window is only touched on the event thread; the calls are queued there in order, so none
 * of them blocks the caller.
 */
public class StartupScreen {

	private static ApplicationType applicationType;
	private static JWindow splash;
	private static JLabel label;

	/**
	 * Remembers the application type and shows the splash with the icon.
	 */
	public static void init(final Frame owner, ApplicationType type, final Image icon) {
		applicationType = type;
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				splash = new JWindow(owner);
				label = new JLabel(" ", new ImageIcon(icon), JLabel.CENTER);
				label.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
				splash.add(label);
				splash.pack();
				splash.setLocationRelativeTo(null);
				splash.setVisible(true);
			}
		});
	}

	public static void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (splash != null) {
					label.setText(text);
					splash.pack();
				}
			}
		});
	}

	/**
	 * Marks the client signed in with the type given to init.
	 */
	public static void performLogin() {
		ClientThread.signIn(applicationType);
	}

	/**
	 * Disposes the splash.
	 */
	public static void nullify() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (splash != null) {
					splash.dispose();
					splash = null;
					label = null;
				}
			}
		});
	}
}
