/** SKELETON (helper 3). */
final class SubLoadTask implements Runnable {
	SubLoadTask(RingtoneOrderPage page, String path) {}
	public void run() {}
}
