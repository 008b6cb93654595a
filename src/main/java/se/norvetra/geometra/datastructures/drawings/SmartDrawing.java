package se.norvetra.geometra.datastructures.drawings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.ObjectStreamException;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

public class SmartDrawing extends ContainerDrawing {

	private static final long serialVersionUID = 1L;

	private Color smartDrawingColor = Color.BLUE;

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Holds the collection only for serialization: writeReplace fills it and readResolve copies it
	 * back.
	 */
	private GeometraCollection<GeometraDrawing> smartCollection = null;

	/*
	 * Restores the collection from the copy stored at serialization.
	 */
	private Object readResolve() throws ObjectStreamException {
		
		// When no copy was stored, collection keeps whatever deserialization set.
		if(smartCollection != null){
			this.collection = smartCollection;
		}
		
		return this;

	}
	
	/*
	 * Keeps a copy of the collection to be serialized with this object.
	 */
	private Object writeReplace() throws ObjectStreamException {
		this.smartCollection = this.collection;
		return this;
	}
	
	public SmartDrawing() {
	}

	public SmartDrawing(String name) {
		super.setDescription(name);
		collection = new GeometraCollection<GeometraDrawing>();
	}

	public int getChildCount() {
		return collection.size();
	}

	/**
	 * A non-drawing argument yields 0, the same as the index of the first element.
	 */
	public int indexOf(Object ob) {
		if (ob instanceof GeometraDrawing) {
			return collection.indexOf((GeometraDrawing) ob);
		} else
			return 0;
	}

	/**
	 * smartCollection must not be empty, since the parent is taken from its first element.
	 */
	public SmartDrawing(String name, GeometraCollection<GeometraDrawing> smartCollection) {
		collection = new GeometraCollection<GeometraDrawing>();
		this.collection.addAll(smartCollection);
		super.setDescription(name);
		this.setParent(smartCollection.get(0).getParent());

	}

	@Override
	public BlueprintPage getParent() {
		// If the parent is missing, take it from the first contained drawing.
		if (super.getParent() == null && this.collection.size() > 0) {
			super.setParent(this.collection.get(0).getParent());
		}

		return super.getParent();
	}

	/**
	 * Description and size of area will be shown in the client as one line of
	 * text. This one.
	 */
	public String getAreaString() {
		return "hello";
	}

	public Point getCenterPoint() {
		// irrelevant here
		return null;
	}

	/**
	 * Since we only keep the SmartDrawings color of those drawings that are
	 * part of it in this object, we return this color to get a true view of the
	 * painted composite.
	 */
	public Color getColor() {
		return smartDrawingColor;
	}

	/**
	 * Description and size of area will be shown in the client as one line of
	 * text. This one.
	 */
	public String getDistanceString() {
		return "hello";
	}

	private boolean visitedPaintAssSmartDrawing = false;

	public void paintAsSmartDrawing(Graphics2D g, BlueprintPage base,
			Rectangle clip) {

		// A drawing that contains this one, directly or through a cycle, would re-enter here. The
		// flag ends that nested call, and finally clears it even when painting throws.
		if (visitedPaintAssSmartDrawing) {
			return; // infinite recursion detected!! (could potentially fill
			// entire stack)
		}
		try {
			visitedPaintAssSmartDrawing = true;

			for (GeometraDrawing gd : this.collection) {
				gd.setSmartDrawingColor(this.smartDrawingColor);
				gd.paintAsSmartDrawing(g, base, clip);
			}
		} finally {
			visitedPaintAssSmartDrawing = false;
		}
	}

	public void paintVertices(Graphics2D g, BlueprintPage base) {
		// irrelevant for SmartDrawing
	}

	private boolean visitedSetColor = false;

	/**
	 * Children get the colour through setSmartDrawingColor. A nested SmartDrawing routes that back
	 * to setColor, so the flag stops cycles.
	 */
	public void setColor(Color newColor) {
		if (visitedSetColor) {
			return; // infinite recursion detected!!
		}
		try {
			visitedSetColor = true;
			for (GeometraDrawing gd : collection) {
				gd.setSmartDrawingColor(newColor);
			}
			this.smartDrawingColor = newColor;
		} finally {
			visitedSetColor = false;
		}
	}

	@Override
	public void setSmartDrawingColor(Color c) {
		this.setColor(c);
	}

	/**
	 * This returns the description of this SmartDrawing
	 */
	public String toString() {
		return super.getDescription();
	}

	public void init() {
		this.path = new GeneralPath();
		this.altPath = new GeneralPath();
	}

	private Integer hashCode = null;

	@Override
	public int hashCode() {

		// recursion guard: a nested call while computing returns a fixed value
		if (this.hashCode != null) {
			return Integer.MAX_VALUE;
		}

		try {
			final int prime = 31;

			this.hashCode = super.hashCode();

			hashCode = prime * hashCode + ((collection == null) ? 0 : collection.hashCode());

			return this.hashCode;
		} finally {
			this.hashCode = null;
		}
	}

	/*
	 * Here we must override equals as well.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		// The base fields are compared first, and then the exact class, so a subclass never equals
		// a SmartDrawing.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmartDrawing other = (SmartDrawing) obj;
		if (collection == null) {
			if (other.collection != null)
				return false;
		} else if (!collection.equals(other.collection))
			return false;
		return true;
	}

}
