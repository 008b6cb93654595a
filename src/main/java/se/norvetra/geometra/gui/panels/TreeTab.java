/*
 * Builds a three-tab side panel: a work tab holding the PDF tree pane with sorting and dimension
 * toolbars, the local project list, and a list of projects on the server. It gives each local
 * project a sync status by comparing the version number in its tracker on disk with the one the
 * server returns through ClientThread messages, and it marks projects found only on the server for
 * download. Popup menu actions and doSync start background threads that run ProjectLoader, which
 * fetches server files that are missing locally or whose CRC differs, or ProjectUpLoader, which
 * sends local files whose CRC differs. Statuses are stored in the shared JListProjectPane, and the
 * server list's renderer reads them to choose icons.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.gui.main.Geometra;
import se.norvetra.geometra.gui.main.GeometraMenu;
import se.norvetra.geometra.gui.panels.JListProjectPane.ProjectStatus;
import se.norvetra.gui.DialogCreator;
import se.norvetra.images.IconLoader;
import se.norvetra.network2.ClientThread;
import se.norvetra.network2.FromServerMessage;
import se.norvetra.network2.Message;
import se.norvetra.util.StaticHelpers;
import se.norvetra.versiontracker.NeedToBeReloadedException;
import se.norvetra.versiontracker.VersionTracker;
import se.norvetra.versiontracker.VersionTrackerFactory;

/**
 * Tab indices are fixed by the constructor: 0 is the work panel, 1 the local project list and 2
 * the server list. The change listener and setProjectName depend on these indices.
 */
