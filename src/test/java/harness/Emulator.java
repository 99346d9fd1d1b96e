package harness;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator in the test JVM the way its Headless launcher does, with the real MIDlet.
 * Each test class runs in its own JVM (surefire reuseForks=false) whose user.home is a folder
 * under target/; the emulator's folder there is emptied when the JVM first uses this class, so
 * each test class starts with an empty file system and no record stores.
 */
public final class Emulator {

	static {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private Emulator() {
	}

	public static void start(String midletClass, String... extraArgs) {
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory",
				"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem"));
		args.addAll(Arrays.asList(extraArgs));
		args.add(midletClass);
		Headless.main(args.toArray(new String[0]));
	}

	/** The folder whose sub folders are the FileConnection roots (c/, e/, ...). */
	public static File fileSystemRoot() {
		File root = new File(System.getProperty("user.home"), ".microemulator/filesystem");
		root.mkdirs();
		return root;
	}

	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
