/*
 * Shows the open project as a Swing tree: blueprints and total drawings at the top level, pages
 * under blueprints, drawings under pages, and dots or holes under their container or square. A
 * custom TreeModel reads children live from the blueprint, page and drawing objects and from
 * GeometraManager. Of its own it keeps only a hidden sentinel root and a list of top-level nodes.
 * Changes reach the pane through update, which GeometraSubject calls with an action, an object and
 * a source, and update turns them into model events and selections. User clicks, keys and
 * selection changes go back to GeometraSubject with this pane as source, and update skips ADD,
 * SELECT, CLOSE and REMOVE from that source. Every helper builds TreePaths of the form root,
 * blueprint, page, drawing, child.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;
import se.norvetra.geometra.datastructures.blueprint.ProjectFile;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.datastructures.drawings.ZoomDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.images.IconLoader;

/**
 * Tree view of the blueprints, pages and drawings of the open project.
 */
public class JTreePDFPane extends JPanel implements Observer {

    private static final long serialVersionUID = 1L;
    public static int count = 1;
    /**
     * Shared subject that delivers updates to update and receives this pane's selection and page
     * switch requests; the constructor registers the pane on it.
     */
    private final GeometraSubject geoSubject = GeometraSubject.getInstance();
    /**
     * Supplies a blueprint's pages and a page's drawings to the model's getChild, getChildCount
     * and getIndexOfChild, and renames blueprints and pages.
     */
    private final GeometraManager geoManager = GeometraManager.getInstance();
    /**
     * Set by the first addBlueprint so the popup menu is added to the tree as a mouse listener
     * only once; addNewRoot never touches it.
     */
    private volatile boolean init = false;
    /**
     * Path of the branch last opened by drawingAdded. The next addition collapses it first, so
     * normally only the newest branch stays expanded, though further holes on the same square keep
     * that square open.
     */
    private TreePath recentPath = null;
    /**
     * Declared as the interface type but always a GeometraTreeCellRenderer; setActivePage casts it
     * back to reach the active-page setter.
     */
    private final TreeCellRenderer treeRenderer = new GeometraTreeCellRenderer();

    /**
     * Implementation of a TreeCellRenderer to handle the specific needs of
     * Geometra. This class handles the graphics and font in the tool tree.
     *
     */
    private class GeometraTreeCellRenderer implements TreeCellRenderer {

