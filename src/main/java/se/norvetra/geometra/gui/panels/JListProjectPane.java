/*
 * Lists the project folders found in the configured save path, filters them by a case-insensitive
 * substring typed into the text field, orders them with sortList, and lets the user open or delete
 * them. Opening goes from openFirstSelectedProject through openProject and promptAndLoadProject to
 * loadProject, which hands the project file to TabManager. A project marked NEED_DOWNLOAD first
 * asks the user whether to download it or to adopt the server's version number. The per-project
 * status map is filled from outside through setStatus and read by the cell renderer and the upload
 * and download queries. Reads of a VersionTracker take its lock and release it in finally.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.images.IconLoader;
import se.norvetra.network2.ClientThread;
import se.norvetra.network2.FromServerMessage;
import se.norvetra.network2.Message;
import se.norvetra.util.StaticHelpers;
import se.norvetra.versiontracker.NeedToBeReloadedException;
import se.norvetra.versiontracker.VersionTracker;
import se.norvetra.versiontracker.VersionTrackerFactory;

public class JListProjectPane extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Filter text from the text field. The empty start value matches every name, because
     * indexOf("") returns 0.
     */
    private String filter_string = "";
    private GeometraMenu geoMenu;

    /** Creates new form JListProjectPane */
    public JListProjectPane(GeometraMenu geometramenu) {
        // Must run first, because setCellRenderer and changepaths below both use jList1.
        initComponents();
        geoMenu = geometramenu;
        jList1.setCellRenderer(new MyCellRenderer());
        changepaths();
        System.out.println("autoscrolls projectpane " + jList1.getAutoscrolls());
        setSize(300, getHeight());
    }

    /**
     * Lets the anonymous Runnable in remove refer to the pane, where this would mean the Runnable.
     * It is used as the parent of the confirmation dialogs.
     */
    private JListProjectPane jlpp = this;

    protected void setTreeTab(TreeTab tt) {
        treeTab = tt;
    }

    protected void setButtonPane(ButtonPane buttonPane) {
        this.buttonPane = buttonPane;
    }

    protected void setInfoPanel(InfoPanel infoPane) {
        this.infoPane = infoPane;
    }
    /**
     * These are set through the setters after construction. They must be set before a project is
     * opened, because loadProject and promptAndLoadProject use them.
     */
    private TreeTab treeTab;
    private ButtonPane buttonPane;
    private InfoPanel infoPane;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // The list sits in a scroll pane at grid cell (0,0) and takes all extra space. jPanel1
        // sits below it, with the filter label and field in its first row and the open and remove
        // buttons in its second row.
        jScrollPane1 = new JScrollPane();
        jList1 = new JList();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jbutton_open = new JButton();
        jbutton_remove = new JButton();

        setLayout(new GridBagLayout());

        jScrollPane1.setAutoscrolls(true);
        jList1.setMaximumSize(new Dimension(65000, 65000));
        jList1.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                jList1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jList1);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);

        jPanel1.setLayout(new GridBagLayout());

        jLabel1.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_FILTER"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jLabel1, gridBagConstraints);

        jTextField1.setColumns(10);
        jTextField1.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                jTextField1KeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        jPanel1.add(jTextField1, gridBagConstraints);

        jbutton_open.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_OPEN"));
        jbutton_open.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbutton_openActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        jPanel1.add(jbutton_open, gridBagConstraints);

        jbutton_remove.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_REMOVE"));
        jbutton_remove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbutton_removeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        jPanel1.add(jbutton_remove, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(jPanel1, gridBagConstraints);

    }

    /**
     * Each key release reads the whole field again and rescans the save folder, so the list
     * reflects both the current text and the current disk contents.
     */
    private void jTextField1KeyReleased(KeyEvent evt) {
        filter_string = jTextField1.getText();
        changepaths();
    }

    private void jbutton_openActionPerformed(ActionEvent evt) {
        openFirstSelectedProject();
    }

    private void jbutton_removeActionPerformed(ActionEvent evt) {
        remove();
    }

    private void jList1MouseClicked(MouseEvent evt) {
        openOnDoubleClick(evt);
    }

    private JLabel jLabel1;
    private JList jList1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTextField jTextField1;
    private JButton jbutton_open;
    private JButton jbutton_remove;

    /**
     * enableAddPDFButton runs before the selection is checked, so it runs even when nothing is
     * selected. Only the first selected name is opened, even when several are selected.
     */
    private void openFirstSelectedProject() {
        geoMenu.enableAddPDFButton();
        Object obj = jList1.getSelectedValue();
        if (obj instanceof String) {
            openProject((String) obj);
        }
    }

    public Object[] getSelectedValues() {
        return jList1.getSelectedValues();
    }

    /**
     * Rebuilds the list model from disk. listFiles returns null when the folder is missing or
     * unreadable, which leaves an empty list instead of an error. Example: the filter "AB" keeps
     * "slab", because both sides are lowercased before indexOf.
     */
    protected void changepaths() {
        String savePath = GeometraConfiguration.getSavePath();

        // A missing save path is replaced by <user.home>/Geometra and stored in the configuration.
        // The value is then read back from the configuration, not taken from the local variable.
        if (savePath == null) {
            System.out.println("savePath=null, sätter savePath till userhome/geometra");
            System.out.println("var säll starta om programmet, PLEASE RESTART THE PROGRAM");
            String nysavepath = System.getProperty("user.home") + File.separator + "Geometra";
            GeometraConfiguration.putSavePath(nysavepath);
            savePath = GeometraConfiguration.getSavePath();
        }
        File save_path = new File(savePath);
        File[] listFiles = save_path.listFiles(StaticHelpers.getGeometraProjectFileFilter());
        Vector<String> projectNames = new Vector<String>();

        if (listFiles != null) {
            for (File project : listFiles) {
                if ((project.getName().toLowerCase()).indexOf(filter_string.toLowerCase()) > -1) {
                    projectNames.add(project.getName());
                }
            }
        }
        sortList(projectNames);
        jList1.setListData(projectNames);
        // The layout is redone after new data because the renderer's preferred width depends on
        // the longest name it has rendered.
        jList1.invalidate();
        jList1.validate();
        jList1.repaint();
    }

    // Names starting with a digit come first in reverse order, the rest follow alphabetically.
    public static void sortList(List<String> list) {

        // Splits the names into two buckets and then rewrites the list in place, so the caller's
        // list must support clear and addAll. Example: [b, 10, a, 2] becomes [2, 10, a, b]. An
        // empty name throws at charAt(0).
        ArrayList<String> börjarpåsiffror = new ArrayList<String>();
        ArrayList<String> börjarpåbokstav = new ArrayList<String>();
        String siffra = "0123456789";
        for (String projectName : list) {
            // The first character is turned into a one-character string for contains. Only the
            // ASCII digits 0 to 9 count as digits.
            if (siffra.contains(projectName.charAt(0) + "")) {
                börjarpåsiffror.add(projectName);
            } else {

                börjarpåbokstav.add(projectName);

            }
        }
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(börjarpåbokstav);
        // The names are compared as text, not as numbers: "2" is greater than "10" as a string, so
        // the reversed order puts "2" first.
        Collections.sort(börjarpåsiffror, Collections.reverseOrder());
        list.clear();
        list.addAll(börjarpåsiffror);
        list.addAll(börjarpåbokstav);
    }

    /**
     * After this, every project renders with the plain project icon, and both upload and download
     * queries return empty results until setStatus is called again.
     */
    protected void dumpStatus() {
        project_status.clear();
    }

    void setComponentPopupMenuOnTheList(JPopupMenu pm_client) {
        jList1.setComponentPopupMenu(pm_client);
    }

    /**
     * Runs later on the event thread, which owns the list and the dialogs. It asks for
     * confirmation once per selected name, then deletes only the confirmed folders and refreshes
     * the list.
     */
    private void remove() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Object[] selectedValues = jList1.getSelectedValues();
                Vector<String> confirmedProjects = new Vector<String>();
                String savePath = GeometraConfiguration.getSavePath();
                // One dialog is shown per selected name. Only OK adds the name, so Cancel and
                // closing the dialog both keep that project.
                for (Object obj : selectedValues) {
                    if (obj instanceof String) {
                        String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_CONFIRM_REMOVE");
                        String removing2 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_CONFIRM_REMOVE2");
                        String removing3 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_CONFIRM_REMOVE3");
                        String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_SERVER_DELETE");
                        int option = JOptionPane.showOptionDialog(jlpp, "<html>" + message + " " + (String) obj + "<br>" + removing2 + "<br>" + removing3
                                + "</html>", title,
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, projectIcon, null, null);
                        if (option == JOptionPane.OK_OPTION) {
                            confirmedProjects.add((String) obj);
                        }
                    }
                }
                // Deletion runs only after all dialogs have been answered. The tracker's lock is
                // held while the folder is deleted, and the tracker is marked as needing a reload
                // before the lock is released.
                for (String project : confirmedProjects) {
                    VersionTracker lvt = VersionTrackerFactory.loadVersionTracker(savePath + File.separator + project);
                    lvt.getLock();
                    try {
                        File f = new File(savePath + File.separator + project);
                        removeFile(f);
                        lvt.setNeedToBeReloaded();
                    } finally {
                        lvt.relaseLock();
                    }
                }
                // Rescans the folder so the deleted names disappear from the list.
                changepaths();
            }

            // Deletes depth-first, children before their directory, because File.delete does not
            // remove a non-empty directory. The boolean results of delete are not checked.
            private void removeFile(File file) {
                if (file.isDirectory()) {
                    File[] listFiles = file.listFiles();
                    for (File f : listFiles) {
                        removeFile(f);
                    }
                }
                file.delete();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Synchronized on the pane, the same monitor setStatus and getStatus use, so the map is not
     * changed during the iteration. It keeps the NEED_UPLOAD names whose tracker reports
     * isSynchronized. On NeedToBeReloadedException it loads the tracker from disk again and
     * repeats, with no retry limit.
     */
    protected synchronized Vector<String> getAllProjectsInNeedOfUpload() {
        Vector<String> projectsToUpload = new Vector<String>();
        Set<String> keySet = project_status.keySet();
        for (String project : keySet) {
            if (project_status.get(project) == ProjectStatus.NEED_UPLOAD) {
                boolean reload = true;
                while (reload) {
                    reload = false;
                    VersionTracker lvt = VersionTrackerFactory.loadVersionTracker(GeometraConfiguration.getSavePath() + File.separator + project);
                    lvt.getLock();
                    try {
                        if (lvt.isSynchronized()) {
                            projectsToUpload.add(project);
                        }
                    } catch (NeedToBeReloadedException e) {
                        reload = true;
                    } finally {
                        lvt.relaseLock();
                    }
                }
            }
        }
        return projectsToUpload;
    }

    /**
     * Mirrors the upload query but selects NEED_DOWNLOAD entries. It uses the same synchronized
     * iteration and the same unbounded reload-and-retry on NeedToBeReloadedException.
     */
    protected synchronized Vector<String> getAllProjectsInNeedOfDownload() {
        Vector<String> projectsToDownload = new Vector<String>();
        Set<String> keySet = project_status.keySet();
        for (String project : keySet) {
            if (project_status.get(project) == ProjectStatus.NEED_DOWNLOAD) {
                boolean reload = true;
                while (reload) {
                    reload = false;
                    VersionTracker lvt = VersionTrackerFactory.loadVersionTracker(GeometraConfiguration.getSavePath() + File.separator + project);
                    lvt.getLock();
                    try {
                        if (lvt.isSynchronized()) {
                            projectsToDownload.add(project);
                        }
                    } catch (NeedToBeReloadedException e) {
                        reload = true;
                    } finally {
                        lvt.relaseLock();
                    }
                }
            }
        }
        return projectsToDownload;
    }

    private void openOnDoubleClick(MouseEvent evt) {
        // The count test is "more than one", so a triple click also passes. Each counted click of
        // the left button opens the selection again.
        if (evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1) {
            openFirstSelectedProject();
        }
    }

    /**
     * A project with no entry in the map renders like DO_NOTHING, with the plain project icon.
     */
    public static enum ProjectStatus {

        NEED_DOWNLOAD, DO_NOTHING, NEED_UPLOAD;
    }
    /**
     * Keyed by the folder name exactly as shown in the list.
     */
    private final Map<String, ProjectStatus> project_status = new HashMap<String, ProjectStatus>();

    public synchronized void setStatus(String project, ProjectStatus ps) {
        project_status.put(project, ps);
    }

    public synchronized ProjectStatus getStatus(String project) {
        return project_status.get(project);
    }

    private static final Icon projectIcon = ButtonPane.createIcon("project.png");
    public static final Icon needDownloadIcon = IconLoader.getIcon("/org/tangoProject/small/format-indent-less.png");
    public static final Icon needUploadIcon = IconLoader.getIcon("/org/tangoProject/small/format-indent-more.png");

    /**
     * A single renderer instance paints every row and returns itself. The first label shows the
     * sync icon, or an empty area of the same size. The second label shows the name with its
     * status icon.
     */
    private class MyCellRenderer extends JPanel implements ListCellRenderer {

        private static final long serialVersionUID = 1L;
        private JLabel first;
        private JLabel second;

        public MyCellRenderer() {
            FlowLayout fl = new FlowLayout();
            fl.setAlignment(FlowLayout.LEFT);
            fl.setHgap(0);
            fl.setVgap(0);
            setLayout(fl);
            first = new JLabel();
            second = new JLabel();
            second.setLayout(new FlowLayout());
            add(first);
            add(second);
        }

        /**
         * iconsize is taken from SyncIcon the first time an unsynchronized row is painted, so
         * unsynchronized rows keep the same indent as synchronized ones. lsize is the widest
         * measurement seen so far and only grows.
         */
        private Dimension iconsize = null;
        private Dimension lsize = new Dimension(0, 0);

        @Override
        public Dimension getPreferredSize() {
            // Every row is as wide as the icon area plus the widest name measured so far, and its
            // height comes from the first label alone.
            return new Dimension(first.getPreferredSize().width + lsize.width, first.getPreferredSize().height);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cast holds because changepaths fills the list only with String names.
            String text = (String) value;
            boolean reload = true;
            // The version tracker is loaded from disk every time a cell is painted. A
            // NeedToBeReloadedException is logged and the check is retried until it passes.
            while (reload) {
                reload = false;
                VersionTracker lvt = VersionTrackerFactory.loadVersionTracker(GeometraConfiguration.getSavePath() + File.separator + text);
                lvt.getLock();
                try {
                    if (lvt.isSynchronized()) {
                        first.setIcon(TreeTab.SyncIcon);
                    } else {
                        first.setIcon(null);
                        if (iconsize != null) {
                            first.setPreferredSize(iconsize);
                        } else {
                            iconsize = new Dimension(TreeTab.SyncIcon.getIconWidth(), TreeTab.SyncIcon.getIconHeight());
                            first.setPreferredSize(iconsize);
                        }
                    }
                } catch (NeedToBeReloadedException ex) {
                    Logger.getLogger(JListProjectPane.class.getName()).log(Level.SEVERE, null, ex);
                    reload = true;
                } finally {
                    lvt.relaseLock();
                }
            }
            second.setText(text);
            Dimension preferredLayoutSize = second.getLayout().preferredLayoutSize(this);
            // Example: names measured at 80, then 120, then 90 pixels leave lsize at 120, so
            // shorter names never narrow the row.
            if (lsize.width < preferredLayoutSize.width) {
                lsize = preferredLayoutSize;
            }
            second.validate();
            ProjectStatus status = getStatus(text);
            if (status == null) {
                second.setIcon(projectIcon);
            } else {
                switch (status) {
                    case NEED_DOWNLOAD:
                        second.setIcon(needDownloadIcon);
                        break;
                    case DO_NOTHING:
                        second.setIcon(projectIcon);
                        break;
                    case NEED_UPLOAD:
                        second.setIcon(needUploadIcon);
                        break;
                    default:
                        break;
                }
            }
            // The whole panel takes the list's selection or normal colors, and setOpaque(true)
            // makes that background visible.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);
            validate();
            return this;
        }
    }

    /**
     * Expects the layout <savePath>/<name>/<name><extension>. Example: "House" gives
     * savePath/House/House plus GEOMETRA_EXTENSION. The tab, button pane and info panel must
     * already be set, and the tab receives the file name including the extension.
     */
    protected void loadProject(String project_name) {
        treeTab.switchFocus();
        String save_path = GeometraConfiguration.getSavePath() + File.separator + project_name + File.separator + project_name;
        File toLoadFile = new File(save_path + ResourceBundle.getBundle("se/norvetra/Geometra").getString("GEOMETRA_EXTENSION"));
        TabManager.getInstance().openProject(toLoadFile, buttonPane, infoPane);
        treeTab.setProjectName(toLoadFile.getName());
    }

    private void promptAndLoadProject(String project_name) {
        // Loads directly unless isLastProject is true. Otherwise the dialog answer decides: 0
        // saves first and continues, 1 continues without saving, and any other answer aborts. On
        // continuing, disposeAll runs before the load.
        if (!TabManager.getInstance().isLastProject()) {
            loadProject(project_name);
        } else {
            int answer = Geometra.createSaveAndLoadDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_OPEN_NEW_PROJECT"));
            switch (answer) {
                case 0:
                    TabManager.getInstance().startSaving(buttonPane, infoPane);
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            GeometraSubject.getInstance().disposeAll(this);
            loadProject(project_name);
        }
    }

    /**
     * Only NEED_DOWNLOAD triggers the dialog; every other status, including none, goes straight to
     * promptAndLoadProject. YES equals OK_OPTION (0), so Yes runs the tab's project loader on the
     * current thread for this one project and then loads it. No, or closing the dialog, takes the
     * second branch.
     */
    private void openProject(String project_name_) {
        ProjectStatus ps = project_status.get(project_name_);
        if (ps == ProjectStatus.NEED_DOWNLOAD) {
            String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("CHOOSE_DOWNLOAD_OR_SET_VERSION");
            String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("PLEASE_UPDATE_PROJECT");
            int showOptionDialog = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, needDownloadIcon, null, null);

            if (JOptionPane.OK_OPTION == showOptionDialog) {
                String[] projects = new String[]{project_name_};
                Runnable projectLoader = treeTab.getProjectLoader(projects);
                projectLoader.run();
                promptAndLoadProject(project_name_);
            } else {
                Vector<String> vs = new Vector<String>();
                vs.add(project_name_);
                // Asks the server for its tracker of just this project and looks it up by name in
                // the returned map.
                Map<String, VersionTracker> versiontracker_on_server = ((FromServerMessage) ClientThread.sendMessage(Message.GetGeometraVersionTracker, new Object[]{vs})).getProjectToVersionTrackerMap();
                VersionTracker vt_server = versiontracker_on_server.get(project_name_);
                String save_path = GeometraConfiguration.getSavePath() + File.separator + project_name_;
                boolean reload = true;
                while (reload) {
                    reload = false;
                    VersionTracker vt_client = VersionTrackerFactory.loadVersionTracker(save_path);
                    vt_client.getLock();
                    try {
                        vt_client.setVersion(vt_server.getVersion());
                    } catch (NeedToBeReloadedException ex) {
                        Logger.getLogger(JListProjectPane.class.getName()).log(Level.SEVERE, null, ex);
                        // Retries only when the exception concerns the local tracker. An exception
                        // raised for the server's tracker is logged and ends the loop.
                        if (ex.getVersionTracker() == vt_client) {
                            reload = true;
                        }
                    } finally {
                        // Runs in finally, so the local tracker is saved even when setVersion
                        // threw, and the save happens before the lock is released.
                        VersionTrackerFactory.saveVersionTracker(save_path, vt_client);
                        vt_client.relaseLock();
                    }
                }
                promptAndLoadProject(project_name_);
            }
        } else {
            promptAndLoadProject(project_name_);
        }
    }
}
