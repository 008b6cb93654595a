/*
 * Lets the user pan the view while Alt is held, without leaving the current tool. Every press
 * saves the active session; an Alt press switches to a free-move session and passes the press to
 * its FreeMoveListener. Drags go to that listener only while Alt is down, and release restores the
 * saved session.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import se.norvetra.geometra.datastructures.PaintingStateMachine;

public class MiddleButtonListener extends MouseAdapter {

    private final PaintingStateMachine machine = PaintingStateMachine.getInstance();

    private PaintingStateMachine.Session lastSession;

    private FreeMoveListener listener;

    @Override
    public void mouseReleased(MouseEvent e) {

    	// Ends the free-move session started on press, even if Alt was let go before the button.
    	if(listener != null)	{
	        SwingUtilities.invokeLater(new Runnable() {
	
	            public void run() {
	
	                // The saved session is restored and the listener cleared on the event dispatch
	                // thread.
	                machine.startSession(lastSession);
	                listener = null;
	            }
	        });
    	}
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    	
    	if(e.isAltDown() && listener != null) {
    		listener.mouseDragged(e);
    	}
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // The session is saved on every press, so release brings back whatever was active before
        // the Alt press.
        lastSession = machine.getSession();

    	if(e.isAltDown()) {
	
	        listener = machine.startFreeMoveSession();
	
	        listener.mousePressed(e);
    	}
    }
}
