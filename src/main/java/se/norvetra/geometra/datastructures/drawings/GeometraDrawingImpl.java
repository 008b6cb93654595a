package se.norvetra.geometra.datastructures.drawings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.struct.GeometraShape;

import se.norvetra.geometra.datastructures.GeometraProperties;

/**
 * Base for drawings whose points are in blueprint coordinates. The path fields are transient and
 * are rebuilt from points by buildPath, so after any change to points buildPath must run before
 * painting or hit-testing.
 */
public abstract class GeometraDrawingImpl implements GeometraDrawing,
												 	 Cloneable
{
	
	public transient boolean isDescriptionSet = false;
	
	private String description;

	public static final transient double FONT_SIZE_MOD = 1.0;

	/**
	 * Built once and shared by all drawings, which pass it to Graphics2D.setRenderingHints.
	 */
	protected static final Map<RenderingHints.Key, Object> GEOMETRA_RENDER_HINTS = getRenderingHints();
	
	private int angle;
	private double drawingHeight;
	private String areaMod;
	private String wallSurfaceMod;
	private String lengthMod;
	private String volumeMod;
	private boolean show2D;
	private boolean show3D;
	private Color smartColor;
	private Color color;
	protected boolean isClosed;
	protected boolean isFilled;
	private transient boolean isVisible;
	private transient BlueprintPage parent;
	private transient Point centerPoint;
	/**
	 * Holds the drawing's live vertices in blueprint coordinates; paintVertices and getVertex
	 * transform them to screen coordinates.
	 */
	public List<Point2D> points;
	
	protected transient GeneralPath path;
	protected transient GeneralPath altPath;
	protected transient Font drawingFont;
	
	//Used by the PaintManager and the SmartDrawingManager.
	//Contains a transformed copy of the drawing's path. 
	//Always relative to the components Affine Transform and Graphical Information
	protected transient GeneralPath transformedPath;

	protected GeometraDrawingImpl()
	{
		centerPoint = null;
		points = new ArrayList<Point2D>();
		
		areaMod = "";
		wallSurfaceMod = "";
		lengthMod = "";
		volumeMod = "";
		
		angle = 0;
		isClosed = false;
		isFilled = false;
		isVisible = true;
		smartColor = Color.BLUE;
		color = GeometraProperties.getProjectColor();
		
		path = new GeneralPath();
		altPath = new GeneralPath();
		
		
	}

	/**
	 * Moves every vertex in place, so anyone holding these Point2D objects sees the move. Example:
	 * (10,5) moved by (2,-3) becomes (12,2). The path is then rebuilt to match.
	 */
	public void moveDrawing(Point2D deltaMove)
	{
		for (Point2D point : points) 
		{
			point.setLocation(point.getX() + deltaMove.getX(), point.getY() + deltaMove.getY());
		}
		this.buildPath();
	}
	
	/**
	 * Controls the cloning of drawings.
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone is shallow: path, altPath, transformedPath, parent and centerPoint still
		// refer to the original's objects. color and smartColor must be non-null here, since each
		// is copied through a constructor; a description never set stays null.
		GeometraDrawingImpl gdi = (GeometraDrawingImpl) super.clone();
		gdi.angle = new Integer(this.angle);
		gdi.areaMod = new String(this.areaMod);
		gdi.color = new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), this.color.getAlpha());
		gdi.description = this.description;
		gdi.drawingHeight = new Double(this.drawingHeight);
		gdi.isClosed = new Boolean(this.isClosed);
		gdi.isFilled = new Boolean(this.isFilled);
		gdi.lengthMod = new String(this.lengthMod);
		// Points are cloned one by one so that moving the copy leaves the original in place.
		Point2D[] originalPoints = new Point2D[this.points.size()];
		this.points.toArray(originalPoints);
		ArrayList<Point2D> al = new ArrayList<Point2D>();
		for (int i = 0; i < originalPoints.length; i++) 
		{
			al.add((Point2D) (originalPoints[i].clone()));
		}
		gdi.points = al;
		gdi.show2D = new Boolean(this.show2D);
		gdi.show3D = new Boolean(this.show3D);
		gdi.smartColor = new Color(this.smartColor.getRed(), this.smartColor.getGreen(), this.smartColor.getBlue(), this.smartColor.getAlpha());
		gdi.volumeMod = new String(this.volumeMod);
		gdi.wallSurfaceMod = new String(this.wallSurfaceMod);
		
		
		return gdi;
	}
	
	public abstract void init();
	
	/**
	 * Basic rendering hints used when painting drawings.
	 * @return the rendering hints
	 */
	private static Map<RenderingHints.Key, Object> getRenderingHints() 
	{
		Map<RenderingHints.Key, Object> m = new HashMap<RenderingHints.Key, Object>();
		m.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		m.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		m.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		m.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
		m.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		m.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		m.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		m.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
		m.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return m;
	}
	
	public abstract void setClosed(boolean isClosed);

	public abstract void setFilled(boolean isFilled);

	public abstract boolean isFilled();

	public abstract double getArea();

	public abstract double getDistance();
	
	public abstract Rectangle getRectangle();

	public abstract void addPoint(Point2D point);

	public abstract void buildPath();

	public abstract void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip);

	public abstract void paintAsSmartDrawing(Graphics2D g, BlueprintPage base, Rectangle clip);

	public void setStrokeWidth(float width)
	{}

	public void setDescription(String s)
	{
		this.description = s;
	}
	
	/**
	 * Tests if the drawings path contains the given Point2D. Useful to
	 * determine if user has clicked on a drawing. 
	 */
	public boolean contains(Point2D point)
	{
		// The incoming point is in component coordinates and the path is in blueprint coordinates,
		// so it is converted first; a parent must be set.
		Point2D newPoint = getParent().componentToBlueprint(point);
		
		return path.contains(newPoint);
	}
	
	public boolean boundsContains(Point2D point)
	{
		Point2D newPoint = getParent().componentToBlueprint(point);
		
		return path.getBounds2D().contains(newPoint);
	}
	
	/**
	 * Help-method to position properly at given center, by calculating the
	 * shapes bounds. First a position just below the center is examined, if
	 * not suitable a position on each side is examined.
	 * If the drawings path does not contain our shape inside either,
	 * just place it on top of the center.
	 * 
	 * @param bounds
	 * @param size
	 * @param center
	 * @return the positioned shape
	 */
	protected GeometraShape getGeometraShape(Rectangle2D bounds, int size, 
											 Point2D center)
	{
		// Candidates are tested against transformedPath, which must be built and in the same
		// coordinates as center. Example: width 40, size 12, center (100,50) gives newX 80; tries
		// (80,62), then (59,50), then (101,50), else (80,50).
		double stringSize = bounds.getWidth();
		int fontSize = size;
		double newX = center.getX() - stringSize / 2.0;
		double newY = center.getY();
		
		GeometraShape shape = new GeometraShape(newX, newY, stringSize, fontSize);
	
		//First check if next line can be applied
		
		shape.setRect(newX, newY + fontSize, stringSize, fontSize);
		if(transformedPath.contains(shape))
		{
			return shape;
		}
		shape.setRect(newX - Math.round(stringSize / 2.0) - 1, newY, stringSize, fontSize);
		if(transformedPath.contains(shape))
		{
			return shape;
		}
		shape.setRect(newX + Math.round(stringSize / 2.0) + 1, newY, stringSize, fontSize);
		if(transformedPath.contains(shape))
		{
			return shape;
		}
		
		//If everything fails just position just at center
		shape.setRect(newX, newY, stringSize, fontSize); 
		return shape;
	}
	
	/**
	 * Removes last position
	 */
	public void removeLastPoint()
	{
		// An empty drawing gives index -1 and the remove throws.
		int indexToBeRemoved = points.size() - 1;
		points.remove(indexToBeRemoved);
		this.buildPath();
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setHeight(double height)
	{
		this.drawingHeight = height;
	}

	public double getHeight()
	{
		return drawingHeight;
	}

	public Color getColor()
	{
		return color;
	}

	public Color getSmartDrawingColor()
	{
		return smartColor;
	}

	public void setColor(Color newColor)
	{
		color = newColor;
	}

	public BlueprintPage getParent()
	{
		return parent;
	}

	public int getAngle()
	{
		return angle;
	}

	public void setAngle(int degrees)
	{
		angle = degrees;
	}

	public void setParent(BlueprintPage parent)
	{
		this.parent = parent;
	}

	public void setSmartDrawingColor(Color newColor)
	{
		smartColor = newColor;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean visible)
	{
		this.isVisible = visible;
	}

	public boolean isClosed()
	{
		return isClosed;
	}

	public boolean isThreeDimensionsVisible()
	{
		return show3D;
	}

	public boolean isTwoDimensionsVisible()
	{
		return show2D;
	}

	public void setTwoDimensionsVisible(boolean isTwoDimensionsVisible)
	{
		this.show2D = isTwoDimensionsVisible;
	}

	public void setThreeDimensionsVisible(boolean isThreeDimensionsVisible)
	{
		this.show3D = isThreeDimensionsVisible;
	}

	public void setCenterPoint(Point p)
	{
		centerPoint = p;
	}

	public Point getCenterPoint()
	{
		return centerPoint;
	}

	public boolean isCloseTo(Point2D point)
	{
		for (Point2D vertex : points)
		{
			// Compares against raw blueprint vertices, so the 5.0 tolerance is in whatever
			// coordinates the caller passes.
			if (point.distance(vertex) < 5.0)
			{
				return true;
			}
		}
		return false;
	}

	public Point2D getVertex(Point2D coord)
	{
		for (Point2D vertex : points)
		{
			// Compared in component coordinates, so the 5.0 tolerance is in screen pixels. The
			// live vertex is returned, not a copy, so a caller moving it must rebuild the path.
			Point2D tempPoint = blueprintToComponent(vertex);
			if (coord.distance(tempPoint) < 5.0)
			{
				return vertex;
			}
		}
		return null;
	}

	public void paintDistances(Graphics2D g, BlueprintPage base, BlueprintPage.ViewingState state)
	{
		
	}

	/**
	 * A length-4 array gets only the linear part of the matrix, without translation; the result is
	 * its largest absolute entry. Example: scale 2 rotated 90 degrees gives {0,2,-2,0}, so 2.
	 */
	protected double getScaleFactor(AffineTransform at)
	{
		double maxValue = 0;
		double[] flatmatrix =
		{ 0, 0, 0, 0 };
		at.getMatrix(flatmatrix);
		for (double value : flatmatrix)
		{
			value = Math.abs(value);
			if (value > maxValue)
			{
				maxValue = value;
			}
		}
		return maxValue;
	}
	
	/**
	 * Paints the drawings vertices to the documents graphics.
	 * @param g
	 * @param base
	 */
	public void paintVertices(Graphics2D g, BlueprintPage base)
	{
		g.setColor(getColor());
		for(Point2D vertexOnBlueprint : points)
		{
			Point2D vertexOnScreen = base.getAffineTransform().transform(vertexOnBlueprint,null);
			// Offsetting by 2 with a size of 5 places the handle square around the rounded screen
			// position of the vertex.
			g.drawRect((int)Math.round(vertexOnScreen.getX())-2, (int)Math.round(vertexOnScreen.getY())-2, 5, 5);
		}
	}
	
	public String toString()
	{
		return description;
	}
	
	public final String getAreaMod()
	{
		return this.areaMod;
	}
	
	public final String getDistanceMod()
	{
		return this.lengthMod;
	}
	
	public final String getVolumeMod()
	{
		return this.volumeMod;
	}
	
	public final String getWallSurfaceMod()
	{
		return this.wallSurfaceMod;
	}
	
	public final void setAreaMod(String dim)
	{
		this.areaMod = dim;
	}
	
	public final void setLengthMod(String dim)
	{
		this.lengthMod = dim;
	}
	
	public final void setVolumeMod(String dim)
	{
		this.volumeMod = dim;
	}
	
	public final void setWallSurfaceMod(String dim)
	{
		this.wallSurfaceMod = dim;
	}
	
	public double getVolume()
	{
		// Example: area 12 and height 2.5 give volume 30.
		return this.getHeight() * this.getArea();
	}
	
	public double getWallSurface()
	{
		return this.getDistance() * this.getHeight();
	}
	
	public void setHeight(String string)
	{
		try
		{
			// Accepts a comma as the decimal mark, so "2,5" sets 2.5. Unparseable text keeps the
			// previous height; a null string throws before the try can catch it.
			String newHeight = string.replace(',','.');
			Double d = new Double(newHeight);
			this.drawingHeight = d.doubleValue();
		}catch(NumberFormatException nfe)
		{
			//keep oldHeight. The String isn't replaceable
		}
	}
	/**
	 * Convenience method for translating coordinates from blueprint to component
	 * @param point The point in blueprint coordinates
	 * @return The point in component coordinates
	 */
	protected Point2D blueprintToComponent(Point2D point)
	{
		return this.getParent().blueprintToComponent(point);
	}
	
	/**
	 * Convenience method for translating coordinates from component to blueprint
	 * @param point The point in component coordinates
	 * @return The point in blueprint coordinates
	 */
	protected Point2D componentToBlueprint(Point2D point)
	{
		return this.getParent().componentToBlueprint(point);
	}
	
	public abstract Line2D getLine(Point2D point);

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Only description and points count, matching equals. Moving or editing points changes the
		// hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: a GeometraScale never equals a drawing of another subclass.
		if (getClass() != obj.getClass())
			return false;
		GeometraDrawingImpl other = (GeometraDrawingImpl) obj;
		if (description == null)
		{
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (points == null)
		{
			if (other.points != null)
				return false;
		} else if (!points.equals(other.points))
			return false;
		return true;
	}
	
	public List<Point2D> getPoints()
	{
		// Returns clones, so editing the result never changes the drawing. GeometraScale overrides
		// this to return the live list.
		List<Point2D> list = new ArrayList<Point2D>(points.size());
		for(Point2D p : points)
		{
			list.add((Point2D)p.clone());
		}
		return list;
	}
	
	public int size()
	{
		return points.size();
	}

	public int numberOfDrawings()
	{
		return 1;
	}

}
