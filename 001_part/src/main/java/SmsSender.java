/** SKELETON (helper 4). */
public final class SmsSender {
	public boolean send(String number, String text) { return false; }
	public boolean isSent() { return false; }
}
