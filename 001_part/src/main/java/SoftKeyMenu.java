import javax.microedition.lcdui.Graphics;

/** SKELETON (helper 3). */
public final class SoftKeyMenu {
	public void setListener(Page listener) {}
	public void setSoftKey(KeyAction keys, String label) {}
	public boolean isActive() { return false; }
	public void setActive(boolean active) {}
	public void up() {}
	public void down() {}
	public KeyAction current() { return null; }
	public boolean open() { return false; }
	public void select() {}
	public void collapse() {}
	public void paint(Graphics g, int width, int height) {}
}
