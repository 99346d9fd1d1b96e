import java.util.TimerTask;

/** SKELETON (helper 3). */
final class SubTimeoutTask extends TimerTask {
	SubTimeoutTask(RingtoneOrderPage page) {}
	public void run() {}
}
