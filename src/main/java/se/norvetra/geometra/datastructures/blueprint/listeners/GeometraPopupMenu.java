/*
 * Builds and runs the right-click menu for drawings on the blueprint canvas and in the drawing
 * tree. A popup trigger from a JTree is handled by sourceJTree, any other source by a canvas hit
 * test through GeometraManager; a show* method then sets which items are enabled for the clicked
 * object, type-specific tweaks follow, and the event usually goes on to the superclass handler.
 * Chosen items reach menuItemListener on mouse release or menuItemActionListener on action, and
 * these act mostly on the tree's current selection and announce changes through the
 * GeometraSubject singleton. The smart and total submenus gain and lose entries here as those
 * drawings are created or removed.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.FileRemover;
import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.IcePDFPage;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.ExportScaleDialog;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.gui.DialogCreator;

/**
 * Item state is not reset between popups. Each show* method sets only the items it names, so an
 * item it leaves alone keeps what the previous popup gave it; moveItem, for instance, is never
 * disabled by any of them. Type-specific tweaks must therefore run after the show* call, or the
 * show* call would undo them.
 */
public class GeometraPopupMenu extends GeometraPopupMenuListener {
    /**
     * Static, so every instance shares one popup. Each constructor replaces it with its own
     * argument just before populateMenu adds items to it.
     */
    private static JPopupMenu menu;

    //MENU OBJECTS
    private final JMenuItem descriptionItem = new JMenuItem();
    /**
     * Drives moveScaleDrawing. showNullMenu is the only show* method that enables it, so it is
     * offered only when a click hits nothing.
     */
    private final JMenuItem skalstockItem = new JMenuItem();
    /**
     * Its label is set on each popup over a drawing from that drawing's isClosed, choosing the
     * unlock or the lock text. lockDrawing then flips the closed flag of the tree's selection
     * object. The text set in populateMenu is only a starting value.
     */
    private final JMenuItem lockItem = new JMenuItem();
    private final JMenuItem colorItem = new JMenuItem();
    /**
     * The fill and dimension items are JCheckBoxMenuItem, so Swing flips their check state before
     * the action event is fired. fillDrawings and the dimension methods then read that flipped
     * state.
     */
    private final JMenuItem fillItem = new JCheckBoxMenuItem();
    private final JMenuItem twoDimensionItem = new JCheckBoxMenuItem();
    private final JMenuItem threeDimensionItem = new JCheckBoxMenuItem();
    private final JMenuItem createSmartDrawingItem = new JMenuItem();
    private final JMenuItem createTotalDrawingItem = new JMenuItem();
    /**
     * Its text is rewritten for each context (drawing, page, scale, blueprint). Its clicks are
     * acted on only by menuItemListener, which calls removeItem().
     */
    private final JMenuItem removeItem = new JMenuItem();
    private final JMenuItem renameItem = new JMenuItem();
    private final JMenuItem exportScaleItem = new JMenuItem();
    /**
     * Registered only with menuItemActionListener, not with the mouse listener.
     */
    private final JMenuItem moveItem = new JMenuItem();

    /**
     * The labels are display text only. Both listeners map each one to a stroke width one higher,
     * so "1" sets width 2 and "10" sets width 11.
     */
    private final JMenuItem lineSize1 = new JMenuItem("1");
    private final JMenuItem lineSize2 = new JMenuItem("2");
    private final JMenuItem lineSize3 = new JMenuItem("3");
    private final JMenuItem lineSize4 = new JMenuItem("4");
    private final JMenuItem lineSize5 = new JMenuItem("5");
    private final JMenuItem lineSize6 = new JMenuItem("6");
    private final JMenuItem lineSize7 = new JMenuItem("7");
    private final JMenuItem lineSize8 = new JMenuItem("8");
    private final JMenuItem lineSize9 = new JMenuItem("9");
    private final JMenuItem lineSize10 = new JMenuItem("10");

    /**
     * Each rotation item passes the number in its label unchanged to setRotation, which changes
     * only selected TextDrawing nodes.
     */
    private final JMenuItem rotation0 = new JMenuItem("0");
    private final JMenuItem rotation90 = new JMenuItem("90");
    private final JMenuItem rotation180 = new JMenuItem("180");
    private final JMenuItem rotation270 = new JMenuItem("270");

    /**
     * Each text size item passes the number in its label unchanged to setTextSize, which changes
     * only selected TextDrawing nodes.
     */
    private final JMenuItem textSize10 = new JMenuItem("10");
    private final JMenuItem textSize12 = new JMenuItem("12");
    private final JMenuItem textSize14 = new JMenuItem("14");
    private final JMenuItem textSize16 = new JMenuItem("16");

    /**
     * Filled at runtime with SmartDrawingMenuItem and TotalDrawingMenuItem entries.
     * updateSmartMenu, leaveTotals and the removal helpers cast every entry to those types, so
     * these submenus must hold nothing else.
     */
    private final JMenu smartDrawingMenu = new JMenu();
    private final JMenu totalDrawingMenu = new JMenu();
    /**
     * Disabled by most show* methods. They are switched on by the LineDrawing and TextDrawing
     * tweaks and by showMultiMenu.
     */
    private final JMenu thicknessItemMenu = new JMenu();
    private final JMenu rotationMenu = new JMenu();
    private final JMenu textSizeMenu = new JMenu();

    private Object clickedSource = null;


    /**
     * The separators are not added in name order: populateMenu places them as one, three, four,
     * five, two, six.
     */
    private final JSeparator one = new JSeparator(JSeparator.HORIZONTAL);
    private final JSeparator two = new JSeparator(JSeparator.HORIZONTAL);
    private final JSeparator three = new JSeparator(JSeparator.HORIZONTAL);
    private final JSeparator four = new JSeparator(JSeparator.HORIZONTAL);
    private final JSeparator five = new JSeparator(JSeparator.HORIZONTAL);
    private final JSeparator six = new JSeparator(JSeparator.HORIZONTAL);

    /**
     * The drawing under the latest popup. The canvas path always sets it from the hit test,
     * possibly to null. The tree path sets it only when a drawing row is hit, so a click on a
     * blueprint, a page or empty space keeps the previous drawing. exportScaleItem prefers it over
     * the tree selection.
     */
    private GeometraDrawing clickedDrawing = null;
    /**
     * Component coordinates of the latest canvas trigger, used for the hit test. Tree triggers
     * leave it unchanged.
     */
    private Point2D rightClickPoint = null;
    private final PaintingStateMachine machine = PaintingStateMachine.getInstance();
    private final JTreePDFPane geometraTree;
    /**
     * Hub through which this class announces changes: selection, additions, removals, closing and
     * membership in smart or total drawings. Most calls pass this as the second argument.
     */
    private final GeometraSubject geoSubject = GeometraSubject.getInstance();
    /**
     * Used for queries: the drawing at a point, the active drawings, all pages and valid names.
     * moveScaleDrawing also changes state through it.
     */
    private final GeometraManager geoManager = GeometraManager.getInstance();
    private JDialog scaleDrawingDialog;

    //KEYS
    private final String fillKey = "ctrl 1";
    private final String twodKey = "ctrl 2";
    private final String threedKey = "ctrl 3";
    private final String lockKey = "ctrl S";
    private final String renameKey = "F2";
    private final String choseColorKey = "F3";
    /**
     * Source of the latest popup trigger. Its only use is routing JTree events to sourceJTree.
     */
    private Object currentSource = null;

    /**
     * Order matters here. The static menu must be assigned before populateMenu, which adds every
     * item to it. The listener fields that populateMenu wires are instance initializers, so they
     * already exist when the constructor body runs, even though they are declared further down.
     */
    public GeometraPopupMenu(JPopupMenu menu, JTreePDFPane tree) {
        super(menu);
        JPopupMenu totalPopupMenu = totalDrawingMenu.getPopupMenu();
        // A GridLayout with a non-zero row count fixes the rows at 35 and adds columns as needed.
        // For example, 40 entries lay out in ceil(40/35) = 2 columns, so a long submenu stays
        // within the screen height.
        totalPopupMenu.setLayout(new GridLayout(35, 10));

        JPopupMenu smartPopupMenu = smartDrawingMenu.getPopupMenu();
        smartPopupMenu.setLayout(new GridLayout(35, 10));
        GeometraPopupMenu.menu = menu;
        this.geometraTree = tree;

        populateMenu();
        createScaleDrawingDialog();
    }

