import javax.microedition.lcdui.Font;

/** SKELETON (helper 2). */
public final class CharWidthCache {
	public CharWidthCache(Font font) {}
	public int charWidth(char c) { return 0; }
	public void release() {}
}
