/*
 * Builds the application's menu bar with three menus: project actions (create, add PDF, save, save
 * as, close, quit), view settings (drawing style and dimension visibility), and advanced tools (a
 * totals dialog and an options dialog). Project items all go to one dispatching listener, which
 * calls private helpers that hand the real work to the TabManager singleton and then refresh the
 * tree tab. The menu registers itself with TabManager as its project worker listener, so the
 * add-PDF item follows whether a project is active. setButtonPane and setTreeTab must be called
 * before any project action, because the handlers use both panels without null checks.
 */
package se.norvetra.geometra.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;

import se.norvetra.geometra.datastructures.OpenThread;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.ProjectFile;
import se.norvetra.geometra.datastructures.blueprint.ProjectWorkerListener;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.gui.panels.BlueprintTab;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.OptionDialog2;
import se.norvetra.geometra.gui.panels.ToolbarDimensions2;
import se.norvetra.geometra.gui.panels.TotalDrawingJPanel;
import se.norvetra.geometra.gui.panels.TreeTab;

public class GeometraMenu extends JMenuBar implements ProjectWorkerListener {

    private ToolbarDimensions2 toolbarDimensions;
    /**
     * Used only while creating a project, to reject a name that already exists.
     */
    private final GeometraManager geoManager = GeometraManager.getInstance();
    private static final long serialVersionUID = 1L;
    /**
     * Created once with the menu and reused each time the totals item is chosen.
     */
    private final TotalDrawingJPanel totalDialog = new TotalDrawingJPanel();
    private ButtonPane buttonPane;
    /**
     * TabManager singleton that holds the active project; saving, opening, clearing and view state
     * all go through it.
     */
    private final TabManager manager = TabManager.getInstance();
    /**
     * Project name from the last naming dialog; saveWorkAs() reads it, so createProject and
     * saveProjectAs() set it before saving.
     */
    private String currentFileName;
    /**
     * PDF files picked while creating a project; openWork() without arguments reads them.
     */
    private File[] currentFiles;
    /**
     * Each label is read from the "se/norvetra/Geometra" resource bundle while the menu is
     * constructed, so a missing key throws MissingResourceException out of the constructor.
     */
    private final JMenu options = new JMenu(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_NAME"));
    private final JMenu viewOption = new JMenu(ResourceBundle.getBundle("se/norvetra/Geometra").getString("SHOWMENU_NAME"));
    private final JMenuItem saveOptions = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("ADVANCEMENU_ITEM_OPTIONS"));
    private final JMenu advanced = new JMenu(ResourceBundle.getBundle("se/norvetra/Geometra").getString("ADVANCEDMENU_NAME"));
    private final JMenuItem totalMeasurements = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("ADVANCEMENU_ITEM_TOTAL"));
    /**
     * Holds a combo box of ScaleDrawingType values; initComponents adds the box and packs the
     * dialog.
     */
    private final JDialog scaleDrawingTypeDialog = new JDialog();
    private JComboBox scaleDrawingComboBox;
    /**
     * The five dimension items share one ButtonGroup, so exactly one stays selected; showSpecific
     * starts selected.
     */
    private final JRadioButtonMenuItem showAll = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("SHOWMENU_ALL_DIM"));
    private final JRadioButtonMenuItem show2D = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("POPUP_SHOW_2D"));
    private final JRadioButtonMenuItem show3D = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("POPUP_SHOW_3D"));
    private final JRadioButtonMenuItem showNone = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("SHOWMENU_NO_DIM"));
    private final JRadioButtonMenuItem showSpecific = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("SHOWMENU_SPECIFIC_DIM"));
    /**
     * The five drawing items share a second ButtonGroup; allDrawingItem starts selected, which
     * maps to DrawingState.NORMAL.
     */
    private final JRadioButtonMenuItem lineDrawingItem = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_LINE"));
    private final JRadioButtonMenuItem squareDrawingItem = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SQUARE"));
    private final JRadioButtonMenuItem dotDrawingItem = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_DOT"));
    private final JRadioButtonMenuItem smartDrawingItem = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DRAWING_SMART"));
    private final JRadioButtonMenuItem allDrawingItem = new JRadioButtonMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("SHOWMENU_ALL"));
    private final JMenuItem createProject = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_CREATE_PROJECT"));
    private final JMenuItem addPDF = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_ADD_PDF"));
    private final JMenuItem saveProject = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_SAVE_PROJECT"));
    private final JMenuItem saveProjectAs = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_SAVE_PROJECT_AS"));
    private final JMenuItem revision = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_REV_PROJECT"));
    private final JMenuItem closeProject = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_CLOSE_PROJECT"));
    private final JMenuItem terminateProgram = new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("MENU_ITEM_QUIT"));
    private TreeTab treeTab;
    private final InfoPanel infoPane;
    private BlueprintTab pdfTabs;
    private OptionDialog2 optionDialog;

    void setToolbarDimensions(ToolbarDimensions2 toolbarDimensions) {
        this.toolbarDimensions = toolbarDimensions;
    }

    public OptionDialog2 getOptionDialog2() {
        return optionDialog;
    }

    /**
     * TabManager calls this on the registered listener; a non-null project enables add-PDF and
     * null disables it, so PDFs can only be added to an open project.
     */
    @Override
    public void thereIsAnActiveProject(ProjectFile pf) {
        if (pf != null) {
            addPDF.setEnabled(true);
        } else {
            addPDF.setEnabled(false);
        }
    }

    public void enableAddPDFButton() {
        addPDF.setEnabled(true);
    }

    /**
     * toString returns the description, so the combo box shows that text instead of the constant
     * name.
     */
    private enum ScaleDrawingType {

        SCALE("Skala"),
        NORMAL("Normal");

        private String desc;

        ScaleDrawingType(String description) {
            this.desc = description;
        }

        @Override
        public String toString() {
            return this.desc;
        }
    }

    /**
     * Builds all menus first and then disables add-PDF, so the item stays off until TabManager
     * reports an active project through thereIsAnActiveProject.
     */
    public GeometraMenu(InfoPanel infoPane, List<ExportListener> exportListeners, BlueprintTab pdfTabs) {
        super();
        this.infoPane = infoPane;
        this.pdfTabs = pdfTabs;
        initComponents(exportListeners);
        addPDF.setEnabled(false);
        manager.setActiveProjectWorkerListener(this);
    }

    /**
     * Must be set before any save, open or close action, since those pass buttonPane on or call
     * disableButtons on it.
     */
    protected void setButtonPane(ButtonPane buttonPane) {
        this.buttonPane = buttonPane;
    }

    /**
     * Must be set before any project action; the handlers rename the tab and call changepaths on
     * it.
     */
    protected void setTreeTab(TreeTab treeTab) {
        this.treeTab = treeTab;
    }

    private void initComponents(List<ExportListener> exportListeners) {

        // The combo lists SCALE before NORMAL, in declaration order, and NORMAL is not
        // preselected.
        scaleDrawingComboBox = new JComboBox(ScaleDrawingType.values());

        scaleDrawingTypeDialog.add(scaleDrawingComboBox);
        scaleDrawingTypeDialog.pack();

        // The groups are local because, once items are added, Swing keeps the radio exclusivity
        // without any further reference here.
        ButtonGroup drawingGroup = new ButtonGroup();
        ButtonGroup viewGroup = new ButtonGroup();

        /**
         * Skapar en UI för att visa olika drawingstilar
         */
        drawingGroup.add(lineDrawingItem);
        // All drawing items share drawingViewListener, which picks the drawing state from the
        // event source.
        lineDrawingItem.addActionListener(drawingViewListener);

        drawingGroup.add(squareDrawingItem);
        squareDrawingItem.addActionListener(drawingViewListener);

        drawingGroup.add(dotDrawingItem);
        dotDrawingItem.addActionListener(drawingViewListener);

        drawingGroup.add(smartDrawingItem);
        smartDrawingItem.addActionListener(drawingViewListener);

        drawingGroup.add(allDrawingItem);
        allDrawingItem.addActionListener(drawingViewListener);
        allDrawingItem.setSelected(true);

        // All dimension items share dimensionViewListener, which works the same way for viewing
        // states.
        showAll.addActionListener(this.dimensionViewListener);
        viewGroup.add(showAll);

        show2D.addActionListener(this.dimensionViewListener);
        viewGroup.add(show2D);

        show3D.addActionListener(this.dimensionViewListener);
        viewGroup.add(show3D);

        showNone.addActionListener(this.dimensionViewListener);
        viewGroup.add(showNone);

        showSpecific.addActionListener(this.dimensionViewListener);
        viewGroup.add(showSpecific);
        showSpecific.setSelected(true);

        // The view menu lists the drawing styles, then a separator, then the dimension options.
        viewOption.add(lineDrawingItem);
        viewOption.add(squareDrawingItem);
        viewOption.add(dotDrawingItem);
        viewOption.add(smartDrawingItem);
        viewOption.add(allDrawingItem);
        viewOption.addSeparator();
        viewOption.add(showAll);
        viewOption.add(show2D);
        viewOption.add(show3D);
        viewOption.add(showNone);
        viewOption.add(showSpecific);

        // One options dialog is built here and reused; it needs Geometra.GEOMETRA_FRAME to exist
        // already, because its icon is copied from that frame.
        optionDialog = new OptionDialog2();
        optionDialog.addExportListener(exportListeners);
        optionDialog.setIconImage(Geometra.GEOMETRA_FRAME.getIconImage());
        saveOptions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                optionDialog.setVisible(true);
            }
        });
        totalMeasurements.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Centred over the main frame each time, so it follows the frame if the frame has
                // moved.
                totalDialog.setLocationRelativeTo(Geometra.GEOMETRA_FRAME);
                totalDialog.setVisible(true);
            }
        });

        // Project items share mainMenuListener, which compares the event source against each item
        // in turn.
        createProject.addActionListener(mainMenuListener);
        addPDF.addActionListener(mainMenuListener);
        saveProject.addActionListener(mainMenuListener);
        saveProjectAs.addActionListener(mainMenuListener);
        revision.addActionListener(mainMenuListener);
        closeProject.addActionListener(mainMenuListener);
        terminateProgram.addActionListener(mainMenuListener);

        options.add(createProject);
        options.add(addPDF);
        options.addSeparator();
        options.add(saveProject);
        options.add(saveProjectAs);
        options.addSeparator();
        options.add(closeProject);
        options.addSeparator();
        options.add(terminateProgram);

        // Before the menu opens on a mouse press, save, save-as and close are enabled only when
        // TabManager.isLastProject() returns true, and disabled otherwise.
        options.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!TabManager.getInstance().isLastProject()) {
                    saveProject.setEnabled(false);
                    saveProjectAs.setEnabled(false);
                    closeProject.setEnabled(false);
                } else {
                    saveProject.setEnabled(true);
                    saveProjectAs.setEnabled(true);
                    closeProject.setEnabled(true);
                }
            }
        });

        advanced.add(totalMeasurements);
        advanced.add(saveOptions);
        add(options);
        add(viewOption);
        add(advanced);
    }

    /**
     * Dispatches project menu actions by comparing the source with each item; a source that
     * matches no item does nothing.
     */
    private final ActionListener mainMenuListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {

            Object source = actionEvent.getSource();

            if (source.equals(revision)) {
                // revision has no action
            } else if (source.equals(createProject)) {

                // A non-null project name means a project is open, so it must be closed before a
                // new one is created. NO on the first prompt leads to a second save question; YES
                // there turns the answer into YES. So NO then NO closes without saving, NO then
                // YES saves and closes, and Cancel or closing the dialog aborts the whole
                // creation.
                if (manager.getProjectName() != null) {
                    int answer = Geometra.createSaveAndLoadDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_CLOSE_PROJECT"));

                    if (answer == JOptionPane.NO_OPTION) {
                        int ans = Geometra.createQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_DO_YOU_WANT_TO_SAVE_PROJECT"));
                        if (ans == JOptionPane.YES_OPTION) {
                            answer = JOptionPane.YES_OPTION;
                        }
                    }
                    switch (answer) {
                        case JOptionPane.YES_OPTION:
                            // saveWork() prompts for a name through saveProjectAs() when the open
                            // project has none.
                            saveWork();
                            // Inside this listener, this is the anonymous listener rather than the
                            // menu, unlike closeProjectWithoutPrompt().
                            GeometraSubject.getInstance().disposeAll(this);
                            // Resets the tree tab to the default name, focuses it, drops the
                            // project worker and disables the project buttons and add-PDF, so the
                            // UI shows no project before the new one is named.
                            treeTab.setProjectName(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_DEFAULT_PROJECT_NAME"));
                            treeTab.switchFocus();
                            manager.clearProjectWorker();
                            buttonPane.disableButtons();
                            addPDF.setEnabled(false);

                            break;
                        case JOptionPane.NO_OPTION:
                            GeometraSubject.getInstance().disposeAll(this);
                            treeTab.setProjectName(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_DEFAULT_PROJECT_NAME"));
                            treeTab.switchFocus();
                            manager.clearProjectWorker();
                            buttonPane.disableButtons();
                            addPDF.setEnabled(false);
                            break;
                        // Cancel and closing the dialog (CLOSED_OPTION) abort the whole creation.
                        case JOptionPane.CANCEL_OPTION:
                        case JOptionPane.CLOSED_OPTION:
                            return;
                    }

                }
                /**
                 * Projektfönstret för att namnge projektet
                 */
                currentFileName = getProjectDialog();

                // Asks again for as long as the name is already taken; getProjectDialog() returns
                // null for a cancelled or empty name, and the check below then stops creation.
                while (geoManager.projectExists(currentFileName)) {

                    Geometra.createInfoDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_PROJECT_ALREADY_EXIST"));
                    currentFileName = getProjectDialog();

                }
                // When this returns, any project open earlier has already been closed above, so
                // the user is left with no project.
                if (currentFileName == null) {
                    return;
                }

                /**
                 * File chooser för att välja pdf filer
                 */
                currentFiles = Geometra.createLoadDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_PICK_PDF_STR"));
                /**
                 * Om filer har valt öppna
                 */
                if (currentFiles != null && currentFiles.length != 0) {

                    // Order matters: the PDFs are loaded into the manager first, then saved under
                    // currentFileName, then the tree paths are refreshed. An empty or cancelled
                    // file choice skips all three, and no project is created.
                    openWork();

                    saveWorkAs();

                    updateProject();

                    // The tab is renamed only if saving left the manager with a project name.
                    if (manager.getProjectName() != null) {
                        treeTab.setProjectName(manager.getProjectName());
                        treeTab.switchFocus();
                    }
                }

            } else if (source.equals(addPDF)) {

                // Adds more PDFs to the open project through OpenThread; a cancelled or empty
                // choice does nothing.
                File[] files = Geometra.createLoadDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_PICK_PDF_STR"));
                if (files != null && files.length != 0) {

                    openWork(files);
                }

            } else if (source.equals(saveProject)) {
                saveProject();

            } else if (source.equals(saveProjectAs)) {
                saveProjectAs();

            } else if (source.equals(closeProject)) {
                closeProject();

            } else if (source.equals(terminateProgram)) {
                Geometra.shutDownGeometra();
            }

        }
    };

    /**
     * Closes without asking and without saving: passes this menu to GeometraSubject.disposeAll,
     * resets the tree tab name, drops the project worker and disables the project buttons and
     * add-PDF. Unlike the close step in createProject, it does not switch focus to the tree tab.
     */
    public void closeProjectWithoutPrompt() {
        GeometraSubject.getInstance().disposeAll(this);
        treeTab.setProjectName(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_DEFAULT_PROJECT_NAME"));
        manager.clearProjectWorker();
        buttonPane.disableButtons();
        addPDF.setEnabled(false);

    }

    /**
     * Uses the same two-step prompt as project creation. NO then YES becomes YES, which saves and
     * then closes; NO then NO closes without saving; Cancel or closing the dialog leaves the
     * project open.
     */
    public void closeProject() {

        int answer = Geometra.createSaveAndLoadDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_CLOSE_PROJECT"));

        if (answer == JOptionPane.NO_OPTION) {
            int ans = Geometra.createQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_DO_YOU_WANT_TO_SAVE_PROJECT"));
            if (ans == JOptionPane.YES_OPTION) {
                answer = JOptionPane.YES_OPTION;
            }
        }
        switch (answer) {
            case JOptionPane.YES_OPTION:
                // Saving comes before closeProjectWithoutPrompt(), because clearing the project worker first
                // would leave nothing to save.
                saveWork();
                // A cancelled name leaves the project unnamed and open, as Cancel does.
                if (manager.getProjectName() == null) {
                    break;
                }
                closeProjectWithoutPrompt();
                break;
            case JOptionPane.NO_OPTION:
                closeProjectWithoutPrompt();
                break;
            case JOptionPane.CANCEL_OPTION:

            case JOptionPane.CLOSED_OPTION:
                break;
        }
    }

    /**
     * For a project without a name, saveWork() falls through to the save-as prompt.
     */
    public void saveProject() {
        saveWork();
    }

    /**
     * A cancelled or empty name leaves currentFileName unchanged and saves nothing; otherwise the
     * project is saved under the new name and the tab is renamed if the manager now holds a name.
     */
    private void saveProjectAs() {
        String projectName = getProjectDialog();

        if (projectName != null) {
            currentFileName = projectName;

            saveWorkAs();

            if (manager.getProjectName() != null) {

                treeTab.setProjectName(manager.getProjectName());
            }
        }

    }

    /**
     * Passes the files together with the button pane, info pane and this menu to OpenThread and
     * starts it, unlike openWork(), which calls the manager directly.
     */
    private void openWork(File[] files) {
        OpenThread thread = new OpenThread(files, buttonPane, infoPane, this);
        thread.startOpening();

    }
    /**
     * Observerande listener för att kolla vilken UI som är vald och sätta det
     * till active PDFPage.
     */
    private final ActionListener dimensionViewListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {

            // Only radio items are handled; each one maps to one BlueprintPage.ViewingState, which
            // is set on the manager.
            if (event.getSource() instanceof JRadioButtonMenuItem) {
                if (event.getSource().equals(showAll)) {
                    manager.setViewingState(BlueprintPage.ViewingState.SHOW_ALL);
                } else if (event.getSource().equals(show2D)) {
                    manager.setViewingState(BlueprintPage.ViewingState.SHOW_2D);
                } else if (event.getSource().equals(show3D)) {
                    manager.setViewingState(BlueprintPage.ViewingState.SHOW_3D);
                } else if (event.getSource().equals(showNone)) {
                    manager.setViewingState(BlueprintPage.ViewingState.SHOW_NONE);
                } else if (event.getSource().equals(showSpecific)) {
                    manager.setViewingState(BlueprintPage.ViewingState.SHOW_SPECIFIC);
                }

            }
        }
    };
    /**
     * Maps the selected drawing item to a BlueprintPage.DrawingState; allDrawingItem gives NORMAL
     * and smartDrawingItem gives SMART_ONLY.
     */
    private final ActionListener drawingViewListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            // This local shadows the manager field but gets the same singleton.
            TabManager manager = TabManager.getInstance();
            if (event.getSource() instanceof JRadioButtonMenuItem) {

                JRadioButtonMenuItem selectedButton = (JRadioButtonMenuItem) event.getSource();

                if (selectedButton.equals(lineDrawingItem)) {
                    manager.setDrawingState(BlueprintPage.DrawingState.LINE_DRAWING);
                } else if (selectedButton.equals(squareDrawingItem)) {
                    manager.setDrawingState(BlueprintPage.DrawingState.SQUARE_DRAWING);
                } else if (selectedButton.equals(dotDrawingItem)) {
                    manager.setDrawingState(BlueprintPage.DrawingState.DOT_DRAWING);
                } else if (selectedButton.equals(smartDrawingItem)) {
                    manager.setDrawingState(BlueprintPage.DrawingState.SMART_ONLY);
                } else if (selectedButton.equals(allDrawingItem)) {
                    manager.setDrawingState(BlueprintPage.DrawingState.NORMAL);
                }
            }
        }
    };

    /**
     * For a named project, the manager saves in place and the tree paths are refreshed; for an
     * unnamed one, saving goes through saveProjectAs(), which asks for a name.
     */
    private void saveWork() {
        System.out.println("sparar projekt knapptryckning");
        String project_name = manager.getProjectName();

        if (project_name != null) {

            manager.startSaving(buttonPane, infoPane);
            treeTab.changepaths();

        } else {
            saveProjectAs();
        }
    }

    /**
     * Makes the same GeometraSubject.disposeAll call as closeProjectWithoutPrompt() but leaves the
     * tab, manager and buttons as they are.
     */
    private void cleanup() {
        GeometraSubject.getInstance().disposeAll(this);

    }

    /**
     * Turns both a cancelled dialog (null) and an empty name into null, so callers check only one
     * value; a name made of spaces is returned as typed.
     */
    private String getProjectDialog() {
        String fileName = Geometra.nameProject();

        if (fileName == null) {
            return null;
        }

        if (fileName.isEmpty()) {
            return null;
        }

        return fileName;

    }

    /**
     * Saves under currentFileName, which callers set beforehand. An IOException is logged, shown
     * and not rethrown, and treeTab.changepaths() is then skipped.
     */
    private void saveWorkAs() {

        try {
            manager.startSavingAs(currentFileName, buttonPane, infoPane);
            treeTab.changepaths();
        } catch (IOException ex) {
            Logger.getLogger(GeometraMenu.class.getName()).log(Level.SEVERE, null, ex);
            Geometra.showErrorDialog(ex.toString());
        }
    }

    /**
     * Loads the files picked during creation straight through TabManager.openPDF, with no
     * OpenThread; currentFiles must already be set and non-empty.
     */
    private void openWork() {
        manager.openPDF(currentFiles, buttonPane, infoPane);
    }

    /**
     * Refreshes only the tree tab's paths after a new project has been opened and saved.
     */
    private void updateProject() {
        treeTab.changepaths();
    }

}
