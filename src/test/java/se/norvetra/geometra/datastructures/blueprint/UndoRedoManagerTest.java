package se.norvetra.geometra.datastructures.blueprint;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;

/**
 * Undo and redo of the points of a drawing.
 */
public class UndoRedoManagerTest {

	@Test
	public void undoTakesTheLastPointAndRedoPutsItBackUntilANewStep() {
		IcePDFPage page = new IcePDFPage("Page1");
		LineDrawing line = new LineDrawing(page);
		UndoRedoManager manager = new UndoRedoManager();
		for (int x = 100; x <= 300; x += 100) {
			line.addPoint(new Point2D.Double(x, 50));
			manager.execute(new GeometraPaintCommand(line, BlueprintSubject.Action.ADD_POINT));
		}
		manager.undo();
		manager.undo();
		assertEquals(1, line.size());
		manager.redo();
		assertEquals(2, line.size());
		assertEquals(new Point2D.Double(200, 50), line.getPoints().get(1));

		// a new step drops what could still be redone
		line.addPoint(new Point2D.Double(250, 80));
		manager.execute(new GeometraPaintCommand(line, BlueprintSubject.Action.ADD_POINT));
		manager.redo();
		assertEquals(3, line.size());
		assertEquals(new Point2D.Double(250, 80), line.getPoints().get(2));

		// undo past the first step does nothing more
		for (int i = 0; i < 5; i++) {
			manager.undo();
		}
		assertEquals(0, line.size());
	}
}
