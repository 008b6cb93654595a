/*
 * Loads and saves Geometra projects. PDF files become blueprints that are registered with
 * TabManager and GeometraSubject. A project file is parsed on a SwingWorker, and done() then
 * re-registers its blueprints, pages and drawings on the event thread. Saving writes the state as
 * text into a directory named after the project, next to copies of its PDFs, then bumps the
 * directory's version tracker. addButtonPane and addInfoPane must run before loading, because
 * loadPDF, startLoadingProjectFile and done() use those panes.
 */
package se.norvetra.geometra.datastructures.blueprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;
import org.icepdf.ri.common.views.painting.drawings.ScaleDrawing;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.TotalDrawing;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.panels.ButtonPane;
import se.norvetra.geometra.gui.panels.InfoPanel;
import se.norvetra.gui.DialogCreator;
import se.norvetra.versiontracker.NeedToBeReloadedException;
import se.norvetra.versiontracker.VersionTracker;
import se.norvetra.versiontracker.VersionTrackerFactory;

public class ProjectFile
{
    public static int counter = 0;

    private static final Logger projectLogger = Logger.getLogger(ProjectFile.class.getName());
    private ButtonPane buttonPane;
    private String currentFilename;
    private File currentProjectFile;
    private final TabManager tabManager = TabManager.getInstance();
    private final GeometraManager geoManager = GeometraManager.getInstance();
    private InfoPanel infoPane;
    /**
     * Save mode given to startSaving; writeToFile asks before reusing an existing project
     * directory only when this equals ProjectWorker.SAVE_AS.
     */
    private int currentSave;
    private final XStreamManager xstreamManager = new XStreamManager();
    /**
     * Static lock, so saves from every ProjectFile instance are serialised, not just saves on one
     * instance as the synchronized methods would give.
     */
    private static final Object only_one_thread_allowed_to_save_at_one_time = new Object();

    protected ProjectFile()
    {
    }

    /**
     * Loads the PDF document and adds it to TabManager. A file that does not open is refused
     * as not a PDF and gives null.
     */
    private Blueprint loadPDF(File currentPDFFile)
    {
        // PDFLoader gives null for a file it cannot open; the user is told and the caller receives
        // null.
        IcePDFBlueprint pdf = PDFLoader.loadPDF(currentPDFFile);
        if (pdf == null)
        {
            Geometra.createInfoDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_HAVE_TO_BE_PDF"));
            return null;
        }

        PDFController controller = pdf.getPDFController();
        String desc = controller.getDocumentDescription();

        // Long document titles are replaced by the file name, e.g. a 45-character title on
        // plan.pdf becomes "plan.pdf".
        if (desc.length() > 30)
        {
            desc = currentPDFFile.getName();
        }
        pdf.setDescription(desc);

        tabManager.addController(controller);
        tabManager.addToTab(controller);

        // Buttons are activated only when the BlueprintList singleton reports size zero at this
        // point.
        if (BlueprintList.getInstance().size() == 0)
        {
            buttonPane.activateButtons();
        }

        GeometraSubject.getInstance().add(pdf, this);

        return pdf;
    }

