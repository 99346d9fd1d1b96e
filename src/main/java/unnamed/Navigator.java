package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/** A stack of screens over MidletHolder.display(): push shows a screen, back returns to the one under it. */
public final class Navigator {

    private static final Vector stack = new Vector();

    private Navigator() {
    }

    /** Shows the screen above the current one; mode is the caller's tag for it and changes nothing here. */
    public static void push(Displayable screen, int mode) {
        if (stack.isEmpty()) {
            stack.addElement(MidletHolder.display().getCurrent());
        }
        stack.addElement(screen);
        MidletHolder.display().setCurrent(screen);
    }

    public static void back() {
        if (stack.size() > 1) {
            stack.removeElementAt(stack.size() - 1);
            MidletHolder.display().setCurrent((Displayable) stack.lastElement());
        }
    }
}
