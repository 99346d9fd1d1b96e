/*
 * Keeps the rows in a Vector with a selected index, position, and the first visible row, top.
 * setPosition clamps the selection and scrolls top just enough to keep it on screen, and moveUp
 * and moveDown wrap through it. paint draws only the rows from top that fit in the given height,
 * highlighting the selected one and putting an icon before the name when the row has one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling list of Item rows with one selected row; moving past either end wraps. The page's
 * fetch threads rebuild it while the canvas paints it, so its methods are synchronized.
 */
public final class ItemList {

	private final Vector items;

	private final int height;

	private final int rowHeight;

	private final int iconSize;

	private int hGap;

	private int vGap;

	private int position;

	private int top;

	public ItemList(int height, int rowHeight, int iconSize) {
		this.height = height;
		this.rowHeight = rowHeight;
		this.iconSize = iconSize;
		items = new Vector();
	}

	/** A copy of the rows as they are now, for the slide. */
	public ItemList(ItemList copy) {
		// Copies under the source's lock so a fetch thread cannot change the rows mid-copy; the
		// Item objects themselves are shared, not duplicated.
		synchronized (copy) {
			height = copy.height;
			rowHeight = copy.rowHeight;
			iconSize = copy.iconSize;
			hGap = copy.hGap;
			vGap = copy.vGap;
			position = copy.position;
			top = copy.top;
			items = new Vector(copy.items.size());
			for (int i = 0; i < copy.items.size(); i++) {
				items.addElement(copy.items.elementAt(i));
			}
		}
	}

	public synchronized void setSpacing(int h, int v) {
		hGap = h;
		vGap = v;
	}

	public synchronized void paint(Graphics g, int x, int y, int w, int h, boolean dirty) {
		Font font = Resources.fonts[Resources.fontIndex[0]];
		int step = rowHeight + vGap;
		// Rows drawn are h divided by the row step, rounded down: h 100 with step 22 draws 4 rows
		// from top, or fewer near the end of the list.
		int end = Math.min(items.size(), top + h / step);
		g.setFont(font);
		for (int i = top; i < end; i++) {
			Item item = (Item) items.elementAt(i);
			int rowY = y + (i - top) * step;
			if (i == position) {
				g.setColor(0x3070C0);
				g.fillRect(x, rowY, w, rowHeight);
			}
			int textX = x + hGap;
			Image icon = item.getFirst() == null ? null : item.getFirst().getImage();
			if (icon != null) {
				g.drawImage(icon, textX, rowY + (rowHeight - iconSize) / 2, Graphics.TOP
						| Graphics.LEFT);
				textX += iconSize + hGap;
			}
			g.setColor(i == position ? 0xFFFFFF : 0x202020);
			g.drawString(item.getName(), textX, rowY + (rowHeight - font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public synchronized int getPosition() {
		return position;
	}

	public synchronized void setPosition(int p) {
		// Clamps into 0..size-1; an empty list gives min(p, -1) and then 0.
		position = Math.max(0, Math.min(p, items.size() - 1));
		// Visible rows come from the constructor's height, with at least one. Height 100,
		// rowHeight 20 and vGap 2 give 4 rows, so selecting 6 with top 0 moves top to 3.
		int rows = Math.max(1, height / (rowHeight + vGap));
		if (position < top) {
			top = position;
		} else if (position >= top + rows) {
			top = position - rows + 1;
		}
	}

	public synchronized int getLength() {
		return items.size();
	}

	public synchronized void moveUp() {
		if (items.size() > 0) {
			setPosition(position == 0 ? items.size() - 1 : position - 1);
		}
	}

	public synchronized void moveDown() {
		if (items.size() > 0) {
			setPosition(position == items.size() - 1 ? 0 : position + 1);
		}
	}

	/** The selected row; null when the list is empty. */
	public synchronized Item getSelected() {
		return items.isEmpty() ? null : (Item) items.elementAt(position);
	}

	public synchronized void clear() {
		items.removeAllElements();
		position = 0;
		top = 0;
	}

	public synchronized void append(Item item) {
		items.addElement(item);
	}
}
