/*
 * Writes one value row: the drawing's description, padding semicolons, then one ";=" field per
 * exported quantity. The fields follow the heading order that SidaKolumnRadNode writes.
 */
package se.norvetra.geometra.gui.panels.export;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.export.StructuredExport;

public class VardeRadNode extends Node {

    private String namn;
    private GeometraDrawing gd;
    private final StructuredExport exp;

    /**
     * This constructor exports all six quantities; the package-private one below takes the
     * caller's choice.
     */
    public VardeRadNode(String name, GeometraDrawing gd) {
        namn = name;
        this.gd = gd;

        exp = new StructuredExport(true, true, true, true, true, true);
    }

    VardeRadNode(String description, GeometraDrawing drawing, StructuredExport export) {
        namn = description;
        gd = drawing;
        exp = export;
    }

    @Override
    public int getNbrOfSemiColon() {
        // Counts only its own name, because a value row has no children.
        return TextExporter.getInstance().nbrOfSemiColon(namn);
    }

    @Override
    public String toString(int nbrOfExtraSemiColon) {
        String temp = namn;
        // Pads the name up to the shared count. For example, with k = 2, "a;b" gets one ';' and
        // "x" gets two, so both have two semicolons before the first ";=" field.
        nbrOfExtraSemiColon -= getNbrOfSemiColon();
        for (int i = 0; i < nbrOfExtraSemiColon; i++) {
            temp += ";";
        }
        if (exp.shouldExportArea()) {
            // The value is written with "=" in front, and whatever getAreaMod returns is appended
            // right after the number; the other quantities below work the same way.
            temp += ";=" + gd.getArea() + gd.getAreaMod();
        }
        if (exp.shouldExportLength()) {
            temp += ";=" + gd.getDistance() + gd.getDistanceMod();
        }
        if (exp.shouldExportVolume()) {
            temp += ";=" + gd.getVolume() + gd.getVolumeMod();
        }
        if (exp.shouldExportWallArea()) {
            temp += ";=" + gd.getWallSurface() + gd.getWallSurfaceMod();
        }
        if (exp.shouldExportNumberOfDrawing()) {
            // Only GeometraDrawingImpl reports its own count; any other drawing counts as 1.
            if (gd instanceof GeometraDrawingImpl) {
                temp += ";=" + ((GeometraDrawingImpl)gd).numberOfDrawings();
            } else {
                temp += ";=" + 1;
            }
        }
        if (exp.shouldExportHeight()) {
            temp += ";=" + gd.getHeight();
        }
        // Replaces every '.' in the row with ','. This includes dots in the description, not only
        // the decimal point.
        temp = temp.replace(".", ",");
        return temp + " \n";
    }
}
