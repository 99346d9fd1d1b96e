/**
 * A ringtone's colour-ring details as the service answers them: {@code <ring code=".."
 * message=".." song=".." singer=".." expiry=".." price=".." url=".."/>}.
 */
public final class ColorInfo {
	public String code = "", message = "", songName = "", singer = "", expiry = "", price = "", url = "";

	/** Returns null when the text holds no ring element. */
	static ColorInfo parse(String text) {
		String element = element(text, "<ring");
		if (element == null) {
			return null;
		}
		ColorInfo info = new ColorInfo();
		info.code = attr(element, "code");
		info.message = attr(element, "message");
		info.songName = attr(element, "song");
		info.singer = attr(element, "singer");
		info.expiry = attr(element, "expiry");
		info.price = attr(element, "price");
		info.url = attr(element, "url");
		return info;
	}

	/** The text of the first element that starts with head, up to its '>'; null when missing. */
	static String element(String text, String head) {
		int start = text.indexOf(head);
		int end = text.indexOf('>', start);
		return start == -1 || end == -1 ? null : text.substring(start, end);
	}

	/** An attribute's value, or "" when it is missing. */
	static String attr(String element, String name) {
		String value = PlaylistParser.attr(element, name);
		return value == null ? "" : value;
	}
}
