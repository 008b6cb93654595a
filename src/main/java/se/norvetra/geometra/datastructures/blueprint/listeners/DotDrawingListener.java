/*
 * Builds dot drawings: each left click adds one DotDrawing, placed at the click, to a
 * DotDrawingContainer, and a double click closes that container. Every press first scans the
 * manager's unlocked drawings for an open container to continue. newDrawing then decides whether
 * to reuse the current container, replace one that is no longer on the active page, or start a new
 * one, and it announces new objects through the shared subject.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;
import se.norvetra.geometra.datastructures.blueprint.IcePDFPage;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;

public class DotDrawingListener extends GeometraMouseAdapter {

    private final Blueprint blueprint;

    private GeometraDrawing currentDrawing;

    private DotDrawingContainer parent;

    public DotDrawingListener(Blueprint bp) {

        super();
        blueprint = bp;
    }

    /**
     * A dot cannot be closed by itself, so closing one closes its owning container; any other
     * drawing is closed directly. The subject is told in both cases.
     */
    private void closeCurrentDrawing(GeometraDrawing gd, boolean shouldClose) {

        if (gd instanceof DotDrawing) {
            DotDrawing dd = (DotDrawing) gd;
            DotDrawingContainer ddc = dd.getOwner();
            ddc.setClosed(shouldClose);
            geoSubject.close(ddc, shouldClose);
        }
        else {
            gd.setClosed(shouldClose);
            geoSubject.close(gd, shouldClose);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // The first unlocked container, if one exists, becomes both the current drawing and the
        // parent, so later dots join it.
        if (geoManager.getUnlockedDrawings().size() != 0) {

            GeometraCollection<GeometraDrawing> unlocked = geoManager.getUnlockedDrawings();

            for (GeometraDrawing gd : unlocked) {
                if (gd instanceof DotDrawingContainer) {
                    currentDrawing = gd;
                    parent = (DotDrawingContainer) currentDrawing;
                    break;
                }
            }
        }

        if (e.getButton() != MouseEvent.BUTTON1) {

            return;
        }

        else if (e.getClickCount() >= 2) {

            closeCurrentDrawing(currentDrawing, true);
        }

        else {

            newDrawing(e.getPoint());
        }
    }

    private void newDrawing(Point firstVertex) {

        geoManager.setDrawingState(blueprint, BlueprintPage.DrawingState.NORMAL);

        // The current drawing is an open container but it is not yet the parent, so it is adopted
        // and the first dot is created in it.
        if (parent == null && currentDrawing != null
            && currentDrawing instanceof DotDrawingContainer) {

            DotDrawingContainer ddc = (DotDrawingContainer) currentDrawing;

            if (!ddc.isClosed()) {
                parent = ddc;
                currentDrawing = new DotDrawing(geoManager.getActivePage(), ddc);
                geoSubject.add(currentDrawing, this);
            }
        }
        else if (parent != null && !parent.isClosed()) {

            if (!parent.isClosed()) {

                IcePDFBlueprint pdf = (IcePDFBlueprint) blueprint;
                IcePDFPage page = (IcePDFPage) pdf.getActivePage();

                // If the parent is no longer on the active page, a new container is created and
                // announced so the dot is not attached to a removed container.
                int index = page.indexOf(parent);

                if (index < 0) {
                    parent = new DotDrawingContainer(geoManager.getActivePage());
                    geoSubject.add(parent, this);
                }

                currentDrawing = new DotDrawing(geoManager.getActivePage(), parent);
                geoSubject.add(currentDrawing, this);
            }
        }
        else {

            parent = new DotDrawingContainer(geoManager.getActivePage());
            currentDrawing = new DotDrawing(geoManager.getActivePage(), parent);
            geoSubject.add(parent, this);
            geoSubject.add(currentDrawing, this);
        }

        // Height and color come from the current global settings, and the click point is stored in
        // component coordinates.
        currentDrawing.setHeight(GeometraProperties.getDrawingHeight());
        currentDrawing.setColor(GeometraProperties.getColor());
        currentDrawing.addPoint(firstVertex);
    }
}
