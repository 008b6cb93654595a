/*
 * Drives the running application's main window through its menus, dialogs, file choosers, project
 * list and blueprint tree to check how projects are created, saved, autosaved, reopened, closed,
 * filtered, deleted and pruned of PDFs. One frame, started once, is shared by every test, and each
 * test first closes any open project. Menu clicks are posted to the event thread without waiting.
 * Each dialog they open is then polled for and answered by press, type, closeQuestion or choose,
 * in the order the dialogs appear. Results are checked by reading the saved .geo text or by
 * comparing snapshot strings of everything open.
 */
package se.norvetra.geometra.datastructures.blueprint;

import static se.norvetra.geometra.GeometraTestSupport.isReady;
import static se.norvetra.geometra.GeometraTestSupport.find;
import static se.norvetra.geometra.GeometraTestSupport.field;
import static se.norvetra.geometra.GeometraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.FileRemover;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.geometra.gui.panels.BlueprintTab;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.JListProjectPane;
import se.norvetra.network2.ClientThread;

/**
 * Jobs 2-9: projects are created, filled, saved, opened, closed and pruned from the main window.
 */
public class ProjectsJobsTest {

	/**
	 * Shared by every test and helper. Components are looked up under it on each use, so state
	 * left by one test carries into the next.
	 */
	private static JFrame frame;
	/**
	 * Temporary folder for generated PDFs and other input files; pdf() writes into it.
	 */
	private static File pdfDir;

	/**
	 * Runs once for the class, so the frame and folder outlive single tests; hence the per-test
	 * close in closeProjectBefore.
	 */
	@BeforeClass
	public static void start() throws Exception {
		frame = GeometraTestSupport.startGeometra();
		pdfDir = GeometraTestSupport.tempDir("pdfs");
	}

	/** Closes an open project without asking, as the menu does after its prompt. */
	@Before
	public void closeOpenProject() throws Exception {
		closeProject();
	}

	static void closeProject() throws Exception {
		// Waits on the event thread so the close has finished before the caller goes on. It closes
		// only when isLastProject reports an open project, and it skips the save question so no
		// dialog is left waiting.
		SwingUtilities.invokeAndWait(() -> {
			if (TabManager.getInstance().isLastProject()) {
				((GeometraMenu) frame.getJMenuBar()).closeProjectWithoutPrompt();
			}
		});
	}

	/**
	 * The empty name and the name with a slash are each refused with a message that OK dismisses;
	 * only "Alpha" reaches the chooser. With a.pdf of 2 pages and b.pdf of 1, the project has 2
	 * tabs and 2 + 1 = 3 pages.
	 */
	@Test
	public void job2CreateProjectRefusesBadNamesAndSavesWithThePdfs() throws Exception {
		click("New project");
		type("");
		press("OK");
		type("bad/name");
		press("OK");
		type("Alpha");
		choose(pdf("a.pdf", 2), pdf("b.pdf", 1));
		File project = project("Alpha");
		// The save is not finished when choose returns, so the file is polled for; the PDFs are
		// copied beside it.
		waitFor(() -> project.isFile());
		assertTrue(new File(project.getParentFile(), "a.pdf").isFile());
		assertTrue(new File(project.getParentFile(), "b.pdf").isFile());
		assertEquals(2, tabs().getTabCount());
		assertEquals(3, pages());
	}

