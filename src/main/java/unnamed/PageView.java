/*
 * Draws a parsed page on a Canvas, with the title centred over a rule and then each block in
 * order. Every paint runs layout again on each block: text is broken with fit, other elements are
 * sized with size, and each line is as tall as its tallest piece. Pieces sit on the line's bottom
 * edge, and paintPiece draws them. paint records the full content height in pageHeight, and
 * keyPressed uses it to clamp scrolling and paint uses it to size the indicator bar. Any command
 * goes back through Navigator.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Shows a parsed page: its title, then its blocks, scrolled with up and down. */
public final class PageView extends Canvas implements CommandListener {

    /**
     * The anchor for text and images drawn from a piece's top-left corner.
     */
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /** The page background; the body's bgcolor sets it. */
    public int backgroundColor;

    /** The images loaded for this page, by URL. */
    public final Hashtable imageContext = new Hashtable();

    /**
     * The blocks in drawing order. addBlock appends to it and asks for a repaint.
     */
    final Vector blocks = new Vector();

    private final Font font = Font.getDefaultFont();
    /**
     * How many pixels of content sit above the screen top; 0 shows the page from its start.
     */
    private int scroll;
    /**
     * Set only by paint, so keyPressed clamps against the last painted height, which is 0 before
     * the first paint.
     */
    private int pageHeight;

    public PageView() {
        // Reloaded before the background is read, so both this view and the block test in
        // paintBlock use the current Settings colours.
        Theme.load();
        backgroundColor = Settings.colorBackground;
        addCommand(new Command(Messages.get("Back"), Command.BACK, 1));
        setCommandListener(this);
    }

    public void addBlock(ContentBlock block) {
        blocks.addElement(block);
        repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        Navigator.back();
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP) {
            // Moves by half a screen and never past the top. With a height of 200 and scroll 50,
            // this gives max(0, -50) = 0.
            scroll = Math.max(0, scroll - getHeight() / 2);
        } else if (action == DOWN) {
            // With pageHeight 500, height 200 and scroll 250, this gives min(300, 350) = 300,
            // which is the last full screen. When the page is shorter than the screen, the min is
            // negative and max holds the scroll at 0.
            scroll = Math.max(0, Math.min(pageHeight - getHeight(), scroll + getHeight() / 2));
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        g.setFont(font);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, getHeight());
        // Drawing starts above the screen by the scroll amount, so content scrolled off the top is
        // clipped rather than moved.
        int y = -scroll;
        if (getTitle() != null) {
            g.setColor(Settings.colorForeground2);
            g.drawString(getTitle(), width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
            g.setColor(Settings.colorIndicator);
            g.drawLine(0, y, width, y);
            // Leaves a 2-pixel gap under the rule before the first block.
            y += 2;
        }
        for (int i = 0; i < blocks.size(); i++) {
            y = paintBlock(g, (ContentBlock) blocks.elementAt(i), y, width);
        }
        // Adding scroll back gives the content height, which does not depend on where the page is
        // scrolled.
        pageHeight = y + scroll;
        if (pageHeight > getHeight()) {
            g.setColor(Settings.colorIndicator);
            // The bar's top and length are scaled by screen/page. With a height of 200, pageHeight
            // 800 and scroll 300, the top is 75 and the length 50, in integer pixels.
            g.fillRect(width - 3, scroll * getHeight() / pageHeight, 3, getHeight() * getHeight() / pageHeight);
        }
    }

