/* Stand-in for the maker's library class se.norvetra.versiontracker.VersionTracker: a project's
 * version number and synchronized flag, kept in the project folder's .versiontracker file. */
package se.norvetra.versiontracker;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Got from VersionTrackerFactory. Once setNeedToBeReloaded is called, the getters and setters
 * throw NeedToBeReloadedException and the holder loads the tracker again.
 */
public class VersionTracker implements Serializable {

	private static final long serialVersionUID = 1L;
	int version;
	boolean sync;
	private volatile boolean needToBeReloaded;
	private final ReentrantLock lock = new ReentrantLock();

	VersionTracker() {
	}

	/**
	 * Blocks until this thread holds the tracker's lock; it may be taken more than once.
	 */
	public void getLock() {
		lock.lock();
	}

	public void relaseLock() {
		lock.unlock();
	}

	public int getVersion() throws NeedToBeReloadedException {
		checkLoaded();
		return version;
	}

	public void setVersion(int version) throws NeedToBeReloadedException {
		checkLoaded();
		this.version = version;
	}

	public boolean isSynchronized() throws NeedToBeReloadedException {
		checkLoaded();
		return sync;
	}

	public void setSynchronized(boolean sync) throws NeedToBeReloadedException {
		checkLoaded();
		this.sync = sync;
	}

	/**
	 * Marks this tracker as stale, for example after its file was overwritten or removed.
	 */
	public void setNeedToBeReloaded() {
		needToBeReloaded = true;
	}

	boolean isNeedToBeReloaded() {
		return needToBeReloaded;
	}

	private void checkLoaded() throws NeedToBeReloadedException {
		if (needToBeReloaded) {
			throw new NeedToBeReloadedException(this);
		}
	}
}
