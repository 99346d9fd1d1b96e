import java.util.TimerTask;

/** SKELETON (helper 3). */
final class MainTimeoutTask extends TimerTask {
	MainTimeoutTask(RingtoneOrderPage page) {}
	public void run() {}
}
