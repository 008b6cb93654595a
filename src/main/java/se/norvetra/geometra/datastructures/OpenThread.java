package se.norvetra.geometra.datastructures;

import java.io.File;

import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;

/**
 * 
 * Class used for opening projects
 */
public class OpenThread {

	private final File[] files;
	private final ButtonPane buttonPane;
	private final InfoPanel infoPane;
	/**
	 * The shared TabManager instance is taken when the object is built.
	 */
	private final TabManager manager = TabManager.getInstance();
	private final GeometraMenu gm;

	/**
	 * New open thread with given files
	 * 
	 * @param files
	 * @param buttonPane
	 * @param infoPane
	 * @param gm
	 */
	public OpenThread(File[] files, ButtonPane buttonPane, InfoPanel infoPane, GeometraMenu gm) {
		this.files = files;
		this.buttonPane = buttonPane;
		this.infoPane = infoPane;
		this.gm = gm;
	}

	/**
	 * Start open procedure, will open the files and save project
	 */
	public void startOpening() {
		// A null array does nothing and saves nothing, while an empty array still triggers a save.
		if (files != null) {
			for (File file : files) {
				// Runs on the caller's thread; nothing here starts a Thread.
				manager.openPDF(file, buttonPane, infoPane);
			}
			// Saves once, after all files have been opened.
			gm.saveProject();
		}
	}
}
