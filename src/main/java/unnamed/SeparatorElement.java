package unnamed;

/** A horizontal rule, size pixels high; style 1 draws it dotted; color null uses the text colour. */
public final class SeparatorElement {

    public int size;
    public int style;
    public Integer color;

    public SeparatorElement(int size) {
        this.size = size;
    }
}
