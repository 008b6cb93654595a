package se.norvetra.geometra.datastructures.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.geometra.gui.panels.ToolbarDimensions2;

/**
 * Jobs 10 to 22: viewing and measuring on a PDF page, driven through the tool keys, mouse events
 * on the page component, the popup menu, the tree and the measurement panel.
 */
public class MeasuringJobsTest {

	static JFrame frame;
	static final GeometraManager manager = GeometraManager.getInstance();

	@BeforeClass
	public static void openPdf() throws Exception {
		frame = GeometraTestSupport.startGeometra();
		File dir = GeometraTestSupport.tempDir("pdf");
		final File[] pdfs = { GeometraTestSupport.makePdf(dir, "plan.pdf", 2), GeometraTestSupport.makePdf(dir, "other.pdf", 1) };
		onEdt(new Callable<Object>() {
			public Object call() {
				TabManager.getInstance().openPDF(pdfs, find(frame, ButtonPane.class), find(frame, InfoPanel.class));
				return null;
			}
		});
	}

	/**
	 * Every test starts on page 1 of plan.pdf at zoom 1 with no drawings, nothing selected, the
	 * select tool, all drawings and per-drawing labels shown, and a scale whose 100 page units are
	 * 10 metres.
	 */
	@Before
	public void emptyPage() throws Exception {
		final IcePDFBlueprint plan = (IcePDFBlueprint) BlueprintList.getInstance().getBlueprint(0);
		if (activePage() != plan.getPage(0) || activeController().getBlueprint() != plan) {
			GeometraSubject.getInstance().pageSwitch(plan.getPage(0), this);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return activePage() == plan.getPage(0) && activeController().getBlueprint() == plan
							&& activeController().getCurrentPageNumber() == 0;
				}
			});
		}
		onEdt(new Callable<Object>() {
			public Object call() {
				GeometraSubject.getInstance().select(null, this);
				while (BlueprintList.getInstance().totalDrawingSize() > 0) {
					GeometraSubject.getInstance().remove(BlueprintList.getInstance().getTotalDrawing(0), this);
				}
				for (int i = 0; i < plan.getNumberOfPages(); i++) {
					IcePDFPage page = plan.getPage(i);
					GeometraCollection<GeometraDrawing> all = new GeometraCollection<GeometraDrawing>();
					for (GeometraDrawing gd : page.getDrawings()) {
						if (!(gd instanceof ScaleDrawing)) {
							all.add(gd);
						}
					}
					if (all.size() > 0) {
						GeometraSubject.getInstance().remove(all, this);
					}
					List<Point2D> scale = page.getScaleDrawing().getPoints();
					scale.get(0).setLocation(300, 600);
					scale.get(1).setLocation(400, 600);
					page.getScaleDrawing().buildPath();
					page.getScaleDrawing().setRealDistance(10);
					page.getScaleDrawing().setClosed(true);
				}
				TabManager.getInstance().setZoom(1f);
				TabManager.getInstance().setDrawingState(org.icepdf.ri.common.views.painting.core.BlueprintPage.DrawingState.NORMAL);
				TabManager.getInstance().setViewingState(org.icepdf.ri.common.views.painting.core.BlueprintPage.ViewingState.SHOW_SPECIFIC);
				return null;
			}
		});
		key("F9");
	}

	@Test
	public void job13LengthByClicksEndedWithDoubleClick() throws Exception {
		// the width from the line tool's drop-down, which starts the tool as F6 does
		button(field(find(frame, ButtonPane.class), "lineButton"), "item5");
		click(100, 100, 1);
		click(200, 100, 1);
		click(200, 150, 1);
		click(200, 150, 2);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);
		assertTrue(line.isClosed());
		assertEquals(3, line.size());
		assertEquals(6f, line.getLineWidth(), 0f);
		assertEquals(15.0, line.getDistance(), 1e-9);
		assertEquals("15.00", panel("längdTextField2"));
		assertTrue(inTree(line));
	}

	@Test
	public void job14AreaWithHeightGivesWallAndVolume() throws Exception {
		key("F7");
		click(100, 100, 1);
		click(200, 100, 1);
		click(200, 200, 1);
		click(100, 200, 1);
		click(100, 200, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);
		assertTrue(area.isClosed());
		assertEquals(100.0, area.getArea(), 1e-9);
		assertEquals(40.0, area.getDistance(), 1e-9);
		select(area);
		typeIn("höjdTextField", "2,5");
		assertEquals(2.5, area.getHeight(), 1e-9);
		assertEquals("100.00", panel("areaTextField2"));
		assertEquals("250.00", panel("volymTextField2"));
		assertEquals("100.00", panel("väggytaTextField2"));
	}

	@Test
	public void job15HoleInsideAnAreaReducesAreaWallAndVolume() throws Exception {
		key("F7");
		click(100, 100, 1);
		click(300, 300, 1);
		click(300, 300, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);
		select(area);
		typeIn("höjdTextField", "2");
		key("F8");
		click(150, 150, 1);
		click(250, 150, 1);
		click(250, 250, 1);
		click(150, 250, 1);
		click(150, 250, 2);
		assertEquals(1, area.getChildCount());
		HoleDrawing hole = (HoleDrawing) area.getChild(0);
		assertTrue(hole.isClosed());
		assertEquals(100.0, hole.getArea(), 1e-9);
		assertEquals(400.0 - 100.0, area.getArea(), 1e-9);
		// the hole's own height takes its wall and volume away
		select(hole);
		typeIn("höjdTextField", "2");
		assertEquals(300.0 * 2, area.getVolume(), 1e-9);
		assertEquals(80.0 * 2 - 40.0 * 2, area.getWallSurface(), 1e-9);
	}

	@Test
	public void job16CountDotsInAContainer() throws Exception {
		button(field(find(frame, ButtonPane.class), "dotbutton"), "crossDotItem");
		key("F5");
		click(100, 100, 1);
		click(150, 100, 1);
		click(200, 100, 1);
		click(200, 100, 2);
		DotDrawingContainer dots = (DotDrawingContainer) only(DotDrawingContainer.class);
		assertEquals(3, dots.numberOfDrawings());
		assertTrue(dots.isClosed());
		// a cross marker has twelve corners
		assertEquals(12, dots.getChildren().get(0).size());
		select(dots);
		assertEquals("3.00", panel("antalTextField2"));
	}

	@Test
	public void job17TextNote() throws Exception {
		key("F10");
		click(120, 130, 1);
		TextDrawing text = (TextDrawing) only(TextDrawing.class);
		assertTrue(text.isClosed());
		assertTrue(inTree(text));
	}


	@Test
	public void job10ZoomRotateAndPanKeepDrawingsOnThePage() throws Exception {
		drawLine(100, 100, 200, 100);
		final Point2D vertex = activePage().getDrawings().get(1).getPoints().get(0);
		final PDFController c = activeController();

		button("increase");
		assertEquals(1.25f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);

		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				JTextField percent = (JTextField) field(find(frame, ButtonPane.class), "zoomTextField");
				percent.setText("200");
				percent.postActionEvent();
				return null;
			}
		});
		assertEquals(2f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);

		// one Ctrl+wheel notch is one zoom step
		onEdt(new Callable<Object>() {
			public Object call() {
				Component pane = c.getViewContainer();
				pane.dispatchEvent(new java.awt.event.MouseWheelEvent(pane, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK, 50, 50, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
				return null;
			}
		});
		assertEquals(2.5f, c.getUserZoom(), 1e-6);
		assertInPlace(vertex);

		key("F4");
		assertTrue(c.getUserZoom() < 1f);
		assertInPlace(vertex);

		// box zoom around the line
		button("zoomToggle");
		final float fit = c.getUserZoom();
		Point2D from = activePage().blueprintToComponent(new Point2D.Double(80, 80));
		Point2D to = activePage().blueprintToComponent(new Point2D.Double(220, 140));
		mouse(MouseEvent.MOUSE_PRESSED, (int) from.getX(), (int) from.getY(), 1, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, (int) to.getX(), (int) to.getY(), 0, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, (int) to.getX(), (int) to.getY(), 1, MouseEvent.BUTTON1, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return c.getUserZoom() > fit * 1.5f;
			}
		});
		assertInPlace(vertex);

		button("rotateL");
		assertEquals(90, activePage().getRotation());
		assertEquals(90f, c.getUserRotation(), 0f);
		assertInPlace(vertex);
		button("rotateR");
		button("rotateR");
		assertEquals(270, activePage().getRotation());
		assertInPlace(vertex);
		button("rotateL");
		assertEquals(0, activePage().getRotation());
		assertInPlace(vertex);

		// pan with the move tool, then with Alt-drag under the select tool
		TabManager.getInstance().setZoom(3f);
		final javax.swing.JViewport view = ((javax.swing.JScrollPane) c.getViewContainer()).getViewport();
		onEdt(new Callable<Object>() {
			public Object call() {
				view.setViewPosition(new java.awt.Point(300, 300));
				return null;
			}
		});
		button("move");
		drag(400, 400, 350, 380, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getViewPosition().equals(new java.awt.Point(350, 320));
			}
		});
		key("F9");
		drag(400, 400, 420, 400, InputEvent.ALT_DOWN_MASK);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getViewPosition().equals(new java.awt.Point(330, 320));
			}
		});
		assertEquals(PaintingStateMachine.Session.SELECT, PaintingStateMachine.getInstance().getSession());
		assertInPlace(vertex);
	}

	@Test
	public void job10PagesAndTabsSwitchFromTheTree() throws Exception {
		final IcePDFBlueprint plan = (IcePDFBlueprint) activeController().getBlueprint();
		doubleClickInTree(plan.getPage(1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activePage() == plan.getPage(1) && activeController().getCurrentPageNumber() == 1;
			}
		});
		final IcePDFBlueprint other = (IcePDFBlueprint) BlueprintList.getInstance().getBlueprint(1);
		doubleClickInTree(other);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activeController().getBlueprint() == other && activePage() == other.getPage(0);
			}
		});
		assertEquals(1, find(frame, se.norvetra.geometra.gui.panels.BlueprintTab.class).getSelectedIndex());
	}

	@Test
	public void job11ViewMenuPaintsOneTypeAndChoosesLabels() throws Exception {
		drawLine(100, 100, 300, 100);
		key("F7");
		click(100, 200, 1);
		click(300, 300, 1);
		click(300, 300, 2);
		only(LineDrawing.class).setColor(java.awt.Color.RED);
		only(SquareDrawing.class).setColor(java.awt.Color.BLUE);
		select(null);

		menu("Lines");
		assertTrue(painted(RED) > 0);
		assertEquals(0, painted(BLUE));
		menu("Areas");
		assertEquals(0, painted(RED));
		assertTrue(painted(BLUE) > 0);
		menu("All drawings");
		assertTrue(painted(RED) > 0 && painted(BLUE) > 0);

		// dimension labels are grey text by the line's middle
		menu("No dimensions");
		assertEquals(0, painted(BLACK));
		menu("Show 2D");
		assertTrue(painted(BLACK) > 0);
		menu("Specific dimensions");
		only(LineDrawing.class).setTwoDimensionsVisible(false);
		only(LineDrawing.class).setThreeDimensionsVisible(false);
		assertEquals(0, painted(BLACK));
	}

	@Test
	public void job12CalibrateMoveAndExportTheScale() throws Exception {
		drawLine(100, 100, 400, 100);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);
		assertEquals(30.0, line.getDistance(), 1e-9);
		ScaleDrawing scale = activePage().getScaleDrawing();

		key("F9");
		rightClick(350, 600);
		popupItem("lockItem");
		assertTrue(!scale.isClosed());
		drag(400, 600, 450, 600, 0);

		assertEquals(150.0, scale.getPoints().get(0).distance(scale.getPoints().get(1)), 1e-9);
		rightClick(350, 600);
		Thread answer = answer("OK", "5");
		popupItem("lockItem");
		answer.join();
		assertTrue(scale.isClosed());
		assertEquals(5.0, scale.getRealDistance(), 1e-9);
		assertEquals(10.0, line.getDistance(), 1e-9);

		rightClick(100, 500);
		popupItem("skalstockItem");
		assertEquals(new Point2D.Double(100, 500), scale.getPoints().get(0));
		assertEquals(new Point2D.Double(250, 500), scale.getPoints().get(1));

		final IcePDFPage second = ((IcePDFBlueprint) activeController().getBlueprint()).getPage(1);
		rightClick(150, 500);
		Thread export = new Thread(new Runnable() {
			public void run() {
				try {
					final JDialog d = waitForDialog(se.norvetra.geometra.gui.panels.ExportScaleDialog.class);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							find(d, javax.swing.JList.class).setSelectedValue(second, false);
							GeometraTestSupport.findButton(d, "Export").doClick();
							GeometraTestSupport.findButton(d, "Cancel").doClick();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		export.start();
		popupItem("exportScaleItem");
		export.join();
		assertEquals(5.0, second.getScaleDrawing().getRealDistance(), 1e-9);
		assertEquals(new Point2D.Double(250, 500), second.getScaleDrawing().getPoints().get(1));
		// the exported scale is a copy: moving this page's scale leaves it
		rightClick(100, 400);
		popupItem("skalstockItem");
		assertEquals(new Point2D.Double(250, 500), second.getScaleDrawing().getPoints().get(1));
	}

	@Test
	public void job18SelectDragMoveUndoRedo() throws Exception {
		key("F6");
		click(100, 100, 1);
		click(200, 100, 1);
		click(200, 200, 1);
		click(200, 200, 2);
		LineDrawing first = (LineDrawing) only(LineDrawing.class);
		key("F7");
		click(100, 200, 1);
		click(200, 300, 1);
		click(200, 300, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);

		// an unlocked drawing takes a vertex and a segment along; a locked one stays
		key("F9");
		click(150, 100, 1);
		key("ctrl S");
		assertTrue(!first.isClosed());
		drag(200, 200, 250, 200, 0);
		assertEquals(new Point2D.Double(250, 200), first.getPoints().get(2));
		// segments at zoom 2: page point (150, 100) is at (300, 200) on the component
		TabManager.getInstance().setZoom(2f);
		drag(300, 200, 300, 240, 0);
		assertEquals(new Point2D.Double(100, 120), first.getPoints().get(0));
		assertEquals(new Point2D.Double(200, 120), first.getPoints().get(1));
		key("ctrl S");
		assertTrue(first.isClosed());
		click(300, 500, 1);
		key("ctrl S");
		drag(300, 400, 300, 420, 0);
		assertEquals(new Point2D.Double(100, 210), area.getPoints().get(0));
		assertEquals(new Point2D.Double(200, 210), area.getPoints().get(3));
		key("ctrl S");
		drag(400, 600, 500, 700, 0);
		assertEquals(new Point2D.Double(200, 300), area.getPoints().get(2));
		TabManager.getInstance().setZoom(1f);

		click(150, 120, 1);
		assertEquals(1, activePage().getActiveDrawings().size());
		assertTrue(activePage().getActiveDrawings().contains(first));
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 150, 250, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		assertEquals(2, activePage().getActiveDrawings().size());
		assertEquals(2, find(frame, JTreePDFPane.class).getSelectedPaths().length);

		select(area);
		Thread answer = answer("OK", "10", "-5");
		popupItem("moveItem");
		answer.join();
		assertEquals(new Point2D.Double(110, 205), area.getPoints().get(0));

		// undo and redo of points and of the added drawing
		key("F6");
		click(300, 400, 1);
		click(350, 400, 1);
		click(400, 400, 1);
		final LineDrawing second = (LineDrawing) activePage().getDrawings().get(activePage().getNumberOfDrawings() - 1);
		assertEquals(3, second.size());
		key("ctrl Z");
		assertEquals(2, second.size());
		key("ctrl Y");
		assertEquals(3, second.size());
		assertEquals(new Point2D.Double(400, 400), second.getPoints().get(2));
		key("ctrl Z");
		key("ctrl Z");
		key("ctrl Z");
		assertEquals(-1, activePage().indexOf(second));
		assertTrue(!inTree(second));
		key("ctrl Y");
		assertTrue(activePage().indexOf(second) >= 0);
	}

	@Test
	public void job19PopupMenuItemsChangeTheClickedDrawing() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);

		rightClick(150, 100);
		assertTrue(popupItemEnabled("thicknessItemMenu"));
		popupItem("lineSize4");
		assertEquals(5f, line.getLineWidth(), 0f);

		rightClick(150, 100);
		popupItem("lockItem");
		assertTrue(!line.isClosed());
		key("ctrl S");
		assertTrue(line.isClosed());

		rightClick(150, 100);
		boolean twoD = line.isTwoDimensionsVisible();
		popupItem("twoDimensionItem");
		assertEquals(!twoD, line.isTwoDimensionsVisible());
		key("ctrl 3");
		assertTrue(line.isThreeDimensionsVisible());

		rightClick(150, 100);
		popupItem("renameItem");
		renameInTree("Wall north");
		assertEquals("Wall north", line.getDescription());

		rightClick(150, 100);
		Thread colour = new Thread(new Runnable() {
			public void run() {
				try {
					final JDialog d = waitForDialog(se.norvetra.geometra.gui.panels.GeometraColorChooser.class);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							find(d, javax.swing.JColorChooser.class).setColor(java.awt.Color.GREEN);
							GeometraTestSupport.findButton(d, "OK").doClick();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		colour.start();
		closePopup();
		key("F3");
		colour.join();
		assertEquals(java.awt.Color.GREEN, line.getColor());

		key("F10");
		click(300, 300, 1);
		TextDrawing text = (TextDrawing) only(TextDrawing.class);
		key("F9");
		rightClick(302, 298);
		assertTrue(popupItemEnabled("rotationMenu"));
		popupItem("rotation90");
		popupItem("textSize16");
		assertEquals(90, text.getRotation());
		assertEquals(16.0, text.getTextSize(), 0.0);

		key("F7");
		click(400, 400, 1);
		click(500, 500, 1);
		click(500, 500, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);
		key("F9");
		click(450, 400, 1);
		boolean filled = area.isFilled();
		key("ctrl 1");
		assertEquals(!filled, area.isFilled());

		rightClick(150, 100);
		Thread yes = answer("Yes");
		popupItem("removeItem");
		yes.join();
		assertEquals(-1, activePage().indexOf(line));
	}

	@Test
	public void job20SmartAndTotalDrawingsSumTheirMembers() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);
		key("F7");
		click(100, 200, 1);
		click(200, 300, 1);
		click(200, 300, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);
		key("F9");
		click(150, 100, 1);
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 150, 250, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);

		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
		Thread name = answer("OK", "Room");
		popupItem("createSmartDrawingItem");
		name.join();
		SmartDrawing smart = (SmartDrawing) only(SmartDrawing.class);
		assertEquals("Room", smart.getDescription());
		assertEquals(line.getDistance() + area.getDistance(), smart.getDistance(), 1e-9);
		assertEquals(area.getArea(), smart.getArea(), 1e-9);

		select(both(line, area));
		mouse(MouseEvent.MOUSE_PRESSED, 150, 250, 1, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
		name = answer("OK", "House");
		popupItem("createTotalDrawingItem");
		name.join();
		TotalDrawing total = BlueprintList.getInstance().getTotalDrawing(BlueprintList.getInstance().totalDrawingSize() - 1);
		assertEquals("House", total.getDescription());
		assertEquals(50.0, total.getDistance(), 1e-9);
		assertTrue(inTree(total));

		// the Total dialog: filter on lines, move them right, name the total
		Thread dialog = new Thread(new Runnable() {
			public void run() {
				try {
					final JDialog d = waitForDialog(se.norvetra.geometra.gui.panels.TotalDrawingJPanel.class);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							try {
								((javax.swing.JComboBox) field(d, "sortBox")).setSelectedItem("Lines");
								javax.swing.JList left = find(d, javax.swing.JList.class);
								assertEquals(1, left.getModel().getSize());
								left.setSelectedIndex(0);
								((javax.swing.JButton) field(d, "firstButton")).doClick();
								((JTextField) field(d, "creationField")).setText("Lines only");
								((javax.swing.JButton) field(d, "creationButton")).doClick();
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		dialog.start();
		menu("Total measurements...");
		dialog.join();
		TotalDrawing lines = BlueprintList.getInstance().getTotalDrawing(BlueprintList.getInstance().totalDrawingSize() - 1);
		assertEquals("Lines only", lines.getDescription());
		assertEquals(line.getDistance(), lines.getDistance(), 1e-9);
		assertEquals(0.0, lines.getArea(), 1e-9);
	}

	@Test
	public void job21PanelModifiersHeightAndSlope() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);
		key("F7");
		click(100, 200, 1);
		click(200, 300, 1);
		click(200, 300, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);

		select(line);
		typeIn("längdTextField1", "*2+1");
		assertEquals("*2+1", line.getDistanceMod());
		assertEquals("21.00", panel("längdTextField2"));
		typeIn("längdTextField1", "*cos(60)");
		assertEquals("5.00", panel("längdTextField2"));
		typeIn("höjdTextField", "3");
		assertEquals("30.00", panel("väggytaTextField2"));
		typeIn("längdTextField1", "**2");
		assertEquals("NaN", panel("längdTextField2"));
		typeIn("längdTextField1", "");

		select(area);
		Thread slope = answer("OK");
		button(find(frame, ToolbarDimensions2.class), "jButton1");
		slope.join();
		assertEquals("/cos(30)", area.getAreaMod());
		assertEquals(100.0 / Math.cos(Math.PI / 6), Double.parseDouble(panel("areaTextField2").replace(",", "")), 0.005);

		select(both(line, area));
		assertEquals("50.00", panel("längdTextField2"));
	}

	@Test
	public void job22TreeFollowsSelectsRenamesDeletesAndSorts() throws Exception {
		drawLine(100, 100, 200, 100);
		LineDrawing line = (LineDrawing) only(LineDrawing.class);
		key("F7");
		click(100, 200, 1);
		click(200, 300, 1);
		click(200, 300, 2);
		SquareDrawing area = (SquareDrawing) only(SquareDrawing.class);
		assertTrue(inTree(line) && inTree(area));

		final javax.swing.JTree tree = find(find(frame, JTreePDFPane.class), javax.swing.JTree.class);
		final javax.swing.tree.TreePath linePath = pathOf(line);
		onEdt(new Callable<Object>() {
			public Object call() {
				tree.setSelectionPath(linePath);
				return null;
			}
		});
		assertTrue(activePage().getActiveDrawings().contains(line));
		assertEquals(1, activePage().getActiveDrawings().size());

		onEdt(new Callable<Object>() {
			public Object call() {
				tree.getActionForKeyStroke(ButtonPane.KEYSTROKE_RENAME).actionPerformed(new ActionEvent(tree, 0, "F2"));
				return null;
			}
		});
		renameInTree("Kitchen");
		assertEquals("Kitchen", line.getDescription());

		// sort the page by type: areas before lines
		final javax.swing.tree.TreePath pagePath = pathOf(activePage());
		onEdt(new Callable<Object>() {
			public Object call() {
				tree.setSelectionPath(pagePath);
				return null;
			}
		});
		button(find(frame, se.norvetra.geometra.gui.panels.SortingPanel.class), "typeButton");
		assertTrue(activePage().indexOf(area) < activePage().indexOf(line));
		javax.swing.tree.TreeModel model = tree.getModel();
		assertTrue(model.getIndexOfChild(activePage(), area) < model.getIndexOfChild(activePage(), line));

		onEdt(new Callable<Object>() {
			public Object call() {
				tree.setSelectionPath(pathOf(area));
				return null;
			}
		});
		Thread yes = answer("Yes");
		onEdt(new Callable<Object>() {
			public Object call() {
				for (java.awt.event.KeyListener l : tree.getKeyListeners()) {
					l.keyPressed(new java.awt.event.KeyEvent(tree, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
							java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
				}
				return null;
			}
		});
		yes.join();
		assertEquals(-1, activePage().indexOf(area));
		assertTrue(!inTree(area));
	}

	// ---------------------------------------------------------------- helpers

	static GeometraCollection<GeometraDrawing> both(GeometraDrawing a, GeometraDrawing b) {
		GeometraCollection<GeometraDrawing> c = new GeometraCollection<GeometraDrawing>();
		c.add(a);
		c.add(b);
		return c;
	}

	static final int RED = 0, BLUE = 1, BLACK = 2;

	static void drawLine(int x1, int y1, int x2, int y2) throws Exception {
		key("F6");
		click(x1, y1, 1);
		click(x2, y2, 1);
		click(x2, y2, 2);
	}

	/** Presses a button of the button bar by its field name. */
	static void button(String name) throws Exception {
		button(find(frame, ButtonPane.class), name);
	}

	static void button(final Object owner, final String name) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((javax.swing.AbstractButton) field(owner, name)).doClick();
				return null;
			}
		});
		GeometraTestSupport.flushEdt();
		GeometraTestSupport.flushEdt();
	}

	/** Clicks the menu bar item with the given text. */
	static void menu(final String text) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				javax.swing.JMenuBar bar = frame.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					for (Component item : bar.getMenu(i).getMenuComponents()) {
						if (item instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) item).getText().equals(text)) {
							((javax.swing.JMenuItem) item).doClick();
							return null;
						}
					}
				}
				throw new AssertionError("no menu item " + text);
			}
		});
	}

	/** Counts the page pixels of a colour kind within the drawings' area. */
	static int painted(final int kind) throws Exception {
		return onEdt(new Callable<Integer>() {
			public Integer call() {
				JComponent p = page();
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(p.getWidth(), p.getHeight(),
						java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = image.createGraphics();
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, p.getWidth(), p.getHeight());
				activeController().getBlueprint().paintBlueprint(g);
				g.dispose();
				int n = 0;
				for (int x = 80; x < 320; x++) {
					for (int y = 80; y < 320; y++) {
						java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
						if (kind == RED && c.getRed() > c.getGreen() + 40 && c.getRed() > c.getBlue() + 40
								|| kind == BLUE && c.getBlue() > c.getRed() + 40 && c.getBlue() > c.getGreen() + 40
								|| kind == BLACK && c.getRed() < 230 && Math.abs(c.getRed() - c.getGreen()) < 10
										&& Math.abs(c.getGreen() - c.getBlue()) < 10) {
							n++;
						}
					}
				}
				return n;
			}
		});
	}

	/** Right-clicks the page: the popup trigger on press. */
	static void rightClick(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, MouseEvent.BUTTON3, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON3, 0);
	}

	/** Chooses an item of the popup menu by its field name, then closes the menu. */
	static void popupItem(final String name) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				javax.swing.JMenuItem item = (javax.swing.JMenuItem) field(se.norvetra.geometra.gui.main.Geometra.GEOMETRA_POPUP_MENU, name);
				assertTrue(name + " enabled", item.isEnabled());
				assertTrue(name + " in the menu", item.getParent() != null);
				if (item.isShowing()) {
					// a click: the press and release the item and its listeners get
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
						item.dispatchEvent(new MouseEvent(item, id, System.currentTimeMillis(),
								id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, item.getWidth() / 2,
								item.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
					}
				} else {
					// an entry of a submenu
					item.doClick();
				}
				return null;
			}
		});
		closePopup();
	}

	static void closePopup() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				java.lang.reflect.Field f = se.norvetra.geometra.datastructures.blueprint.listeners.GeometraPopupMenu.class.getDeclaredField("menu");
				f.setAccessible(true);
				((javax.swing.JPopupMenu) f.get(null)).setVisible(false);
				return null;
			}
		});
	}

	static boolean popupItemEnabled(final String name) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((javax.swing.JMenuItem) field(se.norvetra.geometra.gui.main.Geometra.GEOMETRA_POPUP_MENU, name)).isEnabled();
			}
		});
	}

	static void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, MouseEvent.BUTTON1, modifiers);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, MouseEvent.BUTTON1, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, MouseEvent.BUTTON1, modifiers);
		GeometraTestSupport.flushEdt();
	}

	/**
	 * The page point must land where ICEpdf draws it: the page transform of the view's zoom and
	 * rotation, applied to the point in PDF space (origin bottom left).
	 */
	static void assertInPlace(final Point2D blueprintPoint) throws Exception {
		GeometraTestSupport.flushEdt();
		onEdt(new Callable<Object>() {
			public Object call() {
				PDFController c = activeController();
				org.icepdf.core.pobjects.Page page = c.getDocument().getPageTree().getPage(c.getCurrentPageNumber());
				java.awt.geom.AffineTransform at = page.getPageTransform(org.icepdf.core.pobjects.Page.BOUNDARY_CROPBOX,
						c.getUserRotation(), c.getUserZoom());
				double height = page.getCropBox().getHeight();
				Point2D expected = at.transform(new Point2D.Double(blueprintPoint.getX(), height - blueprintPoint.getY()), null);
				Point2D actual = activePage().blueprintToComponent(blueprintPoint);
				assertEquals("x at zoom " + c.getUserZoom() + " rotation " + c.getUserRotation(), expected.getX(), actual.getX(), 1.0);
				assertEquals("y at zoom " + c.getUserZoom() + " rotation " + c.getUserRotation(), expected.getY(), actual.getY(), 1.0);
				return null;
			}
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static JDialog waitForDialog(Class<?> type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (type.isInstance(w) || find(w, type) != null)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static javax.swing.tree.TreePath pathOf(Object node) {
		javax.swing.tree.TreeModel model = find(frame, JTreePDFPane.class).getTreeModel();
		java.util.LinkedList<Object> path = new java.util.LinkedList<Object>();
		return find(model, model.getRoot(), node, path) ? new javax.swing.tree.TreePath(path.toArray()) : null;
	}

	static boolean find(javax.swing.tree.TreeModel model, Object at, Object wanted, java.util.LinkedList<Object> path) {
		path.addLast(at);
		if (at == wanted) {
			return true;
		}
		for (int i = 0; i < model.getChildCount(at); i++) {
			if (find(model, model.getChild(at, i), wanted, path)) {
				return true;
			}
		}
		path.removeLast();
		return false;
	}

	/** Double-clicks a row of the tree: the first press selects it, the second one acts. */
	static void doubleClickInTree(final Object node) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				javax.swing.JTree tree = find(find(frame, JTreePDFPane.class), javax.swing.JTree.class);
				javax.swing.tree.TreePath path = pathOf(node);
				tree.expandPath(path.getParentPath());
				tree.scrollPathToVisible(path);
				java.awt.Rectangle r = tree.getPathBounds(path);
				for (int clicks = 1; clicks <= 2; clicks++) {
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
							r.x + 5, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
				}
				return null;
			}
		});
	}

	/** Types a new name into the tree's in-place editor and commits it. */
	static void renameInTree(final String name) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				javax.swing.JTree tree = find(find(frame, JTreePDFPane.class), javax.swing.JTree.class);
				assertTrue("editing", tree.isEditing());
				find(tree, JTextField.class).setText(name);
				tree.stopEditing();
				return null;
			}
		});
	}

	static PDFController activeController() {
		return TabManager.getInstance().getActiveController();
	}

	static IcePDFPage activePage() {
		return manager.getActivePage();
	}

	static JComponent page() {
		return (JComponent) ((PDFViewController) activeController().getDocumentViewController()).getComp();
	}

	static <T> T onEdt(final Callable<T> c) throws Exception {
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw (Exception) failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Runs the action a WHEN_IN_FOCUSED_WINDOW key binding of the main window holds. */
	static void key(final String stroke) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				KeyStroke ks = KeyStroke.getKeyStroke(stroke);
				JComponent c = bound(frame, ks);
				assertNotNull("binding for " + stroke, c);
				Action a = c.getActionMap().get(c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks));
				a.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, stroke));
				return null;
			}
		});
	}

	static JComponent bound(Component c, KeyStroke ks) {
		if (c instanceof JComponent && ((JComponent) c).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks) != null) {
			return (JComponent) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JComponent found = bound(child, ks);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A press and release of the left button on the page component. */
	static void click(int x, int y, int clicks) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, MouseEvent.BUTTON1, 0);
	}

	static void mouse(final int id, final int x, final int y, final int clicks, final int button, final int modifiers)
			throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				JComponent p = page();
				int mask = modifiers | (button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
				p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), mask, x, y, clicks,
						button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
				return null;
			}
		});
	}

	static GeometraDrawing only(Class<?> type) {
		GeometraDrawing found = null;
		for (GeometraDrawing gd : activePage().getDrawings()) {
			if (type.isInstance(gd)) {
				assertTrue("one " + type.getSimpleName(), found == null);
				found = gd;
			}
		}
		assertNotNull(type.getSimpleName(), found);
		return found;
	}

	static void select(final Object drawing) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				GeometraSubject.getInstance().select(drawing, this);
				return null;
			}
		});
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The text of a field of the measurement panel. */
	static String panel(final String name) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() throws Exception {
				return ((JTextField) field(find(frame, ToolbarDimensions2.class), name)).getText();
			}
		});
	}

	/** Types into a field of the measurement panel: the text, then the key release it listens to. */
	static void typeIn(final String name, final String text) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				JTextField f = (JTextField) field(find(frame, ToolbarDimensions2.class), name);
				f.setText(text);
				for (java.awt.event.KeyListener l : f.getKeyListeners()) {
					l.keyReleased(new java.awt.event.KeyEvent(f, java.awt.event.KeyEvent.KEY_RELEASED,
							System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_0, '0'));
				}
				return null;
			}
		});
	}

	static boolean inTree(final GeometraDrawing gd) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() {
				javax.swing.tree.TreeModel model = find(frame, JTreePDFPane.class).getTreeModel();
				return contains(model, model.getRoot(), gd);
			}
		});
	}

	static boolean contains(javax.swing.tree.TreeModel model, Object node, Object wanted) {
		if (node == wanted) {
			return true;
		}
		for (int i = 0; i < model.getChildCount(node); i++) {
			if (contains(model, model.getChild(node, i), wanted)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers the next modal dialog from another thread: fills its text fields in order with the
	 * texts, then presses the button whose text starts with the given text.
	 */
	static Thread answer(final String button, final String... texts) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (final Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && GeometraTestSupport.findButton(w, button) != null) {
							try {
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										List<JTextField> fields = new java.util.ArrayList<JTextField>();
										collect(w, JTextField.class, fields);
										for (int i = 0; i < texts.length; i++) {
											fields.get(i).setText(texts[i]);
										}
										GeometraTestSupport.findButton(w, button).doClick();
									}
								});
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
							return;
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

	static <T> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
