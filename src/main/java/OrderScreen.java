import javax.microedition.lcdui.Form;

/**
 * The order screen: the service's answer to an order, with 开通 when it offers to open the
 * service, and 取消; the page listens to its commands.
 */
public final class OrderScreen extends Form {

	OrderScreen(RingtoneOrderPage page, String message, boolean canOpen) {
		super("彩铃订购");
		append(message);
		if (canOpen) {
			addCommand(RingtoneOrderPage.getOpenCommand(page));
		}
		addCommand(RingtoneOrderPage.getCancelCommand(page));
		setCommandListener(RingtoneOrderPage.getListener(page));
	}

	/** Makes the page's order screen show message and displays it. */
	static void show(RingtoneOrderPage page, String message, boolean canOpen) {
		OrderScreen screen = new OrderScreen(page, message, canOpen);
		RingtoneOrderPage.setOrderScreen(page, screen);
		KuGouPlayer.display.setCurrent(screen);
	}
}
