/*
 * Stores a Color array by reference, for package code to set and read back.
 */
package se.norvetra.geometra.gui.panels.sun;

import java.awt.Color;

public class ProjectColors {
	private Color[] colors;

	protected void setColors(Color[] colors) {
		this.colors = colors;
	}
	
	protected Color[] getColors(){
		return this.colors;
	}
}
