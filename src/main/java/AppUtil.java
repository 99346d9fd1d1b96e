/**
 * The device's platform and model as the service knows them, the service's address and the
 * version upgrade.
 */
public final class AppUtil {

	public static String platform;

	public static String model;

	/** The version that the last upgrade ran for; 0 until one runs. */
	public static int version;

	public static void setPlatform(String value) {
		platform = value;
	}

	public static void setModel(String value) {
		model = value;
	}

	public static String getServerUrl() {
		return "http://m.music.example/EntCenter/Connect.aspx?model=" + model;
	}

	public static void updateVersion(int newVersion) {
		Logger.log("AppUtil", "updateVersion", "" + newVersion);
		version = newVersion;
	}
}
