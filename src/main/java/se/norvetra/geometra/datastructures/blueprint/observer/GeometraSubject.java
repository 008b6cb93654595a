/*
 * Turns drawing, page and editing events into Actions and broadcasts them through the single
 * shared BlueprintSubject to every registered observer. Each public method picks an Action,
 * sometimes from the runtime type of its argument, and passes an object and a source through
 * callAction. The source slot also carries extra data such as a rename flag, a drag target or the
 * smart or total drawing being changed. Adding to smart and total drawings first filters out
 * drawings that are already present or that nest the target, and may stop with a dialog before
 * anything is broadcast.
 */
package se.norvetra.geometra.datastructures.blueprint.observer;

import java.awt.geom.Point2D;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.SoundManager;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject.Action;
import se.norvetra.geometra.datastructures.drawings.ContainerDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.gui.DialogCreator;

public class GeometraSubject {

	/**
	 * Static fields initialize in textual order, so this must stay above instance: the
	 * constructor's addObserver call reads subject and would hit null otherwise.
	 */
	private static BlueprintSubject subject = BlueprintSubject.getInstance();

	private static GeometraSubject instance = new GeometraSubject();

	private GeometraSubject() {
		// The SoundManager becomes an ordinary observer from the moment the singleton exists, so
		// it receives every later broadcast.
		SoundManager manager = new SoundManager(getClass().getResource("/se/norvetra/sound/MsgType.wav"));
		addObserver(manager);
	}

	public static GeometraSubject getInstance() {
		return instance;
	}

	public void addPoint(GeometraDrawing gd, Object source) {
		subject.callAction(Action.ADD_POINT, gd, source);
	}

	public void addMainObserver(Observer ob) {
		// Puts the observer at the head of the shared list, ahead of the sound observer and every
		// observer added through addObserver.
		subject.addMainObserver(ob);
	}

	public void addObserver(Observer ob) {
		subject.addObserver(ob);
	}

	public void add(Object ob, Object source) {

		Action action;

		// A SmartDrawing goes out as ADD_SMART_DRAWING so observers can tell it apart; any other
		// object, null included, is sent as a plain ADD.
		if (ob instanceof SmartDrawing) {
			action = Action.ADD_SMART_DRAWING;
		} else {
			action = Action.ADD;
		}
		subject.callAction(action, ob, source);
	}

	public void addPoint(Point2D point, Object source) {
		subject.callAction(Action.ADD_POINT, point, source);
	}

	public void updateScaleDrawing(String result, Object source) {
		subject.callAction(Action.SCALEDRAWING_UPDATE, result, source);
	}

	public void update(GeometraDrawing gd, Object source) {
		subject.callAction(Action.UPDATE, gd, source);
	}

	public void update(GeometraCollection coll, Object source) {
		subject.callAction(Action.UPDATE, coll, source);
	}

	public void remove(Object ob, Object source) {
		// For REMOVE the shared subject notifies the main observer after all the others rather
		// than first.
		subject.callAction(Action.REMOVE, ob, source);
	}

	public void select(Object selectedObject, Object source) {
		subject.callAction(Action.SELECT, selectedObject, source);
	}

	public void close(GeometraDrawing gd, boolean shouldRename) {
		// The rename flag travels in the source slot, autoboxed to a Boolean.
		subject.callAction(Action.CLOSE, gd, shouldRename);
	}

	public void disposeAll(Object source) {
		subject.callAction(Action.DISPOSE_ALL, null, source);
	}

	public void updateRealDistance(Double realDistance, Object source) {

		subject.callAction(Action.REAL_DISTANCE, realDistance, source);
	}

	public void dragReplace(String dragFrom, String dragTo) {
		// The drag destination is passed in the source slot.
		subject.callAction(Action.REPLACE, dragFrom, dragTo);
	}

