package unnamed;

/** The UI strings: the keys are the English texts, shown as they are. */
public final class Messages {

    private Messages() {
    }

    public static String get(String key) {
        return key;
    }
}
