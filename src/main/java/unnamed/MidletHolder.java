package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Keeps the running MIDlet so that screens can reach its Display. */
public final class MidletHolder {

    private static MIDlet midlet;

    private MidletHolder() {
    }

    public static void set(MIDlet m) {
        midlet = m;
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }
}
