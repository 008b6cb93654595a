/*
 * Writes drawings over copies of pages from an existing PDF with iText. printPDF_pages_only groups
 * the drawings by page. For each group it opens an output page of the source page's size, copies
 * that page as a template and draws the group on top. printGeometraDrawingImpl picks colour, fill
 * and labels by drawing type and hands each point list to paintPoints, which rotates the points,
 * draws the path and places edge and area labels. The inherited width, height and rot fields are
 * set before any drawing, and opacity and text size come from earlier setOpacity calls.
 */
package se.norvetra.geometra.printpdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.datastructures.drawings.HoleDrawing;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.gui.main.Geometra;

public class PrintPDF extends AbstractPDFWriter {

	@Override
	public void printPDF_pages_only(List<GeometraDrawingImpl> geolist, String inpdfFile, String outpdfFile, AbstractPDFWriter.ROTATION rot) {
		Document document = null;
		PdfWriter w = null;
		PdfReader r = null;
		try {
			// Stored first, because rotateMe reads it for every point.
			this.rot = rot;
			//positiv Y-Achse nach oben
			r = new PdfReader(inpdfFile);
			document = new Document();
			w = PdfWriter.getInstance(document, new FileOutputStream(outpdfFile));
			document.open();
			PdfContentByte directContent = w.getDirectContent();

			// Output pages follow the order in which pages first appear in geolist, one output
			// page for each source page that has drawings.
			PrintPDF.GeometraDrawingImplSorter gdis = new PrintPDF.GeometraDrawingImplSorter();
			for (GeometraDrawingImpl gdi : geolist) {
				gdis.insert(gdi);
			}
			while (gdis != null) {
				//Jetzt alle GeometraDrawingImpl, die auf diesem Blatt sind
				Vector<GeometraDrawingImpl> v = gdis.getDrawings();
				int sidNummer = gdis.getSidnummer();

				// sidNummer is zero-based while PdfReader pages start at 1; the size is set before
				// newPage so the new page takes the source page's size.
				document.setPageSize(r.getPageSize((sidNummer + 1)));
				document.newPage();
				PdfImportedPage importedPage = w.getImportedPage(r, sidNummer + 1);
				// Updated for each page before its drawings, because rotateMe flips coordinates
				// against these values.
				width = importedPage.getWidth();
				height = importedPage.getHeight();
				// Copies the source page at the origin, so everything drawn afterwards lies on top
				// of it.
				directContent.addTemplate(importedPage, 0, 0);
				for (GeometraDrawingImpl gdi : v) {
					printGeometraDrawingImpl(gdi, directContent, sidNummer, null);
				}
				gdis = gdis.getNext();
			}
		} catch (FileNotFoundException ex) {
			Logger.getLogger(PrintPDF2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(PrintPDF2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            Logger.getLogger(PrintPDF2.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closed in this order whether or not writing failed.
            if (document != null) {
                document.close();
            }
            if (w != null) {
                w.close();
            }
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Draws one drawing if it lies on page sidnr, choosing colour, fill, labels and path closing
     * by its type; the first matching type wins. A non-null overloadColor replaces the drawing's
     * own colour but not the colour of a square's holes. Types matching no branch draw nothing.
     */
    private void printGeometraDrawingImpl(GeometraDrawingImpl gdi, PdfContentByte pcb, int sidnr, Color overloadColor) {
		BlueprintPage page1 = gdi.getParent();
		Blueprint blueprint = gdi.getParent().getParent();
		BlueprintPage page2 = blueprint.getPage(sidnr);
		Color color;
		List<Point2D> points;
		boolean fill;
		boolean text2d;
		boolean text3d;
		float linewidth = 1f;
		// Drawings whose page is not the one being printed are skipped, including children reached
		// by recursion.
		if (!page1.equals(page2)) {
			return;
		}
		if (gdi instanceof SquareDrawing) {
			points = gdi.getPoints();
			if (overloadColor == null) {
				color = gdi.getColor();
			} else {
				color = overloadColor;
			}
			fill = gdi.isFilled();
			text2d = gdi.isTwoDimensionsVisible();
			text3d = gdi.isThreeDimensionsVisible();
			// Squares get a closed outline, a label on every edge including the closing one, and
			// the area label, each shown as the visibility flags allow.
			paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), true, true);

			List<HoleDrawing> children = ((SquareDrawing) gdi).getChildren();
			for (HoleDrawing hd : children) {
				points = hd.getPoints();
				color = hd.getColor();
				fill = hd.isFilled();
				text2d = false;
				text3d = false;
				// Holes keep their own colour even under an override and get no labels.
				paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, hd.getHeight(), hd.getArea(), false, false);
			}
		} else if (gdi instanceof DotDrawingContainer) {
			DotDrawingContainer ddc = (DotDrawingContainer) gdi;
			List<DotDrawing> children = ddc.getChildren();
			for (DotDrawing dd : children) {
				if (overloadColor == null) {
					color = dd.getColor();
				} else {
					color = overloadColor;
				}
				points = dd.getPoints();
				fill = true;
				text2d = false;
				text3d = false;
				// Each dot is filled and unlabelled; its height and area are taken from the
				// container.
				paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
			}
		} else if (gdi instanceof LineDrawing) {
			if (overloadColor == null) {
				color = gdi.getColor();
			} else {
				color = overloadColor;
			}
			points = gdi.getPoints();
			fill = false;
			text2d = gdi.isTwoDimensionsVisible();
			text3d = gdi.isThreeDimensionsVisible();
			linewidth = ((LineDrawing) gdi).getLineWidth();
			// Lines are unfilled and left open, use their own width, and get edge labels but no
			// area label. The edge from the last point back to the first is not labelled.
			paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
		} else if (gdi instanceof DotDrawing) {
			if (overloadColor == null) {
				color = gdi.getColor();
			} else {
				color = overloadColor;
			}
			points = gdi.getPoints();
			fill = true;
			text2d = false;
			text3d = false;
			paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
		} else if (gdi instanceof SmartDrawing) {
			System.out.println("smartdrawing");
			SmartDrawing sd = (SmartDrawing) gdi;
			if (overloadColor == null) {
				// A smart drawing passes its colour to all its children unless an outer override
				// already exists, so nested smart drawings keep the outermost colour.
				overloadColor = sd.getColor();
			}
			for (int i = 0; i < sd.getChildCount(); i++) {
				GeometraDrawingImpl child = (GeometraDrawingImpl) sd.getChild(i);
				printGeometraDrawingImpl(child, pcb, sidnr, overloadColor);
			}
		}
	}

	/**
	 * Rotates the points, draws the path, then writes the labels. The fill colour is the drawing
	 * colour. The border is stroked in the drawing colour when the shape is unfilled and in
	 * colorBorder when it is filled.
	 */
	private void paintPoints(PdfContentByte pcb, Color colorFill, Color colorBorder, float linewidth,
			List<Point2D> points, boolean fill, boolean text2d, boolean text3d, BlueprintPage page1,
			double height, double area, boolean area_or_volume, boolean close_path) {

		List<Point2D> lp2d = new LinkedList<Point2D>();
		//rotera alla punkter
		for (Point2D p : points) {
			Point2D p1 = rotateMe(p);
			lp2d.add(p1);
		}

		PdfGState pdfgstate = new PdfGState();
		pdfgstate.setStrokeOpacity(line_opacity);
		pdfgstate.setFillOpacity(area_opacity);

		// These opacities apply to the path drawn next; print_text later replaces this state with
		// one that holds only the text opacity.
		pcb.setGState(pdfgstate);

		float[] cf = new float[3];
		float[] cb = new float[3];
		//R, G, and B in three elements
		colorFill.getRGBColorComponents(cf);
		colorBorder.getRGBColorComponents(cb);
		pcb.setRGBColorFillF(cf[0], cf[1], cf[2]);

		float[] temp_col = cf;
		if (!fill) {
			pcb.setRGBColorStrokeF(cf[0], cf[1], cf[2]);
		} else {
			pcb.setRGBColorStrokeF(cb[0], cb[1], cb[2]);
		}
		pcb.setLineWidth(linewidth);


		// Needs at least one point, since an empty list makes get(0) throw.
		pcb.moveTo((float) lp2d.get(0).getX(), (float) lp2d.get(0).getY());
		for (int i = 1; i < lp2d.size(); i++) {
			pcb.lineTo((float) lp2d.get(i).getX(), (float) lp2d.get(i).getY());
		}
		// Filled shapes are always closed; unfilled ones are closed only when close_path is set.
		if (fill) {
			pcb.closePathFillStroke();
		} else if (close_path) {
			
			pcb.closePathStroke();
		} else {
			pcb.stroke();
		}

		//Tyngdpunkten för denna polygon
		double x_centre_of_gravity = 0;
		double y_centre_of_gravity = 0;

		//Tyngdpunkten
		int i = 0;

		//Area alltid i position 0, inte volymen
		if (!area_or_volume) {
			i = 1; //missa position 0 och få tyngpunkten
		}
		// The label anchor is the plain mean of the vertices, not the area centroid:
		// (0,0),(10,0),(10,10),(0,10) gives (5,5).
		for (int j = 0; j < lp2d.size(); j++) {
			x_centre_of_gravity += lp2d.get(j).getX();
			y_centre_of_gravity += lp2d.get(j).getY();
		}
		x_centre_of_gravity /= lp2d.size();
		y_centre_of_gravity /= lp2d.size();
		// Starting at 0 includes the edge from the last point back to the first; starting at 1
		// skips that edge.
		for (; i < lp2d.size(); i++) {
			printSegmentLabel(i, lp2d, page1, pcb, text2d, text3d, x_centre_of_gravity,
					y_centre_of_gravity, temp_col, pdfgstate, height);
		}

		if (area_or_volume) {
			String area_string, volume_string;

			area_string = Geometra.standardFormat.format(area);
			// The volume text is area times height in brackets; it follows the area text when both
			// are visible.
			volume_string = "(" + Geometra.standardFormat.format(area * height) + ")";
			
			// print_text writes with whatever font is set here.
			Font font = FontFactory.getFont("Times");
			pcb.setFontAndSize(font.getBaseFont(), textSize);

			if(text2d && text3d){
				print_text(pcb, (float)x_centre_of_gravity, (float)y_centre_of_gravity, area_string + volume_string, pdfgstate, temp_col);
			}
			else if(text2d){
				print_text(pcb, (float)x_centre_of_gravity, (float)y_centre_of_gravity, area_string, pdfgstate, temp_col);
			}
			else if(text3d){
				print_text(pcb, (float)x_centre_of_gravity, (float)y_centre_of_gravity, volume_string, pdfgstate, temp_col);
			}
		}
	}

	/**
	 * Labels the edge that ends at point i, with its start wrapping to the last point when i is 0.
	 * The length is measured on rotated points, whose distances rotateMe keeps, and is then passed
	 * through scaleToReal. The wall text is that length times height.
	 */
	private void printSegmentLabel(int i, List<Point2D> lp2d, BlueprintPage page1, PdfContentByte pcb,
			boolean text2d, boolean text3d, double x_centre_of_gravity, 
			double y_centre_of_gravity, float[] temp_col, PdfGState pdfgstate, double height) {
		
		int första = i - 1 >= 0 ? i - 1 : lp2d.size() - 1;
		int andra = i;

		float x = (float) ((lp2d.get(första).getX() + lp2d.get(andra).getX()) / 2);
		float y = (float) ((lp2d.get(första).getY() + lp2d.get(andra).getY()) / 2);

		double dist = page1.scaleToReal(lp2d.get(andra).distance(lp2d.get(första)));
		double wall = dist * height;
		String dist_text = Geometra.standardFormat.format(dist);
		String wall_text = "(" + Geometra.standardFormat.format(wall) + ")";

		Font font = FontFactory.getFont("Times");
		pcb.setFontAndSize(font.getBaseFont(), textSize);

		if(text2d && text3d){
			print_text_beside_edge(pcb, x, y, dist_text + wall_text, pdfgstate, temp_col, x_centre_of_gravity, y_centre_of_gravity, lp2d);
		}
		else if(text2d){
			print_text_beside_edge(pcb, x, y, dist_text, pdfgstate, temp_col, x_centre_of_gravity, y_centre_of_gravity, lp2d);
		}
		else if(text3d){
			print_text_beside_edge(pcb, x, y, wall_text, pdfgstate, temp_col, x_centre_of_gravity, y_centre_of_gravity, lp2d);
		}
	}

	private void print_text(PdfContentByte pcb, float x, float y, String string, PdfGState pdfgstate, float[] temp_col) {
		if (!blackTextOnly) {
			pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);
		} else {
			pcb.setRGBColorFillF(0, 0, 0);//Schwartz
		}

		pcb.beginText();
		pcb.moveText(x, y);

		// This state holds only a fill opacity, so text is drawn with text_opacity; the state
		// stays in effect until another one is set.
		PdfGState pg = new PdfGState();
		pg.setFillOpacity(text_opacity);
		pcb.setGState(pg);

		pcb.showText(string);
		pcb.endText();

		//Sättar tillbaka orginal-färgen igen
		pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);
	}

