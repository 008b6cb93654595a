package org.icepdf.ri.common.views.painting.drawings;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * The drawing that sets the scale of a blueprint page: its length on the page stands for a known
 * real distance.
 */
public interface ScaleDrawing extends GeometraDrawing
{
	double getRealDistance();

	void setRealDistance(double newValue);

	boolean isRealDistanceSet();

	void moveScaleDrawing(Point2D point);

	double scaleToReal(double distance);

	double scaleToRealArea(double area);

	void setPoints(List<Point2D> points);
}
