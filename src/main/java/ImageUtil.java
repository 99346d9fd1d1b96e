import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

	/**
	 * Draws the image at (x, y) with the anchor, inside the clip (clipX, clipY, clipWidth,
	 * clipHeight), then restores the caller's clip.
	 */
	public static void drawRegion(Graphics g, Image image, int width, int height, int x, int y,
			int unused, int anchor, int clipX, int clipY, int clipWidth, int clipHeight) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(clipX, clipY, Math.min(width, clipWidth), Math.min(height, clipHeight));
		g.drawImage(image, x, y, anchor);
		g.setClip(cx, cy, cw, ch);
	}
}
