package se.norvetra.geometra.gui.panels.sun;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Swatch chooser: a fixed palette and a grid of 35 recent colours. Clicking a swatch selects its
 * colour; a colour picked from the palette is also put first among the recent ones. The recent
 * colours can be set, e.g. to the colours used in a loaded project.
 */
public class DefaultSwatchChooserPanel extends AbstractColorChooserPanel {

	private static final long serialVersionUID = 1L;

	private static final int RECENT_ROWS = 5;
	private static final int RECENT_COLUMNS = 7;
	private static final int CELL = 12;

	private final ProjectColors recent = new ProjectColors();
	private final SwatchGrid paletteGrid = new SwatchGrid(createPalette(), 8, 12, true);
	private final SwatchGrid recentGrid;

	public DefaultSwatchChooserPanel() {
		recent.setColors(new Color[RECENT_ROWS * RECENT_COLUMNS]);
		recentGrid = new SwatchGrid(recent.getColors(), RECENT_ROWS, RECENT_COLUMNS, false);
	}

	/**
	 * Shows the first 35 of the given colours as the recent ones; the rest of the grid is empty.
	 */
	public void setRecentColors(Color[] colors) {
		Color[] r = recent.getColors();
		for (int i = 0; i < r.length; i++) {
			r[i] = colors != null && i < colors.length ? colors[i] : null;
		}
		recentGrid.repaint();
	}

	/**
	 * Puts the colour first among the recent ones; an earlier place of it is closed up.
	 */
	private void addRecentColor(Color c) {
		Color[] r = recent.getColors();
		int i = 0;
		while (i < r.length - 1 && !c.equals(r[i])) {
			i++;
		}
		System.arraycopy(r, 0, r, 1, i);
		r[0] = c;
		recentGrid.repaint();
	}

	/**
	 * One row of greys, then the twelve hues from pale to dark.
	 */
	private static Color[] createPalette() {
		float[][] satBri = { { 0.25f, 1f }, { 0.5f, 1f }, { 0.75f, 1f }, { 1f, 1f }, { 1f, 0.75f },
				{ 1f, 0.5f }, { 1f, 0.25f } };
		Color[] palette = new Color[8 * 12];
		for (int col = 0; col < 12; col++) {
			int grey = 255 - col * 255 / 11;
			palette[col] = new Color(grey, grey, grey);
			for (int row = 0; row < satBri.length; row++) {
				palette[(row + 1) * 12 + col] = Color.getHSBColor(col / 12f, satBri[row][0], satBri[row][1]);
			}
		}
		return palette;
	}

	@Override
	protected void buildChooser() {
		// Called again when the chooser reinstalls its panels, so the old content goes first.
		removeAll();
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		add(paletteGrid);
		JPanel recentPanel = new JPanel(new BorderLayout());
		recentPanel.add(new JLabel(UIManager.getString("ColorChooser.swatchesRecentText", getLocale())),
				BorderLayout.NORTH);
		recentPanel.add(recentGrid, BorderLayout.CENTER);
		add(recentPanel);
	}

	@Override
	public void updateChooser() {
		// The swatches do not depend on the selected colour.
	}

	@Override
	public String getDisplayName() {
		return UIManager.getString("ColorChooser.swatchesNameText", getLocale());
	}

	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	/**
	 * Grid of colour cells, row by row; a null cell is drawn empty and cannot be picked.
	 */
	private class SwatchGrid extends JComponent {

		private static final long serialVersionUID = 1L;

		private final Color[] colors;
		private final int rows;
		private final int columns;

		SwatchGrid(Color[] colors, int rows, int columns, final boolean palette) {
			this.colors = colors;
			this.rows = rows;
			this.columns = columns;
			setPreferredSize(new Dimension(columns * CELL + 1, rows * CELL + 1));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					Color c = colorAt(e.getX(), e.getY());
					if (c != null) {
						getColorSelectionModel().setSelectedColor(c);
						if (palette) {
							addRecentColor(c);
						}
					}
				}
			});
		}

		private Color colorAt(int x, int y) {
			int col = x / CELL;
			int row = y / CELL;
			if (col < 0 || col >= columns || row < 0 || row >= rows) {
				return null;
			}
			return colors[row * columns + col];
		}

		@Override
		protected void paintComponent(Graphics g) {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					Color c = colors[row * columns + col];
					g.setColor(c != null ? c : getBackground());
					g.fillRect(col * CELL, row * CELL, CELL, CELL);
					g.setColor(Color.gray);
					g.drawRect(col * CELL, row * CELL, CELL, CELL);
				}
			}
		}
	}
}
