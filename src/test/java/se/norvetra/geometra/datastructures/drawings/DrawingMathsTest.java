/*
 * Checks the measuring maths of drawings on a one-page blueprint whose scale drawing is calibrated
 * before each test. Each test builds its drawings on that page through the line and area helpers,
 * so every length read back is page units times the scale's metres per unit, and every area uses
 * that factor squared. Later tests change the scale's typed length or move its ends and then
 * simply read the values again, showing that lengths and areas follow the scale as it stands when
 * they are read.
 */
package se.norvetra.geometra.datastructures.drawings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Point2D;
import java.util.List;

import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;
import org.junit.Before;
import org.junit.Test;

import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;
import se.norvetra.geometra.datastructures.blueprint.IcePDFPage;

/**
 * The measuring maths on a page at zoom 1, whose scale is calibrated so that 100 page units are
 * 10 metres: one unit is 0.1 m.
 */
public class DrawingMathsTest {

	private IcePDFPage page;
	private ScaleDrawing scale;

	@Before
	public void calibratedPage() throws Exception {
		Document pdf = new Document();
		pdf.setFile(GeometraTestSupport.makePdf(GeometraTestSupport.tempDir("maths"), "plan.pdf", 1).getPath());
		IcePDFBlueprint blueprint = new IcePDFBlueprint();
		blueprint.initDoc(pdf);
		page = blueprint.getPage(0);
		scale = page.getScaleDrawing();
		List<Point2D> ends = scale.getPoints();
		ends.get(0).setLocation(0, 0);
		ends.get(1).setLocation(100, 0);
		scale.setDescription("10");
	}

	@Test
	public void scaleCalibrationTakesTheTypedLengthOrRefusesIt() {
		assertTrue(scale.isRealDistanceSet());
		// A decimal comma is accepted: 100 units are now 2.5 m, so 20 units are 20 × 2.5 / 100 =
		// 0.5 m, and 100 × 100 units are 2.5 × 2.5 = 6.25 m².
		scale.setDescription("2,5");
		assertEquals(2.5, scale.getRealDistance(), 1e-12);
		assertEquals(0.5, page.scaleToReal(20), 1e-12);
		assertEquals(6.25, page.scaleToRealArea(100 * 100), 1e-12);
		try {
			scale.setDescription("ten");
			fail("a length that is no number is refused");
		} catch (IllegalArgumentException expected) {
			// A refused text leaves both the distance and the description as they were.
			assertEquals(2.5, scale.getRealDistance(), 1e-12);
			assertEquals("2,5", scale.getDescription());
		}
	}

	@Test
	public void lengthAreaCircumferenceWallAndVolume() {
		LineDrawing line = line(0, 0, 30, 40, 30, 100);
		// Segments of 50 and 60 units give 5 m + 6 m; closing the line adds no segment back to the
		// first point. The wall surface is those 11 m times the height of 2.5.
		assertEquals(5 + 6, line.getDistance(), 1e-9);
		line.setHeight("2,5");
		assertEquals(11 * 2.5, line.getWallSurface(), 1e-9);

		// an L-shaped room: 6 x 4 m less a 2 x 2 m corner
		SquareDrawing room = area(0, 0, 60, 0, 60, 40, 40, 40, 40, 20, 0, 20);
		room.setHeight(2.5);
		// The points enclose a 6 × 2 m strip plus a 2 × 2 m block on its right end, 16 m²; the six
		// edges add up to 20 m, giving 20 × 2.5 = 50 m² of wall and 16 × 2.5 = 40 m³.
		assertEquals(6 * 2 + 2 * 2, room.getArea(), 1e-9);
		assertEquals(6 + 4 + 2 + 2 + 4 + 2, room.getDistance(), 1e-9);
		assertEquals(20 * 2.5, room.getWallSurface(), 1e-9);
		assertEquals(16 * 2.5, room.getVolume(), 1e-9);

		// two opposite corners are a rectangle
		SquareDrawing rectangle = area(10, 10, 40, 30);
		// Two points span a 30 × 20 unit rectangle, 3 × 2 m, with a 10 m perimeter.
		assertEquals(3 * 2, rectangle.getArea(), 1e-9);
		assertEquals(10, rectangle.getDistance(), 1e-9);
	}

	@Test
	public void holeTakesItsAreaWallAndVolumeAway() {
		SquareDrawing room = area(0, 0, 100, 0, 100, 100, 0, 100);
		room.setHeight(3);
		HoleDrawing hole = new HoleDrawing(page, room);
		room.addChild(hole);
		hole.addPoint(new Point2D.Double(20, 20));
		hole.addPoint(new Point2D.Double(40, 50));
		hole.setClosed(true);
		hole.setHeight(2);
		// The two opposite corners become four points: a 2 × 3 m hole of 6 m² with a 10 m
		// perimeter. In the 10 × 10 m room this gives a wall of 40 × 3 − 10 × 2 and a volume of
		// 300 − 6 × 2.
		assertEquals(4, hole.size());
		assertEquals(6, hole.getArea(), 1e-9);
		assertEquals(100 - 6, room.getArea(), 1e-9);
		assertEquals(40 * 3 - 10 * 2, room.getWallSurface(), 1e-9);
		assertEquals(100 * 3 - 6 * 2, room.getVolume(), 1e-9);
		// a hole whose formula does not solve takes nothing away
		hole.setAreaMod("**2");
		assertEquals(100, room.getArea(), 1e-9);
	}

