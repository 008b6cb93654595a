package se.norvetra;

import java.awt.Color;
import java.io.File;
import java.util.prefs.Preferences;

/**
 * <p>
 * Class used for configuration. Configuration settings are saved on a
 * operating system specific place with {@link Preferences}
 * 
 */
public class GeometraConfiguration {

	/**
	 * One Preferences node per user for this package; every getter and setter below shares it, so
	 * values persist across restarts.
	 */
	public static Preferences prefs = Preferences
			.userNodeForPackage(GeometraConfiguration.class);

	/**
	 * Used for setting the decimal sign.
	 * @deprecated 
	 * 
	 * @param decimalSign
	 */
	@Deprecated
	public static void putDecimalSign(String decimalSign){
		// The key "decimalTecken" must stay identical to the one getDecimalSign reads, or stored
		// values are lost.
		prefs.put("decimalTecken", decimalSign);
	}
	
	/**
	 * Used for getting the decimal sign.
	 * 
	 * @return the decimal sign. E.g. "," or "."
	 */
	@Deprecated
	public static String getDecimalSign() {
		return prefs.get("decimalTecken",".");
	}

	/**
	 * Enables click-listener sounds
	 */
	public static void putSoundOn() {
		prefs.putBoolean("playSound", true);
	}

	/**
	 * Disable click-listener sounds
	 */
	public static void putSoundOff() {
		prefs.putBoolean("playSound", false);
	}
	
	/**
	 * Sets the number of decimals
	 * @param nDecimals
	 */
	public static void putNDecimals(int nDecimals){
		prefs.putInt("nDecimals", nDecimals);
	}
	
	/**
	 * 
	 * Sets the autosave interval in minutes
	 * 
	 * @param autoSaveInterval
	 */
	public static void putAutoSaveInterval(long autoSaveInterval){
		prefs.putLong("autoSaveInterval", autoSaveInterval);
	}
	
	/**
	 * Sets the path for project save
	 * 
	 * @param savePath
	 */
	public static void putSavePath(String savePath){
		prefs.put("savePath", savePath);
	}
	
	/**
	 * Sets the path for project open
	 * 
	 * @param openPath
	 */
	public static void putOpenPath(String openPath){
		prefs.put("openPath", openPath);
	}
	
	/**
	 * Deprecated: Not used.
	 * @param exportListener
	 */
	@Deprecated
	public static void putExportListener(int exportListener){
		prefs.putInt("exportListener", exportListener);
	}
	
	/**
	 * Sets the project color
	 * @param projectColor
	 */
	public static void putProjectColor(Color projectColor){
		// Stored as the packed int from getRGB; getProjectColor rebuilds it with new Color(int),
		// which ignores alpha, so the color always comes back opaque.
		prefs.putInt("projectColor", projectColor.getRGB());
	}
	
	/**
	 * Returns the opening path for projects
	 * @return openPath
	 */
	public static String getOpenPath(){
		// Defaults to user.home plus "Geometra"; a home of /home/a gives /home/a/Geometra.
		// getSavePath uses the same default.
		return prefs.get("openPath", System.getProperty("user.home") + File.separator + "Geometra");
	}
	
	/**
	 * Gets the number of decimals, default 2
	 * @return number of decimals
	 */
	public static int getNDecimals(){
		return prefs.getInt("nDecimals", 2);
	}
	
	/**
	 * Gets the save path for projects
	 * @return savePath
	 */
	public static String getSavePath(){
		return prefs.get("savePath", System.getProperty("user.home") + File.separator + "Geometra");
	}
	
	/**
	 * Gets autosave interval in minutes, default 3min. A stored value lesser than 1min or greater than 5min gives 3min
	 * @return autoSaveInterval
	 */
	public static long getAutoSaveInterval(){
		// Only 1 to 5 minutes are kept. A stored 0 or 7 gives 3, and a stored 4 stays 4.
		long interval = prefs.getLong("autoSaveInterval", 3);
		if(interval < 1){
			interval = 3;
		}
		if(interval > 5){
			interval = 3;
		}
		return interval;
	}
	
	/**
	 * @return true is sounds should be executed, false otherwise
	 */
	public static boolean isSoundEnabled() {
		// Sound stays on unless false was stored.
		return prefs.getBoolean("playSound", true);
	}
	
	/**
	 * Gets the project color
	 * @return the color for current project
	 */
	public static Color getProjectColor(){
		return new Color(prefs.getInt("projectColor", Color.red.getRGB()));
	}
	
	/**
	 * Gets the Export listener value. Deprecated: no longer in use!
	 * @return iD number of the current export listener
	 */
	@Deprecated
	public static int getExportListener(){
		return prefs.getInt("exportListener", 0);
	}
	
	/**
	 * Gets the PDF font size
	 * @return fontSize
	 */
	public static int getFontSize(){
		// Shares the "pdfFontSize" key with putFontSize; the default is 10.
		return prefs.getInt("pdfFontSize", 10);
	}
	
	/**
	 * Sets the PDF font size
	 * @param fontSize
	 */
	public static void putFontSize(int fontSize){
		prefs.putInt("pdfFontSize", fontSize);
	}
}
