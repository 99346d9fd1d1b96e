/** SKELETON (helper 3). */
final class MainLoadTask implements Runnable {
	MainLoadTask(RingtoneOrderPage page, String url, String path) {}
	public void run() {}
}
