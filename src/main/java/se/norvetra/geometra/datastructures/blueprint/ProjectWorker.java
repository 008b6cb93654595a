package se.norvetra.geometra.datastructures.blueprint;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.geometra.gui.panels.OptionDialog2;
import se.norvetra.gui.DialogCreator;

/**
 * Holds the open project (lastProject) and the project that autosave writes (autosaveProject).
 * Both are static, so every ProjectWorker instance shares them.
 */
final class ProjectWorker {
    private Timer autosaveThread = null;
    
    public static final int AUTO_SAVE = 0;
    public static final int NORMAL_SAVE = 1;
    public static final int SAVE_AS = 2;

    /**
     * Set to the same object as lastProject after a project is loaded or saved as, so autosave
     * writes to the current project.
     */
    public static ProjectFile autosaveProject = null;
    public static ProjectFile lastProject = null;
    private boolean isLoaded = false;

    protected ProjectWorker() {
        printStatus("ProjektWorker konstruktor");
    }

    /**
     * Debug trace to stdout: thread name, method name, last save name ("null" when there is no
     * project) and isLoaded.
     */
    private void printStatus(String methodName) {
        String trådnamn = Thread.currentThread().getName();
        String projektnamn = "null";
        if(lastProject != null){
            projektnamn = lastProject.getLastSaveName();
        }
        System.out.println(trådnamn + ", " + methodName + ", " + projektnamn + ", " + isLoaded);
    }
    
    /**
     * Does nothing unless an autosave timer exists. Otherwise it cancels the timer, closes and
     * drops the project, and notifies the listener.
     */
    protected void disposeThread() {
        printStatus("disposeThread");
        if (autosaveThread == null) {
            return;
        }
        autosaveThread.cancel();
        autosaveThread = null;
        if (lastProject != null) {
            lastProject.closeProject();
            lastProject = null;
        }
        autosaveProject = null;
        // lastProject is null at this point, so the listener always receives null here.
        doCommunicateChanges(pl, lastProject);
    }

    /**
     * Stops autosave but keeps the timer field and lastProject as they are.
     */
    void CancelThread() {
        autosaveProject = null;
        if (autosaveThread != null) {
            autosaveThread.cancel();
        }
    }

