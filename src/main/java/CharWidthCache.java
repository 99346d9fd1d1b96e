/*
 * Memoizes Font.charWidth in a table keyed by the boxed character, so each distinct character is
 * measured once until release() empties the table; the font is fixed at construction.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A font's character widths, measured once per character.
 */
public final class CharWidthCache {

	private final Font font;

	private Hashtable widths = new Hashtable();

	public CharWidthCache(Font font) {
		this.font = font;
	}

	public int charWidth(char c) {
		Character key = new Character(c);
		Integer width = (Integer) widths.get(key);
		if (width == null) {
			width = new Integer(font.charWidth(c));
			widths.put(key, width);
		}
		return width.intValue();
	}

	public void release() {
		widths.clear();
	}
}
