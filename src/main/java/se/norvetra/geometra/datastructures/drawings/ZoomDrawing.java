/*
 * Keeps a two-point selection box in blueprint coordinates and paints it over the page as a black
 * dashed rectangle. addPoint takes points in component coordinates and converts them with
 * componentToBlueprint. Each change rebuilds both path and altPath through buildPath, and
 * paintDrawing draws only altPath, mapped back through the page's affine transform. The fill,
 * close, width, measurement and smart-painting methods are overridden to do nothing or to return
 * zero, empty strings or null, so the box never reports values.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

public class ZoomDrawing extends GeometraDrawingImpl {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null after deserialization; init recreates it then.
     */
    private transient BasicStroke dottedStroke;

    public ZoomDrawing() {
        super();
        dottedStroke = getStroke();
        setColor(Color.BLACK);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    public void setClosed(boolean isClosed) {

    }

    @Override
    public void setFilled(boolean filled) {

    }

    @Override
    public boolean isFilled() {

        return false;
    }

    /**
     * Dashed stroke of width 1 with round caps and joins, drawing 4 units and skipping 2, starting
     * at dash phase 0.
     */
    private BasicStroke getStroke() {
    	float dash1[] = { 4.0f, 2.0f };
        return new BasicStroke(1.0f,
                    BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND,
                    1.0f,
                    dash1, 0.0f);
    }

	@Override
	public void init() {
		if(dottedStroke == null){
			dottedStroke = getStroke();
		}

	}

    @Override
    public void addPoint(Point2D point) {
        // Holds at most two points: the first stays fixed and any later point replaces the second,
        // so adding A, B and then C leaves A and C.
        if(points.size() <= 1) {
            // transform from component to blueprint coordinate
            points.add(componentToBlueprint(point));
            buildPath();
        } else {
            points.remove(1);
            points.add(componentToBlueprint(point));
            buildPath();
        }

    }

    @Override
    public Rectangle getRectangle() {

        return null;
    }

    @Override
    public void buildPath() {
        path.reset();

        if(points.size() > 0) {
            path.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());

            // The loop also visits point 0, so the path starts with a zero-length segment from the
            // first point to itself.
            for (Point2D point : points) {
                path.lineTo((float) point.getX(), (float) point.getY());
            }

            if (isClosed()) {
                path.closePath();
            }
        }

        altPath.reset();

        // Two points are treated as opposite corners of an axis-aligned box; for example (10,20)
        // and (50,80) give the corners (10,20), (50,20), (50,80) and (10,80).
        if (points.size() == 2) {
            //rectangle
            altPath.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
            altPath.lineTo((float) points.get((points.size() - 1)).getX(), (float) points.get(0).getY());
            altPath.lineTo((float) points.get((points.size() - 1)).getX(), (float) points.get((points.size() - 1)).getY());
            altPath.lineTo((float) points.get(0).getX(), (float) points.get((points.size() - 1)).getY());
            altPath.closePath();
        } else if(!isClosed()) {
            // two ends
            altPath.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
            // With a single point this segment starts and ends at the same place.
            altPath.lineTo((float) points.get((points.size() - 1)).getX(), (float) points.get((points.size() - 1)).getY());
        }
    }

    @Override
    public void paintAsSmartDrawing(Graphics2D g,
            BlueprintPage base,
            Rectangle clip) {

    }

    @Override
    public void paintDrawing(Graphics2D g, BlueprintPage base, Rectangle clip) {

    	g.setColor(Color.BLACK);
        g.setStroke(dottedStroke);

        // Builds the paths on the first paint if they are not yet present.
        if(path == null) {
            path = new GeneralPath();
            altPath = new GeneralPath();
            buildPath();
        }

        // Works on a copy so the stored altPath stays in blueprint coordinates; transforming it in
        // place would shift it again on every repaint.
        GeneralPath p = (GeneralPath) altPath.clone();
        p.transform(base.getAffineTransform());
        g.draw(p);
    }

    @Override
    public double getArea() {

        return 0;
    }

    public String getAreaString() {

        return "";
    }

    @Override
    public double getDistance() {

        return 0;
    }

    public String getDistanceString() {

        return "";
    }

    @Override
    public Line2D getLine(Point2D coord) {

        return null;
    }

    public void paintDistances(Graphics2D g, BlueprintPage base) {
        /* Do nothing - no distances in ZoomMode */
    }

	@Override
	public void setStrokeWidth(float width) {
		/*Do nothing*/
	}

	@Override
	public int size() {
		return 0;
	}

    @Override
    public void paintDistances(Graphics2D g,
            BlueprintPage base,
            BlueprintPage.ViewingState viewingState) {

    }

}
