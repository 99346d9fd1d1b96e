/**
 * Asks the service, at the address the order answer gave, for the SMS that opens it, and shows
 * that SMS on SendForm; a failure shows on the order screen.
 */
final class OpenTask implements Runnable {

	private final RingtoneOrderPage page;

	OpenTask(RingtoneOrderPage page) {
		this.page = page;
	}

	public void run() {
		SmsRequest request = null;
		try {
			request = SmsRequest.parse(new String(new HttpRequest().get(RingtoneOrderPage
					.getOrderView(page).url), "UTF-8"));
		} catch (Exception e) {
			RingtoneOrderPage.log("开通失败: " + e);
		}
		if (request == null) {
			OrderScreen.show(page, "获取数据失败!", false);
		} else {
			KuGouPlayer.display.setCurrent(new SendForm(request));
		}
	}
}
