/*
 * Builds a settings dialog with two tabs: general settings (open and save directories, font size,
 * sound, project color, number of decimals) and an export tab backed by an embedded
 * ExportCreatorPanel. Each control starts from the values GeometraConfiguration holds when the
 * dialog is built, and edits stay pending in the controls, or in defaultColor for the color, until
 * OK is pressed. OK creates the two directories if they are missing, writes the settings back
 * through GeometraConfiguration, calls updateGeometraWithNewSettings so Geometra and TabManager
 * pick them up, and hides the dialog. Cancel resets only the pending color and hides it. The
 * public export methods forward straight to the embedded panel, which keeps its own state.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.export.ExportListener;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.datastructures.GeometraDocument;
import se.norvetra.gui.DialogCreator;

/**
 * The dialog is created without an owner window, so its placement is handled in setVisible
 * instead.
 */
public class OptionDialog2 extends JDialog {

    private static final long serialVersionUID = 1L;
    /*
     * ICONS
     */
    private final Icon openIcon = ButtonPane.createIcon("open-mini.png");




    /** Creates new form OptionDialog2 */
    public OptionDialog2() {
        // initComponents must run first because it creates exportCreatorPanel1, which the next two
        // lines use. Field initializers such as openIcon and defaultColor have already run at this
        // point, so initComponents can rely on them.
        initComponents();
        // The export interface
        exportCreatorPanel1.setJDialogOwner(this); // give the exportcreator the owner
        // What registering null does is decided by ExportCreatorPanel; the public
        // addExportListener below forwards a list to this same panel method.
        exportCreatorPanel1.addExportListener(null);
    }

    /**
     * Hands the list straight to the export panel; this dialog keeps no reference to it.
     */
    public void addExportListener(java.util.List<ExportListener> exportListener){
        exportCreatorPanel1.addExportListener(exportListener);
    }

     /**
      * Recenters on Geometra.GEOMETRA_FRAME each time the dialog is shown, but not when it is
      * hidden; Swing centers on the screen if that frame is null.
      */
     @Override
    public void setVisible(boolean visible){
         // Set the location
         if (visible){
             this.setLocationRelativeTo(Geometra.GEOMETRA_FRAME);
         }
         // Set visible
         super.setVisible(visible);
     }

     /**
      * The selection lives in ExportCreatorPanel, not in this dialog, so this reflects the export
      * tab's current state.
      */
     public se.norvetra.geometra.export.ExportListener getSelectedExportListener(){
          return exportCreatorPanel1.getSelectedExportListener();
     }

     public se.norvetra.geometra.export.ExportListener[] getAllPossibleExportListener(){
         return exportCreatorPanel1.getAllPossibleExportListener();
     }

