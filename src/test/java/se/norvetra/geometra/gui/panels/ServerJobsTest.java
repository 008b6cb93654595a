/*
 * Drives the running application end to end against a server folder on disk, and switches the
 * configured save folder between saveA and saveB to play two computers. start fills the shared
 * static state once: the server folder, the frame, the tab pane, the project pane and both lists,
 * and each test then begins on saveA. Clicks that open modal dialogs are queued with invokeLater,
 * so the test thread stays free to answer them with press, which finds each dialog by its button
 * and waits for it to close. Progress is checked by polling with waitFor, by idle (no thread
 * running TreeTab code) and by sameFiles (equal CRCs). The helpers are static and package-visible,
 * so ServerTabsTest calls them directly.
 */
package se.norvetra.geometra.gui.panels;

import static se.norvetra.geometra.GeometraTestSupport.isReady;
import static se.norvetra.geometra.GeometraTestSupport.find;
import static se.norvetra.geometra.GeometraTestSupport.first;
import static se.norvetra.geometra.GeometraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.blueprint.PDFController;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.listeners.LineDrawingListener;
import se.norvetra.geometra.gui.login.TalkToServerThread;
import se.norvetra.geometra.gui.panels.JListProjectPane.ProjectStatus;
import se.norvetra.network2.ClientThread;
import se.norvetra.util.StaticHelpers;
import se.norvetra.versiontracker.VersionTrackerFactory;

/**
 * Jobs 30-32 with one server folder and two save folders, A and B, standing for two computers.
 * ServerTabsTest (job 29) uses its helpers.
 */
public class ServerJobsTest {

	static File server, saveA, saveB;
	static JFrame frame;
	static TreeTab tabs;
	static JListProjectPane projects;
	static JList projectList, serverList;

	@BeforeClass
	public static void start() throws Exception {
		// A new server folder is made only when none is set yet, so a caller can assign server
		// first and then call start.
		if (server == null) {
			server = GeometraTestSupport.tempDir("server");
		}
		// The property is set before the application starts, so the started application uses this
		// folder as its server.
		System.setProperty("geometra.server.dir", server.getPath());
		frame = GeometraTestSupport.startGeometra();
		// saveA is whatever save path the application started with; saveB is a new, empty folder.
		saveA = new File(GeometraConfiguration.getSavePath());
		saveB = GeometraTestSupport.tempDir("saveB");
		tabs = find(frame, TreeTab.class);
		// Index 1 is the project pane and index 2 is the scroll pane holding the server list;
		// showTab and the tests rely on these indices.
		projects = (JListProjectPane) tabs.getComponentAt(1);
		projectList = find(projects, JList.class);
		serverList = (JList) ((JScrollPane) tabs.getComponentAt(2)).getViewport().getView();
	}

	@Before
	public void onComputerA() throws Exception {
		// Every test starts as computer A, whichever folder the previous test left active.
		useSaveFolder(saveA);
	}

	@Test
	public void uploadThenDownloadOnTheOtherComputer() throws Exception {
		createProject("Hus");
		drawLine();
		String drawings = drawings();
		assertTrue(drawings, drawings.contains("LineDrawing"));
		upload("Hus", "Save");

		// B has no local copy, so the project pane must report that it needs a download.
		useSaveFolder(saveB);
		showTab(2);
		waitFor(() -> projects.getStatus("Hus") == ProjectStatus.NEED_DOWNLOAD);
		select(serverList, "Hus");
		popup(serverList, "Download from server");
		waitFor(() -> sameFiles("Hus", saveA, saveB));
		waitFor(() -> projects.getStatus("Hus") == ProjectStatus.DO_NOTHING);
		open("Hus", "No");
		// The drawings string holds page, class, description and points, so equality means B shows
		// the same line A drew.
		assertEquals(drawings, drawings());
	}

