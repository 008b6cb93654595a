/*
 * Builds the built-in set of export targets: four ExportSchema instances that share one row
 * selection, plus the text file exporter. createDefaultListeners calls each factory once in a
 * fixed order and wraps the result so callers cannot add or remove entries. The schemas differ
 * only in their resource-bundle title, the second constructor argument, the copy-paste mode and
 * the first two boolean flags, and the last four flags are true for all of them.
 */
package se.norvetra.geometra.export;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import se.norvetra.geometra.datastructures.ClipboardSender;
import se.norvetra.geometra.gui.panels.export.TextExporter;

public class DefaultExportListeners {
	public static ClipboardSender sender = new ClipboardSender();

	public static List<ExportListener> createDefaultListeners() {
		List<ExportListener> list = new LinkedList<ExportListener>();

		// The list order is clipboard, text robot, Excel robot, horizontal Excel robot and file,
		// and each call creates new schema objects.
		Collections.addAll(list, new ExportListener[]{createClipboardListener(), createTextRobotListener(), createExcelRobotListener(), createHorizontalExcelRobotListener(), createToFile()});
		return Collections.unmodifiableList(list);
	}

	public static ExportListener createToFile(){
		// Returns whatever TextExporter.getInstance supplies rather than creating a new object.
		return TextExporter.getInstance();
	}

	public static ExportListener createClipboardListener() {
		ExportSchema.Row[] row = {ExportSchema.Row.DRAWING_NAMES, ExportSchema.Row.AREA, ExportSchema.Row.LENGTH, ExportSchema.Row.VOLUME, ExportSchema.Row.WALLSURFACE, ExportSchema.Row.HEIGHT, ExportSchema.Row.NUMBER_OF_DRAWING};
		// ResourceBundle.getString throws MissingResourceException when the key is absent, so each
		// factory needs its key in the Geometra bundle.
		String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("EXPORTSCHEMA_COPYVALUES");


		return new ExportSchema(title, "", ",", row, ExportSchema.CopyPaste.COPY_TO_CLIPBOARD, false, false, true, true, true, true);
	}

	public static ExportListener createTextRobotListener(){
		ExportSchema.Row[] row = {ExportSchema.Row.DRAWING_NAMES, ExportSchema.Row.AREA, ExportSchema.Row.LENGTH, ExportSchema.Row.VOLUME, ExportSchema.Row.WALLSURFACE, ExportSchema.Row.HEIGHT, ExportSchema.Row.NUMBER_OF_DRAWING};
		String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("EXPORTSCHEMA_COPYVALUES_SEND_TEXT");

		return new ExportSchema(title, "", ",", row, ExportSchema.CopyPaste.WINDOWS, false, false, true, true, true, true);
	}

	public static ExportListener createExcelRobotListener(){
		ExportSchema.Row[] row = {ExportSchema.Row.DRAWING_NAMES, ExportSchema.Row.AREA, ExportSchema.Row.LENGTH, ExportSchema.Row.VOLUME, ExportSchema.Row.WALLSURFACE, ExportSchema.Row.HEIGHT, ExportSchema.Row.NUMBER_OF_DRAWING};
		String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("EXPORTSCHEMA_COPYVALUES_SEND_EXCEL");

		// Unlike the two schemas above, this one passes "=" as the second argument and sets the
		// second boolean flag.
		return new ExportSchema(title, "=", ",", row, ExportSchema.CopyPaste.WINDOWS, false, true, true, true, true, true);
	}
	public static ExportListener createHorizontalExcelRobotListener(){
		ExportSchema.Row[] row = {ExportSchema.Row.DRAWING_NAMES, ExportSchema.Row.AREA, ExportSchema.Row.LENGTH, ExportSchema.Row.VOLUME, ExportSchema.Row.WALLSURFACE, ExportSchema.Row.HEIGHT, ExportSchema.Row.NUMBER_OF_DRAWING};
		String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("EXPORTSCHEMA_COPYVALUES_SEND_L_EXCEL");

		// Same as the Excel robot schema, except that the first boolean flag is true.
		return new ExportSchema(title, "=", ",", row, ExportSchema.CopyPaste.WINDOWS, true, true, true, true, true, true);
	}


}
