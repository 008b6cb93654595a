/*
 * Places a comment marker on each left press. The marker is a one-point TextDrawing at the click,
 * named from the resource bundle plus a running number. It is announced to geoSubject and closed
 * at once, so later clicks never extend it.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;

public class TextDrawingListener extends GeometraMouseAdapter {

	private final Blueprint blueprint;
	/**
	 * Static, so every listener instance shares one sequence; the pre-increment makes the first
	 * comment number 1.
	 */
	private static int kommentarNr = 0;

	public TextDrawingListener(Blueprint blueprint) {
		this.blueprint = blueprint;
	}

	@Override
	public void mousePressed(MouseEvent e) {

		if (e.getButton() == MouseEvent.BUTTON1) {
			/** Nollställ ritstaten */
			this.geoManager.setDrawingState(this.blueprint, BlueprintPage.DrawingState.NORMAL);

			/** Skapa en ny ritning. */
			TextDrawing currentDrawing = new TextDrawing(this.geoManager.getActivePage());
			currentDrawing.setColor(GeometraProperties.getColor());
			/** Lägg till startpunkten */
			currentDrawing.addPoint(e.getPoint());
			String name = ResourceBundle.getBundle("se/norvetra/Geometra").getString("COMMENT_COMMENTDRAWINGNAME");
			currentDrawing.setDescription(name + " " + (++kommentarNr));
			// Adding before closing lets observers see the new drawing before its close
			// notification.
			this.geoSubject.add(currentDrawing, this);
			// Stäng den
			currentDrawing.setClosed(true);
			this.geoSubject.close(currentDrawing, true);

		}

	}
}
