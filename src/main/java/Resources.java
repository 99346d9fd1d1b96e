import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Layout, fonts and art for the screen size. The art is blank placeholder images of the sizes
 * the layout needs.
 */
public final class Resources {

	/** [5] list x, [6] list y, [7] list width, [8] list height, [9] row height, [10] icon size. */
	public static int[] layout = new int[11];
	public static int[] scrollLayout = new int[6];
	public static int[] scrollBarLayout = new int[3];
	/** The scroll bar's track and thumb. */
	public static Image scrollTrack;
	public static Image scrollThumb;
	public static PixelBitmap popupBitmap;
	public static PixelBitmap slideBitmap;
	public static Font[] fonts;
	public static int[] fontIndex = { 0 };
	public static int[] fontHeights;
	public static Image prevIcon;
	public static Image nextIcon;
	public static Image markIcon;
	public static Image bgImage;
	public static Image defaultImage;
	public static String[] softKeyLabels = { "菜单", "返回" };

	public static void init(int width, int height) {
		fonts = new Font[] { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };
		fontHeights = new int[] { fonts[0].getHeight() };
		int bar = width < 200 ? 24 : 30;
		layout[5] = 0;
		layout[6] = bar;
		layout[7] = width - 6;
		layout[8] = height - 2 * bar;
		layout[9] = fontHeights[0] + 4;
		layout[10] = 8;
		scrollBarLayout[2] = width - 5;
		scrollTrack = Image.createImage(4, 8);
		scrollThumb = Image.createImage(4, 16);
		popupBitmap = new PixelBitmap(Math.min(200, width - 16), 4 * fontHeights[0], 0xE0204060);
		slideBitmap = new PixelBitmap(width, 1, 0);
		prevIcon = Image.createImage(layout[10], layout[10]);
		nextIcon = Image.createImage(layout[10], layout[10]);
		markIcon = Image.createImage(layout[10], layout[10]);
		bgImage = Image.createImage(width, height);
	}
}
