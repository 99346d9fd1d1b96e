/*
 * Starts the reader MIDlet afresh in each test and drives its password form. Exit quits, three
 * wrong passwords count down and leave only Exit, and the stored password opens the main screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Reader.await;
import static unnamed.Reader.press;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ismyway.anyview.Anyview;

import harness.Emulator;

/** The MIDlet opens on the password form, which lets the right password in and locks after three misses. */
public class GateTest {

	private static void awaitQuit() throws InterruptedException {
		// Quitting shows as the current MIDlet no longer being an Anyview.
		Emulator.waitUntil("quit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Anyview));
	}

	@Test
	public void startShowsPasswordFormAndExitQuits() throws Exception {
		Emulator.start("com.ismyway.anyview.Anyview");
		press(await(PasswordForm.class), "Exit");
		awaitQuit();
	}

	@Test
	public void wrongPasswordsLockTheFormAndTheRightOneOpensMainScreen() throws Exception {
		Emulator.start("com.ismyway.anyview.Anyview");
		PasswordForm form = await(PasswordForm.class);
		// After each miss the message shows the tries left: 2, 1, then 0.
		for (int left = 2; left >= 0; left--) {
			((TextField) form.get(0)).setString("wrong");
			press(form, "OK");
			assertEquals("invalid password!(" + left + ")", ((StringItem) form.get(1)).getText());
		}
		assertEquals(1, Reader.commands(form).size());
		assertEquals("Exit", ((Command) Reader.commands(form).get(0)).getLabel());
		press(form, "Exit");
		awaitQuit();

		press(Reader.logIn(), "Exit");
		awaitQuit();
	}
}
