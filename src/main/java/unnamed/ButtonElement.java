package unnamed;

/** An HTML button of a page. */
public final class ButtonElement {

    final String label;
    public String name;

    public ButtonElement(String label) {
        this.label = label;
    }
}
