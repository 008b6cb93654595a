package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JScrollPane;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.ri.common.views.AbstractDocumentViewModel;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.PageViewComponentImpl;
import org.icepdf.ri.common.views.painting.core.Blueprint;

/**
 * Document view model whose page components paint the blueprint's drawings over the PDF page.
 * The pages are built as in ICEpdf's DocumentViewModelImpl: the first pages are measured, the
 * rest get their average size until they are shown.
 */
public class BlueprintDocumentViewModel extends AbstractDocumentViewModel {

    public BlueprintDocumentViewModel(Document document, JScrollPane scrollPane, Blueprint blueprint) {
        super(document);
        PageTree pageTree = document.getPageTree();
        int numberOfPages = document.getNumberOfPages();
        int avgWidth = 0;
        int avgHeight = 0;
        pageComponents = new ArrayList<AbstractPageViewComponent>(numberOfPages);
        for (int i = 0; i < numberOfPages; i++) {
            BlueprintPageViewComponent page;
            if (i < MAX_PAGE_SIZE_READ_AHEAD) {
                page = new BlueprintPageViewComponent(this, pageTree, i, scrollPane, blueprint);
                avgWidth += page.getPreferredSize().width;
                avgHeight += page.getPreferredSize().height;
            } else {
                if (i == MAX_PAGE_SIZE_READ_AHEAD) {
                    avgWidth /= MAX_PAGE_SIZE_READ_AHEAD;
                    avgHeight /= MAX_PAGE_SIZE_READ_AHEAD;
                }
                page = new BlueprintPageViewComponent(this, pageTree, i, scrollPane, avgWidth, avgHeight, blueprint);
            }
            pageComponents.add(page);
        }
    }

    /**
     * A PDF page that draws the blueprint's drawings on top of itself.
     */
    @SuppressWarnings("serial")
    static class BlueprintPageViewComponent extends PageViewComponentImpl {

        private final Blueprint blueprint;

        BlueprintPageViewComponent(DocumentViewModel model, PageTree pageTree, int pageIndex, JScrollPane scrollPane, Blueprint blueprint) {
            super(model, pageTree, pageIndex, scrollPane);
            this.blueprint = blueprint;
        }

        BlueprintPageViewComponent(DocumentViewModel model, PageTree pageTree, int pageIndex, JScrollPane scrollPane, int width, int height, Blueprint blueprint) {
            super(model, pageTree, pageIndex, scrollPane, width, height);
            this.blueprint = blueprint;
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // A copy, so the drawings' transform and colours do not leak into the rest of the paint.
            Graphics copy = g.create();
            blueprint.paintBlueprint(copy);
            copy.dispose();
        }
    }
}
