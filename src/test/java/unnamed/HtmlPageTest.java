/*
 * Writes HTML into e/page.html, opens it through the main screen's path box, and inspects the
 * parsed view: title, colours, content blocks, elements and painted pixels. Each open returns to
 * the main screen before handing back the view, whose parsed blocks stay readable. The later tests
 * check charset choice, entities, quoting, skipped script and style, a bad path and whitespace,
 * mostly through the text of TextElements alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Reader.await;
import static unnamed.Reader.press;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;

/** An HTML file that the user names, parsed and shown; then the rules the parser rests on. */
public class HtmlPageTest {

	private static MainScreen main;

	@BeforeClass
	public static void logIn() throws Exception {
		main = Reader.logIn();
		new File(Emulator.fileSystemRoot(), "e").mkdirs();
	}

	/** Opens the path through the main screen, then goes back to it. */
	private static PageView open(String path) throws Exception {
		// Row 0 of the main screen asks for a path in a TextBox.
		Reader.select(main, 0);
		TextBox box = await(TextBox.class);
		box.setString(path);
		press(box, "OK");
		PageView view = await(PageView.class);
		// Back from the page returns to the path box, and Back again to the main screen, so every
		// open starts from the same place.
		press(view, "Back");
		press(await(TextBox.class), "Back");
		await(MainScreen.class);
		return view;
	}

	private static PageView open(byte[] page) throws Exception {
		Files.write(new File(Emulator.fileSystemRoot(), "e/page.html").toPath(), page);
		return open("file:///e/page.html");
	}

	private static String text(PageView view) {
		StringBuilder text = new StringBuilder();
		for (Object block : view.blocks) {
			for (Object e : ((ContentBlock) block).elements) {
				// Only TextElement text counts; fields, buttons, images and separators add
				// nothing.
				text.append(e instanceof TextElement ? ((TextElement) e).text : "");
			}
		}
		return text.toString();
	}

	@Test
	public void namedFileShowsItsPage() throws Exception {
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(Emulator.fileSystemRoot(), "e/pic.png"));
		PageView view = open(("<html><head><title>Test &amp; Page</title></head><body bgcolor=\"#FFFFEE\">"
				+ "<p>Hello <font color=\"#FF0000\">red</font> <a href=\"next.html\">next</a></p><hr size=\"3\" color=\"#00FF00\">"
				+ "<p align=\"center\">Middle</p><table><tr><td align=\"right\" bgcolor=\"#00FFFF\">Cell</td></tr></table>"
				+ "<img src=\"pic.png\"><input type=\"text\" name=\"q\" value=\"abc\" size=\"10\"><input type=\"submit\" value=\"Go\">"
				+ "</body></html>").getBytes("GBK"));
		assertEquals("Test & Page", view.getTitle());
		assertEquals(0xFFFFEE, view.backgroundColor);
		StringBuilder seen = new StringBuilder();
		for (Object b : view.blocks) {
			ContentBlock block = (ContentBlock) b;
			// Alignments 4, 1 and 8 are MIDP's Graphics.LEFT, HCENTER and RIGHT; colours print in
			// hex without leading zeros, so 0x00FFFF shows as ffff.
			seen.append('<').append(block.alignment).append(' ').append(Integer.toHexString(block.backgroundColor)).append('>');
			for (Object e : block.elements) {
				if (e instanceof TextElement) {
					TextElement t = (TextElement) e;
					seen.append(t.text).append(Integer.toHexString(t.color)).append(t.link == null ? "" : "->" + t.link);
				} else if (e instanceof SeparatorElement) {
					seen.append("hr").append(((SeparatorElement) e).size).append(((SeparatorElement) e).color);
				} else if (e instanceof TextField) {
					seen.append(((TextField) e).name).append('=').append(((TextField) e).value);
				} else if (e instanceof ButtonElement) {
					seen.append('[').append(((ButtonElement) e).label).append(']');
				} else if (e instanceof ImageElement) {
					seen.append("img").append(((ImageElement) e).image.getWidth());
				}
				seen.append('|');
			}
		}
		// The first block begins with a size-1 separator whose colour is null; the hr's colour is
		// appended in decimal, 65280 being 0x00FF00.
		assertEquals("<4 ffffff>hr1null|Hello 0|redff0000|next0->next.html|hr365280|<1 ffffff>Middle0|"
				+ "<8 ffff>Cell0|<4 ffffff>img4|q=abc|[Go]|", seen.toString());

