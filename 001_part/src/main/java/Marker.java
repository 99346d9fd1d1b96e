/** SKELETON (helper 3). */
public final class Marker {
	public static void toggle(KeyAction ka) {}
	public static void dispatch(int keyCode, Host host) {}
}
