/*
 * Central model for the blueprint editor: a single shared instance registers itself as the main
 * observer of the GeometraSubject and turns incoming actions into changes to the blueprint list,
 * the active blueprint and its pages. These actions cover adding, removing, page switching, undo
 * and redo, and totals and smart drawings. Most point conversions and drawing lookups go through
 * the active blueprint's active page, which is set by the first added IcePDFBlueprint or by a
 * PAGE_SWITCH. The modifier update methods read the selection from the JTreePDFPane, so setTree
 * must be called before them, and they publish the changed drawings back through the subject with
 * this manager as source. Drawing additions from other sources are also recorded as commands on
 * the active page, which undo and redo later replay.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.observer.BlueprintSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.blueprint.observer.Observer;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.util.StaticHelpers;

/**
 * The main model class of this software. Responsible for handling all data and
 * modifications.
 */
public final class GeometraManager implements Observer {

	/**
	 * Built eagerly when the class is initialised; instance fields are set before the constructor
	 * body runs, so geoSubject already exists when the constructor registers with it.
	 */
	private static GeometraManager instance = new GeometraManager();

	private final BlueprintList blueprintList = BlueprintList.getInstance();

	/**
	 * Stays null until an IcePDFBlueprint is added or a PAGE_SWITCH names a blueprint, page or
	 * drawing; several getters return null, 0 or -1 while it is null.
	 */
	private IcePDFBlueprint activeBlueprint;

	private final GeometraSubject geoSubject = GeometraSubject
			.getInstance();

	private JTreePDFPane tree;

	static int count = 0;
	
	/**
	 * Codes passed as modField to updateModField to choose which modifier setter receives the
	 * input, e.g. 2 routes the text to setLengthMod.
	 */
	public static final int WALLSURFACE = 0, VOLUME = 1, LENGTH = 2, AREA = 3;

	public void setTree(JTreePDFPane tree) {
		this.tree = tree;
	}

	public JTreePDFPane getTree() {
		return tree;
	}

	public static GeometraManager getInstance() {
		return instance;
	}

	public String getValidName(String tdName) {
		return blueprintList.getValidName(tdName);
	}

	public Point2D blueprintToComponent(Point2D point) {
		if (point != null) {
			// Converts with the active page of the active blueprint; a null point short-circuits
			// to null.
			return activeBlueprint.getActivePage().blueprintToComponent(
					point);
		}
		return null;
	}

	public Point2D blueprintToComponent(BlueprintPage page, Point2D centerPoint) {
		if (page != null) {
			return page.blueprintToComponent(centerPoint);
		}
		return null;
	}

	public Point2D componentToBlueprint(Point2D point) {
		if (activeBlueprint != null) {
			return activeBlueprint.getActivePage().componentToBlueprint(
					point);
		}
		return null;
	}

	public Point2D componentToBlueprint(Blueprint blueprint, Point2D centerPoint) {
		if (blueprint != null) {
			// The blueprint must be an IcePDFBlueprint, otherwise the cast throws
			// ClassCastException; the conversion uses that blueprint's own active page, not
			// necessarily the manager's active one.
			IcePDFBlueprint pdf = (IcePDFBlueprint) blueprint;

			return pdf.getActivePage().componentToBlueprint(
					centerPoint);
		}
		return null;
	}

	public GeometraDrawing getDrawing(Point2D point) {
		if (activeBlueprint != null) {
			return activeBlueprint.getDrawing(point);
		}
		return null;
	}

	private GeometraManager() {
		geoSubject.addMainObserver(this);

	}

	/**
	 * return a collection of all drawings, except scale drawings, of each page
	 * of the loaded Blueprint documents.
	 * 
	 * @return the collection of all drawings
	 */
	public final GeometraCollection<GeometraDrawing> getTotalDrawings() {
		GeometraCollection<GeometraDrawing> totalCollection = new GeometraCollection<GeometraDrawing>();

		// First pass gathers every drawing of every page of every blueprint; pages with no
		// drawings are skipped.
		for (Blueprint bp : blueprintList) {

			IcePDFBlueprint pdf = (IcePDFBlueprint) bp;
			for (int i = 0; i < pdf.getNumberOfPages(); i++) {

				BlueprintPage page = pdf.getPage(i);
				if (page.getNumberOfDrawings() > 0) {
					totalCollection.addAll(page.getDrawings());
				}
			}
		}
		
		GeometraCollection<GeometraDrawing> finalCollection = new GeometraCollection<GeometraDrawing>();
		// Second pass drops ScaleDrawing instances, so a page holding two drawings and its scale
		// drawing contributes two.
		for(GeometraDrawing gd: totalCollection){
			if(!(gd instanceof ScaleDrawing)){
				finalCollection.add(gd);
			}
		}
		return finalCollection;
	}

