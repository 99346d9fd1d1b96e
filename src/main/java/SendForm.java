/*
 * Shows the number and text of one SMS request, and its own listener handles the two commands. 发送
 * starts SendResultTask on a new thread with this form; 取消 puts the main canvas back on the
 * display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the SMS that opens the service; 发送 sends it (SendResultTask), 取消 goes back to the
 * main canvas.
 */
public final class SendForm extends Form implements CommandListener {

	private final SmsRequest request;

	private final Command sendCommand = new Command("发送", Command.OK, 0);

	private final Command cancelCommand = new Command("取消", Command.BACK, 0);

	SendForm(SmsRequest request) {
		super("开通彩铃");
		this.request = request;
		append(new StringItem("号码:", request.number));
		append(new StringItem("内容:", request.text));
		addCommand(sendCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Lets code that holds the form, such as the task it starts, reach the request it shows.
	 */
	static SmsRequest getRequest(SendForm form) {
		return form.request;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == sendCommand) {
			// Each press starts its own thread and task.
			new Thread(new SendResultTask(this)).start();
		} else if (c == cancelCommand) {
			KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
		}
	}
}
