import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the service's UTF-8 lists: a {@code <list status=".." md5="..">} element holding one
 * {@code <item kind=".." level=".." name=".." path=".." info=".."/>} per entry.
 */
public final class PlaylistParser {

	/** Returns null when the stream holds no list element or a number does not parse. */
	public static Playlist parse(InputStream in) throws IOException {
		String text = readUtf8(in);
		int start = text.indexOf("<list");
		if (start == -1) {
			return null;
		}
		Playlist playlist = new Playlist();
		try {
			String head = text.substring(start, text.indexOf('>', start));
			playlist.status = Integer.parseInt(attr(head, "status"));
			String md5 = attr(head, "md5");
			playlist.md5 = md5 == null ? "" : md5;
			int pos = start;
			while ((pos = text.indexOf("<item", pos)) != -1) {
				int end = text.indexOf('>', pos);
				String element = text.substring(pos, end);
				ItemData data = new ItemData();
				data.kind = Integer.parseInt(attr(element, "kind"));
				data.level = Integer.parseInt(attr(element, "level"));
				data.name = attr(element, "name");
				data.path = attr(element, "path");
				data.info = attr(element, "info");
				playlist.items.addElement(data);
				pos = end;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return playlist;
	}

	public static String readUtf8(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * The value of name="..." in an element's text, with &amp;amp; &amp;lt; &amp;gt; &amp;quot;
	 * decoded; null when the attribute is missing.
	 */
	public static String attr(String element, String name) {
		int pos = element.indexOf(" " + name + "=\"");
		if (pos == -1) {
			return null;
		}
		pos += name.length() + 3;
		String value = element.substring(pos, element.indexOf('"', pos));
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int semi = value.indexOf(';', i);
			if (c == '&' && semi != -1) {
				String entity = value.substring(i + 1, semi);
				char decoded = entity.equals("amp") ? '&' : entity.equals("lt") ? '<'
						: entity.equals("gt") ? '>' : entity.equals("quot") ? '"' : 0;
				if (decoded != 0) {
					buffer.append(decoded);
					i = semi;
					continue;
				}
			}
			buffer.append(c);
		}
		return buffer.toString();
	}
}
