/*
 * Undo and redo history for paint commands, using two linked lists as stacks whose head is the
 * most recent entry. execute pushes a command and empties the redo list. undo moves the head
 * command to the redo list after undoing it, and redo moves it back after redoing it. Both do
 * nothing when their list is empty.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.util.LinkedList;

import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;

public class UndoRedoManager implements Command{

	private final LinkedList<GeometraPaintCommand> commandStack = new LinkedList<GeometraPaintCommand>();
	private final LinkedList<GeometraPaintCommand> redoStack = new LinkedList<GeometraPaintCommand>();
        
	public void execute(GeometraPaintCommand command) {
		if(command instanceof GeometraPaintCommand){
			// For a CLOSE command, the most recently stacked command for the same drawing is
			// marked closed, and nothing is pushed or cleared. If no stacked command matches, the
			// CLOSE command is stacked like any other.
			if(command.getAction().equals(BlueprintSubject.Action.CLOSE)){
                          // A close marks the existing command for the drawing as closed instead of being stacked
                          for(GeometraPaintCommand c : commandStack){
                            if(c.getDrawing().equals(command.getDrawing())){
                              c.setClosed(true);
                              return;
                            }
                          }
			}			
		}
                commandStack.addFirst(command);
		// A new command discards the redo history, so redo only replays undone steps from the
		// current branch.
		redoStack.clear();
       
	}

  public void undo() {
    if (commandStack.isEmpty()) {
       return;
    }
    GeometraPaintCommand command = commandStack.removeFirst();
    command.undo();
    redoStack.addFirst(command);
  }

  public void redo() {
    if (redoStack.isEmpty()) {
        return;
    }
    GeometraPaintCommand command = redoStack.removeFirst();
    command.redo();
    commandStack.addFirst(command);
		
  }

}
