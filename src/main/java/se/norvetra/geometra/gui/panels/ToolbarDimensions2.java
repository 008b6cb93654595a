/*
 * Shows the measured area, length, volume, wall surface, drawing count and height of the drawings
 * currently active, lets the user type modifier expressions for them, and exports the values. As
 * an observer of GeometraSubject, update() receives drawing events and hands them to the
 * updateResults overloads, which fill the fields from one drawing or from sums over several, and
 * enable or disable fields. Key events on the editable fields go through keyPressed and
 * keyReleased into updateValues, which sends the typed text to the GeometraManager singleton. The
 * export buttons use the listener that OptionDialog2 holds, and exportAll also reads the
 * JTreePDFPane, so both setters must be called before any export button is pressed. The
 * höjdtextfield_senast flag, shared by the key handlers, decides whether updateValues sends focus
 * back to the height field.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.GeometraUtilities;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.IcePDFBlueprint;
import se.norvetra.geometra.datastructures.blueprint.IcePDFPage;
import se.norvetra.geometra.datastructures.blueprint.ProjectFile;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.datastructures.drawings.GeometraScale;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.export.ExportSchema;
import se.norvetra.geometra.export.StructuredExport;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.datastructures.GeometraDocument;
import se.norvetra.geometra.gui.panels.datastructures.ToolBarDocument;
import se.norvetra.gui.DialogCreator;
import se.norvetra.images.IconFactory;
import se.norvetra.images.IconLoader;

/**
 * The toolbar holds a single panel, jPanel1, which carries all the controls. The panel is
 * refreshed only through Observer.update and through the user's own edits.
 */
public class ToolbarDimensions2 extends javax.swing.JToolBar implements Observer {

	private static final long serialVersionUID = 1L;
	/**
	 * One icon is shared by the export-all button and the five per-row export buttons. The row
	 * buttons take their minimum, preferred and maximum size from its width and height.
	 */
	private final ImageIcon icon = IconLoader
			.getIcon("/se/norvetra/geometra/gui/panels/toolbar/icons/exportAll.png");
	/**
	 * These are the column counts for the editable fields (TEXTFIELD1) and the read-only result
	 * fields (TEXTFIELD2).
	 */
	private static final int TEXTFIELD1 = 5;
	private static final int TEXTFIELD2 = 7;
	/**
	 * Supplies the selected tree paths and the tree root that exportAllButtonActionPerformed
	 * collects drawings from. It is dereferenced without a null check.
	 */
	private JTreePDFPane treePane;
	/**
	 * Holds the currently selected ExportListener and the list of all possible listeners. export
	 * and exportAllButtonActionPerformed read it without a null check.
	 */
	private OptionDialog2 od;
	/**
	 * Receives every edited modifier string and height string through updateModField and
	 * updateHeight. It is also asked for the active drawings on scale updates.
	 */
	private final GeometraManager geoManager = GeometraManager.getInstance();

	public void setJTreePDFPane(JTreePDFPane treePane) {
		this.treePane = treePane;
	}

	public void setOptionDialog2(OptionDialog2 od) {
		this.od = od;
	}

