package unnamed;

/** A label; with a command label it is an item that issues that command. */
public final class LabelItem {

	final String text;
	final String commandLabel;

	public LabelItem(String text) {
		this(text, null);
	}

	public LabelItem(String text, String commandLabel) {
		this.text = text;
		this.commandLabel = commandLabel;
	}
}
