package unnamed;

/** A named place in a page ("#name"); it shows nothing. */
public final class AnchorElement {

    final String name;

    public AnchorElement(String name) {
        this.name = name;
    }
}
