/*
 * Holds six flags, set once at construction, that choose which measures an export includes.
 * ExportSchema reads them while walking its row order: a false flag drops that measure's value
 * column and title in the vertical layout, and its whole row in the horizontal layout.
 */
package se.norvetra.geometra.export;

public class StructuredExport {

	private boolean exportArea;
	private boolean exportLength;

	private boolean exportHeight;
	private boolean exportVolume;

	private boolean exportWallArea;

	private boolean exportNumberOfDrawing;

	/**
	 * Arguments run area, length, height, volume, wall area, count, which differs from the Row
	 * enum where volume comes before height, so positional calls must follow this order.
	 */
	public StructuredExport(boolean exportArea,
			boolean exportLength,
			boolean exportHeight,
			boolean exportVolume,
			boolean exportWallArea,
			boolean exportNumberOfDrawing) {
		super();
		this.exportArea = exportArea;
		this.exportLength = exportLength;
		this.exportHeight = exportHeight;
		this.exportVolume = exportVolume;
		this.exportWallArea = exportWallArea;
		this.exportNumberOfDrawing = exportNumberOfDrawing;

	}

	@Override
	public String toString() {

		// Prints the flags in constructor order, e.g. "true, false, false, true, false, false"
		// when only area and volume are exported.
		return exportArea + ", " + exportLength + ", " + exportHeight + ", " + exportVolume + ", " + exportWallArea
				+ ", " + exportNumberOfDrawing;

	}

	public boolean shouldExportArea() {
		return exportArea;
	}

	public boolean shouldExportLength() {
		return exportLength;
	}

	public boolean shouldExportHeight() {
		return exportHeight;
	}

	public boolean shouldExportVolume() {
		return exportVolume;
	}

	public boolean shouldExportWallArea() {
		return exportWallArea;
	}

	public static StructuredExport createStructuredExport(boolean exportArea,
			boolean exportLength,
			boolean exportHeight,
			boolean exportVolume,
			boolean exportWallArea,
			boolean exportNumberOfDrawing) {
		return new StructuredExport(exportArea, exportLength, exportHeight, exportVolume, exportWallArea,
				exportNumberOfDrawing);
	}

	public boolean shouldExportNumberOfDrawing() {
		return exportNumberOfDrawing;
	}

}
