/* Stand-in for the maker's library interface se.norvetra.network2.ShutDownProgram: a program the
 * client may ask to close. */
package se.norvetra.network2;

public interface ShutDownProgram {

	/**
	 * Closes the program the way its user would, asking to save first.
	 */
	void safeShutDown();
}
