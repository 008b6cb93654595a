/* Stand-in for the maker's library class se.norvetra.network2.ClientThread: the client's link to
 * the server. This one does the server's work itself, in this process, on one local folder, the
 * server root: system property geometra.server.dir, by default <user.home>/GeometraServer. */
package se.norvetra.network2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.norvetra.GeometraConfiguration;
import se.norvetra.util.StaticHelpers;
import se.norvetra.versiontracker.VersionTracker;
import se.norvetra.versiontracker.VersionTrackerFactory;

/**
 * The server root holds one folder per project, laid out as in the save folder, and the virtual
 * files (such as .exportschema) directly in it.
 */
public class ClientThread {

	/**
	 * The program to close when the server asks it to; this stand-in never does.
	 */
	public static ShutDownProgram program;
	private static ApplicationType applicationType;

	/**
	 * @return the type the client signed in as, or null before sign-in
	 */
	public static ApplicationType getApplicationType() {
		return applicationType;
	}

	/**
	 * Called by StartupScreen.performLogin.
	 */
	public static void signIn(ApplicationType type) {
		applicationType = type;
	}

	/**
	 * Answers a request. ReadFile answers the raw byte[]; every other request answers a
	 * FromServerMessage holding:
	 * <ul>
	 * <li>KeepAlive, no arguments: true</li>
	 * <li>GetGeometraProjects, no arguments: Vector of the project names</li>
	 * <li>GetGeometraVersionTracker, Vector of project names: Map from each name to its tracker
	 * (version 0 for a project the server lacks)</li>
	 * <li>GetGeoemtraFilesFromProject, project: Vector of the project's file names</li>
	 * <li>GetGeometraCRC, file and project: the CRC as a String ("" for a missing file)</li>
	 * <li>GetGeometraFileContent, file and project: byte[]</li>
	 * <li>CreateGeometraDirectory, Vector of project names: true when all exist</li>
	 * <li>SendGeometraFile, String[]{project, file} and byte[]: true when written</li>
	 * <li>DeleteGeometraProjects, Vector of project names: true when all are gone</li>
	 * <li>GetVirtualFile, name: the File; ReadFile, that File: byte[] (null before the first
	 * write); WriteFile, that File and byte[]: true when written</li>
	 * </ul>
	 * A refused request (a name outside the server root, a failed read) holds null, or gives
	 * null for ReadFile.
	 */
	public static synchronized Object sendMessage(Message message, Object... args) {
		Object answer;
		try {
			answer = answer(message, args);
		} catch (Exception e) {
			Logger.getLogger(ClientThread.class.getName()).log(Level.WARNING, "Refused " + message, e);
			answer = null;
		}
		return message == Message.ReadFile ? answer : new FromServerMessage(answer);
	}

	private static Object answer(Message message, Object[] args) throws IOException {
		File root = root();
		switch (message) {
			case GetGeometraProjects:
				return names(root.listFiles(StaticHelpers.getGeometraProjectFileFilter()));
			case GetGeometraVersionTracker:
				Map<String, VersionTracker> trackers = new HashMap<String, VersionTracker>();
				for (Object name : (Collection<?>) args[0]) {
					trackers.put((String) name, VersionTrackerFactory.loadVersionTracker(inside(root, (String) name).getPath()));
				}
				return trackers;
			case GetGeoemtraFilesFromProject:
				return names(inside(root, (String) args[0]).listFiles(StaticHelpers.getGeometraFileFilter()));
			case GetGeometraCRC:
				File file = inside(inside(root, (String) args[1]), (String) args[0]);
				return file.isFile() ? "" + StaticHelpers.getCRC(file) : "";
			case GetGeometraFileContent:
				return Files.readAllBytes(inside(inside(root, (String) args[1]), (String) args[0]).toPath());
			case CreateGeometraDirectory:
				boolean created = true;
				for (Object name : (Collection<?>) args[0]) {
					File folder = inside(root, (String) name);
					created &= folder.isDirectory() || folder.mkdirs();
				}
				return created;
			case SendGeometraFile:
				String[] names = (String[]) args[0];
				File project = inside(root, names[0]);
				project.mkdirs();
				Files.write(inside(project, names[1]).toPath(), (byte[]) args[1]);
				// the file may be a new .versiontracker, so the tracker read before is stale
				VersionTrackerFactory.loadVersionTracker(project.getPath()).setNeedToBeReloaded();
				return true;
			case DeleteGeometraProjects:
				boolean deleted = true;
				for (Object name : (Collection<?>) args[0]) {
					File folder = inside(root, (String) name);
					deleted &= delete(folder);
					VersionTrackerFactory.loadVersionTracker(folder.getPath()).setNeedToBeReloaded();
				}
				return deleted;
			case GetVirtualFile:
				return inside(root, (String) args[0]);
			case ReadFile:
				File virtual = inside(root, ((File) args[0]).getName());
				return virtual.isFile() ? Files.readAllBytes(virtual.toPath()) : null;
			case WriteFile:
				Files.write(inside(root, ((File) args[0]).getName()).toPath(), (byte[]) args[1]);
				return true;
			default:
				return true;
		}
	}

	/**
	 * The server root, created if missing. A root inside the save folder is refused.
	 */
	private static File root() throws IOException {
		File root = new File(System.getProperty("geometra.server.dir",
				System.getProperty("user.home") + File.separator + "GeometraServer")).getCanonicalFile();
		String save = new File(GeometraConfiguration.getSavePath()).getCanonicalPath() + File.separator;
		if ((root.getPath() + File.separator).startsWith(save)) {
			throw new IOException("The server folder " + root + " must not lie inside the save folder " + save);
		}
		root.mkdirs();
		return root;
	}

	/**
	 * @return base/name, when it lies inside base
	 * @throws IOException for a name that leaves base, such as "..", "" or "../other"
	 */
	private static File inside(File base, String name) throws IOException {
		File file = new File(base, name);
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Name outside the server folder: " + name);
		}
		return file;
	}

	private static Vector<String> names(File[] files) {
		Vector<String> names = new Vector<String>();
		if (files != null) {
			for (File file : files) {
				names.add(file.getName());
			}
		}
		return names;
	}

	/**
	 * Deletes depth first; links are removed, not followed.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null && !Files.isSymbolicLink(file.toPath())) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
