/*
 * Writes a new PDF that holds only the source pages carrying drawings, each with its original
 * content underneath and the drawings painted on top. printPDF_pages_only groups the drawings
 * through the inherited sorter and imports each matching source page as a template. It then passes
 * each drawing to printGeometraDrawingImpl, which dispatches by type either to paintPoints for
 * outlines and segment labels or to printTextDrawing for free text. Every point goes through the
 * inherited rotateMe and then the offset from setOffset, so rot and the offset must be set before
 * drawing starts. Colour, opacity and font are written to the shared content stream just before
 * each path or text block that uses them.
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
import se.norvetra.geometra.datastructures.drawings.TextDrawing;
import se.norvetra.geometra.gui.main.Geometra;

/**
 * Overrides the page-only print and the offset setter; orientation, page size, opacities, text
 * size and the black-text switch live in inherited fields that the methods here read and write.
 */
public class PrintPDF2 extends AbstractPDFWriter
{


    /**
     * Sorter page numbers are zero-based while PdfReader counts pages from one, hence each + 1
     * below. Source pages with no drawings are not copied. IO and document errors are logged at
     * SEVERE and not rethrown, and whatever was opened is closed in the finally block.
     */
    @Override
    public void printPDF_pages_only(List<GeometraDrawingImpl> geolist, String inpdfFile, String outpdfFile, ROTATION rot)
    {


        Document document = null;
        PdfWriter w = null;
        PdfReader r = null;

        try
        {
            // Stored before any page is drawn because setTextRotation switches on it for every
            // text drawing of this run.
            this.rot = rot;
            r = new PdfReader(inpdfFile);

            document = new Document();
            w = PdfWriter.getInstance(document, new FileOutputStream(outpdfFile));
            document.open();

            PdfContentByte directContent;
            directContent = w.getDirectContent();
            PdfImportedPage importedPage;

            // The sorter is then walked as a chain: each node gives one page number with its
            // drawings, and getNext returns null after the last node, which ends the loop.
            AbstractPDFWriter.GeometraDrawingImplSorter gdis = new AbstractPDFWriter.GeometraDrawingImplSorter();
            for (GeometraDrawingImpl gdi : geolist)
            {
                gdis.insert(gdi);
            }

            while (gdis != null)
            {
                Vector<GeometraDrawingImpl> v = gdis.getDrawings();
                int sidNummer = gdis.getSidnummer();

                // The size must be set before newPage because it applies to the page that newPage
                // starts, so each output page takes the size of its source page.
                document.setPageSize(r.getPageSize(sidNummer + 1));
                document.newPage();

                importedPage = w.getImportedPage(r, sidNummer + 1);
                // Kept in inherited fields and refreshed for every page before that page's
                // drawings are printed.
                width = importedPage.getWidth();
                height = importedPage.getHeight();
                // Placed at the origin before any drawing, so the source content lies beneath
                // everything painted afterwards on the same content byte.
                directContent.addTemplate(importedPage, 0, 0);

                for (GeometraDrawingImpl gdi : v)
                {
                    // A null override lets each drawing keep its own colour.
                    printGeometraDrawingImpl(gdi, directContent, sidNummer, null);
                }
                gdis = gdis.getNext();
            }
        } catch (FileNotFoundException ex)
        {
            Logger.getLogger(PrintPDF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(PrintPDF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex)
        {
            Logger.getLogger(PrintPDF.class.getName()).log(Level.SEVERE, null, ex);
        } finally
        {
            if (document != null)
            {
                document.close();
            }
            if (w != null)
            {
                w.close();
            }
            if (r != null)
            {
                r.close();
            }
        }
    }

    /**
     * Draws one drawing only when its parent page equals the blueprint's page number sidnr, so
     * drawings from other pages are skipped without notice. The first matching instanceof branch
     * wins, and a type matching none draws nothing. A non-null overloadColor replaces the
     * drawing's own colour for text, squares, dot containers, lines and dots, but the holes of a
     * square keep their own colour.
     */
    private void printGeometraDrawingImpl(GeometraDrawingImpl gdi, PdfContentByte pcb, int sidnr, Color overloadColor)
    {
        BlueprintPage page1 = gdi.getParent();
        Blueprint blueprint = gdi.getParent().getParent();
        BlueprintPage page2 = blueprint.getPage(sidnr);


        // Stays 1 for every type except LineDrawing, which supplies its own width.
        float linewidth = 1;

        if (page1.equals(page2))
        {

            if (gdi instanceof TextDrawing)
            {
                Color color;
                if (overloadColor == null)
                {
                    color = gdi.getColor();
                } else
                {
                    color = overloadColor;
                }
                printTextDrawing(pcb, color, (TextDrawing) gdi);
            } else if (gdi instanceof SquareDrawing)
            {
                List<Point2D> points = gdi.getPoints();

                Color color;
                if (overloadColor == null)
                {
                    color = gdi.getColor();
                } else
                {
                    color = overloadColor;
                }
                boolean fill = gdi.isFilled();
                boolean text2d = gdi.isTwoDimensionsVisible();
                boolean text3d = gdi.isThreeDimensionsVisible();

                // A square is closed, filled when flagged, labelled per side when the 2D or 3D
                // flag is on, and gets its area or volume printed at the centre because
                // area_or_volume is true.
                paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), true, true);


                // Each hole is painted after its square, so it lies on top of the square's fill,
                // closed but with all labels and the area text turned off.
                List<HoleDrawing> children = ((SquareDrawing) gdi).getChildren();
                for (HoleDrawing hd : children)
                {
                    points = hd.getPoints();

                    color = hd.getColor();
                    fill = hd.isFilled();

                    text2d = false;
                    text3d = false;

                    paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, hd.getHeight(), hd.getArea(), false, true);

                }

            } else if (gdi instanceof DotDrawingContainer)
            {
                // Each child dot is painted as its own filled path without labels; the container's
                // height and area are passed, but area_or_volume is false so they are never
                // printed.
                DotDrawingContainer ddc = (DotDrawingContainer) gdi;
                List<DotDrawing> children = ddc.getChildren();


                for (DotDrawing dd : children)
                {

                    Color color;
                    if (overloadColor == null)
                    {
                        color = dd.getColor();
                    } else
                    {
                        color = overloadColor;
                    }
                    List<Point2D> points = dd.getPoints();
                    boolean fill = true;
                    boolean text2d = false;
                    boolean text3d = false;
                    paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
                }

            } else if (gdi instanceof LineDrawing)
            {
                Color color;
                if (overloadColor == null)
                {
                    color = gdi.getColor();
                } else
                {
                    color = overloadColor;
                }
                // A line is stroked open, never filled or closed, so its last point is not joined
                // back to the first and no closing segment is labelled.
                List<Point2D> points = gdi.getPoints();
                boolean fill = false;
                boolean text2d = gdi.isTwoDimensionsVisible();
                boolean text3d = gdi.isThreeDimensionsVisible();

                linewidth = ((LineDrawing) gdi).getLineWidth();
                paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
            } else if (gdi instanceof DotDrawing)
            {
                Color color;
                if (overloadColor == null)
                {
                    color = gdi.getColor();
                } else
                {
                    color = overloadColor;
                }
                List<Point2D> points = gdi.getPoints();

                boolean fill = true;
                boolean text2d = false;
                boolean text3d = false;

                // A single dot is filled with the dark grey border stroke and never labelled.
                paintPoints(pcb, color, Color.DARK_GRAY, linewidth, points, fill, text2d, text3d, page1, gdi.getHeight(), gdi.getArea(), false, false);
            } else if (gdi instanceof SmartDrawing)
            {
                // A smart drawing paints nothing itself. Its colour becomes the override for its
                // children only when no outer caller passed one, so through nested smart drawings
                // the outermost colour wins. Each child goes through the same page check and
                // dispatch by recursion.
                System.out.println("smartdrawing");
                SmartDrawing sd = (SmartDrawing) gdi;
                if (overloadColor == null)
                {
                    overloadColor = sd.getColor();
                }
                for (int i = 0; i < sd.getChildCount(); i++)
                {
                    GeometraDrawingImpl child = (GeometraDrawingImpl) sd.getChild(i);

                    printGeometraDrawingImpl(child, pcb, sidnr, overloadColor);
                }
            }


        }
    }

    /**
     * Draws one path through the points, then its labels. fill selects closePathFillStroke,
     * close_path a closed outline, and otherwise the path is stroked open. area_or_volume decides
     * both whether the closing segment gets a label and whether area or volume text is printed at
     * the centre. An empty point list throws at the first moveTo.
     */
    private void paintPoints(PdfContentByte pcb,
                             Color colorFill,
                             Color colorBorder,
                             float linewidth,
                             List<Point2D> points,
                             boolean fill,
                             boolean text2d,
                             boolean text3d,
                             BlueprintPage page1,
                             double height_,
                             double area,
                             boolean area_or_volume,
                             boolean close_path)
    {
        // Every point is rotated, then shifted by the offset, into this new list, which both the
        // path and the labels use.
        List<Point2D> lp2d = new LinkedList<Point2D>();

        for (Point2D p : points)
        {
            Point2D p1 = rotateMe(p);
            p1.setLocation(p1.getX() + x_offset, p1.getY() + y_offset);
            lp2d.add(p1);
        }

        // Stroke and fill opacities come from the inherited line_opacity and area_opacity and stay
        // in force until another graphics state is set.
        PdfGState pdfgstate = new PdfGState();
        pdfgstate.setStrokeOpacity(line_opacity);
        pdfgstate.setFillOpacity(area_opacity);
        pcb.setGState(pdfgstate);

        float[] cf = new float[3];
        float[] cb = new float[3];
        cf = colorFill.getRGBColorComponents(cf);
        cb = colorBorder.getRGBColorComponents(cb);
        pcb.setRGBColorFillF(cf[0], cf[1], cf[2]);

        // Shares the fill components with the text helpers, which put the fill colour back to
        // these values after printing.
        float[] temp_col = cf;
        // An unfilled path is stroked in its own colour; a filled one gets the border colour, dark
        // grey from every caller, around its fill.
        if (!fill)
        {
            pcb.setRGBColorStrokeF(cf[0], cf[1], cf[2]);
        } else
        {
            pcb.setRGBColorStrokeF(cb[0], cb[1], cb[2]);
        }
        pcb.setLineWidth(linewidth);

        // Every following point adds one straight segment; a single point gives a path with no
        // segments.
        pcb.moveTo((float) lp2d.get(0).getX(), (float) lp2d.get(0).getY());
        for (int i = 1; i < lp2d.size(); i++)
        {
            pcb.lineTo((float) lp2d.get(i).getX(), (float) lp2d.get(i).getY());

        }

        if (fill)
        {
            pcb.closePathFillStroke();
        } else if (close_path)
        {
            pcb.closePathStroke();
        } else
        {
            pcb.stroke();
        }


        // The centre is the plain average of the vertices, not the area centroid: for (0,0),
        // (10,0), (10,10), (0,10) it is (5,5).
        double x_centre_of_gravity = 0;
        double y_centre_of_gravity = 0;

        // Closed shapes start at index 0, whose segment wraps from the last point to the first;
        // open paths start at 1, so only segments between consecutive points are labelled.
        int i = 0;
        if (!area_or_volume)
        {
            i = 1;
        }



        for (int j = 0; j < lp2d.size(); j++)
        {
            x_centre_of_gravity += lp2d.get(j).getX();
            y_centre_of_gravity += lp2d.get(j).getY();
        }

        x_centre_of_gravity /= lp2d.size();
        y_centre_of_gravity /= lp2d.size();


        // A single point has no segment to label. Square example: from centre (5,5) the first two
        // vertices give (-5,-5) and (5,-5), and clockwise returns 5*(-5) - (-5)*(-5) = -50, so the
        // forward loop runs.
        if (lp2d.size() > 1)
        {
            // The sign of this cross product, taken from the first two vertices around the vertex
            // average, picks the walk direction so segment labels follow one winding whichever way
            // the points were stored. A negative value walks forward with printSegmentLabel. Zero or
            // positive walks backward with printReversedSegmentLabel, which swaps each segment's endpoints.
            if (clockwise(lp2d.get(0).getX() - x_centre_of_gravity, lp2d.get(0).getY() - y_centre_of_gravity,
                    lp2d.get(1).getX() - x_centre_of_gravity, lp2d.get(1).getY() - y_centre_of_gravity) < 0)
            {
                for (; i < lp2d.size(); i++)
                {
                    printSegmentLabel(i, lp2d, page1, pcb, text2d, text3d, x_centre_of_gravity, y_centre_of_gravity, temp_col, height_);

                }
            } else
            {
                // The backward walk stops at the index the forward walk would start from, so both
                // walks label the same segments. For an open two-point line i takes only the value
                // 1 and labels the single segment 0 to 1.
                int end = 0;
                if (i == 1)
                {
                    end = 1;
                }
                for (i = lp2d.size() - 1; i >= end; i--)
                {
                    printReversedSegmentLabel(i, lp2d, page1, pcb, text2d, text3d, x_centre_of_gravity, y_centre_of_gravity, temp_col, height_);
                }
            }
        }


        // The area is printed as the drawing reports it, while segment lengths are converted with
        // scaleToReal. The volume is area times height in parentheses, so area 12.5 with height 2
        // prints 25 in parentheses. The text starts one textSize to the left of the vertex
        // average.
        if (area_or_volume)
        {
            String area_string = Geometra.standardFormat.format(area);
            String volume_string = "(" + Geometra.standardFormat.format(area * height_) + ")";
            Font font = FontFactory.getFont("Times");
            pcb.setFontAndSize(font.getBaseFont(), textSize);

            if (text2d && text3d)
            {
                print_text(pcb, (float) x_centre_of_gravity - textSize, (float) y_centre_of_gravity, area_string + volume_string, pdfgstate, temp_col);
            } else if (text2d)
            {
                print_text(pcb, (float) x_centre_of_gravity - textSize, (float) y_centre_of_gravity, area_string, pdfgstate, temp_col);
            } else if (text3d)
            {
                print_text(pcb, (float) x_centre_of_gravity - textSize, (float) y_centre_of_gravity, volume_string, pdfgstate, temp_col);
            }

        }
    }

    /**
     * Labels the segment that ends at vertex i and starts at the previous vertex. Its length is
     * converted to real units by the page's scaleToReal and multiplied by height to give the wall
     * value. With both flags on the label is the length followed by the wall value in parentheses;
     * with neither flag on nothing is printed.
     */
    private void printSegmentLabel(int i, List<Point2D> lp2d, BlueprintPage page1, PdfContentByte pcb, boolean text2d, boolean text3d,
            double x_centre_of_gravity, double y_centre_of_gravity, float[] temp_col, double height)
    {
        // Index 0 wraps to the last vertex, so with four points i = 0 gives första = 3 and andra =
        // 0, the closing segment.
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

        if (text2d && text3d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, dist_text + wall_text, temp_col);

        } else if (text2d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, dist_text, temp_col);
        } else if (text3d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, wall_text, temp_col);
        }

    }

    /**
     * Computes the same midpoint, length and wall value as printSegmentLabel; only the direction
     * passed to print_text_along_segment is reversed, and with it the text's baseline and its
     * shift from the midpoint.
     */
    private void printReversedSegmentLabel(int i, List<Point2D> lp2d, BlueprintPage page1, PdfContentByte pcb, boolean text2d, boolean text3d,
            double x_centre_of_gravity, double y_centre_of_gravity, float[] temp_col, double height)
    {
        int första = i - 1 >= 0 ? i - 1 : lp2d.size() - 1;

        int andra = i;

        // Swap the endpoints so the label faces the same way as for the other winding order
        int temp = andra;
        andra = första;
        första = temp;

        float x = (float) ((lp2d.get(första).getX() + lp2d.get(andra).getX()) / 2);
        float y = (float) ((lp2d.get(första).getY() + lp2d.get(andra).getY()) / 2);
        double dist = page1.scaleToReal(lp2d.get(andra).distance(lp2d.get(första)));
        double wall = dist * height;

        String dist_text = Geometra.standardFormat.format(dist);
        String wall_text = "(" + Geometra.standardFormat.format(wall) + ")";

        Font font = FontFactory.getFont("Times");
        pcb.setFontAndSize(font.getBaseFont(), textSize);

        if (text2d && text3d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, dist_text + wall_text, temp_col);

        } else if (text2d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, dist_text, temp_col);
        } else if (text3d)
        {
            print_text_along_segment(pcb, x, y, lp2d.get(första), lp2d.get(andra), x_centre_of_gravity, y_centre_of_gravity, wall_text, temp_col);
        }

    }

    /**
     * Prints unrotated text at (x,y) in the shape's colour, or in black when blackTextOnly is set,
     * at fill opacity text_opacity. The font must already be set by the caller. Afterwards the
     * fill colour returns to temp_col.
     */
    private void print_text(PdfContentByte pcb, float x, float y, String string, PdfGState pdfgstate, float[] temp_col)
    {
        if (!blackTextOnly)
        {
            pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);
        } else
        {
            pcb.setRGBColorFillF(0f, 0f, 0f);
        }
        pcb.beginText();
        pcb.moveText(x, y);
        PdfGState pg = new PdfGState();
        pg.setFillOpacity(text_opacity);
        pcb.setGState(pg);

        pcb.showText(string);

        pcb.endText();
        pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);
    }

    /**
     * Writes text whose baseline runs from endpoint0 towards endpoint1, using a text matrix built
     * from the unit direction (cosD, sinD) and its perpendicular. The start point is the given
     * midpoint moved back towards endpoint0 by textSize units. Example: endpoints (0,0) and
     * (100,0), midpoint (50,0), textSize 10 give the start (40,0) and the matrix (1,0,0,1,40,0).
     */
    private void print_text_along_segment(PdfContentByte pcb, float x, float y, Point2D endpoint0, Point2D endpoint1,
            double x_centre_of_gravity, double y_centre_of_gravity, String text, float[] temp_col)
    {
        float sinD, cosD;
        double x1x0, y1y0;

        x1x0 = endpoint1.getX() - endpoint0.getX();
        y1y0 = endpoint1.getY() - endpoint0.getY();
        cosD = (float) (x1x0 / Math.sqrt(x1x0 * x1x0 + y1y0 * y1y0));
        sinD = (float) (y1y0 / Math.sqrt(x1x0 * x1x0 + y1y0 * y1y0));

        if (!blackTextOnly)
        {
            pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);
        } else
        {
            pcb.setRGBColorFillF(0f, 0f, 0f);
        }


        pcb.beginText();

        // Adds textSize times the unit vector from endpoint1 back to endpoint0, which moves the
        // start along the segment towards endpoint0.
        x = (float) (textSize / Math.sqrt(x1x0 * x1x0 + y1y0 * y1y0) * (endpoint0.getX() - endpoint1.getX()) + x);
        y = (float) (textSize / Math.sqrt(x1x0 * x1x0 + y1y0 * y1y0) * (endpoint0.getY() - endpoint1.getY()) + y);
        // Rotates text space by the segment's angle; for a segment pointing straight up, cosD is 0
        // and sinD is 1, so the text reads from bottom to top.
        pcb.setTextMatrix(cosD, sinD, -sinD, cosD, x, y);

        PdfGState pg = new PdfGState();
        pg.setFillOpacity(text_opacity);
        pcb.setGState(pg);

        pcb.showText(text);

        pcb.endText();

        // Restores the shape's fill colour so that the black used by blackTextOnly does not carry
        // over into the following label or fill.
        pcb.setRGBColorFillF(temp_col[0], temp_col[1], temp_col[2]);

    }

    /**
     * Returns x2*y1 - x1*y2, the negated cross product of the two vectors. In y-up axes it is
     * negative when the second vector lies counterclockwise of the first and zero when they are
     * parallel: (1,0) and (0,1) give 0*0 - 1*1 = -1.
     */
    private static double clockwise(double x1, double y1, double x2, double y2)
    {
        return x2 * y1 - x1 * y2;
    }

    /**
     * Prints the drawing's description once, in the given colour, in Times at the drawing's own
     * text size, anchored at its first point and turned by setTextRotation. The fill colour is not
     * restored afterwards, so the next path sets its own.
     */
    private void printTextDrawing(PdfContentByte pcb, Color color, TextDrawing textDrawing)
    {
        float[] tempCol = new float[3];
        tempCol = color.getRGBColorComponents(tempCol);

        pcb.setRGBColorFillF(tempCol[0], tempCol[1], tempCol[2]);

        Font font = FontFactory.getFont("Times");
        pcb.setFontAndSize(font.getBaseFont(), (float) textDrawing.getTextSize());

        pcb.beginText();
        // The offset from setOffset is added after rotateMe, as for shape points. An empty point
        // list throws here.
        Point2D p1 = rotateMe(textDrawing.getPoints().get(0));
        p1.setLocation(p1.getX() + x_offset, p1.getY() + y_offset);
        // Must run inside the text block, because setTextMatrix both places and turns the text
        // that showText draws next.
        setTextRotation(pcb, p1, textDrawing);

        PdfGState pg = new PdfGState();
        pg.setFillOpacity(text_opacity);
        pcb.setGState(pg);

        pcb.showText(textDrawing.getDescription());
        pcb.endText();

    }

    /**
     * Chooses the text matrix from the run's orientation rot and the drawing's rotation in
     * degrees. Four matrices are used: upright (1,0,0,1), a quarter turn clockwise (0,-1,1,0), a
     * half turn (-1,0,0,-1) and a quarter turn counterclockwise (0,1,-1,0), each translated to p1.
     * Only 0, 90, 180 and 270 match; in a named case any other value sets no matrix here, leaving
     * the identity that beginText starts with.
     */
    private void setTextRotation(PdfContentByte pcb, Point2D p1, TextDrawing td)
    {
        System.out.println(rot);
        switch (rot)
        {

            // Each rotation maps to its own turn, the same table as the default case.
            case LowerLeft:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // Swaps the 0 and 180 matrices of LowerLeft and keeps those for 90 and 270.
            case LowerRight:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // Keeps the 0 and 180 matrices of LowerLeft but swaps those for 90 and 270.
            case UpperLeft:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // Swaps both pairs of LowerLeft: 0 with 180 and 90 with 270.
            case UpperRight:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;


            // The mirror cases shift every rotation by a quarter turn; here 0 is drawn a quarter
            // turn counterclockwise, 90 half turned, 180 a quarter turn clockwise and 270 upright.
            case MirrorLowerLeft:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // 0 is a quarter turn counterclockwise, 90 upright, 180 a quarter turn clockwise and
            // 270 half turned.
            case MirrorLowerRight:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // 0 is a quarter turn clockwise, 90 half turned, 180 a quarter turn counterclockwise
            // and 270 upright.
            case MirrorUpperLeft:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
            // 0 is a quarter turn clockwise, 90 upright, 180 a quarter turn counterclockwise and
            // 270 half turned.
            case MirrorUpperRight:
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;

            // Sets the upright matrix first so that a rotation outside the four values still
            // anchors the text at p1, then applies the LowerLeft table.
            default:
                pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                switch (td.getRotation())
                {
                    case 0:
                        pcb.setTextMatrix(1, 0, 0, 1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 90:
                        pcb.setTextMatrix(0, -1, 1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 180:
                        pcb.setTextMatrix(-1, 0, 0, -1, (float) p1.getX(), (float) p1.getY());
                        break;
                    case 270:
                        pcb.setTextMatrix(0, 1, -1, 0, (float) p1.getX(), (float) p1.getY());
                        break;
                }
                break;
        }


    }
    /**
     * Added to every shape and text point after rotation.
     */
    private int x_offset = 0;
    private int y_offset = 0;

    /**
     * The new offset applies only to points printed after this call, so it has to be set before
     * printPDF_pages_only to move a whole run.
     */
    @Override
    public void setOffset(int x_offset, int y_offset)
    {
        this.x_offset = x_offset;
        this.y_offset = y_offset;

    }
}
