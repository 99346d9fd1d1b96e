/** SKELETON (helper 4). */
public final class SendForm {
	static SmsRequest getRequest(SendForm form) { return null; }
}
