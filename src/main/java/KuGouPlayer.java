/*
 * MIDlet entry point that probes device support, tunes shared AppState settings by platform and
 * forwards lifecycle calls to one MainCanvas that other classes reach through the static fields.
 * The constructor records file-connection, GB2312 and Chinese file name support. It then matches
 * the lowercased microedition.platform value by prefix to pick a model, platform type, list size,
 * action delay and slide divisor. startApp resumes and shows the canvas, pauseApp pauses it and
 * destroyApp releases it before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KuGouPlayer extends MIDlet {

	public static KuGouPlayer instance;

	public static Display display;

	public static MainCanvas canvas;

	public static boolean paused = false;

	public KuGouPlayer() {
		instance = this;
		display = Display.getDisplay(this);

		AppState.fileConnectionSupported = Utils.isFileConnectionSupported();
		AppState.gb2312Supported = Utils.isEncodingSupported("GB2312");
		AppState.chineseFileNames = Utils.isChineseFileNameSupported();

		String platform = System.getProperty("microedition.platform");
		Logger.log("KuGouPlayer", "platform", platform);
		AppUtil.setPlatform(platform);

		// A null property and an unmatched prefix both get platform type 4, and neither sets
		// maxListItems, actionDelay or slideDivisor.
		if (platform != null) {
			platform = platform.toLowerCase();
			if (platform.startsWith("sonyericsson")) {
				if (Utils.isProblemModel(platform)) {
					AppUtil.setModel("SE_JP5");
					AppState.jpPhone = false;
				} else {
					AppUtil.setModel("SE_JP6");
					AppState.jpPhone = true;
				}

				AppState.platformType = 1;
				AppState.maxListItems = 15;
				AppState.actionDelay = 5;
				AppState.slideDivisor = 4;
			} else if (platform.startsWith("nokia")) {
				AppUtil.setModel("S40MAX");

				if (platform.indexOf("s60") != -1) {
					AppState.platformType = 3;
				} else {
					AppState.platformType = 2;
				}

				AppState.jpPhone = true;
				AppState.maxListItems = 8;
				AppState.actionDelay = 2;
				AppState.slideDivisor = 4;
			} else {
				AppUtil.setModel("SE_JP6");
				AppState.platformType = 4;
				AppState.jpPhone = false;
			}
		} else {
			AppUtil.setModel("SE_JP6");
			AppState.platformType = 4;
			AppState.jpPhone = false;
		}

		canvas = new MainCanvas();
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.release();
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
		Logger.log(this.getClass().getName(), "pauseApp",
				"notify");
		canvas.pause();
	}

	protected void startApp() {
		Logger.log(this.getClass().getName(), "startApp",
				"notify");
		canvas.resume();
		display.setCurrent(canvas);
	}

	public final void exit() {
		destroyApp(true);
	}
}
