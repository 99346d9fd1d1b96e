/**
 * Writes debug lines to standard output.
 */
public final class Logger {

	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	/**
	 * Formats a line as "[source] method: message", e.g. "[AppUtil] updateVersion: 5".
	 */
	public static void log(String source, String method, String message) {
		System.out.println("[" + source + "] " + method + ": " + message);
	}

	/**
	 * Gives the same output, using the name given at construction as the source.
	 */
	public void debug(String method, String message) {
		log(name, method, message);
	}
}
