package unnamed;

import java.util.Vector;

/** One line of an OptionsForm: LabelItems and HexFields. */
public final class FormRow {

	final Vector items = new Vector();

	public void add(Object item) {
		items.addElement(item);
	}
}
