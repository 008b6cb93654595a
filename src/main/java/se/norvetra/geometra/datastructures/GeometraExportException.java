package se.norvetra.geometra.datastructures;

/**
 * Custom exception for Geometra export errors.
 * 
 */
public class GeometraExportException extends Exception {

	/**
	 * A fixed serial version; change it only when the serialized form is meant to become
	 * incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the cause of the reason.
	 */
	public GeometraExportException(String cause){
		super(cause);
	}
}
