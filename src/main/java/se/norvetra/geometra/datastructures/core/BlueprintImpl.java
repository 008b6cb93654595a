/*
 * Holds a blueprint's pages and forwards most per-page work to whichever page setPage last made
 * active. Methods that call activePage directly throw NullPointerException until setPage has been
 * called; setScaleDrawing and paintBlueprint check for null and do nothing instead. Sorting, page
 * names, drawing collection and addDrawing walk the pages in order instead of using the active
 * page. Equality and hashing use BLUEPRINT_ID, description, filePath and pages but not the active
 * page.
 */
package se.norvetra.geometra.datastructures.core;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

/**
 * Base abstract class extended when implementing blueprint parsers.
 * <p>
 * Contains the description, file path and collection of pages of a blueprint.
 * </p>
 */
public abstract class BlueprintImpl implements Blueprint {

    /**
     * Short description.
     */
    private String description;

    /**
     * File path of the blueprint.
     */
    protected String filePath;

    /**
     * The pages of this blueprint.
     */
    protected GeometraCollection<BlueprintPage> pages;

    /**
     * Transient, so serialization skips it; it stays null until setPage and plays no part in
     * equals or hashCode.
     */
    private transient BlueprintPage activePage;

    public String getFilePath() {
        return filePath;
    }

    public void sort(int sortType) {
        // Every page is sorted, not only the active one.
        for (BlueprintPage page : pages) {
            page.sort(sortType);
        }
    }

    protected void setPage(BlueprintPage page) {
        this.activePage = page;
    }

    protected AffineTransform getAffineTransform() {
        // Like the other delegating methods, this needs setPage first; with no active page it
        // throws NullPointerException.
        return activePage.getAffineTransform();
    }

    protected double scaleToReal(double d) {
        return activePage.scaleToReal(d);
    }

    protected void setScaleDrawing(ScaleDrawing sd) {
        // When no page is active the scale drawing is dropped without an error.
        if (activePage != null) {
            activePage.setScaleDrawing(sd);
        }
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected GeometraDrawing getDrawing(Point2D screenCoord) {
        return activePage.getDrawing(screenCoord);
    }

    protected Point2D blueprintToComponent(Point2D point) {
        return activePage.blueprintToComponent(point);
    }

    protected Point2D componentToBlueprint(Point2D point) {
        return activePage.componentToBlueprint(point);
    }

    protected void addToSmartDrawing(GeometraCollection<GeometraDrawing> coll, String description) {
        activePage.addToSmartDrawing(coll, description);
    }

    protected void setBlueprintScale(double scale) {
        activePage.setBlueprintScale(scale);
    }

    public BlueprintPage getPage(int index) {
        return this.pages.get(index);
    }

    protected BlueprintPage getActivePage() {
        return this.activePage;
    }

    public int indexOf(BlueprintPage page) {
        return this.pages.indexOf(page);
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    /**
     * Initiating the blueprint file.
     */
    protected void init() {
    }

    /**
     * Set current page int in document.
     */
    protected void setPageNumber(int pageNumber) {
    }

    /**
     * Short description.
     */
    public String getDescription() {
        return description;
    }

    protected ScaleDrawing getScaleDrawing() {
        return activePage.getScaleDrawing();
    }

    protected GeometraCollection<GeometraDrawing> getDrawings() {
        return activePage.getDrawings();
    }

    public String[] getPageNames() {

        // Entry i matches getPage(i); with no pages the result is an empty array.
        String[] names = new String[pages.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = pages.get(i).getDescription();
        }

        return names;
    }

    protected GeometraCollection<GeometraDrawing> getAllDrawings() {

        // Drawings are appended page by page in page order, so the result follows page order.
        GeometraCollection<GeometraDrawing> allDrawings = new GeometraCollection<GeometraDrawing>();

        for (BlueprintPage page : pages) {
            allDrawings.addAll(page.getDrawings());
        }
        return allDrawings;
    }

    protected void addDrawing(Object object) {

        // Only GeometraDrawings are added, to the page they belong to.
        if (object instanceof GeometraDrawing) {

            GeometraDrawing gd = (GeometraDrawing) object;

            // A drawing whose parent is null throws NullPointerException at the equals call below.
            BlueprintPage parent = gd.getParent();

            // The active page is checked first to skip the scan; otherwise the first equal page
            // gets the drawing, and if none matches it is not added anywhere.
            if (parent.equals(activePage)) {
                activePage.addDrawing(object);
            } else {
                for (BlueprintPage page : pages) {

                    if (page.equals(parent)) {
                        page.addDrawing(object);
                        break;
                    }
                }
            }
        }
    }

    protected void moveScaleDrawing(Point2D point) {
        // Throws NullPointerException if the active page has no scale drawing.
        activePage.getScaleDrawing().moveScaleDrawing(point);
    }

    protected GeometraCollection<GeometraDrawing> getUnlockedDrawings() {

        return activePage.getUnlockedDrawings();
    }

    protected void setDrawingState(BlueprintPage.DrawingState state) {
        activePage.setDrawingState(state);
    }

    protected void setViewingState(BlueprintPage.ViewingState state) {
        activePage.setViewingState(state);
    }

    protected GeometraCollection<GeometraDrawing> getActiveDrawings() {
        return activePage.getActiveDrawings();
    }

    public void paintBlueprint(Graphics g) {
        // A loaded blueprint has no active page until one is set.
        if (activePage != null) {
            activePage.paintBlueprintPage(g);
        }
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Mixes the same four values equals compares, each folded in with the usual multiply-by-31
        // step, so equal blueprints hash alike and switching the active page never changes the
        // hash.
        result = prime * result + (int) (BLUEPRINT_ID ^ (BLUEPRINT_ID >>> 32));
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((pages == null) ? 0 : pages.hashCode());
        return result;
    }

    /**
     * Determines if the objects listed below are the same.
     * <ul>
     * <li>BLUEPRINT_ID</li>
     * <li>description</li>
     * <li>filePath</li>
     * <li>pages</li>
     * </ul>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means two different subclasses are never equal, even with the
        // same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }

        BlueprintImpl other = (BlueprintImpl) obj;
        if (BLUEPRINT_ID != other.BLUEPRINT_ID) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (filePath == null) {
            if (other.filePath != null) {
                return false;
            }
        } else if (!filePath.equals(other.filePath)) {
            return false;
        }
        if (pages == null) {
            if (other.pages != null) {
                return false;
            }
        } else if (!pages.equals(other.pages)) {
            return false;
        }
        return true;
    }
}
