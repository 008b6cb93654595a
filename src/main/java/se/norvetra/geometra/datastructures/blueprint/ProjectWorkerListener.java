/*
 * Receives the project file announced as active; it may be null.
 */
package se.norvetra.geometra.datastructures.blueprint;

public interface ProjectWorkerListener {
    void thereIsAnActiveProject(ProjectFile pf);
}
