package se.norvetra.geometra.datastructures.blueprint.observer;

/**
 * Every action arrives here. Source can carry a flag, a drag target or the container being
 * changed.
 */
public interface Observer {

	/**
	 * This method runs all actions corresponding to different events.
	 *
	 * @param action the action to perform.
	 * @param object the object the action concerns.
	 * @param source an object that is needed for the action to work.
	 */
	public abstract void update(BlueprintSubject.Action action, Object object, Object source);
}
