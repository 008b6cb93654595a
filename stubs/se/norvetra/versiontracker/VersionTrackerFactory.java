/* Stand-in for the maker's library class se.norvetra.versiontracker.VersionTrackerFactory: loads
 * and saves <project folder>/.versiontracker, one shared tracker per folder. */
package se.norvetra.versiontracker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file holds one line: the version and the synchronized flag, e.g. "7 false".
 */
public class VersionTrackerFactory {

	private static final String FILE_NAME = ".versiontracker";
	/**
	 * Keyed by the folder's canonical path, so every spelling of a folder shares one tracker.
	 */
	private static final Map<String, VersionTracker> trackers = new HashMap<String, VersionTracker>();

	/**
	 * Gives the folder's shared tracker. It is read from the file the first time and again after
	 * setNeedToBeReloaded; a missing or unreadable file gives version 0, not synchronized.
	 */
	public static synchronized VersionTracker loadVersionTracker(String folder) {
		String key = key(folder);
		VersionTracker vt = trackers.get(key);
		if (vt == null || vt.isNeedToBeReloaded()) {
			vt = new VersionTracker();
			File file = new File(key, FILE_NAME);
			if (file.isFile()) {
				try {
					String[] parts = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
					vt.version = Integer.parseInt(parts[0]);
					vt.sync = Boolean.parseBoolean(parts[1]);
				} catch (Exception e) {
					Logger.getLogger(VersionTrackerFactory.class.getName()).log(Level.WARNING, "Unreadable " + file, e);
				}
			}
			trackers.put(key, vt);
		}
		return vt;
	}

	/**
	 * Writes the tracker to the folder's file. A stale tracker is not written, since its values
	 * are older than the file's.
	 */
	public static synchronized void saveVersionTracker(String folder, VersionTracker vt) {
		if (vt.isNeedToBeReloaded()) {
			return;
		}
		String key = key(folder);
		try {
			Files.write(new File(key, FILE_NAME).toPath(), (vt.version + " " + vt.sync + "\n").getBytes(StandardCharsets.UTF_8));
			trackers.put(key, vt);
		} catch (IOException e) {
			Logger.getLogger(VersionTrackerFactory.class.getName()).log(Level.WARNING, null, e);
		}
	}

	private static String key(String folder) {
		File file = new File(folder);
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}
}
