package se.norvetra.geometra.datastructures.blueprint.observer;

/**
 * This is package-private, so code outside the package registers through GeometraSubject.
 */
interface Subject{

	/**
	 * Add an observer to the objects list for observers.
	 *
	 */
	public void addObserver(Observer o);

	public void removeObserver(Observer o);
}
