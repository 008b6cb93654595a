/* Stand-in for the maker's library enum se.norvetra.network2.ApplicationType: the program a client
 * signs in as. */
package se.norvetra.network2;

public enum ApplicationType {
	Geometra
}
