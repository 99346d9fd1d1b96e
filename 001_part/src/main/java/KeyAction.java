/** SKELETON (helper 3). */
public final class KeyAction {
	public int getCount() { return 0; }
	public boolean isReady() { return false; }
	public int getKeyCode() { return 0; }
}