	@Test
	public void openingAProjectThatNeedsDownloadDownloadsItOrAdoptsTheServersVersion() throws Exception {
		createProject("Bro");
		// Nothing has been drawn yet, so the save question can be declined.
		upload("Bro", "Don't save");
		useSaveFolder(saveB);
		showTab(2);
		select(serverList, "Bro");
		popup(serverList, "Download from server");
		waitFor(() -> sameFiles("Bro", saveA, saveB));

		// A saves a line and uploads; B downloads it on opening
		useSaveFolder(saveA);
		drawLine();
		upload("Bro", "Save");
		String drawings = drawings();
		useSaveFolder(saveB);
		showTab(1);
		waitFor(() -> projects.getStatus("Bro") == ProjectStatus.NEED_DOWNLOAD);
		open("Bro", "Yes", "No");
		assertTrue(sameFiles("Bro", saveA, saveB));
		assertEquals(drawings, drawings());

		// A saves again and uploads; B keeps its copy and takes the server's version number
		useSaveFolder(saveA);
		open("Bro", "No");
		drawLine();
		upload("Bro", "Save");
		useSaveFolder(saveB);
		showTab(1);
		waitFor(() -> projects.getStatus("Bro") == ProjectStatus.NEED_DOWNLOAD);
		open("Bro", "No", "No");
		assertEquals(drawings, drawings());
		// B kept its older drawings, yet its stored version must now match the server's.
		assertEquals(VersionTrackerFactory.loadVersionTracker(new File(server, "Bro").getPath()).getVersion(),
				VersionTrackerFactory.loadVersionTracker(new File(saveB, "Bro").getPath()).getVersion());
		showTab(1);
		waitFor(() -> projects.getStatus("Bro") == ProjectStatus.DO_NOTHING);
	}

	@Test
	public void updateReplacesALongerLocalFileWithTheShorterServerCopyExactly() throws Exception {
		createProject("Lada");
		upload("Lada", "Don't save");
		drawLine();
		final JMenuItem save = menuItem("Save project");
		SwingUtilities.invokeAndWait(() -> save.doClick());
		File local = new File(saveA, "Lada/Lada.geo"), onServer = new File(server, "Lada/Lada.geo");
		// This precondition makes sure the local file grew from the saved line; if it did not, the
		// test would not exercise overwriting a longer file.
		assertTrue(local.length() > onServer.length());
		showTab(1);
		waitFor(() -> projects.getStatus("Lada") == ProjectStatus.NEED_UPLOAD);
		select(projectList, "Lada");
		popup(projectList, "Update from server");
		press("Yes");
		// the download overwrites the longer local file, which must end where the server copy ends
		waitFor(() -> sameFiles("Lada", server, saveA));
		assertEquals(onServer.length(), local.length());
	}

	@Test
	public void aDeletedServerProjectLeavesTheServerTab() throws Exception {
		createProject("Skjul");
		upload("Skjul", "Don't save");
		showTab(2);
		select(serverList, "Skjul");
		popup(serverList, "Delete from server");
		press("Yes");
		// The server work runs on its own thread, so the test polls until the folder is gone.
		waitFor(() -> !new File(server, "Skjul").exists());
		showTab(2);
		waitFor(() -> !contains(serverList, "Skjul"));
		// Deleting from the server must leave the local copy in place.
		assertTrue(new File(saveA, "Skjul/Skjul.geo").isFile());
	}

	@Test
	public void keepAliveTalksToTheServerUntilInterrupted() throws Exception {
		TalkToServerThread keepAlive = new TalkToServerThread();
		// blocked on ClientThread's lock: it sends; then it sleeps until the next round
		synchronized (ClientThread.class) {
			keepAlive.start();
			waitFor(() -> keepAlive.getState() == Thread.State.BLOCKED);
		}
		// Once the monitor is released it sends and then sleeps, which shows as TIMED_WAITING.
		waitFor(() -> keepAlive.getState() == Thread.State.TIMED_WAITING);
		// The interrupt arrives during the sleep, and the thread must end within the 10-second
		// join.
		keepAlive.interrupt();
		keepAlive.join(10000);
		assertFalse(keepAlive.isAlive());
	}

