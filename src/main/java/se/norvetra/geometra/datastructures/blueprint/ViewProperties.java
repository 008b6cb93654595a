/*
 * Holds the view state of one blueprint page: the scroll position, starting at the origin, the
 * zoom factor, starting at 1.0, and the last dimension recorded by a caller, which stays null
 * until setLastDimension is called.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Dimension;
import java.awt.Point;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

/**
 * A class that contains information about the view of a blueprint page.
 * 
 */
public class ViewProperties {

    private Point viewPoint;

    private float viewScale;

    private Dimension lastDimension;

    public ViewProperties(BlueprintPage page) {

        viewPoint = new Point(0, 0);
        viewScale = 1.0f;
    }

    public Point getViewPoint() {

        return viewPoint;
    }

    public void setViewPoint(Point viewPoint) {

        this.viewPoint = viewPoint;
    }

    public void setLastDimension(Dimension d) {

        lastDimension = d;
    }

    public Dimension getLastDimension() {

        return lastDimension;
    }

    public float getViewScale() {

        return viewScale;
    }

    public void setViewScale(float viewScale) {

        this.viewScale = viewScale;
    }
}
