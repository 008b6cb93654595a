/*
 * Builds one small filled marker from a single click. addPoint reads the current shape from the
 * PaintingStateMachine singleton, converts the click to blueprint coordinates and lays out the
 * shape's corners around it; later clicks are ignored. buildPath turns the corners into a closed
 * GeneralPath, which paintDrawing moves by the page transform and fills. Description, text and
 * parent all come from the owning DotDrawingContainer, so the owner must be set before those are
 * used, or they throw NullPointerException. Area and distance are always zero.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.PaintingStateMachine;

/**
 * Klass som behandlar ett punktobjekt. Klassen lagrar alla hörnpunkter för att
 * bygga objektet.
 */
public class DotDrawing extends GeometraDrawingImpl
{
	private static final long serialVersionUID = 1L;

	/**
	 * Marker shapes addPoint can lay out; the shared state machine picks one per click.
	 */
	public enum DotState
	{

		SQUARE, CROSS, TRIANGLE, ROMB, HEXAGON
	};

	/**
	 * Integer middle of the corners' bounding box, set by the add methods and cached by
	 * getCenterPoint.
	 */
	private Point centerPoint;
	/**
	 * Side of the square marker in blueprint units; integer halving gives 4, the same reach the
	 * other shapes use.
	 */
	private final int DOTSIZE = 8;
	/**
	 * Transient, so it is null after deserialization; init and getStroke both re-create a default
	 * BasicStroke then.
	 */
	private transient BasicStroke dottedStroke = getStroke();
	private final int id = 0;
	/**
	 * Group this dot belongs to; the no-argument constructor leaves it null until init(owner) or
	 * setOwner sets it.
	 */
	private DotDrawingContainer owner;

	public DotDrawing()
	{
	}

	public DotDrawing(BlueprintPage page, DotDrawingContainer owner)
	{
		this.owner = owner;
		setParent(page);
		setVisible(true);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	@Override
	public String toString()
	{
		return owner.getDescription();
	}

	private BasicStroke getStroke()
	{
		if (dottedStroke == null)
			dottedStroke = new BasicStroke();
		return dottedStroke;
	}

	@Override
	public BlueprintPage getParent()
	{
		// The page reported is the owner's, not the one passed to setParent in the constructors.
		return owner.getParent();
	}

	/**
	 * Re-links the dot to its owner and then rebuilds the path from the stored corners.
	 */
	public void init(DotDrawingContainer owner)
	{
		this.owner = owner;
		init();
	}

	@Override
	public void init()
	{
		if (dottedStroke == null)
			dottedStroke = getStroke();
		// Fresh paths must exist before buildPath, which resets path and would fail on null.
		path = new GeneralPath();
		altPath = new GeneralPath();
		buildPath();
	}

	public DotDrawing(DotDrawing dd, BlueprintPage page)
	{
		// Only the owner is copied; corners and center are not carried over, so the copy draws
		// nothing until addPoint lays out a shape. Clearing isClosed changes nothing on screen, as
		// isClosed() always answers true.
		isClosed = false;
		owner = dd.owner;
		setParent(page);
	}

	/**
	 * Returnerar ägarens beskrivning.
	 * 
	 * @return info
	 */
	@Override
	public String getDescription()
	{
		return owner.getDescription();
	}

	@Override
	public void addPoint(Point2D inPoint)
	{
		// The shape comes from shared global state at click time and is not stored with the dot;
		// the default branch also lays out a square.
		DotState dotState = PaintingStateMachine.getInstance().getDotState();
		switch (dotState)
		{
		case SQUARE:
			addPointSquare(inPoint);
			break;
		case CROSS:
			addPointCross(inPoint);
			break;
		case TRIANGLE:
			addPointTriangle(inPoint);
			break;
		case ROMB:
			addPointRomb(inPoint);
			break;
		case HEXAGON:
			addPointHexagon(inPoint);
			break;
		default:
			addPointSquare(inPoint);
			break;
		}
	}

	/**
	 * Six corners: two on top and two on bottom at x plus or minus 2, and side tips at x plus or
	 * minus 4. Example: a click at (10,10) gives (8,14), (12,14), (14,10), (12,6), (8,6), (6,10)
	 * and center (10,10).
	 */
	public void addPointHexagon(Point2D inPoint)
	{
		Point2D point = componentToBlueprint(inPoint);
		double x = point.getX();
		double y = point.getY();
		Point2D p1;
		double outerOffset, innerOffset;
		// Only the first click shapes the marker; once corners exist each add method returns
		// without change.
		if (super.points.isEmpty())
		{
			outerOffset = 4;
			innerOffset = 2;

			p1 = new Point2D.Double(x - innerOffset, y + outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y + outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + outerOffset, y);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y - outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - innerOffset, y - outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - outerOffset, y);
			super.points.add(p1);

			centerPoint = createCenterPoint();
			buildPath();
		}
		else
		{
			return;
		}

	}

