package unnamed;

import javax.microedition.lcdui.TextField;

/** A text the user edits in an OptionsForm; width is its most characters. */
public final class HexField {

	public int width = 6;
	public String value;

	TextField box;

	public HexField(String value) {
		this.value = value;
	}
}
