/*
 * Declares what every drawing on a blueprint page offers: gathering points, hit-testing against a
 * point, painting onto a page, and reporting measures with their modifier strings. A drawing is
 * tied to one BlueprintPage through getParent and setParent. Each paint method also receives the
 * page it paints against, and that page's interface maps blueprint points to the component.
 */
package org.icepdf.ri.common.views.painting.drawings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

/**
 * A drawing over a blueprint page: a line, an area, a count, a text or a container of drawings.
 * Its points are in blueprint coordinates.
 */
public interface GeometraDrawing
{
	void init();

	void buildPath();

	void addPoint(Point2D point);

	void removeLastPoint();

	List<Point2D> getPoints();

	int size();

	void moveDrawing(Point2D deltaMove);

	boolean contains(Point2D point);

	boolean boundsContains(Point2D point);

	boolean isCloseTo(Point2D point);

	Point2D getVertex(Point2D coord);

	Line2D getLine(Point2D point);

	Point getCenterPoint();

	/**
	 * The page argument offers blueprintToComponent and getAffineTransform, which are how this
	 * interface's blueprint-coordinate points can be mapped onto the component.
	 */
	void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip);

	void paintAsSmartDrawing(Graphics2D g, BlueprintPage base, Rectangle clip);

	/**
	 * The ViewingState picks which dimension labels are painted, from SHOW_ALL down to SHOW_NONE.
	 */
	void paintDistances(Graphics2D g, BlueprintPage base, BlueprintPage.ViewingState state);

	void paintVertices(Graphics2D g, BlueprintPage base);

	BlueprintPage getParent();

	void setParent(BlueprintPage parent);

	String getDescription();

	void setDescription(String s);

	boolean isClosed();

	void setClosed(boolean isClosed);

	boolean isFilled();

	void setFilled(boolean isFilled);

	Color getColor();

	void setColor(Color newColor);

	void setSmartDrawingColor(Color newColor);

	void setStrokeWidth(float width);

	boolean isTwoDimensionsVisible();

	void setTwoDimensionsVisible(boolean isTwoDimensionsVisible);

	boolean isThreeDimensionsVisible();

	void setThreeDimensionsVisible(boolean isThreeDimensionsVisible);

	double getArea();

	double getDistance();

	double getVolume();

	double getWallSurface();

	double getHeight();

	void setHeight(double height);

	/**
	 * The height may be given as text as well as a number.
	 */
	void setHeight(String height);

	String getAreaMod();

	String getDistanceMod();

	String getVolumeMod();

	String getWallSurfaceMod();

	void setAreaMod(String dim);

	void setLengthMod(String dim);

	void setVolumeMod(String dim);

	void setWallSurfaceMod(String dim);
}