	@Override
	public void update(BlueprintSubject.Action action, Object ob, Object source) {
		// Events this manager published itself, with itself as source, are not handled again here.
		if (source instanceof GeometraManager) {
			return;
		}
		
		switch (action) {
		case ADD: {
			if (ob instanceof TotalDrawing) {

				// A total goes into the list and the popup menu only; no undo command is recorded
				// for it.
				blueprintList.add((TotalDrawing) ob);
				
				Geometra.GEOMETRA_POPUP_MENU
						.addTotalDrawingToMenu((TotalDrawing) ob);
				return;
			} else if (ob instanceof IcePDFBlueprint) {
				// Only the first blueprint becomes active; later ones are just appended to the
				// list.
				if (blueprintList.size() == 0) {
					activeBlueprint = (IcePDFBlueprint) ob;
				}
				blueprintList.add((Blueprint) ob);

				return;
			} else if (ob instanceof GeometraDrawing
					&& !(ob instanceof DotDrawing)) {

				GeometraDrawing gd = (GeometraDrawing) ob;
				// The drawing is added to the active blueprint, whatever page it names as its
				// parent.
				activeBlueprint.addDrawing(gd);
				
				// A Command source is a replay from undo or redo and a ProjectFile source is
				// loading, so neither records a new command; only other sources add an undo entry.
				if (!(source instanceof Command)) {

					if (!(source instanceof ProjectFile)) {
						getActivePage().addCommand(gd, action);
					}
				}
			} else if(ob instanceof DotDrawing){
				DotDrawing dd = (DotDrawing)ob;
				// A dot is stored in its owner container, not directly on a page.
				DotDrawingContainer ddc = dd.getOwner();
				ddc.addChild(dd);
				
				if (!(source instanceof Command)) {
					if (!(source instanceof ProjectFile)) {
						getActivePage().addCommand(dd, action);
					}
				}
			}
			return;
		}
		case ADD_POINT: {
			// The point is not added here; the drawing is only recorded as a command for undo.
			if (ob instanceof GeometraDrawing) {
				if (!(source instanceof Command)) {
					GeometraDrawing gd = (GeometraDrawing) ob;
					getActivePage().addCommand(gd, action);
				}
			}
			return;
		}
		case REMOVE_FROM_SMART:{
			if (ob instanceof GeometraDrawing && source instanceof SmartDrawing) {
				removeFromSmart((GeometraDrawing) ob, (SmartDrawing) source);
			}
			return;
		}
		case REMOVE_FROM_TOTAL: {
			// After the removal, control falls into ADD_TO_TOTAL, which acts only when ob is a
			// GeometraCollection, so removing a single drawing goes no further.
			if (ob instanceof GeometraDrawing && source instanceof TotalDrawing) {
				removeFromTotal((GeometraDrawing) ob, (TotalDrawing) source);
			}
			// falls through to ADD_TO_TOTAL
		}
		case ADD_TO_TOTAL: {
			if (ob instanceof GeometraCollection
					&& source instanceof TotalDrawing) {
				GeometraCollection<GeometraDrawing> coll = (GeometraCollection<GeometraDrawing>) ob;
				TotalDrawing td = (TotalDrawing) source;
				td.addCollection(coll);
			}
			return;
		}
		case CLOSE:{
			// Records the closing as a command; ob is cast without a type check.
			getActivePage().addCommand((GeometraDrawing) ob, action);
			return;
		}
		case ADD_TO_SMART: {
			if (ob instanceof GeometraDrawing && source instanceof SmartDrawing) {
				// A single drawing or a whole collection can be added; afterwards control falls
				// into ADD_SMART_DRAWING, which acts only if ob is itself a SmartDrawing.
				addToSmart((GeometraDrawing) ob, (SmartDrawing) source);
			} else if (ob instanceof GeometraCollection
					&& source instanceof SmartDrawing) {
				addToSmart((GeometraCollection<GeometraDrawing>) ob,
						(SmartDrawing) source);
			}
			// falls through to ADD_SMART_DRAWING
		}
		case ADD_SMART_DRAWING: {
			if (ob instanceof SmartDrawing) {
				SmartDrawing sd = (SmartDrawing) ob;
				Geometra.GEOMETRA_POPUP_MENU.addSmartToMenu(sd);
				// The smart drawing is added to the blueprint owning its parent page, which need
				// not be the active blueprint.
				Blueprint bp = sd.getParent().getParent();
				((IcePDFBlueprint) bp).addDrawing(sd);
			}
			return;
		}
		case PAGE_SWITCH: {
			// A blueprint alone becomes active with its current page; a page or a drawing also
			// makes that page active in its blueprint.
			if (ob instanceof Blueprint) {
				IcePDFBlueprint bp = (IcePDFBlueprint)ob;
				activeBlueprint = bp;
				return;
			} else if (ob instanceof BlueprintPage) {
				BlueprintPage page = (BlueprintPage) ob;
				Blueprint bp = page.getParent();
				activeBlueprint = (IcePDFBlueprint)bp;
				activeBlueprint.setPage(page);
				return;
			}else if (ob instanceof GeometraDrawing) {
				GeometraDrawing gd = (GeometraDrawing) ob;
				BlueprintPage page = gd.getParent();
				Blueprint bp = page.getParent();
				activeBlueprint = (IcePDFBlueprint)bp;
				activeBlueprint.setPage(page);
				return;
			}
			return;
		}
		case REPLACE: {
			// ob is the text to replace and source the replacement, applied through the blueprint
			// of the tree's selected drawing.
			if (source instanceof String && ob instanceof String) {
				replace((String) ob, (String) source);
			}
			return;
		}
		case REMOVE: {
			removeObject(ob);

			return;
		}
		case SCALEDRAWING_UPDATE:{
			updateScaleDrawing(ob);
			return;
		}
		case SELECT: {
			// Whatever was selected is passed unchecked to the active blueprint.
			activeBlueprint.setActiveDrawing(ob);
			return;
		}
		case UNDO: {
			undo();
			return;
		}
		case REDO: {
			redo();
			return;
		}
		default:
			return;

		}
	}

