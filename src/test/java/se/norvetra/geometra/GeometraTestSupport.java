package se.norvetra.geometra;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.gui.StartupScreen;
import se.norvetra.network2.ApplicationType;

/**
 * Starts the program behind the sign-in with its save folder in a temporary folder, makes PDFs
 * and answers modal dialogs, for the tests.
 */
public final class GeometraTestSupport {

	private GeometraTestSupport() {
	}

	/** A new empty folder under the build's temporary folder. */
	public static File tempDir(String prefix) throws Exception {
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * Points the save and open folders at a new temporary folder, signs in as main does and
	 * builds the main window on the event thread.
	 */
	public static JFrame startGeometra() throws Exception {
		File save = tempDir("save");
		GeometraConfiguration.putSavePath(save.getAbsolutePath());
		GeometraConfiguration.putOpenPath(save.getAbsolutePath());
		StartupScreen.init(null, ApplicationType.Geometra, Geometra.window_icon.getImage());
		StartupScreen.performLogin();
		StartupScreen.nullify();
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new JFrame();
				new Geometra(frame[0]);
				frame[0].setSize(1200, 800);
				frame[0].setVisible(true);
			}
		});
		return frame[0];
	}

	/** Writes a PDF of A4 pages, each with a line of text. */
	public static File makePdf(File dir, String name, int pages) throws Exception {
		File file = new File(dir, name);
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph(name + " page " + i));
		}
		document.close();
		return file;
	}

	private static final Map<Window, Long> SHOWN_SINCE = Collections.synchronizedMap(new WeakHashMap<Window, Long>());

	/**
	 * True for a dialog that has been showing for a while: a JOptionPane clears its value when its
	 * shown event comes, so a button pressed before that event is lost.
	 */
	public static boolean isReady(Window w) {
		if (!(w instanceof JDialog) || !w.isShowing()) {
			SHOWN_SINCE.remove(w);
			return false;
		}
		Long since = SHOWN_SINCE.get(w);
		if (since == null) {
			SHOWN_SINCE.put(w, System.currentTimeMillis());
			return false;
		}
		return System.currentTimeMillis() - since >= 200;
	}

	/** Waits for the event thread to finish what is queued. */
	public static void flushEdt() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Answers the next modal dialog that shows: presses the button whose text starts with the
	 * given text, from another thread, within ten seconds.
	 */
	public static Thread pressInNextDialog(final String buttonText) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						if (isReady(w)) {
							final AbstractButton b = findButton(w, buttonText);
							if (b != null) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										b.doClick();
									}
								});
								return;
							}
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		t.start();
		return t;
	}

	/** The first button under the component whose text starts with the given text. */
	public static AbstractButton findButton(Component c, String text) {
		return (AbstractButton) first(c, x -> x instanceof AbstractButton && ((AbstractButton) x).getText() != null
				&& ((AbstractButton) x).getText().startsWith(text));
	}

	/** The first component under c, c included, that passes the test. */
	public static Component first(Component c, Predicate<Component> test) {
		if (test.test(c)) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = first(child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first component under c of the given type. */
	public static <T> T find(Component c, Class<T> type) {
		return type.cast(first(c, type::isInstance));
	}

	/** A private field of the program's object, looked up through its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Polls the condition on the event thread for up to twenty seconds. */
	public static void waitFor(final Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		final boolean[] met = new boolean[1];
		while (!met[0]) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						met[0] = condition.call();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
	}
}
