/*
 * Starts the reader: the constructor records the MIDlet for quit and for MidletHolder, and the
 * first startApp shows a PasswordForm. Later startApp calls, as after a pause, leave the current
 * screen in place.
 */
package com.ismyway.anyview;

import javax.microedition.midlet.MIDlet;

import unnamed.MidletHolder;
import unnamed.PasswordForm;

/** The reader's MIDlet: it opens on the password form. */
public final class Anyview extends MIDlet {

    private static Anyview instance;

    private boolean started;

    public Anyview() {
        instance = this;
        MidletHolder.set(this);
    }

    protected void startApp() {
        if (!started) {
            started = true;
            MidletHolder.display().setCurrent(new PasswordForm());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet. */
    public static void quit() {
        // Uses the instance the constructor recorded, so the MIDlet must exist first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
