/*
 * Describes one exportable item: a description, an include flag for each measure, and that
 * measure's value, boxed so an implementation may return null.
 */
package se.norvetra.geometra.export;

public interface ExportValue {

	String getDescription();

	boolean shouldExportArea();

	boolean shouldExportLength();

	boolean shouldExportHeight();

	boolean shouldExportVolume();

	boolean shouldExportWallArea();

	boolean shouldExportVertices();

	Double getArea();

	Double getLength();

	Double getHeight();

	Double getVolume();

	Double getWallArea();

	Integer getVertices();
}
