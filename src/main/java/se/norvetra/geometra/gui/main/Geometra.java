/*
 * Builds and runs the main window of a Swing PDF blueprint application. main shows a startup
 * screen for login, builds the frame through the constructor and then starts a keep-alive thread.
 * The constructor stores the frame in GEOMETRA_FRAME, makes sure the save directory exists, lets
 * createGUI build the panels and file choosers, then wires the menu, tree tab, toolbar and button
 * bar together and adds them to the frame. Most state sits in static fields that the static dialog
 * helpers share, and those helpers parent their dialogs on GEOMETRA_FRAME, so the constructor has
 * to run before any of them is used. Closing the window goes through shutDownGeometra, which may
 * ask to save, then hides and disposes the frame, and the windowClosed listener then ends the JVM.
 */
package se.norvetra.geometra.gui.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.InputMap;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.GeometraUtilities;
import se.norvetra.geometra.datastructures.PDFFileFilter;
import se.norvetra.geometra.datastructures.blueprint.GeometraManager;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.listeners.GeometraPopupMenu;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.gui.login.TalkToServerThread;
import se.norvetra.geometra.gui.panels.BlueprintTab;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.ColorDialog;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.JTreePDFPane;
import se.norvetra.geometra.gui.panels.ToolbarDimensions2;
import se.norvetra.geometra.gui.panels.TreeTab;
import se.norvetra.gui.StartupScreen;
import se.norvetra.images.IconLoader;
import se.norvetra.network2.ApplicationType;
import se.norvetra.network2.ClientThread;
import se.norvetra.network2.ShutDownProgram;

public class Geometra implements ShutDownProgram
{

    /**
     * Stays null until updateSettings runs; it then formats with exactly the number of decimals
     * set in the configuration.
     */
    public static NumberFormat standardFormat = null;
    private final TabManager manager = TabManager.getInstance();
    private final GeometraMenu geometraMenu;
    /**
     * Shared by the color methods: showColorChooser replaces it, and choseProjectColor and
     * setProjectColor reuse whichever instance was stored last.
     */
    private static ColorDialog colorDialog;
    /**
     * Assigned first in the constructor; createGUI and every static dialog helper dereference it.
     */
    public static JFrame GEOMETRA_FRAME;
    public final static String GEOMETRA_NAME = "Geometra";
    public final static String GEOMETRA_VERSION = "1.9.91";
    /**
     * One chooser for both load dialogs, limited to PDF files only; each call sets multi-selection
     * for its own needs because the setting persists between calls.
     */
    private static JFileChooser jfcLoad;
    public static JFileChooser JFC_OPEN, JFC_SAVE;
    public static GeometraPopupMenu GEOMETRA_POPUP_MENU;
    /**
     * Loaded once at class initialisation and used both by the startup screen and as the frame
     * icon.
     */
    public final static ImageIcon window_icon = IconLoader.getIcon("/se/norvetra/images/green_16x16.png");
    private static JPanel buttonPane;
    private static JPanel contentPane;
    private static JPanel leftPane;
    private Font guiFont;
    private static BlueprintTab pdfTabs;
    private static JTreePDFPane treePane;
    private static ToolbarDimensions2 toolbarDimensions;
    private static TreeTab treeTab;
    private static ButtonPane buttonPaneNorth;
    private static JSplitPane splitPane;
    private static InfoPanel infoPane;
    private static JPopupMenu popup;

    /**
     * Rebuilds the number format and all three file choosers from the current configuration paths,
     * so changed settings take effect on the next dialog. On the first call, from createGUI,
     * treeTab is still null because the constructor builds it afterwards.
     */
    public static void updateSettings()
    {
        standardFormat = Geometra.createNumberFormat();

        jfcLoad = new JFileChooser(GeometraConfiguration.getOpenPath());
        JFC_SAVE = new JFileChooser(GeometraConfiguration.getSavePath());
        JFC_OPEN = new JFileChooser(GeometraConfiguration.getOpenPath());
        jfcLoad.setMultiSelectionEnabled(true);
        jfcLoad.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfcLoad.addChoosableFileFilter(new PDFFileFilter());
        jfcLoad.setAcceptAllFileFilterUsed(false);
        TreeTab.pathsMightHaveChanged(treeTab);
    }

