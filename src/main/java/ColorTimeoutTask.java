import java.util.TimerTask;

/**
 * Fails a colour-ring fetch that has had no answer in time: it stops the request and shows the
 * failure popup. The page and ColorLoadTask cancel its timer when the fetch ends first.
 */
final class ColorTimeoutTask extends TimerTask {

	private final RingtoneOrderPage page;

	ColorTimeoutTask(RingtoneOrderPage page) {
		this.page = page;
	}

	public void run() {
		RingtoneOrderPage.setColorStatus(page, -3);
		RingtoneOrderPage.getColorRequest(page).cancel();
		AppState.dirty = true;
	}
}
