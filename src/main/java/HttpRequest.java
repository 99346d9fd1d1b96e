import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP GET at a time; cancel() closes the connection of the fetch in progress, which then
 * fails with an IOException.
 */
public final class HttpRequest {

	private HttpConnection connection;

	private boolean cancelled;

	/** Returns the body of a 200 answer; any other answer, a failure or a cancel throws. */
	public byte[] get(String url) throws IOException {
		cancelled = false;
		HttpConnection c = (HttpConnection) Connector.open(url);
		connection = c;
		InputStream in = null;
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			if (cancelled) {
				throw new IOException("cancelled");
			}
			return out.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			c.close();
			if (connection == c) {
				connection = null;
			}
		}
	}

	public void cancel() {
		cancelled = true;
		HttpConnection c = connection;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