	public void addPointSquare(Point2D inPoint)
	{
		Point2D point = componentToBlueprint(inPoint);
		double x = point.getX();
		double y = point.getY();

		// Example: a click converted to (10,10) starts at (6,6) and yields (14,6), (14,14) and
		// (6,14), centered at (10,10).
		Point2D startPoint = new Point2D.Double(x - (DOTSIZE / 2),
				y - (DOTSIZE / 2));
		Point2D upperRight;
		Point2D lowerRight;
		Point2D lowerLeft;
		if (super.points.isEmpty())
		{
			super.points.add(startPoint);
			x = startPoint.getX();
			y = startPoint.getY();
			upperRight = new Point2D.Double(x + DOTSIZE, y);
			lowerRight = new Point2D.Double(x + DOTSIZE, y + DOTSIZE);
			lowerLeft = new Point2D.Double(x, y + DOTSIZE);

			super.points.add(upperRight);
			super.points.add(lowerRight);
			super.points.add(lowerLeft);

			centerPoint = createCenterPoint();
			buildPath();
		}
		else
		{
			return;
		}
	}

	/**
	 * Twelve corners trace a plus sign whose arms reach 4 units out and are 8/3 units wide, since
	 * the inner offset is 4/3.
	 */
	public void addPointCross(Point2D inPoint)
	{
		Point2D point = componentToBlueprint(inPoint);
		double x = point.getX();
		double y = point.getY();
		Point2D p1;
		double outerOffset, innerOffset;
		if (super.points.isEmpty())
		{
			outerOffset = 4;
			innerOffset = 4 / (double) 3;

			p1 = new Point2D.Double(x - outerOffset, y + innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - innerOffset, y + innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - innerOffset, y + outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y + outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y + innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + outerOffset, y + innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + outerOffset, y - innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y - innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + innerOffset, y - outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - innerOffset, y - outerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - innerOffset, y - innerOffset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - outerOffset, y - innerOffset);
			super.points.add(p1);

			centerPoint = createCenterPoint();
			buildPath();
		}
		else
		{
			return;
		}

	}

	/**
	 * Four corners 4 units above, right, below and left of the click, forming a diamond.
	 */
	public void addPointRomb(Point2D inPoint)
	{
		Point2D point = componentToBlueprint(inPoint);
		double x = point.getX();
		double y = point.getY();
		Point2D p1;
		double offset;
		if (super.points.isEmpty())
		{
			offset = 4;

			p1 = new Point2D.Double(x, y + offset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + offset, y);
			super.points.add(p1);

			p1 = new Point2D.Double(x, y - offset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - offset, y);
			super.points.add(p1);

			centerPoint = createCenterPoint();
			buildPath();
		}
		else
		{
			return;
		}

	}

