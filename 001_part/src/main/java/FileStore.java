import java.io.InputStream;

/** SKELETON (helper 3). */
public final class FileStore {
	public static boolean exists(String path) { return false; }
	public static boolean makeDirs(String path) { return false; }
	public static InputStream open(String path, int[] size) { return null; }
	public static boolean save(String path, byte[] data) { return false; }
}
