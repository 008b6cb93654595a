/*
 * Base of the export tree; each node keeps its children in the order they were added, which is
 * also the order they are written.
 */
package se.norvetra.geometra.gui.panels.export;

import java.util.Vector;

public abstract class Node implements Rad{
    Vector<Node> vn = new Vector<Node>();

    protected Node(){

    }
    protected void addNode(Node node){
        vn.add(node);
    }
    public abstract int getNbrOfSemiColon();
    public abstract String toString(int n);


}
