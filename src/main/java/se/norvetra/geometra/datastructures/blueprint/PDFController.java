/*
 * Wraps one ICEpdf Document and its PDFViewController for a single Blueprint, so the drawing code
 * can open the file, page, zoom, rotate and scroll it. openDocument must run first, because it
 * creates the view controller that nearly every other method uses, mostly without a null check.
 * Mouse handling lives on the viewer's page component: the popup menu and middle-button listener
 * are added once, painting listeners come and go, and the scroll listener sits on the view
 * container. Each zoom change is clamped to 0.25–64 and then read back from the viewer into
 * GeometraManager as the blueprint's scale.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.core.search.DocumentSearchController;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.search.DocumentSearchControllerImpl;
import org.icepdf.ri.common.views.Controller;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.PageViewComponent;
import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.FileDescription;
import se.norvetra.geometra.datastructures.blueprint.listeners.GeometraMouseAdapter;
import se.norvetra.geometra.datastructures.blueprint.listeners.MiddleButtonListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.MouseScrollListener;
import se.norvetra.geometra.gui.main.Geometra;

public class PDFController implements Controller {
    private File pdfFile;
    private final Blueprint blueprint;
    /**
     * Set only by openDocument; addPaintingListener refuses listeners while it is false.
     */
    private boolean isInitialized = false;
    private final MouseScrollListener scrollListener = new MouseScrollListener();
    private final MiddleButtonListener middleButtonListener = new MiddleButtonListener();
    /** the PDFController pdfDocument */
    private Document pdfDocument;

    private String fileName = "";

    /** the controller presently responsible for handling events. */
    private DocumentViewController pdfViewController;


    private PageTree pageTree;

    /**
     * Zoom bounds enforced by getRealZoom, and the step factors that setZoomIn and setZoomOut use
     * to predict the next zoom before delegating.
     */
    private final float MAX_ZOOM = 64f;
    private final float MIN_ZOOM = 0.25f;
    private final float ZOOM_IN = 1.25f;
    private final float ZOOM_OUT = 0.8f;
    private static int count = 0;
    /**
     * Shared singleton that converts blueprint coordinates to component coordinates and stores
     * each blueprint's current scale.
     */
    private final GeometraManager geometraManager = GeometraManager.getInstance();




    public PDFController(Blueprint pdf) {
        this.blueprint = pdf;
    }

    @Override
    public String toString() {
        return "controller for " + count + " " + this.blueprint;
    }

    public void dispose() {
        // Requires openDocument to have run; pdfViewController is null before that.
        pdfViewController.closeDocument();
        PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
        JComponent jView = (JComponent) view;
        MouseListener[] listeners = jView.getMouseListeners();
    }


    public void setFitMode(int view) {
        pdfViewController.setFitMode(view);
    }

    public void setPageNumber(int pageIndex) {
        // Adding the menu and middle-button listeners again is harmless because both adders skip
        // listeners already registered.
        pdfViewController.setCurrentPageIndex(pageIndex);
        addMenuListener();
        addMiddleButtonListener();
    }


    /**
     * Strips every wheel, motion and mouse listener from the page component, including the popup
     * menu and middle-button listener, but not the scroll listener registered on the view
     * container; enableMenu or setPageNumber restore the menu and middle button.
     */
    public void removeAllListeners(){
        PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
        JComponent jView = (JComponent) view;

        MouseWheelListener[] mouseWheelListeners = jView.getMouseWheelListeners();
        for (MouseWheelListener ml : mouseWheelListeners) {
            jView.removeMouseWheelListener(ml);
        }

        MouseMotionListener[] mmListeners = jView.getMouseMotionListeners();
        for (MouseMotionListener ml : mmListeners) {
            jView.removeMouseMotionListener(ml);
        }

        MouseListener[] mListeners = jView.getMouseListeners();
        for (MouseListener ml : mListeners) {
            jView.removeMouseListener(ml);
        }
    }

    /**
     * Drops any copy of the scroll listener from the page component, then registers it on the view
     * container.
     */
    private void addScrollButtonListener() {
        PageViewComponent view = ((PDFViewController) pdfViewController).getComp();
        JComponent jView = (JComponent) view;
        MouseWheelListener[] mmListeners = jView.getMouseWheelListeners();
        for (MouseWheelListener ml : mmListeners) {
            if (ml.equals(scrollListener))
                jView.removeMouseWheelListener(ml);
        }
        pdfViewController.getViewContainer().addMouseWheelListener(scrollListener);
    }

    private void addMiddleButtonListener() {
        PageViewComponent view = ((PDFViewController) pdfViewController).getComp();
        JComponent jView = (JComponent) view;
        MouseMotionListener[] mmListeners = jView.getMouseMotionListeners();
        for (MouseMotionListener ml : mmListeners) {
            if (ml.equals(middleButtonListener)) {
                break;
            }
        }
        // Returns early if the middle-button listener is already a mouse listener, so repeated
        // calls from setPageNumber add it only once.
        MouseListener[] mListeners = jView.getMouseListeners();
        for (MouseListener ml : mListeners) {
            if (ml.equals(middleButtonListener)) {
                return;
            }
        }
        jView.addMouseMotionListener(middleButtonListener);
        jView.addMouseListener(middleButtonListener);
    }

    public void disableMenu() {
        PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
        JComponent jView = (JComponent) view;
        jView.removeMouseListener(Geometra.GEOMETRA_POPUP_MENU);
    }

    public void enableMenu() {
        addMenuListener();
    }

    /**
     * The membership check keeps the shared popup menu from being registered twice, which would
     * make it react twice per click.
     */
    private void addMenuListener() {
        PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
        JComponent jView = (JComponent) view;
        MouseListener[] mListeners = jView.getMouseListeners();
        for (MouseListener ml : mListeners) {
            if(ml.equals(Geometra.GEOMETRA_POPUP_MENU)){
                return;
            }
        }
        jView.addMouseListener(Geometra.GEOMETRA_POPUP_MENU);
    }

    /**
     * Returns false before openDocument so callers can tell the listeners were not attached; a
     * null listener of either kind is skipped.
     */
    public boolean addPaintingListener(MouseListener ml, MouseMotionListener mml) {

        if(isInitialized){
            PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
            if( ml != null)
                ( (JComponent) view ).addMouseListener(ml);
            if(mml != null)
                ( (JComponent) view ).addMouseMotionListener(mml);

            return true;
        } else {
            return false;
        }

    }

    /**
     * Scrolls so the drawing's center lands in the middle of the visible area. With the center
     * mapped to component point (800, 500) and a 600x400 scroll pane, the view position becomes
     * (500, 300); a point near the origin such as (100, 100) gives negative offsets that are
     * clamped to 0.
     */
    public void centerViewport(GeometraDrawing gd){
        Point centerPoint = gd.getCenterPoint();

        JScrollPane scroll = (JScrollPane) pdfViewController.getViewContainer();
        // The drawing's center is in blueprint coordinates and is converted through its parent
        // before any pixel arithmetic.
        Point2D point2d = geometraManager.blueprintToComponent(gd.getParent(), centerPoint);
        Point2D viewPoint = new Point2D.Double(point2d.getX(), point2d.getY());
        JViewport viewport = scroll.getViewport();
        Dimension d = scroll.getSize();

        double newX = viewPoint.getX() - d.getWidth()/2;
        double newY = viewPoint.getY() - d.getHeight()/2;
        double changePosX = newX < 0 ? 0 : newX;
        double changePosY = newY < 0 ? 0 : newY;
        Point newCenter = new Point((int) changePosX, (int) changePosY);
        viewport.setViewPosition(newCenter);
        viewport.revalidate();
    }

    public Blueprint getBlueprint() {
        return this.blueprint;
    }

    /**
     * Gets the page dimensions of the current page at the current zoom and
     * rotation.
     *
     * @return current page size.
     */
    public Dimension getDimension() {
        // Size of the current page with the viewer's present zoom and rotation applied, so it
        // grows and shrinks with zooming.
        float zoom = pdfViewController.getZoom();
        return pdfDocument.getPageDimension(
                pdfViewController.getCurrentPageIndex(),
                getUserRotation(),
                zoom).toDimension();
    }

    /**
     * {@inheritDoc}
     */
    public Document getDocument() {
        return pdfDocument;
    }

    /**
     * {@inheritDoc}
     */
    public String getDocumentDescription() {
        return fileName;
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return blueprint.getDescription();
    }

    /**
     * Gets the user requested view comp rotation.
     *
     * @return user requested page rotation.
     */
    public float getUserRotation() {
        return pdfViewController.getRotation();
    }

    /**
     * Gets the user requested view comp zoom.
     *
     * @return user requested page zoom
     */
    public float getUserZoom() {
        return pdfViewController.getZoom();
    }


    /**
     * Gets the view container for this controller.
     *
     * @return the view container
     */
    public Container getViewContainer() {
        return pdfViewController.getViewContainer();
    }

    public PageTree getPageTree() {
        return pageTree;
    }

    /**
     * Builds the document, then the view controller that renders it, then the listeners, since
     * they attach to components the view controller owns. IOException, PDFException and
     * PDFSecurityException propagate and leave isInitialized false.
     */
    public void openDocument(File pdfFile) throws IOException, PDFException, PDFSecurityException {
        this.pdfFile = pdfFile;
        // open the file
        pdfDocument = new Document();
        pdfDocument.setFile(pdfFile.getAbsolutePath());
        fileName = pdfFile.getName();

        pdfViewController = new PDFViewController(this);
        pdfViewController.setDocument(pdfDocument);
        pdfViewController.requestViewFocusInWindow();
        // Flag goes up before listeners are attached so addPaintingListener accepts calls from
        // here on.
        this.isInitialized = true;
        addMenuListener();
        addScrollButtonListener();
        addMiddleButtonListener();
    }

    /**
     * Removes only GeometraMouseAdapter instances, and never the popup menu, middle-button or
     * scroll listener; other listeners on the page component stay.
     */
    public void removePaintingListeners() {
        PageViewComponent view = ( (PDFViewController) pdfViewController ).getComp();
        JComponent listenerlessComponent = (JComponent) view;
        MouseListener[] mls = listenerlessComponent.getMouseListeners();
        for (MouseListener ml : mls) {
            if (!ml.equals(Geometra.GEOMETRA_POPUP_MENU) && !ml.equals(middleButtonListener) && ml instanceof GeometraMouseAdapter)
                listenerlessComponent.removeMouseListener(ml);
        }
        MouseMotionListener[] mmls = listenerlessComponent.getMouseMotionListeners();
        for (MouseMotionListener mml : mmls) {
            if(!mml.equals(Geometra.GEOMETRA_POPUP_MENU) && !mml.equals(middleButtonListener) && !mml.equals(scrollListener) && mml instanceof GeometraMouseAdapter)
                listenerlessComponent.removeMouseMotionListener(mml);
        }
    }

    /**
     * Set the controller to rotate the current page view 90 degrees to the
     * right.
     * @see #setRotateLeft()
     */
    public void setRotateLeft() {
        if (pdfViewController != null) {
            pdfViewController.setRotateRight();
        }
    }

    /**
     * Set the controller to rotate the current page view 90 degrees to the
     * left.
     * @see #setRotateRight()
     */
    public void setRotateRight() {
        if (pdfViewController != null) {
            pdfViewController.setRotateLeft();
        }
    }

    public void setRotation(float rotation) {
        pdfViewController.setRotation(rotation);
    }

    public void setViewCursor(int type) {
        pdfViewController.setViewCursor(type);
    }

    public void setViewPosition(Point p) {
        // The view container is assumed to be a JScrollPane, as in centerViewport.
        JScrollPane cont = (JScrollPane) this.getViewContainer();
        JViewport view = cont.getViewport();
        view.setViewPosition(p);
    }

    /**
     * The center point is given in blueprint coordinates; it is converted to component coordinates
     * on the active page and truncated to whole pixels before the viewer zooms around it. The
     * blueprint must be an IcePDFBlueprint.
     */
    public void setZoom(float zoom, Point centerPoint, boolean flag){
        if (pdfViewController != null) {

            Point2D componentCenter = ( (IcePDFBlueprint) this.blueprint ).getActivePage().blueprintToComponent(centerPoint);
            Point scaledPoint = new Point((int) componentCenter.getX(), (int) componentCenter.getY());

            float userZoom = getRealZoom(zoom);
            ( (PDFViewController) pdfViewController ).setZoom(userZoom, scaledPoint, flag);
            // The scale is read back from the viewer rather than taken from userZoom, so
            // GeometraManager records whatever zoom the viewer applied.
            geometraManager.setBlueprintScale(this.blueprint, pdfViewController.getZoom());
        }
    }

    /**
     * Clamps into [MIN_ZOOM, MAX_ZOOM]: 100 becomes 64, 0.1 becomes 0.25 and 2 stays 2.
     */
    private float getRealZoom(float zoom) {
        float tempZoom = zoom;
        if (tempZoom > MAX_ZOOM)
            tempZoom = MAX_ZOOM;
        else if (tempZoom < MIN_ZOOM)
            tempZoom = MIN_ZOOM;
        return tempZoom;
    }

    public void setZoom(float zoom) {
        if (pdfViewController != null) {
            float userZoom = getRealZoom(zoom);
            pdfViewController.setZoom(userZoom);
            geometraManager.setBlueprintScale(this.blueprint, pdfViewController.getZoom());
        }
    }

    /**
     * Predicts the next step as current × 1.25. At zoom 40 that is 50, below the maximum, so the
     * viewer's own zoom-in runs; at 60 it is 75, clamped to 64 and no longer below it, so the zoom
     * is set to exactly 64.
     */
    public void setZoomIn() {
        if (pdfViewController != null) {
            if (getRealZoom(pdfViewController.getZoom() * ZOOM_IN) < MAX_ZOOM) {
                pdfViewController.setZoomIn();
                geometraManager.setBlueprintScale(this.blueprint, pdfViewController.getZoom());
            } else {
                setZoom(MAX_ZOOM);
            }
        }
    }

    /**
     * Mirror of setZoomIn: at zoom 0.3 the prediction is 0.24, clamped to 0.25, which is not above
     * the minimum, so the zoom is pinned to 0.25 instead of stepping.
     */
    public void setZoomOut() {
        if (pdfViewController != null) {
            if (getRealZoom(pdfViewController.getZoom() * ZOOM_OUT) > MIN_ZOOM) {
                pdfViewController.setZoomOut();
                geometraManager.setBlueprintScale(this.blueprint, pdfViewController.getZoom());
            } else {
                setZoom(MIN_ZOOM);
            }
        }
    }

    /**
     * Requires openDocument to have run, since pdfFile is unset until then.
     */
    public FileDescription getFileDescription() {
        return new FileDescription(pdfFile.getName(), pdfFile.getAbsolutePath());
    }

    /**
     * False while pageTree is null; otherwise reports whether the first page has been initiated.
     */
    public boolean isFirstPageInit(){
        if(pageTree != null){
            Page p = pageTree.getPage(0);
            if (p.isInitiated())
                return true;
        }
        return false;
    }

    public int getCurrentPageNumber() {
        return pdfViewController.getCurrentPageIndex();
    }

    public DocumentViewController getDocumentViewController() {
        return pdfViewController;
    }

    /**
     * Built once per controller around a new SwingController rather than around this controller.
     */
    DocumentSearchController dsc = new DocumentSearchControllerImpl(new SwingController());

    public DocumentSearchController getDocumentSearchController() {
        return dsc;
    }

    public void setDocumentToolMode(int mode) {

    }

    /**
     * Loads the bundle by base name on every call and logs each request to standard output.
     */
    public ResourceBundle getMessageBundle() {
        System.out.println(" bundle returned");
        return ResourceBundle.getBundle("se/norvetra/Geometra");
    }



}
