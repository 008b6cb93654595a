/*
 * Pans the document view by dragging. mousePressed records the pointer position and shows a closed
 * hand. mouseDragged moves the viewport against the pointer's movement, clamped to the document
 * size, and mouseReleased revalidates the viewport and shows an open hand.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.DocumentViewController;

import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.PDFController;

public class FreeMoveListener extends GeometraMouseAdapter {

    private int startX;

    private int startY;

    private final PaintingStateMachine machine = PaintingStateMachine.getInstance();

    private final PDFController controller;

    private final JViewport viewport;

    public FreeMoveListener(PDFController controller) {

        super();
        this.controller = controller;

        JScrollPane viewContainer = (JScrollPane) controller.getViewContainer();
        this.viewport = viewContainer.getViewport();
    }

    /**
     * Example: with the view at (100,50), a press at (200,200) and the pointer at (230,190), newX
     * is 100-30=70 and newY is 50+10=60. The end limit lets the view go 10 pixels past the
     * document edge.
     */
    @Override
    public void mouseDragged(MouseEvent e) {

        machine.setViewCursor(DocumentViewController.CURSOR_HAND_CLOSE);

        int maxOffset = 10;
        int minOffset = 0;

        Point currentPosition = viewport.getViewPosition();
        int newX = currentPosition.x - (e.getX() - startX);
        int newY = currentPosition.y - (e.getY() - startY);
        int maxX = (int) controller.getDimension().getWidth() - viewport.getWidth() + maxOffset;
        int maxY = (int) controller.getDimension().getHeight() - viewport.getHeight() + maxOffset;

        if (newX < minOffset) {
            newX = minOffset;
        }
        if (newX > maxX) {
            newX = maxX;
        }
        if (newY < minOffset) {
            newY = minOffset;
        }
        if (newY > maxY) {
            newY = maxY;
        }

        // If the document is narrower than the viewport, maxX is negative: a 500-pixel-wide
        // document in a 600-pixel viewport gives maxX=-90, so the upper clamp sets newX to -90 and
        // this clamp returns it to 0.
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }

        final Point setPoint = new Point(newX, newY);

        // The viewport position is changed later on the event dispatch thread instead of inside
        // the mouse handler.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                viewport.setViewPosition(setPoint);
            }
        });
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        viewport.revalidate();
        machine.setViewCursor(DocumentViewController.CURSOR_HAND_OPEN);
    }

    public void mousePressed(MouseEvent e) {

        machine.setViewCursor(DocumentViewController.CURSOR_HAND_CLOSE);

        startX = e.getX();
        startY = e.getY();
    }
}
