/*
 * Keeps one shared registry of loaded blueprints and of total drawings, each in its own
 * synchronized list. Every compound step (check-then-add, iterate, remove) also locks that list so
 * it runs as one unit. Adds skip null and already-present entries. Removing a blueprint first
 * strips from each total drawing the child drawings whose page belongs to that blueprint, drops
 * any totals left empty, and then removes the blueprint itself. It also builds a fixed-size color
 * palette from the drawings on every page and picks unique description names for total drawings.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.util.SingleItemLinkedList;

public class BlueprintList implements Iterable<Blueprint>, Cloneable {

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static transient BlueprintList instance = new BlueprintList();

    /**
     * Walks every page of every blueprint, skipping scale drawings and drawings with no color; a
     * dot container contributes each child's color before its own. The result always has 35
     * entries: the first min(collected, 35) colors in that order, then gray. For example, 3
     * collected colors fill slots 0 to 2 and slots 3 to 34 stay gray, while 40 colors keep only
     * the first 35.
     */
    public Color[] getColorsFromDrawings() {
        SingleItemLinkedList colorList = new SingleItemLinkedList();

        synchronized (blueprints) {
            for (Blueprint bp : blueprints) {
                for (int i = 0; i < bp.getNumberOfPages(); i++) {
                    for (GeometraDrawing gd : bp.getPage(i).getDrawings()) {
                        if (gd.getColor() != null) {
                            if (gd instanceof ScaleDrawing) {
                                continue;
                            }
                            if (gd instanceof DotDrawingContainer) {
                                DotDrawingContainer ddc = (DotDrawingContainer) gd;
                                List<DotDrawing> children = ddc.getChildren();
                                for (DotDrawing dd : children) {
                                    colorList.add(dd.getColor());
                                }
                            }
                            colorList.add(gd.getColor());
                        }
                    }
                }
            }
        }

        Color[] colors = new Color[35];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.gray;
        }

        Color[] fromArray = colorList.toArray();
        int length = colors.length;
        // Caps the copy at whichever array is shorter so arraycopy never overruns either one.
        if (fromArray.length < length) {
            length = fromArray.length;
        }


        System.arraycopy(fromArray, 0, colors, 0, length);
        return colors;
    }

    protected static BlueprintList getInstance() {
        return instance;
    }

    protected void add(TotalDrawing drawing) {
        if (drawing != null) {
            synchronized (totalDrawings) {
                if (!totalDrawings.contains(drawing)) {
                    totalDrawings.add(drawing);
                }
            }
        }
    }

    protected void add(Blueprint blueprint) {
        if (blueprint != null) {
            synchronized (blueprints) {
                if (!blueprints.contains(blueprint)) {
                    blueprints.add(blueprint);
                }
            }
        }
    }
    /**
     * Not final because clone replaces it with a copy.
     */
    private List<Blueprint> blueprints = Collections.synchronizedList((new ArrayList<Blueprint>()));

    private BlueprintList() {
    }
    private final List<TotalDrawing> totalDrawings = java.util.Collections.synchronizedList(new ArrayList<TotalDrawing>());

    protected void remove(Blueprint bp) {
        List<TotalDrawing> toBeRemoved = new ArrayList<TotalDrawing>();
        List<GeometraDrawing> gdRemove = new ArrayList<GeometraDrawing>();
        // Collecting removals first and deleting them afterwards avoids changing totalDrawings
        // while it is being iterated.
        synchronized (totalDrawings) {
            for (TotalDrawing td : totalDrawings) {
                for (int i = 0; i < td.size(); i++) {
                    GeometraDrawing gd = td.getChild(i);
                    // Drawings with no parent page are kept.
                    BlueprintPage parent = gd.getParent();
                    if (parent != null) {
                        Blueprint parentBlueprint = parent.getParent();
                        if (parentBlueprint.equals(bp)) {
                            gdRemove.add(gd);
                        }
                    }
                }
                for (GeometraDrawing gd : gdRemove) {
                    td.removeDrawing(gd);
                }
                if (td.size() == 0) {
                    toBeRemoved.add(td);
                }
            }
            totalDrawings.removeAll(toBeRemoved);
        }
        // Runs only after the total drawings have been cleaned, under the blueprints lock rather
        // than the totals lock.
        synchronized (blueprints) {
            blueprints.remove(bp);
        }
    }

    protected void remove(TotalDrawing drawing) {
        synchronized (totalDrawings) {
            totalDrawings.remove(drawing);
        }
    }

    /**
     * Null targets and targets that are neither a blueprint nor a page are ignored; the target
     * does the sorting itself.
     */
    public void sort(int sortType, Object target) {
        if (target != null) {
            if (target instanceof Blueprint) {
                Blueprint bp = (Blueprint) target;
                bp.sort(sortType);

            } else if (target instanceof BlueprintPage) {
                BlueprintPage page = (BlueprintPage) target;
                page.sort(sortType);

            }
        }
    }

    public final int size() {
        int size;
        synchronized (blueprints) {
            size = blueprints.size();
        }
        return size;
    }

    public final int totalDrawingSize() {
        int size;
        synchronized (totalDrawings) {
            size = totalDrawings.size();
        }

        return size;
    }

    /**
     * Shallow copy: the blueprints list is copied into a new synchronized list, so adding or
     * removing in the copy leaves the original untouched. The blueprint objects are still shared,
     * and totalDrawings, being final, stays the very same list in both.
     */
    @Override
    protected BlueprintList clone() {

        BlueprintList copy = null;
        try {
            copy = (BlueprintList) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        synchronized (blueprints) {
            copy.blueprints = Collections.synchronizedList(new ArrayList<Blueprint>(blueprints));
        }
        return copy;
    }

    private boolean totalDrawingsContains(String str) {
        synchronized (totalDrawings) {
            for (TotalDrawing td : totalDrawings) {
                if (td.getDescription().equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns tdName unchanged if no total drawing has that description; otherwise it appends or
     * bumps a "(n)" suffix until the name is free. Example with "Wall" and "Wall(1)" taken: "Wall"
     * becomes "Wall(1)". That contains "(1)", so the suffix is stripped, counter goes to 2, and
     * "Wall(2)" is returned.
     */
    protected String getValidName(String tdName) {
        String newString = tdName;
        int counter = 1;
        while (totalDrawingsContains(newString)) {

            String testString = "(" + counter + ")";
            if (newString.contains(testString)) {
                newString = newString.replace(testString, "");
                counter++;
            }
            newString = newString + "(" + counter + ")";
        }
        return newString;
    }

    /**
     * The index must be in range, or List.get throws IndexOutOfBoundsException.
     */
    public TotalDrawing getTotalDrawing(int index) {
        TotalDrawing drawing;
        synchronized (totalDrawings) {
            drawing = totalDrawings.get(index);
        }

        return drawing;
    }

    protected Blueprint getBlueprint(int index) {
        Blueprint blueprint;
        synchronized (blueprints) {
            blueprint = blueprints.get(index);
        }
        return blueprint;
    }

    /**
     * Iterates the live list, not a copy.
     */
    @Override
    public final Iterator<Blueprint> iterator() {
        return this.blueprints.iterator();
    }
}
