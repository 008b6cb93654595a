/* Stand-in for the maker's library class se.norvetra.images.IconLoader: loads icons from the
 * classpath. Art that is missing gives a blank placeholder. */
package se.norvetra.images;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class IconLoader {

	/**
	 * @param path absolute classpath name, e.g. "/se/norvetra/images/save.png"
	 * @return the image, or a blank 16x16 image when there is none at the path
	 */
	public static ImageIcon getIcon(String path) {
		URL url = IconLoader.class.getResource(path);
		if (url != null) {
			return new ImageIcon(url);
		}
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
