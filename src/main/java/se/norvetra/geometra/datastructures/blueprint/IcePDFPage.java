/*
 * A single blueprint page that keeps its drawings, the active selection and an undo/redo history.
 * addCommand wraps changes to any drawing except zoom drawings in a GeometraPaintCommand and hands
 * it to the manager, and undo and redo replay those commands. Removal dispatches on type: a dot
 * drawing leaves its container, a hole leaves its owning square, and any other drawing also leaves
 * every smart drawing that contains it. getDrawing(Point2D) resolves a screen point to the drawing
 * that should be picked.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.core.BlueprintPageImpl;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.GeometraScale;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.ZoomDrawing;

// Implementation of a BlueprintPage to be used together with the IcePDFBlueprint.

@SuppressWarnings("serial")
public class IcePDFPage extends BlueprintPageImpl {

    // Transient, so getViewProperties recreates it when missing
    private transient volatile ViewProperties properties = new ViewProperties(this);
    /**
     * Transient like properties; init replaces it with an empty manager.
     */
    private transient UndoRedoManager manager = new UndoRedoManager();

    public ViewProperties getViewProperties() {
        if (properties == null) {
            properties = new ViewProperties(this);
        }
        return properties;
    }

    private static final GeometraSubject geoSubject = GeometraSubject.getInstance();

    /**
     * Creates no scale drawing and sets no description, unlike the constructor below.
     */
    public IcePDFPage() {
    }

    public IcePDFPage(String description) {
        // A page built with a description gets its own GeometraScale, added as a drawing;
        // getDrawing(Point2D) later checks it through getScaleDrawing.
        scaleDrawing = new GeometraScale(this);
        addDrawing(scaleDrawing);
        setDescription(description);
    }

    public void undo() {
        manager.undo();
    }

    @Override
    // Transparent Bridge
    public void setScaleDrawing(ScaleDrawing sd) {
        super.setScaleDrawing(sd);
    }

    public void redo() {
        manager.redo();
    }

    /**
     * Inserts straight into the drawings collection at index and skips addDrawing's type checks;
     * IcePDFBlueprint.replace pairs it with removeDrawingTemporary.
     */
    public void add(int index, GeometraDrawing gd) {
        GeometraCollection<GeometraDrawing> col = super.getDrawings();
        col.add(index, gd);
    }

    @Override
    protected void setLeftRotation() {
        super.setLeftRotation();
    }

    @Override
    protected void setRightRotation() {
        super.setRightRotation();
    }

    protected void addCommand(GeometraDrawing gd, BlueprintSubject.Action action) {
        // Zoom drawings never enter the history. Each command records the drawing's closed state
        // when it is built, so the moment of this call decides which closed state redo restores.
        if (!(gd instanceof ZoomDrawing)) {
            GeometraPaintCommand command = new GeometraPaintCommand(gd, action);
            manager.execute(command);
        }
    }

    // Use the Geometra specific types SmartDrawing or GeometraDrawing instead of Object.
    @Override
    public void addDrawing(Object object) {
        if (object instanceof SmartDrawing) {
            SmartDrawing sd = (SmartDrawing) object;
            // The two checks are independent, so an object that is both a SmartDrawing and a
            // GeometraDrawing passes through both addSmartDrawing and addDrawing.
            super.addSmartDrawing(sd);
        }
        // Holes are never added to the page here; redo of an ADD attaches them to their owning
        // square instead.
        if (object instanceof GeometraDrawing && !(object instanceof HoleDrawing)) {
            GeometraDrawing gd = (GeometraDrawing) object;
            super.addDrawing(gd);
        } else if (object instanceof GeometraCollection) {
            GeometraCollection<GeometraDrawing> geoVector = (GeometraCollection) object;
            super.addDrawing(geoVector);
        }
    }

    // Use the Geometra specific types SmartDrawing or GeometraDrawing instead of Object.
    @Override
    public void removeDrawing(Object object) {
        if (object instanceof SmartDrawing) {
            SmartDrawing sd = (SmartDrawing) object;
            // A smart drawing is only taken out of drawings; activeDrawings and its members are
            // left as they are.
            drawings.remove(sd);
        } else if (object instanceof DotDrawing) {
            removeDotDrawing((DotDrawing) object);
        } else if (object instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) object;
            removeDrawing(gd);
        } else if (object instanceof GeometraCollection) {
            GeometraCollection temp = (GeometraCollection) object;
            GeometraCollection<GeometraDrawing> geoVector = new GeometraCollection<GeometraDrawing>();
            // Generify
            for (Object obj : temp) {
                geoVector.add((GeometraDrawing) obj);
            }
            removeDrawing(geoVector);
        }
    }

    // Call removeDrawing for every element
    private void removeDrawing(GeometraCollection<GeometraDrawing> col) {
        for (GeometraDrawing gd : col) {
            if (gd instanceof DotDrawing) {
                removeDotDrawing((DotDrawing) gd);
            } else {
                removeDrawing(gd);
            }
        }
    }

    /**
     * Detaches the dot from its container and deselects it; the drawings collection itself is not
     * touched.
     */
    private void removeDotDrawing(DotDrawing gd) {
        DotDrawingContainer ddc = gd.getOwner();
        ddc.removeChild(gd);
        activeDrawings.remove(gd);
    }

    /**
     * Removes the drawing without the hole, dot or smart-group cleanup of removeDrawing, so it can
     * be put back at another index with add(index, gd).
     */
    public void removeDrawingTemporary(GeometraDrawing gd) {
        drawings.remove(gd);
        activeDrawings.remove(gd);
    }

    // Check for HoleDrawings and disconnect them from their owner when neccessary.
    private void removeDrawing(GeometraDrawing gd) {
        if (gd instanceof HoleDrawing) {
            HoleDrawing hd = (HoleDrawing) gd;
            SquareDrawing sd = hd.getOwner();
            sd.removeChild(hd);
            drawings.remove(hd);
            activeDrawings.remove(hd);
        } 
	else {
            drawings.remove(gd);
            activeDrawings.remove(gd);
            // Empty smart drawings are collected here and removed after the loop, so drawings is
            // not changed while its own for-each runs.
            GeometraCollection<SmartDrawing> toBeRemoved = new GeometraCollection();
            for (GeometraDrawing sd : drawings) {
                if (sd instanceof SmartDrawing) {
                    SmartDrawing smart = (SmartDrawing) sd;
                    if (smart.contains(gd)) {
                        smart.removeDrawing(gd);
                        if (smart.getChildCount() == 0) {
                            toBeRemoved.add(smart);
                        }
                    }
                }
            }
            // A smart drawing left with no members leaves the page too.
            for (SmartDrawing smart : toBeRemoved) {
                drawings.remove(smart);
                activeDrawings.remove(smart);
            }
        }
    }

    // Transparent Bridge
    @Override
    public GeometraCollection<GeometraDrawing> getDrawings() {
        return super.getDrawings();
    }

    // Transparent Bridge
    @Override
    public ScaleDrawing getScaleDrawing() {
        return super.getScaleDrawing();
    }

    @Override
    protected void init() {
        this.manager = new UndoRedoManager();
        super.init();
    }

    // Transparent Bridge
    @Override
    protected void setParent(Blueprint bp) {
        super.setParent(bp);
    }

    // Transparent Bridge
    @Override
    public void setDescription(String desc) {
        super.setDescription(desc);
    }

    @Override
    public GeometraDrawing getDrawing(Point2D screenCoord) {
        GeometraDrawing minDrawing = null;
        double minArea = Double.MAX_VALUE;
        // Candidates are lines whose getLine hits the point, closed non-container drawings that
        // contain it, and open non-container drawings whose bounds contain it or that lie close to
        // it in blueprint coordinates.
        final ArrayList<GeometraDrawing> geoVec = new ArrayList<>();
        for (GeometraDrawing d : getDrawings()) {
            if (d instanceof LineDrawing) {
                // special checks for Line types
                LineDrawing ld = (LineDrawing) d;
                if (ld.getLine(screenCoord) != null) {
                    geoVec.add(ld);
                }
            } else if (!(d instanceof DotDrawingContainer) && d.contains(screenCoord) && d.isClosed()) {
                geoVec.add(d);
            } else if (!(d instanceof DotDrawingContainer) && !d.isClosed() && (d.boundsContains(screenCoord) || d.isCloseTo(componentToBlueprint(screenCoord)))) {
                geoVec.add(d);
            }
        }

        ScaleDrawing scale = getScaleDrawing();
        // The scale drawing is checked before the candidates and wins over all of them.
        if (scale.getLine(screenCoord) != null) {
            return scale;
        }
        if (geoVec.isEmpty()) {
            return null;
        }

        // Open drawings and lines win, otherwise the smallest closed area
        for (int i = 0; i < geoVec.size(); i++) {
            GeometraDrawing gd = geoVec.get(i);
            // The first open drawing or line in list order ends the scan, even after a smaller
            // closed area. Example: closed 50, closed 20, then a line gives the line; closed 50,
            // 20 and 80 give the 20 one.
            if (!gd.isClosed()) {
                minDrawing = gd;
                break;
            }
            if (gd instanceof LineDrawing) {
                minDrawing = gd;
                break;
            }
            if (gd.getArea() < minArea) {
                minArea = gd.getArea();
                minDrawing = gd;
            }

        }
        // Null here only if every candidate is closed with an area that is not below
        // Double.MAX_VALUE; then the first drawing whose getLine hits the point is returned.
        if (minDrawing != null) {
            return minDrawing;
        }

        for (GeometraDrawing d : getDrawings()) {
            if (d.getLine(screenCoord) != null) {
                return d;
            }
        }


        return null;
    }

    @Override
    public void setActiveDrawing(Object ob) {
        if (ob instanceof SmartDrawing) {
            // Picking a smart drawing switches the page to SMART; anything else, including null or
            // a collection, switches it to NORMAL before the selection is stored.
            setDrawingState(BlueprintPage.DrawingState.SMART);
        } else {
            setDrawingState(BlueprintPage.DrawingState.NORMAL);
        }
        super.setActiveDrawing(ob);
    }

    @Override
    public String toString() {
        return getDescription();
    }

    // Transparent Bridge
    @Override
    public GeometraDrawing getDrawing(int index) {
        return super.getDrawing(index);
    }

    // Moves the first ScaleDrawing found on this page
    public void moveScaleDrawing(Point2D point) {
        // Stops at the first match and notifies observers with a null drawing and this page as the
        // source.
        for (GeometraDrawing gd : getDrawings()) {
            if (gd instanceof ScaleDrawing) {
                ScaleDrawing sd = (ScaleDrawing) gd;
                sd.moveScaleDrawing(componentToBlueprint(point));
                geoSubject.update((GeometraDrawing) null, this);
                break;
            }
        }
    }

    public void setPageDimension(PDimension pageDimension) {
        // Converts ICEpdf's PDimension to an AWT Dimension before storing it.
        Dimension d = pageDimension.toDimension();
        super.setPageDimension(d);
    }

    @Override
    public Dimension getPageDimension() {
        // A missing dimension is only logged; callers still receive null.
        Dimension d = super.getPageDimension();
        if (d == null) {
            System.err.println("DIMENSION IS NULL!");
        }
        return d;
    }
}
