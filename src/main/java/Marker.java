/**
 * Runs the menu entries that the page does not keep: the full-screen mark, and the key codes
 * that reach the host.
 */
public final class Marker {

	public static void toggle(KeyAction ka) {
		AppState.fullScreen = !ka.isMarked();
		AppState.menuChecks[17] = AppState.fullScreen;
	}

	public static void dispatch(int keyCode, Host host) {
		host.handleKey(keyCode);
	}
}