	/**
	 * Three corners, one at y + 4 and two at y - 4 with x plus or minus 4, so the bounding-box
	 * center lands on the click.
	 */
	public void addPointTriangle(Point2D inPoint)
	{
		Point2D point = componentToBlueprint(inPoint);
		double x = point.getX();
		double y = point.getY();
		Point2D p1;
		double offset;
		if (super.points.isEmpty())
		{
			offset = 4;

			p1 = new Point2D.Double(x, y + offset);
			super.points.add(p1);

			p1 = new Point2D.Double(x + offset, y - offset);
			super.points.add(p1);

			p1 = new Point2D.Double(x - offset, y - offset);
			super.points.add(p1);

			centerPoint = createCenterPoint();
			buildPath();
		}
		else
		{
			return;
		}
	}

	@Override
	public void buildPath()
	{
		// Starts at the first corner, draws a line to every corner including the first again, and
		// closes the path because isClosed always answers true. Coordinates are narrowed to float,
		// and path must already exist.
		path.reset();
		if (points.size() > 0)
			path.moveTo((float) points.get(0).getX(), (float) points.get(0)
					.getY());
		for (Point2D point : points)
		{
			path.lineTo((float) point.getX(), (float) point.getY());
		}
		if (isClosed())
			path.closePath();

	}

	@Override
	public void setStrokeWidth(float width)
	{
		// NOT TO BE USED!!
	}

	/*
	 * Skapar en center-punkt av punkterna.
	 */
	private Point createCenterPoint()
	{
		// The extremes start at opposite ends of the double range so the first corner replaces
		// them. With no corners, maxX - minX overflows to negative infinity and both coordinates
		// become Integer.MIN_VALUE.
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
		Double xCor = new Double(minX + (xDistance / 2));
		Double yCor = new Double(minY + (yDistance / 2));
		// intValue truncates toward zero. Example: corners spanning x from 6 to 15 give 10.5,
		// stored as 10.
		return new Point(xCor.intValue(), yCor.intValue());
	}

	public GeneralPath getAltPath()
	{
		return null;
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
	public Point getCenterPoint()
	{
		// Computed on first request when no add method has set it yet.
		if (centerPoint == null)
		{
			centerPoint = createCenterPoint();
		}
		return centerPoint;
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

	public int getID()
	{
		return 0;
	}

	@Override
	public Line2D getLine(Point2D coord)
	{
		return null;
	}

	public DotDrawingContainer getOwner()
	{
		return owner;
	}

	@Override
	public Rectangle getRectangle()
	{
		return null;
	}

	@Override
	public boolean isClosed()
	{
		return true;
	}

	@Override
	public boolean isFilled()
	{
		// Always filled, so paintDrawing fills and never just outlines; setFilled and setClosed
		// cannot change this.
		return true;
	}

	@Override
	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip)
	{
	}

	@Override
	public void paintDistances(Graphics2D g, BlueprintPage base,
			BlueprintPage.ViewingState state)
	{

	}

	@Override
	public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip)
	{
		g.setColor(getColor());
		g.setStroke(getStroke());
		// A dot that was never initialised gets its path built on first paint.
		if (path == null)
		{
			path = new GeneralPath();
			buildPath();
		}
		// Works on a copy so the stored path stays in blueprint coordinates; only the copy is
		// moved by the page's affine transform.
		GeneralPath p = (GeneralPath) path.clone();
		p.transform(base.getAffineTransform());

		if (isFilled())
		{
			g.fill(p);
		}
		else
		{
			g.draw(p);
		}

	}

	@Override
	public void paintVertices(Graphics2D g, BlueprintPage base)
	{
	}

	@Override
	public void setClosed(boolean b)
	{
	}

	@Override
	public void setFilled(boolean b)
	{
	}

	@Override
	public void setDescription(String str)
	{
		// Ev. implementera felhantering.......
	}

	public void setOwner(DotDrawingContainer owner)
	{
		this.owner = owner;
	}

}
