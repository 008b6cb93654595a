package org.icepdf.ri.common.views.painting.drawings;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A line segment of a drawing, used for hit-testing its edges. getP1 and getP2 give the points
 * last passed to setLine, so a drawing's own points can be moved through the segment.
 */
public class GeometraLine extends Line2D.Double
{
	private static final long serialVersionUID = 1L;

	private transient Point2D p1, p2;

	@Override
	public void setLine(Point2D p1, Point2D p2)
	{
		super.setLine(p1, p2);
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public Point2D getP1()
	{
		return p1;
	}

	@Override
	public Point2D getP2()
	{
		return p2;
	}
}