    private int paintBlock(Graphics g, ContentBlock block, int y, int width) {
        Vector lines = layout(block, width);
        int[] heights = new int[lines.size()];
        int total = 0;
        for (int i = 0; i < heights.length; i++) {
            Vector line = (Vector) lines.elementAt(i);
            // A line with no pieces, such as the one between two newlines, still takes one font
            // height, so blank lines show.
            heights[i] = line.isEmpty() ? font.getHeight() : 0;
            for (int j = 0; j < line.size(); j++) {
                heights[i] = Math.max(heights[i], size(line, j)[1]);
            }
            total += heights[i];
        }
        // The block background covers all of its lines, but only when it differs from the theme
        // default, which paint has already filled.
        if (block.backgroundColor.intValue() != Theme.defaultBackgroundColor) {
            g.setColor(block.backgroundColor.intValue());
            g.fillRect(0, y, width, total);
        }
        for (int i = 0; i < heights.length; i++) {
            Vector line = (Vector) lines.elementAt(i);
            int lineWidth = 0;
            for (int j = 0; j < line.size(); j++) {
                lineWidth += size(line, j)[0];
            }
            // Alignment 1 centres the line, 8 puts it against the right edge, and any other value
            // puts it at the left. For example, centring a 100-pixel line in 240 starts it at x =
            // 70.
            int x = block.alignment == 1 ? (width - lineWidth) / 2 : block.alignment == 8 ? width - lineWidth : 0;
            for (int j = 0; j < line.size(); j++) {
                Object[] piece = (Object[]) line.elementAt(j);
                int[] size = (int[]) piece[2];
                // The piece's top is the line bottom minus its own height, so shorter pieces line
                // up at the bottom.
                paintPiece(g, piece[0], (String) piece[1], x, y + heights[i] - size[1], size);
                x += size[0];
            }
            y += heights[i];
        }
        return y;
    }

    private static int[] size(Vector line, int index) {
        return (int[]) ((Object[]) line.elementAt(index))[2];
    }

    /** The block's lines: each a Vector of pieces {element, text or null, {width, height}}. */
    private Vector layout(ContentBlock block, int width) {
        Vector lines = new Vector();
        // Starts with one open line. x counts the pixels already used on the last line.
        lines.addElement(new Vector());
        int x = 0;
        for (int i = 0; i < block.elements.size(); i++) {
            Object element = block.elements.elementAt(i);
            if (element instanceof TextElement) {
                String text = ((TextElement) element).text;
                int start = 0;
                while (start < text.length()) {
                    char c = text.charAt(start);
                    // A newline opens a new line. A space at the very start of a line is dropped,
                    // so wrapped lines do not begin indented.
                    if (c == '\n' || (c == ' ' && x == 0)) {
                        if (c == '\n') {
                            lines.addElement(new Vector());
                            x = 0;
                        }
                        start++;
                        continue;
                    }
                    int end = fit(text, start, width - x);
                    // Nothing fits in the room left beside earlier pieces, so the same text is
                    // retried from the start of a new line.
                    if (end == start && x > 0) {
                        lines.addElement(new Vector());
                        x = 0;
                        continue;
                    }
                    // At least one character is taken even if it is wider than the view, so the
                    // loop always moves on.
                    end = Math.max(end, start + 1);
                    String part = text.substring(start, end);
                    int[] size = {font.stringWidth(part), font.getHeight()};
                    ((Vector) lines.lastElement()).addElement(new Object[] {element, part, size});
                    x += size[0];
                    start = end;
                    // Text remains that is not at a newline, so the line is full and the rest
                    // wraps.
                    if (start < text.length() && text.charAt(start) != '\n') {
                        lines.addElement(new Vector());
                        x = 0;
                    }
                }
            } else {
                int[] size = size(element, width);
                if (size == null) {
                    // Elements with no size, such as hidden fields and images not loaded, take no
                    // space.
                    continue;
                }
                boolean ownLine = element instanceof SeparatorElement;
                // A separator always starts a line, and any other element wraps when it would
                // overflow; neither wraps on an empty line.
                if ((ownLine || x + size[0] > width) && x > 0) {
                    lines.addElement(new Vector());
                    x = 0;
                }
                ((Vector) lines.lastElement()).addElement(new Object[] {element, null, size});
                x += size[0];
                if (ownLine) {
                    lines.addElement(new Vector());
                    x = 0;
                }
            }
        }
        // A block that ends with a newline or a separator would leave an empty last line, and that
        // line would add a blank font height.
        if (((Vector) lines.lastElement()).isEmpty()) {
            lines.removeElementAt(lines.size() - 1);
        }
        return lines;
    }

