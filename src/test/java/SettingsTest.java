/*
 * Checks persistence across two JVMs. start runs main in a child JVM with the same user.home and
 * class path; that run checks the defaults, changes two settings and leaves through the app's key
 * handling. start then launches the emulator here with file-backed record stores, so the tests see
 * what the child saved.
 */
import static org.junit.Assert.*;

import org.junit.*;

import harness.Emulator;

/** Settings: what one run saves at exit the next run loads; the record stores' never-written rule. */
public class SettingsTest {

	static int firstRun;

	/** The first run, in its own JVM: defaults and the upgrade, then new settings saved at exit. */
	public static void main(String[] args) {
		Emulator.start("KuGouPlayer", "--rms", "file");
		// The exit status tells the parent whether the first run saw volume 50, path / and version
		// 205.
		boolean fresh = AppState.volume == 50 && AppState.browsePath.equals("/") && AppUtil.version == 205;
		AppState.volume = 77;
		AppState.browsePath = "e:/音乐/";
		KuGouPlayer.canvas.handleKey(70);
		System.exit(fresh ? 0 : 1);
	}

	@BeforeClass
	public static void start() throws Exception {
		// Touching Emulator runs its static cleanup here before the child starts, so both runs use
		// a freshly emptied folder.
		Emulator.fileSystemRoot();
		firstRun = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"), "-cp",
				System.getProperty("java.class.path"), "SettingsTest").inheritIO().start().waitFor();
		Emulator.start("KuGouPlayer", "--rms", "file");
	}

	@Test
	public void theNextRunLoadsTheSavedSettingsAndSkipsTheUpgrade() {
		assertEquals(0, firstRun);
		assertEquals(77, AppState.volume);
		assertEquals("e:/音乐/", AppState.browsePath);
		assertEquals(0, AppUtil.version);
	}

	@Test
	public void aStoreHoldingOnlyItsMarkerWasNeverWritten() throws Exception {
		RecordHandle h = new RecordHandle("test");
		assertTrue(h.open(4));
		assertEquals(1, h.store.getNumRecords());
		assertEquals(0, h.getInt(3));
		assertNull(h.getChars(1));
		// Writing record 3 grows the store from its one marker record to four, and a value above
		// int range, 2^40, must come back whole.
		h.setLong(3, 1L << 40);
		assertEquals(4, h.store.getNumRecords());
		assertEquals(1L << 40, h.getLong(3));
		assertFalse(h.getBoolean(2));
		h.setChars(1, "音乐".toCharArray());
		assertEquals("音乐", new String(h.getChars(1)));
		RecordHandle again = new RecordHandle("test");
		assertTrue(again.open(4));
		assertEquals(4, again.store.getNumRecords());
	}
}
