/*
 * Declares what a PDF writer offers: opacity and text settings, an offset, and a call that draws
 * drawings over the pages of an input PDF into an output file.
 */
package se.norvetra.geometra.printpdf;

import java.util.List;

import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;

public interface PDFWriter {

	void setOpacity(int area_opacity, int line_opacity, int text_opacity, int textSize, boolean nurSchwartz);

	void setOpacity(int area_opacity, int line_opacity, int text_opacity);

	void printPDF_pages_only(List<GeometraDrawingImpl> geolist, String inpdfFile, String outpdfFile, AbstractPDFWriter.ROTATION rot);

	void setOffset(int x_offset, int y_offset);
}
