package unnamed;

/** Text on a page, a link's text when link is set. */
public final class TextElement {

    final String text;
    final String link;
    int color = Theme.defaultTextColor;

    public TextElement(String text) {
        this(text, null);
    }

    public TextElement(String text, String link) {
        this.text = text;
        this.link = link;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
