package unnamed;

/** The reader's settings, held while the MIDlet runs. */
public final class Settings {

    /** The password that opens the main screen. */
    public static String password = "1234";

    public static int colorForeground = 0x000000;
    public static int colorForeground2 = 0x0000C0;
    public static int colorBackground = 0xFFFFFF;
    public static int colorUnderline = 0x0000FF;
    public static int colorIndicator = 0xFF8000;

    private Settings() {
    }
}