	@Test
	public void job3AddPdfOpensATabAndSavesAgain() throws Exception {
		File project = createProject("Add", pdf("a.pdf", 1));
		click("Add PDF...");
		choose(pdf("c.pdf", 1));
		// Both conditions are polled because the tab and the rewritten project file appear at
		// different times.
		waitFor(() -> tabs().getTabCount() == 2 && read(project).contains("c.pdf"));
		assertTrue(new File(project.getParentFile(), "c.pdf").isFile());

		// A file that is not a PDF is refused, and the project stays open: Save still writes it.
		File notes = new File(pdfDir, "notes.txt");
		Files.write(notes.toPath(), "notes".getBytes("UTF-8"));
		click("Add PDF...");
		JDialog chooser = dialogWith(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The path is typed and Open is pressed, so the refusal goes through the chooser's own
			// approve path rather than setSelectedFiles.
			find(chooser, JTextField.class).setText(notes.getAbsolutePath());
			GeometraTestSupport.findButton(chooser, "Open").doClick();
		});
		// Dismisses the refusal message; the same holds for the damaged PDF below.
		press("OK");
		// A damaged PDF is refused as well, and opens no tab.
		File broken = new File(pdfDir, "broken.pdf");
		Files.write(broken.toPath(), "notes".getBytes("UTF-8"));
		click("Add PDF...");
		choose(broken);
		press("OK");
		// The drawing is made after both refusals, so finding it in the saved file shows the
		// project can still be saved.
		GeometraDrawing square = square(2, 100, 100, 200, 100, 200, 200);
		click("Save project");
		waitFor(() -> read(project).contains(square.getDescription()));
		assertEquals(2, tabs().getTabCount());
	}

	@Test
	public void job4SaveAndSaveAsAskBeforeOverwriting() throws Exception {
		File project = createProject("Save", pdf("a.pdf", 1));
		GeometraDrawing square = square(2, 100, 100, 200, 100, 200, 200);
		// Component 1 of the info panel is taken as the status label.
		JLabel status = (JLabel) find(frame, InfoPanel.class).getComponent(1);
		boolean[] offEdt = new boolean[1];
		// |= keeps a single off-event-thread clearing recorded even if later changes happen on the
		// event thread.
		status.addPropertyChangeListener("text", e -> offEdt[0] |= "".equals(e.getNewValue()) && !SwingUtilities.isEventDispatchThread());
		click("Save project");
		waitFor(() -> read(project).contains(square.getDescription()));
		// The saving message goes two seconds later, on the event thread.
		waitFor(() -> status.getText().isEmpty());
		assertFalse(offEdt[0]);
		// After Save as "Copy", the open project is Copy; the later plain Save writes there, not
		// to Save.
		click("Save project as...");
		type("Copy");
		waitFor(() -> read(project("Copy")).contains(square.getDescription()));

		// An existing name asks: Cancel, No with no new name, or closing the question keep the open
		// project as it was.
		GeometraDrawing second = square(1, 300, 300, 400, 300, 400, 400);
		// Three ways to decline overwriting "Save": Cancel, No followed by cancelling the new-name
		// prompt, and closing the question by its window button.
		click("Save project as...");
		type("Save");
		press("Cancel");
		click("Save project as...");
		type("Save");
		press("No");
		press("Cancel");
		click("Save project as...");
		type("Save");
		closeQuestion();
		// The second square then lands only in Copy. No folder named "null" is made by the
		// No-then-Cancel path.
		click("Save project");
		waitFor(() -> read(project("Copy")).contains(second.getDescription()));
		assertFalse(read(project).contains(second.getDescription()));
		assertFalse(project("null").exists());

		// No with a new name saves there, Yes overwrites.
		click("Save project as...");
		type("Save");
		press("No");
		type("Other");
		waitFor(() -> read(project("Other")).contains(second.getDescription()));
		// Yes overwrites Save.geo and makes it the open project, as the name check shows.
		click("Save project as...");
		type("Save");
		press("Yes");
		waitFor(() -> read(project).contains(second.getDescription()));
		assertEquals("Save.geo", TabManager.getInstance().getProjectName());
	}

	@Test
	public void job4AFailedSaveAsksForAnotherFolderOrIsCancelled() throws Exception {
		createProject("Moved", pdf("a.pdf", 1));
		// The save path is pointed at a plain empty file, so saving under it cannot make the
		// project folder. The original value is kept for restoring.
		String save = GeometraConfiguration.getSavePath();
		File blocked = new File(pdfDir, "blocked");
		Files.write(blocked.toPath(), new byte[0]);
		GeometraConfiguration.putSavePath(blocked.getPath());
		File other = GeometraTestSupport.tempDir("other");
		// First round cancels the folder chooser; second round picks the folder "other". Each
		// round first dismisses two messages with OK.
		for (boolean cancel : new boolean[] { true, false }) {
			click("Save project");
			press("OK");
			press("OK");
			if (cancel) {
				press("Cancel");
				// Cancel is done only once no showing window still holds a file chooser.
				waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && find(w, JFileChooser.class) != null));
			} else {
				choose(other);
				press("OK");
			}
		}
		// Restored before the assertion, so a failing check does not leave the changed save path
		// to the later tests.
		GeometraConfiguration.putSavePath(save);
		assertTrue(new File(other, "Moved" + File.separator + "Moved.geo").isFile());
	}

	@Test
	public void job5AutosaveWritesTheProjectEveryInterval() throws Exception {
		// With 2 as the interval, the timer period checked below is 2 * 60000 = 120000 ms.
		GeometraConfiguration.putAutoSaveInterval(2);
		File project = createProject("Auto", pdf("a.pdf", 1));
		GeometraDrawing square = square(2, 100, 100, 200, 100, 200, 200);
		// A fresh project does not hold the square until something saves it.
		assertFalse(read(project).contains(square.getDescription()));

		// Reaches the worker's java.util.Timer by reflection through the fields projectWorker and
		// autosaveThread.
		Timer timer = (Timer) field(field(TabManager.getInstance(), "projectWorker"), "autosaveThread");
		// The timer's internal task queue keeps its array from index 1, so slot 1 holds the task
		// due next.
		TimerTask task = ((TimerTask[]) field(field(timer, "queue"), "queue"))[1];
		// TimerTask stores a fixed-delay period as a negative number and a fixed-rate one as
		// positive; abs accepts either.
		assertEquals(2 * 60000L, Math.abs((Long) field(task, "period")));
		// The task is run on the test thread instead of waiting two minutes. The file is read
		// right after, so the task must write before returning.
		task.run();
		assertTrue(read(project).contains(square.getDescription()));
	}

	@Test
	public void job6SavedProjectOpensFromTheProjectTabWithTheSameDrawingsAndValues() throws Exception {
		File project = createProject("Round", pdf("a.pdf", 2), pdf("b.pdf", 1));
		// Sets the scale so snapshot's scale values differ from a fresh page and must survive the
		// round trip.
		SwingUtilities.invokeAndWait(() -> GeometraSubject.getInstance().updateScaleDrawing("10", frame));
		GeometraDrawing square = square(2.5, 100, 100, 300, 100, 300, 250);
		GeometraDrawing line = line(50, 50, 150, 80);
		total("Sum", square, line);
		click("Save project");
		waitFor(() -> read(project).contains("Sum"));
		String saved = snapshot();

		click("Close project");
		// Yes saves on close. With nothing open afterwards, snapshot is the empty string.
		press("Yes");
		waitFor(() -> tabs().getTabCount() == 0);
		assertEquals("", snapshot());

		openFromProjectTab("Round");
		waitFor(() -> tabs().getTabCount() == 2);
		assertEquals(saved, snapshot());

		// Opening it again over itself asks to save first; No drops the open one.
		Blueprint first = BlueprintList.getInstance().getBlueprint(0);
		// invokeLater, because the click opens a modal question that would block invokeAndWait
		// until it is answered.
		SwingUtilities.invokeLater(() -> GeometraTestSupport.findButton(find(frame, JListProjectPane.class), "Open").doClick());
		press("No");
		// Waits for a different Blueprint object at index 0, proving the project was loaded again
		// rather than kept.
		waitFor(() -> tabs().getTabCount() == 2 && BlueprintList.getInstance().getBlueprint(0) != first);
		assertEquals(saved, snapshot());

		// The loaded pages work as ones just drawn: the scale moves and new drawings add.
		SwingUtilities.invokeAndWait(() -> GeometraManager.getInstance().moveScaleDrawing(new Point(20, 20)));
		square(1, 400, 400, 500, 400, 500, 500);
		assertEquals(4, GeometraManager.getInstance().getActivePage().getNumberOfDrawings());
		SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(1));
		line(10, 10, 60, 10);
		assertEquals(2, ((Blueprint) BlueprintList.getInstance().getBlueprint(1)).getPage(0).getNumberOfDrawings());
	}

	@Test
	public void job7FilterAndDeleteLocalProjects() throws Exception {
		createProject("Keep", pdf("a.pdf", 1));
		createProject("Gone", pdf("a.pdf", 1));
		closeProject();
		JListProjectPane pane = find(frame, JListProjectPane.class);
		JList list = find(pane, JList.class);
		JTextField filter = find(pane, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			// Mixed case "gON" still matches "Gone", so the filter ignores case.
			filter.setText("gON");
			// setText fires no key events, so each key listener's keyReleased is called by hand.
			for (KeyListener l : filter.getKeyListeners()) {
				l.keyReleased(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'N'));
			}
		});
		assertEquals(1, list.getModel().getSize());
		assertEquals("Gone", list.getModel().getElementAt(0));

		boolean[] offEdt = new boolean[1];
		// Any model replacement made off the event thread is recorded and fails the test at the
		// end.
		list.addPropertyChangeListener("model", e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread());
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			GeometraTestSupport.findButton(pane, "Remove").doClick();
		});
		press("OK");
		// The list ends empty because the filter "gON" still hides Keep.
		waitFor(() -> !project("Gone").getParentFile().exists() && list.getModel().getSize() == 0);
		assertTrue(project("Keep").isFile());
		assertFalse(offEdt[0]);
	}

	@Test
	public void job8CloseAndQuitAskToSaveAndCancelKeepsTheProjectOpen() throws Exception {
		File project = createProject("Close", pdf("a.pdf", 1));
		// Inner sits inside both Outer1 and Outer2, so closing must remove a total that other
		// totals still refer to.
		GeometraDrawing square = square(2, 100, 100, 200, 100, 200, 200);
		// Totals of a total outlive the PDF's removal and are taken away one by one on close.
		TotalDrawing inner = total("Inner", square);
		total("Outer1", inner);
		total("Outer2", inner);

		click("Close project");
		press("Cancel");
		// invokeLater, because the window-closing event opens a modal question; Cancel keeps the
		// frame and project.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		press("Cancel");
		// Closing New project's question asks nothing more, as Cancel does.
		click("New project");
		closeQuestion();
		// Flushed twice so follow-up events have run before every dialog must be gone.
		GeometraTestSupport.flushEdt();
		GeometraTestSupport.flushEdt();
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof JDialog && w.isShowing());
		}
		assertTrue(frame.isShowing());
		assertEquals(1, tabs().getTabCount());

		click("Close project");
		press("No");
		press("Yes");
		waitFor(() -> tabs().getTabCount() == 0);
		// The close path ending in Yes saved the square; afterwards no total remains and no
		// project is open.
		assertTrue(read(project).contains(square.getDescription()));
		assertEquals(0, BlueprintList.getInstance().totalDrawingSize());
		assertFalse(TabManager.getInstance().isLastProject());

		createProject("Quit", pdf("a.pdf", 1));
		GeometraDrawing last = square(2, 100, 100, 200, 100, 200, 200);
		// The frame's window listener is removed before Quit. The frame is shown again at the end
		// so later tests still find it.
		frame.removeWindowListener(((Geometra) ClientThread.program).getWA());
		click("Quit");
		press("Yes");
		waitFor(() -> !frame.isDisplayable());
		assertTrue(read(project("Quit")).contains(last.getDescription()));
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
	}

	@Test
	public void job8AnUnnamedProjectStaysOpenWhenItsNameIsCancelledOrItsSaveFails() throws Exception {
		// A folder with no project takes the name: Cancel at the overwrite question leaves the new
		// project open and unnamed.
		assertTrue(project("Taken").mkdirs());
		frame.removeWindowListener(((Geometra) ClientThread.program).getWA());
		click("New project");
		type("Taken");
		choose(pdf("a.pdf", 1));
		// Cancel at the overwrite question still opens the project, with one tab and no name.
		press("Cancel");
		waitFor(() -> tabs().getTabCount() == 1);
		// Close, then Quit, each answered Yes and then Cancel, leave the frame showing with the
		// project still open.
		click("Close project");
		press("Yes");
		press("Cancel");
		click("Quit");
		press("Yes");
		press("Cancel");
		GeometraTestSupport.flushEdt();
		assertTrue(frame.isShowing());
		// The project file's place is a folder, so writing it fails and the error is shown.
		click("Quit");
		press("Yes");
		type("Taken");
		press("Yes");
		press("OK");
		GeometraTestSupport.flushEdt();
		assertTrue(frame.isShowing());
		assertEquals(1, tabs().getTabCount());
	}

	@Test
	public void theBlueprintTabsScrollAndMeasureTheSelectedTab() throws Exception {
		createProject("Tabs", pdf("a.pdf", 1), pdf("b.pdf", 1));
		// A tab switch restores the page's saved view position last, on a worker thread: scroll
		// only once it has run.
		SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(0));
		// Waits until the active controller's view is tab 0's scroll pane.
		waitFor(() -> TabManager.getInstance().getActiveController().getViewContainer() == tabs().getComponentAt(0));
		// The restore of the view position runs on a worker thread with nothing to poll, so a
		// fixed pause lets it finish first.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			// Scrolls only the selected tab to y = 40; the assertions show tab 1 stays at 0.
			tabs().setViewportView(new Point(0, 40));
			assertTrue(tabs().getScreenSize().height > 0);
		});
		assertEquals(40, ((JScrollPane) tabs().getComponentAt(0)).getViewport().getViewPosition().y);
		assertEquals(0, ((JScrollPane) tabs().getComponentAt(1)).getViewport().getViewPosition().y);
	}

	@Test
	public void job9RemovingOnePdfTakesItsDrawingsOutOfTheTotals() throws Exception {
		File project = createProject("Remove", pdf("a.pdf", 1), pdf("b.pdf", 1));
		// onA is drawn on a.pdf's page (tab 0) and onB on b.pdf's (tab 1). "Both" holds one of
		// each; "OnlyB" holds only onB.
		GeometraDrawing onA = square(2, 100, 100, 200, 100, 200, 200);
		Blueprint b = BlueprintList.getInstance().getBlueprint(1);
		SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(1));
		GeometraDrawing onB = line(50, 50, 150, 80);
		TotalDrawing total = total("Both", onA, onB);
		TotalDrawing emptied = total("OnlyB", onB);

		// Right-click the PDF in the tree and release on the popup's remove item.
		JTree tree = find(GeometraManager.getInstance().getTree(), JTree.class);
		SwingUtilities.invokeAndWait(() -> {
			// Expands "Both" so its member rows exist for the row scan below.
			tree.expandPath(new TreePath(new Object[] { tree.getModel().getRoot(), total }));
			Rectangle r = tree.getPathBounds(new TreePath(new Object[] { tree.getModel().getRoot(), b }));
			// A press with the right button and popupTrigger set, 5 px inside b's row, opens the
			// tree's popup.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// The popup is the first element of the menu selection path while it is open.
		AbstractButton remove = GeometraTestSupport.findButton(MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent(), "Remove PDF");
		// Posted later, because releasing on the item opens the modal Yes question.
		SwingUtilities.invokeLater(() -> remove.dispatchEvent(new MouseEvent(remove, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		press("Yes");
		waitFor(() -> tabs().getTabCount() == 1);
		assertEquals(1, BlueprintList.getInstance().size());
		assertEquals(1, total.size());
		assertTrue(total.contains(onA));
		// The total that lost its only member leaves the list and the tree.
		assertEquals(1, BlueprintList.getInstance().totalDrawingSize());
		Object root = tree.getModel().getRoot();
		for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
			assertFalse(tree.getModel().getChild(root, i) == emptied);
		}
		// The total that keeps a member shows the removed PDF's drawing no more.
		for (int row = 0; row < tree.getRowCount(); row++) {
			assertFalse(tree.getPathForRow(row).getLastPathComponent() == onB);
		}
		assertFalse(new File(project.getParentFile(), "b.pdf").exists());

		// A PDF outside the save folder stays, also in a folder whose name begins with the save
		// folder's or that holds its path further in.
		String save = GeometraConfiguration.getSavePath();
		// Two folders outside the save folder. One is save path + "Other", which shares its
		// prefix. The other is pdfDir joined with the save path, which holds that path further in.
		for (File dir : new File[] { new File(save + "Other"), new File(pdfDir, save) }) {
			dir.mkdirs();
			IcePDFBlueprint outside = new IcePDFBlueprint();
			outside.setPDFFilePath(GeometraTestSupport.makePdf(dir, "a.pdf", 1).getAbsolutePath());
			// removeFile returns true, but the PDF outside the save folder is still on disk.
			assertTrue(new FileRemover().removeFile(outside));
			assertTrue(new File(outside.getPDFFilepath()).isFile());
		}
	}

	/** Adds a total of the drawings, as the popup's total item does. */
	static TotalDrawing total(String name, GeometraDrawing... drawings) throws Exception {
		// Members are added in argument order. The result is returned so it can itself be a member
		// of another total, as in job8.
		GeometraCollection<GeometraDrawing> members = new GeometraCollection<GeometraDrawing>();
		for (GeometraDrawing gd : drawings) {
			members.add(gd);
		}
		TotalDrawing td = new TotalDrawing(members);
		td.setDescription(name);
		SwingUtilities.invokeAndWait(() -> GeometraSubject.getInstance().add(td, frame));
		return td;
	}

	/** Creates a project of the PDFs through the menu and waits for it to be saved. */
	static File createProject(String name, File... pdfs) throws Exception {
		// Closing first means New project shows no save question before its name prompt.
		closeProject();
		click("New project");
		type(name);
		choose(pdfs);
		File project = project(name);
		// Waits for the file and for one tab per PDF; with two PDFs that is 2 tabs.
		waitFor(() -> project.isFile() && tabs().getTabCount() == pdfs.length);
		return project;
	}

	/** Opens the project by a double-click on its name in the Project tab. */
	static void openFromProjectTab(String name) throws Exception {
		JList list = find(find(frame, JListProjectPane.class), JList.class);
		SwingUtilities.invokeAndWait(() -> {
			// The name must be in the list. Otherwise the selected index is -1 and getCellBounds
			// returns null.
			list.setSelectedValue(name, true);
			Rectangle r = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
			// A synthetic MOUSE_CLICKED with a click count of 2, 2 px inside the cell, acts as a
			// double-click.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
		});
	}

	/** Draws a closed area with the height on the active page, as the area tool does. */
	static GeometraDrawing square(double height, int... xy) throws Exception {
		// One-element array so the lambda can hand the drawing back to the test thread.
		final SquareDrawing[] sq = new SquareDrawing[1];
		SwingUtilities.invokeAndWait(() -> {
			sq[0] = new SquareDrawing(GeometraManager.getInstance().getActivePage());
			// Height is set before the points, so the drawing is complete when registered.
			sq[0].setHeight(height);
			draw(sq[0], xy);
		});
		return sq[0];
	}

	/** Draws an open line on the active page, as the line tool does. */
	static GeometraDrawing line(int... xy) throws Exception {
		final LineDrawing[] ld = new LineDrawing[1];
		SwingUtilities.invokeAndWait(() -> {
			ld[0] = new LineDrawing(GeometraManager.getInstance().getActivePage());
			draw(ld[0], xy);
		});
		return ld[0];
	}

	/**
	 * xy holds x,y pairs and needs an even length of at least 2. An odd length fails at xy[i + 1].
	 * For 100,100,200,100,200,200, the first pair is added and registered, then two more points
	 * are added, one each loop.
	 */
	private static void draw(GeometraDrawing gd, int... xy) {
		GeometraSubject subject = GeometraSubject.getInstance();
		gd.addPoint(new Point(xy[0], xy[1]));
		subject.add(gd, frame);
		for (int i = 2; i < xy.length; i += 2) {
			gd.addPoint(new Point(xy[i], xy[i + 1]));
			subject.addPoint(gd, frame);
		}
		// Every drawing made here, including lines, ends with setClosed(true) and close.
		gd.setClosed(true);
		subject.close(gd, false);
	}

	/** Every open PDF, page, drawing and total with its values, one a line. */
	static String snapshot() {
		StringBuilder sb = new StringBuilder();
		BlueprintList list = BlueprintList.getInstance();
		// Order matters: blueprints, pages and drawings are written in list order, so equal
		// strings mean the same order too.
		for (Blueprint bp : list) {
			sb.append(bp.getDescription()).append('\n');
			for (int i = 0; i < bp.getNumberOfPages(); i++) {
				BlueprintPage page = bp.getPage(i);
				// Each page line carries the scale's real distance, so a lost scale setting
				// changes the snapshot.
				sb.append(page.getDescription()).append(" scale ").append(page.getScaleDrawing().getRealDistance()).append('\n');
				for (GeometraDrawing gd : page.getDrawings()) {
					sb.append(describe(gd));
				}
			}
		}
		// Totals follow the pages, each with the descriptions of its members in order.
		for (int i = 0; i < list.totalDrawingSize(); i++) {
			TotalDrawing td = list.getTotalDrawing(i);
			sb.append(describe(td));
			for (int j = 0; j < td.size(); j++) {
				sb.append(" of ").append(td.getChild(j).getDescription());
			}
		}
		return sb.toString();
	}

	private static String describe(GeometraDrawing gd) {
		// The class name is included so drawings of different kinds with equal values still
		// differ.
		StringBuilder sb = new StringBuilder(gd.getClass().getSimpleName() + " " + gd.getDescription());
		for (Point2D p : gd.getPoints()) {
			// Locale.ROOT always prints a dot as decimal sign. Three decimals give, for (100,
			// 100), " (100.000 100.000)", hiding rounding noise below 0.0005.
			sb.append(String.format(Locale.ROOT, " (%.3f %.3f)", p.getX(), p.getY()));
		}
		return sb.append(String.format(Locale.ROOT, " d=%.3f a=%.3f v=%.3f w=%.3f%n", gd.getDistance(), gd.getArea(), gd.getVolume(), gd.getWallSurface())).toString();
	}

	static BlueprintTab tabs() {
		// Looked up on each call rather than kept in a field.
		return find(frame, BlueprintTab.class);
	}

	static File project(String name) {
		// For "Alpha": <save path>/Alpha/Alpha.geo. The save path is read on each call, so job4A's
		// change affects it.
		return new File(GeometraConfiguration.getSavePath(), name + File.separator + name + ".geo");
	}

	static File pdf(String name, int pages) throws Exception {
		return GeometraTestSupport.makePdf(pdfDir, name, pages);
	}

	static String read(File file) throws Exception {
		// A missing file reads as "", so a contains check inside waitFor keeps polling instead of
		// throwing.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	/** The number of pages of all open PDFs. */
	static int pages() {
		// Sums the page counts over the open PDFs; for 2 and 1 pages this gives 3.
		int pages = 0;
		for (Blueprint bp : BlueprintList.getInstance()) {
			pages += bp.getNumberOfPages();
		}
		return pages;
	}

	/** Clicks the menu item with the text on the event thread, without waiting for it. */
	static void click(String text) {
		// Only the direct items of each top menu are searched. getItem returns null for
		// separators, hence the null check.
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				final JMenuItem item = bar.getMenu(i).getItem(j);
				if (item != null && text.equals(item.getText())) {
					// invokeLater, because the item may open a modal dialog that would block
					// invokeAndWait until answered.
					SwingUtilities.invokeLater(() -> item.doClick());
					return;
				}
			}
		}
		// A missing item fails the test at once instead of leaving later waits to time out.
		throw new AssertionError("no menu item " + text);
	}

	/** Types the text into the input field of the next dialog and presses OK. */
	static void type(String text) throws Exception {
		// Waits for a ready dialog with a text field; setText and OK run together on the event
		// thread.
		JDialog d = dialogWith(JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			find(d, JTextField.class).setText(text);
			GeometraTestSupport.findButton(d, "OK").doClick();
		});
	}

	/** Closes the next question that has a Cancel button by its window's close button. */
	static void closeQuestion() throws Exception {
		// A click on the window's close button is imitated by dispatching WINDOW_CLOSING on the
		// event thread.
		waitFor(() -> showingDialog("Cancel") != null);
		Window question = SwingUtilities.getWindowAncestor(showingDialog("Cancel"));
		SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
	}

	/** Presses the button of the next dialog that has it. */
	static void press(String button) throws Exception {
		// The window list is searched once inside the poll and once more to get the button; the
		// first ready window holding it wins.
		waitFor(() -> showingDialog(button) != null);
		AbstractButton b = showingDialog(button);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** Chooses the files in the next file chooser. */
	static void choose(File... files) throws Exception {
		// The selection and approval run in one event-thread step, so the chooser closes with
		// exactly these files.
		JDialog d = dialogWith(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
	}

	/**
	 * Searches every ready window in Window.getWindows order, including the frame, and returns
	 * null if none holds the button.
	 */
	private static AbstractButton showingDialog(String button) {
		for (Window w : Window.getWindows()) {
			if (isReady(w)) {
				AbstractButton b = GeometraTestSupport.findButton(w, button);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * The loop does not stop at a match, so the last ready window holding the type wins. A match
	 * that is not a JDialog fails at the cast.
	 */
	private static JDialog dialogWith(Class<?> type) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (isReady(w) && find(w, type) != null) {
					found[0] = (JDialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
