/*
 * Swing panel that lists export listeners, shows the settings of the selected export schema and
 * lets the user create or remove schemas. The list is filled in order: built-in default listeners,
 * then any listeners a caller passes, then schemas read from the server's virtual file
 * ".exportschema" through a class-restricted ObjectInputStream. Selecting a schema copies its
 * fields into the form controls and into the OrderChooser preview, and records the list index in
 * GeometraConfiguration. The outer panel's form is disabled; its create button opens a modal
 * dialog holding a second, privately constructed panel whose editable form builds a new
 * ExportSchema, appends it to the outer panel's list model, writes the saved set back to the
 * server and hides the dialog. Creation and removal both write only user-made ExportSchema
 * entries, never the defaults.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.export.DefaultExportListeners;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.export.ExportSchema;
import se.norvetra.gui.DialogCreator;
import se.norvetra.network2.ApplicationType;
import se.norvetra.network2.ClientThread;
import se.norvetra.network2.FromServerMessage;
import se.norvetra.network2.Message;

/**
 * Implements ListSelectionListener so it can register itself on its own schema list; valueChanged
 * is the only path from a list selection into the form controls.
 */
public class ExportCreatorPanel extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Copy/paste choices in the order WINDOWS, MAC, COPY_TO_CLIPBOARD; valueChanged selects by the
	 * schema's CopyPaste value, so the items are the same enum constants a schema holds.
	 */
	private DefaultComboBoxModel dcbmCopyPaste;
	/**
	 * Two localized labels, horizontal at index 0 and vertical at index 1; valueChanged and
	 * createESButtonActionPerformed both depend on that order and on comparing against the same
	 * bundle strings.
	 */
	private DefaultComboBoxModel dcbmMatningar;
	/**
	 * Backing model of jList1, shared by the list view and the saving code, and reached through
	 * ecp by the dialog's inner panel, which appends new schemas to it.
	 */
	private DefaultListModel dlmExportSchema;
	/**
	 * Built-in listeners created fresh in each public constructor; they cannot be removed and are
	 * filtered out before saving, using contains and therefore equals. It stays null in the panel
	 * built by the private constructor.
	 */
	private List<ExportListener> defaultListeners;

	/**
	 * Parent of the new-schema dialog, whose bounds the dialog copies; a panel made with the
	 * no-argument constructor needs setJDialogOwner before its create button is pressed.
	 */
	JDialog owner;

	/**
	 * Allow-list for resolveClass: a class name, or the element class of an object array, passes
	 * if it starts with any of these strings, so the two package entries cover whole package trees
	 * while the three swing entries name single classes and any name beginning with them.
	 */
	private static final String[] SCHEMA_CLASS_PREFIXES = { "java.lang.", "java.util.",
			"javax.swing.DefaultListModel", "javax.swing.AbstractListModel",
			"javax.swing.event.EventListenerList", "se.norvetra." };

	/**
	 * Wraps the stream so each class descriptor met while deserializing is checked against
	 * SCHEMA_CLASS_PREFIXES before it is loaded; a rejected name aborts readObject with
	 * InvalidClassException, which getSavedExportSchema's catch turns into a printed message and
	 * no saved schemas.
	 */
	private static ObjectInputStream createSchemaInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
					ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Array descriptors carry one '[' per dimension, so "[[Lse.norvetra.X;" gives dims
				// = 2 and is checked as "se.norvetra.X".
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					// Arrays of primitives, such as "[I" or "[[D", have no 'L' after the brackets
					// and are resolved without the prefix check.
					if (dims >= name.length() || name.charAt(dims) != 'L') {
						return super.resolveClass(desc);
					}
					// Drops the leading brackets with the 'L' and the trailing ';', leaving the
					// element class name for the prefix loop.
					name = name.substring(dims + 1, name.length() - 1);
				}
				for (String prefix : SCHEMA_CLASS_PREFIXES) {
					if (name.startsWith(prefix)) {
						return super.resolveClass(desc);
					}
				}
				// Reports the full descriptor name, brackets included, so an array rejection names
				// the class as it appeared in the stream.
				throw new InvalidClassException(desc.getName(),
						"class not allowed in export schema data");
			}
		};
	}

	/**
	 * Appends schemas saved on the server to dlmExportSchema, after whatever the constructor has
	 * already added. It runs only for the Geometra application type: the server first maps
	 * ".exportschema" to a File, then returns that file's bytes, which must hold one serialized
	 * DefaultListModel. Any failure, whether network, missing file, bad data, a rejected class or
	 * a cast, is caught and printed, and the list keeps the entries added before the failure.
	 */
	@SuppressWarnings("unchecked")
	private void getSavedExportSchema() {
		try {

			ApplicationType applicationType = ClientThread.getApplicationType();
			if (ApplicationType.Geometra == applicationType) {
				File f = ((FromServerMessage) ClientThread.sendMessage(Message.GetVirtualFile,
						new Object[] { ".exportschema" })).getVirtualFile();
				byte[] data;
				data = (byte[]) ClientThread
						.sendMessage(Message.ReadFile, new Object[] { f });

				ByteArrayInputStream bIn = new ByteArrayInputStream(data);
				ObjectInputStream oIn = createSchemaInputStream(bIn);
				// The cast expects a DefaultListModel, the type the create and remove handlers
				// write; a null object adds nothing.
				DefaultListModel returnData = (DefaultListModel) oIn.readObject();
				if (returnData != null) {
					for (int i = 0; i < returnData.getSize(); i++) {
						// Entries are appended without checking for duplicates, so a second call
						// would list each saved schema twice.
						dlmExportSchema.addElement(returnData.get(i));
					}
				}

			}

		}
		catch (Exception e) {
			// Failures are only printed; the user sees no dialog and the panel still opens with
			// the entries added so far.
			System.out.println("kunde inte hämta exportscheman");
		}

	}

	/**
	 * Must run before initComponents, because initComponents hands these three fields to setModel
	 * on the combo boxes and the list.
	 */
	private void init_DefaultComboBoxModels() {
		dcbmCopyPaste = new DefaultComboBoxModel();
		dcbmCopyPaste.addElement(ExportSchema.CopyPaste.WINDOWS);
		dcbmCopyPaste.addElement(ExportSchema.CopyPaste.MAC);
		dcbmCopyPaste.addElement(ExportSchema.CopyPaste.COPY_TO_CLIPBOARD);

		dcbmMatningar = new DefaultComboBoxModel();
		dcbmMatningar.addElement(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("LABEL_ECP_MATNINGAR_HORIZONTAL"));
		dcbmMatningar
				.addElement(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
						"LABEL_ECP_MATNINGAR_VERTICAL"));

		dlmExportSchema = new DefaultListModel();

	}

	public void setJDialogOwner(JDialog owner) {
		this.owner = owner;

	}

	/**
	 * Appends caller-supplied listeners after the current entries and selects the first of them,
	 * scrolling it into view; a null list does nothing, and a non-null list must have at least one
	 * element because get(0) is read.
	 */
	public void addExportListener(List<ExportListener> lel) {
		if (lel != null) {
			for (ExportListener el : lel) {
				dlmExportSchema.addElement(el);

			}
			jList1.setSelectedValue(lel.get(0), true);
		}

	}

	/**
	 * Builds the standalone panel: models, widgets, defaults, then saved schemas, and only then
	 * registers itself as selection listener, so the form is filled only by selections made after
	 * that point.
	 */
	public ExportCreatorPanel() {
		init_DefaultComboBoxModels();
		initComponents();

		defaultListeners = DefaultExportListeners.createDefaultListeners();
		for (ExportListener el : defaultListeners) {
			dlmExportSchema.addElement(el);

		}
		getSavedExportSchema();

		jList1.addListSelectionListener(this);

		// Restores the index stored by valueChanged; for example a stored 3 with 5 entries selects
		// the fourth entry, while 0 or 7 leaves no selection.
		int index = GeometraConfiguration.getExportListener();
		if (index < dlmExportSchema.getSize() && index > 0) {
			jList1.setSelectedValue(dlmExportSchema.getElementAt(index), true);
		}

		// The form here only shows the selected schema; editing happens in the dialog's inner
		// panel, which never calls deActivate.
		deActivate(false);
		// Default listeners cannot be removed, so the button starts disabled when one of them is
		// selected.
		removeESButton.setEnabled(!defaultListeners.contains((ExportListener) jList1.getSelectedValue()));

	}

	/**
	 * Variant for a caller that brings its own listeners: the list order is defaults, the caller's
	 * entries, then saved schemas, and the first caller entry is selected instead of the stored
	 * index.
	 */
	public ExportCreatorPanel(List<ExportListener> lel, JDialog owner) {
		setJDialogOwner(owner);
		init_DefaultComboBoxModels();
		initComponents();

		defaultListeners = DefaultExportListeners.createDefaultListeners();
		for (ExportListener el : defaultListeners) {
			dlmExportSchema.addElement(el);

		}

		// Must come after the defaults and before getSavedExportSchema to keep that order; the
		// selection it makes happens before the selection listener is registered, so it does not
		// fill the form.
		addExportListener(lel);
		getSavedExportSchema();

		jList1.addListSelectionListener(this);
		// With caller entries present, the index stored in GeometraConfiguration is not consulted.
		if (lel != null) {
			jList1.setSelectedValue(lel.get(0), true);
		}
		else {
			int index = GeometraConfiguration.getExportListener();
			if (index < dlmExportSchema.getSize() && index > 0) {
				jList1.setSelectedValue(dlmExportSchema.getElementAt(index), true);
			}
		}
		deActivate(false);
		removeESButton.setEnabled(!defaultListeners
				.contains((ExportListener) jList1.getSelectedValue()));

	}

	/**
	 * Set only in the dialog's inner panel, where it points back to the panel whose list receives
	 * new schemas; it is null in both public constructors, which makes the create button open the
	 * dialog instead of building a schema.
	 */
	ExportCreatorPanel ecp = null;
	/**
	 * The new-schema dialog, stored on the outer panel so the inner panel can hide it through
	 * ecp.jd after creating.
	 */
	NewExportSchemaDialog jd;

	/**
	 * Builds the editable form shown inside NewExportSchemaDialog: it loads no defaults or saved
	 * schemas, registers no selection listener, and hides the list, its label, its scroll pane and
	 * the remove button, leaving the settings form and the OrderChooser preview. deActivate is not
	 * called, so every control stays enabled.
	 */
	private ExportCreatorPanel(ExportCreatorPanel creator) {
		ecp = creator;
		init_DefaultComboBoxModels();
		initComponents();
		jLabel6.setVisible(false);
		jList1.setVisible(false);
		removeESButton.setVisible(false);
		jScrollPane1.setVisible(false);

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		orderChooser1 = new OrderChooser();
		jSplitPane1 = new JSplitPane();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jList1 = new JList();
		removeESButton = new JButton();
		jLabel6 = new JLabel();
		jPanel2 = new JPanel();
		jLabel4 = new JLabel();
		CopyPaste_2 = new JLabel();
		CopyPastejComboBox = new JComboBox();
		Mätningar = new JLabel();
		vert_horijComboBox = new JComboBox();
		Calculate = new JLabel();
		jCheckBox1 = new JCheckBox();
		BeforeValueString = new JLabel();
		jTextField1 = new JTextField();
		jLabel1 = new JLabel();
		decijComboBox = new JComboBox();
		jLabel2 = new JLabel();
		nameField = new JTextField();
		createESButton = new JButton();
		jPanel3 = new JPanel();
		pdfName = new JCheckBox();
		pdfNameJLabel = new JLabel();
		sidLabel = new JLabel();
		sidjCheckBox = new JCheckBox();
		rubrikjCheckBox = new JCheckBox();
		rubrikLabel = new JLabel();
		drawingNameLabel = new JLabel();
		drawingNamejCheckBox = new JCheckBox();

		// Row 0 holds the split pane, with the list on the left and the settings form on the
		// right, and row 1 holds the OrderChooser; only the chooser has weights, so it takes all
		// extra space when the panel grows.
		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// With REMAINDER, the OrderChooser takes the rest of the row and column below the split
		// pane.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(orderChooser1, gridBagConstraints);

		// Left side: label in row 0, scrolled list in row 1 with weights so it stretches, remove
		// button in row 2 anchored bottom-right.
		jPanel1.setLayout(new GridBagLayout());

		jList1.setModel(dlmExportSchema);
		// Single selection keeps getSelectedIndex and getSelectedValue on the same entry, which
		// removal and valueChanged both rely on.
		jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane1.setViewportView(jList1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel1.add(jScrollPane1, gridBagConstraints);

		removeESButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"STR_REMOVE")); // NOI18N
		removeESButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeESButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(removeESButton, gridBagConstraints);

		jLabel6.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_EXPORTSCHEMA_CHOOSEALL")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(jLabel6, gridBagConstraints);

		jSplitPane1.setLeftComponent(jPanel1);

		// Right-side form grid: columns 0 and 1 hold labels and fields, columns 2 and 3 hold
		// labels and checkboxes, and rows 0 to 6 run from the title to the create button.
		jPanel2.setLayout(new GridBagLayout());

		jLabel4.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_NEWEXPORTSCHEMA")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(jLabel4, gridBagConstraints);

		CopyPaste_2.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_COPYPASTE")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(CopyPaste_2, gridBagConstraints);

		CopyPastejComboBox.setModel(dcbmCopyPaste);
		CopyPastejComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				CopyPastejComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(CopyPastejComboBox, gridBagConstraints);

		Mätningar.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_MATNINGAR")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(Mätningar, gridBagConstraints);

		vert_horijComboBox.setModel(dcbmMatningar);
		vert_horijComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				vert_horijComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(vert_horijComboBox, gridBagConstraints);

		Calculate.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_CALCULATE")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(Calculate, gridBagConstraints);

		// Sits beside the Calculate label in column 2; its state goes to the chooser as
		// keep-formulas and into a new schema's keep-formulas flag.
		jCheckBox1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBox1ActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(jCheckBox1, gridBagConstraints);

		BeforeValueString.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_BEFOREVALEUSTRING")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(BeforeValueString, gridBagConstraints);

		jTextField1.setToolTipText("");
		// Key releases, not document changes, push the text to the chooser; setText in
		// valueChanged produces no key event, which is why valueChanged also calls setBeforeValue.
		jTextField1.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				jTextField1KeyReleased(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(jTextField1, gridBagConstraints);

		jLabel1.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_DECIMALSIGN")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(jLabel1, gridBagConstraints);

		// Index 0 is "." and index 1 is ","; valueChanged maps a schema's sign onto these indices,
		// so any sign other than "." shows as ",".
		decijComboBox.setModel(new DefaultComboBoxModel(new String[] { ".", "," }));
		// Selected before the action listener is attached, so the configured sign is not passed to
		// the OrderChooser at this point.
		decijComboBox.setSelectedItem(GeometraConfiguration.getDecimalSign());
		decijComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decijComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(decijComboBox, gridBagConstraints);

		jLabel2.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"DIALOG_TITLE_NAME_PROJECT")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(jLabel2, gridBagConstraints);

		// nameField holds the new schema's name; createESButtonActionPerformed passes its text
		// unchanged, empty text included.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(nameField, gridBagConstraints);

		createESButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"STR_CREATE")); // NOI18N
		createESButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createESButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(createESButton, gridBagConstraints);

		// jPanel3 is an empty filler in column 4 that takes all spare width and height, keeping
		// the form packed at the top-left.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel2.add(jPanel3, gridBagConstraints);

		// The four visibility checkboxes start selected, so a new schema shows PDF name, page,
		// header and drawing name unless the user unticks them.
		pdfName.setSelected(true);
		pdfName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pdfNameActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(pdfName, gridBagConstraints);

		pdfNameJLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_PDFNAME")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(pdfNameJLabel, gridBagConstraints);

		sidLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_PAGE")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(sidLabel, gridBagConstraints);

		sidjCheckBox.setSelected(true);
		sidjCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sidjCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(sidjCheckBox, gridBagConstraints);

		rubrikjCheckBox.setSelected(true);
		rubrikjCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				rubrikjCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(rubrikjCheckBox, gridBagConstraints);

		rubrikLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_HEADER")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(rubrikLabel, gridBagConstraints);

		drawingNameLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
				"LABEL_ECP_DRAWINGNAME")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(drawingNameLabel, gridBagConstraints);

		drawingNamejCheckBox.setSelected(true);
		drawingNamejCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				drawingNamejCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jPanel2.add(drawingNamejCheckBox, gridBagConstraints);

		jSplitPane1.setRightComponent(jPanel2);

		// The split pane fills only horizontally and has no weight, so it keeps its preferred
		// height while the OrderChooser below grows.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(jSplitPane1, gridBagConstraints);
	}

	private void jCheckBox1ActionPerformed(ActionEvent evt) {
		orderChooser1.setKeepFormulas(jCheckBox1.isSelected());

	}

	/**
	 * Empty: the copy/paste choice has no live preview and matters only when
	 * createESButtonActionPerformed reads it.
	 */
	private void CopyPastejComboBoxActionPerformed(ActionEvent evt) {

	}

	/**
	 * Passes the orientation to the preview: the horizontal label calls setVertical(true) and the
	 * vertical label setVertical(false). The selection is compared with bundle strings looked up
	 * again, which are the same strings init_DefaultComboBoxModels added.
	 */
	private void vert_horijComboBoxActionPerformed(ActionEvent evt) {
		String selected = (String) ((JComboBox) evt.getSource()).getSelectedItem();
		if (selected
				.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
						"LABEL_ECP_MATNINGAR_HORIZONTAL"))) {

			orderChooser1.setVertical(true);
		}
		if (selected
				.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString(
						"LABEL_ECP_MATNINGAR_VERTICAL"))) {

			orderChooser1.setVertical(false);
		}

	}

	/**
	 * Copies the list model into a new array in display order: defaults, any caller listeners,
	 * then saved schemas.
	 */
	public ExportListener[] getAllPossibleExportListener() {
		ExportListener[] el = new ExportListener[jList1.getModel().getSize()];
		for (int i = 0; i < jList1.getModel().getSize(); i++) {

			el[i] = (ExportListener) jList1.getModel().getElementAt(i);
		}
		return el;
	}

	/**
	 * Selects by position in that same order; the registered selection listener then fills the
	 * form if the entry is an ExportSchema.
	 */
	void setSelectedExportListener(int index) {
		jList1.setSelectedIndex(index);
	}

	/**
	 * Modal dialog sized like its owner, whose single child is an inner panel with ecp pointing at
	 * the creating panel.
	 */
	class NewExportSchemaDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		NewExportSchemaDialog(ExportCreatorPanel creator, JDialog dialogOwner) {
			// Modal, so setVisible(true) in createESButtonActionPerformed blocks until the inner
			// panel hides the dialog or the user closes it.
			super(dialogOwner, true);
			add(new ExportCreatorPanel(creator));
			setBounds(dialogOwner.getBounds());
		}
	}

	/**
	 * On the outer panel, where ecp is null, it opens the dialog; on the inner panel it builds an
	 * ExportSchema from the form, appends it to the outer list, saves the set and hides the
	 * dialog.
	 */
	@SuppressWarnings("unchecked")
	private void createESButtonActionPerformed(ActionEvent evt) {

		if (ecp == null) {
			jd = new NewExportSchemaDialog(this, owner);
			jd.setVisible(true);
		}
		else {
			// The flag is true only when the vertical label is selected; for example choosing the
			// LABEL_ECP_MATNINGAR_HORIZONTAL label stores false.
			boolean vertical = false;

			String selected = (String) vert_horijComboBox.getSelectedItem();
			if (selected.equals(ResourceBundle.getBundle("se/norvetra/Geometra")
					.getString("LABEL_ECP_MATNINGAR_VERTICAL"))) {
				vertical = true;
			}

			// Argument order follows the ExportSchema constructor: name, before-value text,
			// decimal sign, row order from the chooser, copy/paste choice, vertical, keep
			// formulas, then the PDF name, header, page and drawing-name visibility flags.
			ExportSchema es = new ExportSchema(nameField.getText(), jTextField1
					.getText(), decijComboBox.getSelectedItem().toString(),
					orderChooser1.getOrder(),
					(ExportSchema.CopyPaste) CopyPastejComboBox
							.getSelectedItem(), vertical, jCheckBox1.isSelected(),
					pdfName.isSelected(), rubrikjCheckBox.isSelected(), sidjCheckBox
							.isSelected(), drawingNamejCheckBox.isSelected());

			// Added to the outer panel's model, so it appears in the visible list; adding does not
			// select it, so the outer form keeps showing the previous choice.
			ecp.dlmExportSchema.addElement(es);

			try {

				ApplicationType applicationType = ClientThread.getApplicationType();
				if (ApplicationType.Geometra == applicationType) {
					// Only user-made schemas are stored; the defaults are rebuilt by
					// createDefaultListeners on every construction and a calling program passes
					// its own listeners again, so they are left out.
					DefaultListModel dlm = new DefaultListModel();
					// The content written is the complete current set rebuilt from the whole list,
					// not just the new schema.
					for (int i = 0; i < ecp.dlmExportSchema.getSize(); i++) {
						if (ecp.dlmExportSchema.get(i) instanceof ExportSchema
								&& !ecp.defaultListeners.contains((ExportListener) ecp.dlmExportSchema.get(i))) {
							dlm.addElement(ecp.dlmExportSchema.get(i));
						}

					}
					File f = ((FromServerMessage) ClientThread.sendMessage(
							Message.GetVirtualFile, new Object[] { ".exportschema" })).getVirtualFile();
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();
					// Written with a plain ObjectOutputStream, but read back through the prefix
					// filter, so every class an ExportSchema refers to must match
					// SCHEMA_CLASS_PREFIXES for the file to load again.
					ObjectOutputStream oOut = new ObjectOutputStream(bOut);
					oOut.writeObject(dlm);
					byte[] data;
					data = bOut.toByteArray();

					// The server's boolean reply tells whether the write succeeded; false shows an
					// error dialog, while exceptions are only printed.
					boolean gickbra = ((FromServerMessage) ClientThread.sendMessage(
							Message.WriteFile, new Object[] { f, data })).getBoolean();
					if (!gickbra) {
						DialogCreator.showError("Det gick inte att spara " + f.getName()
								+ ", kontakta support", "Skriv Fel");
					}
				}

			}
			catch (Exception e) {
				System.out.println("kunde inte skriva exportschema till server");
			}

			// Reached even when saving fails, so the dialog closes and the new schema stays in the
			// list for the lifetime of this panel.
			ecp.jd.setVisible(false);
		}

	}

	/**
	 * Removes the selected entry unless nothing is selected or it is a default, then writes the
	 * saved set in the same way as creation; the write happens even when nothing was removed.
	 */
	@SuppressWarnings("unchecked")
	private void removeESButtonActionPerformed(ActionEvent evt) {
		int i = jList1.getSelectedIndex();
		if (i > -1 && i < dlmExportSchema.getSize()
				&& !defaultListeners.contains((ExportListener) jList1.getSelectedValue())) {
			dlmExportSchema.remove(i);
		}

		try {

			ApplicationType applicationType = ClientThread.getApplicationType();
			if (ApplicationType.Geometra == applicationType) {
				DefaultListModel dlm = new DefaultListModel();
				// Same filter as in creation, so both handlers write the same kind of content:
				// every non-default ExportSchema still in the list.
				for (int j = 0; j < dlmExportSchema.getSize(); j++) {
					if (dlmExportSchema.get(j) instanceof ExportSchema
							&& !defaultListeners.contains((ExportListener) dlmExportSchema.get(j))) {
						dlm.addElement(dlmExportSchema.get(j));
					}

				}
				File f = ((FromServerMessage) ClientThread.sendMessage(
						Message.GetVirtualFile, new Object[] { ".exportschema" })).getVirtualFile();
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream oOut = new ObjectOutputStream(bOut);
				oOut.writeObject(dlm);
				byte[] data;
				data = bOut.toByteArray();

				boolean gickbra = ((FromServerMessage) ClientThread.sendMessage(
						Message.WriteFile, new Object[] { f, data })).getBoolean();
				if (!gickbra) {
					DialogCreator.showError("Det gick inte att spara " + f.getName()
							+ ", kontakta support", "Skriv Fel");
				}
			}

		}
		catch (Exception e) {
			System.out.println("kunde inte skriva exportschema till server");
		}

	}

	/**
	 * Runs on user choice and also when valueChanged sets the combo box index, passing the sign
	 * text to the preview.
	 */
	private void decijComboBoxActionPerformed(ActionEvent evt) {
		orderChooser1.setDecimalSign(decijComboBox.getSelectedItem().toString());
	}

	/**
	 * Checkbox handlers run only on user clicks, not on setSelected, so valueChanged passes the
	 * same properties to the chooser itself.
	 */
	private void pdfNameActionPerformed(ActionEvent evt) {
		orderChooser1.setPDFNameVisible(pdfName.isSelected());

	}

	private void sidjCheckBoxActionPerformed(ActionEvent evt) {
		orderChooser1.setPageNameVisible(sidjCheckBox.isSelected());
	}

	private void rubrikjCheckBoxActionPerformed(ActionEvent evt) {
		orderChooser1.setHeaderVisible(rubrikjCheckBox.isSelected());
	}

	private void drawingNamejCheckBoxActionPerformed(ActionEvent evt) {
		orderChooser1.setDrawingNameVisible(drawingNamejCheckBox.isSelected());
	}

	/**
	 * Runs after every key release, navigation keys included, and re-sends the whole text.
	 */
	private void jTextField1KeyReleased(KeyEvent evt) {
		orderChooser1.setBeforeValue(jTextField1.getText());
	}

	private JLabel BeforeValueString;
	private JLabel Calculate;
	private JLabel CopyPaste_2;
	private JComboBox CopyPastejComboBox;
	private JLabel Mätningar;
	private JButton createESButton;
	private JComboBox decijComboBox;
	private JLabel drawingNameLabel;
	private JCheckBox drawingNamejCheckBox;
	private JCheckBox jCheckBox1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel4;
	private JLabel jLabel6;
	private JList jList1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	private JTextField jTextField1;
	private JTextField nameField;
	private OrderChooser orderChooser1;
	private JCheckBox pdfName;
	private JLabel pdfNameJLabel;
	private JButton removeESButton;
	private JLabel rubrikLabel;
	private JCheckBox rubrikjCheckBox;
	private JLabel sidLabel;
	private JCheckBox sidjCheckBox;
	private JComboBox vert_horijComboBox;

	/**
	 * Returns null when nothing is selected; the cast expects the selected entry to be an
	 * ExportListener.
	 */
	ExportListener getSelectedExportListener() {
		return (ExportListener) jList1.getSelectedValue();
	}

	/**
	 * Fills the form and preview from a selected ExportSchema; other listener types and a cleared
	 * selection change nothing. Combo boxes are set by index or item, which fires their action
	 * handlers, while checkboxes and the text field change silently, so their values are also
	 * passed to orderChooser1 explicitly below.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(jList1)) {
			Object sv = jList1.getSelectedValue();
			if (sv instanceof ExportSchema) {
				ExportSchema selectedValue = (ExportSchema) sv;

				if (selectedValue != null) {
					nameField.setText(selectedValue.getName());
					CopyPastejComboBox.setSelectedItem(selectedValue.getCp());
					// Index 1 is the vertical label and index 0 the horizontal one, following the
					// order in init_DefaultComboBoxModels.
					if (selectedValue.isVertical()) {
						vert_horijComboBox.setSelectedIndex(1);
					}
					else {
						vert_horijComboBox.setSelectedIndex(0);
					}

					jCheckBox1.setSelected(selectedValue.isKeepFormulas());
					sidjCheckBox.setSelected(selectedValue.isPageVisible());
					rubrikjCheckBox.setSelected(selectedValue.isHeaderVisible());
					pdfName.setSelected(selectedValue.isPDFNameVisible());
					drawingNamejCheckBox
							.setSelected(selectedValue.isDrawingNameVisible());
					jTextField1.setText(selectedValue.getBeforeValue());
					// A sign other than "." selects index 1, the comma.
					if (selectedValue.getDecimalSign().equals(".")) {
						decijComboBox.setSelectedIndex(0);
					}
					else {
						decijComboBox.setSelectedIndex(1);
					}

					// Row order has no control in the form, so this is the only place it reaches
					// the chooser.
					orderChooser1.setRowOrder(selectedValue.getRowOrder());
					orderChooser1.setBeforeValue(selectedValue.getBeforeValue());
					orderChooser1.setKeepFormulas(selectedValue.isKeepFormulas());
					orderChooser1.setPDFNameVisible(selectedValue.isPDFNameVisible());
					orderChooser1.setPageNameVisible(selectedValue.isPageVisible());
					orderChooser1.setHeaderVisible(selectedValue.isHeaderVisible());
					orderChooser1.setDrawingNameVisible(selectedValue
							.isDrawingNameVisible());

					// Saved schemas can be removed; defaults cannot.
					removeESButton.setEnabled(!defaultListeners.contains(selectedValue));
					// Stored so the next panel built without caller listeners reselects this
					// position; the position matches the same entry only if the list is built in
					// the same order.
					GeometraConfiguration.putExportListener(jList1.getSelectedIndex());

				}

			}
		}

	}

	/**
	 * true enables and false disables the settings controls and the OrderChooser; the list and
	 * both buttons are left as they are.
	 */
	private void deActivate(boolean active) {
		nameField.setEnabled(active);

		CopyPastejComboBox.setEnabled(active);
		vert_horijComboBox.setEnabled(active);
		decijComboBox.setEnabled(active);
		jCheckBox1.setEnabled(active);
		jTextField1.setEnabled(active);
		orderChooser1.deActivate(active);
		pdfName.setEnabled(active);
		sidjCheckBox.setEnabled(active);
		rubrikjCheckBox.setEnabled(active);
		drawingNamejCheckBox.setEnabled(active);
	}

}
