import java.io.ByteArrayInputStream;
import java.util.Timer;

/**
 * Fetches the main list: a full list replaces the page's list and the local copy, an "unchanged"
 * answer keeps them, and a failure shows the failure popup. A fetch that a newer one replaced
 * (the page holds a new timer) leaves the page alone.
 */
final class MainLoadTask implements Runnable {

	private final RingtoneOrderPage page;

	private final String url;

	private final String path;

	private final Timer timer;

	MainLoadTask(RingtoneOrderPage page, String url, String path) {
		this.page = page;
		this.url = url;
		this.path = path;
		timer = RingtoneOrderPage.getMainTimer(page);
	}

	public void run() {
		Playlist playlist = null;
		byte[] data = null;
		try {
			data = RingtoneOrderPage.getMainRequest(page).get(url);
			playlist = PlaylistParser.parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			RingtoneOrderPage.log("main list: " + e);
		}
		timer.cancel();
		if (RingtoneOrderPage.getMainTimer(page) != timer) {
			return;
		}
		if (playlist == null || !playlist.isAnswer()) {
			RingtoneOrderPage.setMainStatus(page, -3);
			return;
		}
		if (playlist.status == 0) {
			FileStore.save(path, data);
			RingtoneOrderPage.setPlaylist(page, playlist);
			RingtoneOrderPage.setMainMd5(page, playlist.md5);
			RingtoneOrderPage.loadPageAt(page, 1, 0);
			RingtoneOrderPage.setState(page, 1);
		}
		RingtoneOrderPage.setMainStatus(page, -2);
	}
}
