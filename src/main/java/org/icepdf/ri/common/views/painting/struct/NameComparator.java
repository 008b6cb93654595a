/*
 * Compares drawing descriptions with String.compareTo, which orders by character code, so "Z"
 * sorts before "a".
 */
package org.icepdf.ri.common.views.painting.struct;

import java.util.Comparator;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

/**
 * Orders drawings by their description; a missing description comes first.
 */
public class NameComparator implements Comparator<GeometraDrawing>
{
	@Override
	public int compare(GeometraDrawing a, GeometraDrawing b)
	{
		String first = a.getDescription();
		String second = b.getDescription();
		if(first == null || second == null)
		{
			// Both null gives 0, (null, "Wall") gives -1 and ("Wall", null) gives 1.
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		return first.compareTo(second);
	}
}
