/*
 * Shows one page of a PDF for a blueprint inside a scroll pane and handles page, zoom, fit and
 * rotation requests on it. setDocument builds a BlueprintDocumentViewModel and a OnePagePDFView
 * and puts the view into the scroll pane. Most state-changing calls then change the view model and
 * revalidate the scroll pane. setZoom caps the zoom at ZOOM_ROOF and calls zoomCenter, which
 * scrolls the viewport so the chosen point stays in view. setFitMode works out a zoom from the
 * viewport and page sizes and also records it as the blueprint scale through GeometraManager.
 * closeDocument releases the view, the model and the document, after which page and fit calls
 * return false until setDocument runs again.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.pobjects.Destination;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.views.AnnotationCallback;
import org.icepdf.ri.common.views.AnnotationComponent;
import org.icepdf.ri.common.views.Controller;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.PageViewComponent;
import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.images.Images;

public class PDFViewController implements DocumentViewController {

    /**
     * Zoom-in and zoom-out factors are reciprocals, so one step in followed by one step out
     * returns to the same zoom (1.25 * 0.8 = 1.0).
     */
    public static final float ZOOM_FACTOR_IN = (float) 1.25;

    public static final float ZOOM_FACTOR_OUT = (float) 0.8;

    /**
     * getViewCursor compares against CURSOR_CROSS and returns the crosshair cursor when they
     * match.
     */
    public static final int CURSOR_CROSS = 1929;

    public static final int WAIT_CURSOR = 6;

    /**
     * Upper zoom limit applied by setZoom; for example, zooming in from 60 gives 75, which is cut
     * to 64. setZoom applies no lower limit.
     */
    public static final float ZOOM_ROOF = 64;
    /**
     * Sends "documentCurrentPage" and other property events to listeners added through
     * addPropertyChangeListener.
     */
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Taken from the parent controller at construction and passed to each view model that
     * setDocument creates.
     */
    private final Blueprint blueprint;
    /**
     * Page component of the current view; set by setDocument and refreshed when
     * setCurrentPageIndex reports a change.
     */
    private PageViewComponent comp;
    /**
     * Created by setDocument and set to null by closeDocument; setZoom returns false while it is
     * null.
     */
    private OnePagePDFView pageView;
    private final PDFController parentController;
    private Document pdfDocument;
    /**
     * DocumentViewModel for the current document.
     */
    private BlueprintDocumentViewModel viewModelImpl;
    /**
     * Handles viewport scrolling.
     */
    private final JScrollPane viewScrollPane;
    /**
     * Viewport fit mode used when laying out page content.
     */
    protected int viewportFitMode;

    /**
     * Viewport fit mode, fit, fill, nofit used to compare last to current
     */

    protected int oldViewportFitMode;
    /**
     * Last index given to setCurrentPageIndex, after clamping; getCurrentPageIndex returns this
     * value rather than asking the view model.
     */
    private int pageIndex;
    private final GeometraManager geometraManager = GeometraManager.getInstance();
    /**
     * Custom cursors loaded once in the constructor; getViewCursor returns them for the hand and
     * zoom cursor types.
     */
    private Cursor openHand, handClosed;
    private Cursor zoomIn, zoomOut;
    /**
     * Last cursor type passed to setViewCursor, returned by getViewCursor().
     */
    private int cursorType;

    /**
     * The scroll pane starts empty; setDocument later places the page view in it.
     */
    public PDFViewController(PDFController parentController) {
        this.parentController = parentController;
        blueprint = parentController.getBlueprint();
        this.viewScrollPane = new JScrollPane();
        initCustomCursors();
    }

    /**
     * Initalizes the cursors to their proper custom cursors: panning and zooming.
     */
    private void initCustomCursors() {

        String imageName = "hand_open.gif";
        openHand = loadCustomCursor(imageName);

        imageName = "hand_closed.gif";
        handClosed = loadCustomCursor(imageName);

        imageName = "zoom_in.gif";
        zoomIn = loadCustomCursor(imageName);

        imageName = "zoom_out.gif";
        zoomOut = loadCustomCursor(imageName);

    }

    /**
     * Utility method for parsing custom cursors.
     *
     * @param customCursor image to use as a cursor in a GIF format
     * @return new cursor that is mapped to the custom cursor images,
     */
    private Cursor loadCustomCursor(final String customCursor) {
        // If the toolkit reports a best cursor width of 0, custom cursors are unsupported and the
        // default cursor is used. Otherwise the GIF is loaded through Images.get and the hot spot
        // is put at (12,12), the centre of the 24x24 size asked for. The catch rethrows unchanged,
        // so a failure to load any cursor propagates out of the constructor.
        Cursor c;
        final Toolkit tk = Toolkit.getDefaultToolkit();
        final Dimension bestsize = tk.getBestCursorSize(24, 24);
        if (bestsize.width == 0) {
            c = Cursor.getDefaultCursor();
            System.err.println("System does not support custom cursors");
        } else {
            // hot spot in the middle of the cursor image
            final int cursorIconMiddle = 12;
            final Point cursorHotSpot = new Point(cursorIconMiddle, cursorIconMiddle);
            try {
                final ImageIcon cursorImage = new ImageIcon(Images.get(customCursor));
                c = tk.createCustomCursor(cursorImage.getImage(), cursorHotSpot, customCursor);
            } catch (final RuntimeException ex) {
                throw (ex);
            }
        }
        return c;
    }

    /**
     * Basic types map to predefined AWT cursors, hand and zoom types map to the custom cursors,
     * and any unknown code falls back to the default cursor.
     */
    public Cursor getViewCursor(final int currsorType) {

        if (currsorType == CURSOR_DEFAULT) {
            // default cursor
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        } else if (currsorType == CURSOR_CROSS) {
            // cross hair cursor
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        } else if (currsorType == CURSOR_WAIT) {
            // wait cursor
            return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        } else if (currsorType == CURSOR_SELECT) {
            // text select cursor
            return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        } else if (currsorType == CURSOR_HAND_OPEN) {
            // open hand cursor
            return openHand;
        } else if (currsorType == CURSOR_HAND_CLOSE) {
            // closed hand cursor
            return handClosed;
        } else if (currsorType == CURSOR_ZOOM_IN) {
            // zoom in cursor
            return zoomIn;
        } else if (currsorType == CURSOR_ZOOM_OUT) {
            // zoom out cursor
            return zoomOut;
        } else if (currsorType == CURSOR_HAND_ANNOTATION) {
            // hand cursor
            return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        } else {
            // default cursor
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }

    }

    /**
     * Returns false before a document is set. Out-of-range indexes are clamped; in a 10-page
     * document, -3 becomes 0 and 12 becomes 9. pdfDocument is non-null here because setDocument
     * assigns it together with the view model.
     */
    public synchronized boolean setCurrentPageIndex(int pageIndex) {
        // test for viewer peremptory closure (i.e. file or url read error)
        if (viewModelImpl == null) {
            return false;
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        } else if (pageIndex > pdfDocument.getNumberOfPages() - 1) {
            pageIndex = pdfDocument.getNumberOfPages() - 1;
        }

        // The old index is read before the model is updated, so the event carries both the old and
        // the new index.
        int oldPageIndex = viewModelImpl.getViewCurrentPageIndex();
        boolean changed = viewModelImpl.setViewCurrentPageIndex(pageIndex);
        this.pageIndex = pageIndex;

        if (pageView != null) {
            pageView.updateDocumentView();
        }
        if (changed) {
            // pageView exists whenever the view model does, since setDocument creates both.
            comp = pageView.getComp();
        }

        // Fired even when the page did not change; PropertyChangeSupport sends no event when the
        // old and new values are equal.
        firePropertyChange("documentCurrentPage", oldPageIndex, pageIndex);
        viewScrollPane.revalidate();

        return changed;
    }

    /**
     * The page view is removed from the scroll pane and disposed before the model and document it
     * renders are disposed. Each field is set to null, so a repeated call skips whatever is
     * already released.
     */
    public synchronized void closeDocument() {

        if (pageView != null) {
            viewScrollPane.remove(pageView);
            pageView.dispose();
            pageView = null;
        }
        if (viewModelImpl != null) {
            viewModelImpl.dispose();
            viewModelImpl = null;
        }
        if (pdfDocument != null) {
            pdfDocument.dispose();
            pdfDocument = null;
        }

    }

    /**
     * No callback is kept, because setAnnotationCallback discards its argument, so this always
     * returns null.
     */
    @Override
    public AnnotationCallback getAnnotationCallback() {
        return null;
    }

    public Blueprint getBlueprint() {
        return blueprint;
    }

    // center of the currently visible viewport area
    private Point getCenteringPoint() {
        Point centeringPoint = null;
        if (viewScrollPane != null) {
            int x = viewScrollPane.getViewport().getViewPosition().x + viewScrollPane.getViewport().getWidth() / 2;
            int y = viewScrollPane.getViewport().getViewPosition().y + (viewScrollPane.getViewport().getHeight() / 2);
            centeringPoint = new Point(x, y);
        }
        return centeringPoint;
    }

    PageViewComponent getComp() {
        return comp;
    }

    @Override
    public int getCurrentPageDisplayValue() {
        // Returns a fixed 0, as do getFitMode, getToolMode and getViewMode. The mode chosen
        // through setFitMode is kept in viewportFitMode.
        return 0;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public Document getDocument() {
        return pdfDocument;
    }

    @Override
    public int getFitMode() {
        return 0;
    }

    @Override
    public Adjustable getHorizontalScrollBar() {
        return viewScrollPane.getHorizontalScrollBar();
    }

    public Controller getParentController() {
        return parentController;
    }

    /**
     * Reads viewModelImpl directly, so it needs setDocument to have been called; the rotate
     * methods below have the same need.
     */
    public float getRotation() {
        return viewModelImpl.getViewRotation();
    }

    @Override
    public int getToolMode() {
        return 0;
    }

    @Override
    public Adjustable getVerticalScrollBar() {
        return viewScrollPane.getVerticalScrollBar();
    }

    public Container getViewContainer() {
        return viewScrollPane;
    }

    public int getViewMode() {
        return 0;
    }

    /**
     * Returns 0 before a document is set, so zoom-in and zoom-out steps then compute 0.
     */
    public float getZoom() {
        if (viewModelImpl != null) {
            return viewModelImpl.getViewZoom();
        }
        return 0;
    }

    @Override
    public float[] getZoomLevels() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isToolModeSelected(int toolMode) {
        return false;
    }

    public void requestViewFocusInWindow() {
    }

    @Override
    public void setAnnotationCallback(AnnotationCallback callback) {
    }

    /**
     * Returns 0 and leaves the page as it is; pages change only through setCurrentPageIndex.
     */
    @Override
    public int setCurrentPageNext() {
        return 0;
    }

    @Override
    public int setCurrentPagePrevious() {
        return 0;
    }

    @Override
    public void setDestinationTarget(Destination dest) {
    }

    /**
     * Makes a view model tied to the scroll pane and blueprint, then a single-page view over it,
     * and installs that view as the viewport content. comp is taken from the new view.
     */
    public synchronized void setDocument(Document pdfDocument) {
        this.pdfDocument = pdfDocument;
        viewModelImpl = new BlueprintDocumentViewModel(pdfDocument, viewScrollPane, blueprint);
        // create the initial view container.
        pageView = new OnePagePDFView(this, viewScrollPane, viewModelImpl);
        viewScrollPane.setViewportView(pageView);
        comp = pageView.getComp();

    }

    @Override
    public void setDocumentViewType(int documentType, int type) {
    }

    @Override
    public synchronized boolean setFitMode(int fitMode) {
        if (viewModelImpl == null) {
            return false;
        }
        viewportFitMode = fitMode;
        float newZoom = 1;
        if (pdfDocument != null) {
            newZoom = viewModelImpl.getViewZoom();
            if (viewportFitMode == PAGE_FIT_ACTUAL_SIZE) {
                // actual size
                newZoom = 1;
            } else if (viewportFitMode == PAGE_FIT_WINDOW_HEIGHT) {
                // fit the whole page in the viewport
                int cw = (viewScrollPane == null ? 0 : ((int) viewScrollPane.getViewport().getViewRect().getWidth() - 5));

                int ch = (viewScrollPane == null ? 0 : ((int) viewScrollPane.
                    getViewport().getViewRect().getHeight() - 5));

                Dimension d = pageView.getDocumentSize();
                double pw = d.getWidth();
                double ph = d.getHeight();
                float currentZoom = viewModelImpl.getViewZoom();
                // Dividing by the current zoom turns the displayed size back into the page size at
                // zoom 1, so the fit result does not depend on the current zoom.
                pw = Math.abs(pw / currentZoom);
                ph = Math.abs(ph / currentZoom);
                if (cw > 0 && ch > 0 && pw > 0 && ph > 0) {
                    double zw = (cw / (pw * 1.02));
                    double zh = (ch / (ph * 1.02));
                    newZoom = (float) Math.min(zw, zh);
                } else {
                    newZoom = 1;
                }
            } else if (viewportFitMode == PAGE_FIT_WINDOW_WIDTH) {
                // fit the page width in the viewport
                if (pageView != null && viewScrollPane != null) {
                    int viewportWidth =
                        viewScrollPane.getViewport().getViewRect().width;
                    float pageViewWidth = pageView.getDocumentSize().width;
                    float currentZoom = viewModelImpl.getViewZoom();
                    pageViewWidth = Math.abs(pageViewWidth / currentZoom);
                    if (viewportWidth > 0) {
                        // For example, a 1000 px viewport and a 2000 px page at zoom 1 give 1000 /
                        // 2016, about 0.496; the 1.008 factor leaves a small margin.
                        newZoom = (viewportWidth / (pageViewWidth * 1.008f));
                    } else {
                        newZoom = 1;
                    }
                }
            }
            // The fitted zoom is recorded on the blueprint before setZoom runs.
            geometraManager.setBlueprintScale(parentController.getBlueprint(), newZoom);
            setZoom(newZoom, null, true);
        }
        return true;
    }

    @Override
    public float setRotateLeft() {
        // At -360 the rotation is reset to 0 before the step, so repeated left turns go -90, -180,
        // -270, -360, then -90 again.
        if (getRotation() == -360) {
            setRotation(0);
        }
        final float rotation = viewModelImpl.getViewRotation() - 90;
        viewModelImpl.setViewRotation(rotation);
        viewScrollPane.revalidate();
        return rotation;
    }

    @Override
    public float setRotateRight() {
        // At 360 the rotation is reset to 0 before the step, so repeated right turns stay within
        // 90 to 360.
        if (getRotation() == 360) {
            setRotation(0);
        }
        float rotation = viewModelImpl.getViewRotation() + 90;
        viewModelImpl.setViewRotation(rotation);
        viewScrollPane.revalidate();
        return rotation;
    }

    @Override
    public boolean setRotation(float rotate) {
        // Returns false before a document is set; otherwise returns the view model's own changed
        // flag.
        if (viewModelImpl != null) {
            return viewModelImpl.setViewRotation(rotate);
        } else {
            return false;
        }
    }

    @Override
    public boolean setToolMode(int toolMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setViewCursor(int cursor) {
        // The type is stored even when there is no viewport to apply the cursor to.
        cursorType = cursor;
        Cursor cur = getViewCursor(cursor);
        if (viewScrollPane != null && viewScrollPane.getViewport() != null) {
            viewScrollPane.getViewport().setCursor(cur);
        }
    }

    @Override
    public int getViewCursor() {
        return cursorType;
    }

    @Override
    public void setViewKeyListener(KeyListener l) {
    }

    public void setViewType(int viewType) {
    }

    @Override
    public boolean setZoom(float zoom) {
        return setZoom(zoom, null, false);
    }

    /**
     * The point to keep in view is taken in the old view coordinates and then scaled by the zoom
     * ratio. For example, the centre (500,350) at zoom 1 going to zoom 1.25 becomes (625,438),
     * because Point.setLocation rounds 437.5 up. Returns false before a document is set.
     */
    public synchronized boolean setZoom(float userZoom, Point centeringPoint, boolean becauseOfValidFitMode) {

        float zoom;

        if (userZoom > ZOOM_ROOF) {
            zoom = ZOOM_ROOF;
        } else {
            zoom = userZoom;
        }

        if (pageView == null) {
            return false;
        }
        final Point cp;
        if (centeringPoint == null) {
            cp = getCenteringPoint();
        } else {
            cp = centeringPoint;
        }
        // Read before the model changes, so zoomFactor is the new zoom divided by the old one.
        final float previousZoom = getZoom();
        final boolean changed = viewModelImpl.setViewZoom(zoom);
        viewScrollPane.revalidate();
        if (changed) {
            float zoomFactor = zoom / previousZoom;
            if (cp != null) {
                cp.setLocation(cp.x * zoomFactor, cp.y * zoomFactor);
            }
        }
        // Runs even when the zoom did not change, so the viewport is still moved to centre on the
        // unscaled point.
        zoomCenter(cp);
        return changed;

    }

    @Override
    public boolean setZoomIn() {
        return setZoomIn(null);
    }

    @Override
    public boolean setZoomIn(final Point point) {
        // Multiplies the current zoom by 1.25; for example, 0.8 becomes 1.0. A Point passed in is
        // changed in place by setZoom and zoomCenter.
        final float zoom = getZoom() * ZOOM_FACTOR_IN;
        return setZoom(zoom, point, false);
    }

    @Override
    public void setZoomLevels(float[] zoomLevels) {
    }

    public boolean setZoomOut() {
        return setZoomOut(null);
    }

    public boolean setZoomOut(final Point p) {
        // Multiplies the current zoom by 0.8, and no lower limit applies, so repeated zoom-outs
        // keep shrinking the page.
        final float zoom = getZoom() * ZOOM_FACTOR_OUT;
        return setZoom(zoom, p, false);
    }

    /**
     * Update the viewport location depending on the zoom factor so that the zoom is centered to the specified point
     *
     * @param centeringPoint center point.
     */
    private synchronized void zoomCenter(final Point centeringPoint) {
        Point cp = centeringPoint;
        if (cp == null) {
            cp = getCenteringPoint();
        }

        if (cp != null && viewScrollPane != null) {

            // the width and height of the scroll pane
            final int scrollpaneWidth = viewScrollPane.getViewport().getWidth();
            final int scrollpaneHeight = viewScrollPane.getViewport().getHeight();

            // the x, y location of the scroll pane
            final int scrollPaneX = viewScrollPane.getViewport().getViewPosition().x;
            final int scrollPaneY = viewScrollPane.getViewport().getViewPosition().y;

            // the width and height of the page
            final Dimension pageSize = pageView.getPreferredSize();
            final int pageWidth = pageSize.width;
            final int pageHeight = pageSize.height;

            // center the current view on the passed centerpoint
            cp.setLocation(cp.x - scrollpaneWidth / 2, cp.y - scrollpaneHeight / 2);

            // if the page is smaller than the scroll pane in either direction, reset to the current
            // scroll pane x, y location, otherwise keep the new centerpoint within the viewable area.
            if (pageWidth < scrollpaneWidth || pageHeight < scrollpaneHeight) {
                if (cp.x >= pageWidth - scrollpaneWidth || cp.x < 0) {
                    cp.x = scrollPaneX;
                }
                if (cp.y >= pageHeight - scrollpaneHeight || cp.y < 0) {
                    cp.y = scrollPaneY;
                }
            } else {
                // x axis
                if (cp.x + scrollpaneWidth > pageWidth) {
                    cp.x = pageWidth - scrollpaneWidth;
                } else if (cp.x < 0) {
                    cp.x = 0;
                }

                // y axis
                if (cp.y + scrollpaneHeight > pageHeight) {
                    cp.y = pageHeight - scrollpaneHeight;
                } else if (cp.y < 0) {
                    cp.y = 0;
                }
            }

            viewScrollPane.getViewport().setViewPosition(cp);

            viewScrollPane.getViewport().setViewPosition(cp);
        }
    }

    /**
     * Passes straight to PropertyChangeSupport, which sends nothing when the old and new ints are
     * equal.
     */
    @Override
    public void firePropertyChange(String property, int oldValue, int newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * When a property changes in this class, we send out that message to the DocumentListeners.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * Returns the size of the page view.
     *
     * @return the size of the panel
     */
    public synchronized java.awt.Dimension getSize() {
        // Dereferences pageView, so it needs setDocument to have been called and closeDocument not
        // yet.
        return pageView.getSize();
    }

    @Override
    public void dispose() {
    }

    /**
     * This method and undo, redo, clearSelectedText, clearHighlightedText,
     * clearSelectedAnnotations, selectAllText and getSelectedText only print their action name to
     * standard output. getSelectedText always returns an empty string.
     */
    @Override
    public void deleteCurrentAnnotation() {
        System.out.println("action: deleteCurrentAnnotation");
    }

    @Override
    public void deleteAnnotation(AnnotationComponent annotationComponent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void undo() {
        System.out.println("action: undo");
    }

    @Override
    public void redo() {
        System.out.println("action: redo");
    }

    /**
     * Returns null before setDocument and after closeDocument.
     */
    @Override
    public DocumentViewModel getDocumentViewModel() {
        System.out.println("action: getDocumentViewModel");
        return viewModelImpl;
    }

    @Override
    public void clearSelectedText() {
        System.out.println("action: CLEAR_SELECTED_TEXT");
    }

    @Override
    public void clearHighlightedText() {
        System.out.println("action: clearHighlightedText");
    }

    @Override
    public void clearSelectedAnnotations() {
        System.out.println("action: clearSelectedAnnotations");
    }

    @Override
    public void selectAllText() {
        System.out.println("action: selectAllText");
    }

    @Override
    public String getSelectedText() {
        System.out.println("action: getSelectedText");
        return "";
    }

    /**
     * Unlike the int overload, this one also prints a line to standard output before firing.
     */
    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        System.out.println("action: firePropertyChange ");
        changes.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void setSecurityCallback(SecurityCallback securityCallback) {
    }

    /**
     * setSecurityCallback discards its argument, so this always returns null.
     */
    @Override
    public SecurityCallback getSecurityCallback() {
        return null;
    }

    /**
     * Throws on each call; the scroll pane, and through it the viewport, is available from
     * getViewContainer.
     */
    @Override
    public JViewport getViewPort() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean setZoomCentered(float zoom, Point centeringPoint, boolean becauseOfValidFitMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean setZoomToViewPort(float zoom, Point viewPortPosition, int pageIndex, boolean becauseOfValidFitMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void assignSelectedAnnotation(AnnotationComponent annotationComponent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