    /**
     * Each notification runs on its own new thread, so a caller holding this object's monitor
     * never waits for the listener. Two notifications have no guaranteed order. The values are
     * captured when the Runnable is created.
     */
    private void doCommunicateChanges(ProjectWorkerListener pl, ProjectFile pf) {
        printStatus("doCommunicateChanges");
        if (pl != null) {
            Runnable runnable = new Runnable() {
                ProjectWorkerListener pwl = pl;
                ProjectFile pf_ = pf;

                @Override
                public void run() {
                    if (pwl != null) {
                        pwl.thereIsAnActiveProject(pf_);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Reuses an existing autosaveProject, and attaches the panes only when it is newly created.
     * One file uses the single-file loader. Any other count, including zero, goes to the
     * multi-file loader. Autosave starts only when loading reports success; a refused load
     * leaves isLoaded as it was, so an open project stays saveable.
     */
    protected synchronized void openPDF(ButtonPane buttonPane, InfoPanel infoPane, File... files) {
        printStatus("openPDF");
        if (autosaveProject == null) {
            autosaveProject = new ProjectFile();
            autosaveProject.addButtonPane(buttonPane);
            autosaveProject.addInfoPane(infoPane);
        }
        boolean loaded;
        if (files.length == 1) {
            loaded = autosaveProject.startLoadingPDFFile(files[0]);
        } else {
            loaded = autosaveProject.startLoadingPDFFiles(files);
        }
        if (loaded) {
            isLoaded = true;
            startAutosaveProcess();
        }
    }

    /**
     * Both branches reduce to isLoaded; a non-null lastProject alone does not count as active.
     */
    protected synchronized boolean isProjectActive() {
        printStatus("isProjectActive");
        if (lastProject == null && !isLoaded) {
            return false;
        }
        return isLoaded;
    }

    /**
     * Panes are added on every call, even when lastProject is reused. isLoaded becomes true
     * whatever the load does, and autosave is not started here.
     */
    protected synchronized void startLoadingProject(File file, ButtonPane buttonPane, InfoPanel infoPane) {
        printStatus("startLoadingProject");
        if (lastProject == null) {
            lastProject = new ProjectFile();
        }
        lastProject.addButtonPane(buttonPane);
        lastProject.addInfoPane(infoPane);
        lastProject.startLoadingProjectFile(file, this);
        isLoaded = true;
        autosaveProject = lastProject;
        doCommunicateChanges(pl, lastProject);
    }
    
    /**
     * On any failure the user is shown the errors and may pick a directory. That directory
     * becomes the save path, and the save is retried by calling this method again. A second
     * failure repeats the whole sequence one level deeper; cancelling the choice ends it.
     * Returns true when the project was saved.
     */
    public synchronized boolean startSaving(){
         printStatus("startSaving");
        try{
           lastProject.startSaving();
           return true;
        }catch(Exception e){
            e.printStackTrace();
            System.out.println(e);
            
            // An IOException also gets a dialog listing its cause's text and stack trace, or its
            // own when it has no cause.
            if(e instanceof java.io.IOException){
                IOException ioe = (IOException)e;
                Throwable cause = ioe.getCause() != null ? ioe.getCause() : ioe;
                String info = "<html>"+cause.toString() +"<br>"+cause.getMessage()+"<br>";
                for(StackTraceElement st : cause.getStackTrace()){
                    info = info + st.toString() + "<br>";
                }
                info = info +"</html>";
                DialogCreator.showError(info, "Call support");
            }
            
            String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP1_TEXT");
            String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP1_TITLE");
            message = "<html>" + insertHTMLTagsAtApropriatePlaces(message, 80)+ "</html>";
            JOptionPane.showMessageDialog(Geometra.GEOMETRA_FRAME, message, title, JOptionPane.ERROR_MESSAGE);
            //fixa ett filval här (endast för mappar)
            
            final JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            // A cancelled or closed chooser ends the recovery, and the project stays unsaved.
            if(chooser.showOpenDialog(Geometra.GEOMETRA_FRAME) != JFileChooser.APPROVE_OPTION){
                return false;
            }
          
            File selectedFile = chooser.getSelectedFile();
            
            /** 
             * update the savePath in GeometraConfiguration
             * so that the save process can be finished
             */
            try {
                System.out.println("savepath sätts till: " + selectedFile.getCanonicalPath());
                // The previous path is kept only to show it in the confirmation message.
                String oldpath = GeometraConfiguration.getSavePath();
                GeometraConfiguration.putSavePath(selectedFile.getCanonicalPath());
                //update settings in the application
                OptionDialog2.updateGeometraWithNewSettings();
                //try to save again
                if(!startSaving()){
                    return false;
                }
                //inform the user that everything went ok
                String title2 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP3_TITLE");
                String messagePart1 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP3_TEXT_PART1");
                String messagePart2 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP3_TEXT_PART2");
                String messagePart3 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP3_TEXT_PART3");
                String messagePart4 = ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_WHILE_SAVING_STEP3_TEXT_PART4");
                
                String successMessage = "<html>" + insertHTMLTagsAtApropriatePlaces(messagePart1, 80) + 
                        "<br> <br> "+selectedFile.getCanonicalPath()+" <br> <br>" +
                        insertHTMLTagsAtApropriatePlaces(messagePart2, 80) + 
                        "<br> <br>"+ oldpath + " <br> <br>" + 
                        insertHTMLTagsAtApropriatePlaces(messagePart3, 80) + 
                        " <br> <br> " + insertHTMLTagsAtApropriatePlaces(messagePart4, 80) + 
                        "</html>";
                
                JOptionPane.showMessageDialog(Geometra.GEOMETRA_FRAME,
                successMessage, title2, JOptionPane.PLAIN_MESSAGE);
            } catch (IOException ex) {
                Logger.getLogger(ProjectWorker.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(Geometra.GEOMETRA_FRAME, 
                        getErrorMessageJPanel("An error happened while trying to recover the save process, please try again, if that does not help, "+
                        "please call support"), "Error while trying to recover", 
                        JOptionPane.PLAIN_MESSAGE);
                return false;
            }            
            e.printStackTrace();
            return true;
        }
    }

    public synchronized boolean isLastProject() {
        return(lastProject != null);
    }
    
    /**
     * Replaces lastProject with a fresh ProjectFile, unless an overwrite is cancelled. If the save
     * throws, the exception reaches the caller before isLoaded, autosaveProject, autosave and the
     * listener are updated.
     */
    protected synchronized void startSavingAs(String fileName, ButtonPane buttonPane, InfoPanel infoPane) throws IOException {
        printStatus("startSavingAS");
        ProjectFile previous = lastProject;
        lastProject = new ProjectFile();
        lastProject.addButtonPane(buttonPane);
        lastProject.addInfoPane(infoPane);
        lastProject.startSaving(fileName, buttonPane, infoPane, ProjectWorker.SAVE_AS);
        // A cancelled overwrite leaves no name: the open project stays as it was.
        if (lastProject.getLastSaveName() == null && previous != null) {
            lastProject = previous;
            return;
        }
        isLoaded = true;
        autosaveProject = lastProject;
        startAutosaveProcess();
        doCommunicateChanges(pl, lastProject);
    }
    
    
    /**
     * Puts the string in a stringbuilder and divides it into rows
     * No row can exceed the rowLength set.
     * The method always makes sure that a word is not divided in two rows.
     * Each time there should be a new row a <br> tag is inserted.
     * @param in the string to parse
     * @param rowLength the max allowed length of a row
     * @return a string with html tags inserted.
     */
    private String insertHTMLTagsAtApropriatePlaces(String in, int rowLength){
        // Example with rowLength 10 and "aaaa bbbb cc" gives "aaaa  <br> bbbb cc ". Because the
        // check is strict, a row plus its trailing space stays under rowLength. A word longer than
        // rowLength gets a row of its own and is never split.
        printStatus("insertHTMLTagsAtApropriatePlaces");
        StringBuilder sb = new StringBuilder();
        String[] split = in.split(" ");
        if(split != null){
            
            int currentRowLength = 0;
            for(String word : split){
                if(currentRowLength+1+word.length()<rowLength){
                    sb.append(word +" ");
                    //the 1 is added to compensate for the extra "space" in words
                    //so that currentRowLength still gives correct info
                    currentRowLength = currentRowLength + 1 + word.length();
                }else{
                    currentRowLength = word.length()+1;
                    sb.append(" <br> " + word + " ");
                }
            }
        }
        return(sb.toString());
    }
    
    /**
     * Returns a panel with several jlabel:s in it
     * each row in the panel will at most have <code>rowlength</code> characters
     * on each row. A space or similar will never separate a word. 
     * All rows in the string are supposed to be visible
     * @param errorMessage the string to divide
     * @return a panel that fullfills the description above
     */
    private JPanel getErrorMessageJPanel(String errorMessage){
        // Wraps at a fixed 80 characters. Every row is one JLabel in its own grid row, stretched
        // to fill the width.
        printStatus("getErrorMessageJPanel");
        int rowlength = 80;
        
        /**
         * 1. divide string into array at spaces
         * 2. build strings of at most 'rowlenght' characters length
         * 3. Add strings to jpanel
         */
        Vector<String> messageRows = new Vector<String>();
        
        String[] parts = errorMessage.split(" ");
        if(parts != null){
            StringBuilder sb = new StringBuilder();
            for(String part : parts){
                // sb.length() includes the leading space added before each word, so a row's
                // printed length stays under 80.
                if(sb.length()+1+part.length()<rowlength){
                    sb.append(" " + part);
                }else{
                    messageRows.add(sb.toString());
                    sb.delete(0, sb.length());
                    if(part.length()<rowlength){
                        sb.append(part);
                    }else{
                        //if the part exceedes 80 characters a
                        //new row will be created
                        messageRows.add(part);
                    }
                }
            }
            // Adds the last partial row, so the panel always has at least one row.
            messageRows.add(sb.toString());
        }
        
        
        JPanel message = new JPanel(new GridBagLayout());
        int row_grid = 0;
        for(String row : messageRows){
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx=0;
            gbc1.gridy=row_grid;
            gbc1.fill = GridBagConstraints.BOTH;
            gbc1.weightx = 1.0;
            gbc1.weighty = 1.0;
            JLabel row1 = new JLabel(row);
            message.add(row1, gbc1);
            row_grid++;
        }
        
        return(message);
    }

    /**
     * The old timer is cancelled before restarting, so two timers never run at once.
     */
    protected synchronized void updateSettings() {
        printStatus("updateSettings");
        if (autosaveThread != null) {
            autosaveThread.cancel();
            autosaveThread = null;
        }
        startAutosaveProcess();
    }

    public synchronized void startAutosaveProcess() {
        if (autosaveThread != null) {
            autosaveThread.cancel();
        }
        long interval = GeometraConfiguration.getAutoSaveInterval() * 60000L;
        autosaveThread = new Timer("Autosave", true);
        autosaveThread.schedule(new AutosaveProcess(), interval, interval);
    }
    private ProjectWorkerListener pl = null;

    /**
     * The new listener only sees later changes; it is not notified now.
     */
    synchronized void setActiveProjectWorkerListener(ProjectWorkerListener pl) {
        printStatus("setActiveProjectWorkerListener");
        this.pl = pl;
    }

    /**
     * Drops both references without closing the project, notifying the listener or touching
     * isLoaded and the timer.
     */
    void clear() {
        autosaveProject = null;
        lastProject = null;
    }

    /**
     * Runs on the Timer thread without this object's lock. Exceptions are caught because an
     * exception escaping a TimerTask ends the Timer's thread and stops all later runs.
     */
    private class AutosaveProcess extends TimerTask {

        @Override
        public void run() {
            try {
                printStatus("AutosaveProcess - run - private class");
                if (autosaveProject != null) {
                    autosaveProject.startSaving();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The open project's name takes precedence over the autosave project's name. Returns null when
     * neither exists.
     */
    protected synchronized String getProjectName(){
        printStatus("getProjectName");
        if(lastProject != null)
            return(lastProject.getLastSaveName());
        if(autosaveProject != null)
            return(autosaveProject.getLastSaveName());
        return(null);
    }
}
