/*
 * Builds the toolbar of plain buttons, mode toggle buttons, a zoom field and a read-only scale
 * field, and routes their events. Clicks go to actionPerformed, which sends them to the TabManager
 * for rotation and fitting, to the GeometraSubject for undo and redo, to the menu for saving, to
 * the PDF export, or to the PaintingStateMachine to start a drawing session. The zoom buttons and
 * the zoom field go to ZoomFieldListener instead. Keyboard shortcuts reach the same sessions
 * through input and action maps. As an observer of GeometraSubject, update refreshes both fields.
 * Controls stay disabled until activateButtons enables them and selects the standard tool.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.GeometraUtilities;
import se.norvetra.geometra.datastructures.PaintingStateMachine;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.core.BlueprintImpl;
import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.geometra.gui.panels.datastructures.GeometraDocument;
import se.norvetra.geometra.printpdf.AbstractPDFWriter;
import se.norvetra.gui.DialogCreator;
import se.norvetra.images.IconLoader;

/**
 * This is just a pane of buttons.
 * The pane spans the full width of the window and enables common functionalities.
 * This class also uses InputMaps and ActionMaps to attach actions to certain
 * keyboard shortcuts.
 */
public class ButtonPane extends JPanel implements ActionListener, Observer {

	private static final long serialVersionUID = 1L;

	/**
	 * Names are relative to the panel icon folder, so "help.png" loads
	 * "/se/norvetra/geometra/gui/panels/icons/help.png".
	 */
	public static final ImageIcon createIcon(String name)
	{
		return IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/" + name);
	}
	
	
	public static int selectedTabIndex;
	
	// each JButton has icon
	private final ImageIcon decreaseIcon = createIcon("decrease.png");
	
	private final ImageIcon fitToScreenIcon = createIcon("view-fullscreen.png");
	
	private final ImageIcon helpIcon = createIcon("help.png");
	
	private final ImageIcon increaseIcon = createIcon("increase.png");	
	
	private final ImageIcon moveIcon = createIcon("transform-move.png");	

	private final ImageIcon redoIcon = createIcon("rotate-right.png");

	private final ImageIcon undoIcon = createIcon("rotate-left.png");
	
	private final ImageIcon rotateLIcon = createIcon("left-rotate.png");
	
	private final ImageIcon rotateRIcon = createIcon("right-rotate.png");	
	
	private final ImageIcon zoomIcon = createIcon("page-magnifier.png");
	
	private final ImageIcon dotIcon = createIcon("square-dot.png");	
	
	private final ImageIcon holeIcon = createIcon("HoleDrawing.png");
	
	private final ImageIcon measureIcon = createIcon("SquareDrawing.png");	
	
	private final ImageIcon textIcon = createIcon("text-drawing.png");
	
	private final ImageIcon lineIcon = createIcon("LineDrawing.png");
	
	private final ImageIcon standardIcon = createIcon("cursorPic.png");	
	
	/**
	 * Loaded with a full resource path rather than through createIcon, because this image is not
	 * in the panel icon folder.
	 */
	private final ImageIcon printpdfIcon = IconLoader.getIcon("/org/tangoProject/medium/document-print.png");
	
	private final ImageIcon saveIcon = IconLoader.getIcon("/se/norvetra/images/save.png");

	// create buttons

	private final JButton printpdf = new GeometraButton(printpdfIcon);

	private final JButton rotateL = new GeometraButton(rotateLIcon);
	
	private final JButton undo = new GeometraButton(undoIcon);

	private final JButton redo = new GeometraButton(redoIcon);
	
	private final JButton increase = new GeometraButton(increaseIcon);
	
	private final JButton decrease = new GeometraButton(decreaseIcon);
	
