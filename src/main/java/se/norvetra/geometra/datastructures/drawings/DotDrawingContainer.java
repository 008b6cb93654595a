/*
 * Holds the dots placed together as one dot drawing on a page and hands work on to them. Painting,
 * colour and init go to each dot, while addPoint goes only to the active dot, the one most
 * recently added. addChild must supply a dot before addPoint is called, as addPoint uses the
 * active dot directly. Area and distance are zero, fill is off, and the count of drawings is the
 * number of dots.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

/**
 * Klassen beskriver en datastruktur av punktobjekt som tillsammans beskriver
 * en helhet.
 */
public class DotDrawingContainer extends GeometraDrawingImpl implements
		GeometraContainer
{
	private static final long serialVersionUID = 1L;

	/**
	 * The most recent dot passed to addChild, or the last one left when it is removed. It receives
	 * every addPoint call.
	 */
	private DotDrawing activeDrawing;
	/**
	 * Dots in insertion order; getChildren hands out this same list, so changes made through it
	 * show here.
	 */
	private final List<DotDrawing> dotDrawingVector;

	public DotDrawingContainer()
	{
		super();
		dotDrawingVector = new ArrayList<>();
	}

	/**
	 * Unlike the no-argument constructor, also sets the page and a description from the
	 * DRAWING_DOT resource key, which each dot reports as its own.
	 */
	public DotDrawingContainer(BlueprintPage page)
	{
		dotDrawingVector = new ArrayList<>();
		setParent(page);
		super.setDescription(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("DRAWING_DOT"));
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	@Override
	public void init()
	{
		// Passing this as owner re-links each dot before it rebuilds its path.
		for (DotDrawing cd : dotDrawingVector)
			cd.init(this);
	}

	@Override
	public void addPoint(Point2D point)
	{
		activeDrawing.addPoint(point);
	}

	@Override
	public void buildPath()
	{
	}

	@Override
	public void setStrokeWidth(float width)
	{
		// Not to be used.
	}

	@Override
	public double getArea()
	{
		return 0;
	}

	public String getAreaString()
	{
		return "0";
	}

	@Override
	public double getDistance()
	{
		return 0;
	}

	public String getDistanceString()
	{
		return "";
	}

	@Override
	public Line2D getLine(Point2D coord)
	{
		return null;
	}

	/**
	 * @return antalet punktobjekt
	 */
	public int getNumberOfDotDrawings()
	{
		return dotDrawingVector.size();
	}

	@Override 
	public Rectangle getRectangle()
	{
		return null;
	}

	@Override
	public boolean isFilled()
	{
		return false;
	}

	@Override
	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip)
	{
		paintDrawing(g, base, clip);
	}

	@Override
	public void paintDistances(Graphics2D g, BlueprintPage base,
			BlueprintPage.ViewingState state)
	{
		// Ej aktuell metod
	}

	@Override
	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip)
	{
		for (DotDrawing dd : dotDrawingVector)
			dd.paintDrawing(g, base, clip);
	}

	@Override
	public void setClosed(boolean b)
	{
		super.isClosed = b;
	}

	@Override
	public void setColor(Color c)
	{
		// Colour goes only to the dots present now; the container's own colour and dots added
		// later are untouched.
		for (DotDrawing d : dotDrawingVector)
			d.setColor(c);
	}

	@Override
	public void setFilled(boolean b)
	{
	}

	@Override
	public String toString()
	{
		return super.getDescription();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// The value includes the current dots, so it changes as dots are added or removed, while
		// equals below matches only the same object.
		int result = super.hashCode();
		result = prime * result
				+ ((dotDrawingVector == null) ? 0 : dotDrawingVector.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		return false;
	}

	@Override
	public void addChild(GeometraDrawing gd)
	{
		// Anything that is not a DotDrawing is ignored silently; a dot is appended and becomes the
		// target of addPoint.
		if (gd instanceof DotDrawing)
		{
			DotDrawing dd = (DotDrawing) gd;
			this.dotDrawingVector.add(dd);
			activeDrawing = dd;
		}
	}

	@Override
	public GeometraDrawing getActiveChild()
	{
		return activeDrawing;
	}

	@Override
	public GeometraDrawing getChild(int index)
	{
		return dotDrawingVector.get(index);
	}

	@Override
	public int getChildCount()
	{
		return dotDrawingVector.size();
	}

	@Override
	public List<DotDrawing> getChildren()
	{
		return dotDrawingVector;
	}

	@Override
	public int indexOfChild(GeometraDrawing cd)
	{
		return dotDrawingVector.indexOf(cd);
	}

	@Override
	public void removeChild(GeometraDrawing toBeRemoved)
	{
		dotDrawingVector.remove(toBeRemoved);
		// When the active dot is removed, the last remaining dot becomes active, or none if the
		// list is empty. Example: with dots A, B, C and C active, removing C makes B active.
		if (toBeRemoved == activeDrawing)
			activeDrawing = dotDrawingVector.isEmpty() ? null : dotDrawingVector.get(dotDrawingVector.size() - 1);

	}

	@Override
	public int numberOfDrawings()
	{
		return getChildCount();
	}

}
