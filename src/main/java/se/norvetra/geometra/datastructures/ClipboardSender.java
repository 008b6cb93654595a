package se.norvetra.geometra.datastructures;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Used for copying strings to {@link Clipboard}
 */
public class ClipboardSender implements ClipboardOwner {

	/**
	 * Left empty because nothing has to happen when another owner replaces the clipboard contents.
	 * sendToSystemClipboard registers this object as the owner.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * Makes {@code text} to a {@link StringSelection} and sends
	 * it to system clipboard
	 * @param text
	 */
	public void sendToSystemClipboard(String text) {
		// Getting the system clipboard in Java
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		// Making the variable text into transferable type
		Transferable transferableText = new StringSelection(text);

		// Setting the clipboard's content to that of the string selection
		clipboard.setContents(transferableText, this);
	}
}
