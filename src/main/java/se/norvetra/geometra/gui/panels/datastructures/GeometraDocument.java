package se.norvetra.geometra.gui.panels.datastructures;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Superklass med speciellt dokument. Denna <code>Document</code> accepterar endast inmatning som är
 * globalt tillåtna inom Geometra
 */
public class GeometraDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	public static final String INTEGERS_ONLY = "0123456789";

	public static final String HEIGHT = "0123456789,.#";

	public static final String GEO_MATH = "0123456789,.-+*/()sintaco";

	public static final String NUMERIC = "0123456789,.";

	public static final String ZOOM = "0123456789%";

	private final String acceptedInput;

	public GeometraDocument(String acceptedInput) {
		this.acceptedInput = acceptedInput;
	}

	public GeometraDocument() {
		this(GEO_MATH);
	}

	/** 
	 * Gör nödvändiga kontroller på texten som matas in.
	 * (ogiltiga tecken, hårt mellanslag tillåts)
	 * 
	 * @param offset Den position i föräldern vid vilken innehållet ska sättas in
	 * @param inputStr Strängen som ska sättas in
	 * @param attr Attributet som tillämpas för det nya innehållet
	 */
	@Override
	public void insertString(int offset, String inputStr, AttributeSet attr) throws BadLocationException {
		if (inputStr == null) {
			return;
		}
		// Input is only filtered and inserted when acceptedInput equals one of the five known
		// sets. Any other set makes the document silently reject every insertion.
		if (acceptedInput.equals(GEO_MATH) ||
				acceptedInput.equals(NUMERIC) || 
				acceptedInput.equals(ZOOM) ||
                                acceptedInput.equals(HEIGHT) || 
				acceptedInput.equals(INTEGERS_ONLY)) {
			for (int i = 0; i < inputStr.length(); i++) {
				// A single disallowed character drops the whole string, so nothing is ever partly
				// inserted.
				if (acceptedInput.indexOf(String.valueOf(inputStr.charAt(i))) == -1) {
					char c = inputStr.charAt(i);
					// 160 is the non-breaking space, which is let through even though no set
					// contains it.
					if (c != 160) {
						return;
					}
				}
			}
			super.insertString(offset, inputStr, attr);
		}
	}

}