		Image screen = Image.createImage(view.getWidth(), view.getHeight());
		view.paint(screen.getGraphics());
		int[] pixels = new int[view.getWidth() * view.getHeight()];
		screen.getRGB(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		// The top-left pixel takes the body colour, and some pixel has the underline colour, drawn
		// for the link.
		assertEquals(0xFFFFEE, pixels[0] & 0xFFFFFF);
		assertTrue(IntStream.of(pixels).anyMatch(p -> (p & 0xFFFFFF) == Settings.colorUnderline));
	}

	@Test
	public void charsetIsUtf8AfterBomGbkWithoutOneOrTheMetaCharset() throws Exception {
		byte[] utf8 = "<p>\u4e2d\u6587</p>".getBytes("UTF-8");
		byte[] bom = new byte[utf8.length + 3];
		bom[0] = (byte) 0xEF;
		bom[1] = (byte) 0xBB;
		bom[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, bom, 3, utf8.length);
		// UTF-8 follows a byte-order mark EF BB BF, GBK applies when there is neither mark nor
		// meta charset, and a meta charset decides otherwise.
		assertEquals("\u4e2d\u6587", text(open(bom)));
		assertEquals("\u4e2d\u6587", text(open("<p>\u4e2d\u6587</p>".getBytes("GBK"))));
		assertEquals("\u4e2d\u6587", text(open("<meta charset=\"utf-8\"><p>\u4e2d\u6587</p>".getBytes("UTF-8"))));
		// A meta charset of unicode on UTF-8 bytes still gives the right text and title.
		PageView unicode = open("<meta charset=\"unicode\"><title>Uni</title><body><p>\u4e2d\u6587</p>".getBytes("UTF-8"));
		assertEquals("\u4e2d\u6587", text(unicode));
		assertEquals("Uni", unicode.getTitle());
	}

	@Test
	public void entitiesAreDecoded() throws Exception {
		// Named entities, &nbsp; as a plain space, &copy; as (c), and a hex character reference.
		assertEquals("<a> & \"q\" (c) x y \u4e2d.", text(open("<p>&lt;a&gt; &amp; &quot;q&quot; &copy; x&nbsp;y &#x4E2D;.</p>".getBytes("GBK"))));
	}

	@Test
	public void quotedValuesKeepTheOtherQuoteAndSpaces() throws Exception {
		PageView view = open("<input type=\"text\" name=\"q\" value=\"Bob's car\"><input type='submit' value='Say \"hi\"'>".getBytes());
		ContentBlock block = (ContentBlock) view.blocks.elementAt(0);
		// The field and the button are the block's first two elements; each value keeps the other
		// kind of quote and its spaces.
		assertEquals("Bob's car", ((TextField) block.elements.elementAt(0)).value);
		assertEquals("Say \"hi\"", ((ButtonElement) block.elements.elementAt(1)).label);
	}

	@Test
	public void scriptAndStyleAreSkipped() throws Exception {
		// The > inside the script does not end it; script and style bodies add no text.
		assertEquals("abc", text(open("<p>a<script>if (1 > 0) x();</script>b<style>p { }</style>c</p>".getBytes())));
	}

	@Test
	public void pathThatIsNoUrlShowsNotice() throws Exception {
		// A path with no URL scheme shows this notice as the page text.
		assertEquals("not valid url!", text(open("e/page.html")));
	}

	@Test
	public void whitespaceRunsCollapse() throws Exception {
		assertEquals("a b c d", text(open("<p>a   b\t\tc\n d</p>".getBytes())));
	}
}
