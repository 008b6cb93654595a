/*
 * Drives the running main window through the viewing and measuring jobs, the way a user would.
 * Each step is run on the event thread: synthetic key and mouse events go to the page component or
 * the focus owner, and buttons, menu items and fields are fetched by reflection and clicked. The
 * program is built once, and the two PDFs are opened once for the whole class. The per-test reset
 * brings back page 1 of plan.pdf, an empty page and a fixed scale. A modal dialog is answered by a
 * background thread from inDialog or answer, which must be started before the action that shows
 * the dialog and joined after it. Without that, run would block inside the dialog's own event
 * loop.
 */
package se.norvetra.geometra.datastructures.blueprint;

import static se.norvetra.geometra.GeometraTestSupport.isReady;
import static se.norvetra.geometra.GeometraTestSupport.find;
import static se.norvetra.geometra.GeometraTestSupport.field;
import static se.norvetra.geometra.GeometraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.icepdf.core.pobjects.Page;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.listeners.GeometraPopupMenu;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.BlueprintTab;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.ExportScaleDialog;
import se.norvetra.geometra.gui.panels.GeometraColorChooser;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.geometra.gui.panels.SortingPanel;
import se.norvetra.geometra.gui.panels.ToolbarDimensions2;
import se.norvetra.geometra.gui.panels.TotalDrawingJPanel;
import se.norvetra.geometra.gui.panels.sun.DefaultSwatchChooserPanel;

/**
 * Jobs 10 to 22: viewing and measuring on a PDF page, driven through the tool keys and buttons,
 * mouse events on the page component, the popup menu, the tree and the measurement panel.
 */
public class MeasuringJobsTest {

	/**
	 * The one main window for the class; every helper looks its components up under it.
	 */
	private static JFrame frame;
	/**
	 * Shared singletons: manager gives the active page, and subject announces selection, removal
	 * and page switches, with the test as the source.
	 */
	private static final GeometraManager manager = GeometraManager.getInstance();
	private static final GeometraSubject subject = GeometraSubject.getInstance();

	/**
	 * Runs once before all tests: it signs in, builds the window and opens both files in one
	 * openPDF call on the event thread.
	 */
	@BeforeClass
	public static void openTwoPdfs() throws Exception {
		frame = GeometraTestSupport.startGeometra();
		File dir = GeometraTestSupport.tempDir("pdf");
		// plan.pdf has two pages, so a second page exists for the tree and scale-export jobs.
		// other.pdf gives a second tab.
		File[] pdfs = { GeometraTestSupport.makePdf(dir, "plan.pdf", 2), GeometraTestSupport.makePdf(dir, "other.pdf", 1) };
		run(() -> TabManager.getInstance().openPDF(pdfs, find(frame, ButtonPane.class), find(frame, InfoPanel.class)));
	}

	/**
	 * Every test starts on page 1 of plan.pdf at zoom 1 with no drawings, nothing selected, the
	 * select tool, all drawings and per-drawing labels shown, and a scale whose 100 page units
	 * are 10 metres.
	 */
	@Before
	public void emptyFirstPage() throws Exception {
		// Blueprint 0 is expected to be plan.pdf and blueprint 1 other.pdf, the order they were
		// passed to openPDF.
		IcePDFBlueprint plan = (IcePDFBlueprint) BlueprintList.getInstance().getBlueprint(0);
		// The switch back happens only when an earlier test left another page or tab. The wait
		// checks the active page, the controller's blueprint and its page number, because the
		// switch shows up in all three.
		if (page() != plan.getPage(0) || controller().getBlueprint() != plan) {
			subject.pageSwitch(plan.getPage(0), this);
			waitFor(() -> page() == plan.getPage(0) && controller().getBlueprint() == plan
					&& controller().getCurrentPageNumber() == 0);
		}
		// All removals and resets run as one task on the event thread.
		run(() -> {
			// The selection is cleared first, so no drawing that is about to be removed stays
			// selected.
			subject.select(null, this);
			// Index 0 is removed until the count reaches zero, since each removal shrinks the
			// list.
			while (BlueprintList.getInstance().totalDrawingSize() > 0) {
				subject.remove(BlueprintList.getInstance().getTotalDrawing(0), this);
			}
			Geometra.GEOMETRA_POPUP_MENU.clearMenus();
			for (int i = 0; i < plan.getNumberOfPages(); i++) {
				// Every drawing except the scale is gathered on each page and removed as one
				// collection; a page with nothing to remove is skipped.
				GeometraCollection<GeometraDrawing> all = new GeometraCollection<GeometraDrawing>();
				for (GeometraDrawing gd : plan.getPage(i).getDrawings()) {
					if (!(gd instanceof ScaleDrawing)) {
						all.add(gd);
					}
				}
				if (all.size() > 0) {
					subject.remove(all, this);
				}
				ScaleDrawing scale = plan.getPage(i).getScaleDrawing();
				// The scale runs from (300, 600) to (400, 600), 100 page units marked as 10. A
				// 100-unit line then measures 10, and job 12's 300-unit line measures 30.
				scale.getPoints().get(0).setLocation(300, 600);
				scale.getPoints().get(1).setLocation(400, 600);
				scale.buildPath();
				scale.setRealDistance(10);
				// A closed scale is locked: job 12 opens it with lockItem and then sees isClosed
				// false.
				scale.setClosed(true);
			}
			// Zoom 1, the normal drawing state and per-drawing labels, as the class comment on
			// this method promises.
			TabManager.getInstance().setZoom(1f);
			TabManager.getInstance().setDrawingState(BlueprintPage.DrawingState.NORMAL);
			TabManager.getInstance().setViewingState(BlueprintPage.ViewingState.SHOW_SPECIFIC);
		});
		// F9 selects the select tool. It is sent as a key press through the focus owner, after the
		// event-thread task has finished.
		key("F9");
	}

