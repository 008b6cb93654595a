package se.norvetra.geometra.datastructures.core;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;
import org.icepdf.ri.common.views.painting.struct.NameComparator;

import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TextDrawing;

/*
 * Abstract class representing a BlueprintPage.
 *
 * A BlueprintPage consists primarily of an (optional)
 * description, a collection of drawings and a
 * ScaleDrawing.
 * 
 */
public abstract class BlueprintPageImpl implements BlueprintPage
{

	// The description of the page.
	private String description;
    // The state the page is in; normal state, line drawing, dot drawing etc.
    private transient BlueprintPage.DrawingState currentDrawState = BlueprintPage.DrawingState.NORMAL;
    // The state that determines which distances should be shown and which should not.
    private transient BlueprintPage.ViewingState currentViewState = BlueprintPage.ViewingState.SHOW_SPECIFIC;
    
    private transient boolean isParentSet = false;
    
	// The transform from blueprint space to component space.
	private transient AffineTransform transform = new AffineTransform();
	private transient Blueprint blueprintParent;
	// The drawings that are currently active.
    protected transient GeometraCollection<GeometraDrawing>activeDrawings = new GeometraCollection<GeometraDrawing>();
	// The total container of drawings that this page contains.
    protected GeometraCollection<GeometraDrawing>drawings = new GeometraCollection<GeometraDrawing>();
    // The scale drawing of the page.
    protected ScaleDrawing scaleDrawing; 
    
	// The width and height of this page
	private Dimension pageDimension;

	// The scale of the blueprint that this page is a part of.
	private transient double blueprintScale = 1.0d;

	// The rotation of the page in quarter turns (0 - 3).
	private int rotation = 0;
	
	/**
	 * Rotates the page a quarter turn to the left.
	 */
	protected void setLeftRotation(){
		
		// Wrapping 0 to 3 keeps rotation within 0 to 3, the only values updateState accepts. The
		// transform is rebuilt at once, which reads the page dimension unless the new rotation is
		// 0.
		if( rotation == 0 )rotation = 3;
		else rotation--;
		updateState();
		
	}
	
	/**
	 * Returns the rotation of the page in degrees.
	 */
	@Override
	public int getRotation(){
		
		// Quarter turns map to degrees in the opposite direction. One right turn from 0 (rotation
		// 1) reports 270, and one left turn from 0 (rotation 3) reports 90.
		switch(rotation){
		
		case 1: return 270;
		case 2: return 180;
		case 3: return 90;
		
		default:
			return 0;
		}
	}
	
	/**
	 * Rotates the page a quarter turn to the right.
	 */
	protected void setRightRotation(){
		
		// This wraps 3 to 0 to keep rotation within the range updateState accepts.
		if( rotation == 3 )rotation = 0;
		else rotation++;
		updateState();
		
	}

	/*
	 * Restores fields that may be null, such as the
	 * transient ones after deserialization.
	 */
	protected void init(){
		
		// The transform is restored only as the identity. It is rebuilt from rotation and scale
		// only when updateState runs, through a rotation or setBlueprintScale.
		if(activeDrawings == null) activeDrawings = new GeometraCollection<GeometraDrawing>();
		if(transform == null) transform = new AffineTransform();
		if(currentDrawState == null) currentDrawState = DrawingState.NORMAL;
		if(currentViewState == null) currentViewState = ViewingState.SHOW_SPECIFIC;
		if(drawings == null)drawings = new GeometraCollection<GeometraDrawing>();
		
	}
	/*
	 * Shared method to add a set of GeometraDrawing elements.
	 */
	private void addDrawing(GeometraCollection<GeometraDrawing> geometraDrawings){
	
		// First make sure that the vector for active drawings contain the drawings.
		for(GeometraDrawing gd : geometraDrawings){
			
			// check in activeDrawings to see if it exists
			if(!activeDrawings.contains(gd)){
				
				// The given drawings join those already active instead of replacing them, and none
				// is added twice.
				activeDrawings.add(gd);
				
			}
			
		}
		
		// Make sure that the geometraVector contains unique drawings.
		for(GeometraDrawing gd: geometraDrawings){
			
			// check in drawings to see if they exist.
			if(drawings.contains(gd)){
				
				// the drawing vector contains that drawings. Remove from the geoVector.
					geometraDrawings.remove(gd);
				
			}
		
			
		}
		
		
		// add the rest to the drawings except DotDrawings.
		
		for(GeometraDrawing gd : geometraDrawings){
			
			// DotDrawings were made active above but are never placed in drawings. The previous
			// loop removed drawings already on the page from the caller's collection, so the
			// collection passed in is changed by this call.
			if(!(gd instanceof DotDrawing)){
				
			drawings.add(gd);
				
			}
			
		}

	}

