import java.util.TimerTask;

/**
 * Ends a main-list fetch that has not answered in 30 seconds with the failure popup. It runs only
 * while the fetch does: the fetch cancels this timer when it ends.
 */
final class MainTimeoutTask extends TimerTask {

	private final RingtoneOrderPage page;

	MainTimeoutTask(RingtoneOrderPage page) {
		this.page = page;
	}

	public void run() {
		RingtoneOrderPage.getMainRequest(page).cancel();
		RingtoneOrderPage.setMainStatus(page, -3);
	}
}
