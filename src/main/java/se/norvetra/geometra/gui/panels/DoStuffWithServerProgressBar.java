/*
 * Stacks two text rows above a progress bar inside a 10-pixel empty border. Callers set the range
 * with setMax and then report progress with setValue.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress of a server transfer: a heading (setText), the item being handled (setText2) and a bar
 * counting from 0 to setMax.
 */
public class DoStuffWithServerProgressBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The labels start as a single space rather than empty text, so each row keeps its text height
	 * before any text is set.
	 */
	private final JLabel label = new JLabel(" ");
	private final JLabel label2 = new JLabel(" ");
	private final JProgressBar bar = new JProgressBar();

	public DoStuffWithServerProgressBar() {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Shows completion as a percent string; for example, value 3 with max 12 shows 25%.
		bar.setStringPainted(true);
		add(label, BorderLayout.NORTH);
		add(label2, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setText2(String text) {
		label2.setText(text);
	}

	public void setMax(int max) {
		bar.setMaximum(max);
	}

	public void setValue(int value) {
		bar.setValue(value);
	}
}
