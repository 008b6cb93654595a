package org.icepdf.ri.common.views.painting.struct;

import java.awt.geom.Rectangle2D;

/**
 * The box that a drawing's label is placed in.
 */
public class GeometraShape extends Rectangle2D.Double
{
	private static final long serialVersionUID = 1L;

	public GeometraShape(double x, double y, double w, double h)
	{
		super(x, y, w, h);
	}
}
