/* Stand-in for the maker's library class se.norvetra.util.StaticHelpers: file filters for
 * projects, CRC and content of files. */
package se.norvetra.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class StaticHelpers {

	/**
	 * Accepts a project folder: a folder that holds its project file, so folder "Hus" holds
	 * "Hus" plus GEOMETRA_EXTENSION.
	 */
	public static FileFilter getGeometraProjectFileFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				return new File(file, file.getName() + extension()).isFile();
			}
		};
	}

	/**
	 * Accepts the files of a project that travel to and from the server: the PDFs, the project
	 * file and the .versiontracker file.
	 */
	public static FileFilter getGeometraFileFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				String name = file.getName().toLowerCase();
				return file.isFile() && (name.endsWith(".pdf") || name.endsWith(extension().toLowerCase())
						|| name.equals(".versiontracker"));
			}
		};
	}

	/**
	 * @return the CRC32 of the file's content, or -1 when it cannot be read
	 */
	public static long getCRC(File file) {
		byte[] data = getFileContent(file);
		if (data == null) {
			return -1;
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/**
	 * @return the file's bytes, or null when it cannot be read
	 */
	public static byte[] getFileContent(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			Logger.getLogger(StaticHelpers.class.getName()).log(Level.WARNING, null, e);
			return null;
		}
	}

	private static String extension() {
		return ResourceBundle.getBundle("se/norvetra/Geometra").getString("GEOMETRA_EXTENSION");
	}
}
