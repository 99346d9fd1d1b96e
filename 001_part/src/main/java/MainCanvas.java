import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** SKELETON (helper 2). */
public final class MainCanvas extends Canvas implements Host, StateListener {
	private static Alert resultAlert;
	public MainCanvas() {}
	/** The one shared result alert for the SMS that the request describes. */
	public static Alert getResultAlert(SmsRequest request) {
		if (resultAlert == null) {
			resultAlert = new Alert("提示");
			resultAlert.setTimeout(Alert.FOREVER);
		}
		return resultAlert;
	}
	protected void paint(Graphics g) {}
	public void reset() {}
	public void pause() {}
	public void resume() {}
	public void release() {}
	public void setMessage(String message) {}
	public void handleKey(int keyCode) {}
	public void stateChanged(int status) {}
}