    /** The end of the longest part of the line from start that fits in room, broken after a space if it can. */
    private int fit(String text, int start, int room) {
        int stop = text.indexOf('\n', start);
        // The search stops at the next newline, or at the end of the text when there is none.
        stop = stop < 0 ? text.length() : stop;
        int end = start;
        // Grows the part one character at a time while its width stays within room.
        while (end < stop && font.substringWidth(text, start, end + 1 - start) <= room) {
            end++;
        }
        int space = text.lastIndexOf(' ', end);
        // When the part stops before the end of the line and a space follows start, the break goes
        // after the last such space. The search includes index end, so in "ab cd", when only "ab"
        // fits, end is 2, the space is at 2, and 3 is returned with the space. With no space after
        // start, the word is cut mid-way.
        return end < stop && space > start ? space + 1 : end;
    }

    /** The size of a piece that is no text, or null when it shows nothing. */
    private int[] size(Object element, int width) {
        if (element instanceof SeparatorElement) {
            // Full width, with 1 pixel above and below the rule's size lines.
            return new int[] {width, ((SeparatorElement) element).size + 2};
        } else if (element instanceof ImageElement && ((ImageElement) element).image != null) {
            return new int[] {((ImageElement) element).image.getWidth(), ((ImageElement) element).image.getHeight()};
        } else if (element instanceof TextField && ((TextField) element).visible) {
            // The width is columns times the width of '0', plus 4 for the border, and never wider
            // than the view. For example, 10 columns at 6 pixels give 64.
            return new int[] {Math.min(width, ((TextField) element).columns * font.charWidth('0') + 4),
                    font.getHeight() + 4};
        } else if (element instanceof ButtonElement) {
            // 8 pixels around the label; paintPiece draws it 4 pixels in.
            return new int[] {font.stringWidth(((ButtonElement) element).label) + 8, font.getHeight() + 4};
        }
        return null;
    }

    private void paintPiece(Graphics g, Object element, String text, int x, int y, int[] size) {
        // Set first, so elements without their own colour, such as a separator whose color is
        // null, draw in the theme text colour.
        g.setColor(Theme.defaultTextColor);
        if (element instanceof TextElement) {
            TextElement t = (TextElement) element;
            g.setColor(t.color);
            g.drawString(text, x, y, TOP_LEFT);
            if (t.link != null) {
                g.setColor(Settings.colorUnderline);
                // A link's underline is the piece's bottom pixel row.
                g.drawLine(x, y + size[1] - 1, x + size[0] - 1, y + size[1] - 1);
            }
        } else if (element instanceof SeparatorElement) {
            SeparatorElement rule = (SeparatorElement) element;
            if (rule.color != null) {
                g.setColor(rule.color.intValue());
            }
            g.setStrokeStyle(rule.style == 1 ? Graphics.DOTTED : Graphics.SOLID);
            for (int i = 0; i < rule.size; i++) {
                g.drawLine(x, y + 1 + i, x + size[0] - 1, y + 1 + i);
            }
            // Restores the solid stroke so later drawing is not dotted.
            g.setStrokeStyle(Graphics.SOLID);
        } else if (element instanceof ImageElement) {
            g.drawImage(((ImageElement) element).image, x, y, TOP_LEFT);
        } else if (element instanceof TextField) {
            // The box starts 1 pixel down and is 3 pixels shorter than the piece, inside the 4
            // pixels that size added.
            g.drawRect(x, y + 1, size[0] - 1, size[1] - 3);
            g.drawString(((TextField) element).value, x + 2, y + 2, TOP_LEFT);
        } else if (element instanceof ButtonElement) {
            g.drawRoundRect(x + 1, y + 1, size[0] - 3, size[1] - 3, 6, 6);
            g.drawString(((ButtonElement) element).label, x + 4, y + 2, TOP_LEFT);
        }
    }
}
