/*
 * Keeps one PDF controller per open blueprint, held in the same order as the tabs of the blueprint
 * tab pane, and reacts to events from the shared geometra subject. The single instance registers
 * itself with that subject when it is created. A page-switch event becomes a list of Swing tasks:
 * select the tab, then set page, zoom, rotation and view position, then centre a drawing. Those
 * tasks read fields that the prepare methods fill in, run one by one on the event thread from a
 * background thread, and then hand over to the painting state machine. Zoom, rotation, cursor and
 * state requests go to whichever controller the tab pane reports as active, and project opening
 * and saving go to the project worker.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.FileDescription;
import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.BlueprintTab;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;

public class TabManager implements Observer {

    /**
     * Created eagerly when the class loads. The private constructor adds it as an observer, so it
     * receives subject events from then on.
     */
    private static TabManager instance = new TabManager();

    /**
     * The current* fields are written by the prepare methods and read by the runnables below when
     * the runnables run on the event thread, not when they are queued.
     */
    private BlueprintPage currentPage;
    /**
     * Index into controllVector of the blueprint to show. tabSwitch uses it directly as a tab
     * index.
     */
    private int currentIndex = 1;
    private Blueprint currentBlueprint;
    private GeometraDrawing currentDrawing;
    private ViewProperties currentProperties;
    private int currentPageIndex, currentRotation;
    private PDFController currentController;
    private final ProjectWorker projectWorker = new ProjectWorker();

    private final GeometraSubject geoSubject = GeometraSubject.getInstance();
    private final GeometraManager geometraManager = GeometraManager.getInstance();

    public static TabManager getInstance() {
        return instance;
    }

    /**
     * The controller at index i belongs to the tab at index i. dispose, renameTab and
     * getActiveController all rely on this alignment.
     */
    private final List<PDFController> controllVector = new ArrayList<PDFController>();
    /**
     * Set through setTab. Methods that touch the tab pane, such as dispose, addToTab and
     * repaintTab, require it to be set first.
     */
    private BlueprintTab tab;

    private TabManager() {
        geoSubject.addObserver(this);
    }

    public void setActiveProjectWorkerListener(final ProjectWorkerListener pl) {
        projectWorker.setActiveProjectWorkerListener(pl);
    }


    public void updateSettings(){
        projectWorker.updateSettings();
    }
    
    public void disableAutoSave(){
        projectWorker.CancelThread();
    }
    
    public void clearProjectWorker()
    {
        projectWorker.clear();
    }
        

    public enum Fit {

        SINGLE_FIT, MULTIPLE_FIT
    }
    


    /**
     * Removes the tab and controller of the first controller whose blueprint equals bp.
     * Integer.MIN_VALUE marks "not found", so an unknown blueprint changes nothing.
     */
    public void dispose(Blueprint bp) {

        //Locate and remove the blueprint and controller

        int toBeRemoved = Integer.MIN_VALUE;
        for (int i = 0; i < controllVector.size(); i++) {
            if (controllVector.get(i).getBlueprint().equals(bp)) {
                toBeRemoved = i;
                break;
            }
        }

        if (toBeRemoved != Integer.MIN_VALUE) {
            // The tab and the controller at the same index are removed together, so the two lists
            // shift alike and stay aligned.
            tab.removeFromTab(toBeRemoved);
            controllVector.get(toBeRemoved).dispose();
            controllVector.remove(toBeRemoved);
            BlueprintList blueprintList = BlueprintList.getInstance();
            if (blueprintList != null) {
                blueprintList.remove(bp);
            }
            System.gc();
        }

    }

    /**
     * Linear search in which the first match wins. Returns null when no controller holds the
     * blueprint.
     */
    private PDFController getController(Blueprint blueprint) {
        for (int i = 0; i < controllVector.size(); i++) {
            if (controllVector.get(i).getBlueprint().equals(blueprint)) {
                return controllVector.get(i);
            }
        }
        return null;
    }

    /*
     * Collects the tasks needed for the switch into a list and runs them
     * in order on the Swing event thread from a separate thread.
     */
    private void switchObject(Object ob) {

        // Tasks are added in the order they must run: tab selection first, then page, zoom,
        // rotation and view position, and drawing centring last. If nothing needs switching, the
        // list stays empty and only the state machine's page switch runs.
        List<Runnable> tempList = new ArrayList<Runnable>();
        Object objectToSwitch = ob;

        // For a blueprint that is not already focused, the target becomes that blueprint's active
        // page, so a blueprint switch is always followed by a full page switch.
        if (objectToSwitch instanceof Blueprint && !gotBlueprintFocus((Blueprint) objectToSwitch)) {

            IcePDFBlueprint pdf = (IcePDFBlueprint) objectToSwitch;
            currentBlueprint = pdf;
            prepareBlueprintSwitch(currentBlueprint);
            objectToSwitch = ((IcePDFBlueprint) currentBlueprint).getActivePage();
            tempList.add(tabSwitch);
            currentBlueprint = pdf;
            preparePageSwitch((BlueprintPage) objectToSwitch);
            tempList.add(setPage);
            tempList.add(setZoom);
            tempList.add(setRotation);
            tempList.add(setViewPosition);

        } else if (objectToSwitch instanceof BlueprintPage && !gotPageFocus((BlueprintPage) objectToSwitch)) {

            // A page from another blueprint first moves the tab selection to that blueprint's
            // controller.
            BlueprintPage page = (BlueprintPage) objectToSwitch;
            if (!page.getParent().equals(currentBlueprint)) {
                prepareBlueprintSwitch(page.getParent());
                if (!tempList.contains(tabSwitch)) {
                    tempList.add(tabSwitch);
                }
            }

            preparePageSwitch(page);
            tempList.add(setPage);
            tempList.add(setZoom);
            tempList.add(setRotation);
            tempList.add(setViewPosition);
            currentPage = page;

        } else if (objectToSwitch instanceof GeometraDrawing) {

            // Blueprint and page focus are checked separately. A drawing on the page already shown
            // therefore queues only the centring task, which also selects the drawing.
            currentDrawing = (GeometraDrawing) objectToSwitch;
            BlueprintPage page = currentDrawing.getParent();
            Blueprint bp = page.getParent();
            if (!gotBlueprintFocus(bp)) {
                prepareBlueprintSwitch(bp);
                tempList.add(tabSwitch);
            }

            if (!gotPageFocus(page)) {
                preparePageSwitch(page);
                tempList.add(setPage);
                tempList.add(setZoom);
                tempList.add(setRotation);
                tempList.add(setViewPosition);
                currentPage = page;
            }
            tempList.add(centerDrawing);
        }

        // Copied to a final local so the anonymous thread below can read it.
        final List<Runnable> executionList = tempList;

        //Execute all task inside the list
        Thread executionThread = new Thread() {

            @Override
            public void run() {
                // invokeAndWait blocks until each task has finished on the event thread, so tasks
                // run strictly in list order. A failing task is only printed, and the loop goes on
                // with the next one.
                for (Runnable r : executionList) {
                    try {
                        SwingUtilities.invokeAndWait(r);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    } catch (InvocationTargetException invocationTargetException) {
                        invocationTargetException.printStackTrace();
                    }

                }

                //Let the painting state machine switch page
                PaintingStateMachine machine = PaintingStateMachine.getInstance();
                // Runs after every queued task has returned or failed, even when the list was
                // empty.
                machine.switchPage();

            }
        };

        executionThread.start();

    }
    
    public boolean isLastProject(){
        return projectWorker.isLastProject();
    }

    /**
     * Compares with equals. When no page has been shown yet, the result is false.
     */
    private boolean gotPageFocus(BlueprintPage page) {
        if (currentPage != null) {
            if (currentPage.equals(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as gotPageFocus, applied to the current blueprint.
     */
    private boolean gotBlueprintFocus(Blueprint bp) {
        if (currentBlueprint != null) {
            if (currentBlueprint.equals(bp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets currentIndex and currentBlueprint from the first controller whose blueprint matches.
     * With no match, both keep their old values.
     */
    private void prepareBlueprintSwitch(Blueprint bp) {
        for (int i = 0; i < controllVector.size(); i++) {
            Blueprint controllerBlueprint = controllVector.get(i).getBlueprint();
            if (controllerBlueprint.equals(bp)) {
                currentIndex = i;
                currentBlueprint = controllerBlueprint;
                break;
            }
        }
    }

    private final Runnable tabSwitch = new Runnable() {

        public void run() {
            setSelectedIndex(currentIndex);
        }
    };

    /**
     * Ignores an index past the last tab. For example, with 3 tabs, index 3 does nothing.
     */
    private void setSelectedIndex(int index) {
        if (index <= tab.getTabCount() - 1)
            tab.setSelectedIndex(index);
    }

    /**
     * Stops the project worker thread, removes every blueprint and every drawing through the
     * subject, and clears the popup menus.
     */
    private void disposeAllResources() {
        projectWorker.disposeThread();
        BlueprintList list = BlueprintList.getInstance();
        // Blueprints are copied into a separate list first, and drawings are walked from the last
        // index down. This way neither loop depends on BlueprintList staying unchanged while
        // geoSubject.remove runs.
        List<Blueprint> toBeRemoved = new ArrayList<Blueprint>();
        for (int i = 0; i < list.size(); i++) {
            toBeRemoved.add(list.getBlueprint(i));
        }
        for (Blueprint bp : toBeRemoved) {
            geoSubject.remove(bp, this);
        }
        for (int i = list.totalDrawingSize() - 1; i >= 0; i--) {
            geoSubject.remove(list.getTotalDrawing(i), this);
        }
        Geometra.GEOMETRA_POPUP_MENU.clearMenus();
        System.gc();
    }

    /**
     * Saves the view position and zoom of the outgoing page into its ViewProperties, so returning
     * to it restores the same view. It then loads the target page's index, properties, rotation
     * and controller into the fields the runnables read. The target must be an IcePDFPage, and
     * currentBlueprint must already be its blueprint.
     */
    private void preparePageSwitch(final BlueprintPage page) {


        // Looked up before currentController is replaced, because the old controller is still
        // needed below to read the outgoing view.
        PDFController switchToController = getController(page.getParent());

        //Take care of the current page and its viewproperties
        if (currentPage != null) {
            if (currentPage instanceof IcePDFPage) {
                IcePDFPage gp = (IcePDFPage) currentPage;
                ViewProperties vp = gp.getViewProperties();
                // Requires currentController to be set whenever currentPage is an IcePDFPage,
                // since the outgoing view is read from it.
                JScrollPane scrollPane = (JScrollPane) currentController.getViewContainer();
                vp.setViewPoint(scrollPane.getViewport().getViewPosition());
                //We should also fetch the current zoom level
                vp.setViewScale(currentController.getUserZoom());
            }
        }

        currentPage = page;
        // The index is taken in currentBlueprint. Callers run prepareBlueprintSwitch first when
        // the page belongs to another blueprint.
        currentPageIndex = this.currentBlueprint.indexOf(currentPage);
        IcePDFPage geoPage = (IcePDFPage) currentPage;
        currentProperties = geoPage.getViewProperties();
        geoPage.getViewProperties();
        currentRotation = geoPage.getRotation();
        currentController = switchToController;

    }
    /**
     * Centres the current drawing and then selects it through the subject, with this runnable as
     * the source.
     */
    private final Runnable centerDrawing = new Runnable() {

        public void run() {
            centerDrawing(currentDrawing);
            GeometraSubject.getInstance().select(currentDrawing, this);
        }

        public String toString(){
           return "centerDrawing";
        }
    };
    /**
     * The zoom applied is the scale stored in the target page's ViewProperties, which
     * preparePageSwitch saved when that page was last left.
     */
    private final Runnable setZoom = new Runnable() {

        public void run() {
            currentController.setZoom(currentProperties.getViewScale());
        }
        public String toString(){
            return "setZoom";
        }
    };
    private final Runnable setViewPosition = new Runnable() {

        public void run() {
            currentController.setViewPosition(currentProperties.getViewPoint());
        }
        public String toString(){
            return "setViewPosition";
        }
    };
    private final Runnable setRotation = new Runnable() {

        public void run() {
            currentController.setRotation(currentRotation);
        }
        public String toString(){
            return "setRotation";
        }
    };
    private final Runnable setPage = new Runnable() {

        public void run() {
            // Skips the call when getController found no controller for the page's blueprint.
            if (currentController != null)
                currentController.setPageNumber(currentPageIndex);
        }
        public String toString(){
            return "setPage";
        }
    };

    /**
     * Maps the tab pane's active index straight into controllVector. Returns null when the tab
     * pane is unset or reports -1.
     */
    public PDFController getActiveController() {
        if (tab != null) {
            int index = tab.getActiveControllerIndex();
            if (index > -1) {
                return controllVector.get(index);
            }

        }
        return null;
    }

    public void setViewCursor(final int cursor) {

        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setViewCursor(cursor);
        }

    }

    /**
     * Applies the state to the active controller's blueprint and repaints. Without an active
     * controller, nothing happens.
     */
    public void setDrawingState(BlueprintPage.DrawingState ds) {

        PDFController cont = getActiveController();
        if (cont != null) {
            Blueprint bp = cont.getBlueprint();
            geometraManager.setDrawingState(bp, ds);
            repaintTab();
        }
    }

    public void setViewingState(BlueprintPage.ViewingState viewingState) {
        PDFController cont = getActiveController();
        if (cont != null) {
            Blueprint bp = cont.getBlueprint();
            geometraManager.setViewingState(bp, viewingState);
            repaintTab();
        }
    }

    public void addToTab(final PDFController controller) {
        tab.addToTab(controller);
    }

    public void addController(PDFController controller) {
        controllVector.add(controller);
    }

    public void centerDrawing(final GeometraDrawing gd) {

        // Drawings of type DotDrawingContainer are never centred.
        if (!(gd instanceof DotDrawingContainer)) {
            gd.getParent();
            PDFController cont = getActiveController();
            if (cont != null) {
                cont.centerViewport(gd);
            }
        }
    }

    /**
     * Live zoom of the active controller, or 1.0 when there is none.
     */
    public float getScale() {

        PDFController activeController = getActiveController();
        if (activeController != null) {
            return activeController.getUserZoom();
        } else {
            return 1.0f;
        }
    }

    /**
     * Returns the scale stored for the page, not the live zoom. The stored value is refreshed only
     * when the page is left through preparePageSwitch.
     */
    public float getScale(BlueprintPage page) {
        IcePDFPage gp = (IcePDFPage) page;
        ViewProperties vp = gp.getViewProperties();
        return vp.getViewScale();
    }

    public void repaintTab() {
        if(tab.getSelectedComponent() != null)
            tab.getSelectedComponent().repaint();
    }

    /**
     * Two separate invokeLater calls run in queue order, so the controller rotates before the
     * manager does.
     */
    public void rotateLeft() {
        SwingUtilities.invokeLater(controllerRotateLeft);
        SwingUtilities.invokeLater(managerRotateLeft);
    }
    private final Runnable controllerRotateLeft = new Runnable() {

        public void run() {
            PDFController cont = getActiveController();
            if (cont != null) {
                cont.setRotateLeft();
            }

        }
    };
    private final Runnable managerRotateLeft = new Runnable() {

        public void run() {
            geometraManager.rotateLeft();
        }
    };
    private final Runnable controllerRotateRight = new Runnable() {

        public void run() {

            PDFController cont = getActiveController();
            if (cont != null) {
                cont.setRotateRight();
            }

        }
    };
    private final Runnable managerRotateRight = new Runnable() {

        public void run() {
            geometraManager.rotateRight();

        }
    };
    

    /**
     * Requires an active controller, because the result of getActiveController is used without a
     * check.
     */
    public void setPage(int pageIndex) {
        getActiveController().setPageNumber(pageIndex);
    }

    public void rotateRight() {
        SwingUtilities.invokeLater(controllerRotateRight);
        SwingUtilities.invokeLater(managerRotateRight);
    }

    public void setMouseCursor(int cursorType) {
        PDFController cont = getActiveController();

        if (cont != null) {
            cont.setViewCursor(cursorType);
        }
    }

    public void setTab(BlueprintTab tab) {
        this.tab = tab;
    }

    public void setUserZoom(float scale) {

        // Converts a percentage into a factor. For example, 150 becomes 1.5.
        final float zoom = (scale / 100f);

        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoom(zoom);
        }

    }

    /**
     * Dispatches subject events. Repaint-type actions only repaint, PAGE_SWITCH starts
     * switchObject, DISPOSE_ALL clears everything, and REMOVE disposes a blueprint's tab before
     * repainting.
     */
    public void update(BlueprintSubject.Action action, Object ob, Object source) {

        if(action.equals(BlueprintSubject.Action.REPAINT) || action.equals(BlueprintSubject.Action.SELECT)
                || action.equals(BlueprintSubject.Action.CLOSE) || action.equals(BlueprintSubject.Action.UPDATE)
                || action.equals(BlueprintSubject.Action.ADD_POINT)){
            repaintTab();
        }else if (action.equals(BlueprintSubject.Action.DISPOSE_ALL)) {
            disposeAllResources();
        }else if (action.equals(BlueprintSubject.Action.SCALEDRAWING_UPDATE))
                repaintTab();
        else if (action.equals(BlueprintSubject.Action.PAGE_SWITCH)) {
            switchObject(ob);
        } else if (action.equals(BlueprintSubject.Action.REMOVE)) {
            if (ob instanceof Blueprint) {
                dispose((Blueprint) ob);
            }
            repaintTab();
        } else if (action.equals(BlueprintSubject.Action.ADD)) {
            if (ob instanceof Blueprint) {
            }
        }

    }

    /**
     * Gives every controller holding the blueprint a tab title from its description. The
     * controller index is used as the tab index and is skipped when past the last tab.
     */
    public void renameTab(final Blueprint ob) {
        for (int i = 0; i < controllVector.size(); i++) {
            PDFController cont = controllVector.get(i);
            if (cont != null) {
                if (cont.getBlueprint().equals(ob)) {
                    if (i < tab.getTabCount()) {
                        tab.setTitleAt(i, ob.getDescription());
                    }

                }
            }
        }
    }

    public void zoomDecrease() {
        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoomOut();
        }
    }

    public void setZoomIn() {
        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoomIn();
        }
    }

    public void setZoomOut() {
        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoomOut();
        }
    }

    public void setZoom(float zoomFloat) {
        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoom(zoomFloat);
        }
    }

    public void zoomIncrease() {
        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setZoomIn();
        }
    }

    /**
     * Only view is passed on, as the active controller's fit mode.
     */
    public void setFitView(int view, Fit fit) {

        PDFController cont = getActiveController();
        if (cont != null) {
            cont.setFitMode(view);
        }
    }

    /**
     * Returns the description from the first controller holding bp, or null when none does.
     */
    public FileDescription getFileDescription(Blueprint bp) {
        for (PDFController cont : controllVector) {
            if (cont.getBlueprint().equals(bp)) {
                return cont.getFileDescription();
            }
        }

        return null;
    }

    /**
     * Publishes a page switch for the active blueprint. If that blueprint already has focus,
     * switchObject queues no tasks, and only the state machine's page switch runs.
     */
    public void updateBlueprint() {
        if (getActiveController() != null) {
            IcePDFBlueprint pdf = (IcePDFBlueprint) this.getActiveController().getBlueprint();
            geoSubject.pageSwitch(pdf, this);
        }
    }

    public void openPDF(File[] files, ButtonPane buttonPane, InfoPanel infoPane) {

        projectWorker.openPDF(buttonPane, infoPane,files);
        // A new project starts in the project colour, as an opened one does.
        GeometraProperties.setColor(GeometraProperties.getProjectColor());
    }

    public void openPDF(File file, ButtonPane buttonPane, InfoPanel infoPane) {

        projectWorker.openPDF(buttonPane, infoPane, file);
    }

    public String getProjectName() {
        if (projectWorker != null) {
            return projectWorker.getProjectName();
        }
        return null;
    }

    public void startSaving(ButtonPane buttonPane, InfoPanel infoPane) {
        // Does nothing when no project is active.
        if (projectWorker.isProjectActive()) {
            projectWorker.startSaving();
        }
    }

    public void startSavingAs(String projectName, ButtonPane buttonPane, InfoPanel infoPane) throws IOException {
        if (projectWorker.isProjectActive()) {
            projectWorker.startSavingAs(projectName, buttonPane, infoPane);
        }
    }

    private void clearProgram()
    {
        disposeAllResources();
    }
    
    public void openProject(File file, ButtonPane buttonPane, InfoPanel infoPane) {
        // An open project is cleared before loading starts, so its blueprints and drawings are
        // removed from the subject first.
        if(projectWorker.isProjectActive())
        {
            clearProgram();
        }
        projectWorker.startLoadingProject(file, buttonPane, infoPane);
        GeometraProperties.setColor(GeometraProperties.getProjectColor());
    }
}
