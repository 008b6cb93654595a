package se.norvetra.geometra.gui.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A tool button with a small arrow beside it; the arrow opens a menu of choices for the tool.
 * Subclasses add the entries with addMenuItem.
 */
public class DropDownButton extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final AbstractButton mainButton;
	protected final JButton dropDownButton = new BasicArrowButton(SwingConstants.SOUTH);
	private final JPopupMenu menu = new JPopupMenu();

	public DropDownButton(AbstractButton mainButton) {
		super(new FlowLayout(FlowLayout.CENTER, 0, 0));
		this.mainButton = mainButton;
		dropDownButton.setPreferredSize(new Dimension(12, 32));
		// The menu opens below the whole control, aligned with the main button.
		dropDownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menu.show(DropDownButton.this, 0, getHeight());
			}
		});
		add(mainButton);
		add(dropDownButton);
	}

	protected void addMenuItem(JMenuItem item) {
		menu.add(item);
	}
}
