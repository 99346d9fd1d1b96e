import java.util.Timer;

/**
 * Fetches a ringtone's colour-ring details (or takes them from the page's cache) and shows the
 * order list, unless the fetch was cancelled meanwhile; a failure shows the failure popup.
 */
final class ColorLoadTask implements Runnable {

	private final RingtoneOrderPage page;

	private final String url;

	ColorLoadTask(RingtoneOrderPage page, String url) {
		this.page = page;
		this.url = url;
	}

	public void run() {
		ColorInfo info = null;
		try {
			info = (ColorInfo) RingtoneOrderPage.getCache(page).get(url);
			if (info == null) {
				info = ColorInfo.parse(new String(RingtoneOrderPage.getColorRequest(page).get(url),
						"UTF-8"));
				if (info != null) {
					RingtoneOrderPage.getCache(page).put(url, info);
				}
			}
		} catch (Exception e) {
			RingtoneOrderPage.log("彩铃信息获取失败: " + e);
		}
		if (RingtoneOrderPage.getColorThread(page) != Thread.currentThread()) {
			return;
		}
		Timer timer = RingtoneOrderPage.getColorTimer(page);
		if (timer != null) {
			timer.cancel();
		}
		if (info == null) {
			RingtoneOrderPage.setColorStatus(page, -3);
		} else {
			RingtoneOrderPage.setColorInfo(page, info);
			RingtoneOrderPage.setColorStatus(page, -2);
			RingtoneOrderPage.showOrderList(page, info);
		}
		AppState.dirty = true;
	}
}