    /**
     * Needs GEOMETRA_FRAME to be set already. The info panel is made first because the PDF tabs
     * and the tree pane both take it, and the left pane and tabs must exist before the split pane
     * that holds them.
     */
    protected void createGUI()
    {


        infoPane = new InfoPanel();
        popup = new JPopupMenu();

        leftPane = createLeftPane();
        contentPane = createContentPane();
        buttonPane = createButtonPane();

        pdfTabs = new BlueprintTab(infoPane);

        treePane = new JTreePDFPane(infoPane);
        toolbarDimensions = new ToolbarDimensions2();
        // Horizontal split with the left column (later holding the tree tab) on the left and the
        // PDF tabs on the right.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, pdfTabs);
        updateSettings();

        System.err.println("GEOMETRA VERSION: " + GEOMETRA_VERSION);
        System.err.println("pdfs: " + GeometraConfiguration.getSavePath());
        System.err.println("projects: " + GeometraConfiguration.getSavePath());


        GEOMETRA_FRAME.setTitle("Geometra V " + GEOMETRA_VERSION);
        BorderLayout bl = new BorderLayout();
        // Used as both preferred and minimum size, so the window can never be resized below 870 by
        // 700.
        Dimension d = new Dimension(870, 700);

        GEOMETRA_FRAME.setPreferredSize(d);
        GEOMETRA_FRAME.setMinimumSize(d);
        GEOMETRA_FRAME.setLocationRelativeTo(null);
        JFrame.setDefaultLookAndFeelDecorated(true);
        GEOMETRA_FRAME.setLayout(bl);

        // Sets the ICEpdf system properties and a Swing UI default, described on the method below.
        installProperties();



        GEOMETRA_FRAME.setExtendedState(JFrame.MAXIMIZED_BOTH);

       // Adds the listener that ends the JVM once the frame has been disposed.
       GEOMETRA_FRAME.addWindowListener(getWA());



    }

    /**
     * Shuts down the entire program
     *
     *
     */
    private transient WindowAdapter wa = new WindowAdapter()
    {
        // windowClosed fires only after the frame is disposed, which innerShutDownGeometra does,
        // so the JVM exits only once shutdown has run and never while the user can still cancel
        // it.
        @Override
        public void windowClosed(WindowEvent e)
        {
            System.exit(0);

        }
    };

    public WindowAdapter getWA()    {
        return wa;
    }

     /**
     * Sets the ICEpdf system properties used by the viewer and makes the
     * file choosers read-only.
     */
    private static void installProperties()
    {


        // Set as JVM-wide system properties, so any ICEpdf code that reads them afterwards sees
        // these values.
        System.setProperty("com.icesoft.pdf.imagecache.enabled", "true");
        System.setProperty("com.icesoft.pdf.verbose", "false");
        System.setProperty("com.icesoft.pdf.scaleImages", "true");


        UIManager.put("FileChooser.readOnly", Boolean.TRUE);


    }

    /**
     * Turns multi-selection off on the shared chooser and returns null when the dialog is
     * cancelled or closed. A title set by an earlier createLoadDialog call stays on the chooser.
     */
    public static File createSingleLoadDialog()
    {
        File file = null;
        int reply;
        jfcLoad.setMultiSelectionEnabled(false);
        jfcLoad.setVisible(true);
        reply = jfcLoad.showOpenDialog(GEOMETRA_FRAME);
        if (reply == JFileChooser.APPROVE_OPTION)
        {
            file = jfcLoad.getSelectedFile();
        }
        return file;
    }

    /**
     * Creates a load dialog with the given title
     *
     *
     * @param title
     * @return
     */
    public static File[] createLoadDialog(String title)
    {

        File[] files = null;
        int reply;




        // Switched back on because createSingleLoadDialog turns it off on the same chooser.
        jfcLoad.setMultiSelectionEnabled(true);
        jfcLoad.setVisible(true);

        // A null title keeps whatever title the chooser already had.
        if (title != null)
        {
            jfcLoad.setDialogTitle(title);
        }

        reply = jfcLoad.showOpenDialog(GEOMETRA_FRAME);

        // Returns null when the user cancels or closes the dialog.
        if (reply == JFileChooser.APPROVE_OPTION)
        {
            files = jfcLoad.getSelectedFiles();
        }

        return files;
    }

