/*
 * Drives the ringtone order flow on the running MIDlet through two local HTTP endpoints, chosen by
 * the http.proxyPort property. One is the ringtone server, which answers from stubs/ringtones.txt;
 * the other is a socket that accepts connections and never replies. Helpers reach the canvas
 * through key events, and reach the lcdui screens by calling their command listeners through
 * reflection, then read back titles, command labels and item texts. All tests share one emulator,
 * one page and the proxy property. So tests that switch the port mid-flow, to make a fetch hang or
 * fail, put the server port back in finally blocks.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;

/** A ringtone's details, the order, and opening the service by SMS. */
public class OrderTest {

	/**
	 * Port of the ringtone server as text; proxy sets it back after each detour.
	 */
	static String port;
	static ServerSocket silent;
	static final List<Socket> held = new ArrayList<Socket>();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's bound
		// address.
		port = "" + ringtone.RingtoneServer.start(0, "stubs/ringtones.txt").getAddress().getPort();
		silent = new ServerSocket(0);
		// Each connection silent accepts is kept open in held and never answered, so a fetch
		// through it waits until the app gives up or is cancelled.
		Thread holder = new Thread(() -> {
			try {
				while (true) {
					held.add(silent.accept());
				}
			} catch (Exception e) {
			}
		});
		holder.setDaemon(true);
		holder.start();
		// The app's HTTP goes through a proxy on this host, so the proxy port alone decides which
		// endpoint answers.
		System.setProperty("http.proxyHost", "127.0.0.1");
		proxy(port);
		new File(Emulator.fileSystemRoot(), "e:").mkdirs();
		Emulator.start("KuGouPlayer");
		// The main list counts as loaded once the page is in state 1 with more than ten rows; fire
		// relies on those rows.
		Emulator.waitUntil("main list", () -> page() != null && page().getState() == 1
				&& page().getList().getLength() > 10);
	}

	/**
	 * Takes Object so both the port string and the int from getLocalPort can be passed.
	 */
	static void proxy(Object p) {
		System.setProperty("http.proxyPort", "" + p);
	}

	static RingtoneOrderPage page() {
		return KuGouPlayer.canvas.page;
	}

	static Displayable current() {
		return KuGouPlayer.display.getCurrent();
	}

	/**
	 * Press and release, then 300 ms for the app to act before the next step reads its state.
	 */
	static void key(int code) throws Exception {
		KuGouPlayer.canvas.keyPressed(code);
		KuGouPlayer.canvas.keyReleased(code);
		Thread.sleep(300);
	}

	/** Back on the canvas, moves the cursor to row and presses fire. */
	static void fire(int row) throws Exception {
		KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
		Emulator.waitUntil("canvas", () -> current() == KuGouPlayer.canvas && page().isIdle());
		// Steps one row per key toward row, at most 20 keys; from row 0 to row 3 that is three
		// DOWN presses. If the cursor stops moving, the assertion below fails rather than the loop
		// running on.
		for (int i = 0; i < 20 && page().getList().getPosition() != row; i++) {
			key(KuGouPlayer.canvas.getKeyCode(page().getList().getPosition() < row ? Canvas.DOWN
					: Canvas.UP));
		}
		assertEquals(row, page().getList().getPosition());
		key(KuGouPlayer.canvas.getKeyCode(Canvas.FIRE));
	}

	static Vector commands(Displayable d) throws Exception {
		// Looked up among Displayable's declared methods and made accessible, so the call works
		// whatever its visibility.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	static String labels(Displayable d) throws Exception {
		String s = "";
		for (Object c : commands(d)) {
			// Labels in the screen's command order, joined by spaces, e.g. 返回 订购 for two commands.
			s += ((Command) c).getLabel() + " ";
		}
		return s.trim();
	}

	/** Presses the command labelled label on the current screen. */
	static void press(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		// Calls the screen's own listener with the first command of that label; no key event
		// passes through the emulator.
		for (Object c : commands(d)) {
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) m.invoke(d)).commandAction((Command) c, d);
				return;
			}
		}
		fail("no " + label + " on " + d);
	}

	/**
	 * A List row or Form item each ends in |, and a Form item gives its label (empty when null)
	 * then its text. An Alert gives its string with no separator, and any other screen gives an
	 * empty string. Every Form item is cast to StringItem.
	 */
	static String texts(Displayable d) {
		String s = "";
		if (d instanceof javax.microedition.lcdui.List) {
			javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) d;
			for (int i = 0; i < l.size(); i++) {
				s += l.getString(i) + "|";
			}
		} else if (d instanceof Form) {
			for (int i = 0; i < ((Form) d).size(); i++) {
				StringItem item = (StringItem) ((Form) d).get(i);
				s += (item.getLabel() == null ? "" : item.getLabel()) + item.getText() + "|";
			}
		} else if (d instanceof Alert) {
			s = ((Alert) d).getString();
		}
		return s;
	}

	static void onCanvas() throws Exception {
		Emulator.waitUntil("canvas", () -> current() == KuGouPlayer.canvas);
	}

	/**
	 * Waits for a screen with this title, then checks its commands exactly, order included.
	 */
	static void await(String title, String label) throws Exception {
		Emulator.waitUntil(title, () -> current() != null && title.equals(current().getTitle()));
		assertEquals(label, labels(current()));
	}

	@Test
	public void ordersRingtoneAndOpensServiceBySms() throws Exception {
		fire(3);
		await("- 彩铃订购 -", "返回 订购");
		assertEquals("歌曲名:|晴天小调|歌手名:|歌手甲|彩铃有效期至:|2027-12-31|产品价格(元):|2.00|",
				texts(current()));
		press("返回");
		onCanvas();
		// With the proxy silent, reopening row 3 must still show the details form, so this second
		// opening needs no answer from the server. The server port is back before 订购 is pressed.
		proxy(silent.getLocalPort());
		fire(3);
		await("- 彩铃订购 -", "返回 订购");
		proxy(port);
		press("订购");
		// This answer means the service is not yet open; the screen offers 开通 and 取消.
		await("彩铃订购", "开通 取消");
		assertEquals("您尚未开通彩铃业务,开通后即可订购.|", texts(current()));
		press("取消");
		onCanvas();
		fire(3);
		await("- 彩铃订购 -", "返回 订购");
		press("订购");
		await("彩铃订购", "开通 取消");
		press("开通");
		await("开通彩铃", "发送 取消");
		assertEquals("号码:10086|内容:KTCL|", texts(current()));
		press("发送");
		Emulator.waitUntil("result", () -> current() instanceof Alert);
		assertEquals("发送成功!", texts(current()));
		// The emulator's SMS connection records the number and text it last sent, which must match
		// the form.
		assertEquals("10086 KTCL", org.microemu.cldc.sms.Connection.lastNumber + " "
				+ org.microemu.cldc.sms.Connection.lastText);
	}

	@Test
	public void otherCodesShowTheirMessageAlone() throws Exception {
		// Rows 4 to 6 each answer with a different code; the details screen then keeps only 返回 and
		// shows that code's message as its one item.
		String[] messages = { "系统繁忙,请稍后再试", "该彩铃已下架", "您所在地区暂不支持该彩铃" };
		for (int i = 0; i < 3; i++) {
			fire(4 + i);
			await("- 彩铃订购 -", "返回");
			assertEquals(messages[i] + "|", texts(current()));
		}
	}

	@Test
	public void cancelAndTimeoutEndTheDetailsFetch() throws Exception {
		proxy(silent.getLocalPort());
		try {
			fire(7);
			Emulator.waitUntil("loading", () -> !page().isIdle());
			// Key code -7 while loading ends the fetch: the page goes idle, stays idle after half
			// a second, and the canvas stays current.
			key(-7);
			Emulator.waitUntil("cancelled", () -> page().isIdle());
			Thread.sleep(500);
			assertTrue(page().isIdle());
			assertSame(KuGouPlayer.canvas, current());
			fire(8);
			// After 28 s the fetch for row 8 is still loading with no failure shown. The failure
			// must then appear within waitUntil's 20 s, which bounds the app's timeout between the
			// two.
			Thread.sleep(28000);
			assertFalse(page().isIdle() || page().showsFailure());
			Emulator.waitUntil("timeout", () -> page().showsFailure());
			assertSame(KuGouPlayer.canvas, current());
			// Key code -6 dismisses the failure popup and leaves the page idle.
			key(-6);
			assertTrue(page().isIdle());
		} finally {
			proxy(port);
		}
	}

	@Test
	public void failedFetchesAndSend() throws Exception {
		fire(9);
		await("- 彩铃订购 -", "返回 订购");
		// Once its socket is closed the port has no listener, so requests sent there fail instead
		// of hanging.
		ServerSocket dead = new ServerSocket(0);
		dead.close();
		proxy(dead.getLocalPort());
		try {
			// The details for row 9 came from the server; the order fetch now fails and leaves
			// only 取消 with the failure text.
			press("订购");
			await("彩铃订购", "取消");
			assertEquals("获取数据失败!|", texts(current()));
			// On the canvas, a failed details fetch shows a popup rather than a new screen.
			fire(10);
			Emulator.waitUntil("failure popup", () -> page().showsFailure());
			key(-6);
			assertTrue(page().isIdle());
		} finally {
			proxy(port);
		}
		// A SendForm built directly, whose number holds a letter: 取消 returns to the canvas, and 发送
		// ends in the failure alert.
		SmsRequest request = new SmsRequest();
		request.number = "1008x";
		SendForm form = new SendForm(request);
		KuGouPlayer.display.setCurrent(form);
		await("开通彩铃", "发送 取消");
		press("取消");
		onCanvas();
		KuGouPlayer.display.setCurrent(form);
		await("开通彩铃", "发送 取消");
		press("发送");
		Emulator.waitUntil("result", () -> current() instanceof Alert);
		assertEquals("发送失败!", texts(current()));
	}
}
