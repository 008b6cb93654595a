/*
 * Menu item that stands for one SmartDrawing: its label is read live from the drawing's
 * description, and its equality and hash depend only on the wrapped drawing, so two items for
 * equal drawings count as the same item in collections.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import javax.swing.JMenuItem;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.drawings.SmartDrawing;

public class SmartDrawingMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final SmartDrawing smartDrawing;

	public SmartDrawingMenuItem(SmartDrawing sd) {
		this.smartDrawing = sd;
	}

	public final SmartDrawing getSmartDrawing() {
		return this.smartDrawing;
	}

	/**
	 * The page is the drawing's parent, so the item keeps no page reference of its own.
	 */
	public final BlueprintPage getPage() {
		return this.smartDrawing.getParent();
	}

	@Override
	public String toString() {
		return (this.smartDrawing.getDescription());
	}

	@Override
	public String getText() {
		// A null drawing gives an empty label instead of an exception.
		if (this.smartDrawing != null) {
			return this.smartDrawing.getDescription();
		} else {
			return "";
		}
	}

	/**
	 * Ignoring setText keeps the label tied to the drawing, so text set by Swing or by a caller
	 * never replaces the description.
	 */
	@Override
	public void setText(String str) {

	}

	/**
	 * Hash and equals both use only the wrapped drawing, with null matching null, so they stay
	 * consistent with each other.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.smartDrawing == null) ? 0 : this.smartDrawing.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmartDrawingMenuItem other = (SmartDrawingMenuItem) obj;
		if (this.smartDrawing == null) {
			if (other.smartDrawing != null)
				return false;
		} else if (!this.smartDrawing.equals(other.smartDrawing))
			return false;
		return true;
	}

}