    /**
     * Prepares the menu for one popup trigger. On the canvas, a hit drawing becomes the selection
     * unless Ctrl is held. With Ctrl the selection is left alone, so the existing active set,
     * which may hold several drawings, decides between the single menu and the multi menu.
     */
    private void anpassat_till_andra_plattformar(MouseEvent e) {

        this.currentSource = e.getSource();
        if (this.currentSource instanceof JTree) {
            sourceJTree(e);
        } else {
            this.clickedSource = e.getSource();
            this.rightClickPoint = e.getPoint();
            this.clickedDrawing = geoManager.getDrawing(rightClickPoint);

            boolean isFilled = false;
            boolean isTwoDimensionsVisible = false;
            boolean isThreeDimensionsVisible = false;

            if (clickedDrawing != null) {
                isFilled = clickedDrawing.isFilled();
                isTwoDimensionsVisible = clickedDrawing.isTwoDimensionsVisible();
                isThreeDimensionsVisible = clickedDrawing.isThreeDimensionsVisible();

                if (!e.isControlDown()) {
                    this.geoSubject.select(clickedDrawing, this);
                }

            }

            // A miss shows the null menu, the only context in which the scale drawing can be moved
            // to the click point.
            if (clickedDrawing == null) {
                showNullMenu();
                super.mousePressed(e);
            }

            // instanceof is false for null, so a miss never enters this branch. The scale drawing
            // is excluded here and gets its own branch below.
            if (clickedDrawing instanceof GeometraDrawing && !(clickedDrawing instanceof ScaleDrawing)) {

                // The count is read after the optional select call above. A Ctrl-click skips that
                // call, so if several drawings are already active, the multi menu is shown even
                // though one drawing was clicked.
                if (this.geoManager.getActiveDrawings().size() == 1) {
                    showSingleMenu(clickedDrawing.getDescription());
                    // These tweaks run after showSingleMenu, which switches off thickness,
                    // rotation and text size. For example, a LineDrawing first gets thickness off
                    // from the base menu and then on here. A DotDrawing loses fill and both
                    // dimension toggles.
                    if (clickedDrawing instanceof DotDrawing) {
                        fillItem.setEnabled(false);
                        twoDimensionItem.setEnabled(false);
                        threeDimensionItem.setEnabled(false);
                    }
                    if (clickedDrawing instanceof LineDrawing) {
                        thicknessItemMenu.setEnabled(true);
                    }
                    if (clickedDrawing instanceof TextDrawing) {
                        this.rotationMenu.setEnabled(true);
                        this.textSizeMenu.setEnabled(true);
                    }

                    System.out.println("fudo ");
                } else {
                    showMultiMenu();
                }

                // The check states mirror the clicked drawing even in the multi menu. A toggle
                // then starts from this drawing's state, and fillDrawings and the dimension
                // methods apply the flipped value to every selected drawing.
                this.fillItem.setSelected(isFilled);
                this.twoDimensionItem.setSelected(isTwoDimensionsVisible);
                this.threeDimensionItem.setSelected(isThreeDimensionsVisible);

                ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");
                if (clickedDrawing.isClosed()) {
                    lockItem.setText(rBundle.getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    lockItem.setText(rBundle.getString("POPUP_LOCK_MEASURE"));
                }
                // Only smart drawing entries on the clicked drawing's page stay visible. A drawing
                // with no page hides them all.
                updateSmartMenu(clickedDrawing.getParent());
                super.mousePressed(e);


            } else if (clickedDrawing instanceof ScaleDrawing) {
                // The scale drawing gets its own menu. Apart from the lock text, nothing is read
                // from it, and no check states are set.
                showScaleDrawingTreeMenu();
                ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");
                if (clickedDrawing.isClosed()) {
                    lockItem.setText(rBundle.getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    lockItem.setText(rBundle.getString("POPUP_LOCK_MEASURE"));
                }
                super.mousePressed(e);
            } else if (clickedDrawing == null) {

                showNullMenu();

            }

        }

    }

    /**
     * The values fill the combo box of scaleDrawingDialog.
     */
    private enum ScaleDrawingOption {
        Skala, Längd
    }

    /**
     * Empties both submenus. They are refilled only through addSmartToMenu, addTotalDrawingToMenu
     * and createSmartDrawing.
     */
    public void clearMenus() {
        this.smartDrawingMenu.removeAll();
        this.totalDrawingMenu.removeAll();
    }

    /**
     * Adds an entry for sd unless an existing entry wraps a smart drawing equal to it. Equality is
     * judged by the drawing's own equals, so calling this twice with the same drawing adds a
     * single entry.
     */
    public void addSmartToMenu(SmartDrawing sd) {
        Component[] components = this.smartDrawingMenu.getMenuComponents();

        for (Component c : components) {
            if (c instanceof SmartDrawingMenuItem) {
                SmartDrawingMenuItem sdmi = (SmartDrawingMenuItem) c;
                if (sdmi.getSmartDrawing().equals(sd)) {
                    return;
                }
            }
        }

        SmartDrawingMenuItem smartDrawingItem = new SmartDrawingMenuItem(sd);
        smartDrawingItem.addActionListener(this.smartDrawingListener);
        this.smartDrawingMenu.add(smartDrawingItem);
    }


    /**
     * Builds, once, a dialog holding a combo box of the ScaleDrawingOption values and keeps it in
     * scaleDrawingDialog.
     */
    private void createScaleDrawingDialog() {
        this.scaleDrawingDialog = new JDialog();

        JComboBox box = new JComboBox(ScaleDrawingOption.values());
        this.scaleDrawingDialog.add(box);
    }

    /**
     * Asks for a name, and a null answer (cancel) aborts before anything is built. Every selected
     * tree node that is a GeometraDrawing, except scale drawings, goes into the new total; with
     * nothing usable selected, the total starts empty. The name goes through getValidName. The
     * total is only announced through the subject; no submenu entry is added here.
     */
    private void createTotalDrawing() {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        String name = Geometra
                .showInputDialog(rBundle.getString("DIALOG_CREATE_TOTAL_DRAWING"));
        if (name == null) {
            return;
        }

        TreePath[] paths = this.geometraTree.getSelectedPaths();

        GeometraCollection<GeometraDrawing> totalDrawings = new GeometraCollection<GeometraDrawing>();

        if (paths != null) {
            for (TreePath tp : paths) {
                Object ob = tp.getLastPathComponent();
                if (ob != null && ob instanceof GeometraDrawing && !(ob instanceof ScaleDrawing)) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    totalDrawings.add(gd);
                }
            }
        }

        TotalDrawing td = new TotalDrawing(totalDrawings);
        td.setDescription(GeometraManager.getInstance().getValidName(name));

        this.geoSubject.add(td, this);
    }

    public void addTotalDrawingToMenu(TotalDrawing td) {
        TotalDrawingMenuItem totalDrawingItem = new TotalDrawingMenuItem(td);
        totalDrawingItem.addActionListener(this.totalDrawingListener);
        this.totalDrawingMenu.add(totalDrawingItem);
    }

    /**
     * Builds a smart drawing from the tree selection. Drawings are gathered until a BlueprintPage
     * appears; that page then becomes the parent and the gathered list is dropped, which gives an
     * empty smart drawing on that page. For example, a selection of drawing A, page P and drawing
     * B yields an empty smart drawing on P, and A and B are not included.
     */
    private void createSmartDrawing() {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        String name = Geometra.showInputDialog(rBundle.getString("DIALOG_CREATE_SMART_DRAWING"));

        if (name == null) {
            return;
        }

        BlueprintPage parent = null;
        TreePath[] paths = this.geometraTree.getSelectedPaths();
        GeometraCollection<GeometraDrawing> smartDrawing = new GeometraCollection<GeometraDrawing>();
        if (paths != null) {
            for (TreePath path : paths) {
                Object ob = path.getLastPathComponent();
                if (smartDrawing != null && ob != null && ob instanceof GeometraDrawing && !(ob instanceof SmartDrawing)
                        && !(ob instanceof ScaleDrawing)) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    smartDrawing.add(gd);
                } else if (ob instanceof BlueprintPage) {
                    parent = (BlueprintPage) ob;
                    // Nulling the list also shuts off the first branch for later paths. Any later
                    // page reaches this branch again and overwrites parent, so the last selected
                    // page wins.
                    smartDrawing = null;
                } else if (ob instanceof SmartDrawing && parent == null) {
                    parent = ((SmartDrawing) ob).getParent();
                }
            }
        }

        SmartDrawing sd;
        if (smartDrawing != null) {
            // All gathered drawings must share the first one's page. A first drawing with no page,
            // or any mismatch, ends the method with no dialog and nothing created. For example, A
            // and B on page P and C on page Q return when C is checked.
            if (smartDrawing.size() > 0) {
                BlueprintPage smartPage = smartDrawing.get(0).getParent();
                if (smartPage == null) {
                    return;
                }
                for (GeometraDrawing gd : smartDrawing) {
                    if (!smartPage.equals(gd.getParent())) {
                        return;
                    }
                }
            }

            if (smartDrawing.size() != 0) {
                sd = new SmartDrawing(name, smartDrawing);
            } else {
                sd = new SmartDrawing(name);
                sd.setParent(parent);
            }
        } else {
            sd = new SmartDrawing(name);
            sd.setParent(parent);
        }

        sd.setColor(GeometraProperties.getSmartColor());

        // The entry is added straight to the submenu, without the duplicate check of
        // addSmartToMenu, and this happens before the subject is told.
        SmartDrawingMenuItem smartDrawingItem = new SmartDrawingMenuItem(sd);
        smartDrawingItem.addActionListener(this.smartDrawingListener);
        this.smartDrawingMenu.add(smartDrawingItem);

        this.geoSubject.add(sd, this);
    }

