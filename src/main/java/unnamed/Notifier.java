package unnamed;

import javax.microedition.lcdui.Command;

/** A screen that can tell its opener what the user chose. */
public interface Notifier {

	void onColorChosen(Notifier notifier, Command command, Object[] parameters);
}
