/* Stand-in for the maker's library class se.norvetra.images.IconFactory: makes colour swatch
 * icons. */
package se.norvetra.images;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconFactory {

	/**
	 * @return a 16x16 icon filled with the colour
	 */
	public static ImageIcon getIcon(Color color) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		return new ImageIcon(image);
	}
}
