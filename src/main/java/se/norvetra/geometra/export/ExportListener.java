package se.norvetra.geometra.export;

import java.util.List;

import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

/**
* Receives drawings to export.
* */
public interface ExportListener {

    /**
     * Exports the data in the list of drawings.
     */
    public void export(
            List<GeometraDrawing> list,
            StructuredExport header);
}
