/**
 * The service's answer to an order: {@code <order code=".." message=".." url=".."/>}, where url
 * is the address that opens the service when the user is not subscribed.
 */
public final class OrderView {
	public String code = "", message = "", url = "";

	/** Returns null when the text holds no order element. */
	static OrderView parse(String text) {
		String element = ColorInfo.element(text, "<order");
		if (element == null) {
			return null;
		}
		OrderView view = new OrderView();
		view.code = ColorInfo.attr(element, "code");
		view.message = ColorInfo.attr(element, "message");
		view.url = ColorInfo.attr(element, "url");
		return view;
	}
}
