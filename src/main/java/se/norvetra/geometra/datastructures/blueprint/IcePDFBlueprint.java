/*
 * Holds the pages of a loaded PDF and routes blueprint operations to whichever page is active.
 * initDoc builds one IcePDFPage per PDF page, sizes it from the document, links it back to this
 * blueprint and makes the first page current. setDocument runs initDoc and keeps the document
 * location. Page-level actions such as reordering, selection and rotation go through
 * getActivePage, which falls back to page 0 when no page is set. Many overrides only re-expose
 * inherited members.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.geom.Point2D;
import java.util.ResourceBundle;

import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.core.BlueprintImpl;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;

// Implementation of Blueprint using the PDFDocument and accompanied
// types as the underlying data structure. IcePDFPage is used for
// all pages and is accessed from this class.

@SuppressWarnings("serial")
public class IcePDFBlueprint extends BlueprintImpl {

    /**
     * Transient, so standard serialization skips it and it is null after deserialization until
     * setPDFController is called again.
     */
    private transient PDFController pdfController;

    public void setDocument(Document pdf) {
        initDoc(pdf);
        this.filePath = pdf.getDocumentLocation();
    }

    @Override
    public BlueprintPage getActivePage() {
        // Falls back to page 0, so callers get a page even before setPage has run.
        if (super.getActivePage() == null) {
            return getPage(0);
        }
        return super.getActivePage();
    }

    // IcePDFPage is used in this class, let's avoid casting
    @Override
    public IcePDFPage getPage(int index) {
        return (IcePDFPage) super.getPage(index);
    }

    @Override
    public String toString() {
        return getDescription();
    }

    protected void replace(String from, String to) {
        IcePDFPage page = (IcePDFPage) getActivePage();
        GeometraCollection<GeometraDrawing> col = page.getDrawings();
        boolean fromFound = false;
        int fromIndex = 0;
        boolean toFound = false;
        int toIndex = 0;
        // Scans every drawing; if a description appears more than once, the last match wins for
        // both from and to.
        for (int i = 0; i < col.size(); i++) {
            if (col.get(i).getDescription().equals(from)) {
                fromFound = true;
                fromIndex = i;
            }
            if (col.get(i).getDescription().equals(to)) {
                toFound = true;
                toIndex = i;
            }
        }

        if (toFound && fromFound) {
            GeometraDrawing original = page.getDrawing(toIndex);
            GeometraDrawing toBeRemoved = page.getDrawing(fromIndex);
            if (!original.getParent().equals(toBeRemoved.getParent())) {
                return;
            }
            // The from drawing is taken out and then inserted at the to drawing's old index.
            // Example: with [A,B,C], moving C to B (from 2, to 1) gives [A,B] and then [A,C,B].
            // Moving A to C (from 0, to 2) gives [B,C] and then [B,C,A], so A lands after C
            // because the removal shifted C down. Nothing happens if either description is missing
            // or the two drawings have different parents.
            page.removeDrawingTemporary(toBeRemoved);
            page.add(toIndex, toBeRemoved);
        }

    }

    // Only drawings belonging to the active page can be made active;
    // TotalDrawings are left out of collections
    public void setActiveDrawing(Object object) {
        IcePDFPage page = (IcePDFPage) getActivePage();
        if (object instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) object;
            if (gd.getParent().equals(page)) {
                page.setActiveDrawing(object);
            }
        } else if (object instanceof GeometraCollection) {
            GeometraCollection<GeometraDrawing> col = (GeometraCollection<GeometraDrawing>) object;
            // A filtered copy drops nulls, TotalDrawings and drawings of other pages; if nothing
            // remains, the current selection is left unchanged.
            GeometraCollection<GeometraDrawing> cols = new GeometraCollection<GeometraDrawing>();
            for (GeometraDrawing gd : col) {
                if (gd != null && !(gd instanceof TotalDrawing) && gd.getParent().equals(page)) {
                    cols.add(gd);
                }
            }
            if (cols.size() > 0) {
                page.setActiveDrawing(cols);
            }
        } else if (object == null) {
            // Only an explicit null clears the selection; objects of any other type are ignored.
            page.setActiveDrawing(null);
        }
    }

    // Transparent Bridge
    @Override
    public int getNumberOfPages() {
        return super.getNumberOfPages();
    }

    public void initDoc(Document pdfDoc) {
        int numPages = pdfDoc.getNumberOfPages();
        this.pages = new GeometraCollection<BlueprintPage>(numPages);
        for (int i = 1; i <= numPages; i++) {
            // The description is the localized STR_PAGE text followed by the 1-based page number,
            // while the dimension is read with the zero-based index i - 1 and rotation 0.
            IcePDFPage bpPage = new IcePDFPage(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_PAGE") + i);
            pdfDoc.getPageDimension(i - 1, 0f);
            bpPage.setPageDimension(pdfDoc.getPageDimension(i - 1, 0f));
            bpPage.setParent(this);
            pages.add(bpPage);
        }
        // With no pages, no current page is set.
        if (numPages > 0) {
            setPage(pages.get(0));
        }
    }

    @Override
    protected void setPage(BlueprintPage page) {
        super.setPage(page);
    }

    @Override
    protected void addDrawing(Object ob) {
        // Some of the types that are added do not register their parent automatically
        if (ob instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) ob;
            // Only an unset parent is filled in, with the active page; an existing parent is kept.
            if (gd.getParent() == null) {
                gd.setParent(getActivePage());
            }
        }
        super.addDrawing(ob);
    }

    public String getPDFFilepath() {
        return filePath;
    }

    public void setPDFFilePath(String path) {
        filePath = path;
    }

    // Transparent Bridge
    @Override
    protected void setViewingState(BlueprintPage.ViewingState state) {
        super.setViewingState(state);
    }

    @Override
    protected GeometraCollection<GeometraDrawing> getAllDrawings() {
        return super.getAllDrawings();
    }

    @Override
    protected void setBlueprintScale(double scale) {
        // Checks super's value rather than getActivePage, so the page-0 fallback does not apply
        // and the scale change is ignored while no page is active.
        if (super.getActivePage() != null) {
            super.setBlueprintScale(scale);
        }
    }

    @Override
    protected GeometraDrawing getDrawing(Point2D point) {
        return super.getDrawing(point);
    }

    @Override
    protected GeometraCollection<GeometraDrawing> getActiveDrawings() {
        return super.getActiveDrawings();
    }

    @Override
    protected GeometraCollection<GeometraDrawing> getUnlockedDrawings() {
        return super.getUnlockedDrawings();
    }

    @Override
    protected void setDrawingState(BlueprintPage.DrawingState state) {
        super.setDrawingState(state);
    }

    @Override
    protected void moveScaleDrawing(Point2D point) {
        super.moveScaleDrawing(point);
    }

    @Override
    protected void setDescription(String description) {
        super.setDescription(description);
    }

    protected void rotateRight() {
        // Rotates only the active page, which is page 0 when none has been set.
        IcePDFPage page = (IcePDFPage) getActivePage();
        page.setRightRotation();
    }

    protected void rotateLeft() {
        IcePDFPage page = (IcePDFPage) getActivePage();
        page.setLeftRotation();
    }

    public void setPDFController(PDFController controller) {
        pdfController = controller;
    }

    public PDFController getPDFController() {
        return pdfController;
    }
}
