package se.norvetra.geometra.datastructures.blueprint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.icepdf.ri.common.KeyListenerPageChanger;
import org.icepdf.ri.common.views.AbstractDocumentView;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.PageViewComponent;
import org.icepdf.ri.common.views.PageViewDecorator;

/**
 * This view shows only one page at a time.
 * DocumentViewController > AbstractDocumentView > OnePagePDFView
 */
@SuppressWarnings("serial")
public class OnePagePDFView extends AbstractDocumentView {
    /**
     * The page component currently on display, replaced on each updateDocumentView.
     */
    private PageViewComponent comp;
    protected boolean disposing;
    protected JScrollPane documentScrollpane;
    private final DocumentViewModel documentViewModel;
    protected KeyListenerPageChanger keyListenerPageChanger;
    protected JPanel pagesPanel;

    public OnePagePDFView(DocumentViewController documentViewController, JScrollPane documentScrollpane, DocumentViewModel documentViewModel) {
        super(documentViewController, documentScrollpane, documentViewModel);
        this.documentScrollpane = documentScrollpane;
        // buildGUI reads documentViewModel, so it must be called after this assignment.
        this.documentViewModel = documentViewModel;
        // Ctrl+wheel zooms through the program's MouseScrollListener only, which keeps the drawings
        // in step; ICEpdf's own wheel zoom on the scroll pane would zoom a second step.
        documentScrollpane.removeMouseWheelListener(mouseWheelZoom);

        buildGUI();
    }

    private void buildGUI() {
        // Create a new panel to contain the page views.
        pagesPanel = new JPanel();
        pagesPanel.setBackground(Color.gray);

        // Zero rows and one column stack any pages vertically, though updateDocumentView only ever
        // adds one.
        GridLayout gridLayout = new GridLayout(0, 1, horizontalSpace, verticalSpace);
        pagesPanel.setLayout(gridLayout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(layoutInserts, layoutInserts, layoutInserts, layoutInserts);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Fills pagesPanel with the current page before the panel is added to this view.
        updateDocumentView();

        setLayout(new GridBagLayout());
        add(pagesPanel, gbc);
    }

    @Override
    public void dispose() {
        // Set first, so the flag is already up while components are torn down.
        disposing = true;
        if (keyListenerPageChanger != null) {
            keyListenerPageChanger.uninstall();
        }

        // Clean up Page components
        pagesPanel.removeAll();
        pagesPanel.invalidate();

        super.dispose();
    }

    PageViewComponent getComp() {
        return comp;
    }

    public Dimension getDocumentSize() {
        Dimension documentSize = new Dimension();
        if (pagesPanel != null) {
            documentSize.setSize(pagesPanel.getBounds().getSize());
        }
        return documentSize;
    }

    /**
     * Paging moves exactly one page in either direction because only one page is shown.
     */
    public int getNextPageIncrement() {
        return 1;
    }

    public int getPreviousPageIncrement() {
        return 1;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
    }

    public void paintComponent(Graphics g) {
        // Paint the view
        Rectangle clipBounds = g.getClipBounds();
        g.setColor(Color.gray);
        // Only the gray background inside the clip is painted here; the page itself is drawn by
        // its child component.
        g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    }

    // Shows the model's current page in the pages panel
    public void updateDocumentView() {
        List pageComponents = documentViewModel.getPageComponents();
        if (pageComponents != null) {
            // Every page gets this view as its callback: pages not shown load too, and their
            // loading listener asks the controller through it.
            for (Object page : pageComponents) {
                ((PageViewComponent) page).setDocumentViewCallback(this);
            }
            // Add the current page only
            Object currentPage = pageComponents.get(documentViewModel.getViewCurrentPageIndex());
            if (currentPage != null && currentPage instanceof PageViewComponent) {
                // Clear out the old items and reload them
                pagesPanel.removeAll();
                PageViewComponent pageViewComponentImpl = (PageViewComponent) currentPage;
                pagesPanel.add(new PageViewDecorator((JComponent) pageViewComponentImpl));
                ((JComponent) pageViewComponentImpl).invalidate();
                comp = pageViewComponentImpl;
            }
            // Revalidates whenever the model has page components, even when the page was not
            // replaced.
            documentScrollpane.revalidate();
        }
    }
}
