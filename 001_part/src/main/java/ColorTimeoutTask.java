import java.util.TimerTask;

/** SKELETON (helper 4). */
final class ColorTimeoutTask extends TimerTask {
	ColorTimeoutTask(RingtoneOrderPage page) {}
	public void run() {}
}
