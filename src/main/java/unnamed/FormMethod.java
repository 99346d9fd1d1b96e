package unnamed;

/** How an HTML form is sent. */
public final class FormMethod {

    public static final FormMethod DEFAULT = new FormMethod("get");

    final String name;

    private FormMethod(String name) {
        this.name = name;
    }
}
