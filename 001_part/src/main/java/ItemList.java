import javax.microedition.lcdui.Graphics;

/** SKELETON (helper 3). */
public final class ItemList {
	public ItemList(int height, int rowHeight, int iconSize) {}
	public ItemList(ItemList copy) {}
	public void setSpacing(int a, int b) {}
	public void paint(Graphics g, int x, int y, int w, int h, boolean dirty) {}
	public int getPosition() { return 0; }
	public void setPosition(int p) {}
	public int getLength() { return 0; }
	public void moveUp() {}
	public void moveDown() {}
	public Item getSelected() { return null; }
	public void clear() {}
	public void append(Item item) {}
}
