/*
 * Button with two setups. The ImageIcon constructor makes a 32×32 flat icon button whose
 * background fills only while the pointer is over it. The other constructors only center the
 * button and enable rollover, and they register no mouse listener.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Repaints contentarea of button
 * 
 */
public class GeometraButton extends JButton implements MouseListener {

	/**
	 * Preferred size of icon buttons
	 */
	public static final Dimension ICONDIMENSION = new Dimension(32, 32);

	/**
	 * Define the serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Java picks this overload for an argument whose static type is ImageIcon. An argument typed
	 * as Icon goes to the next constructor and gets no hover fill.
	 */
	public GeometraButton(final ImageIcon icon) {
		super(icon);
		init();
	}

	public GeometraButton(final Icon icon) {
		super(icon);
		init(true);
	}

	public GeometraButton(final String text) {
		super(text);
		init(true);
	}

	public GeometraButton(final ImageIcon icon, final String text) {
		super(text, icon);
		init(true);

	}

	/**
	 * The content area starts unfilled. The listener registered here is the only thing that turns
	 * the fill on during hover and off afterwards.
	 */
	private void init() {

		setPreferredSize(ICONDIMENSION);
		setAlignmentX(Component.CENTER_ALIGNMENT);

		setContentAreaFilled(false);
		// enables rollover effects
		setRolloverEnabled(true);
		addMouseListener(this);

	}

	/**
	 * Leaves the preferred size and content fill at Swing's defaults and adds no listener, so the
	 * hover methods are never called for these buttons.
	 */
	private void init(final boolean withString) {
		setAlignmentX(Component.CENTER_ALIGNMENT);

		setRolloverEnabled(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseEntered(final MouseEvent e) {
		setContentAreaFilled(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseExited(final MouseEvent e) {

		setContentAreaFilled(false);

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseClicked(final MouseEvent event) {
		//Do nothing

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mousePressed(final MouseEvent event) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseReleased(final MouseEvent event) {
		//Do nothing
	}

}
