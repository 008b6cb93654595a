package se.norvetra.geometra.datastructures;

/**
 * Name and absolute path of an opened PDF file.
 */
public class FileDescription {

	private final String name;
	private final String path;

	public FileDescription(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
