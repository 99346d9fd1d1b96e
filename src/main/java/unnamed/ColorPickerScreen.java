package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** A list of colours; choosing one tells the opener through onColorChosen. */
public final class ColorPickerScreen extends List implements CommandListener, Notifier {

	private static final String[] NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow", "Cyan",
			"Magenta", "Gray", "Orange"};
	private static final int[] COLORS = {0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF,
			0xFF00FF, 0x808080, 0xFF8000};

	/** The colour chosen last. */
	public static int selectedColor;

	private final Notifier opener;
	private final boolean closeOnChoose;
	private final Command backCommand = new Command(Messages.get("Back"), Command.BACK, 1);

	/**
	 * closeOnChoose: go back to the opener once a colour is chosen; showHex: show each colour's hex digits
	 * after its name.
	 */
	public ColorPickerScreen(Notifier opener, boolean closeOnChoose, boolean showHex) {
		super(Messages.get("Colors"), List.IMPLICIT);
		this.opener = opener;
		this.closeOnChoose = closeOnChoose;
		for (int i = 0; i < COLORS.length; i++) {
			int[] swatch = new int[16 * 16];
			for (int p = 0; p < swatch.length; p++) {
				swatch[p] = COLORS[i];
			}
			append(Messages.get(NAMES[i]) + (showHex ? " " + ColorFormat.toHex(COLORS[i]) : ""),
					Image.createRGBImage(swatch, 16, 16, false));
		}
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND) {
			selectedColor = COLORS[getSelectedIndex()];
			opener.onColorChosen(this, command, new Object[] {new Integer(selectedColor)});
			if (closeOnChoose) {
				Navigator.back();
			}
		} else if (command == backCommand) {
			Navigator.back();
		}
	}

	/** Nothing is opened from this screen, so nothing reports to it. */
	public void onColorChosen(Notifier notifier, Command command, Object[] parameters) {
	}
}
