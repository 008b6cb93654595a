package se.norvetra.geometra.datastructures.blueprint.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueprintSubject implements Subject {

	public enum Action {
		ADD, ADD_SMART_DRAWING, ADD_POINT, CLOSE, REMOVE, SELECT, UPDATE, REPAINT, REAL_DISTANCE, PAGE_SWITCH, SCALEDRAWING_UPDATE, LISTENER_SWITCH, ZOOM_UPDATE, PREPARE_SWITCH, DISPOSE_ALL, REPLACE, UNDO, REDO, RENAME, REMOVE_FROM_SMART, ADD_TO_SMART, ADD_TO_TOTAL, REMOVE_FROM_TOTAL, SORT
	}

	private static BlueprintSubject instance = new BlueprintSubject();

	protected static BlueprintSubject getInstance() {
		return instance;
	}

	/**
	 * Represents the observers registered to this specific subject. A copy-on-write list so it is thread safe.
	 */
	private final List<Observer> observerList = new CopyOnWriteArrayList<>();

	private BlueprintSubject() {
	}

	public void addObserver(Observer observer) {
		observerList.add(observer);
	}

	protected void callAction(Action action, Object ob, Object source) {
		notifyObservers(action, ob, source);
	}

	/**
	 * On REMOVE the first observer, the main one, is taken out. The others are notified, then it
	 * is put back at the head and notified last. REMOVE therefore needs at least one registered
	 * observer, or remove(0) throws.
	 */
	public void notifyObservers(Action action, Object object, Object source) {
		Observer obs = null;
		if (action.equals(Action.REMOVE)) {
			obs = observerList.remove(0);
		}
		// This iterates a snapshot, so observers added or removed inside update do not affect this
		// pass.
		for (Observer observer : observerList) {
			observer.update(action, object, source);
		}
		if (obs != null) {
			observerList.add(0, obs);
			obs.update(action, object, source);
		}
	}

	public void removeObserver(Observer observer) {
		observerList.remove(observer);
	}

	/**
	 * The main observer is placed first in the list. It is notified first, except on REMOVE where it is notified last.
	 */
	protected void addMainObserver(Observer observer) {
		observerList.add(0, observer);
	}
}
