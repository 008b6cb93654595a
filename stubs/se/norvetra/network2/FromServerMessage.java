/* Stand-in for the maker's library class se.norvetra.network2.FromServerMessage: the server's
 * answer to a request. */
package se.norvetra.network2;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import se.norvetra.versiontracker.VersionTracker;

/**
 * Holds one value; the caller reads it with the getter that fits the request. A refused request
 * holds null.
 */
public class FromServerMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Object value;

	FromServerMessage(Object value) {
		this.value = value;
	}

	/**
	 * @return true only when the request succeeded
	 */
	public boolean getBoolean() {
		return Boolean.TRUE.equals(value);
	}

	public String getString() {
		return (String) value;
	}

	public byte[] getByteArray() {
		return (byte[]) value;
	}

	public File getVirtualFile() {
		return (File) value;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getVectorWithStrings() {
		return (Vector<String>) value;
	}

	@SuppressWarnings("unchecked")
	public Map<String, VersionTracker> getProjectToVersionTrackerMap() {
		return (Map<String, VersionTracker>) value;
	}
}