     /**
      * The index is passed on unchecked; its valid range is whatever ExportCreatorPanel accepts.
      */
     public void setSelectedExportListener(int index){
         exportCreatorPanel1.setSelectedExportListener(index);
     }
    // <editor-fold desc="GUI" defaultstate="collapsed">
    private void initComponents() {

        // Every component is created before any is configured, so the layout and listener code
        // below can refer to any field.
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jPanel5 = new JPanel();
        jLabel4 = new JLabel();
        fontsizeField = new JTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        ndecimalField = new JTextField();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        colorButton = new JButton();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        soundBox = new JCheckBox();
        jPanel7 = new JPanel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        openTextField = new JTextField();
        saveTextField = new JTextField();
        openPathButton = new JButton();
        savePathButton = new JButton();
        exportCreatorPanel1 = new se.norvetra.geometra.gui.panels.ExportCreatorPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // The content pane holds three cells: the tab pane across row 0 with gridwidth 2, then OK
        // and Cancel side by side in row 1.
        getContentPane().setLayout(new GridBagLayout());

        // jPanel1 stacks the titled sections in one column by gridy: file paths 0, font size 2,
        // sound 3, color 4, decimals 5. No component sits in row 1, and GridBagLayout gives empty
        // rows no height, so the sections appear in that order with no gap.
        jPanel1.setLayout(new GridBagLayout());

        // Every label comes from the se/norvetra/Geometra bundle. A missing key throws
        // MissingResourceException while the dialog is being built.
        jPanel5.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_FONTSIZE_STR")));
        jPanel5.setLayout(new GridBagLayout());

        jLabel4.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_FONTSIZE"));
        // Inside each section the label gets a 5-pixel right inset to separate it from its
        // control, and the control's weightx 1.0 takes the spare width so both stay packed to the
        // left.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel5.add(jLabel4, gridBagConstraints);

        fontsizeField.setColumns(2);
        // The field's document is a GeometraDocument built with INTEGERS_ONLY; saveFontSizeToPrefs
        // still catches a failed parse, so text that is not a valid int is ignored on OK.
        fontsizeField.setDocument(new GeometraDocument(GeometraDocument.INTEGERS_ONLY));
        // String concatenation renders the stored int as decimal text, for example 12 as 12.
        fontsizeField.setText(""+GeometraConfiguration.getFontSize() );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel5.add(fontsizeField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Horizontal fill makes every section's titled border stretch to the full column width, so
        // the borders line up.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jPanel5, gridBagConstraints);

        jPanel3.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_DECIMAL_STR")));
        jPanel3.setLayout(new GridBagLayout());

        jLabel2.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_DECIMAL"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel3.add(jLabel2, gridBagConstraints);

        ndecimalField.setColumns(2);
        ndecimalField.setDocument(new GeometraDocument(GeometraDocument.INTEGERS_ONLY));
        // Same pattern as the font size field: the stored decimal count is shown as text and
        // parsed back only on OK.
        ndecimalField.setText(""+GeometraConfiguration.getNDecimals() );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel3.add(ndecimalField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jPanel3, gridBagConstraints);

        jPanel2.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_MEASUREMENTS_STR")));
        jPanel2.setLayout(new GridBagLayout());

        jLabel1.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_STANDARD_COLOR"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel2.add(jLabel1, gridBagConstraints);

        colorButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_COLOR"));
        // A click only changes the pending defaultColor; nothing reaches GeometraConfiguration
        // until OK.
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(colorButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jPanel2, gridBagConstraints);

        jPanel4.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_SOUND_STR")));
        jPanel4.setLayout(new GridBagLayout());

        jLabel3.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SOUND"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel4.add(jLabel3, gridBagConstraints);

        // The checkbox state and its label both come from the stored sound flag at build time;
        // soundBoxActionPerformed keeps the label in step with later clicks.
        soundBox.setSelected(GeometraConfiguration.isSoundEnabled());
        soundBox.setText( (GeometraConfiguration.isSoundEnabled() ) ?  ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SOUND_ON") :  ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SOUND_OFF"));
        soundBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                soundBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel4.add(soundBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jPanel4, gridBagConstraints);

        jPanel7.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_FILE_STR")));
        jPanel7.setLayout(new GridBagLayout());

        jLabel6.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_OPEN"));
        // Each label spans columns 0 and 1 with gridwidth 2; on the row below it the browse button
        // sits in column 0 and the path field in column 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(jLabel6, gridBagConstraints);

        jLabel7.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SAVE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(jLabel7, gridBagConstraints);

        // The preferred width comes from 30 columns; the text starts as the stored open path and
        // is written back only on OK.
        openTextField.setColumns(30);
        openTextField.setText(GeometraConfiguration.getOpenPath());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(openTextField, gridBagConstraints);

        saveTextField.setColumns(30);
        saveTextField.setText(GeometraConfiguration.getSavePath() );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(saveTextField, gridBagConstraints);

        openPathButton.setIcon(openIcon);
        // Minimum, maximum and preferred sizes are all pinned to 16 by 16 so the icon button stays
        // small and square beside its field whatever size GridBagLayout picks from.
        openPathButton.setMaximumSize(new Dimension(16, 16));
        openPathButton.setMinimumSize(new Dimension(16, 16));
        openPathButton.setPreferredSize(new Dimension(16, 16));
        openPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPathButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(openPathButton, gridBagConstraints);

        // Both browse buttons share the same openIcon instance.
        savePathButton.setIcon(openIcon);
        savePathButton.setMaximumSize(new Dimension(16, 16));
        savePathButton.setMinimumSize(new Dimension(16, 16));
        savePathButton.setPreferredSize(new Dimension(16, 16));
        savePathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePathButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        jPanel7.add(savePathButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jPanel7, gridBagConstraints);

        // General settings is added first, so it is tab index 0 and the tab selected when the
        // dialog opens; the export panel becomes index 1.
        jTabbedPane1.addTab(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_GENERAL_SETTINGS"), jPanel1);

        jTabbedPane1.addTab( ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_OFFICE_STR"), exportCreatorPanel1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jTabbedPane1, gridBagConstraints);

        okButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // OK anchors east in column 0 and Cancel west in column 1; with equal weightx both columns
        // share the width evenly, so the two buttons meet at the center, each with 5-pixel insets.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(cancelButton, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes of everything added above, so it must
        // come after the last add.
        pack();
    }

    /**
     * Pending project color: taken from storage when the dialog is created, replaced by
     * colorButton, reset by Cancel and written out only by OK.
     */
    private Color defaultColor = GeometraConfiguration.getProjectColor();
    private JButton cancelButton;
    private JButton colorButton;
    private se.norvetra.geometra.gui.panels.ExportCreatorPanel exportCreatorPanel1;
    private JTextField fontsizeField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel7;
    private JTabbedPane jTabbedPane1;
    private JTextField ndecimalField;
    private JButton okButton;
    private JButton openPathButton;
    private JTextField openTextField;
    private JButton savePathButton;
    private JTextField saveTextField;
    private JCheckBox soundBox;

    private void colorButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_colorButtonActionPerformed
        // The return value replaces the pending color unconditionally, so whatever
        // choseProjectColor returns is what OK would store.
        defaultColor = Geometra.choseProjectColor();
    }//GEN-LAST:event_colorButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Make directories if necessary
        File saveFile = new File(saveTextField.getText());
        // mkdirs creates the directory together with any missing parent directories, so typing a
        // new nested path is enough; a path that already exists, as a file or a directory, is left
        // alone.
        if(!saveFile.exists()){
            saveFile.mkdirs();
        }
        File openFile = new File(openTextField.getText());
        if(!openFile.exists()){
            openFile.mkdirs();
        }
        // Save new preferences to the machine
        GeometraProperties.setProjectColor(defaultColor);
        // Each save helper reads its control at this moment, so the stored values are the field
        // contents at the time OK is pressed.
        saveProjectColorToPrefs();
        saveSavePathToPrefs();
        saveOpenPathToPrefs();
        saveNDecimalsToPrefs();
        saveFontSizeToPrefs();


        // The stored sound flag follows the checkbox state alone; its label text plays no part.
        if(soundBox.isSelected()){
            savePutSoundOnToPrefs();
        } else {
            savePutSoundOffToPrefs();
        }

        // Runs only after every put above, so Geometra and TabManager are refreshed once all
        // settings are stored. Hiding comes last and does not dispose the dialog, so the controls
        // keep their text when it is shown again.
        updateGeometraWithNewSettings();
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Public and static so other code can push the stored settings to the main window and the tab
     * without a dialog instance; Geometra is updated before TabManager.
     */
    public static void updateGeometraWithNewSettings(){
         // Apply to Geometra class
        Geometra.updateSettings();
        // Update the Tab
        TabManager.getInstance().updateSettings();
    }

    private final void saveProjectColorToPrefs(){
         // save this setting to the configuration
        GeometraConfiguration.putProjectColor(defaultColor);
    }

    private final void saveSavePathToPrefs(){
        // Stores the raw field text, not a canonical path; only the browse buttons canonicalize
        // what they put in the field.
        GeometraConfiguration.putSavePath( saveTextField.getText());
        
    }

    private final void saveOpenPathToPrefs(){
        GeometraConfiguration.putOpenPath( openTextField.getText());        
    }

    private final void saveNDecimalsToPrefs(){
        // Integer.parseInt accepts an optional sign followed by digits: 3 stores 3 and -1 stores
        // -1, with no range check here. Blank text, 2.5 or 99999999999, which exceeds int range,
        // throw NumberFormatException and leave the stored value unchanged.
        try{
            int nDecimals = Integer.parseInt(ndecimalField.getText());
            GeometraConfiguration.putNDecimals(nDecimals);
        } catch(NumberFormatException ex){
            // Bad input. Ignore that operation
        }
    }

    private final void saveFontSizeToPrefs(){
        // Same parse rule as saveNDecimalsToPrefs, but repaintTab below runs even when the parse
        // fails, so the tab repaints with whichever font size is stored.
        try{
            int fontSize = Integer.parseInt(fontsizeField.getText());
            GeometraConfiguration.putFontSize(fontSize);
        } catch(NumberFormatException ex){
            // Bad input. Ignore that operation
        }
        // Update the fonts
        TabManager.getInstance().repaintTab();
    }

    /**
     * The sound flag is set through separate on and off calls rather than a boolean, so
     * okButtonActionPerformed chooses between these two helpers.
     */
    private final void savePutSoundOffToPrefs(){
        GeometraConfiguration.putSoundOff();
    }

    private final void savePutSoundOnToPrefs(){
        GeometraConfiguration.putSoundOn();
    }

    /**
     * Only relabels the checkbox from its current state; the sound setting itself is stored by OK,
     * so closing with Cancel leaves the stored flag as it was.
     */
    private void soundBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_soundBoxActionPerformed
        if (soundBox.isSelected()) {
            soundBox.setText( ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SOUND_ON") );
        } else {
            soundBox.setText( ResourceBundle.getBundle("se/norvetra/Geometra").getString("LABEL_SOUND_OFF") );
        }
    }//GEN-LAST:event_soundBoxActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only the color is reset here from storage; the text fields and checkbox keep whatever
        // they hold.
        defaultColor = GeometraConfiguration.getProjectColor();
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void openPathButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openPathButtonActionPerformed
         // Geometra.JFC_OPEN is a shared static chooser, and the directories-only mode set here
         // stays on it after this method returns.
         try {
            // Prepare a String to represent the filename
            String fileName = "";
            // only show directories when working with openpaths
            Geometra.JFC_OPEN.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // showOpenDialog blocks until the user approves, cancels or closes the chooser. Any
            // result other than APPROVE_OPTION returns without touching the field; on approval
            // getCanonicalPath turns the chosen directory into an absolute path without . or ..
            // segments before it is shown.
            int val = Geometra.JFC_OPEN.showOpenDialog(this);// Get a value from the file chooser
            // If the value returned isn't the approve option return, otherwise store the chosen directory
            if (val != JFileChooser.APPROVE_OPTION) {
                return;
            } else {
                // Get the path of the chosen directory
                fileName = Geometra.JFC_OPEN.getSelectedFile().getCanonicalPath();
                // Store this path
                openTextField.setText(fileName);
            }

        } catch (IOException ex) {
            // getCanonicalPath is the call that can throw here; the field keeps its previous text,
            // the error is logged at SEVERE and shown in an error dialog.
            Logger.getLogger(OptionDialog2.class.getName()).log(Level.SEVERE, null, ex);
            DialogCreator.showError("Could not set new openpath due to an IO-error, please choose another openpath", "IO-Error");
            
        }
        
    }//GEN-LAST:event_openPathButtonActionPerformed

