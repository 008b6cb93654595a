/*
 * Modal dialog that lists the blueprints and pages a scale drawing can be copied to, and hands the
 * user's selection to GeometraManager. The constructor removes the drawing's own page from the
 * given collection. It then builds a flat list in which each blueprint is followed by its pages,
 * renders pages with a page icon, and shows the dialog. The Export button passes the selected
 * entries to exportScaleDrawing. Cancel hides and disposes the dialog.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.images.IconLoader;

/**
 * 
 * Simple dialog that lets you choose the blueprint pages a scale drawing is exported to.
 * 
 * 
 */
public class ExportScaleDialog extends JDialog {

	/**
	 * Define the serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private final ScaleDrawing scaleDrawing;

	// GUI components
	private final JLabel exportLabel;
	private final JList list;
	private final JScrollPane pane;
	private JPanel buttonPanel;

	// Reference to the Geometra Manager
	private final GeometraManager geoManager = GeometraManager.getInstance();

	public ExportScaleDialog(final ScaleDrawing sd, final GeometraCollection<BlueprintPage> collection) {
		super();
		// This changes the caller's collection, so the drawing's own page is never offered as a
		// target and is gone from that collection afterwards.
		collection.remove(sd.getParent());// Remove the blueprintpage where this drawing is

		// Set up JDialog settings
		setModal(true);
		setAlwaysOnTop(true);
		// Set up the location
		setLocationRelativeTo(Geometra.GEOMETRA_FRAME);

		scaleDrawing = sd;

		createButtonPanel();

		// The HashSet keeps each blueprint only once, however many of its pages are in the
		// collection. Its iteration order is not defined, so blueprints can appear in any order.
		final Set<Blueprint> set = new HashSet<Blueprint>();
		for (final BlueprintPage page : collection) {
			set.add(page.getParent()); // Add unique Blueprints
		}
		final List<Object> tempList = new ArrayList<Object>();

		// The result is flattened into a grouped list. For example, pages A1, B1, A2 give A, A1,
		// A2, B, B1 with blueprint A first, or B, B1, A, A1, A2 with blueprint B first.
		for (final Blueprint bp : set) {
			tempList.add(bp);
			for (final BlueprintPage page : collection) {
				if (page.getParent().equals(bp)) {
					tempList.add(page);
				}
			}
		}

		// Setup GUI components and add to this dialog
		exportLabel = new JLabel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_EXPORT") + " "
				+ sd.getDescription());
		// Blueprint and page objects are mixed in one list. Their text comes from the default
		// renderer, and only pages also get an icon.
		list = new JList(tempList.toArray());
		list.setCellRenderer(new ExportCellRenderer());
		pane = new JScrollPane(list);
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mainPanel.add(pane, BorderLayout.CENTER);
		mainPanel.add(exportLabel, BorderLayout.NORTH);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(mainPanel);

		pack();
		// Because the dialog is modal, this call blocks until the dialog is hidden, so the
		// constructor does not return while the user is choosing.
		setVisible(true);
	}

	/**
	 * mouselistener is a field initializer, so it is already set when the constructor calls this
	 * method after super().
	 */
	private void createButtonPanel() {
		buttonPanel = new JPanel();
		final JButton export = new JButton(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_EXPORT"));
		export.addMouseListener(mouselistener);
		export.setBorderPainted(false);
		export.setContentAreaFilled(false);
		export.setRolloverEnabled(true);
		export.setFocusPainted(false);
		final JButton cancel = new JButton(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_CANCEL"));
		cancel.addMouseListener(mouselistener);
		cancel.setBorderPainted(false);
		cancel.setContentAreaFilled(false);
		cancel.setRolloverEnabled(true);
		cancel.setFocusPainted(false);
		export.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				// The selection can include blueprint rows as well as page rows, and all of them
				// are passed on. The dialog stays open after exporting.
				final Object[] pages = list.getSelectedValues();// Get the pages selected
				geoManager.exportScaleDrawing(scaleDrawing, pages);

			}

		});
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Hiding the dialog first ends the modal wait started by setVisible(true) in the
				// constructor. dispose then frees the window.
				setVisible(false);
				dispose();
			}
		});

		buttonPanel.add(export);
		buttonPanel.add(cancel);
	}

	/**
	 * Adds the page icon only for BlueprintPage values and otherwise keeps
	 * DefaultListCellRenderer's text and selection colours.
	 */
	private class ExportCellRenderer extends DefaultListCellRenderer {
		/**
		 * Define the serialVersionUID
		 */
		private static final long serialVersionUID = 1L;
		private final String ABSOLUTEPATHSTR = "/se/norvetra/geometra/gui/panels/jtreeicons/";
		private final Icon pageIcon = IconLoader.getIcon(ABSOLUTEPATHSTR + "page.png");
		private JLabel currentCell = new JLabel();

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean hasFocus) {
			currentCell = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

			if (value instanceof BlueprintPage) {
				currentCell.setIcon(pageIcon);
			}

			return currentCell;
		}
	}

	/**
	 * Shared by both buttons. It shows the border while the pointer is over a button and hides it
	 * again on exit, giving the flat buttons a hover outline.
	 */
	final MouseListener mouselistener = new MouseListener() {
		@Override
		public void mouseClicked(final MouseEvent event) {
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			if (e.getSource() instanceof JButton) {
				((JButton) e.getSource()).setBorderPainted(true);
			}
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			if (e.getSource() instanceof JButton) {
				((JButton) e.getSource()).setBorderPainted(false);
			}
		}

		@Override
		public void mousePressed(final MouseEvent event) {
		}

		@Override
		public void mouseReleased(final MouseEvent event) {
		}
	};

}
