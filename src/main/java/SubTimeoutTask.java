import java.util.TimerTask;

/** Ends a sub-list fetch that still shows its progress popup after 30 seconds. */
final class SubTimeoutTask extends TimerTask {

	private final RingtoneOrderPage page;

	SubTimeoutTask(RingtoneOrderPage page) {
		this.page = page;
	}

	public void run() {
		if (RingtoneOrderPage.getSubStatus(page) == -1) {
			RingtoneOrderPage.getSubRequest(page).cancel();
			RingtoneOrderPage.setSubStatus(page, -3);
		}
	}
}
