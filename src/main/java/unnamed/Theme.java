package unnamed;

/** The page colours that HTML without colours of its own falls back to; PageView takes them from Settings. */
public final class Theme {

    public static int defaultTextColor = Settings.colorForeground;
    public static int defaultBackgroundColor = Settings.colorBackground;

    private Theme() {
    }

    static void load() {
        defaultTextColor = Settings.colorForeground;
        defaultBackgroundColor = Settings.colorBackground;
    }
}
