/*
 * Shows one labelled calculation row. A check box with the given name sits beside a label for the
 * original text, and below them are an input field with a ToolBarDocument, a read-only result
 * field and an export button. updateResult fills both fields, formatting the number with
 * Geometra.standardFormat and clearing a field when its value is null. The export button puts the
 * result text on the system clipboard. It then uses a Robot to press Alt+Tab and Ctrl+V, so the
 * text is pasted into the window reached by Alt+Tab.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.ClipboardSender;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.GeometraButton;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.geometra.gui.panels.datastructures.ToolBarDocument;
import se.norvetra.images.IconLoader;

public final class ToolBarField extends JPanel {

	private String labelName;
	private static final long serialVersionUID = 1L;

	private final ClipboardSender clipboardSender = new ClipboardSender();
	private final JTextField
	inputTextField = new JTextField(6);
	/**
	 * Width is the configured number of decimals plus 7 columns. For example, 2 decimals give 9
	 * columns. updateDecimalSettings recomputes this when the setting changes.
	 */
	private JTextField resultTextField = new JTextField(GeometraConfiguration.getNDecimals() + 7);
	private final JLabel outputLabel = new JLabel();
	private final JCheckBox panelNameCheckBox;
	private final ImageIcon icon = IconLoader.getIcon("/se/norvetra/geometra/gui/panels/toolbar/icons/export.png");
	private final JButton sendButton = new GeometraButton(icon);
	private final PlainDocument singleDoc = new ToolBarDocument();
	private JTreePDFPane treePane;

	public void updateDecimalSettings(){
		resultTextField.setColumns(GeometraConfiguration.getNDecimals()+7);
	}
	
	public void addInputListener(KeyListener listener) {
		inputTextField.addKeyListener(listener);
	}

	// Copies the result to the clipboard, switches window with Alt+Tab and pastes with Ctrl+V
	MouseListener sendListener = new MouseAdapter() {

		@Override
		public void mousePressed(MouseEvent e) {

			// Reacts only when the press comes from the send button.
			if (e.getSource() == sendButton) {
				String text = resultTextField.getText();
				// The clipboard is filled before any keys are sent, so Ctrl+V pastes this text.
				clipboardSender.sendToSystemClipboard(text);

				// Keys are released in reverse order of pressing, with 5 ms between events. If the
				// Robot cannot be created, the AWTException is printed and the text stays on the
				// clipboard without being pasted.
				try {
					Robot robot = new Robot();

					robot.keyPress(KeyEvent.VK_ALT);
					robot.delay(5);
					robot.keyPress(KeyEvent.VK_TAB);
					robot.delay(5);
					robot.keyRelease(KeyEvent.VK_TAB);
					robot.delay(5);
					robot.keyRelease(KeyEvent.VK_ALT);
					robot.delay(5);
					robot.keyPress(KeyEvent.VK_CONTROL);
					robot.delay(5);
					robot.keyPress(KeyEvent.VK_V);
					robot.delay(5);
					robot.keyRelease(KeyEvent.VK_V);
					robot.delay(5);
					robot.keyRelease(KeyEvent.VK_CONTROL);
					robot.delay(5);

				} catch (AWTException ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	public ToolBarField(final String name, JTreePDFPane treePane) {
		// Two rows, with columns added as needed: the check box row goes on top and the input and
		// result row below it.
		super(new GridLayout(2, 0));
		this.treePane = treePane;
		this.labelName = name;
		setPreferredSize(new Dimension(170, 57));
		this.panelNameCheckBox = new JCheckBox(labelName);
		// Starts checked. isSelected reports this box.
		panelNameCheckBox.setSelected(true);
		inputTextField.setDocument(singleDoc);
		resultTextField.setEditable(false);

		sendButton.setToolTipText(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("STR_EXPORT")
				+ " " + labelName);
		sendButton.setPreferredSize(new Dimension(24, 24));
		sendButton.addMouseListener(sendListener);



		JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		checkBoxPanel.add(panelNameCheckBox);
		checkBoxPanel.add(outputLabel);

		// The input and result fields share extra width equally through weight 1, while the button
		// keeps its 24 by 24 size through weight 0.
		JPanel resultPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.weightx = 1.0;
		resultPanel.add(inputTextField, c);
		c.gridx = 1;
		c.weightx = 1.0;
		resultPanel.add(resultTextField, c);
		c.gridx = 2;
		c.weightx = 0.0;
		resultPanel.add(sendButton, c);

		this.add(checkBoxPanel);
		this.add(resultPanel);

	}

	protected final JTextField getModField() {
		return inputTextField;
	}

	protected JTextField getResultField() {
		return resultTextField;
	}

	public String getResultFieldText() {
		return resultTextField.getText();
	}

	public boolean isSelected() {
		return panelNameCheckBox.isSelected();
	}

	protected void setModText(String str) {
		inputTextField.setText(str);
	}

	public void setOriginalText(String string) {
		outputLabel.setText(string);
	}

	public void setResult(String s) {
		resultTextField.setText(s);
	}

	/**
	 * A null result empties the result field, and a null resultMod empties the input field.
	 */
	public void updateResult(Double result, String resultMod) {

		if (result == null) {
			resultTextField.setText("");
		} else {
			String formattedResult = Geometra.standardFormat.format(result);
			resultTextField.setText(formattedResult);
		}

		if (resultMod == null) {
			inputTextField.setText("");
		} else {
			inputTextField.setText(resultMod);
		}

	}
}
