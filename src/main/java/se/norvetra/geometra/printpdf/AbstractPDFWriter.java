/*
 * Holds the state and helpers that PDF writers share: opacity and text settings, the current page
 * size, and a rotation mode that rotateMe applies to drawing coordinates. A subclass must set rot
 * and the page width and height before it calls rotateMe. GeometraDrawingImplSorter groups
 * drawings by the blueprint page they belong to, as a chain with one node per page.
 */
package se.norvetra.geometra.printpdf;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;

public abstract class AbstractPDFWriter implements PDFWriter {
	
	/**
	 * Size of the page being drawn, set by subclasses; rotateMe flips coordinates against these
	 * values.
	 */
	protected float width = 0;
	protected float height = 0;
	//Opacity for area
	protected float area_opacity = 0;
	// Opacity for line
	protected float line_opacity = 0;
	// Opacity for Text
	protected float text_opacity = 0;
	protected int textSize = 10;
	
	protected boolean blackTextOnly = false;
	
	@Override
	public void setOpacity(int area_opacity, int line_opacity, int text_opacity) {
		// Turns percentages into fractions from 0 to 1, e.g. 50 becomes 0.5.
		this.area_opacity = ((float) area_opacity) * 0.01f;
		this.line_opacity = ((float) line_opacity) * 0.01f;
		this.text_opacity = ((float) text_opacity) * 0.01f;
	}

	@Override
	public void setOpacity(int area_opacity, int line_opacity, int text_opacity, int textSize, boolean nurSchwartz) {
		setOpacity(area_opacity, line_opacity, text_opacity);
		this.textSize = textSize;
		this.blackTextOnly = nurSchwartz;
	}
	
	@Override
	public abstract void printPDF_pages_only(List<GeometraDrawingImpl> geolist, String inpdfFile, String outpdfFile, AbstractPDFWriter.ROTATION rot);

	public enum ROTATION {

		LowerLeft, LowerRight, UpperLeft, UpperRight,
		MirrorLowerLeft, MirrorLowerRight, MirrorUpperLeft,
		MirrorUpperRight;
	}
	
	/**
	 * Must be set before rotateMe runs, since a switch on a null enum value throws
	 * NullPointerException.
	 */
	ROTATION rot;

	/**
	 * The first four modes keep each axis or flip it against width or height, and the Mirror modes
	 * also swap x and y. With width 600, LowerRight sends (100, 50) to (500, 50) and
	 * MirrorLowerRight sends it to (550, 100). Every mode only flips, swaps and shifts, so
	 * distances between points are kept.
	 */
	protected Point2D rotateMe(Point2D p2d) {
		Point2D p = new Point2D.Float();
		switch(rot){
			case LowerLeft:
                p.setLocation(p2d.getX(), p2d.getY());
                break;
            case LowerRight:
                p.setLocation(width - p2d.getX(), p2d.getY());
                break;
            case UpperLeft:
                p.setLocation(p2d.getX(), height - p2d.getY());
                break;
            case UpperRight:
                p.setLocation(width - p2d.getX(), height - p2d.getY());
                break;
            case MirrorLowerLeft:
                p.setLocation(p2d.getY(), p2d.getX());
                break;
            case MirrorLowerRight:
                p.setLocation(width - p2d.getY(), p2d.getX());
                break;
            case MirrorUpperLeft:
                p.setLocation(p2d.getY(), height - p2d.getX());
                break;
            case MirrorUpperRight:
                p.setLocation(width - p2d.getY(), height - p2d.getX());
                break;
        }
        return p;
	}
	
	/**
	 * Codes 0 to 7 pick the constants in declaration order; any other code leaves rot as it was.
	 */
	protected void setRotation(int i){
		switch(i){
			case 0:
				rot = ROTATION.LowerLeft;
				break;
			case 1:
				rot = ROTATION.LowerRight;
				break;
			case 2:
				rot = ROTATION.UpperLeft;
				break;
			case 3:
				rot = ROTATION.UpperRight;
				break;
			case 4:
				rot = ROTATION.MirrorLowerLeft;
				break;
			case 5:
				rot = ROTATION.MirrorLowerRight;
				break;
			case 6:
				rot = ROTATION.MirrorUpperLeft;
				break;
			case 7:
				rot = ROTATION.MirrorUpperRight;
				break;
		}
	}
		
	/**
	 * Codes 0 to 7 give fixed colours; any other code gives black.
	 */
	protected Color getColor(int i){
		Color color = Color.black;
		switch(i){
			case 0:
				color = Color.blue;
				break;
			case 1:
				color = Color.cyan;
				break;
			case 2:
				color = Color.green;
				break;
			case 3:
				color = Color.magenta;
				break;
			case 4:
				color = Color.orange;
				break;
			case 5:
				color = Color.pink;
				break;
			case 6:
				color = Color.red;
				break;
			case 7:
				color = Color.yellow;
				break;
		}
		return color;
	}

	protected class MyPoint {

		public MyPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public float x = 0;
		public float y = 0;
	}

	/**
	 * Chain of nodes, one per page, in the order in which each page first appears among the
	 * inserted drawings.
	 */
	protected class GeometraDrawingImplSorter {

		private Vector<GeometraDrawingImpl> myDrawings = new Vector<GeometraDrawingImpl>();
		private BlueprintPage page = null;
		private int sidNummer = -1;
		private GeometraDrawingImplSorter next = null;

		public GeometraDrawingImplSorter() {
		}

		/**
		 * The first drawing sets this node's page and that page's zero-based index in its
		 * blueprint, which stays -1 if the page is not found. Later drawings on an equal page join
		 * this node, and others are passed down the chain, with a new node added at its end when
		 * needed.
		 */
		public void insert(GeometraDrawingImpl in) {
			BlueprintPage page1 = in.getParent();

			if (this.page == null) {
				this.page = page1;
				myDrawings.add(in);
				Blueprint parent = page.getParent();
				for (int i = 0; i < parent.getNumberOfPages(); i++) {
					if (page.equals(parent.getPage(i))) {
						sidNummer = i;
						break;
					}
				}
				return;
			}

			if (page1.equals(this.page)) {
				myDrawings.add(in);
			} else {
				if (next == null) {
					next = new GeometraDrawingImplSorter();
					next.insert(in);
				} else {
					next.insert(in);
				}
			}
		}

		public Vector<GeometraDrawingImpl> getDrawings() {
			return myDrawings;
		}

		public GeometraDrawingImplSorter getNext() {
			return next;
		}

		public int getSidnummer() {
			return sidNummer;
		}
	}
}