      /**
       * Shows a free-text input with an empty title; returns null on cancel.
       */
      public static String showInputDialog(String message)
    {
        return (String) JOptionPane.showInputDialog(
                GEOMETRA_FRAME,
                message,
                "",
                JOptionPane.QUESTION_MESSAGE, null,
                null,
                null);
    }

    /**
     * Returns the index of the pressed button (0 yes, 1 no, 2 the third option), or
     * JOptionPane.CLOSED_OPTION (-1) when the dialog is closed without a choice.
     */
    public static int createQuery(String message, String thirdOption)
    {
        String[] options =
        {
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_YES"),
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_NO"),
            thirdOption
        };
        return JOptionPane.showOptionDialog(GEOMETRA_FRAME,
                message,
                ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);
    }

    /**
     * Two-button version: 0 for yes, 1 for no, -1 when the dialog is closed.
     */
    public static int createQuery(String message)
    {
        String[] options =
        {
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_YES"),
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_NO")


        };
        return JOptionPane.showOptionDialog(GEOMETRA_FRAME,
                message,
                ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);
    }

    /**
     * Same as the three-option createQuery, with a fixed regret button as the third choice.
     */
    public static int createSaveAndLoadDialog(String message)
    {
        String[] options =
        {
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_YES"),
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_NO"),
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_REGRET")


        };
        return JOptionPane.showOptionDialog(GEOMETRA_FRAME,
                message,
                ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);


        //if yes 0
        //if no 1
        //if regret (don't do anything) 2


    }

    /**
     * Order matters: logging is silenced, the startup screen handles login, the frame is built and
     * shown, and only then does the keep-alive thread start talking to the server.
     */
    public static void main(String[] args)
    {
        System.out.println(System.getProperty("file.encoding"));
        // The handler and the logger are both set to OFF, so that logger prints nothing on the
        // console.
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.OFF);
        Logger.getLogger("se.norvetra.rmi.encoded").addHandler(consoleHandler);
        Logger.getLogger("se.norvetra.rmi.encoded").setLevel(Level.OFF);
        StartupScreen.init(null, ApplicationType.Geometra, Geometra.window_icon.getImage());

        StartupScreen.setText("Geometra " + Geometra.GEOMETRA_VERSION);


        StartupScreen.performLogin();

        StartupScreen.nullify();

 JFrame jf = new JFrame();

