/*
 * Drives the output features of a fully built main window on a two-page plan, with an area A1, a
 * line L1 whose length modifier is *2, and a total Sum. All tests share the one window, tree and
 * toolbar set up once in openPlanWithDrawings, and they reach their widgets through the
 * resource-bundle texts and field names. Work on Swing objects runs on the event thread through
 * invokeAndWait. A modal dialog is opened with clickLater and then found by polling in showing,
 * because a blocked event thread would stall invokeAndWait. Tests that change a shared drawing or
 * setting put it back in a finally block.
 */
package se.norvetra.geometra.gui.panels;

import static se.norvetra.geometra.GeometraTestSupport.isReady;
import static se.norvetra.geometra.GeometraTestSupport.find;
import static se.norvetra.geometra.GeometraTestSupport.first;
import static se.norvetra.geometra.GeometraTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.PageViewComponent;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;
import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.core.BlueprintImpl;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.export.StructuredExport;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.geometra.printpdf.AbstractPDFWriter;
import se.norvetra.geometra.printpdf.PrintPDF2;
import se.norvetra.gui.StartupScreen;
import se.norvetra.network2.ApplicationType;

/**
 * Jobs 23-27 (copy a value, export the selection, export schemas, print, options) on a plan whose
 * first page holds an area A1 and a line L1 (length modifier *2), with a total Sum of both. The
 * main window is built as a calling program builds it, with its own export listener.
 */
public class OutputJobsTest {

	/**
	 * Button texts and tool tips are looked up in this bundle, so the tests follow whatever locale
	 * it resolves to.
	 */
	private static final ResourceBundle RB = ResourceBundle.getBundle("se/norvetra/Geometra");
	/**
	 * Every list that the recorder listener receives, in order; it is static and shared, so a test
	 * clears it before reading it.
	 */
	private static final List<List<GeometraDrawing>> received = new ArrayList<List<GeometraDrawing>>();
	/**
	 * The expected clipboard for schema 0 with two decimals and a decimal comma. L1's length 21,21
	 * is its measured 10,61 doubled, while its wall surface, 10,61 × 2,50 = 26,52, uses the
	 * unmodified length. Sum adds both drawings: 18,51 + 21,21 = 39,73 and 46,28 + 26,52 = 72,80.
	 */
	private static final String TABLE = "plan.pdf\n"
			+ "Page1\tA1\tL1\t\n"
			+ "Area\t12,50\t0,00\t\n"
			+ "Length\t18,51\t21,21\t\n"
			+ "Volume\t31,25\t0,00\t\n"
			+ "Wall surface\t46,28\t26,52\t\n"
			+ "Height\t2,50\t2,50\t\n"
			+ "\n"
			+ "\tSum\t\n"
			+ "Area\t12,50\t\n"
			+ "Length\t39,73\t\n"
			+ "Volume\t31,25\t\n"
			+ "Wall surface\t72,80\t\n"
			+ "Height\t0,00\t\n";
	private static File server;
	private static JFrame frame;
	private static JComponent page;
	private static ToolbarDimensions2 panel;

