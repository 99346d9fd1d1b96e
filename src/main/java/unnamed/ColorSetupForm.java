/*
 * Edits the five display colors held in Settings. The constructor copies each saved color into an
 * int and shows it as hex text in an editable field, with a "(?)" item beside each field. Pressing
 * a "(?)" item stores that command and pushes a ColorPickerScreen. The picker's result then comes
 * back through onColorChosen, which rewrites only the matching field. OK parses the field text,
 * not the int copies, back into Settings, so typed edits and picked colors are saved the same way.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ColorSetupForm extends OptionsForm {

	/**
	 * Working copies of the five colors. They are loaded from Settings in the constructor and
	 * changed only by picker results; OK saves from the text fields, never from these ints.
	 */
	private int foregroundColor;
	private int foregroundColor2;
	private int backgroundColor;
	private int underlineColor;
	private int indicatorColor;

	private FormRow foregroundRow;
	private FormRow foregroundRow2;
	private FormRow backgroundRow;
	private FormRow underlineRow;
	private FormRow indicatorRow;

	private HexField foregroundField;
	private HexField foregroundField2;
	private HexField backgroundField;
	private HexField underlineField;
	private HexField indicatorField;

	/**
	 * Command of the last "(?)" item pressed. It is kept after the picker returns, so its label
	 * decides which color onColorChosen replaces.
	 */
	private Command lastCommand = null;	

	public ColorSetupForm() {
		super();
		setTitle(Messages.get("Color Setup"));

		// The top row only shows the accepted range as a hint.
		FormRow row = new FormRow();
		row.add(new LabelItem("0x000000 -- 0xFFFFFF"));
		addRow(row);

		// Start from the saved values so each field opens showing the current color.
		foregroundColor = Settings.colorForeground;
		foregroundColor2 = Settings.colorForeground2;
		backgroundColor = Settings.colorBackground;
		underlineColor = Settings.colorUnderline;
		indicatorColor = Settings.colorIndicator;

		foregroundRow = new FormRow();
		foregroundField = new HexField(ColorFormat.toHex(foregroundColor));
		foregroundField.width = 20;
		foregroundRow.add(new LabelItem(Messages.get("Foreground Color")));
		foregroundRow.add(foregroundField);
		foregroundRow.add(new LabelItem("(?)", Messages.get("Foreground Color")));
		addRow(foregroundRow);

		foregroundRow2 = new FormRow();
		foregroundField2 = new HexField(ColorFormat.toHex(foregroundColor2));
		foregroundField2.width = 20;
		foregroundRow2.add(new LabelItem(Messages.get("Foreground Color2")));
		foregroundRow2.add(foregroundField2);
		foregroundRow2.add(new LabelItem("(?)", Messages.get("Foreground Color2")));
		addRow(foregroundRow2);

		backgroundRow = new FormRow();
		backgroundField = new HexField(ColorFormat.toHex(backgroundColor));
		backgroundField.width = 20;
		backgroundRow.add(new LabelItem(Messages.get("Background Color")));
		backgroundRow.add(backgroundField);
		backgroundRow.add(new LabelItem("(?)", Messages.get("Background Color")));
		addRow(backgroundRow);

		underlineRow = new FormRow();
		underlineField = new HexField(ColorFormat.toHex(underlineColor));
		underlineField.width = 20;
		underlineRow.add(new LabelItem(Messages.get("Underline Color")));
		underlineRow.add(underlineField);
		underlineRow.add(new LabelItem("(?)", Messages.get("Underline Color")));
		addRow(underlineRow);

		indicatorRow = new FormRow();
		indicatorField = new HexField(ColorFormat.toHex(indicatorColor));
		indicatorField.width = 20;
		indicatorRow.add(new LabelItem(Messages.get("Indicator Color")));
		indicatorRow.add(indicatorField);
		indicatorRow.add(new LabelItem("(?)", Messages.get("Indicator Color")));
		addRow(indicatorRow);

		addCommand(new Command(Messages.get("OK"), Command.OK, 1));
		addCommand(new Command(Messages.get("Close"), Command.EXIT, 1));
	}

	public final void onColorChosen(Notifier notifier, Command command, Object[] parameters) {
		// Callbacks from any other notifier are ignored. The picked value is read from the
		// picker's static selectedColor, not from parameters.
		if (notifier instanceof ColorPickerScreen) {
			String cmd = "";
			// Before any "(?)" item has been pressed, cmd stays empty, so no color is replaced.
			if (lastCommand != null)
				cmd = lastCommand.getLabel();
			System.out.println(ColorPickerScreen.selectedColor);
			// The stored label is matched against the same localized strings used to build the
			// "(?)" items. For example, a label equal to Messages.get("Background Color") updates
			// backgroundColor and its field.
			if (cmd.equals(Messages.get("Foreground Color"))) {
				foregroundColor = ColorPickerScreen.selectedColor;
				foregroundField.value = ColorFormat.toHex(foregroundColor);
			} else if (cmd.equals(Messages.get("Foreground Color2"))) {
				foregroundColor2 = ColorPickerScreen.selectedColor;
				foregroundField2.value = ColorFormat.toHex(foregroundColor2);
			} else if (cmd.equals(Messages.get("Background Color"))) {
				backgroundColor = ColorPickerScreen.selectedColor;
				backgroundField.value = ColorFormat.toHex(backgroundColor);
			} else if (cmd.equals(Messages.get("Underline Color"))) {
				underlineColor = ColorPickerScreen.selectedColor;
				underlineField.value = ColorFormat.toHex(underlineColor);
			} else if (cmd.equals(Messages.get("Indicator Color"))) {
				indicatorColor = ColorPickerScreen.selectedColor;
				indicatorField.value = ColorFormat.toHex(indicatorColor);
			}
			// Only the picked color's field is rewritten; the others keep what was typed in them.
			refresh();
		}
	}

	private void updateFields() {
		foregroundField.value = ColorFormat.toHex(foregroundColor);
		foregroundField2.value = ColorFormat.toHex(foregroundColor2);
		backgroundField.value = ColorFormat.toHex(backgroundColor);
		underlineField.value = ColorFormat.toHex(underlineColor);
		indicatorField.value = ColorFormat.toHex(indicatorColor);	
		refresh();
	}

	public final void handleCommand(Command command, Notifier notifier) {
		String cmd = command.getLabel();
		// Close goes back without writing anything to Settings.
		if (cmd.equals(Messages.get("Close"))) {
			Navigator.back();
		
		} else if (cmd.equals(Messages.get("OK"))) {
			try {
				// Each field is parsed as base-16 text, so "FF0000" gives 16711680. If a field is
				// not valid hex, parseInt throws NumberFormatException and the error is shown. The
				// form then stays open, and any Settings colors assigned before the failing field
				// keep their new values.
				Settings.colorForeground = Integer.parseInt(foregroundField.value, 16);
				Settings.colorForeground2 = Integer.parseInt(foregroundField2.value, 16);
				Settings.colorBackground = Integer.parseInt(backgroundField.value, 16);
				Settings.colorUnderline = Integer.parseInt(underlineField.value, 16);
				Settings.colorIndicator = Integer.parseInt(indicatorField.value, 16);
				Navigator.back();
			} catch (Exception e) {
				showError(e.toString());
			}
		}

		else {
			// Any other command is one of the "(?)" items: open the picker for that color
			lastCommand = command;
			System.out.println("lastcmd = " + lastCommand.getLabel());
			Navigator.push(new ColorPickerScreen(this, true, false), 4);
		}
	}
}
