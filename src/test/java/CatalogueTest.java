/*
 * Drives the catalogue page through key presses in the emulator, with HTTP proxied to a local
 * server that answers from a generated list file. The tests run in name order and share one app
 * session, one server and the saved files, so each test starts on the screen the one before it
 * left. The server records every request URI in got, holds requests that carry md5 while gate is
 * set, and returns a cut-off body while bad is set.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;

import com.sun.net.httpserver.HttpServer;

import harness.Emulator;
import ringtone.RingtoneServer;

/** The ringtone catalogue page as MainCanvas runs it, against the stand-in ringtone service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatalogueTest {

	/**
	 * Written by the server thread and read by the test, hence the synchronized Vector. asked
	 * clears it after each match.
	 */
	static List<String> got = new Vector<String>();
	/**
	 * Starts closed, so the first main-list request waits until test a releases it. Null lets
	 * every request through.
	 */
	static volatile CountDownLatch gate = new CountDownLatch(1);
	/**
	 * While true, every reply is the 12-byte unfinished list, which the page must treat as a
	 * failure.
	 */
	static volatile boolean bad;
	static String port;
	static int UP, DOWN, LEFT, RIGHT, FIRE;

	@BeforeClass
	public static void start() throws Exception {
		File data = new File(Emulator.fileSystemRoot().getParentFile(), "ringtones.txt");
		StringBuilder text = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/ringtones.txt")), "UTF-8"));
		for (int i = 1; i <= 20; i++) {
			// Twenty extra rows with ids 131 to 150, named X1 to X20 with singer Y. Test b expects
			// "X20 - Y" on the last page.
			text.append("R " + (130 + i) + " 0 000000 X" + i + "|Y|2027-01-01|1.00|\n");
		}
		Files.write(data.toPath(), text.toString().getBytes("UTF-8"));
		RingtoneServer service = new RingtoneServer(data.getPath());
		// Port 0 picks a free loopback port; port keeps it so proxy can switch back after failure
		// tests.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			String uri = x.getRequestURI().toString();
			got.add(uri);
			// Copied once, because release can set gate to null while this request is being
			// served.
			CountDownLatch g = gate;
			if (g != null && uri.contains("md5")) {
				try { g.await(); } catch (InterruptedException e) { }
			}
			if (bad) {
				x.sendResponseHeaders(200, 12);
				x.getResponseBody().write("<list status".getBytes());
				x.close();
			} else {
				service.handle(x);
			}
		});
		server.start();
		port = "" + server.getAddress().getPort();
		proxy(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The app saves its lists under e:/Tunebox/ringtone in the emulator's file root, which
		// file reads.
		new File(Emulator.fileSystemRoot(), "e:").mkdirs();
		Emulator.start("KuGouPlayer");
		Canvas c = KuGouPlayer.canvas;
		// The key codes that the canvas maps to each game action.
		UP = c.getKeyCode(Canvas.UP); DOWN = c.getKeyCode(Canvas.DOWN); LEFT = c.getKeyCode(Canvas.LEFT);
		RIGHT = c.getKeyCode(Canvas.RIGHT); FIRE = c.getKeyCode(Canvas.FIRE);
	}

	static void proxy(String p) { System.setProperty("http.proxyPort", p); }
	static RingtoneOrderPage page() { return KuGouPlayer.canvas.page; }
	static String sel() { return page().getList().getSelected().getName(); }
	static int len() { return page().getList().getLength(); }
	static String menu() { return AppState.softKeys.current().getLabel(); }
	static File file(String f) { return new File(Emulator.fileSystemRoot(), "e:/Tunebox/ringtone/" + f); }
	static void until(String what, BooleanSupplier c) throws Exception { Emulator.waitUntil(what, c); }
	static void hold() { gate = new CountDownLatch(1); }
	static void release() { gate.countDown(); gate = null; }
	/**
	 * Waits for any recorded request containing part, then clears got so the next call sees only
	 * newer requests.
	 */
	static void asked(String part) throws Exception { until(part, () -> got.stream().anyMatch(u -> u.contains(part))); got.clear(); }

	static void key(int... codes) throws Exception {
		for (int code : codes) {
			KuGouPlayer.canvas.keyPressed(code);
			KuGouPlayer.canvas.keyReleased(code);
			// Gives the app 250 ms after each press and release to handle it and repaint.
			Thread.sleep(250);
		}
	}

	/**
	 * The painted colours of the list cursor, the open menu's background and the bottom bar.
	 */
	static final int CURSOR = 0x3070C0, MENU = 0x203040, BAR = 0x204060;

	/** The colour at (x, y) on the emulator's screen as last painted. */
	static int shown(int x, int y) {
		int[] p = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(p, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so the result compares with plain RGB constants.
		return p[0] & 0xFFFFFF;
	}

	/** The middle of row i of a list scrolled to its top. */
	static int row(int i) {
		// Rows are spaced by layout entry 9 plus 2 pixels below the list top at entry 6. The
		// sample point is half an entry-9 into row i.
		return Resources.layout[6] + i * (Resources.layout[9] + 2) + Resources.layout[9] / 2;
	}

	static String md5() throws Exception {
		return PlaylistParser.parse(new FileInputStream(file("main.xml"))).md5;
	}

	@Test
	public void a_firstShowFetchesAndSavesTheMainList() throws Exception {
		// No list is saved yet, so the first request carries an empty md5. It is held, so the page
		// stays in state 0 and neither idle nor failed.
		asked("MusicRing.aspx?targetid=0&md5=");
		assertEquals(0, page().getState());
		assertFalse(page().isIdle() || page().showsFailure());
		release();
		until("main list", () -> page().getState() == 1 && page().isIdle());
		assertEquals(21, len());
		assertEquals("流行金曲", sel());
		// The list file saved after the fetch carries a 32-character md5.
		assertEquals(32, md5().length());
	}

	@Test
	public void b_pagingRowsAndMenuEntries() throws Exception {
		key(UP);
		assertEquals("下一页", sel());
		key(FIRE);
		assertEquals(22, len());
		assertEquals("主打歌14 - 歌手14", sel());
		// Key -6 opens the soft-key menu, as the label checks after it show.
		key(-6);
		assertEquals("翻页", menu());
		key(RIGHT, DOWN);
		assertEquals("下一页", menu());
		key(FIRE);
		// Choosing an entry closes the menu and pages the list.
		assertFalse(AppState.softKeys.isActive());
		assertEquals(6, len());
		key(UP, UP);
		assertEquals("X20 - Y", sel());
		key(-6);
		assertEquals("上一页", menu());
		key(FIRE);
		assertEquals(22, len());
		key(UP, FIRE);
		assertEquals(21, len());
		assertEquals("流行金曲", sel());
		key(-6);
		assertEquals("刷新", menu());
		key(LEFT);
		assertFalse(AppState.softKeys.isActive());
	}

	@Test
	public void c_theScreenFollowsCursorMenuAndEndedFetch() throws Exception {
		until("message gone", () -> KuGouPlayer.canvas.message == null);
		key(DOWN);
		until("cursor drawn", () -> shown(2, row(1)) == CURSOR && shown(2, row(0)) != CURSOR);
		int item = Resources.fontHeights[0] + 4;
		// The menu's top: the screen height less layout entry 6 and three entries, each one font
		// height plus 4 pixels tall.
		int top = KuGouPlayer.canvas.getHeight() - Resources.layout[6] - 3 * item;
		key(-6, DOWN);
		// The cursor on the second entry and the menu colour on the first show the menu opened
		// with its highlight moved.
		until("menu cursor drawn", () -> shown(1, top + item * 3 / 2) == CURSOR && shown(1, top + item / 2) == MENU);
		key(LEFT);
		until("menu closed", () -> shown(1, top + item / 2) != MENU);
		int x = (KuGouPlayer.canvas.getWidth() - Resources.popupBitmap.getWidth()) / 2 + 2;
		// A point 2 pixels inside the centred popup bitmap. It is read before the popup shows, so
		// the test can tell when it covers the point.
		int y = (KuGouPlayer.canvas.getHeight() - Resources.popupBitmap.getHeight()) / 2 + 2;
		int before = shown(x, y);
		hold();
		key(-6, FIRE);
		asked("MusicRing.aspx");
		until("popup", () -> shown(x, y) != before);
		release();
		// Released with the same md5, the reply is unchanged, and the popup goes once the page is
		// idle.
		until("popup gone after unchanged", () -> page().isIdle() && shown(x, y) == before);
		key(UP);
	}

	@Test
	public void d_subListsAndBack() throws Exception {
		hold();
		key(DOWN, DOWN, FIRE);
		asked("Sub/3.aspx?targetid=0&md5=");
		assertFalse(page().isIdle());
		// The held sub-list request leaves the page in state 1 until the reply comes.
		assertEquals(1, page().getState());
		release();
		until("sub list", () -> page().getState() == 2 && page().isIdle());
		assertEquals(2, len());
		assertTrue(file("sub/3.xml").exists());
		// Key -7 returns to the main list with the cursor still on entry 2.
		key(-7);
		assertEquals(1, page().getState());
		assertEquals(2, page().getList().getPosition());
		hold();
		key(FIRE);
		assertEquals(2, page().getState());
		assertEquals(2, len());
		// Opening the saved sub list again gives state 2 and is idle at once, even with the gate
		// closed.
		assertTrue(page().isIdle());
		release();
		key(-6);
		assertEquals("主列表", menu());
		key(FIRE);
		assertEquals("影视金曲", sel());
		String md5 = md5();
		key(-6, FIRE);
		// Refresh sends the md5 of the saved main list.
		asked("md5=" + md5);
		until("unchanged", () -> page().isIdle());
		assertEquals(21, len());
		key(FIRE, -6, DOWN, FIRE);
		asked("Sub/3.aspx");
		until("refetched", () -> page().isIdle());
		assertEquals(2, len());
		key(-6, DOWN, FIRE);
		// The regex allows one md5 parameter ending the query, so repeated refreshes must not
		// stack query parts.
		until("one query", () -> got.stream().anyMatch(u -> u.matches(".*Sub/3\\.aspx\\?targetid=0&md5=\\w*")));
		until("refetched again", () -> page().isIdle());
		key(-7);
	}

	@Test
	public void e_failuresCancelAndTimeouts() throws Exception {
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		proxy("" + silent.getLocalPort());
		// The port is closed, so connections are refused and the refresh fails quickly.
		silent.close();
		key(-6, FIRE);
		until("failure", () -> page().showsFailure());
		key(DOWN);
		// The cursor still moves while the failure shows.
		assertEquals(2, page().getList().getPosition());
		key(-6);
		assertTrue(page().isIdle());
		proxy(port);
		bad = true;
		key(-6, FIRE);
		until("bad list", () -> page().showsFailure());
		bad = false;
		key(-6, UP);
		hold();
		key(FIRE);
		asked("Sub/2.aspx");
		// Key -7 while the sub request is held leaves the page idle at once. After release and 300
		// ms, the late reply has not changed state or selection.
		key(-7);
		assertTrue(page().isIdle());
		release();
		Thread.sleep(300);
		assertTrue(page().isIdle());
		assertEquals(1, page().getState());
		assertEquals("经典老歌", sel());
		// Left open, this socket accepts connections but never replies.
		silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		proxy("" + silent.getLocalPort());
		key(-6, FIRE, FIRE);
		Thread.sleep(29000);
		assertFalse(page().isIdle() || page().showsFailure());
		Thread.sleep(2000);
		// The page is still waiting after 29 s and shows the failure by 31 s.
		assertTrue(page().showsFailure());
		key(-6);
		assertTrue(page().showsFailure());
		key(-6);
		// The first -6 keeps the failure shown and the second returns to the idle main list.
		assertTrue(page().isIdle());
		assertEquals(1, page().getState());
		silent.close();
		proxy(port);
	}

	@Test
	public void f_menuKeysAndMark() throws Exception {
		key(-6, UP);
		assertEquals("退出", menu());
		key(DOWN, DOWN);
		assertEquals("全屏", menu());
		boolean full = AppState.fullScreen;
		key(FIRE);
		assertTrue(AppState.softKeys.isActive());
		assertEquals(!full, AppState.fullScreen);
		assertEquals(!full, AppState.menuChecks[17]);
		// Full screen flips the flag, menuChecks[17] and the entry's mark together; the next FIRE
		// flips the mark back.
		assertEquals(!full, AppState.softKeys.current().isMarked());
		key(FIRE);
		assertEquals(full, AppState.softKeys.current().isMarked());
		key(LEFT);
		assertFalse(AppState.softKeys.isActive());
		key(UP, UP, FIRE, -6, FIRE);
		assertEquals("上一页", menu());
		key(LEFT);
		assertEquals("翻页", menu());
		key(LEFT, UP, FIRE);
		assertEquals(21, len());
	}

	@Test
	public void g_laterStartKeepsAnUnchangedCopyThenExits() throws Exception {
		String xml = new String(Files.readAllBytes(file("main.xml").toPath()), "UTF-8");
		String[] rows = xml.split("\n");
		String md5 = md5();
		// Keeps the first three lines plus a closing tag, so the saved list has one entry. The md5
		// read above stays in it.
		Files.write(file("main.xml").toPath(), (rows[0] + rows[1] + rows[2] + "</list>").getBytes("UTF-8"));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 1);
		// Saves tomorrow's month and day, so the new MainCanvas starts from the saved one-entry
		// list.
		SettingsStore.saveUpdate3(later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		KuGouPlayer.canvas.pause();
		KuGouPlayer.canvas = new MainCanvas();
		assertEquals(1, page().getState());
		assertEquals(1, len());
		KuGouPlayer.canvas.resume();
		KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
		// The start request sends the saved md5. The server's reply leaves the list at one entry.
		asked("MusicRing.aspx?targetid=0&md5=" + md5);
		Thread.sleep(500);
		assertTrue(page().isIdle());
		assertEquals(1, len());
		// The bottom bar's colour, 2 pixels above the screen's bottom edge.
		assertEquals(BAR, shown(KuGouPlayer.canvas.getWidth() / 2, KuGouPlayer.canvas.getHeight() - 2));
		Calendar now = Calendar.getInstance();
		// The stored month and day are reset to today.
		assertArrayEquals(new int[] { now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) }, SettingsStore.loadUpdate3());
		key(-6, UP, FIRE);
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof KuGouPlayer);
	}

	@Test
	public void parserReadsListsAndRejectsBadOnes() throws Exception {
		// The escaped ampersand decodes, and kind and level are read as numbers.
		Playlist list = parse("<?xml version=\"1.0\"?><list status=\"0\" md5=\"ab\"><item kind=\"2\" level=\"1\" name=\"A&amp;B\" path=\"\" info=\"u\"/></list>");
		assertEquals(0, list.status);
		assertEquals("ab", list.md5);
		ItemData item = (ItemData) list.items.elementAt(0);
		assertEquals("A&B", item.name);
		assertEquals(2, item.kind);
		assertEquals(1, item.level);
		assertEquals(1, parse("<list status=\"1\" md5=\"ab\"/>").status);
		assertNull(parse("not found"));
		// Text that is not a list, and a list with a non-numeric kind, both parse to null.
		assertNull(parse("<list status=\"0\"><item kind=\"x\" level=\"0\" name=\"n\"/></list>"));
	}

	static Playlist parse(String s) throws IOException {
		return PlaylistParser.parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
	}
}
