package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Slope dialog: the user gives the slope angle in degrees and ticks the measures it applies to.
 * A measure taken on the plan is divided by the cosine of the angle to give the sloped measure,
 * so the formula is for example "/cos(30)".
 */
public class VinkelDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final JSpinner angleSpinner = new JSpinner(new SpinnerNumberModel(30.0, 0.0, 89.0, 1.0));
	private final JCheckBox areaBox = new JCheckBox();
	private final JCheckBox lengthBox = new JCheckBox();
	private final JCheckBox volumeBox = new JCheckBox();
	private final JCheckBox wallBox = new JCheckBox();
	private final JButton okButton = new JButton();
	private final JButton cancelButton = new JButton();
	private boolean ok = false;

	public VinkelDialog(Frame parent, boolean modal) {
		super(parent, modal);
		ResourceBundle rb = ResourceBundle.getBundle("se/norvetra/Geometra");
		setTitle(rb.getString("TOOLBARDIM2_TILT_BUTTON"));
		areaBox.setText(rb.getString("LABEL_TOOLBAR_AREA"));
		lengthBox.setText(rb.getString("LABEL_TOOLBAR_LENGTH"));
		volumeBox.setText(rb.getString("LABEL_TOOLBAR_VOLUME"));
		wallBox.setText(rb.getString("LABEL_TOOLBAR_WALLSURFACE"));
		areaBox.setSelected(true);
		okButton.setText(rb.getString("BUTTON_OK"));
		cancelButton.setText(rb.getString("BUTTON_CANCEL"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel center = new JPanel(new GridLayout(0, 1));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel anglePanel = new JPanel(new BorderLayout(5, 5));
		anglePanel.add(new JLabel(rb.getString("VINKELDIALOG_ANGLE")), BorderLayout.CENTER);
		anglePanel.add(angleSpinner, BorderLayout.EAST);
		center.add(anglePanel);
		center.add(areaBox);
		center.add(lengthBox);
		center.add(volumeBox);
		center.add(wallBox);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(center, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Takes a typed angle that has not been committed yet.
			angleSpinner.commitEdit();
		} catch (ParseException pe) {
			// The last valid angle stays.
		}
		ok = e.getSource() == okButton;
		setVisible(false);
		dispose();
	}

	/**
	 * True when the dialog was closed with OK.
	 */
	public boolean isOk() {
		return ok;
	}

	/**
	 * The modifier for the given angle, e.g. "/cos(30)" or "/cos(22.5)".
	 */
	public String getFormula() {
		double angle = ((Number) angleSpinner.getValue()).doubleValue();
		String a = angle == Math.rint(angle) ? String.valueOf((long) angle) : String.valueOf(angle);
		return "/cos(" + a + ")";
	}

	public boolean isArea() {
		return areaBox.isSelected();
	}

	public boolean isLength() {
		return lengthBox.isSelected();
	}

	public boolean isVolume() {
		return volumeBox.isSelected();
	}

	public boolean isWall() {
		return wallBox.isSelected();
	}
}
