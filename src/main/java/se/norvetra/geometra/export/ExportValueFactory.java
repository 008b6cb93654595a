/*
 * Static lookups for ExportValue data: getExportValues ignores its paths and checks and returns an
 * empty list, and getExportValue returns null.
 */
package se.norvetra.geometra.export;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

public class ExportValueFactory {

	public static List<ExportValue> getExportValues(TreePath[] paths, boolean[] checks) {

		return Collections.emptyList();
	}

	public static ExportValue getExportValue() {
		return null;

	}

}
