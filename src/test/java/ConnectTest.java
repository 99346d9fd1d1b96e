/*
 * Starts the app with HTTP proxied to a local ringtone server and checks the start-up connect. It
 * expects the first message with viewState 1, then both reset to null and 0. A direct connect to
 * an unserved path returns false. With the server stopped, a new TaskRunner shows the second
 * message and leaves connected false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import harness.Emulator;
import ringtone.RingtoneServer;

/** Connect: the start's ConnectTask against the stand-in service, its message, reset and failure. */
public class ConnectTest {

	@Test
	public void startConnectsShowsItUntilTheResetAndFailsWithNoServer() throws Exception {
		HttpServer server = RingtoneServer.start(0, "stubs/ringtones.txt");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Emulator.start("KuGouPlayer");
		MainCanvas c = KuGouPlayer.canvas;
		Emulator.waitUntil("connected", () -> AppState.connected);
		assertEquals("连接成功", c.message);
		assertEquals(1, AppState.viewState);
		Emulator.waitUntil("reset", () -> c.message == null && AppState.viewState == 0);
		assertFalse(new HttpService().connect("http://m.music.example/none", 0));
		server.stop(0);
		AppState.connected = false;
		new TaskRunner(new HttpService(), c).start();
		Emulator.waitUntil("failure shown", () -> "连接失败".equals(c.message));
		assertEquals(1, AppState.viewState);
		assertFalse(AppState.connected);
	}
}
