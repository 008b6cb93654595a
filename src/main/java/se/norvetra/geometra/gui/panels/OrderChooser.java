package se.norvetra.geometra.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.norvetra.geometra.export.ExportSchema;
import se.norvetra.images.IconLoader;

/**
 * A preview of the export layout. It holds one InnerPanel per ExportSchema.Row, and the array
 * order in ip_vec is the export order returned by getOrder.
 */
public class OrderChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * b goes straight to setVisible, so true shows the move buttons and false hides them.
	 */
	public void deActivate(boolean b) {
		for (InnerPanel ip : ip_vec)
			ip.hideButtons(b);
	}

	/**
	 * Sets the order in which the data will be presented in
	 * 
	 * @param rowOrder
	 */
	public void setRowOrder(ExportSchema.Row[] rowOrder) {
		// The new array takes its length from rowOrder, so an order with fewer or repeated rows
		// shrinks the panel set or shows one panel twice. A null rowOrder throws.
		InnerPanel[] ip = new InnerPanel[rowOrder.length];
		for (int i = 0; i < ip.length; i++) {
			// Each lookup searches the current ip_vec, so every lookup has to finish before ip_vec
			// is replaced on the next line.
			ip[i] = find(rowOrder[i]);
		}
		ip_vec = ip;
		buildMe();
	}

	/**
	 * Finds a specific InnerPanel based on the ExportSchema.Row given
	 * 
	 * @param row
	 * @return
	 */
	private InnerPanel find(ExportSchema.Row row) {
		// A row with no matching panel falls back to the first panel instead of null. If several
		// panels match, the last one wins.
		InnerPanel temp = ip_vec[0];
		for (int i = 0; i < ip_vec.length; i++)
			if (ip_vec[i].getRow().equals(row))
				temp = ip_vec[i];
		return temp;
	}

	// XXX INSTANCE VARIABLES

	// INNERPANELS, a set of forms
	InnerPanel[] ip_vec = new InnerPanel[7];

	// VERTICAL?
	boolean vertical = true;

	// KEEP FORMS?
	boolean keepFormulas = false;

	// THESE THREEVISIBLE?
	boolean pageNameVisible = true;
	boolean headerVisible = true;
	boolean drawingNameVisible = true;
	String deci = ".";
	JLabel pdfName;

	// CONSTRUCTOR
	public OrderChooser() {
		// A JLabel is not opaque by default and would not paint its background. Overriding
		// isOpaque lets the light grey show.
		this.pdfName = new JLabel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_PDF_NAME")) {
			@Override
			public boolean isOpaque() {
				return true;
			}

			private static final long serialVersionUID = 1L;
		};
		this.pdfName.setBackground(Color.LIGHT_GRAY);

		// Creates different panels realted to the real world schema, presenting
		// their names
		this.ip_vec[0] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_TITLE"),
				ExportSchema.Row.DRAWING_NAMES, this, deci, fakeStrings.RUBRIK,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		this.ip_vec[1] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_AREA"),
				ExportSchema.Row.AREA, this, deci, fakeStrings.VÄRDE,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		this.ip_vec[2] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_HEIGHT"),
				ExportSchema.Row.HEIGHT, this, deci, fakeStrings.VÄRDE,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		this.ip_vec[3] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_VOLUME"),
				ExportSchema.Row.VOLUME, this, deci, fakeStrings.VÄRDE,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		this.ip_vec[4] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_WALL_SURFACE"),
				ExportSchema.Row.WALLSURFACE, this, deci, fakeStrings.VÄRDE,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		this.ip_vec[5] = new InnerPanel(ResourceBundle.getBundle(
				"se/norvetra/Geometra").getString("DIM_LENGTH"),
				ExportSchema.Row.LENGTH, this, deci, fakeStrings.VÄRDE,
				keepFormulas, pageNameVisible, headerVisible,
				drawingNameVisible);
		// The row count has no resource key, so its header is the enum's own toString.
		this.ip_vec[6] = new InnerPanel(ExportSchema.Row.NUMBER_OF_DRAWING
				.toString(), ExportSchema.Row.NUMBER_OF_DRAWING, this, deci,
				fakeStrings.ANTAL, keepFormulas, pageNameVisible,
				headerVisible, drawingNameVisible);

		buildMe();
	}
	
	public void setPDFNameVisible(boolean visible){
		if(visible){
			pdfName.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIM_PDF_NAME"));
		}else{
			// A single space instead of empty text keeps the label at one line of height, so the
			// panels below do not shift. The fakeStrings texts return " " for the same reason.
			pdfName.setText(" ");
		}
	}

	/**
	 * Sets the visibility of the drawing name, that is if "Drawing 1" is visible or not
	 * @param drawingNameVisible
	 */
	void setDrawingNameVisible(boolean drawingNameVisible) {
		this.drawingNameVisible = drawingNameVisible;
		for (InnerPanel ip : this.ip_vec)
			ip.setDrawingNameVisible(drawingNameVisible);
		buildMe();
	}

	/**
	 * Sets the visibility of the header, such as "AREA, PAGE, HEIGHT, etc"
	 * @param headerVisible
	 */
	void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
		for (InnerPanel ip : this.ip_vec)
			ip.setHeaderVisible(headerVisible);
		buildMe();
	}

	/**
	 * Sets the visibility of the page name, such as "Page 1"
	 * @param pageNameVisible
	 */
	public void setPageNameVisible(boolean pageNameVisible) {
		this.pageNameVisible = pageNameVisible;
		for (InnerPanel ip : this.ip_vec)
			ip.setPageNameVisible(pageNameVisible);
		buildMe();
	}

	/**
	 * Sets the decimal sign to use, if "." or ","
	 * @param deci
	 */
	public void setDecimalSign(String deci) {
		this.deci = deci;
		for (InnerPanel ip : this.ip_vec)
			ip.setDecimalSign(deci);
		buildMe();
	}

	/**
	 * If the formulas should be kept in the values instead of being evaluated
	 * @param keepFormulas
	 */
	public void setKeepFormulas(boolean keepFormulas) {
		this.keepFormulas = keepFormulas;
		for (InnerPanel ip : this.ip_vec)
			ip.setKeepFormulas(keepFormulas);
		buildMe();
	}

	/**
	 * Sets the string that will be placed before a value
	 * 
	 * @param in
	 */
	public void setBeforeValue(String in) {
		// The prefix is stored only in each panel and not in a field here.
		for (InnerPanel ip : this.ip_vec)
			ip.setBeforeValue(in);
		buildMe();
	}

	/**
	 * Gets the order of how the data is arranged
	 * 
	 * @return
	 */
	public ExportSchema.Row[] getOrder() {
		// This is a fresh array, so callers can change it without reordering the panels.
		ExportSchema.Row[] row = new ExportSchema.Row[this.ip_vec.length];
		for (int i = 0; i < this.ip_vec.length; i++)
			row[i] = this.ip_vec[i].getRow();
		return row;
	}

	/**
	 * Changes the layout from vertical to horizontal
	 * 
	 * @param vertical
	 */
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
		for (InnerPanel ip : this.ip_vec)
			ip.setVertical(!vertical);
		buildMe();
	}

	/**
	 * Moves the innerpanel 'ip' left in the arrangement
	 * 
	 * @param ip
	 */
	private void MoveMeLeft(InnerPanel ip) {
		int pos = -1;
		for (int i = 0; i < this.ip_vec.length; i++) {
			// Components keep identity equality, so this matches the exact panel instance. The
			// last match wins if it appears twice.
			if (this.ip_vec[i].equals(ip))
				pos = i;
		}
		// The first panel cannot move further left. pos is -1 when ip is not in ip_vec, and either
		// case leaves the order unchanged but still rebuilds.
		if (pos > 0 && pos < this.ip_vec.length) {
			InnerPanel temp = this.ip_vec[pos];
			this.ip_vec[pos] = this.ip_vec[pos - 1];
			this.ip_vec[pos - 1] = temp;
		}
		buildMe();
	}

	/**
	 * Moves the innerpanel 'ip' right in the arrangement
	 * 
	 * @param ip
	 */
	private void MoveMeRight(InnerPanel ip) {
		int pos = -1;
		for (int i = 0; i < this.ip_vec.length; i++) {
			if (this.ip_vec[i].equals(ip))
				pos = i;
		}
		// The last panel cannot move further right, so the swap only happens below length - 1.
		if (pos > -1 && pos < this.ip_vec.length - 1) {
			InnerPanel temp = this.ip_vec[pos];
			this.ip_vec[pos] = this.ip_vec[pos + 1];
			this.ip_vec[pos + 1] = temp;
		}
		buildMe();
	}

	/**
	 * Builds the panel and then lets the layoutmanager arrange the panels
	 */
	private void buildMe() {
		// Every rebuild re-adds the same panels from scratch in the current ip_vec order. Without
		// removeAll, the panels would be added a second time.
		this.removeAll();

		if (this.vertical) {
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;
			// The name label sits in row 0 with zero weight, so it keeps its preferred height. The
			// panel grid in row 1 takes all extra space.
			this.add(pdfName, gbc);
			JPanel temp = new JPanel();
			temp.setLayout(new GridLayout(this.ip_vec.length, 1));
			for (InnerPanel ip : this.ip_vec)
				temp.add(ip);
			gbc.gridy = 1;
			gbc.weighty = 1;
			gbc.weightx = 1;
			this.add(temp, gbc);
		} else {
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;
			this.add(pdfName, gbc);
			JPanel temp = new JPanel();
			temp.setLayout(new GridLayout(1, this.ip_vec.length));
			for (InnerPanel ip : this.ip_vec)
				temp.add(ip);
			gbc.gridy = 1;
			gbc.weighty = 1;
			gbc.weightx = 1;
			this.add(temp, gbc);
		}

		// The children changed, so the layout must be redone and the panel repainted before the
		// new order shows.
		this.revalidate();
		this.repaint();
	}

	// / ICONS TO USE AS BUTTONS
	private ImageIcon right_icon = IconLoader
			.getIcon("/org/tangoProject/medium/go-next.png");
	private ImageIcon left_icon = IconLoader
			.getIcon("/org/tangoProject/medium/go-previous.png");
	private ImageIcon up_icon = IconLoader
			.getIcon("/org/tangoProject/medium/go-up.png");
	private ImageIcon down_icon = IconLoader
			.getIcon("/org/tangoProject/medium/go-down.png");

	/**
	 * Inner Panel, this keeps the row, the labels and the name of each point
	 * and the buttons to drive it
	 * 
	 */
	class InnerPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;

		/**
		 * The order of components in the InnerPanel, one panel containing
		 * buttons and a JLabel with a name and three JLabels with the value to
		 * show in respecitve order
		 */
		private JComponent[] comps = new JComponent[4];

		/**
		 * The panel that contains the name and the buttons
		 */
		private JPanel button_name_button = new JPanel() {
			@Override
			public boolean isOpaque() {
				return true;
			}

			private static final long serialVersionUID = 1L;
		};

		private JButton left = new JButton(left_icon);
		private JButton right = new JButton(right_icon);
		private JLabel name;
		private OrderChooser oc;
		private ExportSchema.Row row;
		private boolean vertical_ = false;
		private boolean keepFormulas_;
		private String preValue = "", deci_ = "";
		private boolean pageNameVisible;
		private boolean headerVisible;
		private boolean drawingNameVisible;

		/**
		 * Creates a InnerPanel that holds the information
		 * 
		 * @param name
		 * @param row
		 * @param oc
		 * @param deci
		 * @param fs
		 * @param keepFormulas
		 * @param pageNameVisible
		 * @param headerVisible
		 * @param drawingNameVisible
		 */
		InnerPanel(String name, ExportSchema.Row row, OrderChooser oc,
				String deci, fakeStrings fs, boolean keepFormulas,
				boolean pageNameVisible, boolean headerVisible,
				boolean drawingNameVisible) {
			this.name = new JLabel(name);
			this.row = row;
			this.oc = oc;
			this.keepFormulas_ = keepFormulas;
			this.deci_ = deci;

			this.pageNameVisible = pageNameVisible;
			this.headerVisible = headerVisible;
			this.drawingNameVisible = drawingNameVisible;

			this.left.addActionListener(this);
			this.right.addActionListener(this);

			GridBagLayout gbl = new GridBagLayout();
			button_name_button.setLayout(gbl);
			button_name_button.setBackground(Color.LIGHT_GRAY);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.NONE;
			this.button_name_button.add(left, gbc);
			this.button_name_button.add(this.name, gbc);
			this.button_name_button.add(right, gbc);

			this.left.setSize(24, 24);
			this.right.setSize(24, 24);

			// The preferred and maximum sizes keep the buttons at 24x24 under GridBagLayout.
			// setSize alone is replaced at the next layout.
			this.left.setPreferredSize(new Dimension(24, 24));
			this.left.setMaximumSize(new Dimension(24, 24));
			this.right.setPreferredSize(new Dimension(24, 24));
			this.right.setMaximumSize(new Dimension(24, 24));

			// The loop starts at 1 because slot 0 is already taken by the button panel.
			this.comps[0] = this.button_name_button;
			for (int i = 1; i < this.comps.length; i++)
				this.comps[i] = new ChangeAbleTextPanel(fs, i);
			buildMe();
		}

		/**
		 * If the formulas should be kept in the value (3*12)m or evalauated
		 * (36)m
		 * 
		 * @param keepFormulas
		 */
		public void setKeepFormulas(boolean keepFormulas) {
			this.keepFormulas_ = keepFormulas;
			buildMe();
		}

		/**
		 * Sets a string that is used to print before the value
		 * 
		 * @param beforeValue
		 */
		public void setBeforeValue(String beforeValue) {
			preValue = beforeValue;
			buildMe();
		}

		/**
		 * Builds the panels using a layout manager and setting the correct
		 * icons to the buttons dependent on if its a vertical or horizontal
		 * panel
		 */
		private void buildMe() {
			this.removeAll();
			if (this.vertical_) {
				this.setLayout(new GridLayout(4, 1));
				this.right.setIcon(right_icon);
				this.left.setIcon(left_icon);
			} else {
				this.setLayout(new GridLayout(1, 4));
				this.right.setIcon(OrderChooser.this.down_icon);
				this.left.setIcon(OrderChooser.this.up_icon);
			}
			// The same comps are reused on every rebuild. Each one gets a fresh light grey
			// wrapper, and adding it there takes it out of the old wrapper.
			for (JComponent jc : this.comps) {
				GridBagLayout gbl = new GridBagLayout();
				JPanel temp = new JPanel(gbl) {
					@Override
					public boolean isOpaque() {
						return true;
					}

					private static final long serialVersionUID = 1L;
				};
				temp.setBackground(Color.LIGHT_GRAY);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.BOTH;
				gbc.anchor = GridBagConstraints.CENTER;

				temp.add(jc, gbc);
				// The text is recomputed on each rebuild from the panel's current flags. This is
				// why every setter calls buildMe.
				if (jc instanceof ChangeAbleTextPanel)
					((ChangeAbleTextPanel) jc).setText(preValue, deci_,
							keepFormulas_);
				this.add(temp);
			}

			this.revalidate();
			this.repaint();
		}

		/**
		 * Gets the exportschema row related to this innerpanel
		 * 
		 * @return
		 */
		public ExportSchema.Row getRow() {
			return row;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(this.left)) {
				this.oc.MoveMeLeft(this);
			}
			if (e.getSource().equals(this.right)) {
				this.oc.MoveMeRight(this);
			}
		}

		/**
		 * If the layout should be switched between horizontal and vertical
		 * 
		 * @param vertical
		 */
		public void setVertical(boolean vertical) {
			this.vertical_ = vertical;
			buildMe();
		}

		/**
		 * If the header should be visible? Such as "Page", "Height", "Length"
		 * etc You decide
		 * 
		 * @param headerVisible
		 */
		public void setHeaderVisible(boolean headerVisible) {
			this.headerVisible = headerVisible;
			buildMe();
		}

		/**
		 * If the pagename should be shown? Such as "Page 1" You decide
		 * 
		 * @param pageNameVisible
		 */
		public void setPageNameVisible(boolean pageNameVisible) {
			this.pageNameVisible = pageNameVisible;
			buildMe();
		}

		/**
		 * Sets the decimal sign to use
		 * 
		 * @param deci
		 */
		private void setDecimalSign(String deci) {
			this.deci_ = deci;
			buildMe();
		}

		/**
		 * Hides the buttons or shows them
		 * 
		 * @param b
		 */
		private void hideButtons(boolean b) {
			this.left.setVisible(b);
			this.right.setVisible(b);
		}

		/**
		 * If the drawingname should be visible such as "Drawing 1", "Drawing 2"
		 * etc
		 * 
		 * @param drawingNameVisible
		 */
		private void setDrawingNameVisible(boolean drawingNameVisible) {
			this.drawingNameVisible = drawingNameVisible;
			buildMe();
		}

		/**
		 * Helper class keeps the information of each label Heavenly guided by
		 * an enum
		 * 
		 */
		class ChangeAbleTextPanel extends JLabel {
			private static final long serialVersionUID = 1L;
			fakeStrings fs;
			int i;

			ChangeAbleTextPanel(fakeStrings fs, int i) {
				this.fs = fs;
				this.i = i;
				this.setBackground(Color.LIGHT_GRAY);
			}

			@Override
			public boolean isOpaque() {
				return true;
			}

			/**
			 * This overloads JLabel.setText(String). It reads row and the visibility flags from
			 * the enclosing InnerPanel at call time. An index outside 1 to 3 leaves the text
			 * unchanged.
			 */
			void setText(String preValue, String deci, boolean keepValues) {
				switch (this.i) {
				case 1:
					this.setText(this.fs.get1(preValue, row.toString(), deci,
							keepValues, pageNameVisible, headerVisible,
							drawingNameVisible));
					break;
				case 2:
					this.setText(this.fs.get2(preValue, row.toString(), deci,
							keepValues, pageNameVisible, headerVisible,
							drawingNameVisible));
					break;
				case 3:
					this.setText(this.fs.get3(preValue, row.toString(), deci,
							keepValues, pageNameVisible, headerVisible,
							drawingNameVisible));
					break;
				}
			}
		}
	}

	// HELPER ENUM THAT DOES A LOT OF WORK
	// Supplies the sample texts shown in the three preview labels of a panel
	private enum fakeStrings {
		/**
		 * The heading column shows sample page and drawing names instead of values.
		 */
		RUBRIK {
			@Override
			public String get1(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				if (!pageNameVisible)
					return " ";
				return ResourceBundle.getBundle("se/norvetra/Geometra")
						.getString("STR_PAGE") + " 1";
			}

			@Override
			public String get2(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				if (drawingNameVisible)
					return ResourceBundle.getBundle("se/norvetra/Geometra")
							.getString("DRAWING_DEFAULT") + " 1";
				return " ";
			}

			@Override
			public String get3(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				if (drawingNameVisible)
					return ResourceBundle.getBundle("se/norvetra/Geometra")
							.getString("DRAWING_DEFAULT") + " 2";
				return " ";
			}
		},
		VÄRDE {
			@Override
			public String get1(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				if (headerVisible)
					return name;
				return " ";
			}

			@Override
			public String get2(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				// With "" before the value and "," as the sign, this gives "12,00*3" when formulas
				// are kept, otherwise "36,00". That is the same value, evaluated.
				return keepValues ? in + "12" + deci + "00*3" : in + "36"
						+ deci + "00";
			}

			@Override
			public String get3(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				// This gives "5,00-4" kept, otherwise "1,00", which is 5 - 4 evaluated.
				return keepValues ? in + "5" + deci + "00-4" : in + "1"
						+ deci + "00";
			}
		},
		ANTAL {
			@Override
			public String get1(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				if (headerVisible)
					return name;
				return " ";
			}

			@Override
			public String get2(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				// Counts are whole numbers, so the decimal sign and keepValues are ignored here.
				return in + "1";
			}

			@Override
			public String get3(String in, String name, String deci,
					boolean keepValues, boolean pageNameVisible,
					boolean headerVisible, boolean drawingNameVisible) {
				return in + "3";
			}
		};

		public abstract String get1(String in, String name, String deci,
				boolean keepValues, boolean pageNameVisible,
				boolean headerVisible, boolean drawingNameVisible);

		public abstract String get2(String in, String name, String deci,
				boolean keepValues, boolean pageNameVisible,
				boolean headerVisible, boolean drawingNameVisible);

		public abstract String get3(String in, String name, String deci,
				boolean keepValues, boolean pageNameVisible,
				boolean headerVisible, boolean drawingNameVisible);
	}
}
