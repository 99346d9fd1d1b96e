import javax.microedition.lcdui.Graphics;

/**
 * A page that MainCanvas shows; the soft-key menu hands it the chosen entries.
 */
public interface Page {

	void show();

	void paint(Graphics graphics, boolean dirty);

	void update();

	void handleAction(String action, KeyAction ka);
}
