import java.util.Vector;

/**
 * An entry of the soft-key menu: a label, the action it hands to the page with its key code, and
 * the entries of its submenu. A key set is an entry with no label whose children are the menu.
 */
public final class KeyAction {

	private final String label;

	private final String action;

	private final int keyCode;

	private final Vector children = new Vector();

	public KeyAction(String label, String action, int keyCode) {
		this.label = label;
		this.action = action;
		this.keyCode = keyCode;
	}

	/** A key set (or submenu) holding the entries in order. */
	public KeyAction(String label, KeyAction[] entries) {
		this(label, null, 0);
		for (int i = 0; i < entries.length; i++) {
			children.addElement(entries[i]);
		}
	}

	public String getLabel() {
		return label;
	}

	public String getAction() {
		return action;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getCount() {
		return children.size();
	}

	public KeyAction get(int index) {
		return (KeyAction) children.elementAt(index);
	}

	public boolean isReady() {
		return action != null;
	}

	/** The "toggle mark" entry's mark is the full-screen setting. */
	public boolean isMarked() {
		return "toggle mark".equals(action) && AppState.fullScreen;
	}
}