	@BeforeClass
	public static void openPlanWithDrawings() throws Exception {
		server = GeometraTestSupport.tempDir("server");
		// Points server storage at a temporary folder, which the schema test then checks for the
		// stored .exportschema file.
		System.setProperty("geometra.server.dir", server.getPath());
		File save = GeometraTestSupport.tempDir("save");
		GeometraConfiguration.putSavePath(save.getPath());
		GeometraConfiguration.putOpenPath(save.getPath());
		GeometraConfiguration.putNDecimals(2);
		StartupScreen.init(null, ApplicationType.Geometra, Geometra.window_icon.getImage());
		// Signs in through the startup screen before the window is built, as the program does at
		// start.
		StartupScreen.performLogin();
		StartupScreen.nullify();
		final ExportListener recorder = new ExportListener() {
			public void export(List<GeometraDrawing> list, StructuredExport header) {
				received.add(list);
			}

			// The name under which the schema list shows this listener, since names collects each
			// listener's toString.
			public String toString() {
				return "Recorder";
			}
		};
		final File pdf = GeometraTestSupport.makePdf(GeometraTestSupport.tempDir("pdf"), "plan.pdf", 2);
		// The frame, the Geometra view inside it and the opened plan are all created on the event
		// thread in one step, so the finds that follow see a complete window.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			new Geometra(frame, Collections.singletonList(recorder));
			frame.setSize(1200, 800);
			frame.setVisible(true);
			TabManager.getInstance().openPDF(pdf, find(frame, ButtonPane.class), find(frame, InfoPanel.class));
		});
		page = (JComponent) find(frame, PageViewComponent.class);
		panel = find(frame, ToolbarDimensions2.class);
		// The measure tool's three points become A1, and the line's two points become L1.
		draw("TOOLTIP_MEASURE", 100, 100, 300, 100, 300, 200);
		draw("TOOLTIP_LINE", 100, 300, 400, 300);
		final JTextField lengthMod = field(panel, "längdTextField1");
		SwingUtilities.invokeAndWait(() -> {
			lengthMod.setText("*2");
			// setText fires no key events, so a KEY_RELEASED for the last typed character is
			// dispatched as the end of typing.
			lengthMod.dispatchEvent(new KeyEvent(lengthMod, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_2, '2'));
		});
		GeometraCollection<GeometraDrawing> members = new GeometraCollection<GeometraDrawing>();
		for (GeometraDrawing gd : GeometraManager.getInstance().getActivePage().getDrawings()) {
			// The page's scale drawing is left out, so Sum holds only A1 and L1.
			if (!(gd instanceof ScaleDrawing)) {
				members.add(gd);
			}
		}
		TotalDrawing sum = new TotalDrawing(members);
		sum.setDescription("Sum");
		// A null source is passed because no GUI component triggers this addition; flushEdt then
		// lets the tree show Sum before any test selects it.
		GeometraSubject.getInstance().add(sum, null);
		GeometraTestSupport.flushEdt();
	}

	/** Job 23: a row's export button copies its value with the chosen schema's decimal sign. */
	@Test
	public void aPanelRowCopiesItsValue() throws Exception {
		select("A1");
		choose(0);
		// The toolbar shows the value with a dot, while the copied value uses the comma of schema
		// 0.
		assertEquals("12.50", ((JTextField) field(panel, "areaTextField2")).getText());
		click(field(panel, "areaButton"));
		assertEquals("12,50", clipboard());
	}

	/** Job 24: the clipboard table, totals in a block of their own. */
	@Test
	public void exportCopiesTheSelectionAsATable() throws Exception {
		select("A1", "L1", "Sum");
		choose(0);
		exportAll();
		assertEquals(TABLE, clipboard());
	}

	/** Job 24: the decimal sign goes into the values only, so a dot in a name stays. */
	@Test
	public void exportKeepsTheDotInADrawingName() throws Exception {
		select("A1");
		choose(0);
		GeometraDrawing a1 = (GeometraDrawing) find(frame, JTree.class).getSelectionPath().getLastPathComponent();
		// The rename goes straight onto the tree's node, and the finally block restores "A1"
		// because later tests select it by that name.
		a1.setDescription("A1.b");
		try {
			exportAll();
			assertTrue(clipboard(), clipboard().startsWith("plan.pdf\nPage1\tA1.b\t\nArea\t12,50\t\n"));
		} finally {
			a1.setDescription("A1");
		}
	}

	/**
	 * Job 24: the three Robot schemas paste into the focused window: as text, as Excel formulas
	 * that keep the modifiers, and one line per drawing.
	 */
	@Test
	public void robotSchemasPasteIntoTheFocusedField() throws Exception {
		select("A1", "L1", "Sum");
		final JTextArea sheet = new JTextArea(20, 60);
		final JFrame other = new JFrame("sheet");
		SwingUtilities.invokeAndWait(() -> {
			other.add(sheet);
			other.pack();
			other.setVisible(true);
			sheet.requestFocus();
		});
		try {
			// Robot keystrokes go to whichever window owns the focus, so this waits up to ten
			// seconds for the sheet to own it before exporting.
			long end = System.currentTimeMillis() + 10000;
			while (!sheet.isFocusOwner() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue("the sheet has the focus", sheet.isFocusOwner());
			assertEquals(TABLE, pasted(sheet, 1));
			// Schema 2 writes formulas and keeps the modifier as text, so L1's length is =10,61*2
			// and not the product.
			assertTrue(pasted(sheet, 2).startsWith("plan.pdf\nPage1\tA1\tL1\t\nArea\t=12,50\t=0,00\t\nLength\t=18,51\t=10,61*2\t\n"));
			// Schema 3 writes one row per drawing, with the totals in a block of their own under a
			// repeated header.
			assertEquals("plan.pdf\n"
					+ "Page1\tArea\tLength\tVolume\tWall surface\tHeight\n"
					+ "A1\t=12,50\t=18,51\t=31,25\t=46,28\t=2,50\t\n"
					+ "L1\t=0,00\t=10,61*2\t=0,00\t=26,52\t=2,50\t\n"
					+ "\n"
					+ "\tArea\tLength\tVolume\tWall surface\tHeight\n"
					+ "Sum\t=12,50\t=39,73\t=31,25\t=72,80\t=0,00\t\n", pasted(sheet, 3));
		} finally {
			other.dispose();
		}
	}

	/** Job 24: the text-file exporter writes a .txt beside the chosen name. */
	@Test
	public void textExporterWritesATxtFile() throws Exception {
		select("A1", "L1", "Sum");
		// Schema 4 asks for a file name through a chooser, so the answer is queued before the
		// export button is pressed.
		choose(4);
		File file = new File(GeometraTestSupport.tempDir("txt"), "values");
		answerFileChooser(file);
		exportAll();
		List<String> lines = Files.readAllLines(new File(file.getPath() + ".txt").toPath());
		assertEquals(5, lines.size());
		assertEquals("Page1;Area;Length;Volume;Wall surface;Height", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("A1;=12,5;=18,5"));
		// The pattern allows any further digits after 10,6 but requires the *2 modifier to follow
		// them.
		assertTrue(lines.get(2), lines.get(2).matches("L1;=0,0;=10,6\\d*\\*2;.*"));
		assertEquals("Sum;Area;Length;Volume;Wall surface;Height", lines.get(3));
		assertTrue(lines.get(4), lines.get(4).startsWith("Sum;=12,5;=39,7"));
	}

	/** Job 24: a text file that cannot be written is reported, not taken as exported. */
	@Test
	public void textExporterReportsAFileItCannotWrite() throws Exception {
		select("A1");
		choose(4);
		// The parent folder "missing" is never created, so writing values.txt fails.
		answerFileChooser(new File(GeometraTestSupport.tempDir("txt"), "missing/values"));
		// The error dialog is modal, so the click is only queued and the dialog is awaited with
		// showing.
		clickLater(button(panel, RB.getString("TOOLBARDIM2_EXPORTBUTTON")));
		JOptionPane error = showing(JOptionPane.class);
		assertTrue(String.valueOf(error.getMessage()).contains("values.txt"));
		click(button(error, "OK"));
	}

	/** Job 24: a calling program's listener, passed to new Geometra(frame, listeners). */
	@Test
	public void aCallersListenerReceivesTheSelection() throws Exception {
		select("L1", "Sum");
		// Index 5 of the Options list is the recorder given to new Geometra; the list's toString
		// shows the drawings by their names.
		choose(5);
		received.clear();
		exportAll();
		assertEquals(1, received.size());
		assertEquals("[L1, Sum]", received.get(0).toString());
	}

	/**
	 * Job 25: a schema made with NewExportSchemaDialog is stored through the server, comes back in
	 * a new panel (as at a restart), is chosen and used, and is removed again.
	 */
	@Test
	public void exportSchemasAreCreatedKeptChosenAndRemoved() throws Exception {
		OptionDialog2 options = openOptions();
		ExportCreatorPanel schemas = find(options, ExportCreatorPanel.class);
		// NewExportSchemaDialog is modal, so it is opened with clickLater and its form is filled
		// in on the event thread.
		clickLater(button(schemas, RB.getString("STR_CREATE")));
		final ExportCreatorPanel form = find(showing(ExportCreatorPanel.NewExportSchemaDialog.class), ExportCreatorPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) field(form, "nameField")).setText("Mine");
			((JComboBox<?>) field(form, "CopyPastejComboBox")).setSelectedIndex(2);
			((JComboBox<?>) field(form, "vert_horijComboBox")).setSelectedIndex(1);
			((JComboBox<?>) field(form, "decijComboBox")).setSelectedIndex(0);
			button(form, RB.getString("STR_CREATE")).doClick();
		});
		assertTrue(new File(server, ".exportschema").isFile());
		// A panel built from scratch reads the schemas again, as at a restart, so finding "Mine"
		// there shows that the stored file holds it.
		assertTrue(names(restartedSchemas()).contains("Mine"));

		final JList<?> list = find(schemas, JList.class);
		// The new schema follows the six listeners at indexes 0 to 5, and selecting it in the list
		// also stores 6 as the configured export listener.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(6));
		assertEquals(6, GeometraConfiguration.getExportListener());
		select("A1");
		exportAll();
		// in the new form's row order, one line per drawing, with "." for decimals
		assertEquals("plan.pdf\nPage1\tArea\tHeight\tVolume\tWall surface\tLength\n"
				+ "A1\t12.50\t2.50\t31.25\t46.28\t18.51\t\n", clipboard());

		click(button(schemas, RB.getString("STR_REMOVE")));
		assertFalse(names(schemas).contains("Mine"));
		// Removal is checked both in the open panel and in a freshly built one, so the stored copy
		// is gone too.
		assertFalse(names(restartedSchemas()).contains("Mine"));
		click(button(options, RB.getString("BUTTON_CANCEL")));
	}

	/** Job 25: the schema panel opens on a calling program's own listener. */
	@Test
	public void schemaPanelOpensOnACallersListener() throws Exception {
		final ExportListener own = (list, header) -> {
		};
		// Built on the event thread because it is a Swing component; with only the caller's
		// listener passed, that listener is the selection.
		SwingUtilities.invokeAndWait(() -> assertEquals(own, new ExportCreatorPanel(Collections.singletonList(own), null).getSelectedExportListener()));
	}

	/**
	 * Job 26: the print button writes the selected drawings and their labels onto their page, in
	 * the rotation chosen in SnurraPDFDialog.
	 */
	@Test
	public void printWritesTheSelectedDrawingsOntoTheirPage() throws Exception {
		select("A1", "L1");
		File file = new File(GeometraTestSupport.tempDir("print"), "print");
		answerFileChooser(file);
		// Print first opens the file chooser answered above and then SnurraPDFDialog, which is
		// modal, so the click is only queued.
		clickLater(field(find(frame, ButtonPane.class), "printpdf"));
		final SnurraPDFDialog dialog = showing(SnurraPDFDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) field(dialog, "rotationBox")).setSelectedItem(AbstractPDFWriter.ROTATION.UpperLeft);
			button(dialog, RB.getString("BUTTON_OK")).doClick();
		});
		PdfReader pdf = new PdfReader(file.getPath() + ".pdf");
		assertEquals(1, pdf.getNumberOfPages());
		String text = PdfTextExtractor.getTextFromPage(pdf, 1);
		for (String label : new String[] { "plan.pdf page 1", "12.50", "7.07", "3.54", "10.61" }) {
			assertTrue(label + " in " + text, text.contains(label));
		}
		// A1 was drawn at y 100 to 200 on the screen; on the 842-point page, measured from the
		// bottom, that is 742 down to 642.
		float areaLabelY = start(pdf, "12.50").get(Vector.I2);
		// drawn 100-200 points below the top of the 842 point high page, as on the screen
		assertTrue("area label at y " + areaLabelY, areaLabelY > 642 && areaLabelY < 742);
	}

	/** Job 26: an offset set on the writer moves a text drawing as far as the shapes. */
	@Test
	public void anOffsetMovesTheTextWithTheShapes() throws Exception {
		TextDrawing note = new TextDrawing(GeometraManager.getInstance().getActivePage());
		note.addPoint(new Point(100, 100));
		note.setDescription("Note");
		// The plan's file path is read from the blueprint two levels above the note, the PDF that
		// the writer draws onto.
		String plan = ((BlueprintImpl) note.getParent().getParent()).getFilePath();
		Vector[] at = new Vector[2];
		for (int i = 0; i < 2; i++) {
			File out = new File(GeometraTestSupport.tempDir("offset"), "out.pdf");
			PrintPDF2 writer = new PrintPDF2();
			// The first pass prints with offset 0, 0 and the second with 30, 40; the difference
			// between the two label positions must equal the offset.
			writer.setOffset(30 * i, 40 * i);
			writer.printPDF_pages_only(Collections.singletonList(note), plan, out.getPath(), AbstractPDFWriter.ROTATION.LowerLeft);
			at[i] = start(new PdfReader(out.getPath()), "Note");
		}
		assertEquals(30, at[1].get(Vector.I1) - at[0].get(Vector.I1), 0.01);
		assertEquals(40, at[1].get(Vector.I2) - at[0].get(Vector.I2), 0.01);
	}

	/** Where the baseline of the last text on page 1 that holds label starts. */
	private static Vector start(PdfReader pdf, final String label) throws Exception {
		// A one-element array lets the anonymous listener hand its result back; each later match
		// overwrites the earlier one.
		final Vector[] at = new Vector[1];
		new PdfReaderContentParser(pdf).processContent(1, new RenderListener() {
			public void renderText(TextRenderInfo info) {
				if (info.getText().contains(label)) {
					at[0] = info.getBaseline().getStartPoint();
				}
			}

			public void beginTextBlock() {
			}

			public void endTextBlock() {
			}

			public void renderImage(ImageRenderInfo info) {
			}
		});
		// Fails with the label as its message when no text on page 1 contains it.
		assertTrue(label, at[0] != null);
		return at[0];
	}

	/** Job 27: Options are stored with java.util.prefs and applied when OK is pressed. */
	@Test
	public void optionsAreStoredAndAppliedAtOnce() throws Exception {
		final File folder = new File(GeometraTestSupport.tempDir("options"), "projects");
		final OptionDialog2 options = openOptions();
		try {
			SwingUtilities.invokeAndWait(() -> {
				((JTextField) field(options, "fontsizeField")).setText("14");
				((JTextField) field(options, "ndecimalField")).setText("3");
				((JTextField) field(options, "saveTextField")).setText(folder.getPath());
				((JTextField) field(options, "openTextField")).setText(folder.getPath());
				// This click leaves the sound off, as the playSound check below shows; the finally
				// block turns it back on.
				button(options, RB.getString("LABEL_SOUND_ON")).doClick();
			});
			// The color chooser is modal, so it is opened with clickLater and answered on the
			// event thread.
			clickLater(button(options, RB.getString("STR_COLOR")));
			final GeometraColorChooser chooser = showing(GeometraColorChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setColor(Color.BLUE);
				button(SwingUtilities.getWindowAncestor(chooser), RB.getString("BUTTON_OK")).doClick();
			});
			click(button(options, RB.getString("BUTTON_OK")));

			Preferences prefs = Preferences.userNodeForPackage(GeometraConfiguration.class);
			assertEquals(14, prefs.getInt("pdfFontSize", 0));
			assertEquals(3, prefs.getInt("nDecimals", 0));
			assertEquals(folder.getPath(), prefs.get("savePath", null));
			assertEquals(folder.getPath(), prefs.get("openPath", null));
			assertFalse(prefs.getBoolean("playSound", true));
			assertEquals(Color.BLUE.getRGB(), prefs.getInt("projectColor", 0));

			// Pressing OK applies the settings at once: the folder exists, the project color is
			// set, and the toolbar shows three decimals.
			assertTrue(folder.isDirectory());
			assertEquals(Color.BLUE, GeometraProperties.getProjectColor());
			select("A1");
			assertEquals("12.500", ((JTextField) field(panel, "areaTextField2")).getText());
		} finally {
			// Decimals and sound go back to what the other tests expect, and updateSettings
			// applies that to the open window.
			GeometraConfiguration.putNDecimals(2);
			GeometraConfiguration.putSoundOn();
			SwingUtilities.invokeAndWait(() -> Geometra.updateSettings());
		}
	}

	private static OptionDialog2 openOptions() throws Exception {
		for (Component c : frame.getJMenuBar().getComponents()) {
			// Searches every menu's popup for the Options item; a menu without it yields null and
			// is skipped. The click waits on the event thread, so the Options dialog it opens is
			// not modal.
			AbstractButton item = button(((JMenu) c).getPopupMenu(), RB.getString("ADVANCEMENU_ITEM_OPTIONS"));
			if (item != null) {
				click(item);
			}
		}
		OptionDialog2 options = ((GeometraMenu) frame.getJMenuBar()).getOptionDialog2();
		assertTrue(options.isShowing());
		return options;
	}

	/** Clears the sheet, exports through schema index and waits for what the Robot pastes. */
	private static String pasted(final JTextArea sheet, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> sheet.setText(""));
		choose(index);
		exportAll();
		long end = System.currentTimeMillis() + 10000;
		// Robot typing arrives asynchronously, so this polls for up to ten seconds until some text
		// appears, then reads it on the event thread.
		while (sheet.getText().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> text[0] = sheet.getText());
		return text[0];
	}

	private static void exportAll() throws Exception {
		click(button(panel, RB.getString("TOOLBARDIM2_EXPORTBUTTON")));
	}

	/** Chooses the export listener at this place of the Options list. */
	private static void choose(final int index) throws Exception {
		// Sets the export schema through the Options dialog, whose list index is the same one that
		// getExportListener returns.
		SwingUtilities.invokeAndWait(() -> ((GeometraMenu) frame.getJMenuBar()).getOptionDialog2().setSelectedExportListener(index));
	}

	/** The schema list as a new start builds it. */
	private static ExportCreatorPanel restartedSchemas() throws Exception {
		final ExportCreatorPanel[] schemas = new ExportCreatorPanel[1];
		SwingUtilities.invokeAndWait(() -> schemas[0] = new ExportCreatorPanel());
		return schemas[0];
	}

	private static List<String> names(ExportCreatorPanel schemas) {
		List<String> names = new ArrayList<String>();
		for (ExportListener el : schemas.getAllPossibleExportListener()) {
			names.add(el.toString());
		}
		return names;
	}

	private static String clipboard() throws Exception {
		// Throws if the clipboard holds no text.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** Picks a tool by its tool tip and clicks the points on the page, the last one twice. */
	private static void draw(String tip, int... xy) throws Exception {
		click(button(frame, RB.getString(tip)));
		for (int i = 0; i < xy.length; i += 2) {
			// Each point is pressed once, then the last point is pressed again with a click count
			// of 2 to finish the drawing.
			press(xy[i], xy[i + 1], 1);
		}
		press(xy[xy.length - 2], xy[xy.length - 1], 2);
	}

	private static void press(final int x, final int y, final int count) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			// Press and release carry the same time and go straight to the page component, so no
			// real mouse or screen position is involved.
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t, 0, x, y, count, false, MouseEvent.BUTTON1));
		});
	}

	/** Selects the first tree rows with these names, as Ctrl+clicks do. */
	private static void select(final String... names) throws Exception {
		final JTree tree = find(frame, JTree.class);
		SwingUtilities.invokeAndWait(() -> {
			List<TreePath> paths = new ArrayList<TreePath>();
			List<String> wanted = new ArrayList<String>(Arrays.asList(names));
			// getRowCount is read again each pass, so rows revealed by expandRow are visited too;
			// wanted.remove takes out one name per match, so only the first row with a repeated
			// name is chosen.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
				TreePath path = tree.getPathForRow(row);
				if (wanted.remove(path.getLastPathComponent().toString())) {
					paths.add(path);
				}
			}
			// Any name still in wanted had no row, so the message lists the missing ones.
			assertTrue("rows " + wanted, wanted.isEmpty());
			tree.clearSelection();
			tree.setSelectionPaths(paths.toArray(new TreePath[0]));
		});
	}

	private static void click(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** Clicks a button that opens a modal dialog. */
	private static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** Answers the next file chooser with this file, from another thread. */
	private static void answerFileChooser(final File file) {
		// Runs on its own thread because the chooser appears only after a click that is still
		// blocked in its modal dialog; the answer itself is given on the event thread.
		new Thread(() -> {
			try {
				final JFileChooser chooser = showing(JFileChooser.class);
				SwingUtilities.invokeLater(() -> {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** Waits up to ten seconds for a showing dialog that holds a component of this type. */
	private static <T> T showing(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// isReady filters the windows first, and the first window holding the type wins;
				// the loop polls every 50 ms.
				T found = isReady(w) ? find(w, type) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	/** The first button under c whose text or tool tip starts with the given text. */
	private static AbstractButton button(Component c, String text) {
		// Matches on a prefix of either the text or the tool tip, so a bundle label matches a
		// button whose text continues past it.
		return (AbstractButton) first(c, x -> x instanceof AbstractButton
				&& (startsWith(((AbstractButton) x).getText(), text) || startsWith(((AbstractButton) x).getToolTipText(), text)));
	}

	private static boolean startsWith(String s, String text) {
		// A button without text or tool tip has null here, which counts as no match.
		return s != null && s.startsWith(text);
	}
}
