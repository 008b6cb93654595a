/* Stand-in for the maker's library class se.norvetra.versiontracker.NeedToBeReloadedException:
 * thrown by a VersionTracker whose file has changed since it was read. */
package se.norvetra.versiontracker;

public class NeedToBeReloadedException extends Exception {

	private static final long serialVersionUID = 1L;
	private final VersionTracker versionTracker;

	public NeedToBeReloadedException(VersionTracker versionTracker) {
		super("The version tracker must be loaded again");
		this.versionTracker = versionTracker;
	}

	/**
	 * @return the tracker that threw
	 */
	public VersionTracker getVersionTracker() {
		return versionTracker;
	}
}
