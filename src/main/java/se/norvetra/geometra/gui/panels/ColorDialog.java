package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.gui.main.Geometra;

/**
 * This class two usages, one is to edit the drawing on a blueprint and the other is to edit the default properties
 * 
 * 
 */
public class ColorDialog implements ActionListener {

	/**
	 * One shared chooser for all dialogs; a Swing component has only one parent, so adding it to a
	 * new dialog takes it out of the previous one.
	 */
	private static GeometraColorChooser gcc = GeometraColorChooser.getInstance();
	private JDialog colorDialog = new JDialog(Geometra.GEOMETRA_FRAME,
			ResourceBundle.getBundle("se/norvetra/Geometra").getString("POPUP_PICK_COLOR"));
	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private GeometraCollection<GeometraDrawing> currentDrawings = null;
	private GeometraDrawing currentDrawing = null;

	/**
	 * Create a colordialog for this GeometraCollection of drawings
	 * 
	 * @param currentDrawings
	 */
	public ColorDialog(final GeometraCollection<GeometraDrawing> currentDrawings) {
		this();
		this.currentDrawings = currentDrawings;
	}

	/**
	 * Create a colordialog for this drawing
	 * 
	 * @param currentDrawing
	 */

	public ColorDialog(final GeometraDrawing currentDrawing) {
		this();
		this.currentDrawing = currentDrawing;
	}

	/**
	 * With no target set, OK edits the default color in GeometraProperties.
	 */
	public ColorDialog() {

		/* Add panels */
		setupButtonPanel();

		/* Build popup */
		colorDialog.setModal(true); // Set modal
		colorDialog.setLayout(new BorderLayout());
		colorDialog.add(BorderLayout.CENTER, gcc);
		colorDialog.add(BorderLayout.SOUTH, buttonPanel);
		colorDialog.pack();
		colorDialog.setLocationRelativeTo(Geometra.GEOMETRA_FRAME);
		/* Sets the text for the buttons */
		okButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_OK")); // Set ok-button
		// text
		cancelButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_CANCEL")); // Set
		// cancel-button
		// text

		/* Add Listeners to popup */
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source instanceof JButton) {
			final JButton button = (JButton) source;

			if (button.equals(cancelButton)) {
				setVisible(false);
				return;
			} else if (button.equals(okButton)) {
				// A collection wins over a single drawing; with neither set only the defaults are
				// changed.
				if (currentDrawings == null && currentDrawing == null) {
					GeometraProperties.setColor(gcc.getColor());
				} else if (currentDrawings == null && currentDrawing != null) {
					currentDrawing.setColor(gcc.getColor());
				} else if (currentDrawings != null) {
					for (final GeometraDrawing gd : currentDrawings) {
						// Smart drawings are colored through setSmartDrawingColor instead of
						// setColor.
						if (!(gd instanceof SmartDrawing)) {
							gd.setColor(gcc.getColor());
						} else {
							if (gd instanceof SmartDrawing) {
								gd.setSmartDrawingColor(gcc.getColor());
							}
						}
					}
				}
			}
		}

		// Reached by OK and by any non-button source; Cancel has already returned. The chosen
		// color also becomes the new default for that kind of drawing.
		if (currentDrawing instanceof SmartDrawing) {// Is a smart drawing?
			GeometraProperties.setSmartColor(gcc.getColor());
		} else {
			GeometraProperties.setColor(gcc.getColor());
		}

		final GeometraSubject subject = GeometraSubject.getInstance();
		// Observers get a null drawing, as a general redraw signal.
		subject.update((GeometraDrawing) null, this);
		// Targets are cleared so a reused dialog edits only defaults until given new targets.
		currentDrawings = null;
		currentDrawing = null;
		setVisible(false);
	}

	/**
	 * Setup the buttonpanel
	 */
	private void setupButtonPanel() {
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
	}

	public void setVisible(final boolean visible) {
		colorDialog.setVisible(visible);
	}

	/**
	 * Gets the Color that the user has set
	 * 
	 * @return
	 */
	public Color getDrawingColor() {
		return gcc.getDrawingColor();
	}

}
