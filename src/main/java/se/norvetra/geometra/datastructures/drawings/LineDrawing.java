package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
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
import org.icepdf.ri.common.views.painting.drawings.GeometraLine;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.gui.main.Geometra;

/**
 * This class represents an open polyline drawn with a dotted stroke.
 * 
 */
public class LineDrawing extends GeometraDrawingImpl {

	private static final long serialVersionUID = 1L;

	private GeometraLine line;
	private static int counter = 0;

	private Point centerPoint;
	/**
	 * Hit-test tolerance for getLine, in the same units as the coordinates being compared.
	 */
	private final double distanceDifference = 5d; // used for finding a
													// specific line

	private float lineWidth = 2f;

	private transient Stroke dottedStroke = getStroke();

	/**
	 * Rebuilds the transient stroke after deserialization, using the lineWidth that was read back.
	 */
	private final Object readResolve() {
		dottedStroke = getStroke();
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * Dash pattern 4 on and 2 off at the current lineWidth. It must be rebuilt whenever lineWidth
	 * changes, as setStrokeWidth does.
	 */
	private Stroke getStroke() {
		return new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 1f, new float[] { 4f, 2f }, 0f);
	}

	/**
	 * { @inheritDoc }
	 */
	public void init() {
		if (dottedStroke == null)
			dottedStroke = getStroke();
		this.path = new GeneralPath();
		this.altPath = new GeneralPath();
		buildPath();
	}

	/*
	 * Initialize a drawing.
	 */
	public LineDrawing() {
	}

