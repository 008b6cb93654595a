package se.norvetra.geometra.gui.panels.datastructures;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Denna <code>Document</code> garanterar att endast korrekt
 * aritmetisk inmatning kan göras
 */
public class ToolBarDocument extends GeometraDocument {

	private static final long serialVersionUID = 1L;

	public ToolBarDocument() {
		super();
	}

	@Override
	public void insertString(int offset, String inputStr, AttributeSet attr) {
		// Första tecknet måste vara en räkneoperator
		if (offset == 0 && inputStr.length() > 0) {
			char firstChar = inputStr.charAt(0);
			if (!(firstChar == '*' || firstChar == '/' || firstChar == '+' ||
					  firstChar == '-')) {
				return;
			}
		}
		try {
			super.insertString(offset, inputStr, attr);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
}
