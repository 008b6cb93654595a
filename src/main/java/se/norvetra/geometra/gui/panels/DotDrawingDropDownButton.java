/*
 * Offers a drop-down of five dot shapes (square, cross, triangle, rhombus, hexagon) for the
 * point-drawing tool. Each shape is a radio menu item added through the inherited addMenuItem and
 * joined in one ButtonGroup. When the user picks an item, actionPerformed shows that shape's icon
 * on the inherited main button and stores the matching DotDrawing.DotState in the
 * PaintingStateMachine singleton. The mouse handlers only change the main button's fill on hover.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.images.IconLoader;

/**
 * Special class for the Point drawing, enable the user to choose a particular point in this dropdown button
 * 
 * 
 */
public class DotDrawingDropDownButton extends DropDownButton implements ActionListener, MouseListener {

	/**
	 * Define the serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each item's icon path here is loaded again in actionPerformed, so the main button shows the
	 * same picture as the chosen menu entry.
	 */
	private final JMenuItem squareDotItem = new JRadioButtonMenuItem(
			IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/square-dot.png"));
	/**
	 * Define the variable crossDotItem
	 */
	private final JMenuItem crossDotItem = new JRadioButtonMenuItem(
			IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/cross-dot.png"));
	/**
	 * Define the variable triangleDotItem
	 */
	private final JMenuItem triangleDotItem = new JRadioButtonMenuItem(
			IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/triangle-dot.png"));
	/**
	 * Define the variable rombDotItem
	 */
	private final JMenuItem rombDotItem = new JRadioButtonMenuItem(
			IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/romb-dot.png"));
	/**
	 * Define the variable hexagonDotItem
	 */
	private final JMenuItem hexagonDotItem = new JRadioButtonMenuItem(
			IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/sext-dot.png"));
	/**
	 * Define the the variable ButtonPane
	 */
	private final ButtonPane buttonPane;

	/**
	 * Items are added to the menu in the order square, cross, triangle, rhombus, hexagon, and that
	 * is the order they appear in.
	 */
	public DotDrawingDropDownButton(final AbstractButton mainButton, final ButtonPane buttonPane) {
		super(mainButton);
		this.buttonPane = buttonPane;
		addMenuItem(squareDotItem);
		addMenuItem(crossDotItem);
		addMenuItem(triangleDotItem);
		addMenuItem(rombDotItem);
		addMenuItem(hexagonDotItem);

		// The ButtonGroup makes the radio items mutually exclusive, so picking one clears the
		// check mark on the previous one.
		final ButtonGroup group = new ButtonGroup();
		group.add(squareDotItem);
		group.add(crossDotItem);
		group.add(triangleDotItem);
		group.add(rombDotItem);
		group.add(hexagonDotItem);
		// Selecting an item in code fires no ActionEvent, and the listeners are not yet attached
		// here. So this only sets the check mark, and no dot state is sent from this constructor.
		this.squareDotItem.setSelected(true);

		// One listener serves all five items. actionPerformed tells them apart by comparing the
		// event source.
		this.squareDotItem.addActionListener(this);
		this.crossDotItem.addActionListener(this);
		this.triangleDotItem.addActionListener(this);
		this.rombDotItem.addActionListener(this);
		this.hexagonDotItem.addActionListener(this);
		init();
	}

	/**
	 * Styles the inherited drop-down arrow button flat, with no border, fill or focus ring until
	 * hovered, and routes its mouse events to this class.
	 */
	private void init() {
		dropDownButton.addMouseListener(this);
		dropDownButton.setBorderPainted(false);
		dropDownButton.setContentAreaFilled(false);
		dropDownButton.setRolloverEnabled(true);
		dropDownButton.setFocusPainted(false);
		dropDownButton.addMouseListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) 
	 */
	/**
	 * ActionListener for each MenuItem, this will check the button pressed and/or changed to another.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Each branch does the same two steps for its item. For example, choosing crossDotItem
		// shows cross-dot.png on the main button and sets DotState.CROSS.
		if (e.getSource().equals(squareDotItem)) {
			mainButton.setIcon(IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/square-dot.png"));
			PaintingStateMachine.getInstance().setDotState(DotDrawing.DotState.SQUARE);
		} else if (e.getSource().equals(crossDotItem)) {
			mainButton.setIcon(IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/cross-dot.png"));
			PaintingStateMachine.getInstance().setDotState(DotDrawing.DotState.CROSS);

		} else if (e.getSource().equals(triangleDotItem)) {
			mainButton.setIcon(IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/triangle-dot.png"));
			PaintingStateMachine.getInstance().setDotState(DotDrawing.DotState.TRIANGLE);

		} else if (e.getSource().equals(rombDotItem)) {
			mainButton.setIcon(IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/romb-dot.png"));
			PaintingStateMachine.getInstance().setDotState(DotDrawing.DotState.ROMB);

		} else if (e.getSource().equals(hexagonDotItem)) {
			mainButton.setIcon(IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/sext-dot.png"));
			PaintingStateMachine.getInstance().setDotState(DotDrawing.DotState.HEXAGON);

		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {
		//Do nothing

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
		//Do nothing

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseReleased(final MouseEvent e) {
		//Do nothing

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseEntered(final MouseEvent e) {
		// The listener is on the drop-down arrow, so hovering the arrow highlights the main button
		// as well.
		mainButton.setContentAreaFilled(true);

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent) 
	 */
	@Override
	public void mouseExited(final MouseEvent e) {
		// On exit the main button keeps its fill only while it is selected, so the active tool
		// stays highlighted.
		if (mainButton.isSelected()) {
			mainButton.setContentAreaFilled(true);

		} else {
			mainButton.setContentAreaFilled(false);
		}

	}
}
