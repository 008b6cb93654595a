/* Stand-in for the maker's library class se.norvetra.util.SingleItemLinkedList: an ordered list
 * of colours that holds each colour once. */
package se.norvetra.util;

import java.awt.Color;
import java.util.LinkedList;

public class SingleItemLinkedList {

	private final LinkedList<Color> colors = new LinkedList<Color>();

	/**
	 * Adds the colour at the end unless an equal colour is already held; null is ignored.
	 */
	public void add(Color color) {
		if (color != null && !colors.contains(color)) {
			colors.add(color);
		}
	}

	/**
	 * @return the colours in the order they were first added
	 */
	public Color[] toArray() {
		return colors.toArray(new Color[colors.size()]);
	}
}
