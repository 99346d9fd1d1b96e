/** SKELETON (helper 4). */
final class ColorLoadTask implements Runnable {
	ColorLoadTask(RingtoneOrderPage page, String url) {}
	public void run() {}
}