    /**
     * Copies the existing project file at finalPath to finalPath + ".bak", deleting any older
     * backup first. If no project file exists yet, the old backup is still removed and none is
     * written. IOExceptions are only logged, so the save continues without a backup.
     */
    private void fixaBakKopia(String finalPath)
    {
        String bakFileName = finalPath + ".bak";
        File bakFile = new File(bakFileName);
        bakFile.delete();
        File orig = new File(finalPath);
        if (orig.exists())
        {
            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = new FileInputStream(orig);

                out = new FileOutputStream(new File(bakFileName));
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            } catch (IOException ex)
            {
                Logger.getLogger(ProjectFile.class.getName()).log(Level.SEVERE, null, ex);
            } finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                } catch (IOException ex)
                {
                    Logger.getLogger(ProjectFile.class.getName()).log(Level.SEVERE, null, ex);
                }
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                } catch (IOException ex)
                {
                    Logger.getLogger(ProjectFile.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Parses the project file off the event thread, then registers the result on it in done(); the
     * ProjectWorker is kept only to start autosave after a successful load.
     */
    private class LoadProjectWorker extends SwingWorker<BlueprintList, Void>
    {

        final ProjectWorker pWorker;

        LoadProjectWorker(ProjectWorker pw)
        {
            this.pWorker = pw;
        }

        @Override
        public BlueprintList doInBackground() throws Exception
        {
            try
            {
                FileReader reader = new FileReader(currentProjectFile);

                // rebuildProject runs here on the worker thread, and the method returns the
                // BlueprintList singleton, not the parsed list; done() iterates that singleton.
                // Any failure shows the loading-error dialog and ends the process with status 1.
                rebuildProject(xstreamManager.getList(reader));
            } catch (Exception e)
            {
                e.printStackTrace();
                String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_LOADING_ERROR");
                String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_LOADING_ERROR");
                DialogCreator.showError(message, title);
                System.exit(1);
                throw e;
            }
            return BlueprintList.getInstance();
        }

        @Override
        public void done()
        {
            boolean startaAutosave = true;
            try
            {
                // Sound is turned off while everything is registered and set back to its earlier
                // state near the end of done().
                boolean soundStatus = GeometraConfiguration.isSoundEnabled();
                GeometraConfiguration.putSoundOff();
                BlueprintList doneList = null;
                try
                {
                    // If get fails, doneList stays null and the loop below throws; the outer catch
                    // turns that into the error dialog and exit.
                    doneList = get();
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                } catch (ExecutionException ex)
                {
                    ex.printStackTrace();
                }

                GeometraSubject geoSubject = GeometraSubject.getInstance();
                for (Blueprint bp : doneList)
                {
                    if (bp instanceof IcePDFBlueprint)
                    {
                        IcePDFBlueprint pdf = (IcePDFBlueprint) bp;
                        PDFController controller = new PDFController(pdf);
                        tabManager.addController(controller);
                        File pdfFile = new File(pdf.getPDFFilepath());
                        // A missing PDF path is first tried by file name in the project file's
                        // folder (stored /old/a.pdf with the project in /proj/x gives
                        // /proj/x/a.pdf), else the user picks a file. The found path is written
                        // back so the next save copies from it.
                        if (!pdfFile.exists())
                        {
                            System.out.println(currentProjectFile.getParent());
                            System.out.println("current project file: " + currentProjectFile);
                            File parentFile = new File(currentProjectFile.getParent() + File.separator + pdfFile.getName());
                            if (!parentFile.exists())
                            {
                                String message = "<html>" + ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_PDF_NOT_FOUND") + "<br><br>";
                                message += currentProjectFile.getParent() + "<br><br>" + pdfFile.getName();

                                Geometra.createInfoDialog(message, "File Not Found");
                                pdfFile = Geometra.createSingleLoadDialog();

                            } else
                            {
                                pdfFile = parentFile;

                            }
                            pdf.setPDFFilePath(pdfFile.getAbsolutePath());
                        }
                        // Open failures are only printed; the controller is still added to a tab
                        // and the pages are registered.
                        try
                        {
                            controller.openDocument(pdfFile);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        } catch (PDFException e)
                        {
                            e.printStackTrace();
                        } catch (PDFSecurityException e)
                        {
                            e.printStackTrace();
                        }

                        tabManager.addToTab(controller);
                        geoSubject.add(pdf, ProjectFile.this);
                        // For each page the order is: parent link, page registration, page switch,
                        // scale drawing init and registration, page init, then the remaining
                        // drawings.
                        for (int i = 0; i < pdf.getNumberOfPages(); i++)
                        {
                            IcePDFPage page = pdf.getPage(i);
                            page.setParent(pdf);
                            geoSubject.add(page, ProjectFile.this);
                            geoSubject.pageSwitch(page, this);
                            ScaleDrawing sd = page.getScaleDrawing();
                            sd.init();
                            geoSubject.add(sd, ProjectFile.this);

                            page.init();
                            List<GeometraDrawing> drawings = new ArrayList<GeometraDrawing>();

                            // Collect the drawings first, then register them, skipping the scale drawing
                            for (GeometraDrawing gd : page.getDrawings())
                            {
                                if (!(gd instanceof ScaleDrawing))
                                {
                                    drawings.add(gd);
                                }
                            }

                            for (GeometraDrawing gd : drawings)
                            {
                                geoSubject.add(gd, ProjectFile.this);
                            }
                        }
                    }
                }
                // Total drawings are registered only after every page's drawings.
                for (int index = 0; index < doneList.totalDrawingSize(); index++)
                {
                    TotalDrawing td = doneList.getTotalDrawing(index);
                    geoSubject.add(td, ProjectFile.this);
                }
                buttonPane.activateButtons();
                // Requires the first blueprint to be an IcePDFBlueprint with at least one page;
                // otherwise the exception reaches the outer catch and the program exits.
                IcePDFPage page = ((IcePDFBlueprint) doneList.getBlueprint(0)).getPage(0);
                geoSubject.pageSwitch(page, this);
                infoPane.hideInfo();
                final int rotation = page.getRotation();
                final PDFController controller = tabManager.getActiveController();
                // The rotation is queued behind the current event-thread work instead of being set
                // at once.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.setRotation(rotation);
                    }

                });
                geoSubject.update((GeometraDrawing) null, ProjectFile.this);
                if (soundStatus)
                {
                    GeometraConfiguration.putSoundOn();
                } else
                {
                    GeometraConfiguration.putSoundOff();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                String title = ResourceBundle.getBundle("se/norvetra/Geometra").getString("TITLE_LOADING_ERROR");
                String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("MESSAGE_LOADING_ERROR");
                DialogCreator.showError(message, title);
                System.exit(1);
                startaAutosave = false;
            }
            
            // Autosave only starts when loading succeeded
            if (startaAutosave)
            {
                pWorker.startAutosaveProcess();
            }
        }
    }

    public void addButtonPane(ButtonPane buttons)
    {
        buttonPane = buttons;

    }

    public void addInfoPane(InfoPanel infoPane)
    {
        this.infoPane = infoPane;
    }

    /**
     * Registers every total drawing first, then each blueprint, and rebuilds the path of every
     * drawing on every page plus the page's scale drawing when there is one.
     */
    private void rebuildProject(BlueprintList list)
    {
        int totalDrawingSize = list.totalDrawingSize();
        for (int i = 0; i < totalDrawingSize; i++)
        {
            TotalDrawing td = list.getTotalDrawing(i);
            geoManager.addTotalDrawing(td);
        }
        for (Blueprint bp : list)
        {
            geoManager.addBlueprint(bp);
            for (int i = 0; i < bp.getNumberOfPages(); i++)
            {
                GeometraCollection<GeometraDrawing> drawings = bp.getPage(i).getDrawings();
                for (GeometraDrawing gd : drawings)
                {
                    gd.buildPath();
                }
                ScaleDrawing scaleDrawing = bp.getPage(i).getScaleDrawing();
                if (scaleDrawing != null)
                {
                    scaleDrawing.buildPath();
                }
            }
        }
    }

    public boolean startLoadingPDFFile(File currentPDFFile)
    {
        // The test is a case-insensitive suffix match on "pdf", so "Plan.PDF" passes; null or any
        // other name shows the dialog and returns false.
        if (currentPDFFile != null && currentPDFFile.getName().toLowerCase().endsWith("pdf"))
        {
            return loadPDF(currentPDFFile) != null;
        } else
        {
            Geometra.createInfoDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_HAVE_TO_BE_PDF"));
            return false;
        }
    }

    public boolean startLoadingPDFFiles(File[] currentPDFFiles)
    {
        // Every file is checked before any is loaded, so one bad name rejects the whole batch.
        for (File file : currentPDFFiles)
        {
            if (file == null || !file.getName().toLowerCase().endsWith("pdf"))
            {
                Geometra.createInfoDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_HAVE_TO_BE_PDF"));
                return false;
            }
        }
        Blueprint start = null;
        // The first blueprint that loads becomes the start page. For [a.pdf that fails to open,
        // b.pdf, c.pdf] the view switches to b. An empty array, or one where nothing loads,
        // returns false.
        for (int i = 0; i < currentPDFFiles.length; i++)
        {
            if (start == null)
            {
                start = loadPDF(currentPDFFiles[i]);
            } else
            {
                loadPDF(currentPDFFiles[i]);
            }
        }
        if (start == null)
        {
            return false;
        }
        GeometraSubject.getInstance().pageSwitch(start, this);
        return true;
    }

    public void startLoadingProjectFile(File file, ProjectWorker pw)
    {
        // The file is stored even when its name is rejected. A name without the project extension
        // is ignored silently, and a matching one loads asynchronously, so this returns before
        // loading ends.
        currentProjectFile = file;
        if (currentProjectFile != null && currentProjectFile.getName().toLowerCase().endsWith(ResourceBundle.getBundle("se/norvetra/Geometra").getString("GEOMETRA_EXTENSION")))
        {
            infoPane.showInfo(currentProjectFile, InfoPanel.Info.LOAD);

            currentFilename = currentProjectFile.getName();
            LoadProjectWorker loadProjectWorker = new LoadProjectWorker(pw);
            loadProjectWorker.execute();
        }
    }

    /**
     * Replaces the stored panes and save mode with the ones given. A null filename writes nothing
     * but still takes both locks. IOExceptions from writing propagate to the caller.
     */
    public synchronized void startSaving(String filename, ButtonPane buttonPane, InfoPanel infoPane, int save) throws IOException
    {
        synchronized (only_one_thread_allowed_to_save_at_one_time)
        {

            this.buttonPane = buttonPane;
            this.infoPane = infoPane;
            currentSave = save;
            currentFilename = filename;
            
            if (currentFilename != null)
            {
                // The notice shows while writing; a cancelled or failed save hides it as well.
                infoPane.showInfo(GeometraConfiguration.getSavePath() + File.separator + currentFilename, InfoPanel.Info.SAVE);
                try
                {
                    writeToFile(currentFilename);
                } finally
                {
                    infoPane.hideInfo();
                }
            }
        }
    }

    public void startSaving(String filename, int save) throws IOException
    {
        startSaving(filename, buttonPane, infoPane, save);
    }

    /**
     * Re-saves under the current name with save mode 0; if no name is set, nothing is written.
     */
    public void startSaving() throws IOException
    {
        startSaving(currentFilename, buttonPane, infoPane, 0);
    }

    /**
     * Saves Geometra's current state to the project file as well as its dependent files(PDF's).
     */
    private synchronized void writeToFile(String filename) throws IOException
    {   
        System.out.println("f\u00f6rs\u00f6ker spara : " +filename);

        
        // The full project file path is savePath/directoryName/filename. For example, "house"
        // yields directory "house" and the file name "house" plus the extension. "house" plus the
        // extension yields directory "house"; replace strips every occurrence of the extension
        // text.
        String tempPath = GeometraConfiguration.getSavePath() + File.separator + filename;

        String directoryName;

        if (!tempPath.toLowerCase().endsWith(ResourceBundle.getBundle("se/norvetra/Geometra").getString("GEOMETRA_EXTENSION")))
        {
            directoryName = filename;
            tempPath = tempPath.concat(ResourceBundle.getBundle(
                    "se/norvetra/Geometra").getString("GEOMETRA_EXTENSION"));
            filename = filename + ResourceBundle.getBundle("se/norvetra/Geometra").getString("GEOMETRA_EXTENSION");
        } else
        {
            directoryName = filename.replace(ResourceBundle.getBundle(
                    "se/norvetra/Geometra").getString("GEOMETRA_EXTENSION"), "");
        }


        File directory = new File(GeometraConfiguration.getSavePath() + File.separator + directoryName);
        if (directory.exists())
        {
            // Only SAVE_AS asks; other modes reuse an existing directory and overwrite its files.
            if (currentSave == ProjectWorker.SAVE_AS)
            {
                int result = Geometra.createQuery(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_FILE_ALREADY_EXIST"), ResourceBundle.getBundle("se/norvetra/Geometra").getString("BUTTON_CANCEL"));
                // Choice 1 asks for a new name and runs a complete save under it, then returns. A
                // cancelled name falls through to cancel. A result outside 1, 2 and CLOSED_OPTION
                // leaves the switch and the save continues into the existing directory.
                switch (result)
                {
                    case 1: //"Save as..."
                        String newName = Geometra.showProjectDialog(ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_NAME_PROJECT"), ResourceBundle.getBundle("se/norvetra/Geometra").getString("DIALOG_TITLE_NAME_PROJECT"));
                        if (newName != null)
                        {
                            writeToFile(newName);
                            return;
                        }
                        // A cancelled name cancels the save.
                    case 2: //"Cancel"
                    case JOptionPane.CLOSED_OPTION: //closed with Esc or the window's close button
                        // With the name cleared, a later startSaving() without a name writes
                        // nothing.
                        currentFilename = null;
                        return;
                }
            }
        }



        // The return value is ignored, and only the last directory level is created, so the save
        // path must already exist.
        directory.mkdir();

        String finalPath = directory.getAbsolutePath() + File.separator + filename;

        // Each PDF is copied into the project directory and its blueprint repointed there before
        // the text is built below, so the saved paths refer to the copies.
        for (Blueprint bp : BlueprintList.getInstance())
        {
            if (bp instanceof IcePDFBlueprint)
            {
                IcePDFBlueprint pdf = (IcePDFBlueprint) bp;
                String copyFrom = pdf.getPDFFilepath();
                File f = new File(copyFrom);
                String fileName = f.getName();
                String copyTo = directory.getAbsolutePath() + File.separator + fileName;
                copyFile(copyFrom, copyTo);
                pdf.setPDFFilePath(copyTo);
            }
        }
        //Make a .bak copy of the existing project file

        fixaBakKopia(finalPath);

        // The text to write comes from xstreamManager.
        String xml = xstreamManager.getString();

        System.out.println(finalPath);
        FileWriter writer = null;
        try
        {
            // FileWriter uses the platform default charset; the writer is closed in finally even
            // when write throws.
            writer = new FileWriter(finalPath);
            writer.write(xml);
        } finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
        //Sets the name of the current file, this will be Geometra's internal filename. 
        this.currentFilename = filename;
        // Increments the version stored in the project directory, e.g. 4 becomes 5.
        // NeedToBeReloadedException reloads the tracker and retries, and the lock is released
        // after every attempt.
        synchronized (this)
        {
            /**
             * Try to access the version tracker file.
             */
            boolean reload = true;
            while (reload)
            {
                reload = false;
                VersionTracker vt = VersionTrackerFactory.loadVersionTracker(directory.getPath());
                vt.getLock();
                try
                {
                    int version = vt.getVersion();
                    version = version + 1;
                    vt.setVersion(version);

                    VersionTrackerFactory.saveVersionTracker(directory.getPath(), vt);
                } catch (NeedToBeReloadedException ntbre)
                {

                    reload = true;
                } finally
                {
                    vt.relaseLock();
                }
            }
        }
    }

    /**
     * Three outcomes: a missing source is reported and appended to Error_missing_files.txt beside
     * the destination, with no copy and no exception. An existing destination is left untouched.
     * Otherwise the bytes are copied, and read or write IOExceptions propagate to writeToFile.
     */
    private synchronized void copyFile(String src, String dest) throws IOException
    {
        
        File source = new File(src);
        File destination = new File(dest);


        /**
         * Handles a source pdf file that has been moved or renamed: the missing path is reported
         * and appended to an error file next to the destination.
         */
        if (!source.exists())
        {
            String message = "<html>" + ResourceBundle.getBundle("se/norvetra/Geometra").getString("ERROR_COPY_SOURCE_DOES_NOT_EXIST") + "<br><br>" + src + "<br></html>";
            String title = "Source file unavailable";
            DialogCreator.showInformation(message, title);

            File errormsg = new File(destination.getParent() + File.separator + "Error_missing_files.txt");
            errormsg.createNewFile();

            RandomAccessFile raf = null;
            try
            {
                raf = new RandomAccessFile(errormsg, "rw");
                // Skipping the current length moves the pointer to the end, so each missing path
                // is appended as one UTF-8 line.
                raf.skipBytes((int) raf.length());
                String line = src + "\n";
                raf.write(line.getBytes("UTF-8"));
            } catch (IOException ioe)
            {
                throw ioe;
            } finally
            {
                if (raf != null)
                {
                    try
                    {
                        raf.close();
                    } catch (IOException ex)
                    {
                        Logger.getLogger(ProjectFile.class.getName()).log(Level.SEVERE, null, ex);
                        DialogCreator.showError(ex.toString(), "Call support");
                    }
                }
            }
        } else if (!destination.exists())
        {

            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = new FileInputStream(source);
                out = new FileOutputStream(destination);


                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                }
            } finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                } catch (Exception e)
                {
                    DialogCreator.showError(e.toString(), "Call support");
                }
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                } catch (Exception e)
                {
                    DialogCreator.showError(e.toString(), "Call support");
                }
            }
        }
    }

    /**
     * Returns the name of the current project file.
     */
    public String getLastSaveName()
    {

        // Includes any extension writeToFile appended; null before any save or load, after a
        // cancelled save-as, or when startSaving was given null.
        return currentFilename;
    }

    public void closeProject()
    {
        // Needs addButtonPane to have been called first; no other project state is reset here.
        buttonPane.disableButtons();
    }
}
