/*
 * Turns mouse wheel turns made with Control or Meta held into zoom steps on the shared TabManager,
 * then notifies the shared GeometraSubject.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;

public class MouseScrollListener implements MouseWheelListener {

	private final TabManager manager = TabManager.getInstance();
	private final GeometraSubject subject = GeometraSubject.getInstance();

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		int notches = event.getWheelRotation();
		// ret stays true, and the handler returns early, only when the event is a unit scroll,
		// Control is down and the old-style modifiers equal exactly META_MASK.
		boolean ret = true;

		if (event.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL || !event.isControlDown()) {
			ret = false;
		}
		if (event.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL || (event.getModifiers() != InputEvent.META_MASK)) {
			ret = false;
		}
		if (ret)
			return;

		// A negative rotation (wheel turned away from the user) zooms in and a positive one zooms
		// out, while zero does nothing; observers are then told through zoomUpdate with 0f rather
		// than a zoom value.
		if (notches < 0 && (event.isControlDown() || event.getModifiers() == InputEvent.META_MASK)) {
			manager.setZoomIn();
			subject.zoomUpdate(0f, this);
		} else if (notches > 0 && (event.isControlDown() || event.getModifiers() == InputEvent.META_MASK)) {
			manager.setZoomOut();
			subject.zoomUpdate(0f, this);
		}
	}

}
