import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The player's link to the music service: checks that the service answers.
 */
public final class HttpService {

	private boolean started;

	/** True when the url answers 200; networkMode is the setting's mode (0 direct). */
	public boolean connect(String url, int networkMode) {
		HttpConnection c = null;
		try {
			c = (HttpConnection) Connector.open(url);
			return c.getResponseCode() == HttpConnection.HTTP_OK;
		} catch (Exception e) {
			Logger.log("HttpService", "connect", e.toString());
			return false;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void start() {
		started = true;
	}
}