	/**
	 * Constructs a LineDrawing with page as parent.
	 */
	public LineDrawing(BlueprintPage page) {
		this.setParent(page);
		// The counter is static and shared by all lines, and it is not serialized. Numbering
		// restarts with each run.
		counter++;
		setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_LINE_SHORT")
				+ counter);
		setVisible(true);

	}

	/**
	 * Constructor used for copying a LineDrawing into another drawable
	 * container. The new line takes the width of ld but starts with no points.
	 */
	public LineDrawing(LineDrawing ld, BlueprintPage page) {
		this.setParent(page);
		setStrokeWidth(ld.getLineWidth());
		counter++;
		setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_LINE_SHORT")
				+ counter);
		setVisible(true);
	}

	public Rectangle getRectangle() {
		return path.getBounds();
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public void addPoint(Point2D point) {

		if (!isClosed) {
			points.add(componentToBlueprint(point));
			buildPath();
		}
	}

	/**
	 * This method MUST always be called manually, after creating a Drawing
	 */
	public void buildPath() {

		// create general path
		path.reset();
		if (points.size() > 0) {

			// The first point is moved to and then lined to again, which gives a zero-length first
			// segment.
			path.moveTo((float) points.get(0).getX(), (float) points
					.get(0).getY());

			for (Point2D point : points) {
				path.lineTo((float) point.getX(), (float) point.getY());
			}

			// The center point is only updated when there is at least one point.
			centerPoint = createCenterPoint();
		}
	}

	/**
	 * Paints a dotted line
	 */
	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {
		g.setColor(getColor());
		paintTheDrawing(g, base, clip);
	}

	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip) {
		g.setColor(getSmartDrawingColor());
		paintTheDrawing(g, base, clip);
	}

	public void paintTheDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

		g.setRenderingHints(GEOMETRA_RENDER_HINTS);

		Stroke oldStroke = g.getStroke();
		g.setStroke(dottedStroke);

		if (path == null) {
			path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			buildPath();
		}
		// Painting uses a clone, so the stored path stays in blueprint coordinates.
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
		g.setStroke(oldStroke);
	}

	/**
	 * Sets the closed flag; a closed line accepts no more points.
	 */
	public void setClosed(boolean close) {
		super.isClosed = close;

	}

	/**
	 * This method returns the correct line object from the model, knowing
	 * one/two coordinates of the line.
	 * 
	 * @param coord
	 * @param blueprintPage
	 * @return The line that is at this coordinate.
	 */
	public Line2D getLine(Point2D coord, BlueprintPage blueprintPage) {
		// Segments are compared in stored blueprint coordinates, and the first one within the
		// tolerance wins. The segment from the last point back to the first is also tested, even
		// for an open line.
		GeometraLine line = new GeometraLine();

		for (int i = 0; i < points.size() - 1; i++) {

			Point2D p1 = points.get(i);
			Point2D p2 = points.get(i + 1);

			line.setLine(p1, p2);

			// Check if a coord is on a line, given a certain distanceDifference
			if (line.ptSegDist(coord) < distanceDifference) {
				line.setLine(points.get(i), points
						.get(i + 1));
				return line;
			}
		}
		if (points.size() != 0) {
			line.setLine(points.get(points.size() - 1), points.get(0));
			if (line.ptSegDist(coord) < distanceDifference) {
				return line;
			}
		}
		return null;
	}

	public double getArea() {
		return 0;
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void setFilled(boolean b) {
		// irrelevant for Line
	}

	/**
	 * The line is open, so only consecutive segments are summed and there is no closing edge.
	 * (0,0),(3,4),(3,10) gives 5 + 6 = 11 before scaling.
	 */
	public double getDistance() {
		double distanceSum = 0d;

		if (!points.isEmpty()) {

			for (int i = 0; i < points.size() - 1; i++) {
				Point2D start = points.get(i);
				Point2D end = points.get(i+1);
				distanceSum += getParent().scaleToReal(start.distance(end));
			}
		}
		return distanceSum;
	}

	/**
	 * Create the center point of this Drawing where the first area size will
	 * appear at the start.
	 */
	private Point createCenterPoint() {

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

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.icepdf.ri.common.views.painting.drawings.GeometraDrawing#paintDistances
	 * (java.awt.Graphics2D,
	 * org.icepdf.ri.common.views.painting.core.BlueprintPage,
	 * org.icepdf.ri.common.views.painting.core.BlueprintPage.ViewingState)
	 */
	public void paintDistances(Graphics2D g, BlueprintPage base,
			BlueprintPage.ViewingState state) {
		int originalSize = GeometraConfiguration.getFontSize();
		g.setRenderingHints(GEOMETRA_RENDER_HINTS);
		if (!points.isEmpty()) {

			String dimensionString;
			Font font = g.getFont();

			g.setColor(Color.BLACK);
			// Font size is the configured size plus the zoom scale factor, truncated: 10 + 1.6
			// gives 11.
			drawingFont = new Font(font.getName(), Font.BOLD, (int) (originalSize + getScaleFactor(base
					.getAffineTransform())
					* FONT_SIZE_MOD));
			g.setFont(drawingFont);

			for (int i = 0; i < points.size() - 1; i++) {
				Point2D start = points.get(i);
				Point2D end = points.get(i + 1);
				// Convert to real length
				double distance = base.scaleToReal(start.distance(end));
				// The wall surface of a segment is its real length times the height.
				double wall = distance * getHeight();
				if (state.equals(BlueprintPage.ViewingState.SHOW_2D)) {
					dimensionString = Geometra.standardFormat.format(distance);
				} else if (state.equals(BlueprintPage.ViewingState.SHOW_3D)) {
					dimensionString = "("
							+ Geometra.standardFormat.format(wall) + ")";
				} else if (state.equals(BlueprintPage.ViewingState.SHOW_ALL)) {
					dimensionString = Geometra.standardFormat.format(distance)
							+ " (" + Geometra.standardFormat.format(wall) + ")";
				} else {
					// An unrecognized viewing state shows its own name as the label.
					dimensionString = state.toString();
				}
				// The label sits at the segment midpoint, mapped to screen coordinates by the page
				// transform.
				Point2D center = new Point2D.Double(start.getX()
						+ (end.getX() - start.getX()) / 2, start.getY()
						+ (end.getY() - start.getY()) / 2);
				base.getAffineTransform().transform(center, center);
				g.drawString(dimensionString, (float) center.getX(),
						(float) center.getY());
			}
		}
	}

	@Override
	public void setStrokeWidth(float width) {
		this.lineWidth = width;
		dottedStroke = getStroke();
	}

	/**
	 * This method returns the correct line object from the model, knowing
	 * one/two coordinates of the line.
	 * 
	 * @param coord
	 * @return The line that is at this coordinate.
	 */
	public Line2D getLine(Point2D coord) {
		// coord is in component coordinates, so each segment is converted before the distance
		// test. The returned line holds the stored blueprint points.
		GeometraLine line = new GeometraLine();
		BlueprintPage page = this.getParent();
		for (int i = 0; i < points.size() - 1; i++) {

			Point2D p1 = page.blueprintToComponent(points.get(i));
			Point2D p2 = page.blueprintToComponent(points.get(i + 1));

			line.setLine(p1, p2);

			// Check if a coord is on a line, given a certain distanceDifference
			if (line.ptSegDist(coord) < distanceDifference) {
				line.setLine(points.get(i), points
						.get(i + 1));
				return line;
			}
		}
		// Special check for the segment from the last point back to the first
		if (!this.points.isEmpty()) {
			line.setLine(page.blueprintToComponent(points.get(points.size() - 1)),
					page.blueprintToComponent(points.get(0)));
			if (line.ptSegDist(coord) < distanceDifference) {
				line.setLine(points.get(points.size() - 1), points.get(0));
				return line;
			}
		}
		return null;
	}

}
