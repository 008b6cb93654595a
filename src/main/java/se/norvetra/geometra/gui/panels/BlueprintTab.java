package se.norvetra.geometra.gui.panels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.norvetra.geometra.datastructures.blueprint.PDFController;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;

/**
 * BlueprintTab provide with a JTabbedPane that PDFController fit's in. This will create a Jtabbedpane and then
 * each controller will create first a scrollpane and adding the scrollpane to a tab in the JTabbedPane.
 * 
 */
public class BlueprintTab extends JTabbedPane implements ChangeListener {
	/**
	 * Initialize the serialVersionUID field
	 */
	private static final long serialVersionUID = 1L;
	private transient PDFController controller;
	private transient JScrollPane viewContainer;
	/**
	 * Keyed by each tab's scroll pane, so a controller can be found from the component the tab
	 * shows.
	 */
	private final Map<JScrollPane, PDFController> map = new HashMap<JScrollPane, PDFController>();
	/**
	 * Positions in this list follow tab indices, so the tab index from getSelectedIndex() is used
	 * directly as a list index.
	 */
	private final List<PDFController> list = new ArrayList<PDFController>();

	public BlueprintTab(final InfoPanel infoPanel) {
		super();
		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);// setTabLayout to scroll
		addChangeListener(this); // listen to tab selection changes
	}

	/**
	 * Return the Bufferedimage of this tab
	 * 
	 * @return a bufferedimage of the contents in the tab
	 */
	public BufferedImage getBufferedImageOfSelectedTab() {
		// Needs a selected tab: with no tabs getSelectedIndex() is -1 and list.get throws
		// IndexOutOfBoundsException.
		PDFController selectedController = list.get(this.getSelectedIndex());
		final Dimension size = this.getSelectedComponent().getSize();
		// The component must already be laid out, since BufferedImage throws
		// IllegalArgumentException for a width or height of 0.
		final BufferedImage bi = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		final Graphics g = bi.getGraphics();

		selectedController.getViewContainer().paint(g);
		g.dispose();
		return bi;

	}

	/**
	 * Remove the tab at the given index
	 * 
	 * @param index
	 */
	public void removeFromTab(final int index) {
		// Check that you dont remove an index not existing
		if (index >= 0 && index <= getTabCount() - 1) {
			// The list entry goes first because removeTabAt can change the selection and fire
			// stateChanged, which reads list at the new selected index.
			list.remove(index);
			map.remove(getComponentAt(index));
			removeTabAt(index);
		}
	}

	/**
	 * Attaches a PDFController controller to this tab as a new last tab
	 * 
	 * @param controller
	 */
	public void addToTab(final PDFController controller) {
		// Only the most recently added pane is kept here; setViewportView and fullyUpdate act on
		// the selected tab's pane.
		viewContainer = (JScrollPane) controller.getViewContainer();
		viewContainer.setAutoscrolls(true);
		viewContainer.setOpaque(true);
		// Set fast scroll
		final JScrollBar vBar = viewContainer.getVerticalScrollBar();
		// Scroll 10 pixels per wheel or arrow step.
		vBar.setUnitIncrement(10);

		add(controller.getDescription(), viewContainer);

		map.put(viewContainer, controller);
		// The list is filled after add(), so the change event for the first tab sees an empty list
		// and is skipped by the size check in stateChanged.
		list.add(controller);
	}

	/**
	 * Get the screen size of the shown viewcontainer
	 * 
	 * @return screen size
	 */
	public Dimension getScreenSize() {
		return map.get(getSelectedComponent()).getDimension();
	}

	/**
	 * Negative coordinates are clamped to 0 and fractions cut off, e.g. (-5.7, 12.9) gives (0,
	 * 12); values past the view size are not clamped here.
	 */
	public void setViewportView(final Point2D point) {
		int changePosX;
		if (point.getX() < 0) {
			changePosX = 0;
		} else {
			changePosX = (int) point.getX();
		}

		int changePosY;
		if (point.getY() < 0) {
			changePosY = 0;
		} else {
			changePosY = (int) point.getY();
		}

		final JViewport viewport = ((JScrollPane) getSelectedComponent()).getViewport();
		viewport.setViewPosition(new Point(changePosX, changePosY));
		repaint();
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		final GeometraSubject subject = GeometraSubject.getInstance();
		// Guards against events fired while the list is still empty.
		if (list.size() > 0) {
			final PDFController selectedController = list.get(this.getSelectedIndex());
			if (selectedController != null) {
				subject.pageSwitch(selectedController.getBlueprint(), this);
			}
		}
	}

	/**
	 * Will invalidate the current blueprint drawings and then paint it again(e.g. cleans and really repaints)
	 */
	public void fullyUpdate() {
		final JScrollPane viewContainer = (JScrollPane) getSelectedComponent();
		viewContainer.invalidate();
		viewContainer.validate();
		viewContainer.revalidate();
		viewContainer.repaint();
	}

	/**
	 * Change the name of a tab
	 * 
	 * @param oldName
	 * @param newName
	 */
	public void updateName(final String oldName, final String newName) {
		// indexOfTab returns the first matching title, or -1 when none matches, and setTitleAt(-1)
		// throws.
		final int index = this.indexOfTab(oldName);
		this.setTitleAt(index, newName);
	}

	public int getActiveControllerIndex() {
		return this.getSelectedIndex();
	}
}
