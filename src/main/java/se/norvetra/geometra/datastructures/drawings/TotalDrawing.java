/*
 * A container drawing whose collection is filled from a given collection of drawings, and which
 * refuses to be cloned. writeReplace stores the collection reference in totalCollection before
 * serialization. readResolve then restores collection from that field when it is non-null.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.io.ObjectStreamException;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

/**
 * A container drawing holding a collection of drawings.
 */
public class TotalDrawing extends ContainerDrawing {

	private static final long serialVersionUID = 1L;

	public TotalDrawing() {

	}

	public TotalDrawing(GeometraCollection<GeometraDrawing> totalDrawings) {
		this.collection.addAll(totalDrawings);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public int size() {
		// The size is that of the inherited collection.
		return collection.size();
	}

	// Holds the collection across serialization.
	private GeometraCollection<GeometraDrawing> totalCollection = null;

	private Object readResolve() throws ObjectStreamException {
		if (totalCollection != null)
			collection = totalCollection;
		return this;
	}

	private Object writeReplace() throws ObjectStreamException {
		totalCollection = this.collection;
		return this;
	}

}
