package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

/**
 * This class represents a 'hole' in a SquareDrawing. It has a reference to its
 * owning SquareDrawing object.
 * 
 */
public class HoleDrawing extends GeometraDrawingImpl {

	/**
	 * The owner is not serialized. getParent, and so getArea and getDistance, read it through the
	 * owner, so init(SquareDrawing) must run after deserialization before any of them.
	 */
	private transient SquareDrawing owner;
	private static transient int counter = 0;
	private transient BasicStroke normalStroke = getStroke();

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Dashed stroke, 4 units on and 2 off, at a fixed width of 1; setStrokeWidth does not change
	 * it.
	 */
	private BasicStroke getStroke() {
		return new BasicStroke(1f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 1f, new float[] { 4f, 2f }, 0f);
	}

	public SquareDrawing getOwner() {
		return owner;
	}

	public void init() {
	}

	public HoleDrawing() {

	}

	/**
	 * Copies hd shifted by the offset from its first point to startPoint. With first point (10,10)
	 * and startPoint (15,20), the point (30,40) becomes (35,50).
	 */
	public HoleDrawing(HoleDrawing hd, Point2D startPoint) {
		Point2D point = hd.points.get(0);
		double xDifference = startPoint.getX() - point.getX();
		double yDifference = startPoint.getY() - point.getY();

		for (Point2D p2d : hd.points) {
			double newX = p2d.getX() + xDifference;
			double newY = p2d.getY() + yDifference;
			Point2D newPoint = new Point2D.Double(newX, newY);
			this.points.add(newPoint);
		}

		owner = hd.getOwner();

		setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_HOLE_SHORT") + ++counter);
		// setParent does nothing here; the parent always comes from the owner copied above.
		setParent(hd.getParent());
		setClosed(true);
		setColor(Color.BLACK);
		buildPath();
	}

	public HoleDrawing(BlueprintPage page, SquareDrawing owner) {
		this.owner = owner;

		setColor(Color.BLACK);
		this.setParent(page);
		setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_HOLE_SHORT") + ++counter);

	}

	public HoleDrawing(HoleDrawing currentDrawing, BlueprintPage page) {

		owner = currentDrawing.getOwner();

		setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_HOLE_SHORT") + ++counter);
		setColor(Color.BLACK);
		this.setParent(page);
		setClosed(false);

	}

	public void addPoint(Point2D point) {
		if (!isClosed) {

			points.add(componentToBlueprint(point));
			buildPath();
		}
	}

	/**
	 * We must always call this method after we have created this object. O r
	 * after moving a point.
	 */
	public void buildPath() {

		// create general path
		path.reset();
		// The first point is both moved to and then lined to, which gives a zero-length first
		// segment.
		if (points.size() > 0) {

			path.moveTo((float) points.get(0).getX(), (float) points.get(0)
					.getY());

			for (Point2D point : points) {
				path.lineTo((float) point.getX(), (float) point.getY());
			}

			// connect the last point with the first to close the loop
			if (isClosed()) {
				path.closePath();
			}
		}

		altPath.reset();
		// With exactly two points, altPath outlines the rectangle they span. After setClosed(true)
		// the list holds four points, so this only happens while the hole is still open.
		if (points.size() == 2) {
			// this means we have a RECTANGLE
			altPath.moveTo((float) points.get(0).getX(), (float) points.get(0)
					.getY());
			altPath
					.lineTo((float) points.get(points.size() - 1).getX(),
							(float) points.get(0).getY());
			altPath.lineTo((float) points.get(points.size() - 1).getX(),
					(float) points.get(points.size() - 1).getY());
			altPath.lineTo((float) points.get(0).getX(), (float) points.get(
					points.size() - 1).getY());
			altPath.closePath();
		} else if (!isClosed() && !points.isEmpty()) {
			// this means we have a LINE
			altPath.moveTo((float) points.get(0).getX(), (float) points.get(0)
					.getY());
			altPath.lineTo((float) points.get(points.size() - 1).getX(),
					(float) points.get(points.size() - 1).getY());
		}
		setCenterPoint(createCenterPoint());
	}

	public void setStrokeWidth(float width) {
	}

	/**
	 * Calculates the polygon area with the shoelace formula; two points are
	 * treated as the opposite corners of a rectangle.
	 */
	public double getArea() {
		// Shoelace formula over the polygon, including the closing edge. For
		// (0,0),(4,0),(4,4),(0,4) the sum is 32, so the area is 16 before scaling. abs makes the
		// winding order irrelevant.
		double sum = 0;

		if (points.size() == 2) {
			// this indicates a RECTANGLE drawing
			Point2D startPoint = points.get(0);
			Point2D endPoint = points.get(1);
			double drawingWidth = Math.abs(startPoint.getX()
					- endPoint.getX());
			double drawingHeight = Math.abs(startPoint.getY()
					- endPoint.getY());
			double drawingArea = drawingWidth
					* drawingHeight;

			// Two opposite corners: (1,2) and (4,6) give 3 * 4 = 12 before scaling to real units.
			return getParent().scaleToRealArea(Math.abs(drawingArea));

		} else if (points.size() > 2) {

			for (int i = 0; i < points.size() - 1; i++) {
				sum += (((points.get(i).getX() * points.get(i + 1).getY())) - ((points
						.get(i).getY() * points.get(i + 1).getX())));
			}

			double lastX = (points.get(points.size() - 1).getX() * (points.get(
					0).getY()));
			double lastY = (points.get(0).getX() * (points.get(
					points.size() - 1).getY()));
			sum += lastX - lastY;

			return getParent().scaleToRealArea(Math.abs(0.5 * sum));
		} else {
			// this indicates a polygon with less than 2 points
			return 0;
		}
	}

