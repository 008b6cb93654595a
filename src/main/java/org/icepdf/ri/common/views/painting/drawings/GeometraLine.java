package org.icepdf.ri.common.views.painting.drawings;

import java.awt.geom.Line2D;

/**
 * A line segment of a drawing, used for hit-testing its edges.
 */
public class GeometraLine extends Line2D.Double
{
	private static final long serialVersionUID = 1L;
}
