/*
 * The constructor works in a fixed order: screen size into AppState, then Resources, memory-card
 * state and the stored settings, and only after those the page, the controller and the background
 * connection check. Ticks run only between resume and pause. Every 80 ms, update advances the page
 * and requests a repaint. Keys reach the page through queueAction and flushAction, and statuses
 * given to stateChanged become popups through the ViewController.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen: loads the settings, hosts the ringtone page, runs its tick, hands it the keys
 * and paints it with the soft-key bar and the messages; it also starts the connection check.
 */
public final class MainCanvas extends Canvas implements Host, StateListener {

	private static Alert resultAlert;

	final RingtoneOrderPage page;

	private final ViewController controller;

	private final int width;

	private final int height;

	private Timer tick;

	String message;

	public MainCanvas() {
		// Full-screen mode is set before the size is read, so width and height describe the
		// full-screen canvas.
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		AppState.screenWidth = width;
		AppState.screenHeight = height;
		Resources.init(width, height);
		Utils.refreshMemoryCardState();
		SettingsStore.checkVersion();
		SettingsStore.loadPlayerSetting();
		SettingsStore.loadLastPlayState();
		SettingsStore.loadSignCheck();
		page = new RingtoneOrderPage(this);
		page.show();
		controller = new ViewController(this);
		new TaskRunner(new HttpService(), this).start();
	}

	/** The one shared result alert for the SMS that the request describes. */
	public static Alert getResultAlert(SmsRequest request) {
		if (resultAlert == null) {
			resultAlert = new Alert("提示");
			resultAlert.setTimeout(Alert.FOREVER);
		}
		return resultAlert;
	}

	protected void keyPressed(int keyCode) {
		int action = keyCode;
		// The soft keys -6 and -7 pass through unchanged. Other keys become -1 to -5 for up, down,
		// left, right and fire, and a key with none of these game actions is dropped.
		if (keyCode != -6 && keyCode != -7) {
			switch (getGameAction(keyCode)) {
			case UP:
				action = -1;
				break;
			case DOWN:
				action = -2;
				break;
			case LEFT:
				action = -3;
				break;
			case RIGHT:
				action = -4;
				break;
			case FIRE:
				action = -5;
				break;
			default:
				return;
			}
		}
		page.queueAction(action);
	}

	protected void keyReleased(int keyCode) {
		page.flushAction();
	}

	protected void showNotify() {
		AppState.dirty = true;
	}

	protected void paint(Graphics g) {
		// Read once so the background and the page make the same full-or-partial choice within
		// this paint; it is cleared at the end.
		boolean dirty = AppState.dirty;
		RingtoneOrderPage.drawBackground(g, dirty);
		page.paint(g, dirty);
		g.setClip(0, 0, width, height);
		Font font = Resources.fonts[Resources.fontIndex[0]];
		g.setFont(font);
		int bar = Resources.layout[6];
		g.setColor(0x204060);
		g.fillRect(0, height - bar, width, bar);
		g.setColor(0xFFFFFF);
		g.drawString(Resources.softKeyLabels[0], 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		if (page.getState() == 2) {
			g.drawString("返回", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (AppState.softKeys.isActive()) {
			AppState.softKeys.paint(g, width, height);
		}
		if (AppState.timedMessageActive) {
			drawMessage(g, AppState.timedMessage, height - bar - font.getHeight() - 6);
		}
		String text = message;
		if (text != null) {
			drawMessage(g, text, 2);
		}
		AppState.dirty = false;
	}

	private void drawMessage(Graphics g, String text, int y) {
		Font font = g.getFont();
		int w = font.stringWidth(text) + 8;
		g.setColor(0x204060);
		g.fillRect((width - w) / 2, y, w, font.getHeight() + 4);
		g.setColor(0xFFFFFF);
		g.drawString(text, width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
	}

	/** One tick: the page's update, the timed message, and a repaint, a full one when dirty. */
	void update() {
		page.update();
		// Captured before updateTimedMessage, so a message that ends in this tick still causes one
		// more full repaint.
		boolean shown = AppState.timedMessageActive;
		Utils.updateTimedMessage();
		if (shown || message != null || AppState.repaintFlag) {
			AppState.repaintFlag = false;
			AppState.dirty = true;
		}
		repaint();
	}

	/** Drops the repaint request and repaints the whole screen, e.g. as the menu opens. */
	public void reset() {
		AppState.repaintFlag = false;
		AppState.dirty = true;
	}

	public void pause() {
		if (tick != null) {
			tick.cancel();
			tick = null;
		}
	}

	public void resume() {
		// Does nothing while a tick is already running, so repeated calls never start a second
		// timer.
		if (tick == null) {
			tick = new Timer();
			tick.schedule(new TimerTask() {
				public void run() {
					try {
						// A RuntimeException is printed and swallowed because an uncaught one
						// would end the Timer's thread and stop all later ticks.
						update();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, 0, 80);
		}
	}

	public void release() {
		// Saves the settings and the last position before stopping the tick.
		SettingsStore.savePlayerSetting();
		SettingsStore.saveLastPlayState(AppState.lastPosition);
		pause();
	}

	public void setMessage(String message) {
		this.message = message;
		AppState.dirty = true;
	}

	public void handleKey(int keyCode) {
		if (keyCode == 70) {
			KuGouPlayer.instance.exit();
		}
	}

	public void stateChanged(int status) {
		if (status == -2) {
			controller.show(AppState.messages[1]);
		} else if (status == -3) {
			controller.show(AppState.messages[2]);
		}
	}
}
