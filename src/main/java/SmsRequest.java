/**
 * The SMS that opens the colour-ring service: {@code <sms number=".." text=".."/>}.
 */
public final class SmsRequest {
	public String number = "", text = "";

	/** Returns null when the text holds no sms element. */
	static SmsRequest parse(String text) {
		String element = ColorInfo.element(text, "<sms");
		if (element == null) {
			return null;
		}
		SmsRequest request = new SmsRequest();
		request.number = ColorInfo.attr(element, "number");
		request.text = ColorInfo.attr(element, "text");
		return request;
	}
}
