/*
 * Starts the whole program through Geometra.main and checks, once the event queue has drained,
 * what the start leaves behind. These are a visible main window with the program's menu bar, tree
 * tabs and dimension toolbar, the configured save folder now on disk, and a live server keep-alive
 * thread.
 */
package se.norvetra.geometra.gui.main;

import static se.norvetra.geometra.GeometraTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.gui.login.TalkToServerThread;
import se.norvetra.geometra.gui.panels.TreeTab;
import se.norvetra.geometra.gui.panels.ToolbarDimensions2;

/**
 * Job 1: the program starts from main behind the sign-in.
 */
public class GeometraStartTest {

	@Test
	public void mainOpensTheMainWindowAndStartsTheKeepAlive() throws Exception {
		File save = new File(GeometraTestSupport.tempDir("start"), "projects");
		// Points the save path at a folder that does not exist yet, so the isDirectory check below
		// shows that the start creates it.
		GeometraConfiguration.putSavePath(save.getAbsolutePath());

		Geometra.main(new String[0]);
		GeometraTestSupport.flushEdt();

		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			// Only a showing frame with this exact title counts; if several match, the last one
			// found is kept.
			if (f.isShowing() && "Geometra V 1.9.91".equals(f.getTitle())) {
				frame = (JFrame) f;
			}
		}
		assertNotNull("main window", frame);
		assertTrue(frame.getJMenuBar() instanceof GeometraMenu);
		assertTrue(frame.getJMenuBar().getMenuCount() >= 3);
		assertTrue("save folder created", save.isDirectory());

		TreeTab tabs = find(frame, TreeTab.class);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Server", tabs.getTitleAt(2));
		assertNotNull(find(frame, ToolbarDimensions2.class));

		boolean keepAlive = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Scans every live thread in the JVM, because the keep-alive thread is reachable only
			// through its type.
			keepAlive |= t instanceof TalkToServerThread && t.isAlive();
		}
		assertTrue("keep-alive thread", keepAlive);
	}
}
