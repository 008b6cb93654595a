/*
 * Represents a two-point measuring scale on a blueprint page and converts blueprint lengths and
 * areas into real-world values. setDescription parses the user's real length into realDistance,
 * and scaleToReal and scaleToRealArea divide by the blueprint distance between the two points.
 * buildPath turns those points into a main line, end bars and arrow heads, and refreshes the
 * center point. paintDrawing strokes that path through the page's affine transform at a fixed
 * width of 3. Unlike the base class, the points list is handed out and replaced directly.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraLine;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

public class GeometraScale extends GeometraDrawingImpl implements ScaleDrawing
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 1 until a real length is set, so scaleToReal then returns blueprint distance divided
	 * by the scale's own length.
	 */
	private double realDistance = 1;
	private transient BasicStroke scaleStroke = new BasicStroke(3.0f);

	/**
	 * Looked up once when the class loads, so a missing bundle or key fails class initialization.
	 */
	private static final String defaultName = ResourceBundle.getBundle(
													"se/norvetra/Geometra")
													.getString(
														"DRAWING_SCALE");

	private static final String units = "meter";
	private boolean isRealDistanceSet = false;
	
	/**
	 * Empty constructor, all instance-variables keep their default values
	 */
	public GeometraScale()
	{
		// Leaves points empty, so buildPath, scaleToReal and moveScaleDrawing throw until two
		// points are added.
		super();
	}

	public GeometraScale(BlueprintPage page)
	{
		super();
		super.points.add(new Point2D.Double(20,20));
		super.points.add(new Point2D.Double(40,40));
		super.setParent(page);
		super.setDescription(defaultName);
		this.setVisible(true);
		this.buildPath();
		this.setClosed(true);
		super.setColor(Color.RED);
	}

	public GeometraScale(GeometraScale sd)
	{
		super();
		// The two Point2D objects are shared with sd, not copied, so moving a point in place on
		// one scale also moves it on the other.
		super.points.add(sd.points.get(0));
		super.points.add(sd.points.get(1));
		super.setParent(sd.getParent());
		super.setDescription(sd.getDescription());
		this.setVisible(true);
		this.buildPath();
		this.setClosed(true);
		super.setColor(Color.RED);
		realDistance = sd.realDistance;
		isRealDistanceSet = sd.isRealDistanceSet;
	}

	public Object clone() throws CloneNotSupportedException
	{
		// Scales are duplicated only through the copy constructor.
		throw new CloneNotSupportedException();
	}
	
	/**
	 * A comma counts as a decimal mark, so "2,5" sets realDistance to 2.5. On any failure,
	 * including null, it throws before anything changes. The description, realDistance and the
	 * flag all keep their old values.
	 */
	public void setDescription(String str) throws IllegalArgumentException
	{
		try
		{
			String tempString = str.replace(',','.');
			double scaleDrawingLength = Double.parseDouble(tempString);
			this.setRealDistance(scaleDrawingLength);
		}catch(Exception e)
		{
			throw new IllegalArgumentException();
		}
		super.setDescription(str);
		isRealDistanceSet = true;
	}
	
	
	/**
	 * The given point becomes the first point, and the second keeps the offset from the left-most
	 * old point. Example: old points (40,40) and (20,20) give an offset of (20,20), so moving to
	 * (100,50) yields (100,50) and (120,70).
	 */
	public void moveScaleDrawing(Point2D point)
	{
		Point2D p1 = points.get(0);
		Point2D p2 = points.get(1);
		Point2D pickedPoint, differencePoint;
		if(p1.getX() > p2.getX())
		{
			pickedPoint = p2;
			differencePoint = p1;
		}else
		{
			pickedPoint = p1;
			differencePoint = p2;
		}
		
		double newX = differencePoint.getX() - pickedPoint.getX();
		double newY = differencePoint.getY() - pickedPoint.getY();
		Point2D newPoint = new Point2D.Double(newX+point.getX(),newY+point.getY());
		points.clear();
		points.add(point);
		points.add(newPoint);
		buildPath();
	}

	public Rectangle getRectangle()
	{
		return null;
	}

	public void addPoint(Point2D point)
	{
		
	}

	public void buildPath()
	{
		// path and altPath are transient, so they are rebuilt here after deserialization.
		if (path == null)
		{
			path = new GeneralPath();
			altPath = new GeneralPath();
		}
		// Always clear the old path
		path.reset();
		// Main line between the two points, a cross bar at each end
		// and arrow heads pointing outwards at both ends

		Point2D pStart = points.get(0);
		Point2D pEnd = points.get(1);

		path.moveTo((float) pStart.getX(), (float) pStart.getY());
		path.lineTo((float) pEnd.getX(), (float) pEnd.getY());
		// For a horizontal line the angle is 0, so each end bar runs from 10 above to 10 below its
		// point. The ±45° strokes form the arrow heads.
		double angle = Math.atan2(pEnd.getY() - pStart.getY(), pEnd.getX()
				- pStart.getX());

		path.moveTo((float) (pStart.getX() + 10 * Math.cos(angle - Math.PI / 2)),
				(float) (pStart.getY() + 10 * Math.sin(angle - Math.PI / 2)));
		path.lineTo((float) (pStart.getX() + 10 * Math.cos(angle + Math.PI / 2)),
				(float) (pStart.getY() + 10 * Math.sin(angle + Math.PI / 2)));

		path.moveTo((float) (pEnd.getX() + 10 * Math.cos(angle - Math.PI / 2)),
				(float) (pEnd.getY() + 10 * Math.sin(angle - Math.PI / 2)));
		path.lineTo((float) (pEnd.getX() + 10 * Math.cos(angle + Math.PI / 2)),
				(float) (pEnd.getY() + 10 * Math.sin(angle + Math.PI / 2)));

		path.moveTo((float) pStart.getX(), (float) pStart.getY());
		path.lineTo(
				(float) (pStart.getX() + 10 * Math.cos(angle + Math.PI / 4)),
				(float) (pStart.getY() + 10 * Math.sin(angle + Math.PI / 4)));

		path.moveTo((float) pStart.getX(), (float) pStart.getY());
		path.lineTo(
				(float) (pStart.getX() + 10 * Math.cos(angle - Math.PI / 4)),
				(float) (pStart.getY() + 10 * Math.sin(angle - Math.PI / 4)));

		path.moveTo((float) pEnd.getX(), (float) pEnd.getY());
		path.lineTo(
				(float) (pEnd.getX() - 10 * Math.cos(angle + Math.PI / 4)),
				(float) (pEnd.getY() - 10 * Math.sin(angle + Math.PI / 4)));

		path.moveTo((float) pEnd.getX(), (float) pEnd.getY());
		path.lineTo(
				(float) (pEnd.getX() - 10 * Math.cos(angle - Math.PI / 4)),
				(float) (pEnd.getY() - 10 * Math.sin(angle - Math.PI / 4)));

		// Recomputed on every rebuild, so the center follows any move or point change.
		this.setCenterPoint(createCenterPoint());
	}

	/**
	 * Takes the middle of the points' bounding box, truncated toward zero. Example: (20,20) and
	 * (41,41) give 30.5, which becomes (30,30).
	 */
	private Point createCenterPoint()
	{
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		for (Point2D point : points)
		{
			if (point.getX() < minX)
			{
				minX = point.getX();
			}
			if (point.getY() < minY)
			{
				minY = point.getY();
			}
			if (point.getX() > maxX)
			{
				maxX = point.getX();
			}
			if (point.getY() > maxY)
			{
				maxY = point.getY();
			}
		}
		double xDistance = maxX - minX;
		double yDistance = maxY - minY;
		Double xCor = new Double(minX + xDistance / 2);
		Double yCor = new Double(minY + yDistance / 2);
		return new Point(xCor.intValue(), yCor.intValue());
	}

	public void paintDrawing(Graphics2D g, BlueprintPage base,
														Rectangle clip)
	{
		g.setRenderingHints(GEOMETRA_RENDER_HINTS);
		g.setColor(super.getColor());
		g.setStroke(scaleStroke);

		if (path == null)
		{
			path = new GeneralPath();
			altPath = new GeneralPath();
			this.buildPath();
		}

		// Works on a copy, so the stored path stays in blueprint coordinates.
		GeneralPath p = (GeneralPath) path.clone();
		AffineTransform affineTransform = base.getAffineTransform();
		p.transform(affineTransform);
		g.draw(p);
		p = (GeneralPath) altPath.clone();
		p.transform(affineTransform);
		g.draw(p);
		
	}
	
	public void paintVertices(Graphics2D g, BlueprintPage base)
	{
		
	}

	public void setClosed(boolean isClosed)
	{
		super.isClosed = isClosed;
	}

	public double scaleToReal(double distance)
	{
		// Example: points (20,20) and (40,40) are about 28.28 apart. With realDistance 5, a length
		// of 56.57 gives 10. If the two points coincide, the result is infinite or NaN.
		return ((distance * realDistance)/(points.get(0).distance(points.get(1))));
	}

	public double scaleToRealArea(double area)
	{
		// Area scales with the square of the length ratio. In the example above the ratio is about
		// 0.177, so an area of 800 gives 25.
		double scaleDistance = (realDistance)/(points.get(0).distance(points.get(1)));
		double power2 = Math.pow(scaleDistance, 2);
		return area * power2;
	}
	
	/**
	 * Hit-tests with a 5-pixel tolerance in component coordinates, but returns the matched segment
	 * in blueprint coordinates. With two points, the closing segment is the same pair reversed.
	 */
	public Line2D getLine(Point2D coord)
	{
		GeometraLine line = new GeometraLine();
		for (int i = 0; i < points.size() - 1; i++)
		{
			Point2D p1 = this.blueprintToComponent(points.get(i));
			Point2D p2 = this.blueprintToComponent(points.get(i + 1));
			line.setLine(p1, p2);
			if (line.ptSegDist(coord) < 5.0)
			{
				line.setLine(points.get(i), points.get(i + 1));
				return line;
			}
		}
		if (points.size() != 0)
		{
			line.setLine(this.blueprintToComponent(points.get(points.size() - 1)),
					this.blueprintToComponent(points.get(0)));
			if (line.ptSegDist(coord) < 5.0)
			{
				line.setLine(points.get(points.size() - 1), points.get(0));
				return line;
			}
		}
		return null;
	}

	public void setRealDistance(double newValue)
	{
		this.realDistance = newValue;
	}
	
	/**
	 * Appends the unit even when the description is still the default name.
	 */
	public String toString()
	{
		return this.getDescription() + " " + units;
	}
	
	// Scale drawings always visible
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * @return Returns the realDistance.
	 */
	public double getRealDistance()
	{
		return this.realDistance;
	}

	public double getArea()
	{
		return 0;
	}

	public boolean isFilled()
	{
		return isFilled;
	}

	public void setFilled(boolean isFilled)
	{
		
	}

	public double getDistance()
	{
		return 0;
	}

	public String getAreaString()
	{
		return "0";
	}
	
	public String getDistanceString()
	{
		return "";
	}

	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base, Rectangle clip)
	{
	//Nothing to paint for scale drawings
	}

	/**
	 * Recreates the transient stroke after deserialization.
	 */
	public void init()
	{
		if(scaleStroke == null)
		{
			scaleStroke = new BasicStroke(3.0f);
		}
	}
	
	public void setStrokeWidth(float width)
	{
		//Always 3.0f, so no width alters
	}

	/**
	 * Returns the live list, so changes by the caller alter the scale without rebuilding its path.
	 */
	public List<Point2D> getPoints()
	{
		return super.points;
	}

	/**
	 * Stores the caller's list itself; it needs at least two points for buildPath and the
	 * conversions.
	 */
	public void setPoints(List<Point2D> points)
	{
		super.points = points;
	}

	@Override
	public boolean isRealDistanceSet()
	{
		// True only after a successful setDescription, or when copied from a scale where it was
		// already set.
		return this.isRealDistanceSet;
	}
}
