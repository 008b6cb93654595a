package se.norvetra.geometra.datastructures;

import java.awt.Color;

import se.norvetra.GeometraConfiguration;

/**
 * <p>
 * This class holds default settings for Geometra
 * 
 */
public class GeometraProperties {

	/**
	 * Session-wide static defaults. None of these are written to Preferences, so every field
	 * except projectColor resets on restart.
	 */
	private static Color color = Color.red;
	/**
	 * Read once from Preferences when the class loads. Later changes to the stored value are not
	 * seen here.
	 */
	private static Color projectColor = GeometraConfiguration
			.getProjectColor();
	private static Color smartColor = Color.BLUE;
	/**
	 * The default drawing height is 2.5. The setters store any value, including negative ones, and
	 * the color setters accept null.
	 */
	private static double height = 2.5D;
	/**
	 * By default two dimensions are shown and three dimensions are hidden.
	 */
	private static boolean isTwoDimensionsVisible = true;
	private static boolean isThreeDimensionsVisible = false;
	private static boolean isFilled = true;
	private static float width = 2F;

	/**
	 * Gets current color
	 * 
	 * @return current color
	 */
	public static Color getColor() {
		return color;
	}

	/**
	 * Gets current project color
	 * 
	 * @return current project color
	 */
	public static Color getProjectColor() {
		return projectColor;
	}

	/**
	 * Default 2.5
	 * 
	 * @return current height for Drawings
	 */
	public static double getDrawingHeight() {
		return height;
	}

	/**
	 * True if two dimensions is enabled, otherwise false
	 * 
	 * @return a boolean, if two dimensions is visible
	 */
	public static boolean isTwoDimensionsVisible() {
		return isTwoDimensionsVisible;
	}

	/**
	 * True if three dimensions is enabled, otherwise false
	 * 
	 * @return a boolean, if three dimensions is visible
	 */
	public static boolean isThreeDimensionsVisible() {
		return isThreeDimensionsVisible;
	}

	/**
	 * Returns true if fillColor is enabled, otherwise false.
	 * 
	 * @return a boolean, if fill is enabled
	 */
	public static boolean isFilled() {
		return isFilled;
	}

	/**
	 * Sets current {@link #smartColor}
	 * 
	 * @param smartColor
	 */
	public static void setSmartColor(Color smartColor) {
		GeometraProperties.smartColor = smartColor;
	}

	/**
	 * Sets color {@link #color}
	 * 
	 * @param color
	 */
	public static void setColor(Color color) {
		GeometraProperties.color = color;
	}

	/**
	 * Sets true if three dimensions should be visible, otherwise false
	 * 
	 * @param isThreeVisible
	 */
	public static void setThreeDimensionsVisible(boolean isThreeVisible) {
		GeometraProperties.isThreeDimensionsVisible = isThreeVisible;
	}

	/**
	 * Sets true if two dimensions should be visible, otherwise false
	 * 
	 * @param isTwoVisible
	 */
	public static void setTwoDimensionsVisible(boolean isTwoVisible) {
		GeometraProperties.isTwoDimensionsVisible = isTwoVisible;
	}

	/**
	 * Sets the height for Drawings
	 * 
	 * @param height
	 */
	public static void setDrawingHeight(double height) {
		GeometraProperties.height = height;
	}

	/**
	 * Sets Line stroke
	 * 
	 * @param width
	 */
	public static void setLineWidth(float width) {
		GeometraProperties.width = width;
	}

	/**
	 * returns Line stroke
	 * 
	 * @return the line width
	 */
	public static float getLineWidth() {
		return width;
	}

	/**
	 * Sets true if fill should be enabled, otherwise false
	 * 
	 * @param isFilled
	 */
	public static void setFilled(boolean isFilled) {
		GeometraProperties.isFilled = isFilled;
	}

	/**
	 * All state is static, so instances are never needed.
	 */
	private GeometraProperties() {
		// prevent instantiation
	}

	/**
	 * Gets current {@link #smartColor}
	 * 
	 * @return the smart color
	 */
	public static Color getSmartColor() {
		return smartColor;
	}

	/**
	 * Sets the current {@link #projectColor}
	 * 
	 * @param projectColor
	 */
	public static void setProjectColor(Color projectColor) {
		// Changes only this in-memory copy. GeometraConfiguration.putProjectColor must be called
		// for the color to survive a restart.
		GeometraProperties.projectColor = projectColor;
	}
}
