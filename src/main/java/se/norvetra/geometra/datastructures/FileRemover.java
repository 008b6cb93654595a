package se.norvetra.geometra.datastructures;

import java.io.File;
import java.nio.file.Paths;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;

/**
 * 
 * Class used when removing blueprints and its data
 * 
 */
public class FileRemover {

	/**
	 * Used removing blueprint pdf files
	 * 
	 * @param data
	 *            an {@link se.norvetra.geometra.datastructures.blueprint IcePDFBlueprint}
	 *            containing data or null
	 * @return true if the removing was a success, false otherwise
	 */
	public boolean removeFile(Object data) {
		// A null argument or any type other than IcePDFBlueprint gives false, and nothing is
		// touched.
		if (data != null) {
			if (data instanceof IcePDFBlueprint) {
				return removeBlueprint((IcePDFBlueprint) data);
			}
		}
		return false;
	}

	/*
	 * Removes a pdf file from file system. Only acts on files already
	 * existing in the saves path defined in
	 * GeometraConfiguration ( {@link se.norvetra.GeometraConfiguration }).
	 */
	private boolean removeBlueprint(IcePDFBlueprint bp) {
		try {
			File f = new File(bp.getPDFFilepath());
			String pdfFilepath = bp.getPDFFilepath();
			String savePath = GeometraConfiguration.getSavePath();
			// Deletes only a file inside the save path, compared folder by folder, so a sibling
			// folder whose name begins with the save folder's name is outside.
			if (Paths.get(pdfFilepath).toAbsolutePath().normalize().startsWith(Paths.get(savePath).toAbsolutePath().normalize())) {
				// Returns the result of File.delete, so a failed deletion gives false.
				return f.delete();
			}
			// Files outside the save path are kept but still count as removed.
			return true;
		} catch (NullPointerException npe) {
			return true; // Has not yet created a pdf output file. We can
							// remove it!
		}
	}
}