    /**
     * Mirrors openPathButtonActionPerformed, using the shared Geometra.JFC_SAVE chooser and
     * filling saveTextField.
     */
    private void savePathButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_savePathButtonActionPerformed
        try {
            // Prepare a String to represent the filename
            String fileName = "";
            // only show directories when working with savepaths
            Geometra.JFC_SAVE.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // This switches the shared save chooser to directories only as well, and the mode
            // stays in effect after this method returns.
            int val = Geometra.JFC_SAVE.showOpenDialog(this);// Get a value from the file chooser
            // If the value returned isn't the approve option return, otherwise store the chosen directory
            if (val != JFileChooser.APPROVE_OPTION) {
                return;
            } else {
                // Get the path of the chosen directory
                fileName = Geometra.JFC_SAVE.getSelectedFile().getCanonicalPath();
                // Store this path
                saveTextField.setText(fileName);
            }

        } catch (IOException ex) {
            // On failure the save path field keeps its old text, so pressing OK afterwards still
            // stores the previous value.
            Logger.getLogger(OptionDialog2.class.getName()).log(Level.SEVERE, null, ex);
            DialogCreator.showError("Could not set new savepath due to an IO-error, please choose another savepath", "IO-Error");
             
        }   

    }//GEN-LAST:event_savePathButtonActionPerformed

    //</editor-fold>
}
