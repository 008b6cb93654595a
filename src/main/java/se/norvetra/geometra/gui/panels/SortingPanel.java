/*
 * Shows a left-aligned row of two buttons that hand a sort code to the shared GeometraManager
 * instance, which does the sorting. The panel itself keeps no state.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.norvetra.geometra.datastructures.blueprint.GeometraManager;

/**
 * Buttons above the tree that sort the drawings of the selected blueprint or pages by name (0) or
 * by drawing type (1).
 */
public class SortingPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final JButton nameButton;
	private final JButton typeButton;

	public SortingPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		ResourceBundle rb = ResourceBundle.getBundle("se/norvetra/Geometra");
		nameButton = new JButton(rb.getString("STR_NAME_SINGLE"));
		typeButton = new JButton(rb.getString("SORTINGPANEL_TYPE"));
		nameButton.addActionListener(this);
		typeButton.addActionListener(this);
		// The colon after the sort label is added here rather than taken from the bundle.
		add(new JLabel(rb.getString("TOTALDRAWING_WINDOW_SORT_BY") + ":"));
		add(nameButton);
		add(typeButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the two buttons are registered with this listener, so any source other than
		// nameButton means typeButton and gives 1.
		GeometraManager.getInstance().sort(e.getSource() == nameButton ? 0 : 1);
	}
}
