/*
 * Keeps up to four open menu levels as KeyAction entries, each level with its own cursor, and
 * draws the level shown as a panel above the soft-key bar. The root level comes from setSoftKey.
 * Submenus open one level deeper and collapse back, and select hands the chosen entry to the
 * listening page. Cursor moves wrap around at both ends.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key menu: the key set of the current page, opened from the left soft key, with one
 * level of submenus shown at a time.
 */
public final class SoftKeyMenu {

	private Page listener;

	private String label = "";

	private boolean active;

	/** The open levels, the key set first; depth is the index of the level shown. */
	private final KeyAction[] levels = new KeyAction[4];

	private final int[] cursors = new int[4];

	private int depth;

	public void setListener(Page listener) {
		this.listener = listener;
	}

	public void setSoftKey(KeyAction keys, String label) {
		levels[0] = keys;
		this.label = label;
		toRoot();
	}

	public String getLabel() {
		return label;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		toRoot();
	}

	public void up() {
		int count = levels[depth].getCount();
		// Adding count before subtracting keeps the sum non-negative, so cursor 0 in 5 entries
		// wraps to 4.
		cursors[depth] = (cursors[depth] + count - 1) % count;
	}

	public void down() {
		cursors[depth] = (cursors[depth] + 1) % levels[depth].getCount();
	}

	public KeyAction current() {
		return levels[depth].get(cursors[depth]);
	}

	public boolean open() {
		KeyAction entry = current();
		// Entries without children do not open, and nothing opens once the fourth level is shown.
		if (entry.getCount() == 0 || depth + 1 == levels.length) {
			return false;
		}
		depth++;
		levels[depth] = entry;
		cursors[depth] = 0;
		return true;
	}

	public void select() {
		KeyAction entry = current();
		// The menu returns to the root before the listener runs.
		if ("backto root".equals(entry.getAction())) {
			toRoot();
		}
		listener.handleAction(entry.getAction(), entry);
	}

	public void collapse() {
		// At the root, collapse hides the menu and depth stays 0.
		if (depth == 0) {
			active = false;
		} else {
			depth--;
		}
	}

	/** Draws the open level above the left soft key. */
	public void paint(Graphics g, int width, int height) {
		Font font = Resources.fonts[Resources.fontIndex[0]];
		KeyAction level = levels[depth];
		int row = font.getHeight() + 4;
		int w = width / 2;
		// Each submenu level is drawn 12 pixels to the right of its parent.
		int x = depth * 12;
		// Rows are the font height plus 4: five entries in a 16-pixel font make a 100-pixel panel
		// whose bottom sits layout[6] above the screen bottom.
		int y = height - Resources.layout[6] - row * level.getCount();
		g.setFont(font);
		g.setColor(0x203040);
		g.fillRect(x, y, w, row * level.getCount());
		for (int i = 0; i < level.getCount(); i++) {
			KeyAction entry = level.get(i);
			int top = y + i * row;
			if (i == cursors[depth]) {
				g.setColor(0x3070C0);
				g.fillRect(x, top, w, row);
			}
			g.setColor(0xFFFFFF);
			if (entry.isMarked()) {
				g.drawString("√", x + 2, top + 2, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(entry.getLabel(), x + 16, top + 2, Graphics.TOP | Graphics.LEFT);
			if (entry.getCount() > 0) {
				g.drawString(">", x + w - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
			}
		}
		g.setColor(0xFFFFFF);
		// One less than the fill's width and height keeps the outline inside the filled area.
		g.drawRect(x, y, w - 1, row * level.getCount() - 1);
	}

	private void toRoot() {
		depth = 0;
		cursors[0] = 0;
	}
}