	/** Creates new form ToolbarDimensions2 */
	public ToolbarDimensions2() {
		// initComponents ends by adding jPanel1 under the toolbar's default layout. That is why
		// the toolbar is cleared here and jPanel1 is re-added under a GridBagLayout with weights
		// 1.0 and BOTH fill, so the panel stretches over the whole toolbar.
		initComponents();
		removeAll();
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);
		add(jPanel1, gbc);
		// From here on, update() is called for subject events. Events whose source is this toolbar
		// are ignored there, so pushing edits to the manager does not rewrite the fields being
		// typed in.
		GeometraSubject.getInstance().addObserver(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Grid of jPanel1: row 0 holds the height check box, the height field and the tilt button
		// spanning columns 2 and 3. Rows 1 to 4 hold area, length, volume and wall surface, each
		// with a check box, an editable modifier field, a read-only result field and a per-row
		// export button in columns 0 to 3. Row 5 holds the count check box, result and button, and
		// row 6 the export-all button.
		jPanel1 = new javax.swing.JPanel();
		höjdjCheckBox = new javax.swing.JCheckBox();
		höjdTextField = new javax.swing.JTextField();
		exportAllButton = new javax.swing.JButton();
		areajCheckBox = new javax.swing.JCheckBox();
		areaTextField1 = new javax.swing.JTextField();
		areaTextField2 = new javax.swing.JTextField();
		längdjCheckBox = new javax.swing.JCheckBox();
		längdTextField1 = new javax.swing.JTextField();
		längdTextField2 = new javax.swing.JTextField();
		volymjCheckBox = new javax.swing.JCheckBox();
		volymTextField1 = new javax.swing.JTextField();
		volymTextField2 = new javax.swing.JTextField();
		väggytaTextField1 = new javax.swing.JTextField();
		väggytaTextField2 = new javax.swing.JTextField();
		väggytajCheckBox = new javax.swing.JCheckBox();
		antaljCheckBox = new javax.swing.JCheckBox();
		antalTextField2 = new javax.swing.JTextField();
		areaButton = new javax.swing.JButton();
		längdButton = new javax.swing.JButton();
		volymButton = new javax.swing.JButton();
		väggytaButton = new javax.swing.JButton();
		antalButton = new javax.swing.JButton();
		jButton1 = new javax.swing.JButton();
		filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0),
				new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));

		jPanel1.setRequestFocusEnabled(false);
		jPanel1.setLayout(new java.awt.GridBagLayout());

		// Height, area, length, volume and wall surface start checked. Their states are read only
		// by exportAllButtonActionPerformed to pick the exported quantities.
		höjdjCheckBox.setSelected(true);
		höjdjCheckBox.setText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("LABEL_TOOLBAR_HEIGHT"));
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 3, 1, 3);
		jPanel1.add(höjdjCheckBox, gridBagConstraints);

		höjdTextField.setColumns(TEXTFIELD1);
		// The height field gets a GeometraDocument built with its HEIGHT constant, while the four
		// modifier fields get a ToolBarDocument, so the height field's document differs from
		// theirs.
		höjdTextField.setDocument(new GeometraDocument(GeometraDocument.HEIGHT));
		höjdTextField.setMinimumSize(new java.awt.Dimension(12, 22));
		höjdTextField.setPreferredSize(new java.awt.Dimension(60, 22));
		// Routing through höjdTextFieldKeyPressed and höjdTextFieldKeyReleased, rather than
		// straight to keyPressed and keyReleased, sets höjdtextfield_senast so that focus returns
		// to this field.
		höjdTextField.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				höjdTextFieldKeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				höjdTextFieldKeyReleased(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 3);
		jPanel1.add(höjdTextField, gridBagConstraints);

		exportAllButton.setIcon(icon);
		exportAllButton.setText(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("TOOLBARDIM2_EXPORTBUTTON"));
		exportAllButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		exportAllButton
				.addActionListener(new java.awt.event.ActionListener() {

					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						exportAllButtonActionPerformed(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		// REMAINDER lets the export-all button span every column of row 6.
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 5, 3);
		jPanel1.add(exportAllButton, gridBagConstraints);

		areajCheckBox.setSelected(true);
		areajCheckBox.setText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("LABEL_TOOLBAR_AREA"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 0, 3);
		jPanel1.add(areajCheckBox, gridBagConstraints);

		areaTextField1.setColumns(TEXTFIELD1);
		areaTextField1.setDocument(new ToolBarDocument());
		areaTextField1.setMinimumSize(new java.awt.Dimension(12, 22));
		areaTextField1.setPreferredSize(new java.awt.Dimension(60, 22));
		areaTextField1.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				areaTextField1KeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				areaTextField1KeyReleased(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(areaTextField1, gridBagConstraints);

		// Result fields are read-only. They are written only by the setTextFields overloads and
		// clearTextFields.
		areaTextField2.setEditable(false);
		areaTextField2.setColumns(TEXTFIELD2);
		areaTextField2.setMinimumSize(new java.awt.Dimension(32, 22));
		areaTextField2.setPreferredSize(new java.awt.Dimension(60, 22));
		// This is the only result field with an action listener, and its handler has an empty
		// body.
		areaTextField2.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				areaTextField2ActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(areaTextField2, gridBagConstraints);

		längdjCheckBox.setSelected(true);
		längdjCheckBox.setText(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("LABEL_TOOLBAR_LENGTH"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 0, 3);
		jPanel1.add(längdjCheckBox, gridBagConstraints);

		längdTextField1.setColumns(TEXTFIELD1);
		längdTextField1.setDocument(new ToolBarDocument());
		längdTextField1.setMinimumSize(new java.awt.Dimension(12, 22));
		längdTextField1.setPreferredSize(new java.awt.Dimension(60, 22));
		längdTextField1.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				längdTextField1KeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				längdTextField1KeyReleased(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(längdTextField1, gridBagConstraints);

		längdTextField2.setEditable(false);
		längdTextField2.setColumns(TEXTFIELD2);
		längdTextField2.setMinimumSize(new java.awt.Dimension(12, 22));
		längdTextField2.setPreferredSize(new java.awt.Dimension(60, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(längdTextField2, gridBagConstraints);

		volymjCheckBox.setSelected(true);
		volymjCheckBox.setText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("LABEL_TOOLBAR_VOLUME"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 0, 3);
		jPanel1.add(volymjCheckBox, gridBagConstraints);

		volymTextField1.setColumns(TEXTFIELD1);
		volymTextField1.setDocument(new ToolBarDocument());
		volymTextField1.setMinimumSize(new java.awt.Dimension(12, 22));
		volymTextField1.setPreferredSize(new java.awt.Dimension(60, 22));
		volymTextField1.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				volymTextField1KeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				volymTextField1KeyReleased(evt);
			}

		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(volymTextField1, gridBagConstraints);

		volymTextField2.setEditable(false);
		volymTextField2.setColumns(TEXTFIELD2);
		volymTextField2.setMinimumSize(new java.awt.Dimension(12, 22));
		volymTextField2.setPreferredSize(new java.awt.Dimension(60, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(volymTextField2, gridBagConstraints);

		väggytaTextField1.setColumns(TEXTFIELD1);
		väggytaTextField1.setDocument(new ToolBarDocument());
		väggytaTextField1.setMinimumSize(new java.awt.Dimension(12, 22));
		väggytaTextField1.setPreferredSize(new java.awt.Dimension(60, 22));
		väggytaTextField1.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				väggytaTextField1KeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				väggytaTextField1KeyReleased(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(väggytaTextField1, gridBagConstraints);

		väggytaTextField2.setEditable(false);
		väggytaTextField2.setColumns(TEXTFIELD2);
		väggytaTextField2.setMinimumSize(new java.awt.Dimension(12, 22));
		väggytaTextField2.setPreferredSize(new java.awt.Dimension(60, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(väggytaTextField2, gridBagConstraints);

		väggytajCheckBox.setSelected(true);
		väggytajCheckBox.setText(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("LABEL_TOOLBAR_WALLSURFACE"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 0, 3);
		jPanel1.add(väggytajCheckBox, gridBagConstraints);

		// Unlike the other check boxes, the count box is not preselected, so the count is left out
		// of export-all until the user checks it.
		antaljCheckBox.setText(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_NUMBER_OF_DRAWINGS"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 3, 0, 3);
		jPanel1.add(antaljCheckBox, gridBagConstraints);

		antalTextField2.setEditable(false);
		antalTextField2.setColumns(TEXTFIELD2);
		antalTextField2.setMinimumSize(new java.awt.Dimension(12, 22));
		antalTextField2.setPreferredSize(new java.awt.Dimension(60, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 3);
		jPanel1.add(antalTextField2, gridBagConstraints);

		areaButton.setIcon(icon);
		areaButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// Fixing all three sizes to the icon keeps the button from growing with the grid cell,
		// even though its fill is BOTH.
		areaButton.setMaximumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		areaButton.setMinimumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		areaButton.setPreferredSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		areaButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				areaButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(areaButton, gridBagConstraints);

		längdButton.setIcon(icon);
		längdButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		längdButton.setMaximumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		längdButton.setMinimumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		längdButton.setPreferredSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		längdButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				längdButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(längdButton, gridBagConstraints);

		volymButton.setIcon(icon);
		volymButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		volymButton.setMaximumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		volymButton.setMinimumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		volymButton.setPreferredSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		volymButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				volymButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(volymButton, gridBagConstraints);

		väggytaButton.setIcon(icon);
		väggytaButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		väggytaButton
				.setMaximumSize(new java.awt.Dimension(icon.getIconWidth(),
						icon.getIconHeight()));
		väggytaButton
				.setMinimumSize(new java.awt.Dimension(icon.getIconWidth(),
						icon.getIconHeight()));
		väggytaButton.setPreferredSize(new java.awt.Dimension(icon
				.getIconWidth(), icon.getIconHeight()));
		väggytaButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				väggytaButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(väggytaButton, gridBagConstraints);

		antalButton.setIcon(icon);
		antalButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		antalButton.setMaximumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		antalButton.setMinimumSize(new java.awt.Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		antalButton.setPreferredSize(new java.awt.Dimension(
				icon.getIconWidth(), icon.getIconHeight()));
		antalButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				antalButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(antalButton, gridBagConstraints);

		// Opens the VinkelDialog through jButton1ActionPerformed. It sits in row 0 across the
		// result and button columns.
		jButton1.setText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLBARDIM2_TILT_BUTTON"));
		jButton1.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		jPanel1.add(jButton1, gridBagConstraints);
		jPanel1.add(filler2, new java.awt.GridBagConstraints());

		// This is the first add of jPanel1. The constructor then removes it and adds it again with
		// explicit GridBag constraints.
		add(jPanel1);
	}

	/**
	 * Enter in the read-only area result field reaches this handler and does nothing.
	 */
	private void areaTextField2ActionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Exports every checked quantity for a set of drawings. The drawings come from the selected
	 * tree nodes, or from the whole tree when nothing is selected, are flattened by addValues, and
	 * are then passed with the StructuredExport to the chosen listener.
	 */
	private void exportAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The argument order is area, length, height, volume, wall surface, count. It differs from
		// the on-screen row order, where height comes first.
		StructuredExport structuredExport = StructuredExport
				.createStructuredExport(areajCheckBox.isSelected(),
						längdjCheckBox.isSelected(),
						höjdjCheckBox.isSelected(),
						volymjCheckBox.isSelected(),
						väggytajCheckBox.isSelected(),
						antaljCheckBox.isSelected());

		// The list keeps the order in which addValues walks the tree nodes.
		List<GeometraDrawing> values = new LinkedList<GeometraDrawing>();
		// A null selection means no node is selected, so traversal starts at the tree root.
		if (treePane.getSelectedPaths() == null) {
			addValues(values, treePane.getTreeModel().getRoot());
		} else {
			for (TreePath path : treePane.getSelectedPaths()) {
				addValues(values, path.getLastPathComponent());
			}
		}
		// If no listener is chosen yet, the user is asked to pick one before the export call
		// dereferences it.
		if (od.getSelectedExportListener() == null) {
			chooseExportListener();
		}
		od.getSelectedExportListener().export(values, structuredExport);
	}

	/**
	 * Shows a modal option dialog listing OptionDialog2's possible listeners, with the first one
	 * preselected, and stores the returned index as the selection. options[0] requires at least
	 * one listener to exist.
	 */
	private void chooseExportListener() {
		String message = "Error no ExportListener selected. please select one";
		Object[] options = od.getAllPossibleExportListener();
		Object initialValue = options[0];
		int choice = JOptionPane.showOptionDialog(this, message, "", JOptionPane.OK_OPTION,
				JOptionPane.QUESTION_MESSAGE, IconFactory.getIcon(Color.GREEN),
				options, initialValue);
		od.setSelectedExportListener(choice);
	}

	/**
	 * Set to true by the height field's key handlers and to false by the four modifier fields'
	 * handlers. updateValues reads it afterwards to decide whether to grab focus back to the
	 * height field.
	 */
	private boolean höjdtextfield_senast = false;

	/**
	 * The shared handler runs before the flag is set. So on the first key in the height field
	 * after typing elsewhere, updateValues still sees false and does not grab focus; from the next
	 * event on it does.
	 */
	private void höjdTextFieldKeyPressed(java.awt.event.KeyEvent evt) {
		keyPressed(evt);
		höjdtextfield_senast = true;
	}

	private void höjdTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
		keyReleased(evt);
		höjdtextfield_senast = true;
	}

	/**
	 * Each modifier field clears the flag after delegating, so later updates leave focus where the
	 * user put it.
	 */
	private void areaTextField1KeyPressed(java.awt.event.KeyEvent evt) {
		keyPressed(evt);
		höjdtextfield_senast = false;
	}

	private void areaTextField1KeyReleased(java.awt.event.KeyEvent evt) {
		keyReleased(evt);
		höjdtextfield_senast = false;
	}

	private void längdTextField1KeyPressed(java.awt.event.KeyEvent evt) {
		keyPressed(evt);
		höjdtextfield_senast = false;
	}

	private void längdTextField1KeyReleased(java.awt.event.KeyEvent evt) {
		keyReleased(evt);
		höjdtextfield_senast = false;
	}

	private void volymTextField1KeyPressed(java.awt.event.KeyEvent evt) {
		keyPressed(evt);
		höjdtextfield_senast = false;
	}

	private void volymTextField1KeyReleased(java.awt.event.KeyEvent evt) {
		keyReleased(evt);
		höjdtextfield_senast = false;
	}

	private void väggytaTextField1KeyPressed(java.awt.event.KeyEvent evt) {
		keyPressed(evt);
		höjdtextfield_senast = false;
	}

	private void väggytaTextField1KeyReleased(java.awt.event.KeyEvent evt) {
		keyReleased(evt);
		höjdtextfield_senast = false;
	}

	/**
	 * Each per-row button exports the formatted text in its read-only result field. export keeps
	 * only digits and separators from that text.
	 */
	private void antalButtonActionPerformed(java.awt.event.ActionEvent evt) {
		export(antalTextField2.getText());
	}

	private void areaButtonActionPerformed(java.awt.event.ActionEvent evt) {
		export(areaTextField2.getText());
	}

	private void längdButtonActionPerformed(java.awt.event.ActionEvent evt) {
		export(längdTextField2.getText());
	}

	private void volymButtonActionPerformed(java.awt.event.ActionEvent evt) {
		export(volymTextField2.getText());
	}

	private void väggytaButtonActionPerformed(java.awt.event.ActionEvent evt) {
		export(väggytaTextField2.getText());
	}

	/**
	 * Writes the formula into a modifier field and sends it on. It asks for confirmation only when
	 * the field already holds text; an empty field is filled at once. updateValues then pushes the
	 * new text to the manager just as typing would.
	 */
	private void checkOverWrite(JTextField jt, String formula) {
		String message = ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLBARDIM2_OVERWRITE_FORMULA");
		boolean skrivover = false;
		if (jt.getText().length() > 0) {
			if (DialogCreator.showConfirm(this, message, " ")) {
				skrivover = true;
			}
		} else {
			skrivover = true;
		}
		if (skrivover) {
			jt.setText(formula);
			updateValues(jt);
		}
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes. On OK, the one formula is written
	 * into each of the four modifier fields the dialog flags, and each field asks for its own
	 * overwrite confirmation.
	 */
	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		VinkelDialog vd = new VinkelDialog(Geometra.GEOMETRA_FRAME, true);
		vd.setVisible(true);
		if (vd.isOk()) {
			// skriv text och uppdatera.
			String formula = vd.getFormula();
			String message = ResourceBundle.getBundle("se/norvetra/Geometra")
					.getString("TOOLBARDIM2_OVERWRITE_FORMULA");
			// check areainput
			if (vd.isArea()) {
				checkOverWrite(areaTextField1, formula);
			}
			if (vd.isLength()) {
				checkOverWrite(längdTextField1, formula);
			}
			if (vd.isVolume()) {
				checkOverWrite(volymTextField1, formula);
			}
			if (vd.isWall()) {
				checkOverWrite(väggytaTextField1, formula);
			}
		}

	}

	/**
	 * Reduces the result text to digits, '.' and ',' and hands it to the selected listener's
	 * CopyPaste. This happens only when that listener is an ExportSchema; for any other listener
	 * the cleaned text is not passed on.
	 */
	private void export(String in) {

		if (od.getSelectedExportListener() == null) {
			chooseExportListener();
		}
		StringBuilder sb = new StringBuilder();
		// Example: "Area 12,5" becomes "12,5" here.
		for (char ch : in.toCharArray()) {
			if ((Character.isDigit(ch)) || ch == '.' || ch == ',') {
				sb.append(ch);
			}
		}
		ExportListener selectedExportListener = od.getSelectedExportListener();
		if (selectedExportListener instanceof ExportSchema) {
			ExportSchema el = (ExportSchema) selectedExportListener;
			ExportSchema.CopyPaste cp = el.getCp();
			String text = sb.toString();
			StringBuffer sb2 = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// Any character that is not one of the ten ASCII digits is replaced by the first
				// character of the schema's decimal sign. With a sign starting with '.', "12,5"
				// becomes "12.5".
				if ("0123456789".indexOf(c) <= -1) {
					c = el.getDecimalSign().charAt(0);
				}
				sb2.append(c);
			}
			cp.copy_paste(sb2.toString());
		}

	}

	/**
	 * Clears the text field and updates its value when the last character is
	 * removed with backspace.
	 * 
	 * @param event
	 *            the current KeyEvent.
	 */
	public void keyPressed(java.awt.event.KeyEvent event) {
		// This runs before the document applies the Backspace, so a length of 1 means the field is
		// about to become empty. Clearing it here sends the empty value at once.
		if (event.getSource() instanceof JTextField) {
			JTextField jt = (JTextField) event.getSource();
			if (jt.getText().length() == 1
					&& event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				jt.setText("");
				updateValues(jt);
			}
		}
	}

	/**
	 * The Control key and the left and right arrows, including the keypad ones, are consumed
	 * without an update, so moving the caret does not resend the value. Every other released key,
	 * Backspace included, sends the field's current text through updateValues.
	 */
	public void keyReleased(java.awt.event.KeyEvent event) {
		if (event.getSource() instanceof JTextField) {
			JTextField jt = (JTextField) event.getSource();
			if (jt.getText().length() >= 0) {
				int keyCode = event.getKeyCode();
				if (keyCode == java.awt.event.KeyEvent.VK_CONTROL
						|| keyCode == java.awt.event.KeyEvent.VK_LEFT
						|| keyCode == java.awt.event.KeyEvent.VK_RIGHT
						|| keyCode == java.awt.event.KeyEvent.VK_KP_LEFT
						|| keyCode == java.awt.event.KeyEvent.VK_KP_RIGHT) {
					event.consume();
				} else {
					if (keyCode == KeyEvent.VK_BACK_SPACE) {
						updateValues(jt);
					} else {

						updateValues(jt);
					}
				}
			}
		}
	}

	/**
	 * Picks the manager target by which field instance fired. A field not matched here, such as a
	 * result field, sends nothing.
	 */
	private void updateValues(JTextField textField) {
		String result = textField.getText();
		if (textField.equals(längdTextField1)) {
			geoManager.updateModField(result, GeometraManager.LENGTH);
		} else if (textField.equals(volymTextField1)) {
			geoManager.updateModField(result, GeometraManager.VOLUME);
		} else if (textField.equals(areaTextField1)) {
			geoManager.updateModField(result, GeometraManager.AREA);
		} else if (textField.equals(väggytaTextField1)) {
			geoManager.updateModField(result, GeometraManager.WALLSURFACE);
		} else if (textField.equals(höjdTextField)) {
			// The manager receives the raw text. The expression is also solved to store a numeric
			// drawing height, and if solving throws, the current GeometraProperties height is
			// written back unchanged. For example, "2.5" stores 2.5 and "2,5x" keeps the previous
			// value.
			geoManager.updateHeight(result);
			double d;
			try {
				d = GeometraUtilities.solveExpression(result);
			} catch (Exception e) {
				d = GeometraProperties.getDrawingHeight();
			}
			GeometraProperties.setDrawingHeight(d);
		}
		// Sending the update can move focus, so this brings it back when the height field had the
		// last key.
		if (höjdtextfield_senast) {
			// Force focus back to höjdTextField
			höjdTextField.grabFocus();
		}
	}

	/**
	 * Flattens a tree node into drawings by recursion. A blueprint expands to pages 0 to
	 * numberOfPages-1, a page expands to its drawings, and a GeometraDrawingImpl is added unless
	 * it is a GeometraScale. Any other object shows the choose-a-drawing message once per
	 * occurrence and adds nothing.
	 */
	private void addValues(List<GeometraDrawing> values, Object candidate) {

		if (candidate instanceof GeometraDrawingImpl) {
			GeometraDrawingImpl gd = (GeometraDrawingImpl) candidate;
			if (!(gd instanceof GeometraScale)) {
				values.add(gd);
			}
		} else if (candidate instanceof IcePDFPage) {
			IcePDFPage page = (IcePDFPage) candidate;
			for (GeometraDrawing gd : page.getDrawings()) {
				addValues(values, gd);
			}
		} else if (candidate instanceof IcePDFBlueprint) {
			IcePDFBlueprint pdf = (IcePDFBlueprint) candidate;
			int numberOfPages = pdf.getNumberOfPages();
			for (int i = 0; i < numberOfPages; i++) {
				addValues(values, pdf.getPage(i));
			}

		} else {
			JOptionPane.showMessageDialog(
					this,
					ResourceBundle.getBundle("se/norvetra/Geometra").getString(
							"MESSAGE_CHOOSE_A_DRAWING"), null,
					JOptionPane.INFORMATION_MESSAGE, IconFactory
							.getIcon(Color.green));

		}
	}

	/**
	 * Events caused by this toolbar and REPAINT events are dropped. REMOVE only clears the fields.
	 */
	@Override
	public void update(BlueprintSubject.Action action, Object object, Object source) {
		if ((source instanceof ToolbarDimensions2)
				|| (action.equals(BlueprintSubject.Action.REPAINT))) {
			// Return, coming from me.
		} else {

			switch (action) {

			case REMOVE:
				clearTextFields();
				break;
			// The toolbar is disabled first, then refreshed from the manager's active drawings.
			// That refresh may re-enable fields according to the rules of the collection
			// updateResults.
			case SCALEDRAWING_UPDATE:
				// TODO set correct value in button
				setToolBarEnabled(false);
				this.updateResults(geoManager.getActiveDrawings(), action);
				break;
			default:
				// Events whose source is a ProjectFile do not touch the fields.
				if (!(source instanceof ProjectFile)) {
					updateResults(object, action);
				}
				break;
			}
		}
	}

	/**
	 * Wraps a single drawing in a one-element collection, so it goes through the collection logic
	 * and its single-drawing branch.
	 */
	private void updateResults(GeometraDrawing gd, BlueprintSubject.Action action) {
		GeometraCollection<GeometraDrawing> geoVector = new GeometraCollection<GeometraDrawing>();
		geoVector.add(gd);
		updateResults(geoVector, action);
	}

	/**
	 * Dispatches on the runtime type of an event's payload. A null payload clears the fields
	 * through the collection overload, and any type other than a drawing or a collection is
	 * ignored.
	 */
	private void updateResults(Object object, BlueprintSubject.Action action) {
		if (object == null) {
			// The cast selects the collection overload. Without it, null would bind to this Object
			// overload and the method would call itself endlessly.
			updateResults((GeometraCollection) null, action);
		} else {
			if (object instanceof GeometraDrawing) {
				GeometraDrawing gd = (GeometraDrawing) object;
				updateResults(gd, action);
			} else if (object instanceof GeometraCollection) {
				@SuppressWarnings("unchecked")
				GeometraCollection<GeometraDrawing> geoVector = (GeometraCollection<GeometraDrawing>) object;
				updateResults(geoVector, action);
			}
		}
	}

	/**
	 * Clears modifiers and results but leaves the height text and the enabled state of every field
	 * as they are.
	 */
	private void clearTextFields() {
		areaTextField1.setText("");
		areaTextField2.setText("");

		längdTextField1.setText("");
		längdTextField2.setText("");

		volymTextField1.setText("");
		volymTextField2.setText("");

		väggytaTextField1.setText("");
		väggytaTextField2.setText("");

		antalTextField2.setText("");
	}

	/**
	 * Switches the height field, the four modifier fields, the count result and the tilt button.
	 * Check boxes and export buttons stay enabled.
	 */
	private void setToolBarEnabled(boolean b) {
		höjdTextField.setEnabled(b);
		areaTextField1.setEnabled(b);
		längdTextField1.setEnabled(b);
		volymTextField1.setEnabled(b);
		väggytaTextField1.setEnabled(b);
		antalTextField2.setEnabled(b);
		jButton1.setEnabled(b);
	}

	/**
	 * Applies a modifier by appending it to the value's text and solving the whole expression. For
	 * example, 10.0 with "*2" solves "10.0*2" to 20.0. If solving throws, the result is NaN. Null,
	 * NaN or infinite values, or an empty modifier, return the value unchanged.
	 */
	private Double getResult(Double value, String mod) {
		if (value != null && !value.isNaN() && !value.isInfinite()) {
			if (mod != null && !mod.isEmpty()) {
				try {
					value = GeometraUtilities.solveExpression(value.toString()
							+ mod);
				} catch (Exception e) {
					return Double.NaN;
				}
			}
		}
		return value;
	}

	/**
	 * One drawing shows its own modifier text next to the modified result, plus its
	 * numberOfDrawings count.
	 */
	private void setTextFields(GeometraDrawingImpl gdi) {
		areaTextField1.setText(gdi.getAreaMod());
		areaTextField2.setText(Geometra.standardFormat.format(getResult(
				gdi.getArea(), gdi.getAreaMod())));

		längdTextField1.setText(gdi.getDistanceMod());
		längdTextField2.setText(Geometra.standardFormat.format(getResult(gdi
				.getDistance(), gdi.getDistanceMod())));

		volymTextField1.setText(gdi.getVolumeMod());
		volymTextField2.setText(Geometra.standardFormat.format(getResult(gdi
				.getVolume(), gdi.getVolumeMod())));
		väggytaTextField1.setText(gdi.getWallSurfaceMod());
		väggytaTextField2
				.setText(Geometra.standardFormat.format(getResult(gdi
						.getWallSurface(), gdi.getWallSurfaceMod())));
		antalTextField2.setText(Geometra.standardFormat.format(gdi
				.numberOfDrawings()));
	}

	/**
	 * Several drawings show sums of their modified values, and the modifier fields are emptied
	 * because no single modifier applies. For example, areas 10 with "*2" and 5 with no modifier
	 * give 20 + 5 = 25. A NaN from any drawing makes that sum NaN.
	 */
	private void setTextFields(GeometraCollection<GeometraDrawing> activeDrawings) {
		double area = 0d;
		double längd = 0d;
		double volym = 0d;
		double väggyta = 0d;
		int antal = 0;
		for (GeometraDrawing gd : activeDrawings) {
			area = area + getResult(gd.getArea(), gd.getAreaMod());
			längd = längd + getResult(gd.getDistance(), gd.getDistanceMod());
			volym = volym + getResult(gd.getVolume(), gd.getVolumeMod());
			väggyta = väggyta
					+ getResult(gd.getWallSurface(), gd.getWallSurfaceMod());
			// Each element is cast to GeometraDrawingImpl to read its count.
			antal = antal + ((GeometraDrawingImpl) gd).numberOfDrawings();
		}
		areaTextField1.setText("");
		areaTextField2.setText(Geometra.standardFormat.format(area));

		längdTextField1.setText("");
		längdTextField2.setText(Geometra.standardFormat.format(längd));

		volymTextField1.setText("");
		volymTextField2.setText(Geometra.standardFormat.format(volym));

		väggytaTextField1.setText("");
		väggytaTextField2.setText(Geometra.standardFormat.format(väggyta));

		antalTextField2.setText(Geometra.standardFormat.format(antal));

	}

	/**
	 * Returns the shared height as text, or "##" when the collection is null or any height
	 * differs. For example, heights 2.5 and 2.5 give "2.5", and 2.5 and 3.0 give "##". get(0)
	 * requires a non-empty collection, which the caller guarantees.
	 */
	private String findHeight(
			GeometraCollection<GeometraDrawing> activeDrawings) {
		String ret = "##";
		if (activeDrawings == null) {
			return ret;
		}
		double referenceHeight = activeDrawings.get(0).getHeight();
		for (GeometraDrawing gd : activeDrawings) {
			if (gd.getHeight() != referenceHeight) {
				return ret;
			}
		}
		return Double.toString(referenceHeight);
	}

	private void setHeightEnabled(boolean isEnabled) {
		höjdTextField.setEnabled(isEnabled);
	}

	/**
	 * Refreshes the panel from the drawings that are now active. The order of the checks decides
	 * which fields stay editable. A scale drawing anywhere in the set disables the whole toolbar.
	 * Otherwise a TotalDrawing or SmartDrawing disables the height field, and the other fields
	 * are editable only when it is the single drawing. A multi-selection leaves only the
	 * height editable. A single ordinary drawing enables everything.
	 */
	private void updateResults(
			GeometraCollection<GeometraDrawing> activeDrawings, BlueprintSubject.Action action) {

		// An empty or null set only clears the fields; which fields are enabled is left as it was.
		if ((activeDrawings == null) || (activeDrawings.size() == 0)) {

			clearTextFields();

		} else {

			if (activeDrawings.size() == 1) {
				GeometraDrawing gd = activeDrawings.get(0);
				setTextFields((GeometraDrawingImpl) gd);
			} else {
				setTextFields(activeDrawings);
			}

			// The height text is rewritten only on SELECT, so other events keep the height the
			// user typed.
			if (action.equals(BlueprintSubject.Action.SELECT)) {
				höjdTextField.setText(findHeight(activeDrawings));
			}
			// Handle scale
			for (GeometraDrawing gd : activeDrawings) {
				if (gd instanceof ScaleDrawing) {
					setToolBarEnabled(false);
					return;
				}
			}
			for (GeometraDrawing gd : activeDrawings) {
				if ((gd instanceof TotalDrawing) || (gd instanceof SmartDrawing)) {
					// TODO temp lösning.. ska kanske göras för alla typer?
					setToolBarEnabled(activeDrawings.size() == 1);
					setHeightEnabled(false);
					return;
				}
			}

			// setToolBarEnabled also switches the height field. That is why height is enabled
			// again after the multi-selection disable, leaving it the only editable input.
			setHeightEnabled(true);
			if (activeDrawings.size() > 1) {
				setToolBarEnabled(false);
				setHeightEnabled(true);
			} else {
				setToolBarEnabled(true);
			}
		}

	}

	/**
	 * This KeyAdapter repeats the Backspace and arrow-key logic of the public keyPressed and
	 * keyReleased. Unlike the per-field handlers, it does not change höjdtextfield_senast.
	 */
	KeyListener inputListener = new java.awt.event.KeyAdapter() {

		@Override
		public void keyPressed(java.awt.event.KeyEvent event) {
			if (event.getSource() instanceof JTextField) {
				JTextField jt = (JTextField) event.getSource();
				if (jt.getText().length() == 1
						&& event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					jt.setText("");
					updateValues(jt);
				}
			}
		}

		@Override
		public void keyReleased(java.awt.event.KeyEvent event) {
			if (event.getSource() instanceof JTextField) {
				JTextField jt = (JTextField) event.getSource();
				if (jt.getText().length() >= 0) {
					int keyCode = event.getKeyCode();
					// Caret-moving keys and Control are consumed so that they do not resend the
					// value.
					if (keyCode == java.awt.event.KeyEvent.VK_CONTROL
							|| keyCode == java.awt.event.KeyEvent.VK_LEFT
							|| keyCode == java.awt.event.KeyEvent.VK_RIGHT
							|| keyCode == java.awt.event.KeyEvent.VK_KP_LEFT
							|| keyCode == java.awt.event.KeyEvent.VK_KP_RIGHT) {
						event.consume();
					} else {
						if (keyCode == KeyEvent.VK_BACK_SPACE) {
							updateValues(jt);
						} else {

							updateValues(jt);
						}
					}
				}
			}
		}
	};

	/**
	 * In each row, the fields ending in 1 hold editable modifier expressions and those ending in 2
	 * hold read-only results. All of them are created in initComponents.
	 */
	private JButton antalButton;
	private JTextField antalTextField2;
	private JCheckBox antaljCheckBox;
	private JButton areaButton;
	private JTextField areaTextField1;
	private JTextField areaTextField2;
	private JCheckBox areajCheckBox;
	private JButton exportAllButton;
	private Box.Filler filler2;
	private JTextField höjdTextField;
	private JCheckBox höjdjCheckBox;
	private JButton jButton1;
	private JPanel jPanel1;
	private JButton längdButton;
	private JTextField längdTextField1;
	private JTextField längdTextField2;
	private JCheckBox längdjCheckBox;
	private JButton volymButton;
	private JTextField volymTextField1;
	private JTextField volymTextField2;
	private JCheckBox volymjCheckBox;
	private JButton väggytaButton;
	private JTextField väggytaTextField1;
	private JTextField väggytaTextField2;
	private JCheckBox väggytajCheckBox;

}
