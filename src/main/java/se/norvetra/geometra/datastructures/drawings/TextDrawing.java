/*
 * A drawing anchored at its first point that paints its description string as text, scaled by the
 * page and rotated by the page rotation plus its own rotation. The constructor sets the parent and
 * a text size of 12, then calls init, which creates fresh paths and builds them. addPoint converts
 * a component point to blueprint coordinates and rebuilds the path. The path is only a 12-unit
 * square outline around the first point, and area and distance are always zero.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

public class TextDrawing extends GeometraDrawingImpl {


	private double textSize;

	public double getTextSize() {
		return textSize;
	}

	@Override
	public void init() {
		this.path = new GeneralPath();
		altPath = new GeneralPath();
		buildPath();
	}

	@Override
	public void setClosed(boolean b) {
		isClosed = b;
	}

	@Override
	public void setFilled(boolean b) {
		isFilled = b;
	}

	@Override
	public boolean isFilled() {
		return isFilled;
	}

	@Override
	public double getArea() {
		return 0.0;
	}

	@Override
	public double getDistance() {
		return 0.0;
	}

	@Override
	public Rectangle getRectangle() {
		return null;
	}

	public TextDrawing() {

	}

	public TextDrawing(BlueprintPage parent) {
		this.setParent(parent);
		// The default text size is 12; paintDrawing multiplies it by the page scale factor.
		textSize = 12;

		this.init();
	}

	@Override
	public void paintVertices(Graphics2D g, BlueprintPage base) {
		g.setColor(this.getColor());
		for (Point2D vertexOnBlueprint : points) {
			Point2D vertexOnScreen = base.getAffineTransform().transform(vertexOnBlueprint, null);
			// Draws a 12 by 12 pixel square in screen coordinates, centred on each vertex by the
			// -6 offset.
			g.drawRect((int) Math.round(vertexOnScreen.getX()) - 6, (int) Math.round(vertexOnScreen.getY()) - 6, 12, 12);
		}
	}

	@Override
	public void addPoint(Point2D point) {
		points.add(componentToBlueprint(point));
		buildPath();
	}

	@Override
	public void buildPath() {
		if (points.size() > 0) {
			// The outline is a 12-unit square in blueprint coordinates centred on the first point;
			// for example, a point at (100, 50) gives corners (94, 44) and (106, 56).
			path.moveTo(points.get(0).getX()-6, points.get(0).getY()-6);
			path.lineTo(points.get(0).getX() + 12.0 -6, points.get(0).getY() -6);
			path.lineTo(points.get(0).getX() + 12.0 -6, points.get(0).getY() + 12.0 -6);
			path.lineTo(points.get(0).getX()-6, points.get(0).getY() + 12.0 -6);
			path.closePath();

			// Rounds half up with floor(0.5 + x); for example, 10.5 becomes 11 and -2.5 becomes
			// -2.
			Point p = new Point((int) Math.floor(0.5 + points.get(0).getX()), (int) Math.floor(0.5 + points.get(0).getY()));
			this.setCenterPoint(p);
		}
	}

	/**
	 * The rotation in degrees.
	 */
	private int rotation = 0;

	@Override
	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

		Font font = g.getFont();
		// The font size is textSize times the transform's scale factor times FONT_SIZE_MOD,
		// truncated to an int.
		this.drawingFont = new Font(font.getName(), Font.BOLD, (int) (getTextSize() * getScaleFactor(base.getAffineTransform()) * FONT_SIZE_MOD));
		g.setFont(drawingFont);

		g.setColor(this.getColor());

		// Needs at least one point, because points.get(0) throws on an empty list.
		Point2D center = new Point2D.Double(points.get(0).getX(), points.get(0).getY());
		// Page rotation and drawing rotation are both in degrees and are converted to radians
		// before being summed.
		double rot = base.getRotation() * Math.PI / 180D + this.rotation * Math.PI / 180D;
		base.getAffineTransform().transform(center, center);
		
		g.rotate(-rot, center.getX(), center.getY());
		
		g.drawString(super.getDescription(), (float)center.getX(), (float)center.getY());
		// Rotating back by the same angle about the same centre restores g, so later painting on
		// it is not rotated.
		g.rotate(rot, center.getX(), center.getY());
	}

	@Override
	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

	}

	@Override
	public Line2D getLine(Point2D coord) {
		return null;
	}

	public void setTextSize(double textSize) {
		this.textSize = textSize;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

}