	/**
	 * The loop starts with the last point as "previous", so the closing edge from last to first is
	 * counted. A 4 by 4 square gives 16. Each segment is scaled to real units separately.
	 */
	public double getDistance() {
		double distanceSum = 0d;

		if (!points.isEmpty()) {
			Point2D last = points.get(points.size() - 1);

			for (Iterator it = points.iterator(); it.hasNext();) {
				Point2D current = (Point2D) it.next();

				distanceSum += getParent().scaleToReal(current.distance(last));
				last = current;
			}
		}
		return distanceSum;
	}

	public void setParent(BlueprintPage page) {
		// Intentionally empty: the parent is always taken from the owning
		// SquareDrawing.
	}

	public BlueprintPage getParent() {
		return owner.getParent();
	}

	public Line2D getLine(Point2D coord) {
		// irrelevant for Holes
		return null;
	}

	public Rectangle getRectangle() {
		// irrelevant for Holes
		return null;
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip) {
		return;
	}

	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {
		g.setColor(this.getColor());
		paintTheDrawing(g, base, clip);
	}

	private void paintTheDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip) {

		Stroke oldStroke = g.getStroke();

		g.setRenderingHints(GEOMETRA_RENDER_HINTS);

		g.setStroke(normalStroke);

		if (path == null) {
			path = new GeneralPath();
			altPath = new GeneralPath();
			buildPath();
		}

		// Painting uses a clone, so the stored path stays in blueprint coordinates when the page
		// transform is applied.
		GeneralPath p = (GeneralPath) path.clone();

		p.transform(base.getAffineTransform());

		if (isFilled) {
			g.fill(p);
		} else {
			g.draw(p);
		}

		p = (GeneralPath) altPath.clone();
		p.transform(base.getAffineTransform());
		g.draw(p);

		// Only the stroke is restored; the colour and rendering hints set above stay on g.
		g.setStroke(oldStroke);
	}

	/**
	 * Create the center point of this Drawing where the first area size will
	 * appear.
	 */
	private Point createCenterPoint() {

		// Center is the middle of the bounding box, truncated to int: x from 2 to 7 gives 4.5,
		// which becomes 4.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

		for (Iterator it = points.iterator(); it.hasNext();) {
			Point2D point = (Point2D) it.next();

			if (point.getX() < minX) {
				minX = point.getX();

			}
			if (point.getY() < minY) {
				minY = point.getY();
			}
			if (point.getX() > maxX) {
				maxX = point.getX();

			}
			if (point.getY() > maxY) {
				maxY = point.getY();
			}

		}

		// find the distance between these extremes
		double xDistance = maxX - minX;
		double yDistance = maxY - minY;

		Double xCor = new Double(minX + xDistance / 2);
		Double yCor = new Double(minY + yDistance / 2);

		return new Point(xCor.intValue(), yCor.intValue());
	}

	public void setFilled(boolean filled) {
		isFilled = filled;
	}

	/**
	 * Re-establishes the transient state (stroke and owner), creates the paths if missing, and
	 * rebuilds them.
	 */
	public void init(SquareDrawing sq) {
		normalStroke = getStroke();
		owner = sq;
		if (path == null) {
			path = new GeneralPath();
			altPath = new GeneralPath();
		}
		buildPath();
	}

	/**
	 * If we are a RECTANGLE, we create the whole polygon from just the two
	 * corner points in our point list.
	 */
	public void setClosed(boolean b) {
		super.isClosed = b;
		if (isClosed) {

			// Two corner points are expanded to four in drawing order. (0,0),(4,3) becomes
			// (0,0),(0,3),(4,3),(4,0). With any other count the points are left as they are.
			if (points.size() == 2) {
				// this is our RECTANGLE
				Point2D start = points.get(0);
				Point2D end = points.get(1);

				this.points.add(1, new Point2D.Double(start.getX(), end.getY()));
				this.points.add(new Point2D.Double(end.getX(), start.getY()));
			}

			buildPath();
		}
	}

	/**
	 * Calculates the volume of this hole, by simply getting the area and
	 * multiply it with its height.
	 */
	public double getVolume() {
		// The area is already in real units, so the volume is area times height.
		return this.getHeight() * this.getArea();
	}

	/**
	 * Calculates the total surface of all the walls of this hole, by simply
	 * getting the total distance of the walls and multiply it with its height.
	 */
	public double getWallSurface() {
		return this.getDistance() * this.getHeight();
	}

}
