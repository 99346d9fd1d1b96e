/*
 * Helpers for the reader tests: wait for a screen of a given type, list and press a screen's
 * commands through its listener via reflection, select list rows, and log in by starting the
 * MIDlet and entering the stored password.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import harness.Emulator;

/** Drives the reader MIDlet as a user does: reads the current screen and presses its commands. */
final class Reader {

	static <T> T await(Class<T> type) throws InterruptedException {
		// Polls until the display's current screen has this type, then reads the current screen
		// again to return it.
		Emulator.waitUntil(type.getSimpleName(), () -> type.isInstance(MidletHolder.display().getCurrent()));
		return type.cast(MidletHolder.display().getCurrent());
	}

	static Vector<?> commands(Displayable screen) throws Exception {
		return (Vector<?>) call(screen, "getCommands");
	}

	static void press(Displayable screen, String label) throws Exception {
		for (Object c : commands(screen)) {
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) call(screen, "getCommandListener")).commandAction((Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/**
	 * The List must itself be the CommandListener; selecting sends it SELECT_COMMAND directly.
	 */
	static void select(List list, int index) {
		list.setSelectedIndex(index, true);
		((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/**
	 * Each call starts a new MIDlet instance before entering Settings.password.
	 */
	static MainScreen logIn() throws Exception {
		Emulator.start("com.ismyway.anyview.Anyview");
		PasswordForm form = await(PasswordForm.class);
		((javax.microedition.lcdui.TextField) form.get(0)).setString(Settings.password);
		press(form, "OK");
		return await(MainScreen.class);
	}

	private static Object call(Displayable screen, String method) throws Exception {
		// Found among Displayable's declared methods and made accessible, so the call works
		// whatever their visibility.
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(screen);
	}
}