	private void updateScaleDrawing(Object ob) {
		// Always works on the active page's scale drawing.
		ScaleDrawing sd = getActivePage().getScaleDrawing();
		if(ob instanceof String){
			try{
				String s = (String)ob;
				// Text such as "12.5" sets a real distance of 12.5; text that does not parse
				// throws and is caught, leaving the distance unchanged.
				sd.setRealDistance(Double.parseDouble(s));
			}catch(Exception e){
				//any error will be catched.
			}
		}
	}

	private void removeFromTotal(GeometraDrawing gd, TotalDrawing td) {
		td.removeDrawing(gd);
	}

	private void removeFromSmart(GeometraDrawing gd, SmartDrawing sd) {
		sd.removeDrawing(gd);
	}

	private void replace(String from, String to) {
		// Acts only when the tree's selection is a drawing; other selections do nothing.
		Object selectionOb = tree.getSelectionObject();
		if (selectionOb instanceof GeometraDrawing) {
			GeometraDrawing gd = (GeometraDrawing) selectionOb;
			IcePDFBlueprint bp = (IcePDFBlueprint) gd.getParent()
					.getParent();
			bp.replace(from, to);
		}
	}

	public void updateModField(String in, int modField) {
		TreePath[] paths = tree.getSelectedPaths();
		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();
		// Runs only when exactly one path is selected, so at most one drawing is changed and it is
		// published on its own. A modField outside the four codes changes nothing but still
		// publishes the drawing.
		if (paths != null && paths.length == 1) {
			for (int i = 0; i < paths.length; i++) {
				Object selectedObject = paths[i].getLastPathComponent();
				if (selectedObject instanceof GeometraDrawing) {
					GeometraDrawing gd = (GeometraDrawing) selectedObject;
					switch(modField){
					case WALLSURFACE:{gd.setWallSurfaceMod(in);break;}
					case VOLUME:{gd.setVolumeMod(in);break;}
					case LENGTH:{gd.setLengthMod(in);break;}
					case AREA:{gd.setAreaMod(in);break;}
					}

					coll.add(gd);
				}
			}
			if (coll.size() > 1) {
				geoSubject.update(coll,this);
			} else if (coll.size() == 1) {
				geoSubject.update(coll.get(0),this);
			}
		}
	}

