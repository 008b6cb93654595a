/* Stand-in for the maker's library enum se.norvetra.network2.Message: the requests a client sends
 * to the server, spelt as the callers spell them. */
package se.norvetra.network2;

/**
 * The arguments each request takes are listed in ClientThread.
 */
public enum Message {
	KeepAlive,
	GetGeometraProjects,
	GetGeometraVersionTracker,
	GetGeoemtraFilesFromProject,
	GetGeometraCRC,
	GetGeometraFileContent,
	CreateGeometraDirectory,
	SendGeometraFile,
	DeleteGeometraProjects,
	GetVirtualFile,
	ReadFile,
	WriteFile
}
