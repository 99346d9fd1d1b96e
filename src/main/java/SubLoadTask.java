import java.io.ByteArrayInputStream;
import java.util.Timer;

/**
 * Fetches the sub list of the category that the page opened; its result counts only while it is
 * still the page's sub fetch (a cancel or a newer fetch replaces the thread).
 */
final class SubLoadTask implements Runnable {

	private final RingtoneOrderPage page;

	private final String url;

	private final String path;

	private final Timer timer;

	SubLoadTask(RingtoneOrderPage page, String path) {
		this.page = page;
		this.path = path;
		url = RingtoneOrderPage.getSubUrl(page);
		timer = RingtoneOrderPage.getSubTimer(page);
	}

	public void run() {
		Playlist playlist = null;
		byte[] data = null;
		try {
			data = RingtoneOrderPage.getSubRequest(page).get(url);
			playlist = PlaylistParser.parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			RingtoneOrderPage.log("sub list: " + e);
		}
		timer.cancel();
		if (RingtoneOrderPage.getSubThread(page) != Thread.currentThread()) {
			return;
		}
		if (playlist == null || !playlist.isAnswer()) {
			RingtoneOrderPage.setSubStatus(page, -3);
			return;
		}
		if (playlist.status == 0) {
			FileStore.save(path, data);
			RingtoneOrderPage.setPlaylist(page, playlist);
			RingtoneOrderPage.setSubMd5(page, playlist.md5);
			RingtoneOrderPage.loadPageAt(page, 2, 0);
			RingtoneOrderPage.setState(page, 2);
		}
		RingtoneOrderPage.setSubStatus(page, -2);
	}
}
