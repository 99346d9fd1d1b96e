package unnamed;

public final class ColorFormat {

	private ColorFormat() {
	}

	/** The colour as 6 upper-case hex digits, e.g. "FF0000". */
	public static String toHex(int color) {
		String hex = Integer.toHexString(color & 0xFFFFFF).toUpperCase();
		return "000000".substring(hex.length()) + hex;
	}
}