	/**
	 * For example, with three drawings of which one is already in sd, two remain; any of those
	 * that is a ContainerDrawing nesting sd is dropped with an information dialog, and the rest go
	 * out as ADD_TO_SMART with sd as source.
	 */
	public void addToSmart(Object ob, SmartDrawing sd) {

		GeometraCollection<GeometraDrawing> toBeAdded = new GeometraCollection<>();
		Object toSend = null;

		if (ob instanceof GeometraCollection) {
			GeometraCollection coll = (GeometraCollection) ob;
			for (Object gd : coll) {
				if (!sd.contains((GeometraDrawing) gd)) {
					toBeAdded.add((GeometraDrawing) gd);
				}
			}
			// If every drawing is already in sd, an error dialog is shown and nothing is
			// broadcast.
			if (toBeAdded.size() == 0) {
				Geometra.showErrorDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_MARKED_DRAWINGS_ALREADY_EXIST_IN") + " " + sd.getDescription());
				return;
			}
			toSend = toBeAdded;
		} else if (ob instanceof GeometraDrawing) {
			if (sd.contains((GeometraDrawing) ob)) {
				Geometra.showErrorDialog(ob.toString() + " " + ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_ALREADY_CONTAINS") + " " + sd.getDescription());
				return;
			}
			toSend = ob;
		}

		if (toSend instanceof GeometraDrawing) {
			// A single drawing already nested somewhere inside sd is dropped silently, with no
			// dialog.
			if (sd.nestedContains((GeometraDrawing) toSend)) {
				return;
			}
		} else {
			// Keeps sd from being added to a container that already holds it, which would make the
			// nesting circular.
			GeometraCollection<GeometraDrawing> safeToAdd = new GeometraCollection<>();
			for (GeometraDrawing gd : toBeAdded) {
				if (gd instanceof ContainerDrawing) {
					ContainerDrawing cd = (ContainerDrawing) gd;
					if (cd.nestedContains(sd)) {
						String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_ALLREADY_CONTAINS");
						String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_ALLREADY_CONTAINS");
						DialogCreator.showInformation(message, title);
					} else {
						safeToAdd.add(gd);
					}
				} else {
					safeToAdd.add(gd);
				}
			}
			toSend = safeToAdd;
		}
		subject.callAction(Action.ADD_TO_SMART, toSend, sd);
	}

	public void removeFromSmart(GeometraDrawing gd, SmartDrawing sd) {
		subject.callAction(Action.REMOVE_FROM_SMART, gd, sd);
	}

	public void prepareSwitch(Object ob, Object source) {
		// Only a Blueprint or a BlueprintPage is broadcast here; any other argument is ignored
		// without notice.
		if (ob instanceof Blueprint) {
			Blueprint bp = (Blueprint) ob;
			subject.callAction(Action.PREPARE_SWITCH, bp, source);
		} else if (ob instanceof BlueprintPage) {
			BlueprintPage page = (BlueprintPage) ob;
			subject.callAction(Action.PREPARE_SWITCH, page, source);
		}
	}

	public void pageSwitch(Object object, Object source) {
		if (object instanceof Blueprint) {
			Blueprint bp = (Blueprint) object;
			subject.callAction(Action.PAGE_SWITCH, bp, source);
		} else if (object instanceof BlueprintPage) {
			BlueprintPage page = (BlueprintPage) object;
			subject.callAction(Action.PAGE_SWITCH, page, source);
		} else if (object instanceof GeometraDrawing) {
			GeometraDrawing gd = (GeometraDrawing) object;
			subject.callAction(Action.PAGE_SWITCH, gd, source);
		}
	}

	public void listenerSwitch(PaintingStateMachine.Session listenerSession, Object source) {
		subject.callAction(Action.LISTENER_SWITCH, listenerSession, source);
	}

	public void undo() {
		// Undo and redo carry no object and name this singleton as their source.
		subject.callAction(Action.UNDO, null, this);
	}

	public void redo() {
		subject.callAction(Action.REDO, null, this);
	}

	public void zoomUpdate(float userZoom, Object source) {
		subject.callAction(Action.ZOOM_UPDATE, userZoom, source);
	}

	/**
	 * A container that nests totalDrawing is skipped with an information dialog; every other
	 * drawing, containers included, is kept and sent together as one ADD_TO_TOTAL.
	 */
	public void addToTotal(GeometraCollection<GeometraDrawing> coll, TotalDrawing totalDrawing) {

		GeometraCollection<GeometraDrawing> toBeAdded = new GeometraCollection<>();

		for (GeometraDrawing gd : coll) {
			if (gd instanceof ContainerDrawing) {
				ContainerDrawing cd = (ContainerDrawing) gd;
				if (cd.nestedContains(totalDrawing)) {
					String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_ALLREADY_CONTAINS");
					String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_ALLREADY_CONTAINS");
					DialogCreator.showInformation(message, title);
				} else {
					toBeAdded.add(gd);
				}
			} else {
				toBeAdded.add(gd);
			}

		}

		// Reached when every drawing was skipped or coll was empty; an error dialog replaces the
		// broadcast.
		if (toBeAdded.size() == 0) {
			Geometra.showErrorDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_MARKED_DRAWINGS_ALREADY_EXIST_IN") + " " + totalDrawing.getDescription());
			return;
		}

		subject.callAction(Action.ADD_TO_TOTAL, toBeAdded, totalDrawing);
	}

	public void removeFromTotal(GeometraDrawing gd, TotalDrawing td) {
		subject.callAction(Action.REMOVE_FROM_TOTAL, gd, td);
	}

	public void sort(int sortBy, Object ob) {
		// The sort key is boxed into an Integer so it fits the Object slot observers receive.
		subject.callAction(Action.SORT, new Integer(sortBy), ob);
	}
}
