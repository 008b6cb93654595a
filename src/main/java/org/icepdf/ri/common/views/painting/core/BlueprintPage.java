package org.icepdf.ri.common.views.painting.core;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

/**
 * A page of a blueprint, holding the drawings made on it and the transform between the page and
 * the component it is shown in.
 */
public interface BlueprintPage
{
	/**
	 * What a click on the page does.
	 */
	enum DrawingState
	{
		NORMAL, SMART, SMART_ONLY, LINE_DRAWING, DOT_DRAWING, SQUARE_DRAWING
	}

	/**
	 * Which dimension labels are painted.
	 */
	enum ViewingState
	{
		SHOW_SPECIFIC, SHOW_ALL, SHOW_2D, SHOW_3D, SHOW_NONE
	}

	int getRotation();

	Blueprint getParent();

	GeometraCollection<GeometraDrawing> getUnlockedDrawings();

	void addDrawing(Object object);

	void addToSmartDrawing(GeometraCollection<GeometraDrawing> collection, String description);

	Point2D blueprintToComponent(Point2D point);

	Point2D componentToBlueprint(Point2D point);

	GeometraCollection<GeometraDrawing> getActiveDrawings();

	AffineTransform getAffineTransform();

	String getDescription();

	GeometraDrawing getDrawing(Point2D position);

	GeometraCollection<GeometraDrawing> getDrawings();

	int indexOf(GeometraDrawing gd);

	int getNumberOfDrawings();

	ScaleDrawing getScaleDrawing();

	void paintBlueprintPage(Graphics g);

	double scaleToReal(double d);

	void removeDrawing(Object object);

	double scaleToRealArea(double d);

	void setBlueprintScale(double newScale);

	void setViewingState(ViewingState vs);

	void setDrawingState(DrawingState ds);

	void setScaleDrawing(ScaleDrawing sd);

	void sort(int sortType);
}
