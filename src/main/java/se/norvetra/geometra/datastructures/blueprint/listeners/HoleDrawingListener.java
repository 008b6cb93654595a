/*
 * Draws holes inside square drawings. A left click on a SquareDrawing starts a HoleDrawing owned
 * by that square, further clicks add points, and a double click closes the hole and remembers it
 * as the last finished hole. A Ctrl+left click on the square that owns that last hole clones the
 * hole at the clicked point. Open holes found among the manager's unlocked drawings are continued
 * instead of starting new ones.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;

public class HoleDrawingListener extends GeometraMouseAdapter {

    private final Blueprint blueprint;

    private GeometraDrawing currentDrawing;

    /**
     * Only ever set from currentDrawing, which is only assigned HoleDrawing instances, so the cast
     * to HoleDrawing below holds.
     */
    private GeometraDrawing lastDrawing;

    public HoleDrawingListener(Blueprint bp) {

        super();
        blueprint = bp;
    }

    private void closeCurrentDrawing(GeometraDrawing gd, boolean shouldClose) {

        gd.setClosed(shouldClose);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        if (e.getButton() == MouseEvent.BUTTON1 && !e.isControlDown()) {

            if (geoManager.getUnlockedDrawings().size() != 0) {

                GeometraCollection<GeometraDrawing> unlocked = geoManager.getUnlockedDrawings();

                for (GeometraDrawing gd : unlocked) {
                    if (gd instanceof HoleDrawing) {
                        currentDrawing = gd;
                        break;
                    }
                }
            }

            geoManager.getDrawing(e.getPoint());

            // Points are added only to an open drawing that is not a SmartDrawing; otherwise the
            // click may start a new hole.
            if (currentDrawing != null && !currentDrawing.isClosed()
                && !(currentDrawing instanceof SmartDrawing)) {

                if (!currentDrawing.isClosed() && e.getClickCount() == 1) {

                    currentDrawing.addPoint(e.getPoint());

                    geoSubject.update(currentDrawing, this);
                }
                else if (e.getClickCount() >= 2 && !currentDrawing.isClosed()) {

                    // A hole is closed only when it has more than one point; otherwise the double
                    // click is ignored and the hole stays open.
                    if (currentDrawing.size() > 1) {
                        closeCurrentDrawing(currentDrawing, true);
                        currentDrawing.setTwoDimensionsVisible(false);
                        lastDrawing = currentDrawing;
                        geoSubject.close(currentDrawing, true);
                        currentDrawing = null;
                    }
                }
                else
                {

                    currentDrawing.addPoint(e.getPoint());

                    geoSubject.update(currentDrawing, this);
                }
            }
            else {

                newDrawing(e.getPoint());
            }
        }
        else if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() && lastDrawing != null) {

            GeometraDrawing gd = geoManager.getDrawing(e.getPoint());

            if (gd instanceof SquareDrawing) {
                SquareDrawing clickedSquare = (SquareDrawing) gd;

                HoleDrawing hd = (HoleDrawing) lastDrawing;
                SquareDrawing sd = hd.getOwner();

                if (clickedSquare.equals(sd)) {
                    // The hole is cloned only when the click lands on the square that owns the
                    // last finished hole; clicks on other squares do nothing, and a null clone is
                    // not announced.
                    HoleDrawing newHole = sd.cloneHoleDrawing(geoManager.componentToBlueprint(e.getPoint()));

                    if (newHole != null) {
                        geoSubject.add(newHole, this);
                    }
                }
            }
        }
    }

    private void newDrawing(Point2D vertex) {

        GeometraDrawing gd = geoManager.getDrawing(vertex);

        // A hole can only start on a SquareDrawing; clicks elsewhere are ignored.
        if (gd == null || !(gd instanceof SquareDrawing)) {
            return;
        }

        geoManager.setDrawingState(blueprint, BlueprintPage.DrawingState.NORMAL);

        SquareDrawing sd = (SquareDrawing) gd;

        // An open current drawing is kept, and the click adds a point to it instead of starting
        // another hole.
        if (currentDrawing == null || currentDrawing.isClosed()) {
            currentDrawing = new HoleDrawing(geoManager.getActivePage(), sd);
            currentDrawing.setClosed(false);
        }

        currentDrawing.setFilled(GeometraProperties.isFilled());
        currentDrawing.addPoint(vertex);
        // The hole is registered with its owning square before the subject is told about it.
        sd.addChild(currentDrawing);

        geoSubject.add(currentDrawing, this);
    }
}
