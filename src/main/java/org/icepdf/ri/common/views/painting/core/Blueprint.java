package org.icepdf.ri.common.views.painting.core;

import java.awt.Graphics;

/**
 * A blueprint: a document of pages that drawings are made on.
 */
public interface Blueprint
{
	long BLUEPRINT_ID = 1L;

	String getDescription();

	int getNumberOfPages();

	BlueprintPage getPage(int index);

	int indexOf(BlueprintPage page);

	void sort(int sortType);

	void paintBlueprint(Graphics g);
}
