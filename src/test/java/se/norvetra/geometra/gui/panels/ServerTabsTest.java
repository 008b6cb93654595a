package se.norvetra.geometra.gui.panels;

import static org.junit.Assert.assertTrue;
import static se.norvetra.geometra.GeometraTestSupport.waitFor;
import static se.norvetra.geometra.gui.panels.ServerJobsTest.*;

import java.io.File;

import org.junit.Test;

import se.norvetra.geometra.GeometraTestSupport;
import se.norvetra.geometra.gui.panels.JListProjectPane.ProjectStatus;
import se.norvetra.versiontracker.VersionTrackerFactory;

/**
 * Job 29: the Project and Server tabs show each project's state and the server's list, at start
 * and on tab change. In a JVM of its own, so the start sees a server that already holds a project.
 */
public class ServerTabsTest {

	@Test
	public void tabsShowEachProjectsStateAtStartAndOnTabChange() throws Exception {
		server = GeometraTestSupport.tempDir("server");
		// another computer has uploaded Vagn
		assertTrue(new File(server, "Vagn").mkdir() && new File(server, "Vagn/Vagn.geo").createNewFile());
		start();
		waitFor(() -> contains(serverList, "Vagn") && projects.getStatus("Vagn") == ProjectStatus.NEED_DOWNLOAD);

		createProject("Tak");
		showTab(1);
		waitFor(() -> projects.getStatus("Tak") == ProjectStatus.NEED_UPLOAD);
		upload("Tak", "Don't save");
		showTab(2);
		waitFor(() -> contains(serverList, "Tak") && projects.getStatus("Tak") == ProjectStatus.DO_NOTHING);

		// Synchronize marks the project and raises its version
		select(projectList, "Tak");
		popup(projectList, "Synchronize");
		waitFor(() -> projects.getStatus("Tak") == ProjectStatus.NEED_UPLOAD);
		assertTrue(VersionTrackerFactory.loadVersionTracker(new File(saveA, "Tak").getPath()).isSynchronized());
	}
}