        // The constructor stores the frame in GEOMETRA_FRAME and builds the whole GUI before it is
        // packed and shown.
        Geometra geometra = new Geometra(jf);
         jf.setExtendedState(JFrame.MAXIMIZED_BOTH);
        jf.pack();
        jf.setVisible(true);
         // A non-daemon thread, so it keeps the JVM alive until System.exit in windowClosed.
         TalkToServerThread ttst = new TalkToServerThread();
         ttst.start();
    }

    /**
     * Today's date as year-month-day joined with dashes, used as the suggested project name.
     */
    private static String getDateString()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Pre-fills the text field with today's date; returns null when cancelled.
     */
    public static String showProjectDialog(String message, String title)
    {
        return (String) JOptionPane.showInputDialog(
                GEOMETRA_FRAME,
                message,
                title,
                JOptionPane.PLAIN_MESSAGE, null,
                null,
                getDateString());
    }

    /**
     * Asks again until a usable name is given. Cancel returns null straight away. "   " trims to
     * length 0, shows the must-name error and loops. A name failing isLegalFilename shows the
     * illegal-character error and loops too. Otherwise the trimmed name is returned.
     */
    public static String nameProject()
    {
        String inputStr = "";

        int nameLength = 0;

        while (nameLength <= 0)
        {
            inputStr = showProjectDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_NAME_PROJECT"), 
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_TITLE_NAME_PROJECT"));

            if (inputStr == null)
            {
                return null;
            } else
            {
                inputStr = inputStr.trim();
                nameLength = inputStr.length();

                if (nameLength <= 0)
                {
                    showErrorDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_MUST_NAME_PROJECT"));
                } else if (!GeometraUtilities.isLegalFilename(inputStr))
                {
                    showErrorDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_ILLEGAL_CHARACTERS"));
                    // The name had a positive length, so it is forced back to -1 to keep the loop
                    // going.
                    nameLength = -1;
                }

            }
        }

        return inputStr;
    }

    public static void repaintGUI()
    {
        GEOMETRA_FRAME.repaint();
    }

    /**
     * Replaces the shared color dialog with one bound to these drawings, which is what later calls
     * to choseProjectColor will show.
     */
    public static void showColorChooser(GeometraCollection<GeometraDrawing> currentDrawings)
    {

        colorDialog = new ColorDialog(currentDrawings);
        colorDialog.setVisible(true);


    }

    public static Color choseProjectColor()
    {


        // Shows whichever dialog was stored last: the default one from the constructor or one made
        // by showColorChooser.
        colorDialog.setVisible(true);
        return colorDialog.getDrawingColor();

    }

    /**
     * Shows the color dialog and stores the chosen color as the project color.
     *
     *
     */
    @Deprecated
    public static Color setProjectColor()
    {


        // Stores the chosen color in GeometraProperties and also returns it.
        colorDialog.setVisible(true);
        GeometraProperties.setProjectColor(colorDialog.getDrawingColor());
        return colorDialog.getDrawingColor();

    }

    public static void showColorChooser(GeometraDrawing currentDrawing)
    {

        // Replaces the shared dialog with one bound to a single drawing.
        colorDialog = new ColorDialog(currentDrawing);
        colorDialog.setVisible(true);
    }

    /**
     * Shows a dialog where the user can insert a number describing
     * the true length of a line Can be used for both new lines and
     * changes to old lines.
     *
     * @param currentDistance
     * @return
     */
    public static String showScaleDialog(double currentDistance)
    {
        // The field is pre-filled with currentDistance; since no choices are given, the result is
        // the typed text as a String.
        String inputStr = (String) JOptionPane.showInputDialog(
                GEOMETRA_FRAME,
                ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_SCALE_LENGTH"),
                "",
                JOptionPane.QUESTION_MESSAGE, null,
                null,
                currentDistance);

        // On cancel the old value comes back as text, so 2.5 returns "2.5" and the caller keeps
        // the current length after parsing.
        if (inputStr == null) {
            inputStr = currentDistance + "";

        }
        return inputStr;
    }

    /**
     * Builds the window without export listeners.
     */
    public Geometra(JFrame frame)   {
        this(frame,null);
    }
    
    
    /**
     * Builds the GUI for the program
     *
     * @param frame
     *
     */
    public Geometra(JFrame frame, List<ExportListener> exportListeners)
    {

        // Must come first, because createGUI and the dialog helpers use the static frame.
        GEOMETRA_FRAME = frame;

        // A missing save directory is created; if that fails the user is only warned and startup
        // continues.
        File saveDir = new File(GeometraConfiguration.getSavePath());
       
        if (!saveDir.exists()) {
             boolean lyckas_göra_katalog = saveDir.mkdirs();
             
             if (!lyckas_göra_katalog)    {
            JOptionPane.showMessageDialog(frame,"you have no savepath, there is a high probability that you cant save projects, please call support","Error while Init savepath",JOptionPane.ERROR_MESSAGE);
             }
        }
        

        // createGUI builds the panels used below; the menu can only be made after it because it
        // needs infoPane and pdfTabs.
        createGUI();
        geometraMenu = new GeometraMenu(infoPane,exportListeners,pdfTabs);

        // ButtonPane needs treeTab and treeTab needs ButtonPane, so the tree tab is built first
        // and gets its button pane through setButtonPane afterwards.
        treeTab = new TreeTab(treePane, toolbarDimensions, geometraMenu);
        toolbarDimensions.setJTreePDFPane(treePane);
        toolbarDimensions.setOptionDialog2(geometraMenu.getOptionDialog2());
        buttonPaneNorth = new ButtonPane(infoPane, treePane, pdfTabs, treeTab, geometraMenu);
        treeTab.setButtonPane(buttonPaneNorth);
        treeTab.setInfoPane(infoPane);


        //Take care of the panels that moves the whole thing up
        InputMap map = (InputMap) UIManager.get("SplitPane.ancestorInputMap");
        InputMap treeMap = (InputMap) UIManager.get("Tree.ancestorInputMap");
        InputMap scrollMap = (InputMap) UIManager.get("SplitPane.ancestorInputMap");


        LookAndFeel.makeInputMap(null);
        KeyStroke keyStrokeF6 = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
        KeyStroke keyStrokeF8 = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
        // Removes the split pane's default F6 and F8 key bindings from the shared look-and-feel
        // input map, which affects every split pane that uses it.
        map.remove(keyStrokeF6);
        map.remove(keyStrokeF8);

        frame.setIconImage(Geometra.window_icon.getImage());

        // Hands the PDF tabs to the TabManager singleton that shutDownGeometra later asks about
        // projects and saving.
        manager.setTab(pdfTabs);


        contentPane.add(buttonPane);

        // Registers the tree pane with the GeometraManager singleton.
        GeometraManager.getInstance().setTree(treePane);

        //ADD POPUP MENU
        GEOMETRA_POPUP_MENU = new GeometraPopupMenu(popup, treePane);
        geometraMenu.setToolbarDimensions(toolbarDimensions);
        geometraMenu.setTreeTab(treeTab);
        leftPane.add(treeTab);
        geometraMenu.setButtonPane(buttonPaneNorth);
        buttonPane.add(buttonPaneNorth);
        buttonPaneNorth.setOpaque(true);
        buttonPaneNorth.setBackground(Color.BLACK);
        // The menu bar is the GeometraMenu built above.
        frame.setJMenuBar(geometraMenu);
        // The menu bar's own F10 (take focus) is tried before the text tool's F10 and would keep it.
        geometraMenu.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none");

        // BorderLayout regions given as strings: button bar on top, split pane in the middle, info
        // panel at the bottom.
        frame.add(contentPane, "North");
        frame.add(splitPane, "Center");
        frame.add(infoPane, "South");

        //DO NOT EXIT ON CLOSE
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        //ADD PROGRAM STOPPER OBSERVER
        frame.addWindowListener(new WindowAdapter()
        {
            // Closing only calls shutDownGeometra; with DO_NOTHING_ON_CLOSE the window stays open
            // when the user regrets.
            @Override
            public void windowClosing(WindowEvent e)
            {
                shutDownGeometra();
            }
        });

        // A default dialog, so choseProjectColor and setProjectColor have one to show before any
        // showColorChooser call.
        colorDialog = new ColorDialog();

        // Registers this instance as the ShutDownProgram held by ClientThread.
        ClientThread.program = this;
    }

    /**
     * Closes the project of the current tab
     */
    public void closeProject()
    {
        geometraMenu.closeProjectWithoutPrompt();
    }

    /**
     * Takes the same path as closing the window, including any prompts.
     */
    public void safeShutDown()  {
        shutDownGeometra();
    }

    /**
     * Shuts down the entire program
     *
     *
     */
    protected static void shutDownGeometra()
    {


        // With more than one project open it shuts down at once without asking. Otherwise it asks
        // yes / no / regret. Yes saves and exits. No asks whether to save: yes there turns the
        // answer into 0 and saves, no exits without saving. Regret (2) and closing the dialog (-1)
        // both reach the last branch, which shuts nothing down.
        int answer;
        if (!TabManager.getInstance().isLastProject())
        {
            innerShutDownGeometra();
            return;
        } else
        {
            answer = Geometra.createQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_SHUT_DOWN"),
                    ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_REGRET"));

        }


        if (answer == 1)
        {
            int ans = Geometra.createQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_DO_YOU_WANT_TO_SAVE_PROJECT"));

            if (ans == 0)
            {
                answer = 0;
            }
        }

        if (answer == 0)
        {

            String definedName = TabManager.getInstance().getProjectName();



            // A named project is saved under its current name and shutdown follows.
            if (definedName != null)
            {
                TabManager.getInstance().startSaving(buttonPaneNorth, infoPane);
            } else
            {
                // An unnamed project is first named through nameProject and then saved under that
                // name.
                String projectName = nameProject();

                // A cancelled name, a cancelled overwrite or a failed save keeps the program
                // running, as the regret option does.
                if (projectName == null)
                {
                    return;
                }
                try
                {
                    TabManager.getInstance().startSavingAs(projectName, buttonPaneNorth, infoPane);
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                    showErrorDialog(e1.toString());
                    return;
                }
                if (TabManager.getInstance().getProjectName() == null)
                {
                    return;
                }
            }




            // Reached only after the save branch has completed without returning early.
            innerShutDownGeometra();

        } else if (answer == 1)
        {
            innerShutDownGeometra();
        } else
        {
            assert answer == 2;
        }
    }

    /**
     * Hides the frame first, then lets GeometraSubject dispose its observers, and last disposes
     * the frame, which fires windowClosed and thereby System.exit.
     */
    private static void innerShutDownGeometra()
    {
        GEOMETRA_FRAME.setVisible(false);
        GeometraSubject.getInstance().disposeAll(GEOMETRA_FRAME);



        GEOMETRA_FRAME.dispose();
    }

    /**
     * Holds the north button bar; the default GridLayout puts all added components in a single
     * row.
     */
    private static JPanel createButtonPane()
    {

        return new JPanel(new GridLayout());
    }

    /**
     * One row with any number of columns; it holds the button pane and sits in the frame's north
     * region.
     */
    private static JPanel createContentPane()
    {
        return new JPanel(new GridLayout(1, 0));
    }

    /**
     * Stacks its children vertically; the constructor adds the tree tab to it.
     */
    private static JPanel createLeftPane()
    {
        JPanel leftPanel = new JPanel();

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

        return leftPanel;
    }

    public Font getFont()
    {
        return guiFont;
    }

    public void writeToConfig()
    {
    }

    /**
     * Asks the user whether the given drawings should be removed.
     *
     * @param drawings
     * @return
     */
    public static int removeDrawingsDialog(GeometraCollection<GeometraDrawing> drawings)
    {
        // Uses the single-drawing message only when the collection holds exactly one drawing, and
        // the plural message for any other size, including zero. Returns 0 for yes, 1 for no, -1
        // when the dialog is closed.
        int reply = -1;
        if (drawings.size() == 1)
        {
            reply = createRemoveQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_REMOVE_DRAWING"));
        } else
        {
            reply = createRemoveQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_REMOVE_MARKED_DRAWINGS"));
        }
        return reply;
    }

    /**
     * Creates a dialog asking if this is really what the user wants
     *
     * @param message
     * @return
     */
    private static int createRemoveQuery(String message)
    {

        // Yes comes first and is also the default button, so pressing Enter confirms the removal.
        String[] options =
        {
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_YES"),
            ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_NO")

        };
        return JOptionPane.showOptionDialog(GEOMETRA_FRAME,
                message,
                ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);
    }

    /**
     * Modal error box over the main frame with the fixed title "Error".
     */
    public static void showErrorDialog(String errorMessage)
    {
        JOptionPane.showMessageDialog(GEOMETRA_FRAME, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Uses "Information" as the title.
     */
    public static void createInfoDialog(String errorMessage)    {
        createInfoDialog(errorMessage,"Information");
    }


 public static void createInfoDialog(String errorMessage,String title)    {
        JOptionPane.showMessageDialog(GEOMETRA_FRAME, errorMessage,title, JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Uses the default locale with minimum and maximum fraction digits both set to the configured
     * count. With 2 decimals, 3.14159 becomes "3.14" and 3 becomes "3.00", using the locale's
     * decimal and grouping separators.
     */
    private static NumberFormat createNumberFormat()    {

        int nDecimals = GeometraConfiguration.getNDecimals();

      NumberFormat format =   NumberFormat.getInstance();

          format.setMinimumFractionDigits(nDecimals);
          format.setMaximumFractionDigits(nDecimals);
          
          return format;
    }
}
