/*
 * Writes a title row holding only its name, then the rows of its children. The exporter uses it
 * for a blueprint, with one header node per page beneath it.
 */
package se.norvetra.geometra.gui.panels.export;

public class NamnRadNode extends Node {

    private String namn;

    protected NamnRadNode(String namn) {
        this.namn = namn;
    }

    @Override
    public int getNbrOfSemiColon() {
        // A child's count can exceed the name's, and the maximum is what the root uses to pad
        // every row.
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
        // The name row gets no padding, because no value columns follow it.
        String temp = namn + "\n";
        for (Node node : vn) {
            temp += node.toString(nbrOfExtraSemiColon);
        }
        return temp;
    }
}