	public void updateWallSurface(Object ob) {
		TreePath[] paths = tree.getSelectedPaths();
		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();
		// Every selected drawing gets the wall-surface modifier and non-drawing nodes are skipped;
		// several drawings are published as one collection, one on its own, and none publishes
		// nothing.
		for (int i = 0; i < paths.length; i++) {
			Object selectedObject = paths[i].getLastPathComponent();
			if (selectedObject instanceof GeometraDrawing) {
				GeometraDrawing gd = (GeometraDrawing) selectedObject;
				gd.setWallSurfaceMod((String) ob);
				coll.add(gd);
			}
		}
		if (coll.size() > 1) {
			geoSubject.update(coll,this);
		} else if (coll.size() == 1) {
			geoSubject.update(coll.get(0),this);
		}
	}

	public void updateVolume(Object ob) {
		TreePath[] paths = tree.getSelectedPaths();
		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();
		// Same pattern as updateWallSurface, applied to the volume modifier.
		for (int i = 0; i < paths.length; i++) {
			Object selectedObject = paths[i].getLastPathComponent();
			if (selectedObject instanceof GeometraDrawing) {
				GeometraDrawing gd = (GeometraDrawing) selectedObject;
				gd.setVolumeMod((String) ob);
				coll.add(gd);
			}
		}
		if (coll.size() > 1) {
			geoSubject.update(coll,this);
		} else if (coll.size() == 1) {
			geoSubject.update(coll.get(0),this);
		}
	}

	public void updateDistance(Object ob) {
		TreePath[] paths = tree.getSelectedPaths();

		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();

		// Same pattern, applied to the length modifier.
		for (int i = 0; i < paths.length; i++) {
			Object selectedObject = paths[i].getLastPathComponent();
			if (selectedObject instanceof GeometraDrawing) {
				GeometraDrawing gd = (GeometraDrawing) selectedObject;
				gd.setLengthMod((String) ob);
				coll.add(gd);
			}
		}
		if (coll.size() > 1) {
			geoSubject.update(coll,this);
		} else if (coll.size() == 1) {
			geoSubject.update(coll.get(0),this);
		}
	}

	public void updateArea(Object ob) {
		TreePath[] paths = tree.getSelectedPaths();
		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();

		// A null selection returns without changes or publishing.
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				Object selectedObject = paths[i].getLastPathComponent();
				if (selectedObject instanceof GeometraDrawing) {
					GeometraDrawing gd = (GeometraDrawing) selectedObject;
					gd.setAreaMod((String) ob);

					coll.add(gd);

				}

			}

