/** SKELETON (helper 4). */
public final class SmsRequest {
	public String number = "", text = "";
}
