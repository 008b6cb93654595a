package se.norvetra.geometra.gui.panels;

/**
 * Wrapper for an object together with its index.
 *
 */
public class TreeObject {

	private final int index;
	private final Object ob;
	
	/**
	 * Both values are set once here and never change.
	 */
	public TreeObject(int index, Object ob) {
		this.index = index;
		this.ob = ob;
	}
	
	public int getIndex() { return index; }
	public Object getObject() {return ob; }
}
