package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.util.GraphicsRenderingHints;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.printpdf.AbstractPDFWriter;
import se.norvetra.geometra.printpdf.PrintPDF2;

/**
 * Print dialog. Each change of rotation or opacity writes the output PDF with PrintPDF2 and shows
 * its first page, so the user can pick the rotation that puts the drawings on their place. OK
 * keeps the written file (return status RET_OK); otherwise the caller deletes it.
 */
public class SnurraPDFDialog extends JDialog implements ActionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;
	/** Longest side of the preview in pixels. */
	private static final float PREVIEW_SIZE = 500f;

	private final JComboBox<AbstractPDFWriter.ROTATION> rotationBox = new JComboBox<AbstractPDFWriter.ROTATION>(AbstractPDFWriter.ROTATION.values());
	private final JSpinner areaOpacity = new JSpinner(new SpinnerNumberModel(30, 0, 100, 10));
	private final JSpinner lineOpacity = new JSpinner(new SpinnerNumberModel(100, 0, 100, 10));
	private final JSpinner textOpacity = new JSpinner(new SpinnerNumberModel(100, 0, 100, 10));
	private final JLabel preview = new JLabel();
	private final JButton okButton = new JButton();
	private final JButton cancelButton = new JButton();

	private List<GeometraDrawingImpl> drawings;
	private String inpdf;
	private String outpdf;
	private Document shownPdf = null;
	private int returnStatus = RET_CANCEL;

	public SnurraPDFDialog(Frame parent, boolean modal) {
		super(parent, modal);
		ResourceBundle rb = ResourceBundle.getBundle("se/norvetra/Geometra");
		setTitle(rb.getString("SNURRAPDF_TITLE"));
		okButton.setText(rb.getString("BUTTON_OK"));
		cancelButton.setText(rb.getString("BUTTON_CANCEL"));

		JPanel settings = new JPanel(new GridLayout(0, 2, 5, 5));
		settings.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		settings.add(new JLabel(rb.getString("SNURRAPDF_ROTATION")));
		settings.add(rotationBox);
		settings.add(new JLabel(rb.getString("SNURRAPDF_AREA_OPACITY")));
		settings.add(areaOpacity);
		settings.add(new JLabel(rb.getString("SNURRAPDF_LINE_OPACITY")));
		settings.add(lineOpacity);
		settings.add(new JLabel(rb.getString("SNURRAPDF_TEXT_OPACITY")));
		settings.add(textOpacity);
		JPanel west = new JPanel(new BorderLayout());
		west.add(settings, BorderLayout.NORTH);

		JScrollPane previewPane = new JScrollPane(preview);
		previewPane.setPreferredSize(new Dimension((int) PREVIEW_SIZE + 20, (int) PREVIEW_SIZE + 20));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(west, BorderLayout.WEST);
		add(previewPane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		rotationBox.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		areaOpacity.addChangeListener(this);
		lineOpacity.addChangeListener(this);
		textOpacity.addChangeListener(this);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Sets what to print and where, selects the start rotation and writes the first preview.
	 */
	public void set_a_lot_of_stuff(List<GeometraDrawingImpl> drawings, String inpdf, String outpdf,
			AbstractPDFWriter.ROTATION rot) {
		this.drawings = drawings;
		this.inpdf = inpdf;
		// Selected while outpdf is still unset, so the combo's event writes nothing yet.
		rotationBox.setSelectedItem(rot);
		this.outpdf = outpdf;
		writeAndShow();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == rotationBox) {
			writeAndShow();
		} else {
			if (e.getSource() == okButton) {
				writeAndShow();
				returnStatus = RET_OK;
			}
			setVisible(false);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		writeAndShow();
	}

	/**
	 * RET_OK (1) after OK, else RET_CANCEL (0).
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Releases the document behind the preview; call it once the dialog is done.
	 */
	public void dont_forget_to_dispose_the_last_shown_pdf() {
		if (shownPdf != null) {
			shownPdf.dispose();
			shownPdf = null;
		}
	}

	/**
	 * Writes outpdf with the current settings and shows its first page. The file is read into
	 * memory, so the preview holds no open file.
	 */
	private void writeAndShow() {
		if (outpdf == null) {
			return;
		}
		PrintPDF2 writer = new PrintPDF2();
		writer.setOpacity(((Number) areaOpacity.getValue()).intValue(),
				((Number) lineOpacity.getValue()).intValue(), ((Number) textOpacity.getValue()).intValue(),
				GeometraConfiguration.getFontSize(), false);
		writer.printPDF_pages_only(drawings, inpdf, outpdf,
				(AbstractPDFWriter.ROTATION) rotationBox.getSelectedItem());
		dont_forget_to_dispose_the_last_shown_pdf();
		preview.setIcon(null);
		try {
			byte[] bytes = Files.readAllBytes(new File(outpdf).toPath());
			shownPdf = new Document();
			shownPdf.setByteArray(bytes, 0, bytes.length, null);
			PDimension size = shownPdf.getPageDimension(0, 0f);
			float scale = PREVIEW_SIZE / (float) Math.max(size.getWidth(), size.getHeight());
			preview.setIcon(new ImageIcon(shownPdf.getPageImage(0, GraphicsRenderingHints.SCREEN,
					Page.BOUNDARY_CROPBOX, 0f, scale)));
		} catch (Exception ex) {
			Logger.getLogger(SnurraPDFDialog.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
