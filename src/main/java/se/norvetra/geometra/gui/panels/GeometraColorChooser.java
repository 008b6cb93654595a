package se.norvetra.geometra.gui.panels;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.gui.panels.sun.DefaultSwatchChooserPanel;

/**
 * Singleton to handle push and pull when it comes to color
 * 
 * 
 */
public class GeometraColorChooser extends JColorChooser {

	/**
	 * Define the serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly on class load and shared by every ColorDialog.
	 */
	private static final GeometraColorChooser instance = new GeometraColorChooser();

	public static GeometraColorChooser getInstance() {
		return instance;
	}

	/**
	 * This will set the most recent colors chosen
	 * 
	 * @param colors
	 */
	public void setRecentColors(final Color[] colors) {
		// The chooser is a singleton, so getInstance() here is this object.
		getInstance().getPanel().setRecentColors(colors);
	}

	private DefaultSwatchChooserPanel getPanel() {
		return panel;
	}

	private DefaultSwatchChooserPanel panel;

	private GeometraDrawing currentDrawing = null;
	private GeometraCollection<GeometraDrawing> currentDrawings = null;

	private GeometraColorChooser() {
		super();
		// An empty panel replaces the default preview area.
		setPreviewPanel(new JPanel());
		panel = new DefaultSwatchChooserPanel();
		// Only the swatch panel is offered; the other standard chooser tabs are removed.
		final AbstractColorChooserPanel[] panels = new AbstractColorChooserPanel[1];
		panels[0] = panel;
		setChooserPanels(panels);
	}

	/****************************************************************/
	// Display methods
	/****************************************************************/
	/**
	 * Add a new drawing to the colorchooser
	 * 
	 * @param gd
	 */
	public void addDrawing(final GeometraDrawing gd) {
		/* Set visible the JColorChooser */
		setVisible(true);
		// Update references
		currentDrawing = gd;
		// The single drawing and the collection are exclusive: setting one clears the other.
		currentDrawings = null;

	}

	/**
	 * Add multiple drawings to the colorchooser
	 * 
	 * @param gds
	 * 
	 */
	public void addDrawings(final GeometraCollection<GeometraDrawing> gds) {
		/* Set visible the JColorChooser */
		setVisible(true);
		// Update references
		currentDrawings = gds;
		currentDrawing = null;

	}

	/****************************************************************/
	// Push and pull methods with the colorchooser
	/****************************************************************/

	/**
	 * Get the current color of this colorchooser
	 * 
	 * @return
	 */
	public Color getDrawingColor() {
		// Same as getColor(): the color currently selected in the chooser.
		return getColor();
	}

}