        /**
         * Classpath folder of the tree icons; each icon below is loaded once, when the renderer is
         * created together with the pane.
         */
        private final String ABSOLUTEPATHSTR = "/se/norvetra/geometra/gui/panels/jtreeicons/";
        private final Icon totalDrawingIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "totaldrawing.png");
        private final Icon pageIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "page.png");
        private final Icon scaleDrawingIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "Ruler.png");
        private final Icon holeDrawingIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "hd-mini.png");
        private final Icon squareIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "Area.png");
        private final Icon lineIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "Line.png");
        private final Icon pointFoldIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "Point-fold.png");
        private final Icon textIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "text-drawing-small.png");
        /**
         * One JLabel is reused for every row: JTree only paints the component returned, so each
         * call overwrites the icon, text and colors before returning it.
         */
        private final JLabel label;
        /**
         * These two icons come from ButtonPane.createIcon rather than from the folder above.
         */
        private final Icon pdfIcon = ButtonPane.createIcon("pdf.gif");
        private final Icon smartDrawingIcon = ButtonPane.createIcon("smart.png");
        /**
         * Page drawn in the highlighted style; set through setActivePage on PAGE_SWITCH, and null
         * when no page is active.
         */
        private BlueprintPage activePage = null;

        public GeometraTreeCellRenderer() {
            label = new JLabel();
            label.setOpaque(true);
        }

        /**
         * JTree calls this for each visible row. The branch is chosen by the node's runtime type,
         * and the look-and-feel colors for selected or plain rows are applied at the end.
         */
        @Override
        public Component getTreeCellRendererComponent(final JTree tree,
                                                      final Object value, final boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            if (value instanceof Blueprint) {
                label.setIcon(pdfIcon);
                // The shared label still holds the text of the row rendered before this one, so
                // the comparison is against that text. When it differs from the blueprint's
                // description, TabManager.renameTab is queued with invokeLater to run after the
                // current painting, and the description then becomes the label text.
                if (!label.getText().equals(((Blueprint) value).getDescription())) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            TabManager.getInstance().renameTab((Blueprint) value);
                        }
                    });
                }
                label.setText(((Blueprint) value).getDescription());
            } else if (value instanceof BlueprintPage) {
                BlueprintPage page = (BlueprintPage) value;
                label.setIcon(pageIcon);
                // Three styles, in order of priority: the active page is bold in a colored HTML
                // font, a page with more than one drawing is bold, and any other page is plain.
                // Example: an inactive page with 2 drawings is bold, while one with 1 drawing is
                // plain.
                if (page.equals(activePage)) {
                    label.setText("<html><b><font color=\"3299CC\">" + page.getDescription() + "</font></b></html>");
                } else if (page.getNumberOfDrawings() > 1) {
                    label.setText("<html><b>" + page.getDescription() + "</b></html>");
                } else {
                    label.setText(((BlueprintPage) value).getDescription());
                }
            } else if (value instanceof SmartDrawing) {
                // SmartDrawing is tested before the general GeometraDrawing branch, so a smart
                // drawing gets its own icon and plain toString text, and never the open-drawing
                // coloring below.
                label.setText(((SmartDrawing) value).toString());
                label.setIcon(smartDrawingIcon);

            } else if (value instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) value;
                // The icon comes from the first matching type in this order; DotDrawing and
                // DotDrawingContainer share one icon.
                if (gd instanceof HoleDrawing) {
                    label.setIcon(holeDrawingIcon);
                } else if (gd instanceof LineDrawing) {
                    label.setIcon(lineIcon);
                } else if (gd instanceof TotalDrawing) {
                    label.setIcon(totalDrawingIcon);
                } else if (gd instanceof SquareDrawing) {
                    label.setIcon(squareIcon);
                } else if (gd instanceof TextDrawing) {
                    label.setIcon(textIcon);
                } else if (gd instanceof DotDrawing) {
                    label.setIcon(pointFoldIcon);
                } else if (gd instanceof DotDrawingContainer) {
                    label.setIcon(pointFoldIcon);
                } else if (gd instanceof ScaleDrawing) {
                    label.setIcon(scaleDrawingIcon);
                }
                // An open drawing (isClosed false) is shown in a colored HTML font, except totals
                // and dot containers. A container shows its description and child count, colored
                // while open. Example: a closed container described as Posts with 3 dots reads
                // "Posts [3] ", and an open one shows the same text colored.
                if (!gd.isClosed() && !(gd instanceof SmartDrawing) && !(gd instanceof TotalDrawing) && !(gd instanceof DotDrawingContainer)) {
                    label.setText("<html><font color=\"FF2400\">" + gd.toString() + "</font></html>");
                } else if (gd instanceof DotDrawingContainer) {
                    DotDrawingContainer cont = (DotDrawingContainer) gd;
                    if (gd.isClosed()) {
                        label.setText(cont.getDescription() + " [" + cont.getNumberOfDotDrawings() + "] ");
                    } else {
                        label.setText(("<html><font color=\"FF2400\">" + cont.getDescription() + " [" + cont.getNumberOfDotDrawings() + "] " + "</font></html>"));
                    }
                } else {
                    label.setText(gd.toString());
                }

            }

            // Colors come from UIManager keys, so rows follow the installed look and feel; the
            // setOpaque(true) in the constructor is what makes the background visible.
            if (selected) {
                // If row is selected, use for the text the
                // the foreground color configured for selected cells
                // of the current look and feel, same thing for
                // the background color.
                label.setForeground(UIManager.getColor("Tree.selectionForeground"));
                label.setBackground(UIManager.getColor("Tree.selectionBackground"));
            } else {
                // If row is not selected, use for the text the
                // the foreground color configured for non-selected cells
                // of the current look and feel, same thing for
                // the background color.
                label.setForeground(UIManager.getColor("Tree.textForeground"));
                label.setBackground(UIManager.getColor("Tree.textBackground"));

                // There is no border when the row is not selected
                label.setBorder(BorderFactory.createEmptyBorder());
            }
            return label;
        }

        /**
         * Only stores the page; the pane calls tree.repaint after this, so rows render again with
         * the new highlight.
         */
        public void setActivePage(BlueprintPage page) {
            activePage = page;
        }
    }

    /**
     * A custom implementation of a tree model.
     */
    class GeometraTreeModel implements TreeModel {

        /**
         * Filled by JTree through addTreeModelListener when setModel is called; every fire method
         * walks this list in order.
         */
        private final List<TreeModelListener> listenerList;
        /**
         * Hidden sentinel root. Every TreePath built in this file starts with it, and equality
         * with it, which for a plain Object is identity, routes the model queries to rootList.
         */
        private final Object rootObject;
        /**
         * Top-level children in insertion order, both blueprints and total drawings; a node's
         * index here is the index JTree sees under the root.
         */
        private final List<Object> rootList;

        public GeometraTreeModel() {
            rootObject = new Object();
            rootList = new ArrayList<Object>();
            listenerList = new ArrayList<TreeModelListener>();
        }

        /**
         * Announces gd as a child of smart drawing sd on gd's page. sd must already contain gd,
         * since the index comes from sd.indexOf, and nothing is stored here.
         */
        public void addToSmart(GeometraDrawing gd, SmartDrawing sd) {
            BlueprintPage page = gd.getParent();
            Blueprint bp = page.getParent();
            TreePath path = new TreePath(new Object[]{rootObject, bp, page, sd});
            fireTreeNodesInserted(new TreeModelEvent(this, path, new int[]{sd.indexOf(gd)}, new Object[]{gd}));
        }

        /**
         * Appends first and then reads the index, so the event reports the new last position.
         * Example: with two entries already present, the event carries index 2.
         */
        public void addBlueprint(Blueprint bp) {
            rootList.add(bp);
            TreePath path = new TreePath(new Object[]{rootObject});
            TreeModelEvent event = new TreeModelEvent(this, path, new int[]{rootList.indexOf(bp)}, new Object[]{rootObject});
            fireTreeNodesInserted(event);

        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listenerList.add(l);
        }

        /**
         * Reports an already stored drawing as inserted, choosing the parent path by type, and
         * collapses the branch opened before. gd must already be in its page, owner or container,
         * because each index is read from there.
         */
        public void drawingAdded(Blueprint b, BlueprintPage page, GeometraDrawing gd) {

            if (gd instanceof DotDrawingContainer) {
                DotDrawingContainer ddc = (DotDrawingContainer) gd;
                TreePath path = new TreePath(new Object[]{rootObject, b, page});
                TreeModelEvent event = new TreeModelEvent(this, path, new int[]{page.indexOf(ddc)}, new Object[]{ddc});
                fireTreeNodesInserted(event);
                // The branch opened by the previous addition is collapsed before the container's
                // own path is remembered as the new recent branch.
                if (recentPath != null) {
                    tree.collapsePath(recentPath);
                }
                recentPath = new TreePath(new Object[]{rootObject, b, page, ddc});
            } else if (gd instanceof SmartDrawing) {
                SmartDrawing sd = (SmartDrawing) gd;
                TreePath path = new TreePath(new Object[]{rootObject, b, page});
                System.out.println("path: " + path);
                System.out.println("index of: " + page.indexOf(sd));
                TreeModelEvent event = new TreeModelEvent(this, path, new int[]{page.indexOf(sd)}, new Object[]{sd});
                fireTreeNodesInserted(event);
                if (recentPath != null) {
                    tree.collapsePath(recentPath);
                }
                recentPath = new TreePath(new Object[]{rootObject, b, page, sd});
            } else if (gd instanceof TotalDrawing) {
                // Totals are not page children: they are appended to rootList and announced under
                // the root, so b and page are not read here and may be null.
                TotalDrawing td = (TotalDrawing) gd;
                rootList.add(td);
                TreePath path = new TreePath(new Object[]{rootObject});
                TreeModelEvent event = new TreeModelEvent(this, path, new int[]{rootList.indexOf(td)}, new Object[]{rootObject});
                fireTreeNodesInserted(event);
            } else if (gd instanceof HoleDrawing) {
                HoleDrawing hd = (HoleDrawing) gd;
                SquareDrawing sd = hd.getOwner();
                TreePath path = new TreePath(new Object[]{rootObject, b, page, sd});
                fireTreeNodesInserted(new TreeModelEvent(this, path, new int[]{sd.indexOfChild(hd)}, new Object[]{hd}));
                // A further hole on the same square leaves that square expanded; only a different
                // recent branch is collapsed.
                if (recentPath != null && !recentPath.getLastPathComponent().equals(sd)) {
                    tree.collapsePath(recentPath);
                }
                recentPath = new TreePath(new Object[]{rootObject, b, page, sd});
            } else if (gd instanceof SquareDrawing) {
                SquareDrawing sd = (SquareDrawing) gd;
                TreePath path = new TreePath(new Object[]{rootObject, b, page});
                TreeModelEvent event = new TreeModelEvent(this, path, new int[]{page.indexOf(sd)}, new Object[]{sd});
                fireTreeNodesInserted(event);
                if (recentPath != null) {
                    tree.collapsePath(recentPath);
                }
                recentPath = new TreePath(new Object[]{rootObject, b, page, sd});
            } else if (gd instanceof DotDrawing) {
                DotDrawing dd = (DotDrawing) gd;
                // Get the owner (DotDrawingContainer)
                DotDrawingContainer ddc = dd.getOwner();
                TreePath path = new TreePath(new Object[]{rootObject, b, page, ddc});
                fireTreeNodesInserted(new TreeModelEvent(this, path, new int[]{ddc.indexOfChild(dd)}, new Object[]{dd}));
                // Besides the insertion, the container's own node is reported as changed, so its
                // row, which shows the dot count, is rendered again. Nothing is collapsed here, so
                // adding dots keeps the container open.
                fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, page.getParent(), page, ddc}));
                recentPath = new TreePath(new Object[]{rootObject, b, page, ddc});
            } else {
                // Any other drawing goes directly under its page; recentPath is collapsed but not
                // replaced.
                TreePath path = new TreePath(new Object[]{rootObject, b, page});
                fireTreeNodesInserted(new TreeModelEvent(this, path, new int[]{page.indexOf(gd)}, new Object[]{gd}));
                if (recentPath != null) {
                    tree.collapsePath(recentPath);
                }
            }

        }

        /**
         * A null event becomes a structure change at the root, which makes JTree reload the whole
         * tree; sortTreeModel and the UPDATE action use this form.
         */
        public void fireTreeStructureChanged(TreeModelEvent ev) {
            if (ev == null) {
                TreePath path = new TreePath(new Object[]{rootObject});
                ev = new TreeModelEvent(this, path);
            }
            for (TreeModelListener list : listenerList) {
                list.treeStructureChanged(ev);
            }
        }

        /**
         * Insert, remove and change events reach the listeners unchanged; callers build the path,
         * indices and children.
         */
        public void fireTreeNodesInserted(TreeModelEvent ev) {
            for (TreeModelListener list : listenerList) {
                list.treeNodesInserted(ev);
            }
        }

        public void fireTreeNodesRemoved(TreeModelEvent ev) {
            for (TreeModelListener list : listenerList) {
                list.treeNodesRemoved(ev);
            }
        }

        public void fireTreeNodesChanged(TreeModelEvent ev) {
            for (TreeModelListener list : listenerList) {
                list.treeNodesChanged(ev);
            }
        }

        /**
         * Children are looked up live: root entries from rootList, pages and page drawings through
         * geoManager, and other children from the owning drawing. DotDrawingContainer is tested
         * before BlueprintPage and the other drawing types, and any other parent yields null.
         */
        @Override
        public Object getChild(Object parent, int index) {
            if (parent.equals(rootObject)) {
                return rootList.get(index);
            } else if (parent instanceof Blueprint) {
                return geoManager.getPage((Blueprint) parent, index);
            } else if (parent instanceof DotDrawingContainer) {
                DotDrawingContainer cont = (DotDrawingContainer) parent;
                return cont.getChild(index);
            } else if (parent instanceof BlueprintPage) {
                return geoManager.getDrawing((BlueprintPage) parent, index);
            } else if (parent instanceof TotalDrawing) {
                TotalDrawing td = (TotalDrawing) parent;
                return td.getChild(index);
            } else if (parent instanceof SmartDrawing) {
                SmartDrawing sd = (SmartDrawing) parent;
                return sd.getChild(index);
            } else if (parent instanceof SquareDrawing) {
                SquareDrawing sd = (SquareDrawing) parent;
                return sd.getChild(index);
            }
            return null;
        }

        /**
         * Follows getChild type by type; an unknown parent counts 0 children and shows as empty.
         */
        @Override
        public int getChildCount(Object parent) {
            if (parent.equals(rootObject)) {
                return rootList.size();
            } else if (parent instanceof Blueprint) {
                return geoManager.getNumberOfPages((Blueprint) parent);
            } else if (parent instanceof TotalDrawing) {
                return ((TotalDrawing) parent).size();
            } else if (parent instanceof BlueprintPage) {
                return ((BlueprintPage) parent).getNumberOfDrawings();
            } else if (parent instanceof DotDrawingContainer) {
                return ((DotDrawingContainer) parent).getNumberOfDotDrawings();
            } else if (parent instanceof SmartDrawing) {
                return ((SmartDrawing) parent).getChildCount();
            } else if (parent instanceof SquareDrawing) {
                return ((SquareDrawing) parent).getChildCount();
            }
            return 0;
        }

        /**
         * Returns -1, the TreeModel value for not a child, for any parent and child pair not
         * listed. Several branches check the child's type before casting it.
         */
        @Override
        public int getIndexOfChild(Object parent, Object child) {
            if (parent.equals(rootObject)) {
                return rootList.indexOf(child);
            } else if (parent instanceof SquareDrawing) {
                return ((SquareDrawing) parent).indexOfChild((GeometraDrawing) child);
            } else if (parent instanceof SmartDrawing) {
                return ((SmartDrawing) parent).indexOf(child);
            } else if (parent instanceof Blueprint && child instanceof BlueprintPage) {
                return geoManager.getPageIndex((Blueprint) parent, (BlueprintPage) child);
            } else if (parent instanceof BlueprintPage && child instanceof GeometraDrawing) {
                return ((BlueprintPage) parent).indexOf((GeometraDrawing) child);
            } else if (parent instanceof DotDrawingContainer && child instanceof DotDrawing) {
                return ((DotDrawingContainer) parent).indexOfChild((DotDrawing) child);
            } else if (parent instanceof TotalDrawing && child instanceof GeometraDrawing) {
                return ((TotalDrawing) parent).indexOf((GeometraDrawing) child);
            }
            return -1;
        }

        @Override
        public Object getRoot() {
            return rootObject;
        }

        /**
         * Root, blueprints, totals and smart drawings are never leaves, even when empty. Pages,
         * squares and dot containers are leaves only while they have no children, and anything
         * else is a leaf. Example: an empty page falls through to true.
         */
        @Override
        public boolean isLeaf(Object node) {
            if (node instanceof DotDrawingContainer) {
                return ((DotDrawingContainer) node).getNumberOfDotDrawings() == 0;
            } else if (node instanceof BlueprintPage) {
                BlueprintPage page = (BlueprintPage) node;
                if (page.getNumberOfDrawings() > 0) {
                    return false;
                }
            } else if (node.equals(rootObject)) {
                return false;
            } else if (node instanceof Blueprint) {
                return false;
            } else if (node instanceof TotalDrawing) {
                return false;
            } else if (node instanceof SmartDrawing) {
                return false;
            } else if (node instanceof SquareDrawing && ((SquareDrawing) node).getChildCount() > 0) {
                return false;
            }
            return true;
        }

        /**
         * The event is fired while the total is still in rootList, so its index is valid; a total
         * not in the list is ignored.
         */
        public void removeTotalDrawing(TotalDrawing td) {
            TreePath path = new TreePath(new Object[]{rootObject});
            if (rootList.contains(td)) {
                fireTreeNodesRemoved(new TreeModelEvent(this, path, new int[]{rootList.indexOf(td)}, new Object[]{td}));
                rootList.remove(td);
            }
        }

        /**
         * The index is read before removal for the same reason. The blueprint must be in rootList,
         * otherwise indexOf gives -1 and that value goes into the event.
         */
        public void removeBlueprint(Blueprint bp) {
            TreePath path = new TreePath(new Object[]{rootObject});
            int index = rootList.indexOf(bp);
            fireTreeNodesRemoved(new TreeModelEvent(this, path, new int[]{index}, new Object[]{bp}));
            rootList.remove(bp);
        }

        /**
         * Reports a hole or dot leaving its owner, and the child must still be in the owner when
         * this runs. For an owner that is neither a square nor a container, the index stays 0.
         */
        public void removeChildDrawing(Blueprint b, BlueprintPage page, GeometraDrawing owner, GeometraDrawing child) {
            TreePath path = new TreePath(new Object[]{rootObject, b, page, owner});
            int index = 0;
            if (owner instanceof SquareDrawing) {
                SquareDrawing sd = (SquareDrawing) owner;
                index = sd.indexOfChild(child);
            } else if (owner instanceof DotDrawingContainer) {
                DotDrawingContainer ddc = (DotDrawingContainer) owner;
                index = ddc.indexOfChild(child);
            }
            TreeModelEvent event = new TreeModelEvent(this, path, new int[]{index}, new Object[]{child});
            fireTreeNodesRemoved(event);
        }

        /**
         * The drawing must still be on the page, because page.indexOf supplies the removed index.
         */
        public void removeDrawing(Blueprint b, BlueprintPage page, GeometraDrawing gd) {
            TreePath path = new TreePath(new Object[]{rootObject, b, page});
            TreeModelEvent event = new TreeModelEvent(this, path, new int[]{page.indexOf(gd)}, new Object[]{gd});
            fireTreeNodesRemoved(event);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listenerList.remove(l);
        }

        /**
         * Empties the top level and reloads from the root, which leaves an empty tree; used for
         * DISPOSE_ALL.
         */
        public void resetTreeModel() {
            rootList.clear();
            fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{rootObject}));
        }

        /**
         * Reloads the whole tree, which loses all expansion, then expands and selects the given
         * page or blueprint again so it stays in view. Any other object only gets the reload.
         */
        private void sortTreeModel(Object ob) {
            fireTreeStructureChanged(null);
            if (ob instanceof BlueprintPage) {
                BlueprintPage page = (BlueprintPage) ob;
                TreePath oldPath = new TreePath(new Object[]{rootObject, page.getParent(), page});
                tree.expandPath(oldPath);
                tree.setSelectionPath(oldPath);
            } else if (ob instanceof Blueprint) {
                Blueprint bp = (Blueprint) ob;
                TreePath oldPath = new TreePath(new Object[]{rootObject, bp});
                tree.expandPath(oldPath);
                tree.setSelectionPath(oldPath);
            }
        }

        /**
         * Called when a user has altered the value for the item identified by
         * path to newValue. If newValue signifies a truly new value the model
         * should post a treeNodesChanged event.
         *
         * @param path
         * @param newValue
         */
        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // JTree calls this when an edit ends, and setInvokesStopCellEditing(true) in the
            // constructor sends interrupted edits here as well. Empty text is refused with an info
            // dialog and nothing is renamed.
            if (newValue.toString().length() > 0) {
                // Get the last Object
                Object obj = path.getLastPathComponent();
                if (obj instanceof Blueprint) {
                    Blueprint bp = (Blueprint) obj;
                    // The new name
                    String newName = newValue.toString();
                    // Blueprints and pages are renamed through geoManager and drawings directly;
                    // each branch then reports the renamed node with its full path.
                    geoManager.setDescription(bp, newName);
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, bp}));
                } else if (obj instanceof BlueprintPage) {
                    BlueprintPage page = (BlueprintPage) obj;
                    geoManager.setDescription(page, newValue.toString());
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, page.getParent(), page}));
                } else if (obj instanceof HoleDrawing) {
                    HoleDrawing hd = (HoleDrawing) obj;
                    GeometraDrawing owner = hd.getOwner();
                    hd.setDescription(newValue.toString());
                    // A hole's path runs through its owner square, whose parent page and blueprint
                    // complete it.
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, owner.getParent().getParent(), owner.getParent(), owner, hd}));
                } else if (obj instanceof TotalDrawing) {
                    TotalDrawing td = (TotalDrawing) obj;
                    td.setDescription(newValue.toString());
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, td}));
                } else if (obj instanceof DotDrawingContainer) {
                    DotDrawingContainer ddc = (DotDrawingContainer) obj;
                    ddc.setDescription(newValue.toString());
                    BlueprintPage page = ddc.getParent();
                    Blueprint bp = page.getParent();
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, bp, page, ddc}));
                    // After the container, every dot row is also reported as changed with indices
                    // 0 to size-1. Example: 3 dots give indices {0, 1, 2}.
                    List<DotDrawing> list = ddc.getChildren();
                    TreePath childPath = new TreePath(new Object[]{rootObject, bp, page, ddc});
                    int[] indices = new int[list.size()];
                    for (int i = 0; i < indices.length; i++) {
                        indices[i] = i;
                    }
                    Object[] children = list.toArray();
                    fireTreeNodesChanged(new TreeModelEvent(this, childPath, indices, children));
                } else if (obj instanceof GeometraDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) obj;
                    gd.setDescription(newValue.toString());
                    BlueprintPage page = gd.getParent();
                    Blueprint bp = page.getParent();
                    fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{rootObject, bp, page, gd}));
                }
            } else {
                Geometra.createInfoDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_SHORT_NAME"));
            }
            // Editing is switched off after every attempt, accepted or refused, so the tree is
            // editable only between startEditingAtPath and the end of one edit.
            tree.setEditable(false);
        }

        /**
         * Removes a collection of drawings from the tree, grouped by parent path.
         */
        public void removeCollection(GeometraCollection<GeometraDrawing> col) {
            // Groups the removed drawings by parent path. TreePath equality compares the path
            // elements, so drawings under the same page or owner share one list and so one event.
            HashMap<TreePath, List<TreeObject>> map = new HashMap<TreePath, List<TreeObject>>();
            for (GeometraDrawing gd : col) {
                // Totals sit under the root and go through removeTotalDrawing at once instead of
                // being grouped.
                if (gd instanceof TotalDrawing) {
                    treeModel.removeTotalDrawing((TotalDrawing) gd);
                } else if (!(gd instanceof TotalDrawing)) {
                    BlueprintPage page = gd.getParent();
                    Blueprint bp = page.getParent();
                    TreePath path;
                    TreeObject treeOb;
                    // Dots are grouped under their container and holes under their square, each
                    // with its index in that owner; other drawings use their page index. Every
                    // drawing must therefore still be stored where it was when this runs.
                    if (gd instanceof DotDrawing) {
                        DotDrawing dd = (DotDrawing) gd;
                        DotDrawingContainer ddc = dd.getOwner();
                        path = new TreePath(new Object[]{rootObject, bp, page, ddc});
                        treeOb = new TreeObject(ddc.indexOfChild(dd), dd);
                    } else if (gd instanceof HoleDrawing) {
                        HoleDrawing hd = (HoleDrawing) gd;
                        SquareDrawing sd = hd.getOwner();
                        path = new TreePath(new Object[]{rootObject, bp, page, sd});
                        treeOb = new TreeObject(sd.indexOfChild(hd), hd);
                    } else {
                        path = new TreePath(new Object[]{rootObject, bp, page});
                        treeOb = new TreeObject(page.indexOf(gd), gd);
                    }
                    if (map.containsKey(path)) {
                        List<TreeObject> list = map.get(path);
                        list.add(treeOb);
                    } else {
                        List<TreeObject> list = new ArrayList<TreeObject>();
                        list.add(treeOb);
                        map.put(path, list);
                    }
                }
            }
            // One removal event per parent path. Example: lines at page indices 4 and 1 plus a dot
            // at index 0 of container C give two events, one for the page with {4, 1} and one for
            // C with {0}. HashMap iteration fixes no order between the events.
            Iterator<Map.Entry<TreePath, List<TreeObject>>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<TreePath, List<TreeObject>> pairs = it.next();
                TreePath path = pairs.getKey();
                List<TreeObject> objects = pairs.getValue();
                int[] indices = new int[objects.size()];
                Object[] drawings = new Object[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    TreeObject treeObject = objects.get(i);
                    indices[i] = treeObject.getIndex();
                    drawings[i] = treeObject.getObject();
                }
                removeDrawings(drawings, indices, path);
            }
        }

        /**
         * Sorts the indices ascending and puts each object in the slot of its own index, keeping
         * index and child paired. Example: indices {4, 1} with objects {A, B} give sorted {1, 4}
         * and children {B, A}, because binarySearch finds 1 at slot 0 and 4 at slot 1. The indices
         * are expected to be distinct.
         */
        private void removeDrawings(Object[] objects, int[] indices, TreePath path) {
            String h = "";
            for (int j : indices) {
                h += (j + ",");
            }
            // The children are put in the same ascending order as their indices.
            int[] sorted = indices.clone();
            // Sorting a clone leaves the caller's array in its original order, which the loop
            // below needs, since indices[i] must still pair with objects[i].
            Arrays.sort(sorted);
            Object[] children = new Object[objects.length];
            for (int i = 0; i < indices.length; i++) {
                children[Arrays.binarySearch(sorted, indices[i])] = objects[i];
            }
            TreeModelEvent event = new TreeModelEvent(this, path, sorted, children);
            fireTreeNodesRemoved(event);
        }

        /**
         * Reloads the page's whole subtree rather than reporting one removed index, so JTree reads
         * all page children from the model again.
         */
        public void removeSmartDrawing(SmartDrawing sd) {
            BlueprintPage page = sd.getParent();
            Blueprint bp = geoManager.getParent(page);
            fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{rootObject, bp, page}));
        }

        /**
         * Reloads the subtree of sd in the same way; gd is not read.
         */
        public void removeDrawingFromSmart(SmartDrawing sd, GeometraDrawing gd) {
            BlueprintPage page = sd.getParent();
            Blueprint bp = page.getParent();
            fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{rootObject, bp, page, sd}));
        }

        /**
         * Has the same effect as removeDrawingFromSmart, but takes the page from the child gd
         * instead of from sd.
         */
        public void removeFromSmart(GeometraDrawing gd, SmartDrawing sd) {

            BlueprintPage page = gd.getParent();
            Blueprint bp = page.getParent();
            fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{rootObject, bp, page, sd}));
        }

        /**
         * Fires one insertion per drawing, each with its current index in td, so td must already
         * contain the whole collection.
         */
        public void addToTotal(GeometraCollection<GeometraDrawing> collection, TotalDrawing td) {
            TreePath path = new TreePath(new Object[]{rootObject, td});

            for (GeometraDrawing gd : collection) {
                TreeModelEvent event = new TreeModelEvent(this, path, new int[]{td.indexOf(gd)}, new Object[]{gd});
                fireTreeNodesInserted(event);
            }

        }

        /**
         * Reloads the subtree of the total; gd is not read.
         */
        public void removeFromTotal(GeometraDrawing gd, TotalDrawing td) {
            fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{rootObject, td}));
        }
    }

    /**
     * Runs on a double click or Enter for the selected node. Blueprints, pages and most drawings
     * go to geoSubject.pageSwitch with this pane as source, while null or a TotalDrawing matches
     * no branch and does nothing.
     */
    private void treeAction(Object ob) {

        if (ob instanceof Blueprint) {
            Blueprint bp = (Blueprint) ob;
            geoSubject.pageSwitch(bp, this);
        } else if (ob instanceof BlueprintPage) {
            BlueprintPage page = (BlueprintPage) ob;
            geoSubject.pageSwitch(page, this);
        } else if (ob instanceof SmartDrawing) {
            SmartDrawing sd = (SmartDrawing) ob;
            // A smart drawing is given its own current color again and the tab manager is set to
            // the SMART_ONLY drawing state; no page switch is asked for.
            sd.setColor(sd.getColor());
            manager.setDrawingState(BlueprintPage.DrawingState.SMART_ONLY);
        } else if (ob instanceof ScaleDrawing) {
            ScaleDrawing sd = (ScaleDrawing) ob;
            // Switches to the scale drawing first and then starts a SELECT painting session.
            geoSubject.pageSwitch(sd, this);
            PaintingStateMachine machine = PaintingStateMachine.getInstance();
            machine.startSession(PaintingStateMachine.Session.SELECT);
        } else if (ob instanceof HoleDrawing) {
            HoleDrawing hd = (HoleDrawing) ob;
            // A hole switches to its owner square, not to the hole itself.
            geoSubject.pageSwitch(hd.getOwner(), this);
        } else if (ob instanceof DotDrawingContainer) {
            DotDrawingContainer ddc = (DotDrawingContainer) ob;
            geoSubject.pageSwitch(ddc, this);
        } else if (ob instanceof GeometraDrawing && !(ob instanceof TotalDrawing)) {
            GeometraDrawing gd = (GeometraDrawing) ob;
            geoSubject.pageSwitch(gd, this);
        }
    }

    /**
     * Size returned by getDimension; nothing else in this class reads it.
     */
    public static final Dimension TREEDIMENSION = new Dimension(180, 800);
    /**
     * Used by treeAction for the smart-drawing state. Instance fields are initialized in textual
     * order before the constructor body runs, so it is set before any listener can fire.
     */
    private final TabManager manager = TabManager.getInstance();
    /**
     * Mouse listener of the tree
     */
    MouseListener ml = new MouseAdapter() {

        // A left double click runs treeAction on the selected node. For a left single click, a
        // Blueprint among the selected paths narrows the selection to that blueprint and stops the
        // scan, and a SmartDrawing also stops it.
        @Override
        public void mousePressed(MouseEvent e) {
            int selectionRow = tree.getRowForLocation(e.getX(), e.getY());
            TreePath selectionPath = tree.getPathForRow(selectionRow);
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                // A double click acts on the selected object
                Object ob = tree.getLastSelectedPathComponent();
                treeAction(ob);
            } else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
                TreePath[] paths = tree.getSelectionPaths();
                List<GeometraDrawing> currentDrawings = new ArrayList<GeometraDrawing>();
                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        TreePath path = paths[i];
                        Object ob = path.getLastPathComponent();
                        if (ob instanceof Blueprint) {
                            updatePath((Blueprint) ob);
                            return;
                        } else if (ob instanceof GeometraDrawing && !(ob instanceof SmartDrawing)) {
                            GeometraDrawing gd = (GeometraDrawing) ob;
                            currentDrawings.add(gd);
                        } else if (ob instanceof SmartDrawing) {
                            return;
                        }

                    }

                }
            }
        }
    };
    /**
     * Placeholder root for the JTree constructor; the constructor replaces the model with
     * treeModel, so this node is never shown.
     */
    private final MutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * The swing JTree
     */
    private final JTree tree = new JTree(rootNode);
    private final JScrollPane treeScrollPane = new JScrollPane(tree);
    /**
     * Key stroke listener
     */
    KeyListener treeKeylistener = new KeyAdapter() {

        // Enter acts like a double click through treeAction. No other key is handled here, because
        // the shortcut keys are registered in installKeys.
        @Override
        public void keyPressed(KeyEvent e) {
            Object ob = tree.getLastSelectedPathComponent();
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                treeAction(ob);
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                Geometra.GEOMETRA_POPUP_MENU.removeItem();
            }
        }
    };
    /**
     * The model the tree shows once the constructor calls setModel; its methods also read this
     * pane's tree and recentPath.
     */
    private final GeometraTreeModel treeModel = new GeometraTreeModel();
    /**
     * Selection listener of the tree
     */
    TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {

        // Runs on every selection change, including ones made by selectInTree. A Blueprint or page
        // narrows the selection to itself, and a SmartDrawing is sent to geoSubject alone.
        // Otherwise all selected drawings go to geoSubject.select, an empty collection when
        // nothing is selected. Passing this pane as source makes update skip the resulting SELECT.
        @Override
        public void valueChanged(TreeSelectionEvent selectionEvent) {
            TreePath[] paths = tree.getSelectionPaths();
            GeometraCollection<GeometraDrawing> drawings = new GeometraCollection<GeometraDrawing>();
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    TreePath path = paths[i];
                    Object ob = path.getLastPathComponent();
                    if (ob instanceof Blueprint) {
                        updatePath((Blueprint) ob);
                        return;
                    } else if (ob instanceof BlueprintPage) {
                        updatePath((BlueprintPage) ob);
                        return;
                    } else if (ob instanceof SmartDrawing) {
                        SmartDrawing sd = (SmartDrawing) ob;
                        geoSubject.select(sd, JTreePDFPane.this);
                        return;
                    } else if (ob instanceof GeometraDrawing) {
                        GeometraDrawing gd = (GeometraDrawing) ob;
                        drawings.add(gd);
                    }
                }
            }
            geoSubject.select(drawings, JTreePDFPane.this);
        }
    };

    /**
     * Constructor
     */
    public JTreePDFPane(InfoPanel infoPane) {
        // One column with as many rows as children; with the scroll pane as the only child, the
        // tree fills the whole panel.
        GridLayout gl = new GridLayout(0, 1);
        setLayout(gl);
        // Set the background of the treeScrollPane
        setBackground(Color.WHITE);


        tree.setExpandsSelectedPaths(true);
        tree.setModel(treeModel);
        tree.setInvokesStopCellEditing(true);
        // A toggle click count of 0 stops clicks from expanding or collapsing rows, which leaves
        // double clicks to treeAction; rows still open through the handles, the keyboard or
        // expandPath.
        tree.setToggleClickCount(0);
        tree.setEditable(false);
        tree.setDropMode(DropMode.ON);
        // The sentinel root is hidden, so blueprints and totals appear as top-level rows, and the
        // root handles let them be expanded.
        tree.setRootVisible(false);
        tree.setExpandsSelectedPaths(true);
        tree.setShowsRootHandles(true);
        tree.putClientProperty("JTree.lineStyle", "None");
        tree.addMouseListener(ml);
        tree.addTreeSelectionListener(treeSelectionListener);
        // Discontiguous selection allows several separate rows at once; sortTree later switches to
        // contiguous selection.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addKeyListener(treeKeylistener);
        tree.setCellRenderer(treeRenderer);
        add(treeScrollPane);
        // Add this class as a subject observer
        geoSubject.addObserver(this);

        // Runs after the pane has registered with geoSubject and binds the shortcut keys.
        installKeys();

    }

    /**
     * Binds five ButtonPane keystrokes to actions of the shared popup menu, each given this pane.
     * WHEN_FOCUSED means they fire only while the tree has keyboard focus.
     */
    private void installKeys() {
        tree.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Geometra.GEOMETRA_POPUP_MENU.renameDrawing(JTreePDFPane.this);
            }
        }, ButtonPane.KEYSTROKE_RENAME, JComponent.WHEN_FOCUSED);

        tree.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Geometra.GEOMETRA_POPUP_MENU.lockDrawing(JTreePDFPane.this);
            }
        }, ButtonPane.KEYSTROKE_LOCK, JComponent.WHEN_FOCUSED);

        tree.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Geometra.GEOMETRA_POPUP_MENU.showTwoDimensions(JTreePDFPane.this);
            }
        }, ButtonPane.KEYSTROKE_SHOW2D, JComponent.WHEN_FOCUSED);
        tree.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Geometra.GEOMETRA_POPUP_MENU.showThreeDimensions(JTreePDFPane.this);
            }
        }, ButtonPane.KEYSTROKE_SHOW3D, JComponent.WHEN_FOCUSED);

        tree.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Geometra.GEOMETRA_POPUP_MENU.fillDrawings(JTreePDFPane.this);
            }
        }, ButtonPane.KEYSTROKE_FILL, JComponent.WHEN_FOCUSED);

    }

    /**
     * Add a new Blueprint to the tree
     *
     * @param bp the Blueprint that should be added
     */
    private void addBlueprint(Blueprint bp) {
        // The popup menu is attached on the first blueprint only, and later calls skip it.
        if (!init) {
            tree.addMouseListener(Geometra.GEOMETRA_POPUP_MENU);
            init = true;
        }
        treeModel.addBlueprint(bp);

    }

    /**
     * Adds a drawing to the tree under its page.
     *
     * @param bp parent Blueprint
     * @param page parent BlueprintPage
     * @param gd the new drawing that has been added
     */
    public void addDrawing(Blueprint bp, BlueprintPage page, GeometraDrawing gd) {

        // gd must already be stored on its page or owner, since drawingAdded reads its index from
        // there.
        treeModel.drawingAdded(bp, page, gd);
    }

    public void addNewRoot(Blueprint bp) {
        // Adds the blueprint like addBlueprint but never attaches the popup menu.
        treeModel.addBlueprint(bp);
    }

    /**
     * Add a new object to the tree
     *
     * @param object the representation of the object in the tree
     */
    private void addToTree(Object object) {
        // Blueprints go to the top level. Totals pass a null blueprint and page, which the total
        // branch of drawingAdded does not read, and other drawings find their page and blueprint
        // through getParent.
        if (object instanceof Blueprint) {
            Blueprint bp = (Blueprint) object;
            addBlueprint(bp);
        } else if (object instanceof TotalDrawing) {
            addDrawing(null, null, (TotalDrawing) object);
        } else if (object instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) object;
            BlueprintPage page = gd.getParent();
            addDrawing(page.getParent(), page, gd);
        }
    }

    /**
     * Expands a TreePath
     *
     * @param path
     */
    private void expandTreePath(TreePath path) {
        tree.expandPath(path);
    }

    /**
     * Expands the first of the TreePaths
     *
     * @param path
     */
    private void expandTreePaths(TreePath[] path) {
        // Only the first path is expanded, and an empty array does nothing.
        if (path.length > 0) {
            tree.expandPath(path[0]);
        }
    }

    /**
     * Get the Dimension of the JTreePDFPane
     *
     * @return a Dimension with width and height
     */
    public Dimension getDimension() {
        return TREEDIMENSION;
    }

    public Object getSelectionObject() {
        // Last component of the tree's selection path, or null when nothing is selected.
        return tree.getLastSelectedPathComponent();
    }

    /**
     * Returns the name of an element in the tree
     *
     * @return
     */
    public String getSelectionString() {
        // Blueprints give their description and drawings their toString. Any other selection,
        // including a page or no selection, yields the fixed fallback text.
        Object ob = tree.getLastSelectedPathComponent();
        if (ob instanceof Blueprint) {
            Blueprint bp = (Blueprint) ob;
            return bp.getDescription();
        } else if (ob instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) ob;
            return gd.toString();
        }
        return "BUG in JTreePane, getSelectionString()";
    }

    public TreeModel getTreeModel() {
        // Returned as TreeModel; fireRenameInTree casts it back to GeometraTreeModel to fire
        // change events.
        return treeModel;
    }

    public void removeSelection(final TreePath[] selectionPaths) {
    }

    /**
     * Sets the description of the selected drawings and notifies the tree.
     *
     */
    public void fireRenameInTree(String description) {
        // Expects a selection, since getSelectionPaths returns null when none exists. Every
        // selected drawing gets the description and its row is reported changed, while blueprints
        // and pages in the selection are skipped.
        TreePath[] paths = tree.getSelectionPaths();
        for (TreePath path : paths) {
            Object ob = path.getLastPathComponent();
            if (ob instanceof HoleDrawing) {
                HoleDrawing hd = (HoleDrawing) ob;
                hd.setDescription(description);
                GeometraTreeModel model = (GeometraTreeModel) getTreeModel();
                BlueprintPage page = hd.getParent();
                Blueprint bp = page.getParent();
                SquareDrawing sd = hd.getOwner();
                // A hole's path goes through its owner square.
                model.fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{model.getRoot(), bp, page, sd, hd}));
            } else if (ob instanceof DotDrawing) {
                DotDrawing dd = (DotDrawing) ob;
                dd.setDescription(description);
                GeometraTreeModel model = (GeometraTreeModel) getTreeModel();
                // A dot's path goes through its owner container, with page and blueprint taken
                // through getParent.
                model.fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{model.getRoot(), dd.getParent().getParent(), dd.getParent(), dd.getOwner(), dd}));
            } else if (ob instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing) ob;
                gd.setDescription(description);
                GeometraTreeModel model = (GeometraTreeModel) getTreeModel();
                // Drawings other than holes and dots are addressed directly under their page;
                // holes and dots need their owner in the path.
                model.fireTreeNodesChanged(new TreeModelEvent(this, new Object[]{model.getRoot(), gd.getParent().getParent(), gd.getParent(), gd}));
            }
        }
    }

    /**
     * Actually this is just a "prepareTreeForEditing" method.
     */
    public void fireRenameInTree() {
        // Opens an in-place editor on the first selected row; startEditingAtPath ignores a null
        // path.
        TreePath path = tree.getSelectionPath();
        startEditingAtPath(path);
    }

    /**
     * A text box opens in the tree so that the user can type a new name on an
     * object
     *
     * @param ob The object that has to be updated in the tree
     */
    private void renameInTree(Object ob) {
        // The object must be a GeometraDrawing, as it is cast without a check. The path follows
        // the tree's shape, with dots and holes under their owner and other drawings under the
        // page. update calls this on CLOSE when the source is Boolean true.
        GeometraDrawing gd = (GeometraDrawing) ob;
        BlueprintPage page = gd.getParent();
        Blueprint bp = page.getParent();
        TreePath path;
        if (gd instanceof DotDrawing) {
            DotDrawing dd = (DotDrawing) ob;
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, dd.getOwner(), dd});
        } else if (gd instanceof HoleDrawing) {
            HoleDrawing hd = (HoleDrawing) ob;
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, hd.getOwner(), hd});
        } else {
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, gd});
        }
        startEditingAtPath(path);
    }

    /**
     * Sort an object in the tree
     *
     * @param ob the object
     */
    private void sortTree(Object ob) {
        // Reloads the tree around ob and then switches to contiguous selection, which stays in
        // effect afterward.
        treeModel.sortTreeModel(ob);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
    }

    private void selectInTree(GeometraCollection<GeometraDrawing> collection) {
        // One slot per drawing; drawings of other types sit directly under their page, as in
        // selectInTree(GeometraDrawing). Only the first path is expanded.
        TreePath[] paths = new TreePath[collection.size()];
        int next = 0;
        for (GeometraDrawing gd : collection) {
            BlueprintPage page = gd.getParent();
            if (gd instanceof SquareDrawing || gd instanceof LineDrawing) {
                paths[next] = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page, gd});
            } else if (gd instanceof DotDrawing) {
                DotDrawing dd = (DotDrawing) gd;
                paths[next] = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page, dd.getOwner(), dd});
            } else if (gd instanceof HoleDrawing) {
                HoleDrawing hd = (HoleDrawing) gd;
                paths[next] = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page, hd.getOwner(), hd});
            } else if (gd instanceof ScaleDrawing) {
                // A scale drawing is selected through the page's scale drawing from geoManager
                // rather than gd itself.
                paths[next] = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page, geoManager.getScaleDrawing(page)});
            } else {
                paths[next] = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page, gd});
            }
            next++;
        }
        // All paths are selected in one call, then only the first is expanded; unlike
        // selectInTree(GeometraDrawing), nothing is scrolled into view.
        setSelectionPaths(paths);
        expandTreePaths(paths);
    }

    /**
     * Totals sit directly under the root, so the path has only two elements.
     */
    private void selectTotalDrawingInTree(TotalDrawing td) {
        TreePath path = new TreePath(new Object[]{treeModel.getRoot(), td});
        setSelectionPath(path);
    }

    /**
     * Select a gd in the tree
     *
     * @param gd
     */
    private void selectInTree(GeometraDrawing gd) {
        // Null clears the selection, and selectInTree(Object) sends a null object here.
        if (gd == null) {
            tree.clearSelection();
            return;
        }
        BlueprintPage page = gd.getParent();
        Blueprint bp = page.getParent();
        TreePath path;
        if (gd instanceof HoleDrawing) {
            HoleDrawing hd = (HoleDrawing) gd;
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, hd.getOwner(), hd});
        } else if (gd instanceof DotDrawingContainer) {
            DotDrawingContainer ddc = (DotDrawingContainer) gd;
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, ddc});
        } else if (gd instanceof DotDrawing) {
            DotDrawing dd = (DotDrawing) gd;
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, dd.getOwner(), dd});
        } else {
            path = new TreePath(new Object[]{treeModel.getRoot(), bp, page, gd});
        }

        // The path is expanded first; setSelectionPath then selects it and scrolls it into view.
        expandTreePath(path);
        setSelectionPath(path);
    }

    /**
     * Set the selection to a page.
     *
     * @param page
     */
    private void selectInTree(BlueprintPage page) {
        // Selects the page row without expanding it.
        TreePath path = new TreePath(new Object[]{treeModel.getRoot(), page.getParent(), page});
        setSelectionPath(path);
    }

    /**
     * Set the selection to a Blueprint
     *
     * @param bp
     */
    private void selectInTree(Blueprint bp) {
        TreePath path = new TreePath(new Object[]{treeModel.getRoot(), bp});
        setSelectionPath(path);
    }

    public TreePath getPathForLocation(int x, int y) {
        return tree.getPathForLocation(x, y);
    }

    /**
     * Sets the selection in the tree to the passed in object
     *
     * @param object either a GeometraDrawing or a Blueprint
     */
    private void selectInTree(Object object) {
        // Dispatches on the runtime type. TotalDrawing is tested before GeometraDrawing because
        // totals sit under the root and not under a page, and a GeometraCollection becomes a
        // multi-selection. A Point is read as tree coordinates and the row under it is selected,
        // and a point over no row does nothing.
        if (object instanceof TreePath) {
            TreePath path = (TreePath) object;
            expandTreePath(path);
            setSelectionPath(path);
        } else if (object instanceof TotalDrawing) {
            TotalDrawing td = (TotalDrawing) object;
            selectTotalDrawingInTree(td);
        } else if (object instanceof GeometraDrawing) {
            GeometraDrawing gd = (GeometraDrawing) object;
            selectInTree(gd);
        } else if (object instanceof GeometraCollection) {
            @SuppressWarnings("unchecked")
            GeometraCollection<GeometraDrawing> collection = (GeometraCollection<GeometraDrawing>) object;
            selectInTree(collection);
        } else if (object instanceof Point) {
            Point p = (Point) object;
            TreePath selectedPath = tree.getPathForLocation((int) p.getX(), (int) p.getY());
            if (selectedPath != null) {
                Object ob = selectedPath.getLastPathComponent();
                if (ob instanceof GeometraDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) ob;
                    selectInTree(gd);
                } else if (ob instanceof BlueprintPage) {
                    BlueprintPage page = (BlueprintPage) ob;
                    selectInTree(page);
                } else if (ob instanceof Blueprint) {
                    Blueprint bp = (Blueprint) ob;
                    selectInTree(bp);

                }
            }
        } else if (object instanceof Blueprint) {
            selectInTree((Blueprint) object);
        } else if (object instanceof BlueprintPage) {
            selectInTree((BlueprintPage) object);
        } else if (object == null) {
            selectInTree((GeometraDrawing) null);
        }
    }

    public void setButtonPane(ButtonPane bp) {
    }

    public void setParent(TreeTab treeTab) {
    }

    private void setSelectionPath(TreePath path) {
        // Selecting also scrolls the row into view.
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    private void setSelectionPaths(TreePath[] paths) {
        // No scrolling here, unlike setSelectionPath.
        tree.setSelectionPaths(paths);
    }

    /**
     * Prepare an object for editing (by changing the name of it)
     *
     * @param path the point to launch an editable object
     *
     */
    private void startEditingAtPath(TreePath path) {
        // Null paths are ignored. The editable flag set here is cleared only by
        // valueForPathChanged at the end of an edit.
        if (path != null) {
            Object ob = path.getLastPathComponent();
            // A DotDrawing is made editable but editing is not started on it.
            if (ob instanceof DotDrawing) {
                tree.setEditable(true);
                tree.scrollPathToVisible(path);
                tree.expandPath(path);
            } else {
                tree.setEditable(true);
                tree.scrollPathToVisible(path);
                tree.expandPath(path);
                tree.setSelectionPath(path);
                tree.startEditingAtPath(path);
            }
        }
    }

    /**
     * Updates from the Geometra Subject to take actions upon the JTreePDFPane.
     *
     * @param action A predefined action to take
     * @param object the object the action concerns
     */
    @Override
    public void update(BlueprintSubject.Action action, Object object, Object source) {
        // geoSubject calls this for every action, and source names what caused it. For ADD,
        // SELECT, CLOSE and REMOVE, actions from this pane are skipped because the tree already
        // shows what the user did. Actions not listed do nothing.
        switch (action) {
            case ADD:
                if (!(source instanceof JTreePDFPane)) {
                    // Zoom drawings never enter the tree. Objects from a ProjectFile are added
                    // without being selected, and any other source gets the object added and
                    // selected.
                    if (object instanceof ZoomDrawing || source instanceof ProjectFile) {
                        if (source instanceof ProjectFile) {
                            addToTree(object);
                        }
                        break;
                    }
                    addToTree(object);
                    selectInTree(object);
                }
                break;
            // Smart drawings are added and selected whatever the source is.
            case ADD_SMART_DRAWING:
                if (object instanceof SmartDrawing) {
                    addToTree(object);
                    selectInTree(object);
                }
                break;
            case SELECT:
                // Don't select the object in the JTree if JTree made
                // the selection
                if (!(source instanceof JTreePDFPane)) {
                    selectInTree(object);
                }
                break;
            case SORT:
                // For SORT the source, not the object, names the page or blueprint to keep in
                // view.
                sortTree(source);
                break;
            case CLOSE:

                if (!(source instanceof JTreePDFPane)) {
                    // A Boolean source of true asks for the new object to be renamed at once;
                    // false or any other source does nothing.
                    if (source instanceof Boolean) {
                        Boolean b = (Boolean) source;
                        if (b) {
                            renameInTree(object);
                        }
                    }
                }
                break;

            case REMOVE:
                if (!(source instanceof JTreePDFPane)) {
                    removeObject(object);
                }
                break;
            case REPAINT:
                break;
            case UPDATE:
                // A scale drawing's row is refreshed, and a ProjectFile source with no object
                // reloads the whole tree. The tree is repainted in every case.
                if (object instanceof ScaleDrawing) {
                    ScaleDrawing sd = (ScaleDrawing) object;
                    updateScaleDrawing(sd);
                } else if (source instanceof ProjectFile && object == null) {
                    GeometraTreeModel model = (GeometraTreeModel) tree.getModel();
                    model.fireTreeStructureChanged(null);
                }
                tree.repaint();
                break;
            case PAGE_SWITCH:
                // Moves the renderer's highlight to the new page; the repaint makes the rows
                // render again with it.
                setActivePage(object);
                tree.repaint();
                break;
            case ADD_TO_TOTAL:
                // Each membership action checks both the object and the source type and ignores a
                // mismatch.
                if (object instanceof GeometraCollection && source instanceof TotalDrawing) {
                    @SuppressWarnings("unchecked")
                    GeometraCollection<GeometraDrawing> col = (GeometraCollection<GeometraDrawing>) object;
                    addToTotal(col, (TotalDrawing) source);
                }
                break;
            case REMOVE_FROM_TOTAL:
                if (object instanceof GeometraDrawing && source instanceof TotalDrawing) {
                    removeFromTotal((GeometraDrawing) object, (TotalDrawing) source);
                }
                break;
            /*
             * An Action to actually remove a Drawing from the SmartDrawing
             * children. 
             */
            case REMOVE_FROM_SMART:
                if (object instanceof GeometraDrawing && source instanceof SmartDrawing) {
                    removeFromSmart((GeometraDrawing) object, (SmartDrawing) source);
                }
                break;
            case ADD_TO_SMART:
                // A collection is added member by member, and a single drawing is passed straight
                // on.
                if (object instanceof GeometraCollection && source instanceof SmartDrawing) {
                    @SuppressWarnings("unchecked")
                    GeometraCollection<GeometraDrawing> col = (GeometraCollection<GeometraDrawing>) object;
                    addToSmart(col, (SmartDrawing) source);
                } else if (object instanceof GeometraDrawing && source instanceof SmartDrawing) {
                    GeometraDrawing gd = (GeometraDrawing) object;
                    addToSmart(gd, (SmartDrawing) source);
                }
                break;
            case DISPOSE_ALL:
                // Clears the model, so the tree is empty until the next ADD.
                GeometraTreeModel model = (GeometraTreeModel) tree.getModel();
                model.resetTreeModel();
                break;
        }
    }

    /**
     * Reports the scale drawing's row as changed, with its path directly under its page, so its
     * text and icon are rendered again.
     */
    private void updateScaleDrawing(ScaleDrawing sd) {
        BlueprintPage page = sd.getParent();
        Blueprint bp = page.getParent();
        Object rootObject = tree.getModel().getRoot();
        TreeModelEvent ev = new TreeModelEvent(this, new Object[]{rootObject, bp, page, sd});
        ((GeometraTreeModel) tree.getModel()).fireTreeNodesChanged(ev);
    }

    /**
     * Marks the active page in the tree renderer.
     *
     * @param ob a Blueprint or a BlueprintPage
     */
    private void setActivePage(Object ob) {
        // A Blueprint must be an IcePDFBlueprint, as it is cast to read its active page. Any other
        // object leaves page null, so no row is highlighted.
        BlueprintPage page = null;
        if (ob instanceof Blueprint) {
            IcePDFBlueprint pdf = (IcePDFBlueprint) ob;
            page = pdf.getActivePage();
        } else if (ob instanceof BlueprintPage) {
            page = (BlueprintPage) ob;
        }
        ((GeometraTreeCellRenderer) treeRenderer).setActivePage(page);
    }

    private void removeFromTotal(GeometraDrawing gd, TotalDrawing td) {
        treeModel.removeFromTotal(gd, td);
    }

    /**
     * Add an entire GeometraCollection to a TotalDrawing
     *
     * @param collection
     * @param td
     */
    private void addToTotal(GeometraCollection<GeometraDrawing> collection, TotalDrawing td) {
        treeModel.addToTotal(collection, td);
    }

    private void removeFromSmart(GeometraDrawing gd, SmartDrawing sd) {
        treeModel.removeFromSmart(gd, sd);
    }

    private void addToSmart(GeometraDrawing gd, SmartDrawing sd) {
        treeModel.addToSmart(gd, sd);
    }

    private void addToSmart(GeometraCollection<GeometraDrawing> collection, SmartDrawing sd) {
        // One insertion event per drawing, in collection order.
        for (GeometraDrawing gd : collection) {
            treeModel.addToSmart(gd, sd);
        }
    }

    /**
     * Remove an object from the tree
     *
     * @param object the object selected to be removed
     *
     */
    private void removeObject(Object object) {
        // Dispatches by type, and ZoomDrawing objects or anything not listed are ignored.
        // HoleDrawing, DotDrawing and TotalDrawing are tested before the general drawing branch
        // because they do not sit directly under a page.
        if (object instanceof GeometraCollection) {
            @SuppressWarnings("unchecked")
            GeometraCollection<GeometraDrawing> col = (GeometraCollection<GeometraDrawing>) object;
            // filter out ScaleDrawings
            GeometraCollection<ScaleDrawing> scaleDrawings = new GeometraCollection<ScaleDrawing>();
            // Scale drawings are collected first and removed in a second loop, so col is not
            // changed while it is being iterated; they stay in the tree. The collection passed in
            // is modified in place.
            for (GeometraDrawing gd : col) {
                if (gd instanceof ScaleDrawing) {
                    scaleDrawings.add((ScaleDrawing) gd);
                }
            }
            for (ScaleDrawing sd : scaleDrawings) {
                col.remove(sd);
            }
            treeModel.removeCollection(col);
        } else if (object instanceof Blueprint) {
            treeModel.removeBlueprint((Blueprint) object);
        } else if (object instanceof HoleDrawing) {
            HoleDrawing hd = (HoleDrawing) object;
            SquareDrawing sd = hd.getOwner();
            BlueprintPage page = sd.getParent();
            Blueprint bp = page.getParent();
            treeModel.removeChildDrawing(bp, page, sd, hd);
        } else if (object instanceof DotDrawing) {
            DotDrawing dd = (DotDrawing) object;
            DotDrawingContainer ddc = dd.getOwner();
            BlueprintPage page = ddc.getParent();
            Blueprint bp = page.getParent();
            treeModel.removeChildDrawing(bp, page, ddc, dd);
        } else if (object instanceof TotalDrawing) {
            treeModel.removeTotalDrawing((TotalDrawing) object);
        } else if (object instanceof GeometraDrawing && !(object instanceof ZoomDrawing)) {
            GeometraDrawing gd = (GeometraDrawing) object;
            // gd must still be on its page, since removeDrawing reads its index.
            treeModel.removeDrawing(gd.getParent().getParent(), gd.getParent(), gd);
        }
    }

    /**
     * Selects a Blueprint in the tree.
     *
     * @param bp
     *
     */
    public void updatePath(Blueprint bp) {
        // Selects only the blueprint's row. When called from the listeners it narrows a mixed
        // selection, which fires valueChanged again with the new selection.
        GeometraTreeModel gtm = (GeometraTreeModel) tree.getModel();

        TreePath path = new TreePath(new Object[]{gtm.getRoot(), bp});
        tree.setSelectionPath(path);
    }

    /**
     * Selects a BlueprintPage in the tree.
     *
     * @param page
     *
     */
    public void updatePath(BlueprintPage page) {
        // Like the blueprint variant, but selects a page row under its blueprint.
        GeometraTreeModel gtm = (GeometraTreeModel) tree.getModel();
        TreePath path = new TreePath(new Object[]{gtm.getRoot(), page.getParent(), page});
        tree.setSelectionPath(path);
    }

    /**
     * Selects a collection of drawings in the tree.
     *
     * @param currentDrawings
     *
     */
    public void updatePath(GeometraCollection<GeometraDrawing> currentDrawings) {
        // Null is ignored. Each drawing gets one path, with dots and holes under their owner, and
        // all are selected together without expanding or scrolling.
        GeometraTreeModel gtm = (GeometraTreeModel) tree.getModel();
        if (currentDrawings == null) {
            return;
        }
        TreePath[] treePaths = new TreePath[currentDrawings.size()];
        for (int i = 0; i < currentDrawings.size(); i++) {
            GeometraDrawing currentDrawing = currentDrawings.get(i);
            BlueprintPage page = currentDrawing.getParent();
            Blueprint bp = page.getParent();
            if (currentDrawing instanceof DotDrawing) {
                DotDrawing dotDrawing = (DotDrawing) currentDrawing;
                treePaths[i] = new TreePath(new Object[]{gtm.getRoot(), bp, page, dotDrawing.getOwner(), dotDrawing});
            } else if (currentDrawing instanceof HoleDrawing) {
                HoleDrawing holeDrawing = (HoleDrawing) currentDrawing;
                treePaths[i] = new TreePath(new Object[]{gtm.getRoot(), bp, page, holeDrawing.getOwner(), holeDrawing});
            } else {
                treePaths[i] = new TreePath(new Object[]{gtm.getRoot(), bp, page, currentDrawing});
            }
        }
        tree.setSelectionPaths(treePaths);
    }

    /**
     * Selects a drawing in the tree and makes it visible.
     *
     * @param currentDrawing
     *
     */
    public void updatePath(GeometraDrawing currentDrawing) {
        // Selects the drawing's row, scrolls to it and expands it; a null drawing is ignored.
        GeometraTreeModel gtm = (GeometraTreeModel) tree.getModel();
        if (currentDrawing == null) {
            return;
        }
        BlueprintPage page = currentDrawing.getParent();
        Blueprint bp = page.getParent();
        TreePath path;
        if (currentDrawing instanceof DotDrawing) {
            DotDrawing dotDrawing = (DotDrawing) currentDrawing;
            path = new TreePath(new Object[]{gtm.getRoot(), bp, page, dotDrawing.getOwner(), dotDrawing});
        } else if (currentDrawing instanceof HoleDrawing) {
            HoleDrawing holeDrawing = (HoleDrawing) currentDrawing;
            path = new TreePath(new Object[]{gtm.getRoot(), bp, page, holeDrawing.getOwner(), holeDrawing});
        } else {
            path = new TreePath(new Object[]{gtm.getRoot(), bp, page, currentDrawing});
        }
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        tree.expandPath(path);
    }

    /**
     * The current selection model in the tree.
     *
     * @return the selected TreePaths
     */
    public final TreePath[] getSelectedPaths() {
        // Null when nothing is selected, as JTree returns.
        return tree.getSelectionPaths();
    }

    /**
     * Clear the selection
     */
    public void clearSelection() {
        tree.clearSelection();
    }
}
