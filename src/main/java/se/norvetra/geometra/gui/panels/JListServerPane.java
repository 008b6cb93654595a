/*
 * Shows a list of project names with a filter text field beneath it. setProjectOnServer stores a
 * sorted source list. changepaths rebuilds the visible list from that source, keeping only the
 * entries that contain the current filter text. Each key release in the field updates the filter
 * and calls changepaths.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class JListServerPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the current filter text, copied from the text field on every key release and matched
	 * as a case-sensitive substring.
	 */
	private String filter_string = "";
	
	public JListServerPane() {
		initComponents();
	}

	void setComponentPopupMenuOnTheList(JPopupMenu pm_server) {
		jList1.setComponentPopupMenu(pm_server);

	}

	private Vector<String> project_on_server = new Vector<String>();

	/**
	 * Sorts the caller's vector in place and keeps a reference to that same vector, so later
	 * changes the caller makes will appear at the next changepaths call. The visible list is not
	 * refreshed here, so call changepaths afterwards.
	 */
	public void setProjectOnServer(Vector<String> projectOnServer) {
		Collections.sort(projectOnServer);
		System.out.println("fnuttifnurra, sortera projectonserver");
		project_on_server = projectOnServer;
	}

	/**
	 * Builds a fresh vector on each call, so entries keep their sorted order. For example, with
	 * filter "ab", "Slab" is kept and "SLAB" is dropped, because indexOf compares
	 * case-sensitively.
	 */
	public void changepaths() {
		Vector<String> shownProjects = new Vector<String>();
		for (String project : project_on_server){
			if (project.indexOf(filter_string) > -1){
				shownProjects.add(project);
			}
		}
        // Replaces the list's data with the filtered copy and leaves the source vector unchanged.
        jList1.setListData(shownProjects);
		jList1.validate();
		jList1.repaint();

	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jList1 = new JList();
		jPanel1 = new JPanel();
		jTextField1 = new JTextField();
		jLabel1 = new JLabel();

		// Uses a two-row grid: the scrolling list fills row 0 and takes all extra space through
		// its weights, while the filter row sits in row 1 and stretches only horizontally.
		setLayout(new GridBagLayout());

		jScrollPane1.setViewportView(jList1);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane1, gridBagConstraints);

		jPanel1.setLayout(new GridBagLayout());

		jTextField1.setColumns(10);
		// Filtering on keyReleased rather than keyPressed means getText already includes the
		// character just typed.
		jTextField1.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				jTextField1KeyReleased(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		jPanel1.add(jTextField1, gridBagConstraints);

		jLabel1.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_FILTER")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(jLabel1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(jPanel1, gridBagConstraints);
	}

	private void jTextField1KeyReleased(KeyEvent evt) {
		filter_string = jTextField1.getText();
		changepaths();

	}

	private JLabel jLabel1;
	private JList jList1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JTextField jTextField1;

}
