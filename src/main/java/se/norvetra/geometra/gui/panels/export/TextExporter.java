/*
 * Exports drawings to a semicolon-separated UTF-8 text file. The export method asks for a file,
 * then builds a tree: a root node with header nodes for pages or totals, value rows beneath them,
 * and title rows for blueprints. The root then finds the largest number of semicolons in any name,
 * and every row is padded to that count. This keeps the value columns aligned even when
 * descriptions contain semicolons. The nodes call back into the single shared instance to count
 * semicolons.
 */
package se.norvetra.geometra.gui.panels.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;
import se.norvetra.geometra.datastructures.blueprint.IcePDFPage;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.GeometraScale;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.export.StructuredExport;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.gui.DialogCreator;

public class TextExporter implements ExportListener {

    /**
     * The only instance; the constructor is private, so nodes reach nbrOfSemiColon through
     * getInstance.
     */
    private static final TextExporter te = new TextExporter();

    @Override
    public String toString() {
        return "Export to txt file";
    }

    public static TextExporter getInstance() {
        return te;
    }

    /**
     * Dialogs come first: file choice, then the overwrite question. Only after that is a null list
     * reported, so the user is told to mark something in the tree after picking a file.
     */
    @Override
    public void export(List<GeometraDrawing> values, StructuredExport export) {
        JFileChooser jfc = new JFileChooser();
        // Shows directories so the user can navigate, and otherwise only files ending in .txt, in
        // any letter case.
        FileFilter ff = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() || pathname.getName().toLowerCase().endsWith(".txt");
            }

