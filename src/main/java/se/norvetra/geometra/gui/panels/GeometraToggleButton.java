package se.norvetra.geometra.gui.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A custom ToggleButton with roll over enabled. Mainly used to set rollover effect
 * 
 * 
 */
public class GeometraToggleButton extends JToggleButton implements MouseListener {
	/**
	 * Preferred size of icon buttons
	 */
	public static final Dimension ICONDIMENSION = new Dimension(32, 32);

	/**
	 * Define the serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public GeometraToggleButton(final ImageIcon icon) {
		super(icon);
		init();
	}

	public GeometraToggleButton(final String text) {
		super(text);
		init();
	}

	/**
	 * Both constructors get the 32x32 preferred size, text buttons included.
	 */
	private void init() {

		setPreferredSize(ICONDIMENSION);
		setAlignmentX(Component.CENTER_ALIGNMENT);

		setContentAreaFilled(false);
		// enables rollover effects
		setRolloverEnabled(true);
		addMouseListener(this);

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
		// A selected toggle stays filled after the pointer leaves so its on state stays visible.
		if (isSelected()) {
			setContentAreaFilled(true);

		} else {
			setContentAreaFilled(false);
		}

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
