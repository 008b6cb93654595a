package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.GeometraLine;
import org.icepdf.ri.common.views.painting.struct.GeometraShape;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.gui.main.Geometra;

/**
 * A square drawing can have several vertices and can contain hole drawings.
 */
public class SquareDrawing extends GeometraDrawingImpl implements GeometraContainer {

	@Override
	public String toString() {
		return getDescription();
	}

	/**
	 * Shared by all instances and never reset, so each new drawing gets the next number in its
	 * description.
	 */
	private static transient int counter = 0;

	/**
	 * List containing all HoleDrawings.
	 */
	private List<HoleDrawing> holeDrawings = new ArrayList<HoleDrawing>();

	private final transient double distanceDifference = 5.0;

	private transient boolean hasBeenFinalized = false;

	/**
	 * Dashed stroke: 4 units drawn, 2 skipped. It is transient, so init() recreates it when it is
	 * null.
	 */
	private transient Stroke normalStroke = getStroke();

	private Stroke getStroke() {
		return new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {4.0f, 2.0f}, 0.0f);
	}

	@Override
	public double getWallSurface() {
		// Hole wall surfaces are subtracted from the outer wall surface.
		return super.getWallSurface() - getHoleDrawingSurface();
	}

	/**
	 * Get the total wall surface of the underlying holeDrawings.
	 * 
	 * @return The total surface of this drawings HoleDrawings.
	 */
	private double getHoleDrawingSurface() {
		double wallsurface = 0.0;
		for (HoleDrawing h : holeDrawings) {
			wallsurface += h.getWallSurface();
		}
		return wallsurface;
	}

	@Override
	public double getVolume() {
		// Uses the area before hole subtraction, because hole volumes are subtracted separately
		// here.
		return getUnmodifiedArea() * getHeight() - getHoleDrawingVolume();
	}

	/**
	 * Get the total volume of the underlying HoleDrawings.
	 * 
	 * @return The total volume of this drawings HoleDrawings.
	 */
	private double getHoleDrawingVolume() {
		double volume = 0.0;
		for (HoleDrawing h : holeDrawings) {
			volume += h.getVolume();
		}
		return volume;
	}

	/**
	 * Rebuilds the transient paths and points each hole back at this parent; call it before
	 * painting a drawing restored from storage.
	 */
	@Override
	public void init() {
		if (normalStroke == null)
			normalStroke = this.getStroke();
		if (!holeDrawings.isEmpty())
			for (HoleDrawing h : holeDrawings) {
				h.init(this);
			}

		path = new GeneralPath();
		altPath = new GeneralPath();

		buildPath();
	}

	public SquareDrawing() {
	}

	/**
	 * The constructor used to create a SquareDrawing.
	 * 
	 * @param parent
	 *            The blueprintpage on which this drawing resides.
	 */
	public SquareDrawing(BlueprintPage parent) {
		this.setParent(parent);
		this.setVisible(true);
		counter++;
		this.setDescription(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SQUARE_SHORT") + counter);
	}

	/**
	 * Takes a new counter number and description and starts open; no points or holes are read from
	 * the original.
	 */
	public SquareDrawing(SquareDrawing original, BlueprintPage parent) {
		super.isClosed = false;
		counter++;
		this.setDescription(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SQUARE_SHORT") + counter);
		this.setParent(parent);
	}

	@Override
	public void setDescription(String desc) {
		super.setDescription(desc);
	}

	/**
	 * Add a point (vertex) to this drawing.
	 * 
	 * @param point
	 *            The point to add.
	 */
	@Override
	public void addPoint(Point2D point) {
		// Points are ignored once the drawing is closed. Before finalizing they are appended;
		// after setClosed has run they are inserted next to the nearest edge.
		if (!super.isClosed) {
			if (!this.hasBeenFinalized) {
				points.add(componentToBlueprint(point));
			} else {
				// Gets the two closest points.
				Point2D firstPoint = getClosestPoint(componentToBlueprint(point), points);
				List<Point2D> copy = new ArrayList<Point2D>();
				copy.addAll(points);
				// Removes the nearest point so the second search finds a different vertex.
				copy.remove(firstPoint);
				Point2D secondPoint = getClosestPoint(componentToBlueprint(point), copy);

				// gets the indexes at which the closes points lie.
				int i = points.indexOf(firstPoint);
				int j = points.indexOf(secondPoint);

				int index;
				// If the two nearest are the first and last vertex, the new point lies on the
				// closing edge and goes at the end. Otherwise it goes after the lower index, e.g.
				// i=2, j=3 gives index 3.
				if (i == 0 && j == points.size() - 1 || j == 0 && i == points.size() - 1) {
					index = points.size();
				} else {
					index = (i < j) ? i : j;
					index++;
				}
				points.add(index, componentToBlueprint(point));
			}
			buildPath();
		}
	}

	/**
	 * Gets the closest point in the list provided as parameter.
	 * 
	 * @return The closest point to the provided point
	 */
	private Point2D getClosestPoint(Point2D point, List<Point2D> points) {
		// Starts from a far sentinel, so an empty list returns that sentinel, not null.
		Point2D closestPoint = new Point2D.Double(Double.MAX_VALUE, Double.MAX_VALUE);

		for (Point2D p : points) {
			if (p.distance(point) < closestPoint.distance(point)) {
				closestPoint = p;
			}
		}

		return closestPoint;
	}

	/**
	 * Build the GeneralPath needed to paint this drawing. Also calculates the
	 * centerpoint of this drawing.
	 */
	@Override
	public void buildPath() {
		// The first point is added by moveTo and again by lineTo, which gives a zero-length first
		// segment. The path is closed only when the drawing is closed.
		path.reset();
		if (points.size() > 0) {
			path.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
			for (Point2D point : points) {
				path.lineTo((float) point.getX(), (float) point.getY());
			}
			if (super.isClosed())
				path.closePath();
		}
		altPath.reset();
		// With exactly two points, altPath draws the axis-aligned rectangle they span. When open,
		// it draws a line from the first to the last point, if there is one.
		if (points.size() == 2) {
			altPath.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
			altPath.lineTo((float) points.get(points.size() - 1).getX(), (float) points.get(0).getY());
			altPath.lineTo((float) points.get(points.size() - 1).getX(), (float) points.get(points.size() - 1).getY());
			altPath.lineTo((float) points.get(0).getX(), (float) points.get(points.size() - 1).getY());
			altPath.closePath();
		} else if (!super.isClosed() && !points.isEmpty()) {
			altPath.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
			altPath.lineTo((float) points.get(points.size() - 1).getX(), (float) points.get(points.size() - 1).getY());
		}
		this.setCenterPoint(createCenterPoint());
	}

	/**
	 * The stroke width of this drawing is fixed, so this does nothing.
	 * 
	 * @param strokeWidth
	 *            Ignored.
	 */
	@Override
	public void setStrokeWidth(float strokeWidth) {
	}

	/**
	 * Adds a copy of the last holedrawing that starts at the specified
	 * coordinates.
	 * 
	 * @param startPoint
	 *            The start point of the hole drawing.
	 * @return The new hole drawing, or null if there are no hole drawings.
	 */
	public HoleDrawing cloneHoleDrawing(Point2D startPoint) {

		// The last hole drawing is copied to the new start point and appended to the list.
		if (!holeDrawings.isEmpty()) {
			HoleDrawing hd;
			if (holeDrawings.size() > 0) {
				hd = (holeDrawings.get(holeDrawings.size() - 1));
			} else {
				hd = (holeDrawings.get(0));
			}
			HoleDrawing tempDrawing = new HoleDrawing(hd, startPoint);
			holeDrawings.add(tempDrawing);
			return tempDrawing;
		}

		return null;
	}

	/**
	 * Creates the center point of this drawing
	 * 
	 * @return the center point of this drawing.
	 */
	private Point createCenterPoint() {

		// The center is the middle of the bounding box, not the centroid. (10,20) and (30,60) give
		// (20,40), and intValue truncates 20.5 to 20.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		for (Point2D point : points) {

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

		double xDistance = (maxX - minX);
		double yDistance = (maxY - minY);

		Double xCor = new Double(minX + xDistance / 2);
		Double yCor = new Double(minY + yDistance / 2);

		return new Point(xCor.intValue(), yCor.intValue());
	}

	@Override
	public double getArea() {
		return getUnmodifiedArea() - HoleDrawingCalculator.getArea(this);
	}

	private double getUnmodifiedArea() {

		double sum = 0.0;

		// Two points are opposite corners. (0,0) and (4,3) give 12 square blueprint units before
		// scaling. Returns -1 with no parent and 0 with fewer than two points.
		if (points.size() == 2) {
			BlueprintPage parent = getParent();
			if (parent != null) {
				Point2D startPoint;
				Point2D endPoint;

				startPoint = points.get(0);

				endPoint = points.get(1);

				double drawingWidth = Math.abs(startPoint.getX() - endPoint.getX()); // X axis
				double drawingHeight = Math.abs(startPoint.getY() - endPoint.getY()); // Y axis
				double drawingArea = drawingWidth * drawingHeight;

				return parent.scaleToRealArea(Math.abs(drawingArea));
			} else {
				return -1.0;
			}
		} else if (points.size() > 2) {

			BlueprintPage parent = getParent();

			if (parent != null) {

				// Shoelace formula over the polygon's vertices.
				for (int i = 0; i < points.size() - 1; i++) {
					sum += points.get(i).getX() * points.get(i + 1).getY() - points.get(i).getY() * points.get(i + 1).getX();
				}

				double lastX = points.get(points.size() - 1).getX() * points.get(0).getY();
				double lastY = points.get(0).getX() * points.get(points.size() - 1).getY();

				sum += lastX - lastY;

				return parent.scaleToRealArea(Math.abs(0.5 * sum));

			} else {
				return -1.0;
			}

		} else {
			return 0.0;
		}
	}

	/**
	 * Gets the total area of the underlying holedrawings.
	 * 
	 * @return The area of the underlying holedrawings.
	 */
	@SuppressWarnings("unused")
	private double getHoleDrawingArea() {
		double area = 0.0;
		if (holeDrawings != null) {
			for (HoleDrawing hd : holeDrawings) {
				area += hd.getArea();
			}
		}
		return area;
	}

	@Override
	public double getDistance() {

		// Perimeter including the closing edge, because last starts at the final point; two points
		// count their distance twice. Requires a parent.
		double distanceSum = 0.0;

		if (!points.isEmpty()) {

			Point2D last = points.get(points.size() - 1);

			for (Iterator<Point2D> iter = points.iterator(); iter.hasNext();) {

				Point2D current = iter.next();
				distanceSum += this.getParent().scaleToReal(current.distance(last));
				last = current;
			}
		}

		return distanceSum;
	}

	@Override
	public Line2D getLine(Point2D point) {

		GeometraLine line = new GeometraLine();
		Point2D coord = componentToBlueprint(point);

		// point is in component coordinates, as for the other drawings. Edges within 5 blueprint
		// units of it match, and the closing edge is tested last. Returns null if none match.
		for (int i = 0; i < points.size() - 1; i++) {

			Point2D p1 = points.get(i);
			Point2D p2 = points.get(i + 1);

			line.setLine(p1, p2);

			if (line.ptSegDist(coord) < distanceDifference) {
				line.setLine(points.get(i), points.get(i + 1));
				return line;
			}
		}

		if (!points.isEmpty()) {
			line.setLine(points.get(points.size() - 1), points.get(0));
			if (line.ptSegDist(coord) < distanceDifference) {
				return line;
			}
		}
		return null;
	}

	@Override
	public Rectangle getRectangle() {
		return null;
	}

	@Override
	public boolean isFilled() {
		return isFilled;
	}

	@Override
	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

		// Use different color for the smart drawing.
		g.setColor(this.getSmartDrawingColor());

		// Paint the drawing.
		paintTheDrawing(g, base, clip);
	}

	@Override
	public void paintDistances(Graphics2D g, BlueprintPage base, BlueprintPage.ViewingState state) {

		final int originalSize = GeometraConfiguration.getFontSize();

		g.setRenderingHints(GeometraDrawingImpl.GEOMETRA_RENDER_HINTS);

		// Paint distance measurements
		if (!points.isEmpty()) {
			Font font = g.getFont();
			g.setColor(Color.BLACK);

			// The font grows with the page scale on top of the configured size.
			this.drawingFont = new Font(font.getName(), Font.BOLD, (int) (originalSize + getScaleFactor(base.getAffineTransform()) * FONT_SIZE_MOD));
			g.setFont(drawingFont);
			FontMetrics metrics = g.getFontMetrics(drawingFont);

			Point2D last = points.get(points.size() - 1);

			for (Iterator<Point2D> iter = points.iterator(); iter.hasNext();) {

				// Get the point in blueprint coordinates.
				Point2D current = iter.next();
				Point2D center = new Point2D.Double(last.getX() + (current.getX() - last.getX()) / 2, last.getY() + (current.getY() - last.getY()) / 2);
				base.getAffineTransform().transform(center, center);

				// Scale from blueprint coordinates to real distances.
				double distance = base.scaleToReal(current.distance(last));
				// Wall for one edge is its real length times the height.
				double wall = distance * this.getHeight();

				if (state.equals(BlueprintPage.ViewingState.SHOW_2D)) {
					String distanceString = Geometra.standardFormat.format(distance);

					// Get the size of the String.
					Rectangle2D bounds = metrics.getStringBounds(distanceString, g);
					GeometraShape shape = getGeometraShape(bounds, drawingFont.getSize(), center);
					g.drawString(distanceString, (float) shape.getX(), (float) shape.getY());

				} else if (state.equals(BlueprintPage.ViewingState.SHOW_3D)) {
					String wallString = "(" + Geometra.standardFormat.format(wall) + ")";

					// Get the size of the String.
					Rectangle2D bounds = metrics.getStringBounds(wallString, g);
					GeometraShape shape = getGeometraShape(bounds, drawingFont.getSize(), center);
					g.drawString(wallString, (float) shape.getX(), (float) shape.getY());
				} else if (state.equals(BlueprintPage.ViewingState.SHOW_ALL)) { // ALL
					String distanceString = Geometra.standardFormat.format(distance);
					String wallString = Geometra.standardFormat.format(wall);

					String combinedString = distanceString + " (" + wallString + ")";

					// Get the size of the String.
					Rectangle2D bounds = metrics.getStringBounds(combinedString, g);

					GeometraShape distanceShape = getGeometraShape(bounds, drawingFont.getSize(), center);

					g.drawString(combinedString, (float) distanceShape.getX(), (float) distanceShape.getY());
				}

				last = current;
			}

			// Paint the area.
			Point2D newCenter = base.blueprintToComponent(getCenterPoint());

			if (state.equals(BlueprintPage.ViewingState.SHOW_2D)) {

				double area = getArea();
				String areaString = Geometra.standardFormat.format(area);

				// Get the size of the String.
				Rectangle2D bounds = metrics.getStringBounds(areaString, g);

				// Paint the area.
				g.drawString(areaString, (float) (newCenter.getX() - bounds.getWidth() / 2), (float) (newCenter.getY()));
			} else if (state.equals(BlueprintPage.ViewingState.SHOW_3D)) {

				double wallArea = getArea() * getHeight();

				String wallString = "(" + Geometra.standardFormat.format(wallArea) + ")";

				// Get the size of the String.

				Rectangle2D bounds = metrics.getStringBounds(wallString, g);

				// Paint the area.
				g.drawString(wallString, (float) (newCenter.getX() - bounds.getWidth() / 2), (float) (newCenter.getY()));
			} else if (state.equals(BlueprintPage.ViewingState.SHOW_ALL)) { // ALL

				double area = getArea();
				double wall = area * this.getHeight();

				String areaString = Geometra.standardFormat.format(area);
				String wallString = " (" + Geometra.standardFormat.format(wall) + ")";

				String combinedString = areaString + wallString;

				// Get the size of the String.
				Rectangle2D bounds = metrics.getStringBounds(combinedString, g);

				// Paint the area.
				g.drawString(combinedString, (float) (newCenter.getX() - bounds.getWidth() / 2), (float) (newCenter.getY()));
			}
		}
	}

	@Override
	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

		g.setColor(this.getColor());
		paintTheDrawing(g, base, clip);
	}

	private void paintTheDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

		g.setRenderingHints(GEOMETRA_RENDER_HINTS);

		g.setStroke(normalStroke);

		if (path == null) {
			path = new GeneralPath();
			altPath = new GeneralPath();
			buildPath();
		}
		// The clone keeps the stored path in blueprint coordinates.
		transformedPath = (GeneralPath) path.clone();
		transformedPath.transform(base.getAffineTransform());

		// Only drawings with more than two points are filled; with two points this path is just a
		// line.
		if (!isFilled || points.size() <= 2) {
			g.draw(transformedPath);
		} else {
			g.fill(transformedPath);
		}

		GeneralPath p = (GeneralPath) altPath.clone();
		p.transform(base.getAffineTransform());
		g.draw(p);

		// Holes are painted after the outline, so they appear on top.
		if (holeDrawings != null)
			for (HoleDrawing hd : holeDrawings) {
				hd.paintDrawing(g, base, clip);
			}
	}

	@Override
	public void setClosed(boolean b) {
		// Set even when b is false, so later addPoint calls insert instead of append.
		hasBeenFinalized = true;
		super.isClosed = b;
		if (super.isClosed) {

			if (points.size() == 2) {
				Point2D start = points.get(0);
				Point2D end = points.get(1);

				// Expands two corners into four in walking order: (0,0),(4,3) becomes
				// (0,0),(0,3),(4,3),(4,0).
				points.add(1, new Point2D.Double(start.getX(), end.getY()));
				points.add(new Point2D.Double(end.getX(), start.getY()));
			}

			buildPath();
		}
	}

	/**
	 * Makes addPoint append again.
	 */
	public void setUnfinilized() {
		hasBeenFinalized = false;
	}

	@Override
	public void setFilled(boolean filled) {
		System.out.println("set filled " + filled);
		isFilled = filled;
	}

	/**
	 * Add a hole drawing to this drawing.
	 * 
	 * @param gd
	 *            The holedrawing to add.
	 */
	@Override
	public void addChild(GeometraDrawing gd) {
		// Children that are not HoleDrawing are ignored.
		if (gd instanceof HoleDrawing) {
			HoleDrawing hd = (HoleDrawing) gd;
			if (holeDrawings == null) {
				holeDrawings = new ArrayList<HoleDrawing>();
			}
			holeDrawings.add(hd);

		}

	}

	@Override
	public GeometraDrawing getActiveChild() {
		return null;
	}

	@Override
	public List<HoleDrawing> getChildren() {
		return holeDrawings;
	}

	@Override
	public int indexOfChild(GeometraDrawing child) {
		return holeDrawings.indexOf(child);
	}

	@Override
	public void removeChild(GeometraDrawing toBeRemoved) {
		// Throws ClassCastException for children that are not HoleDrawing.
		holeDrawings.remove((HoleDrawing) toBeRemoved);
	}

	@Override
	public int getChildCount() {
		return holeDrawings.size();
	}

	@Override
	public GeometraDrawing getChild(int index) {
		return holeDrawings.get(index);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Replaces the copied list with clones of each hole, in the same order, so the copy shares
		// no holes.
		SquareDrawing sq = (SquareDrawing) super.clone();
		HoleDrawing[] originalHoles = new HoleDrawing[holeDrawings.size()];

		holeDrawings.toArray(originalHoles);

		List<HoleDrawing> hDrawings = new ArrayList<HoleDrawing>();

		for (int i = 0; i < originalHoles.length; i++) {
			hDrawings.add((HoleDrawing) originalHoles[i].clone());
		}

		sq.holeDrawings = hDrawings;

		return sq;
	}

}
