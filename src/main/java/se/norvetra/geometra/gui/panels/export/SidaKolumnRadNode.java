package se.norvetra.geometra.gui.panels.export;

import java.util.ResourceBundle;

import se.norvetra.geometra.export.StructuredExport;

public class SidaKolumnRadNode extends Node {

    String namn;
    private final StructuredExport exp;

    protected SidaKolumnRadNode(String namn) {
        this.namn = namn;
        // By default all six quantities are exported.
        exp = new StructuredExport(true, true, true, true, true, true);
    }

    SidaKolumnRadNode(String description, StructuredExport export) {
        namn = description;
        exp = export;
    }

    @Override
    public int getNbrOfSemiColon() {
        int temp = TextExporter.getInstance().nbrOfSemiColon(namn);

        for (Node node : vn) {
            if (node.getNbrOfSemiColon() > temp) {
                temp = node.getNbrOfSemiColon();
            }
        }
        return temp;
    }

    @Override
    public String toString(int nbrOfExtraSemiColon) {
        // This is the header row: the name, then the semicolons that bring its own up to
        // nbrOfExtraSemiColon, plus one, then one heading per exported quantity. The headings come
        // in the same order VardeRadNode writes the values. For example, with n = 2 and name "A",
        // the row begins "A;;;" before the first heading.
        String temp = namn;
        for (int i = TextExporter.getInstance().nbrOfSemiColon(namn); i < nbrOfExtraSemiColon; i++) {
            temp += ";";
        }
        temp += ";";
        if (exp.shouldExportArea()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_AREA") + ";";
        }
        if (exp.shouldExportLength()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_LENGTH") + ";";
        }
        if (exp.shouldExportVolume()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_VOLUME") + ";";
        }
        if (exp.shouldExportWallArea()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_WALL_SURFACE") + ";";
        }
        if (exp.shouldExportNumberOfDrawing()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_NUMBER_OF_DRAWINGS") + ";";
        }
        // Height is the last column, so its heading has no trailing semicolon.
        if (exp.shouldExportHeight()) {
            temp += ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_HEIGHT");
        }
        temp += "\n";
        for (Node node : vn) {
            temp += node.toString(nbrOfExtraSemiColon);
        }
        return temp;
    }
}
