/*
 * An undoable action: undo reverses its effect and redo applies it again.
 */
package se.norvetra.geometra.datastructures.blueprint;

public interface Command {

    void undo();

    void redo();
}