	@Override
	public Blueprint getParent(){
		return blueprintParent;
	}
	
	
	/**
	 * Only the first call has any effect, even if it passes null. Later calls are ignored.
	 */
	protected void setParent(Blueprint bp){
		// only set the parent once.
		if(!isParentSet){
		blueprintParent = bp;
		isParentSet = true;
		}
	}
	
	/**
	 * The method for adding a single GeometraDrawing.
	 * 
	 * @param gd
	 *            The GeometraDrawing used to add and set as the current
	 *            drawing.
	 */
	private void addDrawing(GeometraDrawing gd){

		// If the drawing added is a dotdrawing, we should add to it's parent.
		if(gd instanceof DotDrawing){
			
			// A DotDrawing is handed to its owner container instead of drawings, and the active
			// drawings are left as they are. Any other drawing becomes the only active one.
			// getOwner() must not return null here.
			DotDrawing dd = (DotDrawing)gd;
			DotDrawingContainer cont = dd.getOwner();
			cont.addChild(dd);
			
		}else{
			activeDrawings.clear();
			activeDrawings.add(gd);
			drawings.add(gd);
		}

	}


	@Override
	public GeometraCollection<GeometraDrawing> getUnlockedDrawings(){
		
		GeometraCollection<GeometraDrawing> unlocked = new GeometraCollection<GeometraDrawing>();
		
		// A closed square still contributes its open holes. Each square's holes come before the
		// square in the result, and other closed drawings are left out.
		for(GeometraDrawing gd : drawings){
			
			// Drawings other than squares are collected if they are not closed. Squares are checked along with their holes.
			if(!(gd instanceof SquareDrawing) && !(gd.isClosed())){
			
				unlocked.add(gd);
			}else{
				
				if(gd instanceof SquareDrawing){
					
					SquareDrawing sd = (SquareDrawing)gd;
					List<HoleDrawing> holes = sd.getChildren();
				
					for(HoleDrawing hd : holes){
					
						if(!hd.isClosed())unlocked.add(hd);
						
					}
					
					// The square itself is added after its holes.
					
					if(!sd.isClosed())unlocked.add(sd);
				
				}
			
			
			}
		}
		
		
		return unlocked;
		
	}
	
	
/**
	 * All the GeometraDrawing that is to be added here will
	 * be inserted and shown. No validation if it is valid
	 * or not. Parameter is either a GeometraDrawing or a GeometraCollection with GeometraDrawing.
	 * @param object A GeometraDrawing or GeometraCollection containing GeometraDrawing.
	 */
	@Override
	public void addDrawing(Object object){
	
		
		// Any object that is neither a GeometraDrawing nor a GeometraCollection, including null,
		// is ignored.
		if(object instanceof GeometraDrawing){
			
			GeometraDrawing gd = (GeometraDrawing)object;
			addDrawing(gd);
			
		}else if( object instanceof GeometraCollection){
			
			@SuppressWarnings("unchecked")
			GeometraCollection<GeometraDrawing> geoVector = (GeometraCollection<GeometraDrawing>)object;
			addDrawing(geoVector);
			
			
		}
		
		
	}
	
	
	
	
	protected void addSmartDrawing(SmartDrawing sd){
		
		drawings.add(sd);
		
		
	}

	/**
	 * Adds a collection of {@code GeometraDrawing} to a SmartDrawing. Uses
	 * the {@code String} description to identify the correct SmartDrawing. 
	 * 
	 * @param collection
	 *            The {@code GeometraDrawing} collection to be added.
	 * @param description
	 *            The description of the {@code SmartDrawing}.
	 * 
	 * @see Blueprint
	 */
	@Override
	public void addToSmartDrawing(GeometraCollection<GeometraDrawing> collection, String description){
		
		for(GeometraDrawing gd : drawings){
			
			// Only the first SmartDrawing with an equal description receives the collection. If
			// none matches, the collection is dropped without notice.
			if(gd instanceof SmartDrawing && gd.getDescription().equals( description )){
				
				SmartDrawing sd = (SmartDrawing)gd;
				sd.addCollection(collection);
				break;

			}
			
		}
		
		
	}
	
	
	/**
	 * Returns a point in this components space. The point
	 * given is used to transform this blueprint's state.
	 * @param point The point given in blueprint space (pdf document points).
	 * @return the Point2D transformed by this {@code BlueprintPage}.
	 */
	@Override
	public final Point2D blueprintToComponent(Point2D point){
		
		return transform.transform(point, null);
		
	}
	
