/*
 * Undo and redo forward each change to the shared GeometraSubject singleton, passing the command
 * itself as the source. The constructor records whether the drawing is closed. Undo of ADD_POINT
 * saves the last point before removing it, and redo of ADD_POINT re-adds that saved point, so that
 * redo relies on an earlier undo of the same command.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;

/**
 * Undoable record of one change to a drawing. undo and redo handle ADD, ADD_POINT and REMOVE.
 */
public class GeometraPaintCommand implements Command {

	private final BlueprintSubject.Action action;
	private final GeometraDrawing gd;
	private final GeometraSubject geoSubject = GeometraSubject.getInstance();
	private Point2D lastPoint = null;
	private boolean shouldBeClosed;

	public GeometraPaintCommand(GeometraDrawing gd,
			BlueprintSubject.Action action) {
		this.action = action;
		this.gd = gd;
		// Captured when the command is created, so redo of ADD_POINT can reopen the drawing to
		// append and then restore this closed state.
		shouldBeClosed = gd.isClosed();
	}

	protected boolean getClosed() {
		return shouldBeClosed;
	}

	protected void setClosed(boolean shouldBeClosed) {
		this.shouldBeClosed = shouldBeClosed;
	}

	protected GeometraDrawing getDrawing() {
		return gd;
	}

	protected BlueprintSubject.Action getAction() {
		return action;
	}

	@Override
	public void redo() {
		if (action.equals(BlueprintSubject.Action.ADD)) {

			// A hole is reattached to its owning square, and the owner is the drawing that gets
			// updated; the hole is not added as a drawing of its own.
			if (gd instanceof HoleDrawing) {
				HoleDrawing hd = (HoleDrawing) gd;
				SquareDrawing sd = hd.getOwner();
				sd.addChild(hd);
				geoSubject.update(sd, this);
			} else {
				geoSubject.add(gd, this);
			}
		} else if (action.equals(BlueprintSubject.Action.ADD_POINT)) {
			// Re-adds the point that was removed by the last undo
			gd.setClosed(false);

			if (gd instanceof SquareDrawing) {
				SquareDrawing sd = (SquareDrawing) gd;
				sd.setUnfinilized();
			}

			gd.addPoint(gd.getParent().blueprintToComponent(lastPoint));
			geoSubject.addPoint(gd, this);

			gd.setClosed(shouldBeClosed);

		} else if (action.equals(BlueprintSubject.Action.REMOVE)) {
			geoSubject.remove(gd, this);
		}
	}

	@Override
	public void undo() {
		if (action.equals(BlueprintSubject.Action.ADD)) {
			geoSubject.remove(gd, this);
		} else if (action.equals(BlueprintSubject.Action.ADD_POINT)) {

			// Kept in the form getPoints returns it; redo passes it through blueprintToComponent
			// before addPoint.
			lastPoint = gd.getPoints().get(gd.size() - 1);
			gd.removeLastPoint();
			geoSubject.update(gd, this);
		} else if (action.equals(BlueprintSubject.Action.REMOVE)) {
			
			geoSubject.add(gd, this);
			geoSubject.update(gd, this);
		}
	}
}
