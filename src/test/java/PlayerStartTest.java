/*
 * Starts the MIDlet once against the local ringtone server. It checks, on the shared canvas, that
 * keys wait while paused and that the menu's exit saves the volume to a record store. It also
 * checks that constructing the MIDlet derives the model, platform type and jpPhone from the
 * microedition.platform property. Name order runs a_ first, since b_ overwrites those static
 * fields with each new instance.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.*;
import org.junit.runners.MethodSorters;

import harness.Emulator;
import ringtone.RingtoneServer;

/** Start: the main screen running the ringtone page until exit, and the platform branches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerStartTest {

	static MainCanvas c;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort",
				"" + RingtoneServer.start(0, "stubs/ringtones.txt").getAddress().getPort());
		new File(Emulator.fileSystemRoot(), "e:").mkdirs();
		Emulator.start("KuGouPlayer");
		c = KuGouPlayer.canvas;
	}

	/**
	 * No sleep after the key here; callers poll for the effect instead.
	 */
	static void key(int code) {
		c.keyPressed(code);
		c.keyReleased(code);
	}

	@Test
	public void a_runsThePageUntilExitSavesTheSettings() throws Exception {
		// MicroEmulator's device names the platform "MicroEmulator-2.0": the fallback branch.
		assertEquals(4, AppState.platformType);
		assertEquals("SE_JP6", AppUtil.model);
		Emulator.waitUntil("shown", () -> KuGouPlayer.display.getCurrent() == c);
		RingtoneOrderPage page = c.page;
		Emulator.waitUntil("main list", () -> page.getState() == 1 && page.getList().getLength() > 20);
		key(c.getKeyCode(Canvas.DOWN));
		Emulator.waitUntil("cursor down", () -> page.getList().getPosition() == 1);
		// While paused, a DOWN press leaves the cursor at 1; after resume it reaches 2, so the key
		// is handled on the next tick.
		c.pause();
		key(c.getKeyCode(Canvas.DOWN));
		Thread.sleep(300);
		assertEquals(1, page.getList().getPosition());
		c.resume();
		Emulator.waitUntil("tick again", () -> page.getList().getPosition() == 2);
		key(-6);
		Emulator.waitUntil("menu", () -> AppState.softKeys.isActive());
		c.paint(Image.createImage(c.getWidth(), c.getHeight()).getGraphics());
		key(c.getKeyCode(Canvas.UP));
		Emulator.waitUntil("退出", () -> "退出".equals(AppState.softKeys.current().getLabel()));
		// Volume 33 is set just before 退出 is chosen, and record 1 of the kugou_player store must
		// then hold 33.
		AppState.volume = 33;
		key(c.getKeyCode(Canvas.FIRE));
		Emulator.waitUntil("saved", () -> {
			RecordHandle saved = new RecordHandle("kugou_player");
			return saved.open(14) && saved.getInt(1) == 33;
		});
	}

	@Test
	public void b_platformBranches() {
		String[] cases = { "SonyEricssonK750i/R1 SE_JP5 1 false", "SonyEricssonK800i/R1 SE_JP6 1 true",
				"Nokia6300/05.00 S40MAX 2 true", "NokiaE71-1/S60 S40MAX 3 true", "- SE_JP6 4 false" };
		// Each row holds the platform string and the expected model, platformType and jpPhone,
		// split on spaces; - clears the property.
		for (String row : cases) {
			String[] f = row.split(" ");
			if (f[0].equals("-")) {
				System.clearProperty("microedition.platform");
			} else {
				System.setProperty("microedition.platform", f[0]);
			}
			new KuGouPlayer();
			assertEquals(row, f[1], AppUtil.model);
			assertEquals(row, Integer.parseInt(f[2]), AppState.platformType);
			assertEquals(row, Boolean.parseBoolean(f[3]), AppState.jpPhone);
		}
	}
}