			if (coll.size() > 1) {
				geoSubject.update(coll,this);
			} else if (coll.size() == 1) {
				geoSubject.update(coll.get(0),this);
			}
		}

	}
	
	public void updateHeight(Object ob){
		TreePath[] paths = tree.getSelectedPaths();
		GeometraCollection<GeometraDrawing> coll = new GeometraCollection<GeometraDrawing>();
		String height = (String)ob;
		// Empty height text is rejected before the selection is read, so no drawing is touched.
		if(height.length()==0){
			return;
		}
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				Object selectedObject = paths[i].getLastPathComponent();
				if (selectedObject instanceof GeometraDrawing) {
					GeometraDrawing gd = (GeometraDrawing) selectedObject;
					gd.setHeight((String) ob);

					coll.add(gd);

				}

			}

			if (coll.size() > 1) {
				geoSubject.update(coll,this);
			} else if (coll.size() == 1) {
				geoSubject.update(coll.get(0),this);
			}
		}
	}

	private void addToSmart(GeometraCollection<GeometraDrawing> collection,
			SmartDrawing sd) {
		sd.addCollection(collection);

	}

	private void addToSmart(GeometraDrawing gd, SmartDrawing sd) {
		sd.addDrawing(gd);
	}

	private void redo() {
		// Undo and redo act only on the active page's command history.
		getActivePage().redo();
	}

	private void undo() {		
		getActivePage().undo();
	}

	private void removeDrawing(GeometraDrawing gd) {
		// Scale drawings are never removed here; a total leaves only the list, while any other
		// drawing leaves its page and every total holding it.
		if (!(gd instanceof ScaleDrawing)) {

			if (gd instanceof TotalDrawing) {
				blueprintList.remove((TotalDrawing) gd);
			} else {
				BlueprintPage page = gd.getParent();
				IcePDFBlueprint bp = (IcePDFBlueprint) page.getParent();
				page.removeDrawing(gd);
				// Every total is checked because one drawing may belong to several totals, from the
				// last down so a dropped one skips none; a total left with no drawings is dropped
				// from the list, the tree and the popup's menu.
				for (int i = blueprintList.totalDrawingSize() - 1; i >= 0; i--) {
					TotalDrawing td = blueprintList.getTotalDrawing(i);
					if (td.contains(gd)) {
						td.removeDrawing(gd);
					}
					if (td.size() == 0) {
						blueprintList.remove(td);
						geoSubject.remove(td, this);
						Geometra.GEOMETRA_POPUP_MENU.removeFromTotalMenu(td);
					}
				}

			}

		}
	}

	@SuppressWarnings("unchecked")
	private void removeObject(Object toBeRemoved) {
		// Accepts one drawing or a collection of them; anything else is ignored.
		if (toBeRemoved instanceof GeometraDrawing) {
			GeometraDrawing gd = (GeometraDrawing) toBeRemoved;
			removeDrawing(gd);
		} else if (toBeRemoved instanceof GeometraCollection) {
			GeometraCollection<GeometraDrawing> coll = (GeometraCollection<GeometraDrawing>) toBeRemoved;
			for (GeometraDrawing gd : coll) {
				removeDrawing(gd);
			}
		}

	}

	public ScaleDrawing getScaleDrawing(BlueprintPage page) {
		ScaleDrawing sd = null;
		// Pages that are not IcePDFPage yield null.
		if (page instanceof IcePDFPage) {
			sd = ((IcePDFPage) page).getScaleDrawing();
		}
		return sd;
	}

	public void setViewingState(Blueprint bp,
			BlueprintPage.ViewingState viewingState) {
		if (bp != null) {
			((IcePDFBlueprint) bp).setViewingState(viewingState);
		}

	}

	public void setBlueprintScale(Blueprint bp, float zoom) {
		if (bp != null) {
			((IcePDFBlueprint) bp).setBlueprintScale(zoom);
		}
	}

	public GeometraCollection<GeometraDrawing> getUnlockedDrawings() {
		if (activeBlueprint != null) {
			return activeBlueprint.getUnlockedDrawings();
		}
		return null;
	}

	public IcePDFPage getActivePage() {
		if (activeBlueprint != null) {
			return (IcePDFPage) activeBlueprint.getActivePage();
		}

		return null;
	}

	public void setDrawingState(Blueprint bp,
			BlueprintPage.DrawingState ds) {
		if (bp != null) {
			((IcePDFBlueprint) bp).setDrawingState(ds);
		}
	}

	public GeometraCollection<GeometraDrawing> getActiveDrawings() {
		if (activeBlueprint != null) {
			return activeBlueprint.getActiveDrawings();
		}
		return null;
	}

	public double getRealDistance() {
		if (activeBlueprint != null) {
			// Reads the active page's scale drawing; with no active blueprint the result is 0.
			return ((IcePDFPage) activeBlueprint.getActivePage())
					.getScaleDrawing().getRealDistance();
		}

		return 0;
	}

	public Object getPage(Blueprint parent, int index) {
		if (parent != null) {
			return ((IcePDFBlueprint) parent).getPage(index);
		}
		return null;

	}

	public int getNumberOfPages(Blueprint parent) {
		if (parent != null) {
			return ((IcePDFBlueprint) parent).getNumberOfPages();
		}
		return 0;
	}

	public int getPageIndex(Blueprint parent, BlueprintPage child) {
		// A null parent gives 0.
		if (parent != null) {
			IcePDFBlueprint pdf = (IcePDFBlueprint) parent;
			return pdf.indexOf(child);
		}
		return 0;
	}

	public void setDescription(Blueprint bp, String string) {
		IcePDFBlueprint pdf = (IcePDFBlueprint) bp;
		pdf.setDescription(string);
	}

	public void moveScaleDrawing(Point2D point) {
		if (activeBlueprint != null) {
			activeBlueprint.moveScaleDrawing(point);
		}

	}

	public int getBlueprintListSize() {
		return blueprintList.size();
	}

	public int getTotalDrawingListSize() {
		return blueprintList.totalDrawingSize();
	}

	public GeometraDrawing getDrawing(BlueprintPage page, int index) {
		return ((IcePDFPage) page).getDrawing(index);
	}

	public Blueprint getParent(BlueprintPage page) {
		if (page != null) {
			return page.getParent();
		}
		return null;
	}

	public void setDescription(BlueprintPage page, String desc) {
		if (page != null) {
			IcePDFPage geoPage = (IcePDFPage) page;
			geoPage.setDescription(desc);
		}
	}

	public GeometraCollection<BlueprintPage> getAllPages() {
		GeometraCollection<BlueprintPage> coll = new GeometraCollection<BlueprintPage>();

		// Pages come in list order, blueprint by blueprint, each in page order.
		for (int index = 0; index < blueprintList.size(); index++) {
			IcePDFBlueprint bp = (IcePDFBlueprint) blueprintList
					.getBlueprint(index);

			int pages = bp.getNumberOfPages();
			for (int i = 0; i < pages; i++) {
				IcePDFPage page = bp.getPage(i);
				coll.add(page);
			}

		}

		return coll;
	}
	
	protected void addBlueprint(Blueprint bp){
		// The blueprint is listed first, then each page is initialised before its drawings, and
		// each drawing is linked back to the page it was found on.
		blueprintList.add(bp);
		
		int numberOfPages = bp.getNumberOfPages();
		for(int i=0; i<numberOfPages; i++){
			IcePDFBlueprint pdf = (IcePDFBlueprint)bp;
			IcePDFPage page = pdf.getPage(i);
			page.init();
			
			GeometraCollection<GeometraDrawing> col = page.getDrawings();
			for(GeometraDrawing gd: col){
				gd.init();
				gd.setParent(page);
			}
			
		}
		
	}
	
	/**
	 * Check if a project with the inputName exists.
	 * 
	 * @param inputName
	 *            of the project file
	 * @return whether it exists or not
	 */
	public boolean projectExists(String inputName) {
		String savePath = GeometraConfiguration.getSavePath();

		File f = new File(savePath);
		// Only files passing the project-file filter in the save directory are compared.
		File[] listFiles = f.listFiles(StaticHelpers
				.getGeometraProjectFileFilter());
		// the save directory may not exist yet
		if (listFiles == null) {
			return false;
		}
		for (File project : listFiles) {
			// The match is an exact, case-sensitive comparison with the whole file name.
			if (project.getName().equals(inputName)) {
				return true;
			}
		}

		return false;
	}

	protected void addTotalDrawing(TotalDrawing td) {
		blueprintList.add(td);
	}
	
	public void exportScaleDrawing(ScaleDrawing sd, Object[] pages){
		// sd is handed to each IcePDFPage among pages; other entries are skipped.
		for(Object ob: pages){
			if(ob instanceof IcePDFPage){
				IcePDFPage page = (IcePDFPage) ob;
				page.setScaleDrawing(sd);
			}
		}
		
	}

	protected void rotateLeft() {
		if(activeBlueprint!=null){
			activeBlueprint.rotateLeft();
		}
	}

	protected void rotateRight() {
		if(activeBlueprint!=null){
			activeBlueprint.rotateRight();
		}
	}

	public int indexOf(GeometraDrawing currentDrawing) {
		if(activeBlueprint!=null){
			// Searches only the active page; -1 when no blueprint is active.
			return activeBlueprint.getActivePage().indexOf(currentDrawing);
		}
		return -1;
	}

	public boolean isRealDistanceSet() {
		// Needs both an active blueprint and an active page before reading the scale drawing.
		if(activeBlueprint!=null && getActivePage() !=null){
			return getActivePage().getScaleDrawing().isRealDistanceSet();
		}
		return false;
	}

	public void sort(int sortType) {		
		TreePath[] paths = tree.getSelectedPaths();
		// Selected drawings contribute their parent page and other nodes themselves, so a set
		// keeps each parent once.
		Set<Object> set = new HashSet<Object>();
		if(paths == null){
			return;
		}
		for(TreePath path: paths){
			Object ob = path.getLastPathComponent();
			if(ob instanceof GeometraDrawing){
				GeometraDrawing gd = (GeometraDrawing)ob;
				System.out.println(gd+", "+gd.getParent()+", "+gd.getClass());
				set.add(gd.getParent());
			}else{
				set.add(ob);
			}
		}
		
		// If a blueprint is selected, only the first blueprint the set yields is sorted and the
		// method stops; otherwise every selected page is sorted.
		for(Object ob: set){
			if(ob instanceof Blueprint){
				blueprintList.sort(sortType,ob);
				geoSubject.sort(sortType,(Blueprint)ob);
				return;
			}
		}
		for(Object ob: set){
			if(ob instanceof BlueprintPage){
				blueprintList.sort(sortType,ob);
				geoSubject.sort(sortType,(BlueprintPage)ob);
			}
		}
	}

}
