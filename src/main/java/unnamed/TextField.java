package unnamed;

/** An HTML input field of a page (text or hidden). */
public final class TextField {

    final int columns;
    final String value;
    public String name;
    public boolean visible = true;

    public TextField(int columns, String value) {
        this.columns = columns;
        this.value = value;
    }
}