	/** Creates a project through the menu, with a one-page PDF, closing any open one unsaved. */
	static void createProject(final String name) throws Exception {
		final File pdf = GeometraTestSupport.makePdf(GeometraTestSupport.tempDir("pdf"), name + ".pdf", 1);
		final JMenuItem item = menuItem("New project");
		// This is checked before the click, because an open project raises two extra questions,
		// both answered No, before the name dialog.
		boolean open = TabManager.getInstance().getProjectName() != null;
		// invokeLater keeps the test thread free while the modal dialogs block the event thread.
		SwingUtilities.invokeLater(() -> item.doClick());
		if (open) {
			press("No");
			press("No");
		}
		final JTextField field = find(dialog(w -> find(w, JTextField.class) != null), JTextField.class);
		SwingUtilities.invokeAndWait(() -> field.setText(name));
		press("OK");
		final JFileChooser chooser = find(dialog(w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { pdf });
			chooser.approveSelection();
		});
		// Completion is detected when the active project name becomes the given name plus ".geo".
		waitFor(() -> (name + ".geo").equals(TabManager.getInstance().getProjectName()));
	}

	/** Uploads from the Project tab, answering the question to save the open project first. */
	static void upload(String name, String answer) throws Exception {
		showTab(1);
		select(projectList, name);
		popup(projectList, "Upload to server");
		press(answer);
		// The upload runs on a TreeTab thread, so the files are compared only after it has
		// finished.
		idle();
		assertTrue(sameFiles(name, new File(GeometraConfiguration.getSavePath()), server));
	}

	/** Opens the project with the Project tab's open button, giving the answers, and waits for it. */
	static void open(String name, String... answers) throws Exception {
		// The controller is noted first, so the wait below can tell that a new one replaced it.
		final PDFController before = TabManager.getInstance().getActiveController();
		select(projectList, name);
		SwingUtilities.invokeLater(() -> GeometraTestSupport.findButton(projects, "Open").doClick());
		for (String answer : answers) {
			press(answer);
		}
		waitFor(() -> TabManager.getInstance().getActiveController() != null && TabManager.getInstance().getActiveController() != before);
		// This lets queued event-thread work finish before the caller reads drawings.
		GeometraTestSupport.flushEdt();
	}

	/** True when every file of the project in the first folder has the same CRC in the second. */
	static boolean sameFiles(String name, File from, File to) {
		File[] files = new File(from, name).listFiles(StaticHelpers.getGeometraFileFilter());
		for (File f : files) {
			File copy = new File(to, name + File.separator + f.getName());
			if (!copy.isFile() || StaticHelpers.getCRC(f) != StaticHelpers.getCRC(copy)) {
				return false;
			}
		}
		// The result is true only when exactly three matching files exist; for example, two equal
		// files still give false.
		return files.length == 3;
	}

	/** Draws a line of two points with the line tool on the shown page. */
	static void drawLine() throws Exception {
		SwingUtilities.invokeAndWait(() -> tooltip(frame, "Line (F6)").doClick());
		final Component[] page = new Component[1];
		// The page is the first component carrying a LineDrawingListener; the array lets the
		// lambda store it.
		waitFor(() -> (page[0] = listening(frame, LineDrawingListener.class)) != null);
		SwingUtilities.invokeAndWait(() -> {
			// Two single clicks place the two points, and the double click on the second point
			// ends the line.
			press(page[0], 100, 100, 1);
			press(page[0], 300, 200, 1);
			press(page[0], 300, 200, 2);
		});
	}

	private static void press(Component c, int x, int y, int clicks) {
		// The pressed event carries the button-down mask and the released event carries no
		// modifiers, as a real click would.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	/** Each drawing of the shown PDF: page, type, description and points. */
	static String drawings() {
		StringBuilder sb = new StringBuilder();
		PDFController c = TabManager.getInstance().getActiveController();
		if (c != null) {
			Blueprint bp = c.getBlueprint();
			for (int i = 0; i < bp.getNumberOfPages(); i++) {
				for (GeometraDrawing gd : bp.getPage(i).getDrawings()) {
					// Each line starts with the page index, followed directly by the drawing's
					// class name and description, then its points.
					sb.append(i).append(gd.getClass().getSimpleName()).append(gd.getDescription());
					for (Point2D p : gd.getPoints()) {
						sb.append(' ').append(p.getX()).append(',').append(p.getY());
					}
					sb.append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** Points the save folder at the given computer's, as the options dialog does. */
	static void useSaveFolder(File save) throws Exception {
		// Waits out any running TreeTab thread, so no server or refresh work spans the change of
		// folder.
		idle();
		GeometraConfiguration.putSavePath(save.getPath());
		SwingUtilities.invokeAndWait(() -> OptionDialog2.updateGeometraWithNewSettings());
	}

	/** Selects the tab from another one, so its refresh runs. */
	static void showTab(final int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Going through another tab first (tab 2 for index 1, otherwise tab 1) makes the final
			// selection a real change, so its refresh runs.
			tabs.setSelectedIndex(index == 1 ? 2 : 1);
			tabs.setSelectedIndex(index);
		});
		idle();
	}

	/** Waits until no thread runs TreeTab's code: its server work and refreshes run on threads of their own. */
	static void idle() throws Exception {
		waitFor(() -> {
			// Every live thread's stack is scanned; a frame whose class name starts with TreeTab's
			// name, including nested and anonymous classes, counts as busy.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					if (e.getClassName().startsWith(TreeTab.class.getName())) {
						return false;
					}
				}
			}
			return true;
		});
	}

	static boolean contains(JList list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (name.equals(list.getModel().getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	static void select(final JList list, final String name) throws Exception {
		// The lists refresh asynchronously, so this waits for the item to appear before selecting
		// it.
		waitFor(() -> contains(list, name));
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue(name, true));
	}

	static void popup(JList list, String text) throws Exception {
		// Only the list's own popup menu is searched; an item whose text does not match exactly
		// fails the test.
		for (Component c : list.getComponentPopupMenu().getComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				final JMenuItem item = (JMenuItem) c;
				SwingUtilities.invokeLater(() -> item.doClick());
				return;
			}
		}
		throw new AssertionError("no popup item " + text);
	}

	static JMenuItem menuItem(String text) {
		for (MenuElement menu : frame.getJMenuBar().getSubElements()) {
			// Each top-level menu bar element is treated as a JMenu.
			for (Component c : ((JMenu) menu).getMenuComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					return (JMenuItem) c;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Presses the button starting with the text in the next dialog and waits until it closes. */
	static void press(final String text) throws Exception {
		final JDialog d = dialog(w -> GeometraTestSupport.findButton(w, text) != null);
		SwingUtilities.invokeAndWait(() -> GeometraTestSupport.findButton(d, text).doClick());
		// Waiting for the dialog to close keeps the next press from finding this same dialog
		// again.
		waitFor(() -> !d.isShowing());
	}

	/** The next showing dialog that passes the test. */
	static JDialog dialog(Predicate<Window> test) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// When several ready windows match, the last one in the window list is kept; a
				// match must be a JDialog, since the window is cast to one.
				if (isReady(w) && test.test(w)) {
					found[0] = (JDialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static AbstractButton tooltip(Component c, String tip) {
		// This returns the first button whose tooltip equals the text exactly.
		return (AbstractButton) first(c, x -> x instanceof AbstractButton && tip.equals(((AbstractButton) x).getToolTipText()));
	}

	private static Component listening(Component c, Class<?> type) {
		// This finds the first component that has a mouse listener of the given type, which for
		// the line tool is the page.
		return first(c, x -> Arrays.stream(x.getMouseListeners()).anyMatch(type::isInstance));
	}
}
