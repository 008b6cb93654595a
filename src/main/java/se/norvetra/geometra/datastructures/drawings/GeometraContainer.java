/*
 * Declares the child-list operations of drawings that group other drawings: indexed access,
 * adding, removing, searching and an active child, as DotDrawingContainer implements them.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.util.List;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

public interface GeometraContainer
{

	public abstract GeometraDrawing getChild(int index);

	public GeometraDrawing getActiveChild();

	public abstract void addChild(GeometraDrawing gd);

	public abstract List<? extends GeometraDrawing> getChildren();

	public abstract int getChildCount();

	public abstract int indexOfChild(GeometraDrawing cd);

	public abstract void removeChild(GeometraDrawing toBeRemoved);

}