	@Test
	public void job10ZoomRotateAndPanKeepDrawingsOnThePage() throws Exception {
		// The line's first vertex, page point (100, 100), is the point assertInPlace checks after
		// each change of view.
		drawLine(100, 100, 200, 100);
		Point2D vertex = only(LineDrawing.class).getPoints().get(0);
		PDFController c = controller();

		// One zoom step from 1 gives 1.25.
		button("increase");
		assertEquals(1.25f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);
		// The text is set and the field's action is fired, as Enter would do; 200 percent gives
		// zoom 2.
		run(() -> {
			JTextField percent = (JTextField) field(find(frame, ButtonPane.class), "zoomTextField");
			percent.setText("200");
			percent.postActionEvent();
		});
		assertEquals(2f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);
		// one Ctrl+wheel notch is one zoom step
		run(() -> c.getViewContainer().dispatchEvent(new MouseWheelEvent(c.getViewContainer(), MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
		// The wheel event carries CTRL_DOWN_MASK and a rotation of -1. From zoom 2 this one step
		// reaches 2.5.
		assertEquals(2.5f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);
		// F4 is expected to fit the page, which in the 1200 by 800 frame means a zoom below 1.
		key("F4");
		assertTrue(c.getUserZoom() < 1f);
		assertInPlace(vertex);

		// box zoom around the line
		button("zoomToggle");
		// The fitted zoom is recorded so the box zoom can be judged against it, with at least a
		// 1.5 times gain.
		float fit = c.getUserZoom();
		// The box corners are the page points (80, 80) and (220, 140), which enclose the line from
		// (100, 100) to (200, 100). They are turned into component coordinates at the current zoom
		// before the drag.
		Point2D from = page().blueprintToComponent(new Point2D.Double(80, 80));
		Point2D to = page().blueprintToComponent(new Point2D.Double(220, 140));
		drag((int) from.getX(), (int) from.getY(), (int) to.getX(), (int) to.getY(), 0);
		// The box zoom may land after the drag has been dispatched, so the test polls for it.
		waitFor(() -> c.getUserZoom() > fit * 1.5f);
		assertInPlace(vertex);

		// rotateL gives 90. Two rotateR steps go 90 to 0 to 270, so negative angles wrap into
		// 0..359. One more rotateL returns to 0.
		button("rotateL");
		assertEquals(90, page().getRotation());
		assertEquals(90f, c.getUserRotation(), 0f);
		assertInPlace(vertex);
		button("rotateR");
		button("rotateR");
		assertEquals(270, page().getRotation());
		assertInPlace(vertex);
		button("rotateL");
		assertEquals(0, page().getRotation());

		// pan with the move tool, then with Alt-drag under the select tool
		TabManager.getInstance().setZoom(3f);
		JViewport view = ((JScrollPane) c.getViewContainer()).getViewport();
		run(() -> view.setViewPosition(new Point(300, 300)));
		button("move");
		// The move tool drags the view against the mouse. A move of (-50, -20) from view position
		// (300, 300) gives (350, 320).
		drag(400, 400, 350, 380, 0);
		waitFor(() -> view.getViewPosition().equals(new Point(350, 320)));
		key("F9");
		// Alt-drag under the select tool pans the same way. +20 in x takes the view from (350,
		// 320) to (330, 320).
		drag(400, 400, 420, 400, InputEvent.ALT_DOWN_MASK);
		waitFor(() -> view.getViewPosition().equals(new Point(330, 320)));
		// Alt let go before the button still ends the pan
		mouse(MouseEvent.MOUSE_PRESSED, 400, 400, 1, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 400, 400, 1, MouseEvent.BUTTON1, 0);
		// Queued work is flushed before the session is read.
		GeometraTestSupport.flushEdt();
		assertEquals(PaintingStateMachine.Session.SELECT, PaintingStateMachine.getInstance().getSession());
		assertInPlace(vertex);
	}

	@Test
	public void job10PagesAndTabsSwitchFromTheTree() throws Exception {
		// The per-test reset made plan the active blueprint.
		IcePDFBlueprint plan = (IcePDFBlueprint) controller().getBlueprint();
		// A double-click on the second page's node opens that page. The wait covers the switch,
		// which may arrive after the events.
		doubleClickInTree(plan.getPage(1));
		waitFor(() -> page() == plan.getPage(1) && controller().getCurrentPageNumber() == 1);
		IcePDFBlueprint other = (IcePDFBlueprint) BlueprintList.getInstance().getBlueprint(1);
		// A double-click on the other blueprint's node switches the tab, so tab index 1 becomes
		// selected.
		doubleClickInTree(other);
		waitFor(() -> controller().getBlueprint() == other && page() == other.getPage(0));
		assertEquals(1, find(frame, BlueprintTab.class).getSelectedIndex());
	}

	@Test
	public void job11ViewMenuPaintsOneTypeAndChoosesLabels() throws Exception {
		// Both drawings lie inside 80..320, the only region painted counts.
		drawLine(100, 100, 300, 100);
		drawArea(100, 200, 300, 300);
		// The colours are set on the drawings directly so painted can tell lines from areas.
		only(LineDrawing.class).setColor(Color.RED);
		only(SquareDrawing.class).setColor(Color.BLUE);
		select(null);

		// Showing only lines leaves red pixels and no blue ones.
		menu("Lines");
		assertTrue(painted(RED) > 0);
		assertEquals(0, painted(BLUE));
		menu("Areas");
		assertEquals(0, painted(RED));
		assertTrue(painted(BLUE) > 0);
		menu("All drawings");
		assertTrue(painted(RED) > 0 && painted(BLUE) > 0);

		// the dimension labels are grey text
		menu("No dimensions");
		assertEquals(0, painted(GREY));
		menu("Show 2D");
		assertTrue(painted(GREY) > 0);
		// In specific mode the labels follow each drawing's flags. Turning off both flags on both
		// drawings leaves no grey.
		menu("Specific dimensions");
		only(LineDrawing.class).setTwoDimensionsVisible(false);
		only(LineDrawing.class).setThreeDimensionsVisible(false);
		only(SquareDrawing.class).setTwoDimensionsVisible(false);
		only(SquareDrawing.class).setThreeDimensionsVisible(false);
		assertEquals(0, painted(GREY));
	}

	@Test
	public void job12CalibrateMoveAndExportTheScale() throws Exception {
		// 300 page units at 100 units per 10 gives 30.
		drawLine(100, 100, 400, 100);
		LineDrawing line = only(LineDrawing.class);
		assertEquals(30.0, line.getDistance(), 1e-9);
		ScaleDrawing scale = page().getScaleDrawing();

		key("F9");
		// (350, 600) lies on the scale between its ends at (300, 600) and (400, 600).
		rightClick(350, 600);
		// lockItem on the locked scale unlocks it, so its end can be dragged.
		popupItem("lockItem");
		assertFalse(scale.isClosed());
		// The end at (400, 600) goes to (450, 600), making the scale 150 units long.
		drag(400, 600, 450, 600, 0);
		assertEquals(150.0, scale.getPoints().get(0).distance(scale.getPoints().get(1)), 1e-9);
		rightClick(350, 600);
		// The answer thread starts before the popup item, because locking again opens a modal
		// dialog asking for the real length, here 5.
		Thread length = answer("OK", "5");
		popupItem("lockItem");
		length.join();
		assertTrue(scale.isClosed());
		assertEquals(5.0, scale.getRealDistance(), 1e-9);
		// The same 300-unit line now measures 300 / 150 * 5 = 10.
		assertEquals(10.0, line.getDistance(), 1e-9);

		// skalstockItem moves the scale to the clicked point and keeps its 150-unit length: (100,
		// 500) to (250, 500).
		rightClick(100, 500);
		popupItem("skalstockItem");
		assertEquals(new Point2D.Double(100, 500), scale.getPoints().get(0));
		assertEquals(new Point2D.Double(250, 500), scale.getPoints().get(1));

		IcePDFPage second = ((IcePDFBlueprint) controller().getBlueprint()).getPage(1);
		rightClick(150, 500);
		// In the export dialog, plan's second page is picked from the list and exported, then
		// Cancel closes the dialog. join waits for all three steps.
		Thread export = inDialog(w -> w instanceof ExportScaleDialog, d -> {
			find(d, JList.class).setSelectedValue(second, false);
			GeometraTestSupport.findButton(d, "Export").doClick();
			GeometraTestSupport.findButton(d, "Cancel").doClick();
		});
		popupItem("exportScaleItem");
		export.join();
		// The second page takes both the real length and the end point of this page's scale.
		assertEquals(5.0, second.getScaleDrawing().getRealDistance(), 1e-9);
		assertEquals(new Point2D.Double(250, 500), second.getScaleDrawing().getPoints().get(1));
		// the exported scale is a copy: moving this page's scale leaves it
		rightClick(100, 400);
		popupItem("skalstockItem");
		assertEquals(new Point2D.Double(250, 500), second.getScaleDrawing().getPoints().get(1));
	}

	@Test
	public void job13LengthByClicksEndedWithDoubleClick() throws Exception {
		// a width from the line tool's drop-down, which starts the tool as F6 does
		button(field(find(frame, ButtonPane.class), "lineButton"), "item5");
		// There are single clicks at three points, then a double click on the last point that adds
		// none. That gives 100 + 50 = 150 units, which is 15.
		clickThrough(100, 100, 200, 100, 200, 150);
		LineDrawing line = only(LineDrawing.class);
		assertTrue(line.isClosed());
		assertEquals(3, line.size());
		assertEquals(6f, line.getLineWidth(), 0f);
		assertEquals(15.0, line.getDistance(), 1e-9);
		// The panel shows two decimals.
		assertEquals("15.00", panel("längdTextField2"));
		assertTrue(inTree(line));
		// a second line with the tool still on starts from the first one
		clickThrough(100, 300, 200, 300);
		assertEquals(6f, ((LineDrawing) page().getDrawing(page().getNumberOfDrawings() - 1)).getLineWidth(), 0f);
	}

	@Test
	public void job14AreaWithHeightGivesWallAndVolume() throws Exception {
		key("F7");
		// A 100 by 100 unit square is 10 by 10 real, giving area 100 and perimeter 40.
		clickThrough(100, 100, 200, 100, 200, 200, 100, 200);
		SquareDrawing area = only(SquareDrawing.class);
		assertTrue(area.isClosed());
		assertEquals(100.0, area.getArea(), 1e-9);
		assertEquals(40.0, area.getDistance(), 1e-9);
		select(area);
		// The height is typed with a decimal comma. Volume is 100 * 2.5 = 250 and wall area is 40
		// * 2.5 = 100.
		typeIn("höjdTextField", "2,5");
		assertEquals(2.5, area.getHeight(), 1e-9);
		assertEquals("100.00", panel("areaTextField2"));
		assertEquals("250.00", panel("volymTextField2"));
		assertEquals("100.00", panel("väggytaTextField2"));
	}

	@Test
	public void job15HoleInsideAnAreaReducesAreaWallAndVolume() throws Exception {
		// A 200-unit square is 20 by 20 real: area 400, perimeter 80.
		drawArea(100, 100, 300, 300);
		SquareDrawing area = only(SquareDrawing.class);
		select(area);
		typeIn("höjdTextField", "2");
		key("F8");
		// F8 draws a hole inside the area, 10 by 10 real. It becomes the area's child rather than
		// a drawing of the page.
		clickThrough(150, 150, 250, 150, 250, 250, 150, 250);
		assertEquals(1, area.getChildCount());
		HoleDrawing hole = (HoleDrawing) area.getChild(0);
		assertTrue(hole.isClosed());
		assertEquals(100.0, hole.getArea(), 1e-9);
		// The area loses the hole's area: 400 - 100.
		assertEquals(400.0 - 100.0, area.getArea(), 1e-9);
		// the hole's own height takes its wall and volume away
		select(hole);
		typeIn("höjdTextField", "2");
		// The volume is the reduced area times 2. The wall is the outer perimeter 80 times 2, less
		// the hole's perimeter 40 times its own height 2.
		assertEquals(300.0 * 2, area.getVolume(), 1e-9);
		assertEquals(80.0 * 2 - 40.0 * 2, area.getWallSurface(), 1e-9);
	}

	@Test
	public void job16CountDotsInAContainer() throws Exception {
		// The cross marker is picked from the dot button's drop-down before F5 starts the dot
		// tool.
		button(field(find(frame, ButtonPane.class), "dotbutton"), "crossDotItem");
		key("F5");
		// Three clicks, with the double click on the last point adding no fourth dot.
		clickThrough(100, 100, 150, 100, 200, 100);
		DotDrawingContainer dots = only(DotDrawingContainer.class);
		assertEquals(3, dots.numberOfDrawings());
		assertTrue(dots.isClosed());
		// a cross marker has twelve corners
		assertEquals(12, dots.getChildren().get(0).size());
		select(dots);
		// The count shows with two decimals, as the other panel numbers do.
		assertEquals("3.00", panel("antalTextField2"));
	}

	@Test
	public void job17TextNote() throws Exception {
		key("F10");
		// A single click places the note and ends it.
		click(120, 130, 1);
		TextDrawing text = only(TextDrawing.class);
		assertTrue(text.isClosed());
		assertTrue(inTree(text));
		// the note grows with the page: at zoom 2 it is twice its size
		TabManager.getInstance().setZoom(2f);
		// painted is called for its painting, which lays out the note at the new zoom before its
		// font is read. A font of 24 at zoom 2 means 12 at zoom 1.
		painted(GREY);
		assertEquals(24, ((Font) field(text, "drawingFont")).getSize());
	}

	@Test
	public void job18SelectDragMoveUndoRedo() throws Exception {
		key("F6");
		// The line's points are (100, 100), (200, 100) and (200, 200).
		clickThrough(100, 100, 200, 100, 200, 200);
		LineDrawing first = only(LineDrawing.class);
		// The area's corners come from the two opposite corners. Its point 0 is (100, 200) and
		// point 3 is (200, 200), as the later asserts show.
		drawArea(100, 200, 200, 300);
		SquareDrawing area = only(SquareDrawing.class);

		// an unlocked drawing takes a vertex and a segment along; a locked one stays
		key("F9");
		// The click hits the line's first segment and selects it. Ctrl+S then unlocks it.
		click(150, 100, 1);
		key("ctrl S");
		assertFalse(first.isClosed());
		// Dragging the vertex at (200, 200) moves only point 2.
		drag(200, 200, 250, 200, 0);
		assertEquals(new Point2D.Double(250, 200), first.getPoints().get(2));
		// segments at zoom 2: page point (150, 100) is at (300, 200) on the component
		TabManager.getInstance().setZoom(2f);
		// The drag goes from component (300, 200) to (300, 240), which is page (150, 100) to (150,
		// 120), so both ends of the first segment move down 20.
		drag(300, 200, 300, 240, 0);
		assertEquals(new Point2D.Double(100, 120), first.getPoints().get(0));
		assertEquals(new Point2D.Double(200, 120), first.getPoints().get(1));
		// Ctrl+S locks the line again.
		key("ctrl S");
		assertTrue(first.isClosed());
		// the line's closing segment is hit where it is painted, not at its page coordinates
		click(175, 160, 1);
		assertFalse(page().getActiveDrawings().contains(first));
		// Component (300, 500) is page (150, 250), inside the area. It selects the area, and
		// Ctrl+S unlocks it.
		click(300, 500, 1);
		key("ctrl S");
		// Page (150, 200) to (150, 210): the area's top edge drops 10.
		drag(300, 400, 300, 420, 0);
		assertEquals(new Point2D.Double(100, 210), area.getPoints().get(0));
		assertEquals(new Point2D.Double(200, 210), area.getPoints().get(3));
		// Ctrl+S locks the area again. Component (400, 600) is its corner at page (200, 300),
		// which must stay put under the drag.
		key("ctrl S");
		drag(400, 600, 500, 700, 0);
		assertEquals(new Point2D.Double(200, 300), area.getPoints().get(2));
		TabManager.getInstance().setZoom(1f);

		// (150, 120) lies on the line's moved first segment.
		click(150, 120, 1);
		assertEquals(1, page().getActiveDrawings().size());
		assertTrue(page().getActiveDrawings().contains(first));
		// Ctrl-click inside the area adds it. The page and the tree must both show two selected.
		ctrlClick(150, 250);
		assertEquals(2, page().getActiveDrawings().size());
		assertEquals(2, find(frame, JTreePDFPane.class).getSelectedPaths().length);

		select(area);
		// The move dialog takes dx 10 and dy -5 in its first two fields, so point 0 goes from
		// (100, 210) to (110, 205).
		Thread delta = answer("OK", "10", "-5");
		popupItem("moveItem");
		delta.join();
		assertEquals(new Point2D.Double(110, 205), area.getPoints().get(0));

		// undo and redo of points and of the added drawing
		key("F6");
		// Three single clicks and no double click, so the new line stays open and is the page's
		// last drawing.
		click(300, 400, 1);
		click(350, 400, 1);
		click(400, 400, 1);
		LineDrawing second = (LineDrawing) page().getDrawing(page().getNumberOfDrawings() - 1);
		assertEquals(3, second.size());
		// Undo takes the last point off (3 to 2), and redo puts (400, 400) back.
		key("ctrl Z");
		assertEquals(2, second.size());
		key("ctrl Y");
		assertEquals(new Point2D.Double(400, 400), second.getPoints().get(2));
		// From three points, these three undo steps end with the drawing off the page and out of
		// the tree.
		key("ctrl Z");
		key("ctrl Z");
		key("ctrl Z");
		assertEquals(-1, page().indexOf(second));
		assertFalse(inTree(second));
		// One redo brings the drawing back.
		key("ctrl Y");
		assertTrue(page().indexOf(second) >= 0);
		// a removal recorded as a step comes back on undo and goes again on redo
		run(() -> {
			// The removal is recorded as an undo step before it is carried out.
			page().addCommand(second, BlueprintSubject.Action.REMOVE);
			subject.remove(second, this);
		});
		key("ctrl Z");
		assertTrue(page().indexOf(second) >= 0);
		key("ctrl Y");
		assertEquals(-1, page().indexOf(second));
	}

	@Test
	public void job19PopupMenuItemsChangeTheClickedDrawing() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = only(LineDrawing.class);

		// The right-click lands on the line's segment, so the popup acts on the line.
		rightClick(150, 100);
		// lineSize4 sets width 5.
		popupItem("lineSize4");
		assertEquals(5f, line.getLineWidth(), 0f);
		rightClick(150, 100);
		// lockItem unlocks the line. Ctrl+S locks it again.
		popupItem("lockItem");
		assertFalse(line.isClosed());
		key("ctrl S");
		assertTrue(line.isClosed());
		rightClick(150, 100);
		// The 2D flag is read before the item, so the toggle can be checked in either direction.
		boolean twoD = line.isTwoDimensionsVisible();
		popupItem("twoDimensionItem");
		assertEquals(!twoD, line.isTwoDimensionsVisible());
		// Ctrl+3 shows the line's 3D dimension.
		key("ctrl 3");
		assertTrue(line.isThreeDimensionsVisible());
		rightClick(150, 100);
		// renameItem opens the tree's in-place editor, which renameInTree fills and commits.
		popupItem("renameItem");
		renameInTree("Wall north");
		assertEquals("Wall north", line.getDescription());

		rightClick(150, 100);
		closePopup();
		// pure green is the fifth swatch of the palette's fifth row; it goes first among the recent
		Thread colour = inDialog(w -> find(w, GeometraColorChooser.class) != null, d -> {
			Component palette = find(d, DefaultSwatchChooserPanel.class).getComponent(0);
			palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_PRESSED, 0, 0, 4 * 12 + 6, 4 * 12 + 6, 1, false));
			GeometraTestSupport.findButton(d, "OK").doClick();
		});
		key("F3");
		colour.join();
		assertEquals(Color.GREEN, line.getColor());
		// recentGrid of the chooser's first panel; the new colour must be at index 0 of its colors
		// array.
		Object recent = field(GeometraColorChooser.getInstance().getChooserPanels()[0], "recentGrid");
		assertEquals(Color.GREEN, ((Color[]) field(recent, "colors"))[0]);

		key("F10");
		click(300, 300, 1);
		TextDrawing text = only(TextDrawing.class);
		key("F9");
		// (302, 298) is next to the note's click point, so the popup acts on the note.
		rightClick(302, 298);
		popupItem("rotation90");
		// The popup was hidden after the first item, so popupItem chooses this one with doClick.
		popupItem("textSize16");
		assertEquals(90, text.getRotation());
		assertEquals(16.0, text.getTextSize(), 0.0);

		drawArea(400, 400, 500, 500);
		SquareDrawing area = only(SquareDrawing.class);
		key("F9");
		// (450, 400) is on the area's top edge, which selects it. Ctrl+1 then toggles its fill.
		click(450, 400, 1);
		boolean filled = area.isFilled();
		key("ctrl 1");
		assertEquals(!filled, area.isFilled());

		// a release on the disabled remove of the scale's menu asks nothing
		Thread yes = answer("Yes");
		rightClick(350, 600);
		run(() -> {
			JMenuItem remove = field(Geometra.GEOMETRA_POPUP_MENU, "removeItem");
			assertFalse(remove.isEnabled());
			// The release goes straight to the disabled item, past the menu.
			remove.dispatchEvent(new MouseEvent(remove, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		closePopup();
		yes.join(500);
		// The thread is still alive after 500 ms, so no dialog came. The same thread then answers
		// the real removal.
		assertTrue(yes.isAlive());
		rightClick(150, 100);
		popupItem("removeItem");
		yes.join();
		assertEquals(-1, page().indexOf(line));
	}

	@Test
	public void job20SmartAndTotalDrawingsSumTheirMembers() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = only(LineDrawing.class);
		drawArea(100, 200, 200, 300);
		SquareDrawing area = only(SquareDrawing.class);
		key("F9");
		click(150, 100, 1);
		// The line and the area are both selected.
		ctrlClick(150, 250);

		// A Ctrl right-press keeps both selected and is the popup trigger.
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
		Thread name = answer("OK", "Room");
		popupItem("createSmartDrawingItem");
		name.join();
		SmartDrawing smart = only(SmartDrawing.class);
		assertEquals("Room", smart.getDescription());
		// The line gives 10 and the area's perimeter 40. Only the area has area, 100.
		assertEquals(10.0 + 40.0, smart.getDistance(), 1e-9);
		assertEquals(100.0, smart.getArea(), 1e-9);

		// Both are selected again through the subject before the total is built.
		select(both(line, area));
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
		name = answer("OK", "House");
		popupItem("createTotalDrawingItem");
		name.join();
		// The newest total is the last in the list.
		TotalDrawing total = lastTotal();
		assertEquals("House", total.getDescription());
		assertEquals(50.0, total.getDistance(), 1e-9);
		assertTrue(inTree(total));

		// the Total dialog: filter on lines, move them right (a second press moves nothing more),
		// name the total
		Thread dialog = inDialog(w -> w instanceof TotalDrawingJPanel, d -> {
			((JComboBox<?>) field(d, "sortBox")).setSelectedItem("Lines");
			// After the Lines filter, only the line is left in the left list.
			JList<?> left = find(d, JList.class);
			assertEquals(1, left.getModel().getSize());
			left.setSelectedIndex(0);
			((AbstractButton) field(d, "firstButton")).doClick();
			((AbstractButton) field(d, "firstButton")).doClick();
			((JTextField) field(d, "creationField")).setText("Lines only");
			((AbstractButton) field(d, "creationButton")).doClick();
		});
		// The menu item opens the modal total dialog the thread above is waiting for.
		menu("Total measurements...");
		dialog.join();
		TotalDrawing lines = lastTotal();
		assertEquals("Lines only", lines.getDescription());
		// The total holds only the line: distance 10, area 0.
		assertEquals(1, lines.size());
		assertEquals(10.0, lines.getDistance(), 1e-9);
		assertEquals(0.0, lines.getArea(), 1e-9);

		// a smart drawing whose members are all removed leaves the page
		run(() -> subject.remove(both(line, area), this));
		// Removing both members of the smart drawing takes it off the page as well.
		assertEquals(-1, page().indexOf(smart));
	}

	@Test
	public void job21PanelModifiersHeightAndSlope() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = only(LineDrawing.class);
		drawArea(100, 200, 200, 300);
		SquareDrawing area = only(SquareDrawing.class);

		select(line);
		// A modifier applied after the length: 10 * 2 + 1 = 21.
		typeIn("längdTextField1", "*2+1");
		assertEquals("*2+1", line.getDistanceMod());
		assertEquals("21.00", panel("längdTextField2"));
		// Degrees: 10 * cos(60) = 5.
		typeIn("längdTextField1", "*cos(60)");
		assertEquals("5.00", panel("längdTextField2"));
		typeIn("höjdTextField", "3");
		// 30.00 matches the line's 10 units of length times height 3.
		assertEquals("30.00", panel("väggytaTextField2"));
		// a formula that does not solve shows no number
		typeIn("längdTextField1", "**2");
		// A formula that does not solve shows NaN, not a number.
		assertEquals("NaN", panel("längdTextField2"));
		// An empty modifier clears the one before it.
		typeIn("längdTextField1", "");
		// with a page selected a typed modifier changes no drawing
		select(page());
		typeIn("längdTextField1", "*3");
		// With the page selected, the typed *3 leaves the line's modifier empty.
		assertEquals("", line.getDistanceMod());

		select(area);
		// The slope dialog is accepted with its defaults. The area modifier becomes /cos(30), and
		// 100 / 0.866 gives 115.47.
		Thread slope = answer("OK");
		button(find(frame, ToolbarDimensions2.class), "jButton1");
		slope.join();
		assertEquals("/cos(30)", area.getAreaMod());
		assertEquals("115.47", panel("areaTextField2"));

		select(both(line, area));
		// With both selected, the panel sums the lengths: 10 + 40 = 50.
		assertEquals("50.00", panel("längdTextField2"));

		// a wrong formula in a member of a total is named when the total is clicked; the rest sums
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
		Thread name = answer("OK", "House");
		popupItem("createTotalDrawingItem");
		name.join();
		TotalDrawing total = lastTotal();
		select(line);
		// An unfinished formula on the line, which is a member of the total just made.
		typeIn("längdTextField1", "*sin(");
		String[] message = new String[1];
		// The warning thread starts before the tree press that selects the total; it keeps the
		// message and presses OK.
		Thread wrong = inDialog(w -> find(w, JOptionPane.class) != null, d -> {
			message[0] = String.valueOf(find(d, JOptionPane.class).getMessage());
			GeometraTestSupport.findButton(d, "OK").doClick();
		});
		run(() -> {
			JTree tree = find(find(frame, JTreePDFPane.class), JTree.class);
			Rectangle r = tree.getPathBounds(pathOf(total));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
		wrong.join();
		assertTrue(message[0], message[0].startsWith("Wrong formula in " + line.getDescription()));
		// The area's 40 is still summed without the line's failing length.
		assertEquals("40.00", panel("längdTextField2"));
	}

	@Test
	public void job22TreeFollowsSelectsRenamesDeletesAndSorts() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = only(LineDrawing.class);
		drawArea(100, 200, 200, 300);
		SquareDrawing area = only(SquareDrawing.class);
		assertTrue(inTree(line) && inTree(area));
		JTree tree = find(find(frame, JTreePDFPane.class), JTree.class);

		// Selecting a row in the tree selects that drawing on the page.
		run(() -> tree.setSelectionPath(pathOf(line)));
		assertEquals(1, page().getActiveDrawings().size());
		assertTrue(page().getActiveDrawings().contains(line));
		// F2's rename action is taken from the tree's own key bindings and fired directly.
		run(() -> tree.getActionForKeyStroke(ButtonPane.KEYSTROKE_RENAME).actionPerformed(new ActionEvent(tree, 0, "F2")));
		renameInTree("Kitchen");
		assertEquals("Kitchen", line.getDescription());

		// sort the page by type: areas before lines
		run(() -> tree.setSelectionPath(pathOf(page())));
		// With the page's node selected, sorting by type puts areas before lines on the page and
		// in the tree model.
		button(find(frame, SortingPanel.class), "typeButton");
		assertTrue(page().indexOf(area) < page().indexOf(line));
		assertTrue(tree.getModel().getIndexOfChild(page(), area) < tree.getModel().getIndexOfChild(page(), line));

		deleteInTree(tree, area);
		assertEquals(-1, page().indexOf(area));
		assertFalse(inTree(area));
		// Delete with nothing selected removes nothing
		run(() -> {
			tree.clearSelection();
			// A Delete press with no selection must leave the line alone.
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		assertTrue(inTree(line));

		// a line that is the only member of two totals: deleting it drops both totals
		List<TotalDrawing> totals = new ArrayList<TotalDrawing>();
		for (String name : new String[] { "T1", "T2" }) {
			run(() -> {
				// A right-press on the line's row, with the popup trigger set, so the popup acts
				// on the line alone.
				Rectangle r = tree.getPathBounds(pathOf(line));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			});
			Thread named = answer("OK", name);
			popupItem("createTotalDrawingItem");
			named.join();
			// Each total has the line as its only member.
			totals.add(lastTotal());
		}
		deleteInTree(tree, line);
		// No total left in the list may be T1 or T2.
		for (int i = 0; i < BlueprintList.getInstance().totalDrawingSize(); i++) {
			assertFalse(totals.contains(BlueprintList.getInstance().getTotalDrawing(i)));
		}
		assertFalse(inTree(totals.get(0)) || inTree(totals.get(1)));
		// The popup's total menu must hold one entry for each total that remains.
		assertEquals(BlueprintList.getInstance().totalDrawingSize(),
				(int) get(() -> ((JMenu) field(Geometra.GEOMETRA_POPUP_MENU, "totalDrawingMenu")).getItemCount()));
	}

	/** Selects the node in the tree and presses Delete there, answering Yes. */
	private static void deleteInTree(JTree tree, Object node) throws Exception {
		run(() -> tree.setSelectionPath(pathOf(node)));
		// The confirmation is modal, so the Yes thread must be running before Delete is sent.
		Thread yes = answer("Yes");
		run(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		yes.join();
	}

	// ------------------------------------------------------------------------------------ helpers

	private static final int RED = 0, BLUE = 1, GREY = 2;

	/**
	 * Lets lambdas passed to run throw checked exceptions, which Runnable does not allow;
	 * DialogTask does the same for dialog handlers.
	 */
	interface Task {
		void run() throws Exception;
	}

	interface DialogTask {
		void accept(JDialog dialog) throws Exception;
	}

	private static PDFController controller() {
		return TabManager.getInstance().getActiveController();
	}

	private static IcePDFPage page() {
		return manager.getActivePage();
	}

	private static JComponent pageComponent() {
		// The page component that every mouse helper dispatches to.
		return (JComponent) ((PDFViewController) controller().getDocumentViewController()).getComp();
	}

	/**
	 * run is get with a null result.
	 */
	private static void run(Task task) throws Exception {
		get(() -> {
			task.run();
			return null;
		});
	}

	/** Runs on the event thread and hands back its result or its failure. */
	private static <T> T get(Callable<T> c) throws Exception {
		// The result and the failure are caught inside the task. An AssertionError thrown there
		// then reaches JUnit as itself, not wrapped by invokeAndWait.
		List<T> result = new ArrayList<T>();
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(c.call());
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		// Errors such as failed asserts are thrown again as they are; any other failure is treated
		// as an Exception.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw (Exception) failure[0];
		}
		// The list can hold a null result, as run's tasks return.
		return result.get(0);
	}

	/**
	 * Presses and releases the key in the main window as the user does: the events go to its focus
	 * owner, so every binding of the window, the menu bar's too, takes part.
	 */
	private static void key(String stroke) throws Exception {
		// The text uses KeyStroke's format, e.g. "ctrl Z" is the Z key with the Ctrl modifier.
		KeyStroke ks = KeyStroke.getKeyStroke(stroke);
		run(() -> {
			// The root pane takes the events when the window has no focus owner yet.
			Component c = frame.getMostRecentFocusOwner() != null ? frame.getMostRecentFocusOwner() : frame.getRootPane();
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
				// Only a press and a release are sent, with no key-typed event, so the bindings
				// act on the press.
				c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), ks.getModifiers(), ks.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	/** Presses a button of the button bar by its field name. */
	private static void button(String name) throws Exception {
		button(find(frame, ButtonPane.class), name);
	}

	/**
	 * The button is fetched from the owner's field by reflection, so it need not be showing.
	 */
	private static void button(Object owner, String name) throws Exception {
		run(() -> ((AbstractButton) field(owner, name)).doClick());
		// rotation and tool changes queue work on the event thread
		GeometraTestSupport.flushEdt();
	}

	/** Clicks the menu bar item with the given text. */
	private static void menu(String text) throws Exception {
		run(() -> {
			JMenuBar bar = frame.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				for (Component item : bar.getMenu(i).getMenuComponents()) {
					// The first item whose text equals the given text wins, searched menu by menu
					// in menu-bar order.
					if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
						((JMenuItem) item).doClick();
						return;
					}
				}
			}
			// Thrown inside run, so get passes it to the test.
			throw new AssertionError("no menu item " + text);
		});
	}

	private static void mouse(int id, int x, int y, int clicks, int button, int modifiers) throws Exception {
		// The button's own down-mask is added. Button 1 gets BUTTON1_DOWN_MASK, and any other
		// button gets BUTTON3_DOWN_MASK.
		int mask = modifiers | (button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
		// The popup-trigger flag is set only on a button-3 press, matching rightClick.
		run(() -> pageComponent().dispatchEvent(new MouseEvent(pageComponent(), id, System.currentTimeMillis(), mask, x, y,
				clicks, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button)));
	}

	private static void click(int x, int y, int clicks) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, MouseEvent.BUTTON1, 0);
	}

	/** Clicks each point in turn and double-clicks the last, which ends the drawing. */
	private static void clickThrough(int... xy) throws Exception {
		for (int i = 0; i < xy.length; i += 2) {
			click(xy[i], xy[i + 1], 1);
		}
		// The last point is clicked again with a click count of 2. clickThrough(100, 100, 200,
		// 100) sends single clicks at both points and then a double click at (200, 100).
		click(xy[xy.length - 2], xy[xy.length - 1], 2);
	}

	private static void ctrlClick(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
	}

	/** Right-clicks the page: the popup trigger comes on the press. */
	private static void rightClick(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, MouseEvent.BUTTON3, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON3, 0);
	}

	private static void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, MouseEvent.BUTTON1, modifiers);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, MouseEvent.BUTTON1, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, MouseEvent.BUTTON1, modifiers);
		// Work the drag queued is flushed before the caller checks the result.
		GeometraTestSupport.flushEdt();
	}