public class TreeTab extends JTabbedPane{
	private static final long serialVersionUID = 1L;
	private final JListProjectPane jlProjectPane;
	private final JTreePDFPane treePane;
	private final JPanel workPanel = new JPanel(new BorderLayout());
	private final JList server_jlist=new JList();
	private final JScrollPane jsp;
	/**
	 * Lets the anonymous listeners and runnables reach the outer tab pane, where a plain this
	 * would mean the inner instance.
	 */
	private final TreeTab tt=this;
	/**
	 * The project pane is created first because the second tab needs it. treePane is assigned only
	 * after the work panel is laid out, and before setParentForTree, which reads the field.
	 */
	public TreeTab(final JTreePDFPane treePane,ToolbarDimensions2 toolbarDimensions,final GeometraMenu geoMenu) {
		this.jlProjectPane=new JListProjectPane(geoMenu);
		// super.addTab is used because this class overrides addTab to ignore calls.
		super.addTab(ResourceBundle.getBundle("se/norvetra/Geometra").getString("TAB_DEFAULT_PROJECT_NAME"), this.workPanel);
		super.addTab(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_PROJECT"), jlProjectPane);
		this.jsp=new JScrollPane(this.server_jlist);
		super.addTab("Server", jsp);
		this.jlProjectPane.setTreeTab(this);
		this.workPanel.add(new JLabel(), BorderLayout.WEST);
		this.workPanel.add(new JLabel(), BorderLayout.EAST);
		this.workPanel.add(treePane, BorderLayout.CENTER);
		this.workPanel.add(new SortingPanel(),BorderLayout.NORTH);
		this.workPanel.add(toolbarDimensions,BorderLayout.SOUTH);
		this.treePane = treePane;
		setParentForTree();
		this.server_jlist.setCellRenderer(new MyCellRenderer());
		// Both checks start their own threads and return at once, so the lists fill in and get
		// their icons later.
		checkProjectOnServer();
		checkVersionOnServer();
		build_popup_menus();
		this.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// Selecting the project tab or the server tab refreshes both the server list and
				// the statuses. Selecting tab 0 does nothing.
				if(tt.getSelectedIndex()==1){
					checkProjectOnServer();
					checkVersionOnServer();
				}
				if(tt.getSelectedIndex()==2){
					checkProjectOnServer();
					checkVersionOnServer();
				}
			}
			
		});
		this.setPreferredSize(new Dimension(258, 120));
		
	}
	/**
	 * Used by the server list for projects with no status, DO_NOTHING or NEED_UPLOAD. Only
	 * NEED_DOWNLOAD gets a different icon.
	 */
	final static ImageIcon project_png=IconLoader.getIcon("/se/norvetra/geometra/gui/panels/icons/project.png");
	
	/**
	 * Static entry point that accepts null, so callers without a tree tab can call it without
	 * checking.
	 */
	public static void pathsMightHaveChanged(TreeTab treetab) {
		if(treetab!=null){
			treetab.changepaths();
		}
	}
	
	/**
	 * The project pane rescans its paths and dumps its status first, then the two server checks
	 * rebuild the server list and the statuses in the background.
	 */
	public void changepaths() {
		jlProjectPane.changepaths();
		jlProjectPane.dumpStatus();
		checkProjectOnServer();
		checkVersionOnServer();
	}

	public void setButtonPane(ButtonPane buttonPaneNorth) {
		jlProjectPane.setButtonPane(buttonPaneNorth);
	}

	
	public void setInfoPane(InfoPanel infoPane) {
		jlProjectPane.setInfoPanel(infoPane);
	}
	
	/**
	 * Upload is started before download. With dointhreads true, both run at the same time on
	 * separate threads, so the order only decides which starts first. With false, both run one
	 * after the other on the caller's thread.
	 */
	public void doSync(boolean dointhreads,final Geometra geo) {
		doSyncUpload(dointhreads, geo);
		doSyncDownload(dointhreads, geo);
	}		
	private void doSyncUpload(boolean dointhreads,final Geometra geo) {
		Runnable runnable=new	Runnable(){
			public void run() {
				// The list of projects needing upload is read when the runnable runs, not when
				// doSync is called.
				Vector<String>allProjectsInNeedOfUpload=jlProjectPane.getAllProjectsInNeedOfUpload();
				
				String[]projectNames=new String[allProjectsInNeedOfUpload.size()];
				allProjectsInNeedOfUpload.toArray(projectNames);
				Runnable projectUpLoader = getProjectUpLoader(projectNames);
				projectUpLoader.run();
			}
		};
		if(dointhreads){
			new Thread(runnable).start();
		}else{
			runnable.run();
		}
	}
	private void doSyncDownload(boolean dointhreads,final Geometra geo){
		Runnable runnable=new	Runnable(){
			public void run() {
				// Like the upload path, this reads the statuses set by the most recent
				// checkVersionOnServer.
				Vector<String>allProjectsInNeedOfDownload=jlProjectPane.getAllProjectsInNeedOfDownload();
				String[]projectNames=new String[allProjectsInNeedOfDownload.size()];
				allProjectsInNeedOfDownload.toArray(projectNames);
				Runnable projectLoader = getProjectLoader(projectNames);
				projectLoader.run();
			}
		};
		if(dointhreads){
			new Thread(runnable).start();
		}else{
			runnable.run();
		}
	}
	
	/**
	 * One JLabel is reused for every cell, so each call must set the text, icon, colours, font and
	 * enabled state again. Otherwise the values from the previous cell would show through.
	 */
	private class MyCellRenderer extends JLabel implements ListCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			String s=value.toString();
			this.setText(s);
			// A null status means the project pane has no entry for this name yet, for example
			// before checkVersionOnServer has finished.
			ProjectStatus status=jlProjectPane.getStatus(s);
			if(status==null){
				setIcon(project_png);
			}else{
				switch(status){
					case NEED_DOWNLOAD:
						setIcon(JListProjectPane.needDownloadIcon);
						break;
					case DO_NOTHING:
						setIcon(project_png);
						break;
					case NEED_UPLOAD:
						setIcon(project_png);
						break;
				}
	
			}
			  if (isSelected) {
		            setBackground(list.getSelectionBackground());
		            setForeground(list.getSelectionForeground());
		        } else {
		            setBackground(list.getBackground());
		            setForeground(list.getForeground());
		        }
		        setEnabled(list.isEnabled());
		        setFont(list.getFont());
		        // A JLabel is not opaque by default, so without this call the selection background
		        // would not be painted.
		        setOpaque(true);
		        return this;
		}
		
		
	}
	/**
	 * Loads a version tracker for each project directory under the save path and sends all of
	 * their names to the server in one message. It then compares the client and server versions
	 * one project at a time, and finally marks projects that exist only on the server as
	 * NEED_DOWNLOAD. Everything runs on a new thread.
	 */
	private void checkVersionOnServer() {
		Runnable runnable=new Runnable(){
			public void run() {
				String savePath = GeometraConfiguration.getSavePath();
				File save_path=new File(savePath);
				// File.listFiles returns null when the save path is not a readable directory,
				// which is why the null checks below are needed.
				File[] geometra_projects_on_client = save_path.listFiles(StaticHelpers.getGeometraProjectFileFilter());
				Map<String, VersionTracker> version_client=new HashMap<String, VersionTracker>();
				Vector<String>projects_on_client_to_check_on_server=new Vector<String>();
				if(geometra_projects_on_client!=null){
					for(File project:geometra_projects_on_client){
						try {
							VersionTracker loadVersionTracker;
							loadVersionTracker = VersionTrackerFactory.loadVersionTracker(project.getCanonicalPath());
							version_client.put(project.getName(), loadVersionTracker);
							// A name is added only after its tracker has loaded. This keeps the
							// client map and the list sent to the server in step.
							projects_on_client_to_check_on_server.add(project.getName());
						} catch (IOException ex) {
							Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
				}
				
				// The server answers with a map from project name to its tracker, keyed by the
				// same names that were sent.
				FromServerMessage msg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraVersionTracker, new Object[]{projects_on_client_to_check_on_server});
				Map<String, VersionTracker> version_server=msg.getProjectToVersionTrackerMap();
				if(geometra_projects_on_client!=null){
					projects:
					for(File project:geometra_projects_on_client){
						String project_name=project.getName();
						// A project whose tracker did not load was left out above; it keeps its status.
						if(!version_client.containsKey(project_name)){
							continue;
						}
						int client_version=0;
						boolean reload=true;
						// getVersion throws NeedToBeReloadedException when the tracker in memory
						// is stale. The tracker is then reloaded from disk into the map, and the
						// loop reads the version again from the new instance.
						while(reload){
							reload=false;
							VersionTracker vt=version_client.get(project_name);
							// The lock belongs to the instance held in vt. The finally block
							// releases that same instance, even after the map entry has been
							// replaced, and it also runs before the continue projects jump.
							vt.getLock();
							try {
								client_version = vt.getVersion();
							} catch (NeedToBeReloadedException ex) {
								reload=true;
								try {
									version_client.put(project_name, VersionTrackerFactory.loadVersionTracker(project.getCanonicalPath()));
								} catch (IOException ex1) {
									 Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex1);
									 // the project cannot be reloaded, skip it
									 continue projects;
								}
								
							} finally {
								vt.relaseLock();
							}
						}
						int server_version=0;
						reload=true;
						// This is the same retry pattern on the server side. On a stale tracker,
						// the server is asked again for this single project and the fresh tracker
						// replaces the map entry.
						while(reload){
							reload=false;
							VersionTracker vt=version_server.get(project_name);
							vt.getLock();
							try {
								server_version = vt.getVersion();
							} catch (NeedToBeReloadedException ex) {
								reload=true;
								Vector<String>projectNames=new Vector<String>();
								projectNames.add(project_name);
								FromServerMessage tempmsg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraVersionTracker, new Object[]{projectNames});
								Map<String, VersionTracker> new_version_server=tempmsg.getProjectToVersionTrackerMap();
								VersionTracker reloaded = new_version_server.get(project_name);
								version_server.put(project_name, reloaded);
							} finally {
								vt.relaseLock();
							}
								
							
						}
						// Example: a client version of 5 against a server version of 3 gives
						// NEED_UPLOAD, 3 against 5 gives NEED_DOWNLOAD, and equal versions give
						// DO_NOTHING.
						if(client_version==server_version){
							jlProjectPane.setStatus(project_name, ProjectStatus.DO_NOTHING);
						}else if(client_version>server_version){
							jlProjectPane.setStatus(project_name, ProjectStatus.NEED_UPLOAD);
						}else if(client_version<server_version){
							jlProjectPane.setStatus(project_name, ProjectStatus.NEED_DOWNLOAD);
						}
					}
				}
				// A second request fetches the full server project list, which can include
				// projects the client never asked about.
				FromServerMessage msg2=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraProjects, new Object[]{});
				Vector<String> project_on_server = msg2.getVectorWithStrings();
				for(String pos:project_on_server){
					// A local project whose tracker failed to load is not in this list either, so
					// if the server has it, it is marked NEED_DOWNLOAD here as well.
					if(!projects_on_client_to_check_on_server.contains(pos)){
						jlProjectPane.setStatus(pos, ProjectStatus.NEED_DOWNLOAD);
					}
				}
				// Repaints let both lists pick up the new statuses. They are requested from this
				// background thread.
				server_jlist.repaint();
				jlProjectPane.repaint();
			}

		};
		new Thread(runnable).start();
	}
	/**
	 * Fetches the server's project names on a new thread, sorts them with the project pane's
	 * ordering and replaces the server list's data.
	 */
	private void checkProjectOnServer() {
		Runnable runnable=new Runnable(){
				public void run(){
					FromServerMessage msg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraProjects, new Object[]{});
					Vector<String> serverProjects = msg.getVectorWithStrings();
					JListProjectPane.sortList(serverProjects);
					server_jlist.setListData(serverProjects);
					server_jlist.validate();
				}
		};
		new Thread(runnable).start();
	}
	 public static final Icon DeleteIcon=IconLoader.getIcon("/org/tangoProject/small/user-trash.png");
	 public static final Icon SyncIcon=IconLoader.getIcon("/org/tangoProject/small/network-transmit-receive.png");
	
	private JMenuItem jmi_server_load;
	private JMenuItem jmi_server_delete;
	private JMenuItem jmi_client_send;
	private JMenuItem jmi_client_update;
	private JMenuItem jmi_server_sync;
	private JMenuItem jmi_client_sync;
	
	/**
	 * Builds one popup menu for the server list and one for the local project list. All items
	 * share the single listener al, which dispatches on the event source.
	 */
	private void build_popup_menus(){
		//Server menu
		JPopupMenu pm_server=new JPopupMenu();
		jmi_server_load=new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_SERVER_LOAD"), JListProjectPane.needDownloadIcon);
		jmi_server_delete=new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_SERVER_DELETE"), DeleteIcon);
		pm_server.add(jmi_server_load);
		pm_server.add(jmi_server_delete);
		this.server_jlist.setComponentPopupMenu(pm_server);
		//Project menu
		JPopupMenu pm_client=new JPopupMenu();
		jmi_client_send=new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_CLIENT_SEND"), JListProjectPane.needUploadIcon);
		jmi_client_update=new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_CLIENT_UPDATE"),JListProjectPane.needDownloadIcon);
		jmi_client_sync=new JMenuItem(ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_CLIENT_SYNC"),SyncIcon);
		pm_client.add(jmi_client_send);
		pm_client.add(jmi_client_update);
		pm_client.add(jmi_client_sync);
		this.jlProjectPane.setComponentPopupMenuOnTheList(pm_client);
		//add action listeners
		jmi_server_load.addActionListener(al);
		jmi_server_delete.addActionListener(al);
		jmi_client_send.addActionListener(al);
		jmi_client_update.addActionListener(al);
		jmi_client_sync.addActionListener(al);
		
	}
	
	/**
	 * Downloads each named project. It lists the server's files and their CRCs, computes CRCs for
	 * the matching local files, and fetches only the files that are missing locally or whose CRC
	 * differs. When done, it refreshes the statuses.
	 */
	private class ProjectLoader implements Runnable{
		private String[] projectNames;
		public ProjectLoader(String[] projectName){
			super();
			projectNames=projectName;
		}		
		public void run() {
			// One progress window serves all projects; its maximum is reset for each project.
			final JWindow_with_JLabel_and_JProgressBar jwjajp=new JWindow_with_JLabel_and_JProgressBar(jmi_server_load.getText(), Geometra.GEOMETRA_FRAME);
			for(String project_name:projectNames){
				System.out.println("download project: "+project_name);
				String projectBasePath = GeometraConfiguration.getSavePath();
				// Canonical containment check. With a save path of /data, the name ../etc resolves
				// to /etc, which does not start with /data/, so that project is skipped with a
				// warning.
				if(!isInsideDirectory(new File(projectBasePath+File.separator), new File(projectBasePath+File.separator+project_name))){
					Logger.getLogger(TreeTab.class.getName()).log(Level.WARNING, "Project name outside save path: {0}", project_name);
					continue;
				}
				jwjajp.setText2(project_name);
				FromServerMessage msg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeoemtraFilesFromProject, new Object[]{project_name});
				Vector<String> allfiles_onserver = msg.getVectorWithStrings();
				jwjajp.setMax(allfiles_onserver.size());
				Vector<String> allfiles_onserver_crc=new Vector<String>();
				for(String file:allfiles_onserver){
					msg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraCRC, new Object[]{file,project_name});
					String crc = msg.getString();
					allfiles_onserver_crc.add(crc);
				}
	
				// The directory is created if absent, so the local listing and the later writes
				// have a target.
				String savePath = GeometraConfiguration.getSavePath();
				File project_onclient=new File(savePath+File.separator+project_name);
				if(!project_onclient.exists()){
					project_onclient.mkdir();
				}
				Vector<String> allfiles_onclient=new Vector<String>();
				// If the path exists but is not a directory, the local list stays empty and every
				// server file counts as missing.
				if(project_onclient.isDirectory()){
					File[] listFiles = project_onclient.listFiles(StaticHelpers.getGeometraFileFilter());
					for(File pdf_or_geo:listFiles){
						allfiles_onclient.add(pdf_or_geo.getName());
					}
			
				}
				Vector<String> allfiles_onclient_crc=new Vector<String>();
				for(String file:allfiles_onclient){
					// The CRC is turned into a string so it can be compared with the string the
					// server sends for the same file.
					String crc=""+StaticHelpers.getCRC(new File(savePath+File.separator+project_name+File.separator+file));
					allfiles_onclient_crc.add(crc);
				}
				for(int i=0;i<allfiles_onserver.size();i++){
					String file_onserver=allfiles_onserver.get(i);
					System.out.println("fil på server"+file_onserver);
					// Files are matched by name, and each CRC list runs parallel to its name list
					// by index. Example: a server file at index 2 that sits at local index 0
					// compares server CRC 2 with local CRC 0.
					int k=allfiles_onclient.indexOf(file_onserver);
					boolean ladda_hem=false;
					if(k>-1){
						if(!allfiles_onserver_crc.get(i).equals(allfiles_onclient_crc.get(k))){
							ladda_hem=true;
						}
					}else{
						ladda_hem=true;
					}
					// Each server file name is checked again against the project directory before
					// anything is written.
					if(ladda_hem && !isInsideDirectory(new File(savePath+File.separator+project_name), new File(savePath+File.separator+project_name+File.separator+file_onserver))){
						Logger.getLogger(TreeTab.class.getName()).log(Level.WARNING, "File name outside project directory: {0}", file_onserver);
						ladda_hem=false;
					}
					if(ladda_hem){
						msg=(FromServerMessage)ClientThread.sendMessage(Message.GetGeometraFileContent, new Object[]{file_onserver,project_name});
						byte[] innehåll = msg.getByteArray();
						String file_onclient=savePath+File.separator+project_name+File.separator+file_onserver;
						File f0=new File(savePath+File.separator+project_name);
						File f1=new File(file_onclient);
						VersionTracker lvt=null;
						// The tracker file gets special handling: the local tracker stays locked
						// while its file is overwritten.
						if(file_onserver.equals(".versiontracker")){
							lvt=VersionTrackerFactory.loadVersionTracker(savePath+File.separator+project_name);
							lvt.getLock();
						}
						RandomAccessFile raf=null;
						try {
							if(!f0.exists()){
								f0.mkdir();
							}
							if(!f1.exists()){
								f1.createNewFile();
							}
							raf=new RandomAccessFile(f1, "rw");
							raf.write(innehåll);
							// Truncates the file to the downloaded length. If an old 100-byte file
							// is overwritten with 60 bytes, the last 40 old bytes would otherwise
							// remain.
							raf.setLength(innehåll.length);
							if(lvt!=null){
								// Marks the tracker stale, so the next getVersion on it throws
								// NeedToBeReloadedException and its holder reloads it from disk,
								// as checkVersionOnServer does.
								lvt.setNeedToBeReloaded();
							}
						} catch (FileNotFoundException ex) {
							Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex);
						} catch (IOException ex) {
							Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex);
						}finally{
							if(raf!=null){
								try {
									raf.close();
								} catch (IOException ex) {
									Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex);
								}
							}
							// The lock is released after the file is closed, whether or not the
							// write succeeded.
							if(lvt!=null){
								lvt.relaseLock();
							}
						}
					}
					jwjajp.setValue(i);
				}
			}
			jwjajp.setVisible(false);
			jwjajp.dispose();		
			// Recomputes the statuses now that local files may have changed.
			checkVersionOnServer();
		}

	}
	/**
	 * Uploads each named project, deciding from its current status whether to send it. A null
	 * status leaves send false, so that project is skipped. Within a project, only files whose
	 * local CRC differs from the server's are sent.
	 */
	private class ProjectUpLoader implements Runnable {
		String[] projectNames;
		public ProjectUpLoader(String[] projectNames) {
			super();
			this.projectNames=projectNames;
		}
		public void run() {
			for(String filename:projectNames){
				// A new progress window is created for each project and disposed at the end of
				// each iteration, even when nothing is sent.
				JWindow_with_JLabel_and_JProgressBar jwjajp=new JWindow_with_JLabel_and_JProgressBar(jmi_client_send.getText(), Geometra.GEOMETRA_FRAME);
				jwjajp.setText2(filename);
				boolean send=false;
				ProjectStatus status=jlProjectPane.getStatus(filename);
				if(status!=null){
					switch(status){
						// NEED_DOWNLOAD means the server holds a higher version, so the user must
						// confirm before the older local copy is sent.
						case NEED_DOWNLOAD:
							String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("DO_YOU_WANT_TO_UPLOAD_AN_OLD_VERSION");
							String title =ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_CLIENT_SEND");
							int showOptionDialog = JOptionPane.showOptionDialog(Geometra.GEOMETRA_FRAME, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, JListProjectPane.needUploadIcon, null, null);
							if(showOptionDialog==JOptionPane.YES_OPTION){
								send=true;
							}
							break;
						case DO_NOTHING:
							send=true;
							break;
						case NEED_UPLOAD:
							send=true;
							break;
					}

				}
				
				if(send==true){
					String projectName = TabManager.getInstance().getProjectName();
					if(projectName!=null){
						// Drops the last four characters of the open project's name before
						// comparing it with the list entry.
						projectName=projectName.substring(0, projectName.length()-4);
						if(projectName.equals(filename)){
							String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("OPTION_SAVE_PROJECT_BEFORE_UPLOADING_TO_SERVER");
							String title =ResourceBundle.getBundle("se/norvetra/Geometra").getString("OPTION_SAVE_PROJECT_TITLE");
							int optionType=JOptionPane.OK_CANCEL_OPTION;
							int messageType=JOptionPane.QUESTION_MESSAGE;
							Icon icon=null;
							Object [] options={ResourceBundle.getBundle("se/norvetra/Geometra").getString("OPTION_SAVE_PROJECT_SAVE"),ResourceBundle.getBundle("se/norvetra/Geometra").getString("OPTION_SAVE_PROJECT_DONT_SAVE")};
							int showOptionDialog2 = JOptionPane.showOptionDialog(Geometra.GEOMETRA_FRAME,message,title,optionType,messageType,icon,options,null);
							// With custom options, showOptionDialog returns the index of the
							// chosen button. YES_OPTION is 0, which is the save button here.
							if(showOptionDialog2==JOptionPane.YES_OPTION){
								TabManager.getInstance().startSaving(null,null);
							}
						}
					}
					File file = new File(GeometraConfiguration.getSavePath()+File.separator+filename);
					File[] directory_content = file.listFiles(StaticHelpers.getGeometraFileFilter());
					jwjajp.setMax(directory_content.length);
					Vector<String>folderNames=new Vector<String>();
					folderNames.add(filename);
					// A failure to create the directory is only printed; the file uploads are
					// still attempted.
					FromServerMessage fsm=(FromServerMessage) ClientThread.sendMessage(Message.CreateGeometraDirectory, new Object[]{folderNames});
					boolean test_map_created=false;
					// An answer that cannot be read as a boolean counts as a failure.
					try{
						test_map_created=fsm.getBoolean();
					}catch(Exception e){
						test_map_created=false;
					}finally{
						if(!test_map_created){
							System.out.println("Could not create directory on server:"+filename);
						}
					}
					int m=0;
					for(File pdf_or_geo:directory_content){
						String crc1=""+StaticHelpers.getCRC(pdf_or_geo);
						String name = pdf_or_geo.getName();
						fsm=(FromServerMessage) ClientThread.sendMessage(Message.GetGeometraCRC, new Object[]{name,filename});
						String crc2=fsm.getString();
						System.out.println("file-name: "+name+" crc client: "+crc1+" crc server: "+crc2);
						// The server is asked for its CRC of each file separately, and the file's
						// bytes are sent only when the two strings differ.
						if(!crc1.equals(crc2)){
							System.out.println("Crc olika uppladdning sker");
							byte[] data=StaticHelpers.getFileContent(pdf_or_geo);
							// The project directory name and the file name are sent together so
							// the server can place the file.
							String[]projectAndFile={file.getName(),pdf_or_geo.getName()};
							fsm=(FromServerMessage) ClientThread.sendMessage(Message.SendGeometraFile, new Object[]{projectAndFile,data});
							boolean gick_bra=false;
							try{
								gick_bra=fsm.getBoolean();
							}catch(Exception e){
								gick_bra=false;
							}finally{
								if(!gick_bra){
									DialogCreator.showError("Error while saving file:"+pdf_or_geo.getName()+"on server, please call support", "Call support");
								}
							}
						}
						// m counts every file checked, including unchanged ones, so the bar
						// reaches the directory's file count.
						m++;
						jwjajp.setValue(m);
					}
				}
				jwjajp.setVisible(false);
				jwjajp.dispose();
			}
	
		}
		
	}
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
	 * separator stops a sibling such as /data/projects2 from passing as inside /data/projects. The
	 * base itself also fails, because /data does not start with /data/. Any IOException gives
	 * false, so callers skip that entry.
	 */
	private static boolean isInsideDirectory(File base, File candidate) {
		try {
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return candidate.getCanonicalPath().startsWith(basePath);
		} catch (IOException ex) {
			Logger.getLogger(TreeTab.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}
	/**
	 * Factories that let other classes build the private loader runnables without running them.
	 */
	public Runnable getProjectLoader(String[]projectNames){
		return new ProjectLoader(projectNames);
	}
	public Runnable getProjectUpLoader(String[]projectNames){
		return new ProjectUpLoader(projectNames);
	}

	
	/**
	 * Each menu action starts a new thread, so the network calls and the loops over projects run
	 * off the calling thread.
	 */
	private ActionListener al=new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// Server projects with NEED_DOWNLOAD or DO_NOTHING are downloaded. NEED_UPLOAD asks
			// first, because the local copy is newer. A selected name with no status is skipped.
			if(e.getSource().equals(jmi_server_load)){
				Runnable runnable=new Runnable(){
					public void run(){
						Object[] selectedValues = server_jlist.getSelectedValues();
						Vector<String> vs=new Vector<String>();
						for(Object obj:selectedValues){
							if(obj instanceof String){
								String s=(String) obj;
								ProjectStatus status=jlProjectPane.getStatus(s);
								if(status!=null){
									switch(status){
										case NEED_DOWNLOAD:
											vs.add(s);
											break;
										case DO_NOTHING:
											vs.add(s);
											break;
										case NEED_UPLOAD:
											String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("DO_YOU_WANT_TO_DOWNLOAD_A_OLD_VERSION");
											String title =ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_SERVER_LOAD");
											int showOptionDialog = JOptionPane.showOptionDialog(tt, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, JListProjectPane.needDownloadIcon, null, null);
											if(showOptionDialog==JOptionPane.YES_OPTION){
												vs.add(s);
											}
											break;
									}

								}
							}
						}
						String[]projectNames=new String[vs.size()];
						vs.toArray(projectNames);
						ProjectLoader pl=new ProjectLoader(projectNames);
						// The loader runs on this same thread, so changepaths runs only after
						// every download has finished.
						pl.run();
						jlProjectPane.changepaths();
					}

				};
		
				new Thread(runnable).start();
			}else if(e.getSource().equals(jmi_server_delete)) {
				Runnable runnable=new Runnable(){
					public void run(){
						Object[] selectedValues = server_jlist.getSelectedValues();
						Vector<String>selectedProjects=new Vector<String>();
						for(Object obj:selectedValues){
							if(obj instanceof String){
								selectedProjects.add((String) obj);
							}
						}
						FromServerMessage fsm = null;
						String removing = ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_CONFIRM_REMOVE");
						for(String project:selectedProjects){
							int showConfirmDialog = JOptionPane.showConfirmDialog(Geometra.GEOMETRA_FRAME, removing+" "+project, jmi_server_delete.getText(), JOptionPane.YES_NO_OPTION);
							if(JOptionPane.YES_OPTION==showConfirmDialog){
								Vector<String>projectToDelete=new Vector<String>();
								projectToDelete.add(project);
								fsm=(FromServerMessage) ClientThread.sendMessage(Message.DeleteGeometraProjects,new Object[]{projectToDelete});
								boolean ok = fsm.getBoolean();
								if(!ok){
									DialogCreator.showError("Could not remove Files, please call support", "Call Support");
								}
							}
						}
						// Both the server list and the statuses are rebuilt after the deletions.
						checkProjectOnServer();
						checkVersionOnServer();
					}
					
				};
				new Thread(runnable).start();
			}
			else if(e.getSource().equals(jmi_client_send)){
				Runnable runnable=new Runnable() {
					public void run() {
						Object[] selectedValues = jlProjectPane.getSelectedValues();
						Vector<String>selectedProjects=new Vector<String>();
						for(Object obj:selectedValues){
							if(obj instanceof String){
								selectedProjects.add((String) obj);
							}
						}
						String[]projectNames=new String[selectedProjects.size()];
						selectedProjects.toArray(projectNames);
						Runnable projectUpLoader = getProjectUpLoader(projectNames);
						projectUpLoader.run();
						checkVersionOnServer();
					}
		
				};
			new Thread(runnable).start();
	}		
			else if(e.getSource().equals(jmi_client_update)){
				Runnable runnable=new Runnable() {
					public void run() {
						Vector<String>vs=new Vector<String>();
						Object[] selectedValues = jlProjectPane.getSelectedValues();
						Vector<String>selectedProjects=new Vector<String>();
						for(Object obj:selectedValues){
							if(obj instanceof String){
								selectedProjects.add((String) obj);
							}
						}
						for(String projectName:selectedProjects){
							ProjectStatus status=jlProjectPane.getStatus(projectName);
							if(status==null){
								continue;
							}
							switch(status){
								case NEED_DOWNLOAD:
									vs.add(projectName);
									break;
								case DO_NOTHING:
									vs.add(projectName);
									break;
								case NEED_UPLOAD:
									String message = ResourceBundle.getBundle("se/norvetra/Geometra").getString("DO_YOU_WANT_TO_DOWNLOAD_A_OLD_VERSION");
									String title =ResourceBundle.getBundle("se/norvetra/Geometra").getString("JMI_SERVER_LOAD");
									int showOptionDialog = JOptionPane.showOptionDialog(tt, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, JListProjectPane.needDownloadIcon, null, null);
									if(showOptionDialog==JOptionPane.YES_OPTION){
										vs.add(projectName);
									}
									break;
							}
						}
						String[]s=new String[vs.size()];
						vs.toArray(s);
						ProjectLoader pl=new ProjectLoader(s);
						pl.run();
					}
		
				};
			new Thread(runnable).start();
		}
			else if(e.getSource().equals(jmi_client_sync)){
					Runnable runnable=new Runnable(){
						public void run(){
							Object[] selectedValues=jlProjectPane.getSelectedValues();
							if(selectedValues!=null){
								Vector<String>selectedProjects=new Vector<String>();
								for(Object obj:selectedValues){
									if(obj instanceof String){
										selectedProjects.add((String) obj);
									}
								}
								for(String projectName:selectedProjects){
									boolean reload=true;
									while(reload){
										reload=false;
										// The tracker is loaded inside the loop, so a retry after
										// NeedToBeReloadedException reads a fresh copy from disk.
										VersionTracker lvt=VersionTrackerFactory.loadVersionTracker(GeometraConfiguration.getSavePath()+File.separator+projectName);
										lvt.getLock();
										try{
											lvt.setSynchronized(!lvt.isSynchronized());
											lvt.setVersion(lvt.getVersion()+1);
											VersionTrackerFactory.saveVersionTracker(GeometraConfiguration.getSavePath()+File.separator+projectName, lvt);	
										}catch(NeedToBeReloadedException ev) {
											reload=true;
										} finally {
											lvt.relaseLock();
										}
									}
								}
							}
							checkVersionOnServer();
							jlProjectPane.repaint();
							server_jlist.repaint();
						}		
					};
					new Thread(runnable).start();

			}
			
		}
	

		
	};
	/**
	 * The progress frame becomes visible as soon as it is constructed, so callers must hide and
	 * dispose it when they are done.
	 */
	private class JWindow_with_JLabel_and_JProgressBar extends JFrame{



		private static final long serialVersionUID = 1L;
		

		private DoStuffWithServerProgressBar dwsp=new DoStuffWithServerProgressBar();
		
		JWindow_with_JLabel_and_JProgressBar(String text, Component anchor) {
			dwsp.setText(text);
			
			this.add(dwsp);
			this.pack();
			this.setLocationRelativeTo(anchor);
			this.setVisible(true);
		}
		private void setMax(int length) {
			dwsp.setMax(length);
		}
		private void setValue(int m) {
			dwsp.setValue(m);	
		}
		public void setText2(String txt) {
			dwsp.setText2(txt);
		}

		}

	/**
	 * Ignoring outside calls keeps the three tab indices that the listener and setTitleAt(0, ...)
	 * rely on fixed.
	 */
	@Override
	public void addTab(String title, Component component) {
		// tabs are only added through super.addTab in the constructor
	}
	private void setParentForTree() {
		this.treePane.setParent(this);
	}
	/**
	 * Renames the work tab and repaints the project list on the Swing event thread, so it can be
	 * called from any thread.
	 */
	public void setProjectName(final String name){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				jlProjectPane.repaint();			
				setTitleAt(0,name);
			}
		});
	}
	/**
	 * Selects the work tab on the event thread. Index 0 does not trigger the change listener's
	 * server checks.
	 */
	public void switchFocus(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				tt.setSelectedIndex(0);		
			}
		});
	}
	
}
