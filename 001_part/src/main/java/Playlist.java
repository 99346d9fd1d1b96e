import java.util.Vector;

/**
 * A parsed list: status 0 is a full list, 1 means unchanged since the md5 that was sent.
 */
public final class Playlist {

	public int status = -1;

	public String md5 = "";

	/** ItemData entries in list order. */
	public Vector items = new Vector();

	public void release() {
		items.removeAllElements();
	}
}