	private void print_text_beside_edge(PdfContentByte pcb, float x, float y, String dist_text, PdfGState pdfgstate, float[] temp_col, double x_centre_of_gravity, double y_centre_of_gravity, List<Point2D> lp2d) {
		MyPoint mp = transformeraPunkt(x, y, x_centre_of_gravity, y_centre_of_gravity, dist_text, lp2d);
		print_text(pcb, mp.x, mp.y, dist_text, pdfgstate, temp_col);
	}

	/**
	 * Builds an AWT Polygon from the rounded points and probes 5 units left of, right of, above
	 * and below the edge midpoint to find the side the shape lies on. The label moves toward that
	 * side. Text runs right and up from its anchor, so an inside-left shape shifts it left by its
	 * estimated width and an inside-below shape shifts it down by textSize. When no side is
	 * inside, or when the shape lies right and above, the midpoint is kept.
	 */
	private MyPoint transformeraPunkt(float x, float y, double x_centre_of_gravity, double y_centre_of_gravity, String dist_text, List<Point2D> lp2d) {
		int npoints = lp2d.size();
		int[] xpoints = new int[lp2d.size()];
		int[] ypoints = new int[lp2d.size()];

		for (int i = 0; i < lp2d.size(); i++) {
			xpoints[i] = (int) Math.round(lp2d.get(i).getX());
			ypoints[i] = (int) Math.round(lp2d.get(i).getY());
		}
		Polygon poly = new Polygon(xpoints, ypoints, npoints);

		// Page y grows upward, so y + 5 probes above the edge.
		boolean above = poly.contains(x, y + 5.0);
		boolean under = poly.contains(x, y - 5.0);
		boolean left = poly.contains(x - 5.0, y);
		boolean right = poly.contains(x + 5.0, y);

		dist_text = dist_text.trim();
		MyPoint myPoint = new MyPoint(x, y);

		if (left && under) {
			myPoint.x -= textLength(dist_text, textSize);
			myPoint.y -= textSize;
		} else if (under && right) {
			myPoint.y -= textSize;
		} else if (right && above) {
		} else if (above && left) {
			myPoint.x -= textLength(dist_text, textSize);
		} else if (left) {
			myPoint.x -= textLength(dist_text, textSize);
			myPoint.y -= 0.5f * textSize;
		} else if (under) {
			myPoint.y -= textSize;
		} else if (right) {
			myPoint.y -= 0.5f * textSize;
		}

		return myPoint;
	}

	/**
	 * Estimates the width as 0.4 of the text size per character: "12.5" at size 10 gives 4*10*0.4
	 * = 16.
	 */
	private float textLength(String txt, int txt_size) {
		return txt.length() * txt_size * 0.4f;
	}

	@Override
	public void setOffset(int x_offset, int y_offset) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
