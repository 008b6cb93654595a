/*
 * Builds square drawings point by point from left clicks. Each press first takes the first
 * unlocked SquareDrawing as the current drawing. It then does one of three things: starts a new
 * square at the click, closes the current square on a double click, or appends the click as a
 * vertex. Each change is reported to geoSubject. The current drawing is kept between presses and
 * serves as the template for the next square.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;

public class SquareDrawingListener extends GeometraMouseAdapter {

	private final Blueprint blueprint;
	/**
	 * Kept across presses; if no unlocked square is found, it still holds the last one used.
	 */
	private GeometraDrawing currentDrawing;
	private final GeometraManager manager = GeometraManager.getInstance();

	public SquareDrawingListener(Blueprint blueprint) {
		this.blueprint = blueprint;
	}

	private void closeCurrentDrawing(GeometraDrawing gd, boolean shouldClose) {
		gd.setClosed(shouldClose);
	}

	@Override
	public void mousePressed(MouseEvent e) {

		if (e.getButton() == MouseEvent.BUTTON1) {

			// The labeled block stops at the first match, so with several unlocked squares only
			// the earliest in iteration order is extended.
			find_square: {
				if (this.geoManager.getUnlockedDrawings().size() != 0) {
					GeometraCollection<GeometraDrawing> unlocked = this.geoManager.getUnlockedDrawings();
					for (Iterator<GeometraDrawing> unlockedIterator = unlocked.iterator(); unlockedIterator.hasNext();) {
						GeometraDrawing gd = unlockedIterator.next();

						if (gd instanceof SquareDrawing) {
							this.currentDrawing = gd;
							break find_square;
						}
					}
				}
			}

			/** Check if not has been drawing before */
			if (this.currentDrawing == null
					|| (this.currentDrawing.isClosed() || this.currentDrawing instanceof SmartDrawing) || this.manager.indexOf(this.currentDrawing) == -1) {
				// Reached when there is no current square, it is closed, it is a SmartDrawing, or
				// the manager no longer holds it; the click becomes the first vertex of a new
				// square.
				newDrawing(e.getPoint());

			} else if (e.getClickCount() >= 2 && !this.currentDrawing.isClosed()) {
				// A double click arrives as a press with count 1, which adds the point, then one
				// with count 2, so closing adds no duplicate vertex; a square with a single point
				// stays open.
				if (this.currentDrawing.size() > 1) {
					closeCurrentDrawing(this.currentDrawing, true);
					this.geoSubject.close(this.currentDrawing, true);
				}
			} else if (!this.currentDrawing.isClosed() && e.getClickCount() == 1) {
				this.currentDrawing.addPoint(e.getPoint());
				this.currentDrawing.setFilled(GeometraProperties.isFilled());
				this.currentDrawing.setTwoDimensionsVisible(GeometraProperties.isTwoDimensionsVisible());
				this.currentDrawing.setThreeDimensionsVisible(GeometraProperties.isThreeDimensionsVisible());
				this.geoSubject.addPoint(this.currentDrawing, this);

			} else {
				// Reached only for a click count below 1, which is treated like a single click.
				this.currentDrawing.addPoint(e.getPoint());
				this.currentDrawing.setFilled(GeometraProperties.isFilled());
				this.currentDrawing.setTwoDimensionsVisible(GeometraProperties.isTwoDimensionsVisible());
				this.currentDrawing.setThreeDimensionsVisible(GeometraProperties.isThreeDimensionsVisible());
				this.geoSubject.addPoint(this.currentDrawing, this);
			}
		}
	}

	private void newDrawing(Point2D firstVertex) {
		/** Nollställ ritstaten */
		this.geoManager.setDrawingState(this.blueprint, BlueprintPage.DrawingState.NORMAL);

		if (this.currentDrawing == null) {
			this.currentDrawing = new SquareDrawing(this.geoManager.getActivePage());
		} else {
			// The cast holds because this class assigns only SquareDrawing instances to the field.
			this.currentDrawing = new SquareDrawing((SquareDrawing) this.currentDrawing, this.geoManager.getActivePage());
		}
		// Height and color are set only when a square starts; fill and dimension flags are set
		// with each later point.
		this.currentDrawing.setHeight(GeometraProperties.getDrawingHeight());

		this.currentDrawing.setColor(GeometraProperties.getColor());
		this.currentDrawing.addPoint(firstVertex);
		this.geoSubject.add(this.currentDrawing, this);
	}

}
