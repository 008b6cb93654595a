/*
 * Menu item whose label is read from a TotalDrawing's description, with an empty label while the
 * drawing is null.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import javax.swing.JMenuItem;

import se.norvetra.geometra.datastructures.drawings.TotalDrawing;

public class TotalDrawingMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final TotalDrawing totalDrawing;

	public TotalDrawingMenuItem(TotalDrawing td) {
		this.totalDrawing = td;
	}

	public final TotalDrawing getTotalDrawing() {
		return this.totalDrawing;
	}

	@Override
	public String toString() {
		return (this.totalDrawing.getDescription());
	}

	/**
	 * The text is not stored in the item, so a later change to the description shows up in what
	 * this returns.
	 */
	@Override
	public String getText() {
		if (this.totalDrawing != null) {
			return this.totalDrawing.getDescription();
		} else {
			return "";
		}
	}

}