	/**
	 * Returns a point in this pdf document space. The {@code point}
	 * is transformed by this {@code BlueprintPage}.
	 * 
	 * @param point The point to be transformed which has the same scale as this {@code BlueprintPage}.
	 * @return the {@code Point2D} that is transformed backwards.
	 */
	@Override
	public final Point2D componentToBlueprint(Point2D point){
		try {

			// After setBlueprintScale(0), every case in updateState builds a transform with
			// determinant 0. That transform cannot be inverted, so this call fails and the method
			// throws IllegalArgumentException.
			return transform.inverseTransform(point, null);

		} catch (NoninvertibleTransformException ex) {

			Logger.getLogger(BlueprintPageImpl.class.getName()).info("point is " + point);
			Logger.getLogger(BlueprintPageImpl.class.getName()).log(Level.SEVERE,null,ex);
			throw new IllegalArgumentException();

		}
		
	}
	
	/**
	 * Get the collection containing the active drawings.
	 * 
	 * @return The active drawings of this page.
	 */
	@Override
	public final GeometraCollection<GeometraDrawing> getActiveDrawings(){
		
		return activeDrawings;
		
	}
	
	private void updateState(){
		
		switch(rotation){
	 
			// Each case scales a blueprint point (x, y) by blueprintScale s, turns the page, then
			// shifts it so the turned page starts at the origin again. Cases 1 to 3 read
			// getPageDimension(), so the page dimension must be set before the page is rotated, or
			// rescaled while rotated. Case 0 does not need it.
			case 0: transform = new AffineTransform(blueprintScale, 0, 0, blueprintScale,0 ,0);
			break;
			// Here x' = s*(h - y) and y' = s*x, with h the page height. With s = 2 and h = 100,
			// the point (10, 20) goes to (160, 20) and (0, 0) goes to (200, 0).
			case 1: transform = new AffineTransform(0, blueprintScale, -blueprintScale,0 ,blueprintScale*getPageDimension().height ,0);
			break;
			// Here x' = s*(w - x) and y' = s*(h - y), with w the page width. With s = 2, w = 50
			// and h = 100, the point (10, 20) goes to (80, 160).
			case 2: transform = new AffineTransform(-blueprintScale, 0, 0,-blueprintScale ,blueprintScale*getPageDimension().width ,blueprintScale*getPageDimension().height);
			break;
			// Here x' = s*y and y' = s*(w - x). With s = 2 and w = 50, the point (10, 20) goes to
			// (40, 80).
			case 3: transform = new AffineTransform(0, -blueprintScale, blueprintScale,0 ,0,blueprintScale*getPageDimension().width);
			break;
			
			// A rotation outside 0 to 3 throws here. The rotate methods never leave that range.
			default : throw new IllegalArgumentException();
	
			
		}// end of switch
		
	}

	/**
	 * Returns a copy of this page's affine transform.
	 * 
	 * @return the current <code>AffineTransform</code> for this component.
	 */
	@Override
	public final AffineTransform getAffineTransform() {
		
		if (transform == null) { 
			
			transform = new AffineTransform();
		
		}
		
		// A copy is returned so callers cannot change this page's transform.
		return new AffineTransform(transform);
	}
	
	/**
	 * Returns the scale this page is currently exhibiting.
	 */
	protected double getBlueprintScale(){
		
		return blueprintScale;
		
	}
	
	
	/**
	 * Gets the description of this <code>BlueprintPage</code>.
	 * 
	 * @return The description of this <code>BlueprintPage</code>.
	 */
	@Override
	public String getDescription(){
		
		return description;
		
	}
	
	/**
	 * Returns the GeometraDrawing element at index.
	 * 
	 * @param which
	 *            The place of the GeometraDrawing to be returned.
	 * @return The GeometraDrawing placed in the vector at 'which' spot.
	 */
	public GeometraDrawing getDrawing(int which) {
		
		return drawings.get(which);
	
	}

