package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** A form built from FormRows; every command, of the screen or of an item, reaches handleCommand with this form as notifier. */
public abstract class OptionsForm extends Form implements CommandListener, ItemCommandListener, Notifier {

	private final Vector rows = new Vector();

	private StringItem error;

	protected OptionsForm() {
		super("");
		setCommandListener(this);
	}

	public abstract void handleCommand(Command command, Notifier notifier);

	public void addRow(FormRow row) {
		rows.addElement(row);
		appendRow(row, true);
	}

	/** Shows the rows again from their items' current values. */
	public void refresh() {
		deleteAll();
		error = null;
		for (int i = 0; i < rows.size(); i++) {
			appendRow((FormRow) rows.elementAt(i), false);
		}
	}

	/** Shows the message at the top of the form, which stays on screen. */
	public void showError(String message) {
		if (error == null) {
			error = new StringItem(Messages.get("Error"), null);
			insert(0, error);
		}
		error.setText(message);
	}

	public void commandAction(Command command, Displayable displayable) {
		readFields();
		handleCommand(command, this);
	}

	public void commandAction(Command command, Item item) {
		readFields();
		handleCommand(command, this);
	}

	/** A new row's item commands go to the form's own commands too, which this host shows. */
	private void appendRow(FormRow row, boolean added) {
		for (int i = 0; i < row.items.size(); i++) {
			Object o = row.items.elementAt(i);
			Item item;
			if (o instanceof HexField) {
				HexField field = (HexField) o;
				field.box = new TextField(null, field.value, field.width, TextField.ANY);
				item = field.box;
			} else {
				LabelItem label = (LabelItem) o;
				if (label.commandLabel == null) {
					item = new StringItem(null, label.text);
				} else {
					item = new StringItem(null, label.text, Item.BUTTON);
					Command command = new Command(label.commandLabel, Command.ITEM, 1);
					item.setDefaultCommand(command);
					item.setItemCommandListener(this);
					if (added) {
						addCommand(command);
					}
				}
			}
			item.setLayout(i == 0 ? Item.LAYOUT_NEWLINE_BEFORE : Item.LAYOUT_DEFAULT);
			append(item);
		}
	}

	private void readFields() {
		for (int r = 0; r < rows.size(); r++) {
			Vector items = ((FormRow) rows.elementAt(r)).items;
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof HexField) {
					HexField field = (HexField) items.elementAt(i);
					field.value = field.box.getString();
				}
			}
		}
	}
}
