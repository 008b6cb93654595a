/*
 * Base class for the drawing listeners that gives each one the shared subject, which is told about
 * drawing changes, and the shared drawing manager.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.event.MouseAdapter;

import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;

public abstract class GeometraMouseAdapter extends MouseAdapter {

    protected GeometraSubject geoSubject = GeometraSubject.getInstance();

    protected GeometraManager geoManager = GeometraManager.getInstance();
}