	/**
	 * Gets the GeometraDrawing located at 'position'.
	 * 
	 * @param position
	 *            The position in the systems coordinate system.
	 * @return the GeometraDrawing found at 'position'.
	 */
	@Override
	public abstract GeometraDrawing getDrawing(Point2D position);
	
	/**
	 * Returns a <code>GeometraCollection</code> with the drawings
	 * in this <code>BlueprintPage</code>.
	 * 
	 * @return GeometraCollection A GeometraCollection which is the drawings
	 *         shown on this page.
	 */
	@Override
	public GeometraCollection<GeometraDrawing> getDrawings() {
		
		return drawings;
	
	}
	
	/**
	 * Returns the index of this <code>GeometraDrawing</code>.
	 * 
	 * @param gd The drawing which index is wanted.
	 * @return The index of the drawing.
	 */
	@Override
	public int indexOf(GeometraDrawing gd){
		
		return drawings.indexOf(gd);
		
	}
	
	/**
	 * Returns the number of drawings this <code>BlueprintPage</code>
	 * contains.
	 * @return the number of drawings on this page.
	 */
	@Override
	public int getNumberOfDrawings() {
		
		return drawings.size();
	
	}
	
	/**
	 * Returns a ViewingState based on it's input parameters.
	 * @param is2D If 2D should be shown or not.
	 * @param is3D If 3D should be shown or not.
	 * @return the ViewingState that corresponds to the answer of the parameter(s).
	 */
	private ViewingState getSpecificViewState(boolean is2D, boolean is3D){
		// Both flags true gives SHOW_ALL and both false gives SHOW_NONE. Otherwise the state
		// matches whichever flag is true.
		ViewingState specificState;
		
		if(is2D && is3D){
			
			specificState = ViewingState.SHOW_ALL;
				
		
		}else if(!is2D && !is3D){
			
			specificState = ViewingState.SHOW_NONE;
			
		
		}else if(is3D){
			
			specificState = ViewingState.SHOW_3D;
		
		}else{
			
			specificState = ViewingState.SHOW_2D;
			
		}
		
		return specificState;
		
	}
	
	/**
	 * Get's the scale drawing associated with this page.
	 * @return the ScaleDrawing belonging to this <code>BlueprintPage</code>.
	 */
	@Override
	public ScaleDrawing getScaleDrawing() {
		
		return scaleDrawing;
		
	}
	
	/**
	 * Here are all the paintings done on this page. 
	 * To be sure that the blueprint will create 'nice' output
	 * this is the method to be used.
	 * @param g the graphic context to draw on.
	 */
	@Override
	public void paintBlueprintPage(Graphics g){
		
		// create a graphics object that is suitable for 2D operations.
		Graphics2D g2d = (Graphics2D) g;
		
		// The scale drawing and inactive drawings are painted at 25% opacity, and active ones at
		// 75%. The last composite set stays on g after the method returns. scaleDrawing must be
		// set before painting.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.25f));		
		
		// Paint the scale drawing.
		scaleDrawing.paintDrawing(g2d, this, null);
	
		// These lists record what this pass actually painted, and the distances below are drawn
		// only for drawings in them. In the SMART and SMART_ONLY states nothing is added, so no
		// distances are painted.
		GeometraCollection<GeometraDrawing> drawingsToBePainted = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> activeDrawingsToBePainted = new GeometraCollection<GeometraDrawing>();

		if (currentDrawState.equals(DrawingState.NORMAL)) {
			
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));			
			