            @Override
            public String getDescription() {
                return "txt";
            }
        };
        jfc.addChoosableFileFilter(ff);
        int returnVal = jfc.showSaveDialog(Geometra.GEOMETRA_FRAME);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = jfc.getSelectedFile();
            // A name typed without the extension gets .txt appended. If the canonical path cannot
            // be resolved, the error is logged and the file is written under the name as chosen.
            if (!selectedFile.getName().toLowerCase().endsWith(".txt")) {
                try {
                    selectedFile = new File(selectedFile.getCanonicalPath() + ".txt");
                } catch (IOException ex) {
                    Logger.getLogger(TextExporter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (selectedFile.exists()) {
                String title =
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_QUESTION_TEXT_EXPORTER");
                String message =
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_QUESTION_TEXT_EXPORTER");

                // Declining the overwrite question ends the export with nothing written.
                boolean showConfirm = DialogCreator.showConfirm(Geometra.GEOMETRA_FRAME, message, title);
                if (showConfirm == false) {
                    return;
                }
            }
            if (values != null) {
                GrundNode gn = new GrundNode();

                // Maps each page to its header node, so drawings of one page passed separately end
                // up under a single header in the order they arrive.
                Map<IcePDFPage, Node> map = new HashMap<IcePDFPage, Node>();
                // The first matching instanceof branch decides how a value is added. A value of
                // none of these types adds nothing.
                for (GeometraDrawing value : values) {

                    if (value instanceof TotalDrawing) {
                        // A total gets its own header plus exactly one value row, placed directly
                        // under the root.
                        SidaKolumnRadNode skrn = new SidaKolumnRadNode(value.getDescription(), export);

                        VardeRadNode vrn = new VardeRadNode(value.getDescription(), value, export);
                        skrn.addNode(vrn);
                        gn.addNode(skrn);
                    } else if ((value instanceof SmartDrawing)) {

                        // Each of these drawing kinds is grouped under its parent page through
                        // adddrawing.
                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof SquareDrawing)) {

                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof HoleDrawing)) {

                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof LineDrawing)) {

                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof DotDrawing)) {

                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof DotDrawingContainer)) {

                        adddrawing(gn, value, map, export);

                    } else if ((value instanceof IcePDFBlueprint)) {

                        // A whole blueprint becomes a title row, then one header per page, each
                        // listing every drawing on that page. These pages are not entered in the
                        // map, so they are kept apart from the grouped drawings.
                        IcePDFBlueprint ipdfb = (IcePDFBlueprint) value;

                        NamnRadNode nrn = new NamnRadNode(ipdfb.getDescription());
                        gn.addNode(nrn);
                        for (int i = 0; i < ipdfb.getNumberOfPages(); i++) {
                            IcePDFPage page = ipdfb.getPage(i);
                            SidaKolumnRadNode skrn = new SidaKolumnRadNode(page.getDescription(), export);

                            nrn.addNode(skrn);
                            for (int j = 0; j < page.getNumberOfDrawings(); j++) {
                                GeometraDrawing drawing = page.getDrawing(j);
                                // Scale drawings produce no value row, here and in the single-page
                                // branch below.
                                if (drawing instanceof GeometraScale) {
                                    continue;
                                }
                                VardeRadNode vrn = new VardeRadNode(drawing.getDescription(), drawing, export);

                                skrn.addNode(vrn);
                            }
                        }
                    } else if ((value instanceof IcePDFPage)) {
                        // A single page becomes one header with a row for each drawing on it.
                        IcePDFPage page = (IcePDFPage) value;

                        SidaKolumnRadNode skrn = new SidaKolumnRadNode(page.getDescription(), export);
                        gn.addNode(skrn);
                        for (int j = 0; j < page.getNumberOfDrawings(); j++) {
                            GeometraDrawing drawing = page.getDrawing(j);
                            if (drawing instanceof GeometraScale) {
                                continue;
                            }
                            VardeRadNode vrn = new VardeRadNode(drawing.getDescription(), drawing, export);

                            skrn.addNode(vrn);
                        }

                    } else if ((value instanceof GeometraScale)) {
                        continue;
                    }
                }
                // k is the largest semicolon count of any name in the tree. Passing it down makes
                // every row pad its name to k semicolons before the values start.
                int k = gn.getNbrOfSemiColon();
                String text = gn.toString(k);
                BufferedWriter out = null;
                try {
                    // The file is written as UTF-8. A file that cannot be opened or written is
                    // logged and shown to the user.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selectedFile), "UTF8"));
                    // The whole text is built in memory first and written in one call.
                    out.write(text, 0, text.length());

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(TextExporter.class.getName()).log(Level.SEVERE, null, ex);
                    DialogCreator.showError(ex.getLocalizedMessage(), ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP1_TITLE"));
                } catch (UnsupportedEncodingException ex) {
                    // This failure is only logged and no dialog is shown.
                    Logger.getLogger(TextExporter.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TextExporter.class.getName()).log(Level.SEVERE, null, ex);
                    DialogCreator.showError(ex.getLocalizedMessage(), ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP1_TITLE"));
                } finally {
                    // Closing happens in finally so the file is released after a write error too.
                    // A close failure gets the same log and dialog as a write failure.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            Logger.getLogger(TextExporter.class.getName()).log(Level.SEVERE, null, ex);
                            DialogCreator.showError(ex.getLocalizedMessage(), ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP1_TITLE"));
                        }
                    }
                }
            } else {
                // Reached only after a file was approved, when no drawings were passed.
                String title =
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_MARK_IN_THE_TREE");
                String message =
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_MARK_IN_THE_TREE");
                DialogCreator.showInformation(Geometra.GEOMETRA_FRAME, message, title);
            }
        }

    }

    private TextExporter() {
    }

    /**
     * Root of the tree; it has no row of its own and only concatenates its children's text.
     */
    private class GrundNode extends Node {

        @Override
        public int getNbrOfSemiColon() {
            // Starts at zero, so an empty tree yields k = 0 and an empty file.
            int temp = 0;

            for (Node node : vn) {
                if (node.getNbrOfSemiColon() > temp) {
                    temp = node.getNbrOfSemiColon();
                }
            }
            return temp;
        }

        @Override
        public String toString(int n) {
            String temp = "";
            for (Node node : vn) {
                temp += node.toString(n);
            }
            return temp;
        }
    }

    /**
     * Denna metod räknar antalet semikolon i namnet
     *
     * @param name Namnet i vilket metoden ska räkna semikolon
     * @return Antalet semikolon i namnet
     */
    protected int nbrOfSemiColon(String name) {
        // Counts ';' characters; for example "a;b;c" gives 2.
        int k = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == ';') {
                k++;
            }
        }
        return k;
    }

    /**
     * Puts a drawing under the header node of its parent page. The parent is cast to IcePDFPage,
     * so this is used only for drawings whose parent is a page.
     */
    private void adddrawing(GrundNode gn, GeometraDrawing geometraDrawing,
                            Map<IcePDFPage, Node> map, StructuredExport export) {
        IcePDFPage bp = (IcePDFPage)geometraDrawing.getParent();
        if (map.containsKey(bp)) {
            Node pageNode = map.get(bp);
            VardeRadNode vrn = new VardeRadNode(geometraDrawing.getDescription(), geometraDrawing, export);
            pageNode.addNode(vrn);
        } else {
            // The first drawing seen for a page creates the header, records it in the map and
            // attaches it to the root. Later drawings of that page reuse it.
            SidaKolumnRadNode skrn = new SidaKolumnRadNode(bp.getDescription(), export);
            map.put(bp, skrn);
            VardeRadNode vrn = new VardeRadNode(geometraDrawing.getDescription(), geometraDrawing, export);
            skrn.addNode(vrn);
            gn.addNode(skrn);
        }
    }
}
