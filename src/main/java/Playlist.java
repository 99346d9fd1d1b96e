import java.util.Vector;

/**
 * A parsed list: status 0 is a full list, 1 means unchanged since the md5 that was sent.
 */
public final class Playlist {

	public int status = -1;

	public String md5 = "";

	/** ItemData entries in list order. */
	public Vector items = new Vector();

	/** A fetch's answer counts when it is a full list with items or says unchanged. */
	public boolean isAnswer() {
		return status == 0 && !items.isEmpty() || status == 1;
	}

	public void release() {
		items.removeAllElements();
	}
}