	@Test
	public void anAreaWithNoPointsYetInitsAndClones() throws Exception {
		SquareDrawing empty = new SquareDrawing();
		empty.init();
		assertEquals(0, ((SquareDrawing) empty.clone()).size());
	}

	@Test
	public void countSmartAndTotalSumTheirMembersWithModifiers() {
		DotDrawingContainer dots = new DotDrawingContainer(page);
		for (int i = 0; i < 3; i++) {
			DotDrawing dot = new DotDrawing(page, dots);
			dots.addChild(dot);
			dot.addPoint(new Point2D.Double(200 + 20 * i, 200));
		}
		assertEquals(3, dots.numberOfDrawings());

		LineDrawing line = line(0, 0, 100, 0);
		SquareDrawing room = area(0, 0, 100, 0, 100, 100, 0, 100);
		room.setAreaMod("*2");
		SmartDrawing smart = new SmartDrawing("Room", collection(line, room, dots));
		// The room's *2 doubles its 100 m² to 200; the length is the 10 m line plus the room's 40
		// m perimeter, with the dots adding none.
		assertEquals(10 + 40, smart.getDistance(), 1e-9);
		assertEquals(200, smart.getArea(), 1e-9);
		assertEquals(3, smart.numberOfDrawings());

		TotalDrawing total = new TotalDrawing(collection(smart, line));
		// The line sits in both the smart drawing and the total, so its 10 m counts twice: 50 +
		// 10.
		assertEquals(50 + 10, total.getDistance(), 1e-9);
		assertEquals(3, total.numberOfDrawings());
		// a total never takes itself in
		total.addDrawing(total);
		assertEquals(2, total.size());
	}

	@Test
	public void wrongModifierCountsNothingAndIsReported() throws Exception {
		LineDrawing line = line(0, 0, 100, 0);
		LineDrawing wrong = line(0, 0, 50, 0);
		wrong.setLengthMod("**2");
		SmartDrawing smart = new SmartDrawing("Walls", collection(line, wrong));
		long start = System.currentTimeMillis();
		// The bad modifier shows a modal error, so the helper that answers it is started before
		// getDistance, which otherwise would not return; the sum then holds only the valid 10 m
		// line.
		Thread ok = GeometraTestSupport.pressInNextDialog("OK");
		assertEquals(10, smart.getDistance(), 1e-9);
		ok.join();
		assertTrue("the error was shown and answered", System.currentTimeMillis() - start < 9000);
	}

	@Test
	public void scaleChangeRecomputesEveryValueOfItsPage() {
		LineDrawing line = line(0, 0, 100, 0);
		SquareDrawing room = area(0, 0, 100, 0, 100, 100, 0, 100);
		room.setHeight(2);
		scale.setDescription("5");
		// 100 units now make 5 m: the line is 5 m, the square 25 m², and its 20 m perimeter times
		// a height of 2 gives 40 m² of wall.
		assertEquals(5, line.getDistance(), 1e-9);
		assertEquals(25, room.getArea(), 1e-9);
		assertEquals(20 * 2, room.getWallSurface(), 1e-9);
		assertEquals(25 * 2, room.getVolume(), 1e-9);
		// the scale's ends dragged twice as far apart halve every length
		scale.getPoints().get(1).setLocation(200, 0);
		// The ends are now 200 units apart for the same 5 m, so each unit is 0.025 m: 2.5 m and
		// 2.5² = 6.25 m².
		assertEquals(2.5, line.getDistance(), 1e-9);
		assertEquals(6.25, room.getArea(), 1e-9);
	}

	private LineDrawing line(double... xy) {
		return closed(new LineDrawing(page), xy);
	}

	private SquareDrawing area(double... xy) {
		return closed(new SquareDrawing(page), xy);
	}

	/** Gives the drawing the points and closes it. */
	private static <T extends GeometraDrawing> T closed(T drawing, double... xy) {
		// Reads x, y pairs in order, so an odd count fails at the last x; the drawing is closed
		// only after all of its points are in.
		for (int i = 0; i < xy.length; i += 2) {
			drawing.addPoint(new Point2D.Double(xy[i], xy[i + 1]));
		}
		drawing.setClosed(true);
		return drawing;
	}

	private static GeometraCollection<GeometraDrawing> collection(GeometraDrawing... drawings) {
		GeometraCollection<GeometraDrawing> c = new GeometraCollection<GeometraDrawing>();
		for (GeometraDrawing gd : drawings) {
			c.add(gd);
		}
		return c;
	}
}
