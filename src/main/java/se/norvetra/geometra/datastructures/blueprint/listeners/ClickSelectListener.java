/*
 * Selects drawings on a single left click and edits the selected one by dragging. mousePressed
 * replaces or toggles the selection, records the press point in blueprint coordinates, and checks
 * whether the press hit a vertex or a line of the drawing. mouseDragged then either moves that
 * vertex or shifts the hit line by the pointer's movement, and notifies the subject after each
 * drag event. mouseReleased clears all per-gesture state, so each drag must begin with a press on
 * a drawing.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;

public class ClickSelectListener extends GeometraMouseAdapter {

    private static final Logger clickLogger = Logger.getLogger(ClickSelectListener.class.getName());

    private final Blueprint blueprint;

    private GeometraDrawing currentDrawing;

    private Point2D offset;

    private boolean shouldExpand = false;

    private boolean shouldMove = false;

    private Point2D vertexPoint;

    private Line2D clickedLine;

    /**
     * The active-drawings collection of the page that is active when the listener is built; it is
     * captured once and later page switches do not replace it.
     */
    private GeometraCollection<GeometraDrawing> localActiveDrawings;

    public ClickSelectListener(Blueprint bp) {

        super();
        blueprint = bp;

        localActiveDrawings = ((IcePDFBlueprint) blueprint).getActivePage().getActiveDrawings();
    }

    /**
     * Places the vertex found on press at the pointer's blueprint position and rebuilds the
     * drawing's path from its points.
     */
    private void expandDrawing(MouseEvent event) {

        Point2D clicked = geoManager.componentToBlueprint(blueprint, event.getPoint());
        vertexPoint.setLocation(clicked);

        currentDrawing.buildPath();
    }

    public void mouseDragged(MouseEvent event) {

        // Closed drawings are not edited by dragging, and a drag that did not start on a drawing
        // does nothing.
        if (currentDrawing == null || currentDrawing.isClosed()) {
            return;
        }

        if (shouldExpand) {
            expandDrawing(event);
        }
        else if (shouldMove) {
            moveDrawing(event);
        }

        geoSubject.update(currentDrawing, this);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // The drawing state goes back to NORMAL on any press, even for buttons other than the left
        // one, which are ignored after this.
        geoManager.setDrawingState(blueprint, BlueprintPage.DrawingState.NORMAL);

        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        GeometraDrawing pressedDrawing = geoManager.getDrawing(e.getPoint());

        // A plain click on empty space clears the selection; a Ctrl+click on empty space keeps it
        // unchanged.
        if (pressedDrawing == null && !e.isControlDown()) {
            geoSubject.select(null, this);
            return;
        }
        else if (pressedDrawing == null && e.isControlDown()) {
            return;
        }

        offset = geoManager.componentToBlueprint(blueprint, e.getPoint());
        currentDrawing = pressedDrawing;

        // Without Ctrl the pressed drawing becomes the only selection; with Ctrl its membership
        // toggles, so a Ctrl+click on a selected drawing removes it.
        if (!e.isControlDown()) {

            localActiveDrawings.clear();
        }

        if (localActiveDrawings.contains(currentDrawing)) {
            localActiveDrawings.remove(currentDrawing);
        }
        else {
            localActiveDrawings.add(currentDrawing);
        }

        geoSubject.select(localActiveDrawings, this);

        // A hit on a vertex takes precedence over a hit on a line. If neither is hit, both flags
        // stay false as the last release left them, and dragging does nothing.
        vertexPoint = currentDrawing.getVertex(e.getPoint());
        clickedLine = currentDrawing.getLine(e.getPoint());

        if (vertexPoint != null) {
            shouldExpand = true;
            shouldMove = false;
            clickedLine = null;
        }
        else if (clickedLine != null) {
            shouldMove = true;
            shouldExpand = false;
            vertexPoint = null;
        }

    }

    @Override
    public void mouseReleased(MouseEvent event) {

        shouldExpand = false;
        shouldMove = false;
        vertexPoint = null;
        clickedLine = null;
        currentDrawing = null;
        offset = null;

    }

    /**
     * Translates both endpoints of the hit line by the pointer movement since the previous event.
     * For example, if offset is (10,10) and the drag point is (13,8), each endpoint moves by
     * (+3,-2).
     */
    private void moveDrawing(MouseEvent event) {

        if (currentDrawing == null) {
            clickLogger.info("Drawing == null");
            return;
        }

        Point2D dragPoint = geoManager.componentToBlueprint(blueprint, event.getPoint());
        Point2D tempOffset = offset;

        if (tempOffset == null) {
            tempOffset = geoManager.componentToBlueprint(blueprint, event.getPoint());
        }

        // The line is looked up again from the last pointer position on each drag event; getLine
        // takes component coordinates.
        Line2D activeLine = currentDrawing.getLine(geoManager.blueprintToComponent(tempOffset));

        if (activeLine == null) {
            clickLogger.info("drawing getLine == null");
            return;
        }

        Point2D p1 = activeLine.getP1();
        Point2D p2 = activeLine.getP2();

        p1.setLocation(p1.getX() + dragPoint.getX() - tempOffset.getX(),
                       p1.getY() + dragPoint.getY() - tempOffset.getY());
        p2.setLocation(p2.getX() + dragPoint.getX() - tempOffset.getX(),
                       p2.getY() + dragPoint.getY() - tempOffset.getY());

        // Storing the current point makes the next event apply only its own movement instead of
        // the total movement since the press.
        offset = geoManager.componentToBlueprint(blueprint, event.getPoint());

        currentDrawing.buildPath();
    }
}