    /**
     * Hidden entries are also disabled, so they cannot be chosen. Each entry is matched through
     * its own getPage with equals, so only entries on exactly this page remain visible.
     */
    private void updateSmartMenu(BlueprintPage page) {
        int itemCount = smartDrawingMenu.getItemCount();

        if (page == null) {
            for (int i = 0; i < itemCount; i++) {
                smartDrawingMenu.getItem(i).setEnabled(false);
                smartDrawingMenu.getItem(i).setVisible(false);
            }
            return;
        }

        for (int index = 0; index < itemCount; index++) {

            SmartDrawingMenuItem menuItem = (SmartDrawingMenuItem) this.smartDrawingMenu
                    .getItem(index);
            if (menuItem.getPage().equals(page)) {
                menuItem.setEnabled(true);
                menuItem.setVisible(true);
            } else {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Sets texts from the se/norvetra/Geometra bundle and wires the listeners. It then adds
     * everything to the shared menu, and the add order is the display order. descriptionItem is
     * disabled here, so it serves as a non-clickable title line that the show* methods fill with
     * the clicked object's name.
     */
    private void populateMenu() {
        ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");

        //SETTING DESCRIPTION ITEM
        this.descriptionItem.setEnabled(false);

        //SCALESTOCK ITEM
        this.skalstockItem.setText(rBundle.getString("POPUP_MOVE_SCALEDRAWING"));
        skalstockItem.addMouseListener(menuItemListener);
        skalstockItem.addActionListener(menuItemActionListener);

        this.renameItem.setText(rBundle.getString("POPUP_RENAME"));
        this.renameItem.addMouseListener(this.menuItemListener);
        this.renameItem.addActionListener(this.menuItemActionListener);
        // KeyStroke.getKeyStroke(String) parses strings of modifiers followed by a key name, such
        // as "ctrl S" or "F2". A string it cannot parse gives null, and the item then has no
        // accelerator.
        this.renameItem.setAccelerator(KeyStroke.getKeyStroke(this.renameKey));

        //LOCK MENU ITEM
        this.lockItem.setText(rBundle.getString("POPUP_UNLOCK_MEASURE"));
        this.lockItem.addMouseListener(this.menuItemListener);
        this.lockItem.setAccelerator(KeyStroke.getKeyStroke(this.lockKey));
        this.lockItem.addActionListener(this.menuItemActionListener);

        //EXPORT SCALE
        this.exportScaleItem.setText(rBundle.getString("STR_EXPORT") + " " + rBundle.getString("DRAWING_SCALE"));
        this.exportScaleItem.addMouseListener(this.menuItemListener);
        this.exportScaleItem.addActionListener(this.menuItemActionListener);

        //SETTING COLOR
        this.colorItem.setText(rBundle.getString("POPUP_PICK_COLOR"));
        this.colorItem.addMouseListener(this.menuItemListener);
        this.colorItem.setAccelerator(KeyStroke.getKeyStroke(this.choseColorKey));
        this.colorItem.addActionListener(this.menuItemActionListener);

        //SETTING LINESIZE
        this.thicknessItemMenu.setText(rBundle.getString("POPUP_PICK_THICKNES"));
        this.thicknessItemMenu.add(this.lineSize1);
        this.lineSize1.addMouseListener(this.menuItemListener);
        this.lineSize1.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize2);
        this.lineSize2.addMouseListener(this.menuItemListener);
        this.lineSize2.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize3);
        this.lineSize3.addMouseListener(this.menuItemListener);
        this.lineSize3.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize4);
        this.lineSize4.addMouseListener(this.menuItemListener);
        this.lineSize4.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize5);
        this.lineSize5.addMouseListener(this.menuItemListener);
        this.lineSize5.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize6);
        this.lineSize6.addMouseListener(this.menuItemListener);
        this.lineSize6.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize7);
        this.lineSize7.addMouseListener(this.menuItemListener);
        this.lineSize7.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize8);
        this.lineSize8.addMouseListener(this.menuItemListener);
        this.lineSize8.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize9);
        this.lineSize9.addMouseListener(this.menuItemListener);
        this.lineSize9.addActionListener(this.menuItemActionListener);

        this.thicknessItemMenu.add(this.lineSize10);
        this.lineSize10.addMouseListener(this.menuItemListener);
        this.lineSize10.addActionListener(this.menuItemActionListener);


        //SETTING ROTATION
        this.rotationMenu.setText(rBundle.getString("POPUP_PICK_ROTATION"));
        this.rotationMenu.add(this.rotation0);
        this.rotation0.addMouseListener(this.menuItemListener);
        this.rotation0.addActionListener(this.menuItemActionListener);

        this.rotationMenu.add(this.rotation90);
        this.rotation90.addMouseListener(this.menuItemListener);
        this.rotation90.addActionListener(this.menuItemActionListener);

        this.rotationMenu.add(this.rotation180);
        this.rotation180.addMouseListener(this.menuItemListener);
        this.rotation180.addActionListener(this.menuItemActionListener);

        this.rotationMenu.add(this.rotation270);
        this.rotation270.addMouseListener(this.menuItemListener);
        this.rotation270.addActionListener(this.menuItemActionListener);


        //SETTING TEXTSIZE
        this.textSizeMenu.setText(rBundle.getString("POPUP_PICK_TEXTSIZE"));
        this.textSizeMenu.add(this.textSize10);
        this.textSize10.addMouseListener(this.menuItemListener);
        this.textSize10.addActionListener(this.menuItemActionListener);

        this.textSizeMenu.add(this.textSize12);
        this.textSize12.addMouseListener(this.menuItemListener);
        this.textSize12.addActionListener(this.menuItemActionListener);

        this.textSizeMenu.add(this.textSize14);
        this.textSize14.addMouseListener(this.menuItemListener);
        this.textSize14.addActionListener(this.menuItemActionListener);

        this.textSizeMenu.add(this.textSize16);
        this.textSize16.addMouseListener(this.menuItemListener);
        this.textSize16.addActionListener(this.menuItemActionListener);


        this.fillItem.setText(rBundle.getString("STR_FILL") + " " + rBundle.getString("DRAWING_DEFAULT"));
        this.fillItem.addMouseListener(this.menuItemListener);
        this.fillItem.setAccelerator(KeyStroke.getKeyStroke(this.fillKey));
        this.fillItem.addActionListener(this.menuItemActionListener);

        this.twoDimensionItem.setText(rBundle.getString("POPUP_SHOW_2D"));
        this.twoDimensionItem.addMouseListener(this.menuItemListener);
        this.twoDimensionItem.setAccelerator(KeyStroke.getKeyStroke(this.twodKey));
        this.twoDimensionItem.addActionListener(this.menuItemActionListener);

        this.threeDimensionItem.setText(rBundle.getString("POPUP_SHOW_3D"));
        this.threeDimensionItem.addMouseListener(this.menuItemListener);
        this.threeDimensionItem.setAccelerator(KeyStroke
                .getKeyStroke(this.threedKey));
        this.threeDimensionItem.addActionListener(this.menuItemActionListener);

        this.createTotalDrawingItem.setText(rBundle
                .getString("POPUP_CREATE_TOTALDRAWING"));
        this.createTotalDrawingItem.addMouseListener(this.menuItemListener);
        this.createTotalDrawingItem
                .addActionListener(this.menuItemActionListener);

        this.createSmartDrawingItem.setText(rBundle
                .getString("POPUP_CREATE_SMARTDRAWING"));
        this.createSmartDrawingItem.addMouseListener(this.menuItemListener);
        this.createSmartDrawingItem
                .addActionListener(this.menuItemActionListener);

        this.totalDrawingMenu.setText(rBundle
                .getString("POPUP_ADD_TO_TOTALDRAWING"));
        // The submenus themselves get the shared listeners. The entries inside them are wired to
        // totalDrawingListener or smartDrawingListener when they are added.
        this.totalDrawingMenu.addMouseListener(this.menuItemListener);
        this.totalDrawingMenu.addActionListener(this.menuItemActionListener);

        this.smartDrawingMenu.setText(rBundle
                .getString("POPUP_ADD_TO_SMARTDRAWING"));
        this.smartDrawingMenu.addMouseListener(this.menuItemListener);
        this.smartDrawingMenu.addActionListener(this.menuItemActionListener);

        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
        this.removeItem.addMouseListener(this.menuItemListener);
        this.removeItem.addActionListener(this.menuItemActionListener);

        this.moveItem.setText(rBundle.getString("STR_MOVE_ITEM"));
        // Only the action listener is attached, so the mouse-release branch for moveItem in
        // menuItemListener is not reached through this item.
        this.moveItem.addActionListener(this.menuItemActionListener);


        // The separators are added in the order one, three, four, five, two, six.
        this.menu.add(this.descriptionItem);
        this.menu.add(this.one);
        this.menu.add(this.renameItem);
        this.menu.add(this.lockItem);
        this.menu.add(this.colorItem);
        this.menu.add(this.thicknessItemMenu);
        this.menu.add(this.rotationMenu);
        this.menu.add(this.textSizeMenu);

        this.menu.add(this.three);
        this.menu.add(this.fillItem);
        this.menu.add(this.twoDimensionItem);
        this.menu.add(this.threeDimensionItem);
        this.menu.add(this.four);
        this.menu.add(this.createSmartDrawingItem);
        this.menu.add(this.smartDrawingMenu);
        this.menu.add(this.five);
        this.menu.add(this.createTotalDrawingItem);
        this.menu.add(this.totalDrawingMenu);
        this.menu.add(this.two);
        this.menu.add(this.skalstockItem);
        this.menu.add(this.exportScaleItem);
        this.menu.add(this.six);
        this.menu.add(this.removeItem);

        this.menu.add(this.moveItem);

    }


    /**
     * Page context: rename, export scale and both create items. Remove stays disabled even though
     * its text is set for a page. descriptionItem is made visible but is not re-disabled.
     */
    private void showBlueprintPageTreeMenu(String pageName) {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(pageName);

        this.renameItem.setEnabled(true);
        this.descriptionItem.setVisible(true);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(true);
        this.lockItem.setEnabled(false);
        this.colorItem.setEnabled(false);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(false);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
        this.createSmartDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(false);
        this.totalDrawingMenu.setEnabled(false);
        this.createTotalDrawingItem.setEnabled(true);
        this.removeItem.setEnabled(false);
        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("STR_PAGE"));
    }

    /**
     * HoleDrawing context. It sets neither the description text nor the remove text; sourceJTree
     * fills both after calling it. Fill is offered, but the dimension toggles are not.
     */
    private void showReductionMenu() {
        this.renameItem.setEnabled(true);
        this.descriptionItem.setVisible(true);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(false);
        this.lockItem.setEnabled(true);
        this.colorItem.setEnabled(true);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(true);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
        this.createSmartDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(true);
        this.totalDrawingMenu.setEnabled(true);
        this.createTotalDrawingItem.setEnabled(true);
        this.removeItem.setEnabled(true);
    }


    /**
     * Blueprint context: rename, create total and remove. Remove leads to the blueprint branch of
     * removeItem, which asks for confirmation, updates the submenus and totals, and then removes
     * the blueprint's file through FileRemover.
     */
    private void showBlueprintTreeMenu(String blueprintName) {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(blueprintName);

        this.renameItem.setEnabled(true);
        this.descriptionItem.setEnabled(false);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(false);
        this.lockItem.setEnabled(false);
        this.colorItem.setEnabled(false);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(false);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
        this.createSmartDrawingItem.setEnabled(false);
        this.totalDrawingMenu.setEnabled(false);
        this.createTotalDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(false);
        this.removeItem.setEnabled(true);
        this.removeItem.setText(rBundle.getString("POPUP_REMOVE_BLUEPRINT"));

    }

    /**
     * Nothing hit: only moving the scale drawing and creating a total stay enabled. Remove is
     * disabled, so its text acts only as a label. The visibility of descriptionItem is left as it
     * was.
     */
    private void showNullMenu() {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(rBundle.getString("POPUP_NO_MARKING"));
        this.renameItem.setEnabled(false);
        this.skalstockItem.setEnabled(true);
        this.exportScaleItem.setEnabled(false);
        this.lockItem.setEnabled(false);
        this.colorItem.setEnabled(false);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(false);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
        this.smartDrawingMenu.setEnabled(false);
        this.removeItem.setEnabled(false);
        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_SCALE"));
        this.removeItem.setEnabled(false);
        this.totalDrawingMenu.setEnabled(false);
        this.createTotalDrawingItem.setEnabled(true);
        this.createSmartDrawingItem.setEnabled(false);
    }

    /**
     * Only lock, color and export are enabled for the scale drawing.
     */
    private void showScaleDrawingTreeMenu() {
        // Remove and both create items are switched off as well, so the scale drawing cannot be
        // deleted or grouped from this menu.
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(rBundle.getString("DRAWING_SCALE"));

        this.renameItem.setEnabled(false);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(true);
        this.lockItem.setEnabled(true);
        this.colorItem.setEnabled(true);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(false);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
        this.createSmartDrawingItem.setEnabled(false);
        this.smartDrawingMenu.setEnabled(false);
        this.removeItem.setEnabled(false);
        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_SCALE"));
        this.removeItem.setEnabled(false);
        this.totalDrawingMenu.setEnabled(false);
        this.createTotalDrawingItem.setEnabled(false);
    }

    /**
     * Base for a single drawing row in the tree. It sets no texts and leaves the type menus off.
     * sourceJTree then fills the description, remove and lock texts and switches thickness, or
     * rotation and text size, on by type.
     */
    private void showSingleTreeMenu() {
        this.renameItem.setEnabled(true);
        this.descriptionItem.setEnabled(false);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(false);
        this.lockItem.setEnabled(true);
        this.colorItem.setEnabled(true);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(true);
        this.twoDimensionItem.setEnabled(true);
        this.threeDimensionItem.setEnabled(true);
        this.createSmartDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(true);
        this.removeItem.setEnabled(true);
        this.totalDrawingMenu.setEnabled(true);
        this.createTotalDrawingItem.setEnabled(true);
    }

    /**
     * Several drawings are selected. All three type menus are enabled, because setLineSize,
     * setRotation and setTextSize skip selected nodes of other types. Lock is off, since
     * lockDrawing works on the tree's single selection object.
     */
    private void showMultiMenu() {
        ResourceBundle rBundle = ResourceBundle
                .getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(rBundle.getString("POPUP_MULTI_MARK"));
        this.renameItem.setEnabled(true);
        this.descriptionItem.setVisible(true);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(false);

        this.lockItem.setEnabled(false);
        this.colorItem.setEnabled(true);
        this.thicknessItemMenu.setEnabled(true);
        this.rotationMenu.setEnabled(true);
        this.textSizeMenu.setEnabled(true);
        this.fillItem.setEnabled(true);
        this.twoDimensionItem.setEnabled(true);
        this.threeDimensionItem.setEnabled(true);
        this.createSmartDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(true);
        this.removeItem.setEnabled(true);
        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
        this.totalDrawingMenu.setEnabled(true);
        this.createTotalDrawingItem.setEnabled(true);
    }

    /**
     * Canvas counterpart of showSingleTreeMenu. It also sets the description to geoName and the
     * remove text to the drawing form. The caller then switches on type menus and takes away fill
     * and the dimension toggles for dots.
     */
    private void showSingleMenu(String geoName) {
        ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");
        this.descriptionItem.setText(geoName);
        this.descriptionItem.setVisible(true);
        this.skalstockItem.setEnabled(false);
        this.exportScaleItem.setEnabled(false);
        this.renameItem.setEnabled(true);
        this.lockItem.setEnabled(true);
        this.colorItem.setEnabled(true);
        this.thicknessItemMenu.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.fillItem.setEnabled(true);

        this.twoDimensionItem.setEnabled(true);
        this.threeDimensionItem.setEnabled(true);

        this.createSmartDrawingItem.setEnabled(true);
        this.smartDrawingMenu.setEnabled(true);
        this.removeItem.setEnabled(true);
        this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
        this.totalDrawingMenu.setEnabled(true);
        this.createTotalDrawingItem.setEnabled(true);
    }

    /**
     * Dot drawings get the single tree menu minus fill and both dimension toggles. Rotation and
     * text size are switched off again.
     */
    private void showDotDrawingTreeMenu() {
        showSingleTreeMenu();
        this.fillItem.setEnabled(false);
        this.rotationMenu.setEnabled(false);
        this.textSizeMenu.setEnabled(false);
        this.twoDimensionItem.setEnabled(false);
        this.threeDimensionItem.setEnabled(false);
    }

    /**
     * Adds the tree selection, minus scale drawings, to the total drawing wrapped by the chosen
     * entry. The target comes from the entry, not from the clicked drawing.
     */
    private final ActionListener totalDrawingListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() instanceof TotalDrawingMenuItem) {
                TotalDrawingMenuItem menuItem = (TotalDrawingMenuItem) event
                        .getSource();
                TreePath[] paths = GeometraPopupMenu.this.geometraTree
                        .getSelectedPaths();
                GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();

                for (TreePath path : paths) {
                    Object ob = path.getLastPathComponent();
                    if (ob instanceof GeometraDrawing && !(ob instanceof ScaleDrawing)) {
                        GeometraDrawing gd = (GeometraDrawing) ob;
                        coll.add(gd);
                    }
                }
                GeometraPopupMenu.this.geoSubject.addToTotal(coll,
                        menuItem.getTotalDrawing());
            }
        }
    };

    /**
     * Uses the manager's active drawings rather than the tree selection. It takes the scale
     * drawing found in them out of the collection getActiveDrawings returned, then hands the rest
     * to addToSmart for the smart drawing of the chosen entry.
     */
    private final ActionListener smartDrawingListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() instanceof SmartDrawingMenuItem) {
                SmartDrawingMenuItem menuItem = (SmartDrawingMenuItem) event
                        .getSource();
                GeometraCollection<GeometraDrawing> active = GeometraPopupMenu.this.geoManager
                        .getActiveDrawings();
                ScaleDrawing sd = null;
                for (GeometraDrawing gd : active) {
                    if (gd instanceof ScaleDrawing) {
                        sd = (ScaleDrawing) gd;
                    }
                }

                if (sd != null) {
                    active.remove(sd);
                }
                GeometraPopupMenu.this.geoSubject.addToSmart(active,
                        menuItem.getSmartDrawing());
            }
        }
    };

    /**
     * Asks for a real length, giving the dialog getRealDistance. Both a null answer (cancel) and a
     * value that setDescription rejects with IllegalArgumentException return false, so the loop in
     * lockDrawing shows an error and asks again until a value is accepted. The accepted text
     * becomes the description, which exportScaleItem later checks.
     */
    private boolean isValidScaleDrawing(ScaleDrawing sd) {
        String sdLength = Geometra.showScaleDialog(sd.getRealDistance());
        if (sdLength == null) {
            return false;
        }


        try {
            sd.setDescription(sdLength);
            return true;
        } catch (IllegalArgumentException iae) {
            return false;
        }

    }

    /**
     * Gated on colorItem's enabled state, so it follows the context of the last popup. The color
     * chooser receives the whole active set.
     */
    public void chooseColor() {
        if (this.colorItem.isEnabled()) {
            GeometraDrawing gd = this.geoManager.getActiveDrawings().get(0);
            Geometra
                    .showColorChooser(this.geoManager.getActiveDrawings());

        }
    }

    /**
     * Applies the rotation to each selected TextDrawing and skips other nodes. The frame repaints
     * once per changed drawing.
     */
    private void setRotation(int rotation) {
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        for (TreePath path : paths) {
            Object lastObject = path.getLastPathComponent();
            if (lastObject instanceof TextDrawing) {
                TextDrawing td = (TextDrawing) lastObject;
                td.setRotation(rotation);
                Geometra.GEOMETRA_FRAME.repaint();
            }

        }
    }

    /**
     * Same scheme as setRotation: only selected TextDrawing nodes change, with one repaint for
     * each.
     */
    private void setTextSize(int textSize) {
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        for (TreePath path : paths) {
            Object lastObject = path.getLastPathComponent();
            if (lastObject instanceof TextDrawing) {
                TextDrawing td = (TextDrawing) lastObject;
                td.setTextSize(textSize);
                Geometra.GEOMETRA_FRAME.repaint();
            }

        }
    }

    /**
     * Handles mouse release on items. Remove, color and rename are acted on only here. The line
     * size, rotation and text size items also reach menuItemActionListener with the same values,
     * so one click may apply a value twice with the same result.
     */
    private final MouseAdapter menuItemListener = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent event) {

            // A disabled item still gets mouse events; like the action listener, it does nothing.
            if (!((JMenuItem) event.getSource()).isEnabled()) {
                return;
            }
            if (event.getSource().equals(GeometraPopupMenu.this.removeItem)) {
                GeometraPopupMenu.this.removeItem();
            } else if (event.getSource().equals(GeometraPopupMenu.this.moveItem)) {
                GeometraPopupMenu.this.moveItem();
            } else if (event.getSource()
                    .equals(GeometraPopupMenu.this.colorItem)) {
                GeometraPopupMenu.this.chooseColor();

            } else if (event.getSource().equals(GeometraPopupMenu.this.renameItem)) {
                GeometraPopupMenu.this.renameDrawing();

            } else if (event.getSource().equals(GeometraPopupMenu.this.fillItem)) {
                // This sets the check state to its current value, so nothing changes here; the
                // fill itself is applied by menuItemActionListener through fillDrawings.
                GeometraPopupMenu.this.fillItem.setSelected(GeometraPopupMenu.this.fillItem
                        .isSelected());
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize1)) {
                // Label n sets width n + 1, the same mapping menuItemActionListener uses.
                GeometraPopupMenu.this.setLineSize(2);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize2)) {
                GeometraPopupMenu.this.setLineSize(3);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize3)) {
                GeometraPopupMenu.this.setLineSize(4);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize4)) {
                GeometraPopupMenu.this.setLineSize(5);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize5)) {
                GeometraPopupMenu.this.setLineSize(6);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize6)) {
                GeometraPopupMenu.this.setLineSize(7);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize7)) {
                GeometraPopupMenu.this.setLineSize(8);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize8)) {
                GeometraPopupMenu.this.setLineSize(9);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize9)) {
                GeometraPopupMenu.this.setLineSize(10);
            } else if (event.getSource().equals(GeometraPopupMenu.this.lineSize10)) {
                GeometraPopupMenu.this.setLineSize(11);
            } else if (event.getSource().equals(GeometraPopupMenu.this.rotation0)) {
                GeometraPopupMenu.this.setRotation(0);
            } else if (event.getSource().equals(GeometraPopupMenu.this.rotation90)) {
                GeometraPopupMenu.this.setRotation(90);
            } else if (event.getSource().equals(GeometraPopupMenu.this.rotation180)) {
                GeometraPopupMenu.this.setRotation(180);
            } else if (event.getSource().equals(GeometraPopupMenu.this.rotation270)) {
                GeometraPopupMenu.this.setRotation(270);
            } else if (event.getSource().equals(GeometraPopupMenu.this.textSize10)) {
                GeometraPopupMenu.this.setTextSize(10);
            } else if (event.getSource().equals(GeometraPopupMenu.this.textSize12)) {
                GeometraPopupMenu.this.setTextSize(12);
            } else if (event.getSource().equals(GeometraPopupMenu.this.textSize14)) {
                GeometraPopupMenu.this.setTextSize(14);
            } else if (event.getSource().equals(GeometraPopupMenu.this.textSize16)) {
                GeometraPopupMenu.this.setTextSize(16);
            }

        }

    };

    /**
     * Sets the stroke width of each selected LineDrawing and skips other nodes, repainting once
     * for each one changed.
     */
    private void setLineSize(int lineSize) {
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        for (TreePath path : paths) {
            Object lastObject = path.getLastPathComponent();
            if (lastObject instanceof LineDrawing) {
                LineDrawing ld = (LineDrawing) lastObject;
                ld.setStrokeWidth(lineSize);
                Geometra.GEOMETRA_FRAME.repaint();
            }

        }
    }

    /**
     * Removes what is selected in the tree, sorted by each row's tree parent. A drawing under a
     * smart or total drawing only leaves that container; any other drawing is deleted. Everything
     * gathered goes into one confirmation dialog, and an answer of 0 proceeds.
     */
    public void removeItem() {
        TreePath[] paths = this.geometraTree.getSelectedPaths();
        if (paths == null) {
            return;
        }
        GeometraCollection<GeometraDrawing> geometraDrawings = new GeometraCollection<GeometraDrawing>();
        HashMap<GeometraDrawing, SmartDrawing> geoInSmartMap = new HashMap<GeometraDrawing, SmartDrawing>();
        HashMap<GeometraDrawing, TotalDrawing> geoInTotalMap = new HashMap<GeometraDrawing, TotalDrawing>();
        GeometraCollection<GeometraDrawing> geoInTotal = new GeometraCollection<GeometraDrawing>();
        GeometraCollection<GeometraDrawing> geoInSmart = new GeometraCollection<GeometraDrawing>();

        for (int i = 0; i < paths.length; i++) {
            Object lastPathObject = paths[i].getLastPathComponent();

            TreePath parentPath = paths[i].getParentPath();
            Object parentObject = parentPath.getLastPathComponent();

            if (lastPathObject instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) paths[i]
                        .getLastPathComponent();
                if (parentObject instanceof SmartDrawing) {
                    // The maps are keyed by drawing. A drawing selected under two smart drawings
                    // keeps only the last container seen in the map, while the list gets it added
                    // twice.
                    geoInSmartMap.put(gd, (SmartDrawing) parentObject);
                    geoInSmart.add(gd);
                } else if (parentObject instanceof TotalDrawing) {
                    geoInTotalMap.put(gd, (TotalDrawing) parentObject);
                    geoInTotal.add(gd);
                } else {

                    geometraDrawings.add(gd);
                }

            } else if (lastPathObject instanceof Blueprint) {
                // A blueprint ends the method whatever the answer. Drawings gathered from earlier
                // paths, and any later paths, are not removed in that call.
                Blueprint bp = (Blueprint) lastPathObject;
                ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");

                int answer = Geometra.createQuery(rBundle.getString("DIALOG_REMOVE_BLUEPRINT"));
                // An answer of 0 is taken as consent. Smart entries on the blueprint's pages leave
                // the submenu first, then drawings on its pages leave every total, and then the
                // blueprint itself is removed.
                if (answer == 0) {
                    this.removeFromSmartMenu(bp);
                    this.leaveTotals(new GeometraCollection<GeometraDrawing>(), bp);
                    this.geoSubject.remove(bp, this);
                    // Totals that the removal emptied are dropped from the blueprint list; they
                    // leave the menu and the tree as a removed total does.
                    GeometraCollection<GeometraDrawing> emptied = new GeometraCollection<GeometraDrawing>();
                    // The loop only collects and removes nothing. Removal happens in the next
                    // loop, so the submenu is not shifted while it is being indexed.
                    for (int j = 0; j < this.totalDrawingMenu.getItemCount(); j++) {
                        TotalDrawing td = ((TotalDrawingMenuItem) this.totalDrawingMenu.getItem(j)).getTotalDrawing();
                        if (td.size() == 0) {
                            emptied.add(td);
                        }
                    }
                    for (GeometraDrawing td : emptied) {
                        this.removeFromTotalMenu((TotalDrawing) td);
                    }
                    if (emptied.size() > 0) {
                        this.geoSubject.remove(emptied, this);
                    }

                    // The submenus and the subject are already updated when the file removal runs,
                    // so a failure only shows an error dialog and nothing is restored.
                    FileRemover fr = new FileRemover();
                    if (fr.removeFile(bp)) {
                        return;
                    }
                    Geometra.showErrorDialog(rBundle.getString("DIALOG_COULD_NOT_REMOVE_PDF"));
                    return;
                } else {
                    return;
                }

            }

        }

        // The list is built as standalone drawings first, then total members, then smart members,
        // and only the dialog sees it. With only pages selected it is empty and is still passed to
        // the dialog.
        GeometraCollection<GeometraDrawing> finalColl = new GeometraCollection<GeometraDrawing>();
        finalColl.addAll(geometraDrawings);
        finalColl.addAll(geoInTotal);
        finalColl.addAll(geoInSmart);

        int answer = Geometra.removeDrawingsDialog(finalColl);
        if (answer == 0) {
            // The submenu entries of deleted smart and total drawings are removed first, so no
            // entry refers to a drawing that is gone.
            for (GeometraDrawing gd : geometraDrawings) {
                if (gd instanceof SmartDrawing) {
                    this.removeFromSmartMenu((SmartDrawing) gd);
                } else {
                    if (gd instanceof TotalDrawing) {
                        this.removeFromTotalMenu((TotalDrawing) gd);
                    }
                }
            }

            if (geometraDrawings.size() > 0) {
                // With bp null, the page test in leaveTotals depends on equals(null) being false,
                // so only membership in geometraDrawings decides what leaves each total.
                this.leaveTotals(geometraDrawings, null);
                this.geoSubject.remove(geometraDrawings, this);
            }

            // Members of a container are only taken out of it, through removeFromSmart or
            // removeFromTotal. They are not passed to remove.
            if (geoInSmartMap.size() > 0) {
                Set<GeometraDrawing> set = geoInSmartMap.keySet();

                for (GeometraDrawing gd : set) {
                    SmartDrawing sd = geoInSmartMap.get(gd);
                    this.geoSubject.removeFromSmart(gd, sd);
                }
            }
            if (geoInTotalMap.size() > 0) {
                Set<GeometraDrawing> set = geoInTotalMap.keySet();

                for (GeometraDrawing gd : set) {
                    TotalDrawing td = geoInTotalMap.get(gd);
                    this.geoSubject.removeFromTotal(gd, td);
                }
            }
        }

    }


    /**
     * One selected row is renamed in place by the tree. For several rows, one name is asked for
     * here and handed to the tree. An empty selection does nothing, and so does a disabled
     * renameItem, so the last popup's context also gates calls that come through
     * renameDrawing(Object).
     */
    private void renameDrawing() {
        TreePath[] paths = this.geometraTree.getSelectedPaths();
        if (paths != null) {

            if (this.renameItem.isEnabled() && paths.length == 1) {
                this.geometraTree.fireRenameInTree();
            } else if (this.renameItem.isEnabled() && paths.length > 1) {
                ResourceBundle rBundle = ResourceBundle
                        .getBundle("se/norvetra/Geometra");
                String input = Geometra.showInputDialog(rBundle
                        .getString("DIALOG_RENAME_DRAWINGS"));
                if (input == null) {
                    return;
                }
                this.geometraTree.fireRenameInTree(input);
            }

        }

    }


    /**
     * Picks the scale drawing in priority order: clickedDrawing from the last popup, then the tree
     * selection when it is a scale drawing, then the scale drawing of a selected IcePDFPage. If
     * none is found, no dialog appears.
     */
    protected void exportScaleItem() {
        ScaleDrawing sd = null;
        Object selectedObject = this.geometraTree.getSelectionObject();
        if (this.clickedDrawing != null
                && this.clickedDrawing instanceof ScaleDrawing) {
            sd = (ScaleDrawing) this.clickedDrawing;
        } else {
            if (selectedObject != null) {
                if (selectedObject instanceof ScaleDrawing) {
                    sd = (ScaleDrawing) selectedObject;
                } else if (selectedObject instanceof IcePDFPage) {
                    IcePDFPage page = (IcePDFPage) selectedObject;
                    sd = page.getScaleDrawing();
                } else {
                    sd = null;
                }
            }
        }

        if (sd != null) {
            ResourceBundle rBundle = ResourceBundle.getBundle("se/norvetra/Geometra");
            // A description still equal to the default scale label means no length was ever
            // accepted through isValidScaleDrawing. In that case export is refused with the
            // calibrate message.
            if (!sd.getDescription().equals(
                    rBundle.getString("DRAWING_SCALE"))) {
                GeometraCollection<BlueprintPage> allPages = this.geoManager
                        .getAllPages();
                new ExportScaleDialog(sd, allPages);
            } else {
                Geometra.showErrorDialog(rBundle
                        .getString("DIALOG_CALIBRATE_SCALE"));
            }

        }

    }


    /**
     * Takes the point kept by the superclass, converts it from component to blueprint coordinates,
     * and moves the scale drawing there. The cast on null picks the GeometraDrawing overload of
     * update.
     */
    protected void moveScaleDrawing() {

        Point2D point = super.getPoint();

        this.geoManager.moveScaleDrawing(this.geoManager
                .componentToBlueprint(point));
        this.geoSubject.update((GeometraDrawing) null, this);
    }

    /**
     * The global default first takes the checkbox state. With several rows selected, each drawing
     * gets that state. With exactly one, the drawing's own flag is flipped whatever the checkbox
     * shows; for example, one visible drawing becomes hidden.
     */
    private void showTwoDimensions() {
        GeometraProperties.setTwoDimensionsVisible(this.twoDimensionItem
                .isSelected());
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        if (paths != null && paths.length > 1) {
            for (TreePath path : paths) {
                Object ob = path.getLastPathComponent();
                if (ob instanceof GeometraDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    gd.setTwoDimensionsVisible(this.twoDimensionItem.isSelected());
                    this.geoSubject.update(gd, this);
                }
            }
        } else if (paths != null && paths.length == 1) {
            TreePath path = paths[0];
            Object ob = path.getLastPathComponent();
            if (ob instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) ob;
                gd.setTwoDimensionsVisible(!gd.isTwoDimensionsVisible());
                this.geoSubject.update(gd, this);
            }
        }
    }


    /**
     * Only the tree pane and the button pane may trigger a rename. Any other caller gets a message
     * on standard error and nothing changes; a null argument throws when the message is built.
     */
    public void renameDrawing(Object ob) {
        if (ob instanceof JTreePDFPane || ob instanceof ButtonPane) {
            this.renameDrawing();
        } else {
            System.err.println("NOT AUTHORIZED!" + ob.getClass().getName());
        }
    }

    /**
     * The check state is flipped here because no menu click toggled it. showThreeDimensions then
     * reads the flipped value as if the item had been clicked.
     */
    public void showThreeDimensions(Object source) {
        if (source instanceof ButtonPane || source instanceof JTreePDFPane) {
            this.threeDimensionItem.setSelected(!this.threeDimensionItem.isSelected());
            this.showThreeDimensions();
        }
    }

    /**
     * Same as showThreeDimensions(Object): flip the check state, then apply it through the private
     * method.
     */
    public void showTwoDimensions(Object source) {
        if (source instanceof ButtonPane || source instanceof JTreePDFPane) {
            this.twoDimensionItem.setSelected(!this.twoDimensionItem.isSelected());
            this.showTwoDimensions();
        }
    }

    /**
     * Handles the showthreedimensions item in the menu
     */
    private void showThreeDimensions() {
        // Same scheme as showTwoDimensions. The global default comes from the checkbox, a
        // multi-selection is set to it, and a single selection is flipped on its own flag.
        GeometraProperties.setThreeDimensionsVisible(this.threeDimensionItem
                .isSelected());
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        if (paths != null && paths.length > 1) {
            for (TreePath path : paths) {
                Object ob = path.getLastPathComponent();
                if (ob instanceof GeometraDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    gd.setThreeDimensionsVisible(this.threeDimensionItem
                            .isSelected());
                    this.geoSubject.update(gd, this);
                }
            }
        } else if (paths != null && paths.length == 1) {
            TreePath path = paths[0];
            Object ob = path.getLastPathComponent();
            if (ob instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) ob;
                gd.setThreeDimensionsVisible(!gd.isThreeDimensionsVisible());
                this.geoSubject.update(gd, this);
            }
        }
    }

    /**
     * Flips fillItem's check state, because no click did, before applying it. Sources other than
     * the two panes are ignored.
     */
    public void fillDrawings(Object source) {
        if (source instanceof ButtonPane || source instanceof JTreePDFPane) {
            this.fillItem.setSelected(!this.fillItem.isSelected());
            this.fillDrawings();
        }
    }

    /**
     * Handles the filldrawings item in the menu
     */
    private void fillDrawings() {
        // The global default takes the checkbox state. Several rows all get that state, while one
        // row has its own fill flag flipped, as in showTwoDimensions.
        GeometraProperties.setFilled(this.fillItem.isSelected());
        TreePath[] paths = this.geometraTree.getSelectedPaths();

        if (paths != null && paths.length > 1) {
            for (TreePath path : paths) {
                Object ob = path.getLastPathComponent();
                if (ob instanceof GeometraDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    gd.setFilled(this.fillItem.isSelected());
                    this.geoSubject.update(gd, this);
                }
            }
        } else if (paths != null && paths.length == 1) {
            TreePath path = paths[0];
            Object ob = path.getLastPathComponent();
            if (ob instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) ob;
                gd.setFilled(!gd.isFilled());
                this.geoSubject.update(gd, this);
            }
        }
    }

    /**
     * Same source gate as the other public entry points. No check state is touched, since lockItem
     * is a plain item.
     */
    public void lockDrawing(Object source) {

        if (source instanceof ButtonPane || source instanceof JTreePDFPane) {
            this.lockDrawing();
        }
    }

    /**
     * Handles the locker item in the menu
     */
    private void lockDrawing() {
        // Acts on the tree's selection object, not on clickedDrawing. Locking a scale drawing
        // forces a valid length before anything is announced. Unlocking sends no notification
        // here. For example, an open scale drawing becomes closed, the length dialog repeats until
        // a value is accepted, and then update is called.
        if ((this.geometraTree.getSelectionObject() != null)
                && (this.geometraTree.getSelectionObject() instanceof GeometraDrawing)) {
            GeometraDrawing gd = (GeometraDrawing) this.geometraTree
                    .getSelectionObject();
            gd.setClosed(!gd.isClosed());

            if ((gd instanceof ScaleDrawing) && gd.isClosed()) {
                ScaleDrawing sd = (ScaleDrawing) gd;
                while (!isValidScaleDrawing(sd)) {
                    ResourceBundle rBundle = ResourceBundle
                            .getBundle("se/norvetra/Geometra");
                    Geometra
                            .showErrorDialog(rBundle
                                    .getString("DIALOG_ILLEGAL_SCALEDRAWING_LENGTH"));

                }
                // The flag passed is false at this point, since this branch requires a closed
                // drawing.
                this.geoSubject.update(gd, !gd.isClosed());
            } else if (gd.isClosed()) {
                this.geoSubject.close(gd, gd.isClosed());
            }
        }
    }

    /**
     * Drawings that are deleted, or that lie on a PDF being removed, leave each total that holds
     * them through the subject before they go, so the tree redraws the total.
     */
    private void leaveTotals(GeometraCollection<GeometraDrawing> deleted, Blueprint bp) {
        // Only totals that have a submenu entry are scanned. Children are visited from last to
        // first, so if removeFromTotal shrinks td, the indices still to visit are unchanged. The
        // test reads as contained in deleted, or (page non-null and the page's blueprint equals
        // bp).
        for (int j = 0; j < this.totalDrawingMenu.getItemCount(); j++) {
            TotalDrawing td = ((TotalDrawingMenuItem) this.totalDrawingMenu.getItem(j)).getTotalDrawing();
            for (int i = td.size() - 1; i >= 0; i--) {
                GeometraDrawing gd = td.getChild(i);
                BlueprintPage page = gd.getParent();
                if (deleted.contains(gd) || page != null && page.getParent().equals(bp)) {
                    this.geoSubject.removeFromTotal(gd, td);
                }
            }
        }
    }

    /**
     * Removes the first entry whose total equals td and stops there; any further entry for the
     * same total stays.
     */
    public void removeFromTotalMenu(TotalDrawing td) {

        for (int j = 0; j < this.totalDrawingMenu.getItemCount(); j++) {
            TotalDrawingMenuItem item = (TotalDrawingMenuItem) this.totalDrawingMenu
                    .getItem(j);
            if (item.getTotalDrawing().equals(td)) {
                this.totalDrawingMenu.remove(j);
                break;
            }
        }
    }

    /**
     * Matches smart drawings whose page belongs to the given blueprint. Every such entry is
     * removed, from the last down.
     */
    private void removeFromSmartMenu(Blueprint bp) {
        // Counting down means removing entry i only shifts entries that were already visited, so
        // no entry is skipped.
        for (int i = this.smartDrawingMenu.getItemCount() - 1; i >= 0; i--) {
            SmartDrawingMenuItem item = (SmartDrawingMenuItem) this.smartDrawingMenu
                    .getItem(i);
            if (item.getSmartDrawing().getParent().getParent().equals(bp)) {
                this.smartDrawingMenu.remove(i);
            }
        }
    }

    /**
     * Removes the first entry whose smart drawing equals sd and stops there.
     */
    private void removeFromSmartMenu(SmartDrawing sd) {
        for (int i = 0; i < this.smartDrawingMenu.getItemCount(); i++) {
            SmartDrawingMenuItem item = (SmartDrawingMenuItem) this.smartDrawingMenu
                    .getItem(i);

            if (item.getSmartDrawing().equals(sd)) {
                this.smartDrawingMenu.remove(i);
                break;
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        // the popup is handled on press and release
    }

    /**
     * Press and release are both checked because isPopupTrigger is true on press on some platforms
     * and on release on others. Whichever one carries the trigger runs the handler.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.anpassat_till_andra_plattformar(e);
        }

    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.anpassat_till_andra_plattformar(e);
        }

    }

    /**
     * Three cases by modifiers. A plain click on a row shows the menu for that row's type and
     * selects it. A click without Ctrl on empty space clears the selection and shows the null
     * menu. Ctrl, or Shift on a row, keeps the tree's current selection and shows the multi menu.
     */
    private void sourceJTree(MouseEvent e) {
        this.clickedSource = e.getSource();

        TreePath path = this.geometraTree.getPathForLocation(e.getX(),
                e.getY());

        if (!e.isControlDown() && !e.isShiftDown() && path != null) {

            Object ob = path.getLastPathComponent();

            // Dot types are tested before the general drawing branch, which also excludes holes
            // and scale drawings, so each node type takes one branch at most. A node that matches
            // none of the types gets no menu.
            if (ob instanceof DotDrawing || ob instanceof DotDrawingContainer) {
                showDotDrawingTreeMenu();

                this.clickedDrawing = (GeometraDrawing) path
                        .getLastPathComponent();
                boolean isFilled = this.clickedDrawing.isFilled();
                boolean isTwoDimensionsVisible = this.clickedDrawing
                        .isTwoDimensionsVisible();
                boolean isThreeDimensionsVisible = this.clickedDrawing
                        .isThreeDimensionsVisible();

                this.descriptionItem.setText(this.clickedDrawing
                        .getDescription());
                this.fillItem.setSelected(isFilled);
                this.twoDimensionItem.setSelected(isTwoDimensionsVisible);
                this.threeDimensionItem
                        .setSelected(isThreeDimensionsVisible);

                ResourceBundle rBundle = ResourceBundle
                        .getBundle("se/norvetra/Geometra");
                this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
                if (this.clickedDrawing.isClosed()) {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_LOCK_MEASURE"));
                }
                this.updateSmartMenu(this.clickedDrawing.getParent());

                this.geoSubject.select(path, this);
                super.mousePressed(e);

            } else if (ob instanceof GeometraDrawing
                    && !(ob instanceof ScaleDrawing)
                    && !(ob instanceof HoleDrawing)) {

                showSingleTreeMenu();

                // Totals cannot be put into smart drawings from here: after the base menu, both
                // the create item and the add submenu are switched off.
                if (ob instanceof TotalDrawing) {
                    this.createSmartDrawingItem.setEnabled(false);
                    this.smartDrawingMenu.setEnabled(false);
                }

                this.clickedDrawing = (GeometraDrawing) path
                        .getLastPathComponent();


                boolean isFilled = this.clickedDrawing.isFilled();
                boolean isTwoDimensionsVisible = this.clickedDrawing
                        .isTwoDimensionsVisible();
                boolean isThreeDimensionsVisible = this.clickedDrawing
                        .isThreeDimensionsVisible();

                this.descriptionItem.setText(this.clickedDrawing
                        .getDescription());
                this.fillItem.setSelected(isFilled);
                this.twoDimensionItem.setSelected(isTwoDimensionsVisible);
                this.threeDimensionItem
                        .setSelected(isThreeDimensionsVisible);

                ResourceBundle rBundle = ResourceBundle
                        .getBundle("se/norvetra/Geometra");
                this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
                if (this.clickedDrawing.isClosed()) {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_LOCK_MEASURE"));
                }
                if (this.clickedDrawing instanceof LineDrawing) {
                    this.thicknessItemMenu.setEnabled(true);
                }
                if (this.clickedDrawing instanceof TextDrawing) {
                    this.rotationMenu.setEnabled(true);
                    this.textSizeMenu.setEnabled(true);
                }
                this.updateSmartMenu(this.clickedDrawing.getParent());


                this.geoSubject.select(path, this);
                super.mousePressed(e);
            } else if (ob instanceof HoleDrawing) {

                // Holes show only their fill state. The dimension check states keep whatever the
                // previous popup set, since those items are disabled here.
                showReductionMenu();

                this.clickedDrawing = (GeometraDrawing) path
                        .getLastPathComponent();

                boolean isFilled = this.clickedDrawing.isFilled();

                this.descriptionItem.setText(this.clickedDrawing
                        .getDescription());
                this.fillItem.setSelected(isFilled);

                ResourceBundle rBundle = ResourceBundle
                        .getBundle("se/norvetra/Geometra");
                this.removeItem.setText(rBundle.getString("STR_REMOVE") + " " + rBundle.getString("DRAWING_DEFAULT"));
                if (this.clickedDrawing.isClosed()) {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_LOCK_MEASURE"));
                }
                this.updateSmartMenu(this.clickedDrawing.getParent());

                this.geoSubject.select(path, this);
                super.mousePressed(e);
            } else if (ob instanceof ScaleDrawing) {
                showScaleDrawingTreeMenu();
                this.clickedDrawing = (ScaleDrawing) ob;

                ResourceBundle rBundle = ResourceBundle
                        .getBundle("se/norvetra/Geometra");
                if (this.clickedDrawing.isClosed()) {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_UNLOCK_MEASURE"));
                } else {
                    this.lockItem.setText(rBundle
                            .getString("POPUP_LOCK_MEASURE"));
                }

                // The scale drawing is selected as an object rather than by path, as on the
                // canvas.
                this.geoSubject.select(this.clickedDrawing, this);
                super.mousePressed(e);

            } else if (ob instanceof Blueprint) {
                Blueprint bp = (Blueprint) ob;
                showBlueprintTreeMenu(bp.getDescription());
                this.geoSubject.select(bp, this);

                super.mousePressed(e);
            } else if (ob instanceof BlueprintPage) {
                BlueprintPage page = (BlueprintPage) ob;
                showBlueprintPageTreeMenu(page.getDescription());
                this.geoSubject.select(page, this);

                super.mousePressed(e);
            }
        } else if (!e.isControlDown() && (!e.isShiftDown() || path == null)) {
            // use case: hit jtree below bottom measure
            if (path == null) {
                // Clearing the selection first means every action offered by the null menu finds
                // nothing selected in the tree.
                this.geometraTree.clearSelection();
                showNullMenu();
                super.mousePressed(e);
            }
        } else {
            // The tree's selection at this moment is used as it is. With no selection, the method
            // returns and no menu is passed on.
            TreePath[] paths = this.geometraTree.getSelectedPaths();
            if (paths == null) {
                return;
            }

            // The page of the first row is the reference. If that row is not a drawing, page stays
            // null and any drawing compared with it fails the check.
            BlueprintPage page = null;
            if (paths[0].getLastPathComponent() instanceof GeometraDrawing) {
                page = ((GeometraDrawing) paths[0]
                        .getLastPathComponent()).getParent();
            }

            // smart drawings are only offered when all selected drawings share one page
            for (TreePath selectionPath : paths) {
                Object ob = selectionPath.getLastPathComponent();
                // Total drawings are skipped in the check. A mismatch hides every smart entry and
                // returns before showMultiMenu, so nothing is passed to the superclass; drawings
                // selected on pages P and Q therefore get no menu.
                if (!(ob instanceof TotalDrawing)
                        && (!(ob instanceof GeometraDrawing)
                        || !((GeometraDrawing) ob).getParent().equals(page))) {
                    this.updateSmartMenu(null);
                    return;
                }
            }
            this.updateSmartMenu(page);
            showMultiMenu();
            super.mousePressed(e);
        }

    }

    /**
     * The offset dialog opens before the selection is checked, so it appears even when nothing is
     * selected. Each selected drawing moves by the same offset and is announced separately.
     */
    private void moveItem() {
        System.out.println("move it!");
        Point2D deltaMove = DialogCreator.showDeltaMoveDialog(Geometra.GEOMETRA_FRAME);

        TreePath[] paths = this.geometraTree.getSelectedPaths();
        if (paths == null || paths.length <= 0) {
            return;
        }

        for (TreePath path : paths) {
            Object ob = path.getLastPathComponent();
            if ((ob instanceof GeometraDrawing)) {
                GeometraDrawing gd = (GeometraDrawing) ob;
                gd.moveDrawing(deltaMove);
                this.geoSubject.update(gd, this);

            }
        }
    }

    /**
     * Handles action events from clicks and accelerators. Lock, fill, the dimension toggles, both
     * create items, moving the scale drawing and export are acted on only here.
     */
    private final ActionListener menuItemActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {

            if (event.getSource() instanceof JMenuItem) {
                JMenuItem tempItem = (JMenuItem) event.getSource();

                // A disabled source stops here, so the enabled state left by the last popup
                // decides which actions can run.
                if (!tempItem.isEnabled()) {
                    return;
                }

            }

            // moveItem is tested in its own if, outside the else-if chain below, so the chain is
            // still evaluated after a move.
            if (event.getSource().equals(
                    GeometraPopupMenu.this.moveItem)) {
                GeometraPopupMenu.this.moveItem();
            }

            if (event.getSource().equals(
                    GeometraPopupMenu.this.lockItem)) {


                GeometraPopupMenu.this.lockDrawing();


            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.fillItem)) {
                GeometraPopupMenu.this.fillDrawings();

            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.threeDimensionItem)) {
                GeometraPopupMenu.this.showThreeDimensions();

            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.twoDimensionItem)) {
                GeometraPopupMenu.this.showTwoDimensions();

            } else if (event.getSource()
                    .equals(
                            GeometraPopupMenu.this.createSmartDrawingItem)) {
                GeometraPopupMenu.this.createSmartDrawing();

            } else if (event.getSource()
                    .equals(
                            GeometraPopupMenu.this.createTotalDrawingItem)) {
                GeometraPopupMenu.this.createTotalDrawing();

            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.skalstockItem)) {
                GeometraPopupMenu.this.moveScaleDrawing();

            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.exportScaleItem)) {
                GeometraPopupMenu.this.exportScaleItem();

            }
            //SET LINESIZE
            else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize1)) {
                // Label n sets width n + 1, matching menuItemListener.
                GeometraPopupMenu.this.setLineSize(2);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize2)) {
                GeometraPopupMenu.this.setLineSize(3);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize3)) {
                GeometraPopupMenu.this.setLineSize(4);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize4)) {
                GeometraPopupMenu.this.setLineSize(5);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize5)) {
                GeometraPopupMenu.this.setLineSize(6);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize6)) {
                GeometraPopupMenu.this.setLineSize(7);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize7)) {
                GeometraPopupMenu.this.setLineSize(8);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize8)) {
                GeometraPopupMenu.this.setLineSize(9);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize9)) {
                GeometraPopupMenu.this.setLineSize(10);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.lineSize10)) {
                GeometraPopupMenu.this.setLineSize(11);
                //SETROTATION
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.rotation0)) {
                GeometraPopupMenu.this.setRotation(0);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.rotation90)) {
                GeometraPopupMenu.this.setRotation(90);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.rotation180)) {
                GeometraPopupMenu.this.setRotation(180);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.rotation270)) {
                GeometraPopupMenu.this.setRotation(270);

            }
            //SET TEXTSIZE
            else if (event.getSource().equals(
                    GeometraPopupMenu.this.textSize10)) {
                GeometraPopupMenu.this.setTextSize(10);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.textSize12)) {
                GeometraPopupMenu.this.setTextSize(12);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.textSize14)) {
                GeometraPopupMenu.this.setTextSize(14);
            } else if (event.getSource().equals(
                    GeometraPopupMenu.this.textSize16)) {
                GeometraPopupMenu.this.setTextSize(16);
            }
            //////////////Smart/Total///////////////////
            else if (event.getSource() instanceof JMenuItem
                    && !event.getSource().equals(
                    GeometraPopupMenu.this.colorItem)
                    && !event.getSource().equals(
                    GeometraPopupMenu.this.removeItem)
                    && !event.getSource().equals(
                    GeometraPopupMenu.this.smartDrawingMenu)) {

                JMenuItem temp = (JMenuItem) event.getSource();
                GeometraCollection<GeometraDrawing> active = GeometraPopupMenu.this.geoManager
                        .getActiveDrawings();
                String name = temp.getText();

            }

        }
    };

}
