/**
 * Orders the ringtone whose details the page shows, at the order address they gave, and shows
 * the answer on the order screen.
 */
final class OrderTask implements Runnable {

	private final RingtoneOrderPage page;

	OrderTask(RingtoneOrderPage page) {
		this.page = page;
	}

	public void run() {
		OrderView view = null;
		try {
			view = OrderView.parse(new String(new HttpRequest().get(RingtoneOrderPage
					.getOrderUrl(page)), "UTF-8"));
		} catch (Exception e) {
			RingtoneOrderPage.log("订购失败: " + e);
		}
		RingtoneOrderPage.setOrderView(page, view);
		if (view == null) {
			OrderScreen.show(page, "获取数据失败!", false);
		} else {
			OrderScreen.show(page, view.message, view.url.length() > 0);
		}
	}
}