			for (GeometraDrawing active : activeDrawings) {
	
				if(active != null){
					
					activeDrawingsToBePainted.add(active);
					
					if(active instanceof SmartDrawing){
						active.paintAsSmartDrawing(g2d, this,null);
					}else{
						active.paintDrawing(g2d, this, null);
					}
					
					active.paintVertices(g2d, this);
				}
			}
			
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.25f));
			for (GeometraDrawing d : drawings) {

				if (!activeDrawings.contains(d)) {
				
					drawingsToBePainted.add(d);
					d.paintDrawing(g2d, this, null);
				}
			}//end for
		
			
		} else if (currentDrawState.equals(DrawingState.SMART)) {

			// The composite is still 0.25 from above. Every drawing is painted faint first, and
			// the active smart drawings are painted again on top at 0.75.
			for (GeometraDrawing gd : drawings) {

				
				gd.paintDrawing(g2d, this, null);

			}

			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));			

			for (GeometraDrawing gd : drawings) {

				// paint smart drawings
				if (gd instanceof SmartDrawing && activeDrawings.contains(gd)) {

					gd.paintAsSmartDrawing(g2d, this, null);

				}
			}

			
			
		} else if (currentDrawState.equals(DrawingState.SMART_ONLY)) {

			for (GeometraDrawing gd : drawings) {

				// paint smart drawings
				if (gd instanceof SmartDrawing && activeDrawings.contains(gd)) {

					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
					gd.paintAsSmartDrawing(g2d, this, null);
					gd.paintVertices(g2d, this);
					
				}
				
			}
			
		} else if (currentDrawState.equals(DrawingState.LINE_DRAWING)) {
			
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
			for (GeometraDrawing gd : drawings) {

				// paint all lineDrawings.
				if (gd instanceof LineDrawing) {

					activeDrawingsToBePainted.add(gd);
					gd.paintDrawing(g2d, this, null);
					gd.paintVertices(g2d, this);
					
				}
				
			}// end of

		} else if (currentDrawState.equals(DrawingState.DOT_DRAWING)) {
			
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));

			for (GeometraDrawing gd : drawings) {

				// paint all dot drawing containers.
				if (gd instanceof DotDrawingContainer) {
					
						activeDrawingsToBePainted.add(gd);
					gd.paintDrawing(g2d, this, null);
					gd.paintVertices(g2d, this);

				}
				
				
			}// end of

		} else if (currentDrawState.equals(DrawingState.SQUARE_DRAWING)) {

			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
			
			for (GeometraDrawing gd : drawings) {

				// paint all square drawings.
				if (gd instanceof SquareDrawing) {
					activeDrawingsToBePainted.add(gd);	
					gd.paintDrawing(g2d, this, null);
					// draws verticies for the square as well
					gd.paintVertices(g2d, this);

				}

			}// end of

		}
		
		
		// Paint distances after we paint drawing.
		// Now we must paint the distances as well if the viewing state is set
		// correctly.
		if (currentViewState.equals(ViewingState.SHOW_SPECIFIC)) {
			
			// paint all specific drawing's distance that will be determined by
			// the drawing's state below.
			
				
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
			// Distances are painted after all shapes so they lie on top. In this state each
			// drawing's own 2D and 3D flags choose what is shown, and a drawing with both hidden
			// gets no distances.
			for (GeometraDrawing gd : activeDrawingsToBePainted) {

				boolean is3D = gd.isThreeDimensionsVisible();
				boolean is2D = gd.isTwoDimensionsVisible();

				
				ViewingState state = getSpecificViewState(is2D, is3D);
				
				
				// paint the distance unless both dimensions are hidden.
				if (!state.equals(ViewingState.SHOW_NONE)) gd.paintDistances(g2d, this, state);

				
			}//end for
			
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.25f));
			for (GeometraDrawing gd : drawingsToBePainted) {

				if(!activeDrawings.contains(gd)){
				boolean is3D = gd.isThreeDimensionsVisible();
				boolean is2D = gd.isTwoDimensionsVisible();

				ViewingState state = getSpecificViewState(is2D, is3D);

				// paint the distance unless both dimensions are hidden.
				if (!state.equals(ViewingState.SHOW_NONE)) gd.paintDistances(g2d, this, state);
					
				}
				

			}//end for
			
		// just paint distance with specific state.
		} else if (!currentViewState.equals(ViewingState.SHOW_NONE)) {

			// Any state other than SHOW_SPECIFIC and SHOW_NONE is passed as is to every painted
			// drawing, ignoring each drawing's own flags.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
			
			for (GeometraDrawing gd : activeDrawingsToBePainted) {

				// paint the distance with the state.
				
				gd.paintDistances(g2d, this, currentViewState);

			}

			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
			for (GeometraDrawing gd : drawingsToBePainted) {

				// paint the distance with the state.
				if(!activeDrawings.contains(gd))
				gd.paintDistances(g2d, this, currentViewState);

			}//end for
			
		}
	}
	
	/**
	 * Converts a distance on the blueprint to a real distance
	 * using the scale drawing.
	 * 
	 * @param d The distance to be scaled.
	 * @return the scaled distance.
	 */
	@Override
	public double scaleToReal(double d) {

		return scaleDrawing.scaleToReal(d);

	}

	
	/**
	 * Removes the geometraDrawing from this page.
	 * @param object the drawing to remove. May be an instance of <code>GeometraDrawing</code> or a {@code Collection<GeometraDrawing>}.
	 */
	@Override
	public abstract void removeDrawing(Object object);
	
	/**
	 * Converts an area on the blueprint to a real area
	 * using the scale drawing.
	 * 
	 * @param d
	 *            The area to be scaled.
	 * @return The scaled area.
	 */
	@Override
	public double scaleToRealArea(double d) {

		return scaleDrawing.scaleToRealArea(d);

	}
	
	/**
	 * Set the current active drawings. A drawing given more than once is toggled off again.
	 * 
	 * @param currentDrawings The drawings to be set as active.
	 */
	private void setActiveDrawing(GeometraCollection<GeometraDrawing> currentDrawings){
		
		// Since the list is cleared first, the result depends on how often a drawing appears. One
		// that appears an odd number of times in currentDrawings ends up active, and one that
		// appears an even number of times does not. A null collection leaves nothing active.
		activeDrawings.clear();
		
		if(currentDrawings == null)return; 
		
		for(GeometraDrawing gd : currentDrawings){
			
			// A drawing that is already active is removed again.
			if(activeDrawings.contains(gd)){
				
				activeDrawings.remove(gd);
				
			}else{
				activeDrawings.add(gd);
			}
			
		}
			
	}
	
	/**
	 * Set the current active drawing, replacing all others.
	 * @param gd The drawing to be set as active, or null to clear.
	 */
	private void setActiveDrawing(GeometraDrawing gd){
		
		activeDrawings.clear();
		
		if(gd != null)activeDrawings.add(gd);

	}
	
	/**
	 * Sets the current drawing that overwrites the vector active drawings.
	 * If object is null, no drawing remains active.
	 * @param object A GeometraDrawing or a GeometraCollection with GeometraDrawings.
	 */
	public void setActiveDrawing(Object object) {
		
		// Objects of any other type leave the active drawings unchanged, while null clears them.
		if(object instanceof GeometraDrawing){
			
			GeometraDrawing gd = (GeometraDrawing)object;
			setActiveDrawing(gd);
			
		}else if( object instanceof GeometraCollection){
			
			@SuppressWarnings("unchecked")
			GeometraCollection<GeometraDrawing> geoVector = (GeometraCollection<GeometraDrawing>)object;
			setActiveDrawing(geoVector);
			
		}else if(object == null){
			
			setActiveDrawing((GeometraDrawing)null);
			
		}
		
		
	}
	
	/**
	 * Sets the page scale of the current blueprint page and updates the transform.
	 */

	@Override
	public void setBlueprintScale(double newScale){
		
		// A scale of 0 makes the transform non-invertible, so componentToBlueprint then throws.
		blueprintScale = newScale;
		
		updateState();
		
	}
	
	/**
	 * Sets the description of this <code>BlueprintPage</code>.
	 * 
	 * @param desc
	 *            The description of this <code>BlueprintPage</code>.
	 */
	public void setDescription(String desc){
		
		description = desc;
		
	}
	
	/**
	 * Sets the view state of the blueprint.
	 * @param vs The view state of this blueprint.
	 */
	@Override
	public void setViewingState(ViewingState vs) {
		
		currentViewState = vs;
		
	}
	
	/**
	 * Sets the drawing state for the blueprint page.
	 * @param ds the drawing state to be set.
	 */
	@Override
	public void setDrawingState(DrawingState ds){
		
		currentDrawState = ds;
		
	}
	
	/**
	 * Sets the <code>ScaleDrawing</code> for this page.
	 * @param sd the ScaleDrawing for this page.
	 */
	@Override
	public void setScaleDrawing(ScaleDrawing sd){
		
		// Copy the values into the existing scale drawing and rebuild its path. The points are
		// copied too, since a scale drawing hands out its live points.
				List<Point2D> points = new ArrayList<Point2D>();
				for (Point2D p : sd.getPoints()) {
					points.add((Point2D) p.clone());
				}
				scaleDrawing.setPoints(points);
				scaleDrawing.setRealDistance(sd.getRealDistance());
				scaleDrawing.setDescription(sd.getDescription());
				// buildPath runs after all values are copied so the path uses the new points. sd
				// itself is never stored, so scaleDrawing must already be non-null.
				scaleDrawing.buildPath();
		
	}
	
	
	private void listDrawings(int sortType) {
		
		// sortType 0 prints to standard output, and any other value prints to standard error.
		if(sortType == 0)
		for (int i = 0; i < drawings.size(); i++) {

			System.out.println("index: " + i + " name: " + drawings.get(i));

		}
		else for(int i = 0; i < drawings.size(); i++){
			
			System.err.println("index: " + i + " name: " + drawings.get(i));
			
			
		}
	}
	

	/**
	 * Sorts the drawings by name (0) or by drawing type (1).
	 */
	@Override
	public void sort(int sortType) {
		
		System.out.println("sort in blueprintPage!");
		
		
		// sortType values other than 0 and 1 do nothing.
		if(sortType == 0){
			
			sortByName();
			listDrawings(sortType);
			
		}else if( sortType == 1){
		
			sortByDrawing();
			listDrawings(sortType);
			
		}
		
	}

	/**
	 * Sorts the drawings by name, keeping the scale drawing first.
	 */
	private void sortByName(){
		
		// This sorts the list returned by getList in place. The first ScaleDrawing is taken out
		// before sorting and put back at index 0 so it leads the list.
		List<GeometraDrawing> list = drawings.getList();
		
		
		ScaleDrawing sd = null;
		
		// Find the scale drawing
		
		for(int i = 0; i < list.size(); i++){
			
			if(list.get(i) instanceof ScaleDrawing){
				
				sd = (ScaleDrawing)list.get(i);
				break;
			}
			
		}
		
		  
		 
		NameComparator nc = new NameComparator();
		list.remove(sd);
		Collections.sort(list, nc);
		list.add(0,sd);
		
		
	}

	/**
	 * Sorts the drawings by their type.
	 */
	private void sortByDrawing(){
		
		GeometraCollection<GeometraDrawing> collection = new GeometraCollection<GeometraDrawing>();
		// Order: scale drawing, square, line drawings, dot drawings, 
		// text drawings, smart drawings, all the rest.
		
		
		GeometraCollection<GeometraDrawing> square = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> line = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> dot = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> smart = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> text = new GeometraCollection<GeometraDrawing>();
		GeometraCollection<GeometraDrawing> theRest = new GeometraCollection<GeometraDrawing>();
		ScaleDrawing sd = null;
		
		// The first matching test decides the group, so the order of these checks matters for a
		// drawing that matches more than one type. If several ScaleDrawing instances exist, only
		// the last one met is kept.
		for(GeometraDrawing gd : drawings){
			
			if(gd instanceof SmartDrawing){
				
				smart.add(gd);
				
			}else if(gd instanceof LineDrawing){
				
				line.add(gd);
				
			}else if(gd instanceof SquareDrawing){
				
				square.add(gd);
				
			}else if(gd instanceof DotDrawingContainer){
				
				dot.add(gd);
			
			}else if(gd instanceof ScaleDrawing){
				
				sd = (ScaleDrawing)gd;
				
			}else if(gd instanceof TextDrawing){
				
				text.add(gd);
				
			}else{
				
				theRest.add(gd);
				
			}
			
		}
		
		collection.add(sd);
		collection.addAll(square);
		collection.addAll(line);
		collection.addAll(dot);
		collection.addAll(text);
		collection.addAll(smart);
		collection.addAll(theRest);
		
		// drawings is replaced by a new collection, so a reference obtained earlier from
		// getDrawings keeps the old order.
		drawings = collection;
		
	}
	
	/**
	 * Setting the dimension does not rebuild the transform. updateState reads it on the next
	 * rotation or scale change.
	 */
	public void setPageDimension(Dimension d){
		pageDimension = d;
	}
	
	public Dimension getPageDimension(){
		return pageDimension;
		
	}
	
	/**
	 * equals and hashCode use only description, drawings and scaleDrawing. Rotation, scale, page
	 * dimension and the transient state are ignored, so two pages that differ only in those are
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((drawings == null) ? 0 : drawings.hashCode());
		result = prime * result + ((scaleDrawing == null) ? 0 : scaleDrawing.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BlueprintPageImpl other = (BlueprintPageImpl) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (drawings == null) {
			if (other.drawings != null)
				return false;
		} else if (!drawings.equals(other.drawings))
			return false;
		if (scaleDrawing == null) {
			if (other.scaleDrawing != null)
				return false;
		} else if (!scaleDrawing.equals(other.scaleDrawing))
			return false;
		return true;
	}

}
