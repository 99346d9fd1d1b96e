/**
 * The screen that hosts a page and receives the menu entries that the page leaves to it.
 */
public interface Host {

	void handleKey(int keyCode);
}
