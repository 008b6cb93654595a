/*
 * Builds and configures one XStream instance that turns the BlueprintList tree into XML and back.
 * The constructor sets the allowed types, the reference mode, the element aliases, which fields
 * become attributes and the color converter, so every read and write goes through the same
 * mapping. getString writes the shared BlueprintList instance. getList reads a list from a Reader
 * and, as a side effect, loads the colors used by its drawings into the color chooser's recent
 * colors.
 */
package se.norvetra.geometra.datastructures.blueprint;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Reader;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.geometra.datastructures.core.BlueprintImpl;
import se.norvetra.geometra.datastructures.core.BlueprintPageImpl;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.GeometraDrawingImpl;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;
import se.norvetra.geometra.datastructures.drawings.SmartDrawing;
import se.norvetra.geometra.datastructures.drawings.SquareDrawing;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.panels.GeometraColorChooser;
import se.norvetra.geometra.gui.panels.sun.ProjectColors;
import se.norvetra.geometra.xstream.ColorConverter;

/**
 * The central class for managing the XML-serialization.
 * 
 */
public class XStreamManager {

    /**
     * The DomDriver builds a full DOM tree in memory rather than streaming the XML.
     */
    private final XStream xstream = new XStream(new DomDriver());

    /**
     * The cast throws a ClassCastException if the XML root does not deserialize to a
     * BlueprintList, and in that case the color chooser is left unchanged.
     */
    public BlueprintList getList(Reader reader) {

        BlueprintList bpl = (BlueprintList) xstream.fromXML(reader);

        GeometraColorChooser.getInstance().setRecentColors(bpl.getColorsFromDrawings());

        return bpl;
    }

    public XStreamManager() {

        // Deserialization is limited to the default security rules plus the listed packages and
        // the three AWT value classes; any other type found in the XML is rejected.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {
            "se.norvetra.geometra.**",
            "org.icepdf.ri.common.views.painting.**",
            "java.awt.geom.**"
        });
        xstream.allowTypes(new Class[] { Color.class, Dimension.class, Point.class });

        // Objects that appear more than once in the graph are written in full once; later
        // occurrences point back to them with an absolute XPath, so the shared instances stay
        // shared after a read.
        xstream.setMode(XStream.XPATH_ABSOLUTE_REFERENCES);

        // Aliases replace fully qualified class names with short element names, so files written
        // with this mapping must be read with the same aliases.
        xstream.alias("BlueprintList", BlueprintList.class);
        xstream.alias("GeometraPDF", IcePDFBlueprint.class);
        xstream.alias("GeometraPage", IcePDFPage.class);
        xstream.alias("GeometraDrawing", GeometraDrawing.class);
        xstream.alias("ScaleDrawing", ScaleDrawing.class);
        xstream.alias("SquareDrawing", SquareDrawing.class);
        xstream.alias("DotDrawing", DotDrawing.class);
        xstream.alias("DotDrawingContainer", DotDrawingContainer.class);
        xstream.alias("LineDrawing", LineDrawing.class);
        xstream.alias("ProjectColors", ProjectColors.class);
        xstream.alias("SmartDrawing", SmartDrawing.class);
        xstream.alias("TotalDrawing", TotalDrawing.class);
        xstream.alias("Point", Point2D.Double.class);
        xstream.alias("Point", Point2D.Float.class);

        // These fields are written as XML attributes on their element instead of as child
        // elements.
        xstream.useAttributeFor(BlueprintImpl.class, "description");
        xstream.useAttributeFor(BlueprintPageImpl.class, "description");
        xstream.useAttributeFor(GeometraDrawingImpl.class, "description");
        xstream.useAttributeFor(GeometraDrawingImpl.class, "smartColor");
        xstream.useAttributeFor(GeometraDrawingImpl.class, "color");

        // Color values are written and read through ColorConverter instead of XStream's default
        // handling.
        xstream.registerConverter(new ColorConverter());
    }

    public String getString() {

        return xstream.toXML(BlueprintList.getInstance());
    }
}
