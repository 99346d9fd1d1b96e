/** SKELETON (helper 4). */
final class OpenTask implements Runnable {
	OpenTask(RingtoneOrderPage page) {}
	public void run() {}
}