	private final JButton saveButton = new GeometraButton(saveIcon, ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_SAVEBUTTON"));
	
	private final JButton help = new GeometraButton(helpIcon);
	
	private final JButton fitToScreen = new GeometraButton(fitToScreenIcon);
	
	private final JButton rotateR = new GeometraButton(rotateRIcon);

	private final JToggleButton line = new GeometraToggleButton(lineIcon);

	/**
	 * Declared after line because field initializers run in textual order. Moving this above line
	 * would hand the drop-down a null toggle.
	 */
	private final DropDownButton lineButton = new LineDrawingDropDownButton(line, this);

	private final JToggleButton hole = new GeometraToggleButton(holeIcon);

	private final JToggleButton text = new GeometraToggleButton(textIcon);
	
	private final JToggleButton move = new GeometraToggleButton(moveIcon);

	private final JToggleButton measure = new GeometraToggleButton(measureIcon);

	private final JToggleButton zoomToggle = new GeometraToggleButton(zoomIcon);

	// the standard is when you select a drawing from the tree
	private final JToggleButton standard = new GeometraToggleButton(standardIcon);
	
	private final JToggleButton dot = new GeometraToggleButton(dotIcon);

	/**
	 * Declared after dot for the same initializer-order reason as lineButton.
	 */
	private final DotDrawingDropDownButton dotbutton = new DotDrawingDropDownButton(dot, this);

	/**
	 * Holds the toggle whose content area was last filled, so setSelection can clear its fill when
	 * another toggle is chosen. It stays null until activateButtons or the first setSelection
	 * call, and while it is null setSelection only records the new button.
	 */
	private JToggleButton recentToggle;
	
	// groups the JToggleButtons so that only one of them is selected at a time
	private final ButtonGroup toggleGroup = new ButtonGroup();

	private  JFormattedTextField skalstockTextField;
	
	/**
	 * Five columns wide. It shows the zoom text produced by GeometraUtilities.scaleToString, or
	 * whatever is passed to setScaleText.
	 */
	private final JTextField zoomTextField = new JTextField(5); 
	
	// This reference is used when calling methods within the TabManager class
	private final TabManager manager = TabManager.getInstance();

	/**
	 * Singleton, so this pane and every other caller of getInstance work on the same subject, and
	 * undo, redo and observer registration are shared.
	 */
	private final GeometraSubject geoSubject = GeometraSubject.getInstance();
	
	private final GeometraManager geoManager = GeometraManager.getInstance();
	
	/**
	 * Shared state machine: each startSession call here switches the painting mode for the whole
	 * application, not just for this pane.
	 */
	private final PaintingStateMachine machine = PaintingStateMachine.getInstance();

	// used for formatting the input to the scale field
	private final NumberFormat skalstockFormat = NumberFormat.getNumberInstance();

	// shortcut keys
	private final String helpKey = "F1";
	
	/**
	 * These strings use KeyStroke.getKeyStroke syntax. installKeys parses them into bindings and
	 * the constructor appends them to tooltips, so a change here updates both.
	 */
	private final String dotKey = "F5";

	private final String lineKey = "F6";
	
	private final String measureKey = "F7";
	
	private final String holeKey = "F8";
	
	private final String standardKey = "F9";	
	
	private final String fullscreenKey = "F4";

	/**
	 * The modifier and the key are separated by a space, as KeyStroke.getKeyStroke expects. A
	 * malformed string makes getKeyStroke return null, and the binding would then not work.
	 */
	private final String undoKey = "ctrl Z";
	
	private final String redoKey = "ctrl Y";
	
	private final String textKey = "F10";
	
	// empty JLabels that carry the shortcut keys for the popup menu actions
	private final JLabel fakeFillLabel = new JLabel();
	
	private final JLabel fakeShow2dLabel = new JLabel();
	
	private final JLabel fakeShow3dLabel = new JLabel();
	
	private final JLabel fakeLockLabel = new JLabel();
	
	private final JLabel fakeRenameLabel = new JLabel();
	
	private final JLabel fakeChooseColorLabel = new JLabel();	
	
	// shortcut keys
	public static final KeyStroke KEYSTROKE_LOCK = KeyStroke.getKeyStroke("ctrl S");

	public static final KeyStroke KEYSTROKE_FILL = KeyStroke.getKeyStroke("ctrl 1");	
	
	public static final KeyStroke KEYSTROKE_RENAME = KeyStroke.getKeyStroke("F2");
	
	public static final KeyStroke KEYSTROKE_SHOW2D = KeyStroke.getKeyStroke("ctrl 2");	
	
	public static final KeyStroke KEYSTROKE_SHOW3D = KeyStroke.getKeyStroke("ctrl 3");
	
	public static final KeyStroke KEYSTROKE_CHOOSECOLOR = KeyStroke.getKeyStroke("F3");	
	
	/**
	 * Used only by save, which hands the whole save operation to this menu.
	 */
	private final GeometraMenu geometraMenu;

	/**
	 * This method constructs the main functions bar.
	 * 
	 * @param infoPane the JLabels below the drawing panes
	 * @param treePane the JTree with all imported drawings
	 * @param pdfTabs the JTabbedPane with all visible pages
	 * @param treeTab the directory on the left side where the JTree is positioned
	 */
	public ButtonPane(InfoPanel infoPane, JTreePDFPane treePane,
			BlueprintTab pdfTabs, TreeTab treeTab, GeometraMenu geometraMenu) {

		this.geometraMenu = geometraMenu;
		
		// this is the Observer side of the pattern. When registered here,
		// the notification are sent from the GeometraSubject.
		this.geoSubject.addObserver(this);
		
		// The vertical box stacks the button row above the full-width separator that is added at
		// the end of the constructor.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// Left-aligned flow keeps the controls in the order they are added below and wraps them
		// when the window is narrow.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		this.saveButton.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_SAVEBUTTON"));
		this.help.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_HELP") + " (" + helpKey + ")");
		this.rotateL.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_ROTATE_LEFT"));
		// Shortcut tooltips append the key string in parentheses, so the undo tooltip reads as
		// TOOLTIP_UNDO's text followed by " (ctrl Z)".
		this.undo.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_UNDO") + " (" + undoKey + ")");
		this.redo.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_REDO") + " (" + redoKey + ")");	
		this.rotateR.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra")
				.getString("TOOLTIP_ROTATE_RIGHT"));		
		this.zoomTextField.setDocument(new GeometraDocument(GeometraDocument.ZOOM));
		// Narrow 22 by 32 buttons, matching the 32-pixel height given to the separators below.
		this.increase.setPreferredSize(new Dimension(22,32));
		this.decrease.setPreferredSize(new Dimension(22,32));
		// Exactly two fraction digits, so a value of 1.5 is formatted as 1.50, using the default
		// locale's decimal separator.
		this.skalstockFormat.setMinimumFractionDigits(2);
		this.skalstockFormat.setMaximumFractionDigits(2);
		this.skalstockTextField = new JFormattedTextField(this.skalstockFormat);
		this.skalstockTextField.setColumns(4);
		// setDocument replaces the field's content, so it must come before setText. Reversing the
		// two lines would lose the initial text.
		this.skalstockTextField.setDocument(new GeometraDocument(GeometraDocument.NUMERIC));
		// The initial text uses a comma as decimal separator.
		this.skalstockTextField.setText("1,00");
		// Not editable, so the shown value changes only through setSkalstockText and update.
		this.skalstockTextField.setEditable(false);
		
		JLabel skalstockLabel = new JLabel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SCALE_DRAWING"));
		skalstockLabel.setLabelFor(this.skalstockTextField);
		
		this.zoomToggle.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_ZOOM"));
		this.move.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_MOVE"));
		this.hole.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_HOLE")
				+ " (" + holeKey + ")");
		this.text.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_TEXTBUTTON"));
		this.standard.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_STANDARD")
				 + " (" + standardKey + ")");
		this.fitToScreen.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_FULL_SCREEN")
				+ " (" + fullscreenKey + ")");
		this.dot.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_DOT") + " (" + dotKey + ")");
		this.line.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_LINE")
				+ " (" + lineKey + ")");
		this.measure.setToolTipText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOOLTIP_MEASURE")
				+ " (" + measureKey + ")");
		
		// listeners
		this.saveButton.addActionListener(this);
		this.undo.addActionListener(this);
		this.redo.addActionListener(this);
		this.rotateL.addActionListener(this);
		this.rotateR.addActionListener(this);
		// One listener serves both zoom buttons and Enter in the zoom field. These three sources
		// never reach this pane's own actionPerformed.
		ZoomFieldListener zfl = new ZoomFieldListener();
		this.increase.addActionListener(zfl);
		this.decrease.addActionListener(zfl);
		this.zoomTextField.addActionListener(zfl);
		this.move.addActionListener(this);
		this.dot.addActionListener(this);
		this.line.addActionListener(this);
		this.zoomToggle.addActionListener(this);
		this.measure.addActionListener(this);
		this.fitToScreen.addActionListener(this);
		this.standard.addActionListener(this);
		this.hole.addActionListener(this);
		this.printpdf.addActionListener(this);
		this.text.addActionListener(this);
		this.help.addActionListener(this);
		
		// Every added separator uses the same 5 by 32 size as its siblings, keeping one row
		// height.
		JSeparator sep1 = new JSeparator(SwingConstants.VERTICAL);
		sep1.setPreferredSize(new Dimension(5,32));
		JSeparator sep2 = new JSeparator(SwingConstants.VERTICAL);
		sep2.setPreferredSize(new Dimension(5,32));
		JSeparator sep3 = new JSeparator(SwingConstants.VERTICAL);
		sep3.setPreferredSize(new Dimension(5,32));
		JSeparator sep4 = new JSeparator(SwingConstants.VERTICAL);
		sep4.setPreferredSize(new Dimension(5,32));
		JSeparator sep5 = new JSeparator(SwingConstants.VERTICAL);
		sep5.setPreferredSize(new Dimension(5,32));
		JSeparator sep6 = new JSeparator(SwingConstants.VERTICAL);
		sep6.setPreferredSize(new Dimension(5,32));		

		// add components
		buttonPanel.add(this.saveButton);
		// Left to right: file and view tools, undo and redo, the zoom group, the drawing tools,
		// the scale field, then print and help.
		buttonPanel.add(this.rotateL);
		buttonPanel.add(this.rotateR);
		buttonPanel.add(this.move);
		buttonPanel.add(sep3);
		buttonPanel.add(this.undo);
		buttonPanel.add(this.redo);
		buttonPanel.add(sep2);
		buttonPanel.add(this.zoomToggle);
		buttonPanel.add(this.decrease);
		buttonPanel.add(this.zoomTextField);
		buttonPanel.add(this.increase);
		buttonPanel.add(this.fitToScreen);
		buttonPanel.add(sep4);
		// Dot and line are added through their drop-down wrappers rather than as bare toggles.
		buttonPanel.add(this.dotbutton);
		buttonPanel.add(this.lineButton);
		buttonPanel.add(this.measure);
		buttonPanel.add(this.hole);
		buttonPanel.add(this.text);
		buttonPanel.add(this.standard);
		buttonPanel.add(sep5);
		buttonPanel.add(skalstockLabel);
		buttonPanel.add(this.skalstockTextField);
		buttonPanel.add(sep6);
		buttonPanel.add(this.printpdf);
		buttonPanel.add(this.help);
		// The fake labels have no text, so nothing is shown. They still have to sit in the
		// window's component tree, because Swing only fires WHEN_IN_FOCUSED_WINDOW bindings for
		// components inside a showing window.
		buttonPanel.add(this.fakeFillLabel);
		buttonPanel.add(this.fakeShow2dLabel);		
		buttonPanel.add(this.fakeShow3dLabel);
		buttonPanel.add(this.fakeLockLabel);
		buttonPanel.add(this.fakeRenameLabel);
		buttonPanel.add(this.fakeChooseColorLabel);
		add(buttonPanel);
		add(new JSeparator());
		
		// Called only after skalstockTextField has been created, since disableButtons dereferences
		// it.
		disableButtons();
		
		installKeys();
		

		// add toggle buttons
		this.toggleGroup.add(this.line);
		// In the group, selecting any one of these eight toggles deselects the others. The filled
		// look is separate from selection, so actionPerformed and setSelection manage the fill.
		this.toggleGroup.add(this.hole);
		this.toggleGroup.add(this.text);
		this.toggleGroup.add(this.move);
		this.toggleGroup.add(this.measure);
		this.toggleGroup.add(this.zoomToggle);
		this.toggleGroup.add(this.standard);
		this.toggleGroup.add(this.dot);
	}

	/**
	 * This is a method that holds code for installing keyboard shortcuts. There
	 * are fake JLabels with corresponding shortcut keys that executes actions
	 * from the GeometraPopupMenu.
	 */
	private void installKeys()
	{
		// Each drawing shortcut repeats the matching toggle branch of actionPerformed:
		// setSelection, then a session start. No click event is involved, so the button's selected
		// state changes only through setSelection.
		Action textAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.text);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.TEXT);					
			}
		};

		Action holeAction = new AbstractAction() {

			private static final long serialVersionUID = -2367173137017084715L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.hole);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.HOLE);					
			}
		};		
		
		// The measure shortcut starts the SQUARE session, the same one the measure button starts.
		Action measureAction = new AbstractAction() {

			private static final long serialVersionUID = -2350091350637606440L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.measure);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.SQUARE);					
			}
		};		
		
		
		Action standardAction = new AbstractAction() {

			private static final long serialVersionUID = 1435070524098786909L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.standard);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.SELECT);					
			}
		};				
		
		Action lineAction = new AbstractAction() {

			private static final long serialVersionUID = 7991139536828879119L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.line);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.LINE);					
			}
		};		
		
		
		// same method as is called when you push the fullscreen button
		Action fitToScreenAction = new AbstractAction() {
			private static final long serialVersionUID = 820031277558081327L;

			@Override
			public void actionPerformed(ActionEvent e) {
				fitToScreen();
			}
		};
		
		// same method as is called when you push the help button
		Action helpAction = new AbstractAction() {
			private static final long serialVersionUID = -5679123886756407210L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// opens the help page in the browser
				showHelp();
			}
		};

		// The undo and redo shortcuts call the same private methods as their buttons, so both
		// paths behave identically.
		Action undoAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				undo();	
			}

		};

		Action redoAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				redo();	
			}
		};
		
		Action dotAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setSelection(ButtonPane.this.dot);
				ButtonPane.this.machine.startSession(PaintingStateMachine.Session.DOT);					
			}
		};
		
		// following Actions delegate to the static instance of the popup menu
		Action fakeFillAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The fill, 2D, 3D, lock and rename calls pass this pane to the popup menu;
				// chooseColor is the only one that takes no argument.
				Geometra.GEOMETRA_POPUP_MENU.fillDrawings(ButtonPane.this);
			}
		};
		
		Action  fakeShow2dAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Geometra.GEOMETRA_POPUP_MENU.showTwoDimensions(ButtonPane.this);
			}
		};
		
		Action  fakeShow3dAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Geometra.GEOMETRA_POPUP_MENU.showThreeDimensions(ButtonPane.this);
			}
		};

		Action fakeLockAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Geometra.GEOMETRA_POPUP_MENU.lockDrawing(ButtonPane.this);
			}
		};
		
		Action fakeRenameAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Geometra.GEOMETRA_POPUP_MENU.renameDrawing(ButtonPane.this);
			}
		};
		
		Action fakeChooseColorAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Geometra.GEOMETRA_POPUP_MENU.chooseColor();
			}
		};

		// Placing the fill label's ActionMap entry before its InputMap entry has no effect. What
		// counts is that each name string matches on the same component.
		this.fakeFillLabel.getActionMap().put("fakeFillAction", fakeFillAction);
		
		// WHEN_IN_FOCUSED_WINDOW lets each key fire while any component in the window has focus,
		// not only the button itself.
		this.line.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(lineKey), "line");
		this.undo.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(undoKey), "undo");
		this.redo.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(redoKey), "redo");
		this.fitToScreen.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(fullscreenKey), "fitToScreen");
		this.help.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(helpKey), "help");
		this.dot.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(dotKey), "dot");
		this.measure.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(measureKey), "measure");
		this.hole.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(holeKey), "hole");
		this.text.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(textKey), "text");
		this.standard.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(standardKey), "standard");
		

		// Popup-menu shortcuts are bound on the invisible labels, not on buttons, because these
		// actions have no toolbar button.
		this.fakeFillLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_FILL, "fakeFillAction");
		this.fakeShow2dLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_SHOW2D, "fakeShow2dAction");
		this.fakeShow3dLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_SHOW3D, "fakeShow3dAction");
		this.fakeLockLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_LOCK, "fakeLockAction");
		this.fakeRenameLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_RENAME, "fakeRenameAction");		
		this.fakeChooseColorLabel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEYSTROKE_CHOOSECOLOR, "fakeChooseColorAction");	

		this.fakeShow2dLabel.getActionMap().put("fakeShow2dAction", fakeShow2dAction);	
		this.fakeShow3dLabel.getActionMap().put("fakeShow3dAction", fakeShow3dAction);
		this.fakeLockLabel.getActionMap().put("fakeLockAction", fakeLockAction);
		this.fakeRenameLabel.getActionMap().put("fakeRenameAction", fakeRenameAction);
		this.fakeChooseColorLabel.getActionMap().put("fakeChooseColorAction", fakeChooseColorAction);		
		// Names such as "help" must equal the InputMap names above on the same component. A
		// mismatch leaves the key without an action and no error is raised.
		this.help.getActionMap().put("help", helpAction);
		this.fitToScreen.getActionMap().put("fitToScreen", fitToScreenAction);
		this.dot.getActionMap().put("dot", dotAction);
		this.line.getActionMap().put("line", lineAction);
		this.measure.getActionMap().put("measure", measureAction);
		this.hole.getActionMap().put("hole", holeAction);
		this.standard.getActionMap().put("standard", standardAction);
		this.redo.getActionMap().put("redo", redoAction);
		this.undo.getActionMap().put("undo", undoAction);
		this.text.getActionMap().put("text", textAction);
	}
	
	/**
	 * Delegates Observer pattern.
	 */
	private void undo()
	{
		// Delegates to the shared GeometraSubject singleton; this pane keeps no undo history of
		// its own.
		this.geoSubject.undo();
	}
	
	/**
	 * Delegates Observer pattern.
	 */
	private void redo()
	{
		this.geoSubject.redo();
	}	
	
	/**
	 * Fits the current view to the screen and updates the zoom field.
	 */
	private void fitToScreen()
	{
		// Fits the page height to the window. That changes the scale, so the zoom field is then
		// reread from the manager's current scale.
		this.manager.setFitView(DocumentViewController.PAGE_FIT_WINDOW_HEIGHT, TabManager.Fit.SINGLE_FIT);
		updateZoomField();
	}
	
	/**
	 * Opens the help file in the desktop browser.
	 */
	private void showHelp()
	{
		// The help location comes from the HELP_FILE bundle key. A malformed value raises
		// URISyntaxException and a browse failure raises IOException; both show the exception
		// message in an error dialog.
		Desktop dt = Desktop.getDesktop();
		try {
			dt.browse(new URI(ResourceBundle.getBundle("se/norvetra/Geometra").getString("HELP_FILE")));
		} catch (IOException e1) {
			Geometra.showErrorDialog(e1.getMessage());
		} catch (URISyntaxException e1) {
			Geometra.showErrorDialog(e1.getMessage());
		}
	}	
	
	/**
	 * Only used when user pushes buttons in this UI. Keyboard shortcuts are
	 * installed elsewhere.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatch is by source type: plain buttons run one-shot commands and toggle buttons start
		// a painting session. Sources are matched with equals against the fields, so an unlisted
		// source falls through with no effect.
		if (e.getSource() instanceof JButton) {
			JButton buttonPressed = (JButton) e.getSource();
			if (buttonPressed.equals(this.saveButton)) {
				save();
			}
			else if (buttonPressed.equals(this.rotateL)) {
				this.manager.rotateLeft();
			} 
			else if (buttonPressed.equals(this.rotateR)) {
				this.manager.rotateRight();
			} 
			else if (buttonPressed.equals(this.fitToScreen)) {
				fitToScreen();
			}
			else if(buttonPressed.equals(this.undo)) {
				this.undo();
			}
			else if (buttonPressed.equals(this.redo)) {
				this.redo();
			} 
			else if (buttonPressed.equals(this.printpdf))
			{
				this.printpdf();
			}
			else if(buttonPressed.equals(this.help))
			{
				this.showHelp();
			}
		} 
		else if (e.getSource() instanceof JToggleButton) {
			JToggleButton buttonPressed = (JToggleButton) e.getSource();
			// The fill follows the selected state so the chosen tool looks pressed. setSelection
			// then clears the fill of the previously active toggle.
			if (buttonPressed.isSelected()) {				
				buttonPressed.setContentAreaFilled(true);
			} else {
				buttonPressed.setContentAreaFilled(false);
			}
			
			// the following lines are controlling the sessions for the PaintingStateMachine
			if (buttonPressed.equals(this.move)) {
				// Move starts the FREE session. Move and zoomToggle are the two toggles with no
				// keyboard shortcut.
				setSelection(this.move);
				this.machine.startSession(PaintingStateMachine.Session.FREE);				
			} else if (buttonPressed.equals(this.measure)) {
				setSelection(this.measure);
				this.machine.startSession(PaintingStateMachine.Session.SQUARE);
			} else if (buttonPressed.equals(this.standard)) {
				setSelection(this.standard);
				this.machine.startSession(PaintingStateMachine.Session.SELECT);					
			} else if (buttonPressed.equals(this.dot)) {
				setSelection(this.dot);
				this.machine.startSession(PaintingStateMachine.Session.DOT);					
			}
			else if (buttonPressed.equals(this.line)) {
				setSelection(this.line);
				this.machine.startSession(PaintingStateMachine.Session.LINE);					
			}
			else if (buttonPressed.equals(this.zoomToggle))
			{
				setSelection(this.zoomToggle);
				this.machine.startSession(PaintingStateMachine.Session.ZOOM);
			}
			else if (buttonPressed.equals(this.hole))
			{
				setSelection(this.hole);
				this.machine.startSession(PaintingStateMachine.Session.HOLE);
			}
			else if (buttonPressed.equals(this.text))
			{
				setSelection(this.text);
				this.machine.startSession(PaintingStateMachine.Session.TEXT);
			}
		} 
		else if (e.getSource() instanceof JFormattedTextField) {
			this.skalstockTextField = (JFormattedTextField) e.getSource();
			double skalstockDouble = ((Number) this.skalstockTextField.getValue()).doubleValue();

			this.geoSubject.updateRealDistance(new Double(skalstockDouble), this);
		}
	}

	/**
	 * Besides enabling the controls and refreshing the zoom field, this makes standard the active
	 * tool. It is selected and filled, recorded as recentToggle so the next setSelection call
	 * unfills it, and the SELECT session is started.
	 */
	public void activateButtons() {
		this.saveButton.setEnabled(true);
		this.undo.setEnabled(true);
		this.redo.setEnabled(true);
		this.rotateL.setEnabled(true);
		this.rotateR.setEnabled(true);
		this.zoomToggle.setEnabled(true);
		this.fitToScreen.setEnabled(true);
		this.increase.setEnabled(true);
		this.decrease.setEnabled(true);
		this.measure.setEnabled(true);
		this.move.setEnabled(true);
		this.standard.setEnabled(true);
		this.dot.setEnabled(true);
		this.line.setEnabled(true);
		this.hole.setEnabled(true);
		this.text.setEnabled(true);
		this.skalstockTextField.setEnabled(true);
		this.zoomTextField.setEnabled(true);
		updateZoomField();
		this.standard.setSelected(true);
		this.standard.setContentAreaFilled(true);
		recentToggle = this.standard;
		this.machine.startSession(PaintingStateMachine.Session.SELECT);
	}

	/**
	 * Called from the constructor, so the controls start disabled until activateButtons is called.
	 */
	public void disableButtons() {
		this.saveButton.setEnabled(false);
		this.undo.setEnabled(false);
		this.redo.setEnabled(false);
		this.rotateL.setEnabled(false);
		this.rotateR.setEnabled(false);
		this.hole.setEnabled(false);
		this.text.setEnabled(false);
		this.rotateR.setEnabled(false);
		this.zoomToggle.setEnabled(false);
		this.fitToScreen.setEnabled(false);
		this.increase.setEnabled(false);
		this.decrease.setEnabled(false);
		this.measure.setEnabled(false);
		this.move.setEnabled(false);
		this.standard.setEnabled(false);
		this.dot.setEnabled(false);
		this.line.setEnabled(false);
		this.skalstockTextField.setEnabled(false);
		this.zoomTextField.setEnabled(false);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Sets the text of the zoom field.
	 */
	public void setScaleText(String scaleText)
	{
		// Writes the text as given. Unlike updateZoomField, no formatting through scaleToString is
		// applied.
		this.zoomTextField.setText(scaleText);
	}
	
	/**
	 * THis method is used to turn the colors on the selected JToggleButtons on
	 * and off
	 * 
	 * @param jtb the selected JToggleButton
	 */
	protected void setSelection(JToggleButton jtb)
	{
		// if the button isn't the same
		if ( recentToggle != null && !recentToggle.equals(jtb) && jtb != null)
		{
			// Example: with standard active, pressing F6 calls setSelection(line). Line becomes
			// selected and filled, standard loses its fill, and recentToggle becomes line. A
			// second call with line changes nothing.
			jtb.setSelected(true);
			jtb.setContentAreaFilled(true);
			recentToggle.setContentAreaFilled(false);	
		}
		
		// Assigned even when the branch above was skipped. With recentToggle null, the call just
		// records jtb without filling it, and a null jtb resets recentToggle to null.
		recentToggle = jtb;
	}

	public void setSkalstockText(String skalstockText)
	{
		// Sets the scale text as given, through the field's NUMERIC document.
		this.skalstockTextField.setText(skalstockText);
	}

	/**
	 * Updates the zoom field and the scale field when the observed subject
	 * reports a change.
	 */
	@Override
	public void update(BlueprintSubject.Action action, Object ob, Object source) {
		System.out.println("action: " + action);
		switch(action)
		{
			// PAGE_SWITCH may carry a page, a drawing (its parent page is used) or a whole
			// blueprint (the manager's active page is used). For any other object the zoom field
			// is left unchanged, but the scale field is still refreshed.
			case PAGE_SWITCH:
				if ( ob instanceof BlueprintPage )
				{
					BlueprintPage page = (BlueprintPage)ob;
					updateZoomField(page);
				}
				else if ( ob instanceof GeometraDrawing )
				{
					GeometraDrawing gd = (GeometraDrawing)ob;
					updateZoomField(gd.getParent());
				}
				else if ( ob instanceof Blueprint )
				{
					updateZoomField(this.geoManager.getActivePage());
				}
				
				// The double is turned into a string by concatenation, so 2.5 shows as "2.5". The
				// color then shows whether a real distance is set.
				this.skalstockTextField.setText(""+this.geoManager.getRealDistance());			
				updateScaleColor();
				break;
			case ZOOM_UPDATE:
				updateZoomField();
				break;
			// Only a newly added Blueprint recolors the scale field; its text is left as it is.
			case ADD:
				if ( ob instanceof Blueprint )
				{
					updateScaleColor();
				}
				break;
			// A ScaleDrawing update shows that drawing's own real distance, not the manager's
			// value.
			case UPDATE:
				if ( ob instanceof ScaleDrawing )
				{
					ScaleDrawing sd = (ScaleDrawing)ob;
					double d = sd.getRealDistance();
					this.skalstockTextField.setText(""+d);
					updateScaleColor();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * This method colors the skalstockTextField green when the real distance
	 * has been set and red otherwise.
	 */
	private void updateScaleColor()
	{
		// Reads the manager singleton on each call, so the color matches the state at call time.
		if (GeometraManager.getInstance().isRealDistanceSet()) {
			this.skalstockTextField.setBackground(Color.GREEN);
		} else {
			this.skalstockTextField.setBackground(Color.RED);
		}
	}
	
	/**
	 * Formats the scale of the given page. The overload with no argument below uses the manager's
	 * current scale.
	 */
	private void updateZoomField(BlueprintPage page)
	{
		this.zoomTextField.setText(GeometraUtilities.scaleToString(this.manager.getScale(page)));	
	}
	
	private void updateZoomField()
	{
		this.zoomTextField.setText(GeometraUtilities.scaleToString(this.manager.getScale()));		
	}
	
	private void printpdf()
	{
		// The selection decides which drawings are printed and which source file is used. A whole
		// blueprint gives all its pages' drawings, a page gives only its own, and anything else
		// falls back to the selected tree paths.
		Object selectionObject = this.geoManager.getTree().getSelectionObject();
		
		List<GeometraDrawingImpl> lgdi = new LinkedList<GeometraDrawingImpl>();
		String inpdf_filepath = "";
		
		if ( selectionObject instanceof Blueprint )
		{
			Blueprint bp = (Blueprint)selectionObject;

			// The cast to BlueprintImpl is needed only for getFilePath, which supplies the source
			// file passed to the PDF dialog.
			BlueprintImpl bpi = (BlueprintImpl)bp;

			inpdf_filepath = bpi.getFilePath();

			// Pages are indexed from 0 to getNumberOfPages minus one. Drawings are appended page
			// by page, so the list keeps page order.
			for(int i = 0; i < bp.getNumberOfPages(); i++)
			{
				GeometraCollection<GeometraDrawing> drawings = bp.getPage(i).getDrawings();

				for ( GeometraDrawing gd : drawings )
				{
					lgdi.add((GeometraDrawingImpl)gd);
				}
			}
		}
		else if ( selectionObject instanceof BlueprintPage )
		{
			BlueprintPage bpp = (BlueprintPage)selectionObject;

			BlueprintImpl bpi = (BlueprintImpl)bpp.getParent();

			inpdf_filepath = bpi.getFilePath();

			GeometraCollection<GeometraDrawing> drawings = bpp.getDrawings();

			for ( GeometraDrawing gd : drawings )
			{
				lgdi.add((GeometraDrawingImpl)gd);
			}
		}
		else
		{
			try
			{
				GeometraCollection<GeometraDrawing> activeDrawings = new GeometraCollection<GeometraDrawing>();

				// Only drawing nodes are collected, and TotalDrawing nodes are skipped. Example:
				// selecting two drawings and one total yields two entries.
				for ( TreePath tp : this.geoManager.getTree().getSelectedPaths() )
				{
					if ( tp.getLastPathComponent() instanceof GeometraDrawing &&
							!(tp.getLastPathComponent() instanceof TotalDrawing) )
					{
						activeDrawings.add((GeometraDrawing)tp.getLastPathComponent());
					}
				}

				// When no drawing is collected, the method returns before any file dialog appears.
				if ( activeDrawings == null || activeDrawings.size() < 1 )
				{
					return;
				}

				// The source file comes from the first drawing's grandparent (its page, then that
				// page's blueprint). Every collected drawing is passed with that one path.
				BlueprintImpl bpi = (BlueprintImpl)activeDrawings.get(0).getParent().getParent();

				inpdf_filepath = bpi.getFilePath();

				for ( GeometraDrawing gd : activeDrawings )
				{
					lgdi.add((GeometraDrawingImpl)gd);
				}
			}
			catch ( NullPointerException npe )
			{
				// Any NullPointerException raised while collecting is reported to the user as no
				// drawing selected, and printing stops.
				String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_NODRAWINGSELECTEDWHENPRINTING_TITLE");
				String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_NODRAWINGSELECTEDWHENPRINTING_MESSAGE");

				DialogCreator.showInformation(message, title);

				return;
			}
		}	

		JFileChooser fc = new JFileChooser();
		int showSaveDialog = fc.showSaveDialog(Geometra.GEOMETRA_FRAME);

		// Any result other than APPROVE_OPTION, such as cancel or an error, skips printing without
		// notice.
		if ( JFileChooser.APPROVE_OPTION == showSaveDialog )
		{
			File selectedSaveFile = fc.getSelectedFile();

			SnurraPDFDialog spdfd = new SnurraPDFDialog(Geometra.GEOMETRA_FRAME, true);
			try
			{
				String outpdf = selectedSaveFile.getCanonicalPath();
				// ".pdf" is appended when missing. The check is case-sensitive, so "plan" becomes
				// "plan.pdf" and "plan.PDF" becomes "plan.PDF.pdf".
				if ( ! outpdf.endsWith(".pdf") ) outpdf += ".pdf";

				// LowerLeft is the rotation passed for every export started from this toolbar.
				spdfd.set_a_lot_of_stuff(lgdi, inpdf_filepath, outpdf, AbstractPDFWriter.ROTATION.LowerLeft);

				spdfd.setVisible(true);

				// delete the output file unless the dialog finished successfully
				if (spdfd.getReturnStatus() != SnurraPDFDialog.RET_OK) {

					File outputFile = new File(outpdf);
					outputFile.delete();
				}
			}
			catch (IOException ex) {
				// A failure resolving the canonical path is logged only. No dialog is shown and no
				// file is deleted.
				Logger.getLogger(ButtonPane.class.getName()).log(Level.SEVERE, null, ex);
			}
			finally {
				// Runs after success, cancel or IOException alike.
				spdfd.dont_forget_to_dispose_the_last_shown_pdf();
			}
		}
	}

	private void save() {
		// The whole save operation is handled by the menu.
		geometraMenu.saveProject();		
	}

		
	/**
	 * This is a class used to keep track of actions made within
	 * the zoomTextField component
	 */
	private class ZoomFieldListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e) {
			if ( e.getSource() instanceof JButton )
			{
				JButton button = (JButton)e.getSource();
				// Each zoom button changes the manager's zoom first and then rereads its scale
				// into the field, so the field always shows the manager's value.
				if ( button.equals(increase) )
				{
					manager.zoomIncrease();
					updateZoomField();
				}
				else if ( button.equals(decrease) )
				{
					manager.zoomDecrease();
					updateZoomField();	
				}
			}
			else if ( e.getSource() instanceof JTextField )
			{
				JTextField textField = (JTextField)e.getSource();
				String scaleText = textField.getText();
				// The text only has to contain a percent sign for the last character to be
				// dropped, so "150%" becomes "150"; the sign is expected at the end. An empty
				// field returns without touching the zoom or the text.
				if ( scaleText.contains("%") )
				{
					scaleText = scaleText.substring(0, scaleText.length()-1);
				}
				else if ( scaleText.length() == 0 )
				{
					return;
				}
				// The text is parsed as a plain decimal number, so "150" becomes 150.0 and is
				// passed to the manager as a float. Text that is no number restores the field.
				Double textDouble;
				try {
					textDouble = new Double(scaleText);
				} catch (NumberFormatException ex) {
					// Rereading from the manager discards the bad text. For example, "%" alone
					// leaves an empty string, which fails to parse and ends up here.
					updateZoomField();
					return;
				}
				manager.setUserZoom(textDouble.floatValue());
				// Rereads the scale so the field shows the manager's formatted value, not the
				// typed text.
				updateZoomField();
			}
		}
	
	}	
}
