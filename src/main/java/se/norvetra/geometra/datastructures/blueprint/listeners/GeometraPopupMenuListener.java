package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

/**
 * Shows the popup menu where the mouse was pressed and remembers that point, in the coordinates
 * of the clicked component. Subclasses decide when to call mousePressed.
 */
public class GeometraPopupMenuListener extends MouseAdapter {

	private final JPopupMenu popup;
	private Point point = null;

	public GeometraPopupMenuListener(JPopupMenu popup) {
		this.popup = popup;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		point = e.getPoint();
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The point of the last shown popup; null before the first one.
	 */
	public Point2D getPoint() {
		return point;
	}
}
