/*
 * Builds polylines from left clicks. Each press first looks for an unlocked LineDrawing among the
 * manager's drawings and continues it while it is open and still known to the manager. Single
 * clicks append points and double clicks close the line. Otherwise newDrawing starts a line whose
 * settings come from the global properties, and the subject is told about every new line, added
 * point and close.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;

public class LineDrawingListener extends GeometraMouseAdapter {

    private final Blueprint blueprint;

    private GeometraDrawing currentDrawing;

    private final GeometraManager manager = GeometraManager.getInstance();

    public LineDrawingListener(Blueprint bp) {

        super();
        blueprint = bp;
    }

    private void closeCurrentDrawing(GeometraDrawing gd, boolean shouldClose) {

        gd.setClosed(shouldClose);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        if (e.getButton() != MouseEvent.BUTTON1) {

            return;
        }

        if (geoManager.getUnlockedDrawings().size() != 0) {

            GeometraCollection<GeometraDrawing> unlocked = geoManager.getUnlockedDrawings();

            for (GeometraDrawing gd : unlocked) {
                if (gd instanceof LineDrawing) {
                    currentDrawing = gd;
                    break;
                }
            }
        }

        // The indexOf check stops the listener from adding points to a line the manager no longer
        // holds, such as a deleted one; that case starts a new line instead.
        if (currentDrawing != null && !currentDrawing.isClosed()
            && !(currentDrawing instanceof SmartDrawing) && manager.indexOf(currentDrawing) != -1) {

            if (!currentDrawing.isClosed() && e.getClickCount() == 1) {

                currentDrawing.addPoint(e.getPoint());

                geoSubject.addPoint(currentDrawing, this);
            }
            else if (e.getClickCount() >= 2 && !currentDrawing.isClosed()) {

                closeCurrentDrawing(currentDrawing, true);

                geoSubject.close(currentDrawing, true);
            }
            else
            {

                currentDrawing.addPoint(e.getPoint());

                geoSubject.addPoint(currentDrawing, this);
            }
        }
        else {

            newDrawing(e.getPoint());
        }
    }

    private void newDrawing(Point2D firstVertex) {

        geoManager.setDrawingState(blueprint, BlueprintPage.DrawingState.NORMAL);

        // After the first line, each new line is built from the previous one. The cast holds
        // because currentDrawing is only ever assigned LineDrawing instances.
        if (currentDrawing == null) {
            currentDrawing = new LineDrawing(geoManager.getActivePage());
        }
        else {

            currentDrawing = new LineDrawing((LineDrawing) currentDrawing,
                    geoManager.getActivePage());
        }

        // All style settings are read from the current global settings when the line starts;
        // changes to those settings made later do not reach this line.
        currentDrawing.setStrokeWidth(GeometraProperties.getLineWidth());
        currentDrawing.setHeight(GeometraProperties.getDrawingHeight());
        currentDrawing.setColor(GeometraProperties.getColor());
        currentDrawing.setTwoDimensionsVisible(GeometraProperties.isTwoDimensionsVisible());
        currentDrawing.setThreeDimensionsVisible(GeometraProperties.isThreeDimensionsVisible());
        currentDrawing.addPoint(firstVertex);

        geoSubject.add(currentDrawing, this);
    }
}
