/*
 * A text row that counts its own semicolons and renders itself padded.
 */
package se.norvetra.geometra.gui.panels.export;

public interface Rad {
    public int getNbrOfSemiColon();
    public String toString(int nbrOfExtraSemiColon);
}