	private static void drawLine(int x1, int y1, int x2, int y2) throws Exception {
		key("F6");
		clickThrough(x1, y1, x2, y2);
	}

	/** An area from two opposite corners. */
	private static void drawArea(int x1, int y1, int x2, int y2) throws Exception {
		key("F7");
		clickThrough(x1, y1, x2, y2);
	}

	/** Chooses an item of the popup menu by its field name: a click, or for a submenu entry its action. */
	private static void popupItem(String name) throws Exception {
		run(() -> {
			// The item is fetched from the shared popup menu's field by reflection.
			JMenuItem item = (JMenuItem) field(Geometra.GEOMETRA_POPUP_MENU, name);
			// Choosing a disabled item fails the test rather than doing nothing.
			assertTrue(name + " enabled", item.isEnabled());
			// A showing item gets a real press and release at its centre, so the menu's mouse
			// handling acts. Only the press carries the button mask.
			if (item.isShowing()) {
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					item.dispatchEvent(new MouseEvent(item, id, System.currentTimeMillis(),
							id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, item.getWidth() / 2,
							item.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
				}
			} else {
				item.doClick();
			}
		});
		// The popup is hidden after every choice, so the next right-click starts fresh.
		closePopup();
	}

	private static void closePopup() throws Exception {
		run(() -> {
			// The static field menu of GeometraPopupMenu holds the popup itself; get(null) reads
			// the static value.
			Field menu = GeometraPopupMenu.class.getDeclaredField("menu");
			menu.setAccessible(true);
			((JPopupMenu) menu.get(null)).setVisible(false);
		});
	}

	/** The text of a field of the measurement panel. */
	private static String panel(String name) throws Exception {
		return get(() -> ((JTextField) field(find(frame, ToolbarDimensions2.class), name)).getText());
	}

	/** Types into a field of the measurement panel: the text, then the key release it listens to. */
	private static void typeIn(String name, String text) throws Exception {
		run(() -> {
			JTextField f = (JTextField) field(find(frame, ToolbarDimensions2.class), name);
			// setText fires no key events. The field's key listeners are therefore called
			// directly, and they read the new text.
			f.setText(text);
			for (KeyListener l : f.getKeyListeners()) {
				l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			}
		});
	}

	private static void select(Object drawing) throws Exception {
		// The test class is the source of the selection.
		run(() -> subject.select(drawing, MeasuringJobsTest.class));
	}

	private static <T extends GeometraDrawing> T only(Class<T> type) {
		T found = null;
		// Only the page's top-level drawings are searched. The test fails on none, or on a second
		// match.
		for (GeometraDrawing gd : page().getDrawings()) {
			if (type.isInstance(gd)) {
				assertTrue("one " + type.getSimpleName(), found == null);
				found = type.cast(gd);
			}
		}
		assertNotNull(type.getSimpleName(), found);
		return found;
	}

	private static GeometraCollection<GeometraDrawing> both(GeometraDrawing a, GeometraDrawing b) {
		GeometraCollection<GeometraDrawing> c = new GeometraCollection<GeometraDrawing>();
		c.add(a);
		c.add(b);
		return c;
	}

	private static TotalDrawing lastTotal() {
		// The newest total is expected at the end of the list.
		return BlueprintList.getInstance().getTotalDrawing(BlueprintList.getInstance().totalDrawingSize() - 1);
	}

	/**
	 * The page point must land where ICEpdf draws it: ICEpdf's page transform for the view's zoom
	 * and rotation, applied to the point in PDF space (origin bottom left).
	 */
	private static void assertInPlace(Point2D blueprintPoint) throws Exception {
		GeometraTestSupport.flushEdt();
		run(() -> {
			PDFController c = controller();
			Page pdfPage = c.getDocument().getPageTree().getPage(c.getCurrentPageNumber());
			// ICEpdf's transform for the crop box at the controller's rotation and zoom.
			AffineTransform at = pdfPage.getPageTransform(Page.BOUNDARY_CROPBOX, c.getUserRotation(), c.getUserZoom());
			// y is flipped into PDF space. On a 842-point-high A4 crop box, blueprint y 100
			// becomes 742.
			Point2D expected = at.transform(new Point2D.Double(blueprintPoint.getX(),
					pdfPage.getCropBox().getHeight() - blueprintPoint.getY()), null);
			Point2D actual = page().blueprintToComponent(blueprintPoint);
			String at2 = " at zoom " + c.getUserZoom() + ", rotation " + c.getUserRotation();
			// Within one pixel on each axis.
			assertEquals("x" + at2, expected.getX(), actual.getX(), 1.0);
			assertEquals("y" + at2, expected.getY(), actual.getY(), 1.0);
		});
	}

	/** Counts the pixels of a colour kind the page's drawings paint in the region they are drawn in. */
	private static int painted(int kind) throws Exception {
		return get(() -> {
			BufferedImage image = new BufferedImage(pageComponent().getWidth(), pageComponent().getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			// Only the blueprint's drawings are painted, onto white, so the PDF's own content adds
			// no pixels.
			controller().getBlueprint().paintBlueprint(g);
			g.dispose();
			int n = 0;
			for (int x = 80; x < 320; x++) {
				for (int y = 80; y < 320; y++) {
					Color c = new Color(image.getRGB(x, y));
					// Red or blue needs that channel at least 40 above both others. Grey needs all
					// channels within 10 of each other and red below 230, so the white background
					// never counts; (128, 128, 128) does.
					if (kind == RED && c.getRed() > c.getGreen() + 40 && c.getRed() > c.getBlue() + 40
							|| kind == BLUE && c.getBlue() > c.getRed() + 40 && c.getBlue() > c.getGreen() + 40
							|| kind == GREY && c.getRed() < 230 && Math.abs(c.getRed() - c.getGreen()) < 10
									&& Math.abs(c.getGreen() - c.getBlue()) < 10) {
						n++;
					}
				}
			}
			return n;
		});
	}

	private static boolean inTree(GeometraDrawing gd) throws Exception {
		return get(() -> pathOf(gd) != null);
	}

	private static TreePath pathOf(Object node) {
		TreeModel model = find(frame, JTreePDFPane.class).getTreeModel();
		LinkedList<Object> path = new LinkedList<Object>();
		// A depth-first search from the root; null when the node is not in the model.
		return pathTo(model, model.getRoot(), node, path) ? new TreePath(path.toArray()) : null;
	}

	private static boolean pathTo(TreeModel model, Object at, Object wanted, LinkedList<Object> path) {
		path.addLast(at);
		// Nodes are matched by identity, not equals.
		if (at == wanted) {
			return true;
		}
		for (int i = 0; i < model.getChildCount(at); i++) {
			if (pathTo(model, model.getChild(at, i), wanted, path)) {
				return true;
			}
		}
		// This branch failed, so its node comes off the path before the next sibling is tried.
		path.removeLast();
		return false;
	}

	/** Double-clicks a row of the tree: the first press selects it, the second one acts on it. */
	private static void doubleClickInTree(Object node) throws Exception {
		run(() -> {
			JTree tree = find(find(frame, JTreePDFPane.class), JTree.class);
			TreePath path = pathOf(node);
			// The parent is expanded and the row scrolled into view, so getPathBounds returns the
			// row's bounds.
			tree.expandPath(path.getParentPath());
			tree.scrollPathToVisible(path);
			Rectangle r = tree.getPathBounds(path);
			// The first press and release carry a click count of 1, the second a count of 2.
			for (int clicks = 1; clicks <= 2; clicks++) {
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						r.x + 5, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Types a new name into the tree's in-place editor and commits it. */
	private static void renameInTree(String name) throws Exception {
		run(() -> {
			JTree tree = find(find(frame, JTreePDFPane.class), JTree.class);
			// The editor must already be open, started by renameItem or F2.
			assertTrue("editing", tree.isEditing());
			find(tree, JTextField.class).setText(name);
			// stopEditing commits the text to the tree model.
			tree.stopEditing();
		});
	}

	/**
	 * Handles the next modal dialog that shows and passes the test, from another thread: the task
	 * runs on the event thread within ten seconds.
	 */
	private static Thread inDialog(Predicate<Window> which, DialogTask task) {
		Thread t = new Thread(() -> {
			try {
				// Polls every 50 ms for at most ten seconds. When no dialog matches in that time,
				// the thread ends without doing anything.
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						// isReady returns false on the first sighting and true only after 200 ms,
						// so a dialog is taken on a later pass.
						if (isReady(w) && which.test(w)) {
							// The task runs on the event thread while the dialog's modal loop is
							// pumping events.
							run(() -> task.accept((JDialog) w));
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	/** Fills the text fields of the next dialog with the texts, in order, and presses the button. */
	private static Thread answer(String button, String... texts) {
		// Any dialog holding a button whose text starts with the given text is taken.
		return inDialog(w -> GeometraTestSupport.findButton(w, button) != null, d -> {
			List<JTextField> fields = new ArrayList<JTextField>();
			// The text fields are gathered depth-first in component order. The texts fill them in
			// that order: answer("OK", "10", "-5") sets the first two fields.
			collect(d, fields);
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			GeometraTestSupport.findButton(d, button).doClick();
		});
	}

	private static void collect(Component c, List<JTextField> found) {
		// Fields inside a field's children are also collected, since the search goes on into every
		// container.
		if (c instanceof JTextField) {
			found.add((JTextField) c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, found);
			}
		}
	}
}
