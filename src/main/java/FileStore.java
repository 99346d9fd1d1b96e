import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The page's local copies on the memory card, by paths like "e:/Tunebox/ringtone/main.xml".
 */
public final class FileStore {

	public static boolean exists(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			try {
				return fc.exists();
			} finally {
				fc.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** Creates each missing folder along the path; true when the last one exists after. */
	public static boolean makeDirs(String path) {
		// Starts after the first slash, so the root up to it is never opened:
		// "e:/Tunebox/ringtone" opens "e:/Tunebox/" and then "e:/Tunebox/ringtone/". A path with
		// no slash creates nothing and only reports whether it exists.
		int slash = path.indexOf('/');
		while (slash != -1 && slash + 1 < path.length()) {
			slash = path.indexOf('/', slash + 1);
			String dir = slash == -1 ? path + "/" : path.substring(0, slash + 1);
			try {
				FileConnection fc = (FileConnection) Connector.open("file:///" + dir);
				try {
					if (!fc.exists()) {
						fc.mkdir();
					}
				} finally {
					fc.close();
				}
			} catch (Exception e) {
				return false;
			}
		}
		return exists(path);
	}

	/** The whole file as a stream, with its size in size[0]; null when missing or failing. */
	public static InputStream open(String path, int[] size) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			try {
				if (!fc.exists()) {
					return null;
				}
				InputStream in = fc.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				// The whole file is read into memory so the connection can close before the caller
				// reads the returned stream; size needs room for one entry.
				size[0] = out.size();
				return new ByteArrayInputStream(out.toByteArray());
			} finally {
				fc.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean save(String path, byte[] data) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);
			try {
				if (fc.exists()) {
					// An existing file is cut to zero length so shorter new content leaves no old
					// bytes behind.
					fc.truncate(0);
				} else {
					fc.create();
				}
				OutputStream out = fc.openOutputStream();
				out.write(data);
				out.close();
				return true;
			} finally {
				fc.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
