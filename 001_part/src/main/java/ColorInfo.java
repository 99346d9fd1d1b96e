/** SKELETON (helper 4). */
public final class ColorInfo {
	public String code = "", message = "", songName = "", singer = "", expiry = "", price = "", url = "";
}
