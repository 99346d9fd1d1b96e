/** SKELETON (helper 4). */
final class OrderTask implements Runnable {
	OrderTask(RingtoneOrderPage page) {}
	public void run() {}
}
