/*
 * Modal dialog for building a TotalDrawing by moving drawings from a left list of every drawing
 * the manager offers into an initially empty right list, then naming and creating the result. The
 * arrow buttons share one listener, which moves the current selection by adding it to the target
 * panel's model and then removing it from the source panel's model. The sort combo box filters
 * only the left model, by blueprint, page or drawing kind, and always hides drawings already in
 * the right list. The dialog's emptyModel field is shared: the right TreePanel sets it, the left
 * filter reads it, and the create listener takes its collection for the new TotalDrawing. Each
 * setVisible(true) rebuilds both list models and the combo box items.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.images.IconLoader;

/**
 *  Creates and handles the operations required to make a total drawing. Left/right window operation etc.
 *
 */
public class TotalDrawingJPanel extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**New button panel*/
	private final JPanel creationPanel = new JPanel();
	/** Button Panel*/
	private final JPanel buttonPane = new JPanel();
	/**Sort*/
	private final JComboBox sortBox = new JComboBox();
	/**The sort label*/
	private final JLabel sortLabel = new JLabel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOTALDRAWING_WINDOW_SORT_BY")+":");
	/**The geometra manager*/
	private final GeometraManager geoManager = GeometraManager.getInstance();
	/**The left panel*/
	private final TreePanel leftPanel = new TreePanel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOTALDRAWING_WINDOW_LEFT_LABEL"), true);
	
	/**The right panel*/
	private final TreePanel rightPanel = new TreePanel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TOTALDRAWING_WINDOW_RIGHT_LABEL"), false);
	
	
	/**The button pane buttons*/
	private JButton firstButton, secondButton, creationButton, cancelButton;
	
	/**Model of the right list*/
	private EmptyListModel emptyModel;
	
	/**The textfield for TotalDrawing name creation*/
	private JTextField creationField;
	
	/**
	 * Default constructor
	 */
	public TotalDrawingJPanel() {
		// Being modal, a setVisible(true) call blocks its caller until the create or cancel
		// listener hides the dialog.
		setModal(true);
		setAlwaysOnTop(true);
	
		//Size
		setPreferredSize(new Dimension(420,320));
		// Preferred, minimum and maximum are all 420x320 and resizing is off, so the two 160x210
		// list panes and the button column keep a fixed layout.
		setMinimumSize(new Dimension(420,320));
		setMaximumSize(new Dimension(420,320));
		setResizable(false);
		
		//Button Pane
		createCreationPane();
		// The constructor body runs after every field initializer, so the listeners these two
		// methods attach (listManipulater, totalDrawingCreator, cancel, sortBoxListener) are
		// already non-null here.
		createButtonPane();
		
		// Lists go west and east, the arrow buttons sit between them in the center, and the sort
		// and name rows fill the bottom.
		setLayout(new BorderLayout());
		
		add(leftPanel, BorderLayout.WEST);		
		add(rightPanel, BorderLayout.EAST);
		add(buttonPane, BorderLayout.CENTER);
		add(creationPanel, BorderLayout.SOUTH);
	}


	/**
	 * Creates the button pane
	 */
	private void createButtonPane() {
		// A vertical box with 100 px rigid areas above and below holds the two arrow buttons near
		// the middle, 10 px apart.
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.PAGE_AXIS));
		
		final ImageIcon first = ButtonPane.createIcon("left.png");
		firstButton = new GeometraButton(first);
		// Both arrow buttons register the same listener, which tells them apart by event source.
		firstButton.addActionListener(listManipulater);
		
		final ImageIcon second = ButtonPane.createIcon("right.png");
		secondButton = new GeometraButton(second);
		secondButton.addActionListener(listManipulater);
		
		buttonPane.add(Box.createRigidArea(new Dimension(0,100)));
		buttonPane.add(firstButton);
		buttonPane.add(Box.createRigidArea(new Dimension(0,10)));
		buttonPane.add(secondButton);
		buttonPane.add(Box.createRigidArea(new Dimension(0,100)));
	}
	
	/**
	 * 
	 * @param selectedDrawings The selected items 
	 */
	private void addFromLeftToRight(GeometraCollection<GeometraDrawing> selectedDrawings) {
		// With nothing selected, neither model is touched and no list events are fired.
		if(selectedDrawings.size() == 0) {
			return;
		}
		// The add to the right model comes before the removal from the left one; both receive the
		// same collection built by getSelectedDrawings.
		rightPanel.addDrawings(selectedDrawings);
		leftPanel.removeDrawings(selectedDrawings);
				
	}
	
	/**
	 * 
	 * @param selectedDrawings The selected items 
	 */
	private void addFromRightToLeft(GeometraCollection<GeometraDrawing> selectedDrawings) {
		// There is no empty check here, so an empty selection still reaches both models, and each
		// fires a contents-changed event over its current range.
		leftPanel.addDrawings(selectedDrawings);
		rightPanel.removeDrawings(selectedDrawings);

	}
	
	/**Cancel button listener*/
	final ActionListener cancel = new ActionListener(){
		public void actionPerformed(final ActionEvent event) {
			// Hiding the dialog ends the modal block, and the lists keep their state until the
			// next setVisible(true) rebuilds them.
			setVisible(false);
		}
	};
	/**Creator of totaldrawing*/
	final ActionListener totalDrawingCreator = new ActionListener() {
		/** {@inheritDoc} */
		public void actionPerformed(ActionEvent event) {
			
			// The dialog's emptyModel field is re-read from the right panel, so the drawings used
			// are those in the list as it is displayed now.
			emptyModel = (EmptyListModel)rightPanel.getModel();
			String totalName = creationField.getText();
			
			//Check so that textfield for the name isnt empty
			if(totalName == null || totalName.length() <= 0) {
				// An empty name makes the click do nothing, so the dialog stays open and the right
				// list is kept.
				return;
			}
			
			//Creates a total drawing based on all the drawings in the current list
			TotalDrawing td = new TotalDrawing(emptyModel.getTotalDrawings());
			// The typed name is not used directly; it is passed through the manager's
			// getValidName, and the result becomes the description.
			td.setDescription(GeometraManager.getInstance().getValidName(totalName));
			//Add new TotalDrawing/close current
			GeometraSubject.getInstance().add(td, this);
			// This resolves to the dialog's overridden setVisible, which with false only hides the
			// dialog.
			setVisible(false);
		}
	};
	final ActionListener listManipulater = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// The firstButton, which shows left.png, moves the left selection into the right list,
			// and the secondButton moves it back the other way.
			if(event.getSource().equals(firstButton)) {
				final GeometraCollection<GeometraDrawing> selectedDrawings  = leftPanel.getSelectedDrawings();
				addFromLeftToRight(selectedDrawings);	
			}
			else if (event.getSource().equals(secondButton)) {
				final GeometraCollection<GeometraDrawing> selectedDrawings  = rightPanel.getSelectedDrawings();
				addFromRightToLeft(selectedDrawings);
			}
		}
	};
	/**
	 * Create the creation pane
	 */
	private void createCreationPane() {
		
		//Create creationpanel
		creationPanel.setLayout(new GridLayout(2,1));

		final JLabel creationLabel = new JLabel(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_NAME_SINGLE")+":");
		final JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		// The field is 15 columns wide, and its text is read only when the create button is
		// pressed.
		creationField = new JTextField(15);
		creationButton = new GeometraButton(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_CREATE"));
		creationButton.addActionListener(totalDrawingCreator);
		cancelButton = new GeometraButton(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(cancel);

		infoPanel.add(creationLabel);
		infoPanel.add(creationField);
		infoPanel.add(creationButton);
		infoPanel.add(cancelButton);

		final JPanel sortPanel = new JPanel();
		sortPanel.add(sortLabel);
		sortPanel.add(sortBox);
		// Choosing a combo box item fires an action event, which reaches sortBoxListener and
		// filters the left list.
		sortBox.addActionListener(sortBoxListener);
				
		creationPanel.add(sortPanel);
		creationPanel.add(infoPanel);
		
	}
	
	/** {@inheritDoc} */
	@Override
	public void setVisible(boolean visible) {
	
		if(visible) {
			// Both panels replace their models with fresh ones, so the left list is reloaded from
			// the manager with no filter, the right list is emptied, and the combo box gets a new
			// item list.
			leftPanel.updateModel();
			rightPanel.updateModel();
		}
		if(visible){
			// The dialog is placed only when it is being shown, centered on the main Geometra
			// frame.
			setLocationRelativeTo(Geometra.GEOMETRA_FRAME);
		}
		super.setVisible(visible);
	}
	
	private void sortItemsBy(Object ob) {
		// Only the left panel filters; TreePanel.filterList skips any model that is not a
		// TotalDrawingListModel.
		leftPanel.filterList(ob);
	}
	private final ActionListener sortBoxListener = new ActionListener() {
		/** {@inheritDoc} */
		public void actionPerformed(ActionEvent event) {
			// Se hvilken som klickas på
			if(event.getSource().equals(sortBox)) {
				final JComboBox box = (JComboBox)event.getSource();
				// This may be null, for example before any item has been chosen; filterList then
				// matches no branch and leaves the left list empty.
				final Object ob = box.getSelectedItem();
				sortItemsBy(ob);
			}
		}
	};
	/**The left and right panel*/
	private class TreePanel extends JPanel {
		/**
		 * Serves as either the left or the right list, depending on the constructor flag; that
		 * flag fixes which model class the JList uses, and updateModel keeps the same class
		 * afterwards.
		 */
		private static final long serialVersionUID = 1L;
		private final Dimension scrollDimension = new Dimension(160,210);
		private JList list;
		
		private final JScrollPane pane;
		public AbstractTotalDrawingModel getModel() {
			// Both model classes extend AbstractTotalDrawingModel, so this cast holds for either
			// panel.
			return (AbstractTotalDrawingModel)list.getModel();
		}

		
		public void filterList(Object ob) {
			// Only the left panel's model type passes this check, so calling this on the right
			// panel has no effect.
			if(list.getModel() instanceof TotalDrawingListModel) {
				TotalDrawingListModel model = (TotalDrawingListModel)list.getModel();	
				model.filterList(ob);
			}
		}
		
		/**
		 * Update the model
		 */
		public void updateModel() {
			if(list.getModel() instanceof TotalDrawingListModel) {
				// A new model reloads the drawing set from the manager; the combo box is then
				// rebuilt from that set, so its blueprints and pages match the reloaded list.
				TotalDrawingListModel model = new TotalDrawingListModel();
				list.setModel(model);
				final List<Object> al = model.getFilterObjects();
				sortBox.setModel(new ComboBoxFilterModel(al));
			}
			else if(list.getModel() instanceof EmptyListModel) {
				// The dialog's shared emptyModel field is reassigned as well, so the create
				// listener and the left filter see this new, empty list.
				emptyModel = new EmptyListModel();
				list.setModel(emptyModel);
			}
		}
		
		/**
		 * Remove drawings
		 * @param selectedDrawings The items to be removed
		 */
		public void removeDrawings(GeometraCollection<GeometraDrawing> selectedDrawings) {
			final AbstractTotalDrawingModel model = (AbstractTotalDrawingModel)list.getModel();	
			model.removeDrawings(selectedDrawings);
		}
		
		/**
		 * Add drawings
		 * @param selectedDrawings The items to be added
		 */
		public void addDrawings(GeometraCollection<GeometraDrawing> selectedDrawings) {
			final AbstractTotalDrawingModel model = (AbstractTotalDrawingModel)list.getModel();	
			model.addDrawings(selectedDrawings);
		}
		
		/**
		 * Creates the panel
		 * @param title The border title
		 * @param isMain Whether this is the list of all drawings
		 */
		public TreePanel(String title, boolean isMain) {
			//Menu with all the pages and drawings
			if(isMain) {
				// This runs while the dialog's fields are being initialized, so sortBox and
				// geoManager must stay declared above leftPanel in the dialog, or they would still
				// be null here.
				final TotalDrawingListModel model = new TotalDrawingListModel();
				list = new JList();
				list.setModel(model);
				final List<Object> al = model.getFilterObjects();
				sortBox.setModel(new ComboBoxFilterModel(al));													
			}
			//Empty container for drawings for total drawing creation
			else {
				// The right panel sets the dialog's shared emptyModel while it is being
				// constructed; because that field has no initializer of its own, the value is
				// kept.
				emptyModel = new EmptyListModel();
				list = new JList(emptyModel);
				
			}
			list.setCellRenderer( new TotalDrawingCellRenderer());
			setLayout(new BorderLayout());
			
			// The list sits in a 160x210 scroll pane, with the title given to the constructor as
			// its border.
			pane = new JScrollPane(list);
			pane.setPreferredSize(scrollDimension);
			add(pane, BorderLayout.CENTER);
			setBorder(new TitledBorder(title));
		}
		
		/**
		 * 
		 * @return The selected items
		 */
		public GeometraCollection<GeometraDrawing> getSelectedDrawings() {
			
			final GeometraCollection<GeometraDrawing> selectionList = new GeometraCollection<GeometraDrawing>();
			// Indices come back in ascending order, so for selected rows 0 and 2 the result holds
			// element 0 and then element 2.
			final int[] selections= list.getSelectedIndices();
			final ListModel model = list.getModel();
			for (int i = 0; i < selections.length; i++) {
				// The cast assumes every list row is a GeometraDrawing, which holds for both
				// models because they only add drawings.
				selectionList.add((GeometraDrawing)model.getElementAt(selections[i]));
			}
			return selectionList;
		}
	}
	
	
	/**
	 * Class for the combobox which sorts items
	 *
	 */
	private class ComboBoxFilterModel implements ComboBoxModel {

		 /**
		  * Listeners are stored but this model never fires events to them; selection changes reach
		  * the dialog through the combo box's own action event.
		  */
		 private final List<ListDataListener> listenerList = new ArrayList<ListDataListener>();
	    private final List<Object> dataModel;
	    private Object selectedItem = null;

	    protected ComboBoxFilterModel(List<Object> dataModel){
	        // The list is kept by reference and indexed directly, so getElementAt throws for an
	        // index outside 0..size-1.
	        this.dataModel = dataModel;
	    }
	    /** {@inheritDoc} */
	    public Object getSelectedItem() {
	        return selectedItem;
	    }
	     /** {@inheritDoc} */
	    public void setSelectedItem(Object selectedItem) {
	        // Only records the value; filtering is done by sortBoxListener, not by this method.
	        this.selectedItem = selectedItem;
	    }
	     /** {@inheritDoc} */
	    public void addListDataListener(ListDataListener l) {
	        listenerList.add(l);
	    }
		 /** {@inheritDoc} */
	    public Object getElementAt(int index) {
	        return dataModel.get(index);
	    }
	    /** {@inheritDoc} */
	    public int getSize() {
	        return dataModel.size();
	    }
	   /** {@inheritDoc} */
	    public void removeListDataListener(ListDataListener l) {
	        listenerList.remove(l);
	    }
	}

	
	/**
	 * The specific list model corresponding to the EMPTY list on the right side of the two windows
	 */
	private class EmptyListModel extends AbstractTotalDrawingModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the drawings moved to the right list and starts empty; the manager's total drawing
		 * count is passed to the collection's constructor.
		 */
		private final GeometraCollection<GeometraDrawing> dataModel = new GeometraCollection<GeometraDrawing>(geoManager.getTotalDrawingListSize());
		
		/** {@inheritDoc} */
		@Override
		public Object getElementAt(int index) {
			// An index past the end returns null instead of throwing.
			if(index < dataModel.size()) {
				return dataModel.get(index);
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public int getSize() {
			return dataModel.size();
		}

		/** {@inheritDoc} */
		@Override
		public void addDrawings(GeometraCollection<GeometraDrawing> drawings) {	
			// Drawings are appended in the order they were selected, and nothing stops the same
			// drawing from being added twice.
			for (GeometraDrawing gd : drawings) {
				dataModel.add(gd);
			}
			fireContentsChanged(this, 0, dataModel.size()-1);
		}

		/**
		 * 
		 * @return the list of the TotalDrawings
		 */
		public GeometraCollection<GeometraDrawing> getTotalDrawings(){	
			// The live collection is returned, not a copy, so the TotalDrawing is built from this
			// model's own collection.
			return dataModel;
		}
		/**{@inheritDoc} */
		@Override
		public void removeDrawings(GeometraCollection<GeometraDrawing> drawings) {
			for (GeometraDrawing gd : drawings) {
				if(dataModel.contains(gd)) {
					// The index is taken before removal, so the removal event reports the row the
					// drawing occupied.
					final int index = dataModel.indexOf(gd);
					dataModel.remove(gd);
					// The list drops or shifts its selected indices only on a removal event.
					fireIntervalRemoved(this, index, index);
				}
			}
			// After all removals, one contents-changed event covers the remaining rows, so they
			// are repainted.
			fireContentsChanged(this, 0, dataModel.size()-1);
		}
	}
	
	/**
	 * The specific list model corresponding to total drawings list
	 */
	private class TotalDrawingListModel extends AbstractTotalDrawingModel {
		private static final long serialVersionUID = 1L;
		/**
		 * The initial contents are whatever the manager's getTotalDrawings returns; filterList
		 * later replaces this reference.
		 */
		private GeometraCollection<GeometraDrawing> dataModel = geoManager.getTotalDrawings();
		
		/** {@inheritDoc} */
		@Override
		public Object getElementAt(int index) {
			if(index < dataModel.size()) {
				return dataModel.get(index);
			}
			return null;
		}

		public void filterList(Object ob) {	
			// Each filter starts again from the manager's full set, so filters do not stack:
			// choosing Square after Line shows all square drawings, not none.
			dataModel = geoManager.getTotalDrawings();
			GeometraCollection<GeometraDrawing> newModel = new GeometraCollection<GeometraDrawing>();
			
			//Sort by blueprint
			if(ob instanceof Blueprint) {

				final Blueprint bp = (Blueprint)ob;
				for (GeometraDrawing gd : dataModel) {	
					// A drawing's parent is its BlueprintPage, and that page's parent is its
					// Blueprint, so this keeps every drawing on any page of the chosen blueprint.
					if(gd.getParent().getParent().equals(bp)) {
						newModel.add(gd);
					}
				}
			} 
			//Sort by page
			else if(ob instanceof BlueprintPage) {
				final BlueprintPage page = (BlueprintPage)ob;
				for (GeometraDrawing gd : dataModel) {
					if(gd.getParent().equals(page)) {
						newModel.add(gd);
					}
				}
			}
			//Sort by String, i.e like line,square,smart,point etc
			else if(ob instanceof String) {
				//No filtering
				if(ob.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_ALL"))){
					// For the all option, the reloaded collection itself becomes the model instead
					// of a filtered copy.
					newModel = dataModel;
				}
				else if(ob.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_LINE"))){
					for (GeometraDrawing gd : dataModel) {	
						if(gd instanceof LineDrawing) {
							newModel.add(gd);
						}
					}
				}
				else if(ob.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SQUARE"))){
					for (GeometraDrawing gd : dataModel) {	
						if(gd instanceof SquareDrawing) {
							newModel.add(gd);
						}
					}
				}
				else if(ob.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SMART"))){
					for (GeometraDrawing gd : dataModel) {	
						if(gd instanceof SmartDrawing) {
							newModel.add(gd);
						}
					}
				}
				else if(ob.equals(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_DOT"))){
					for (GeometraDrawing gd : dataModel) {	
						if(gd instanceof DotDrawing) {
							newModel.add(gd);
						}
					}
				}
			}
			dataModel = newModel;
			//Om in listan finns i emptylistan TA bort
			for (GeometraDrawing gd : emptyModel.getTotalDrawings()) {
				dataModel.remove(gd);
			}
			fireContentsChanged(this, 0, dataModel.size()-1);
		}
		
		/**
		 * Get a list of objects which the items may be sorted by
		 */
		public List<Object> getFilterObjects() {
			final List<Object> objectList= new ArrayList<Object>();
			
			// The five kind labels always come first, followed by each distinct blueprint and page
			// in order of first appearance.
			objectList.add(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_ALL"));
			objectList.add(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_LINE"));
			objectList.add(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SQUARE"));
			objectList.add(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SMART"));
			objectList.add(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_DOT"));
			
			for (GeometraDrawing gd : dataModel) {
				// Per drawing, the blueprint is added before its page; for two drawings on page P1
				// of blueprint B, the list becomes the five labels, then B, then P1.
				final Blueprint bp = gd.getParent().getParent();
				final BlueprintPage page = gd.getParent();
				// The contains check uses equals, so each blueprint and each page appears once
				// however many drawings it holds.
				if(!objectList.contains(bp)) {
					objectList.add(bp);
				}
				if(!objectList.contains(page)) {
					objectList.add(page);
				}
				
			}
			return objectList;
		}
		/** {@inheritDoc} */
		@Override
		public int getSize() {
			return dataModel.size();
		}
		
		/** {@inheritDoc}* */
		@Override
		public void addDrawings(GeometraCollection<GeometraDrawing> drawings) {
			
				// Returned drawings go to the end of the list, not back to their earlier position,
				// and they stay in the list even if the current filter would exclude them.
				dataModel.addAll(drawings);
			
			fireContentsChanged(this, 0, dataModel.size()-1);
			
		}
		/** {@inheritDoc}* */
		@Override
		public void removeDrawings(GeometraCollection<GeometraDrawing> drawings) {
			
					for (GeometraDrawing gd : drawings) {
						if(dataModel.contains(gd)) {
							final int index = dataModel.indexOf(gd);
							dataModel.remove(gd);
							// The removal event is fired for each removed drawing, so the JList
							// drops or shifts its selection to match.
							fireIntervalRemoved(this, index, index);
						}
					}
				fireContentsChanged(this, 0, dataModel.size()-1);	
		}
		
	}
	/**
	 * Abstract class, super class for the list models of this dialog
	 */
	public abstract class AbstractTotalDrawingModel extends AbstractListModel {
		/**
		 * A common base type lets TreePanel and the arrow handlers add and remove drawings without
		 * knowing which list they are working on.
		 */
		private static final long serialVersionUID = 1L;
		
		/** {@inheritDoc} */
		@Override
		public abstract Object getElementAt(int index);
		/** {@inheritDoc} */
		@Override
		public abstract int getSize();
		
		/**
		 * Add GeometraDrawings 
		 * @param drawing The drawings which are to be added
		 */
		public abstract void addDrawings(GeometraCollection<GeometraDrawing> drawing);
		
		/**
		 * Remove GeometraDrawings 
		 * @param drawing The drawings which are to be removed
		 */
		public abstract void  removeDrawings(GeometraCollection<GeometraDrawing> drawing);
		
	}
	/**
	 * Renderer for list
	 *
	 */
	private class TotalDrawingCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
				
		/**
		 * Classpath prefix for the area and line icons; the pdf and smart icons are loaded through
		 * ButtonPane.createIcon instead.
		 */
		private final String ABSOLUTEPATHSTR = "/se/norvetra/geometra/gui/panels/jtreeicons/";
		/**
		 * The icons are loaded once per renderer, and each JList gets its own renderer instance.
		 */
		private final Icon squareIcon = IconLoader.getIcon(ABSOLUTEPATHSTR+"Area.png");
		private final Icon lineIcon = IconLoader.getIcon(ABSOLUTEPATHSTR+"Line.png");
		private final Icon pdfIcon = ButtonPane.createIcon("pdf.gif");
		private final Icon smartDrawingIcon = ButtonPane.createIcon("smart.png");
		
		private JLabel currentCell = new JLabel();
		protected Border noFocusBorder = new EmptyBorder(15, 1, 1, 1);
		protected TitledBorder focusBorder = new TitledBorder(LineBorder.createGrayLineBorder(),"Focused");
		
		/** {@inheritDoc}*/
		@Override 
		public Component getListCellRendererComponent(JList list, Object value, int index,boolean isSelected, boolean hasFocus) {
			
			// The superclass returns this renderer, with selection colors set, text taken from
			// value.toString() and no icon, so any value not handled below, such as a
			// BlueprintPage or a DotDrawing, shows default text without an icon.
			currentCell = (JLabel)super.getListCellRendererComponent(list,
                    value, index, isSelected, hasFocus);
			
			//Blueprint
			if(value instanceof Blueprint) {
				
				currentCell.setIcon(pdfIcon);
				// Blueprint is tested before GeometraDrawing, and a blueprint row shows the pdf
				// icon with the blueprint's description.
				currentCell.setText(((Blueprint)value).getDescription());
			}
			//GeometraDrawing, Line,square etc
			else if(value instanceof GeometraDrawing) {
                GeometraDrawing gd = (GeometraDrawing)value;
                // Every drawing shows its description; the icon is set only for square, line and
                // smart drawings.
                currentCell.setText(gd.getDescription());
                if(gd instanceof SquareDrawing)
                    currentCell.setIcon(squareIcon);
                else if(gd instanceof LineDrawing)
                    currentCell.setIcon(lineIcon);
                else if(gd instanceof SmartDrawing) {
                    currentCell.setIcon(smartDrawingIcon);

                }
            }

	        // The same label is returned on each call and repainted per row, so every call must
	        // set any icon it needs, because the superclass call has already cleared the icon.
	        return currentCell;
		}	
	}
}
