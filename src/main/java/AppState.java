/*
 * Keeps the program's mutable state in public static fields that other classes read and write
 * directly, with no accessors or locking. The tick timer, key handlers and fetch tasks all touch
 * these fields; for example, ColorLoadTask and MainCanvas both set dirty. The key sets are built
 * once when the class loads and share the same entry objects, so a change to one entry shows in
 * every set that holds it.
 */
import javax.microedition.lcdui.Image;

/**
 * The player's shared state: device capabilities, settings, the catalogue's folders, the main
 * screen's flags and the soft-key menu with its key sets.
 */
public final class AppState {

	// Device, set by KuGouPlayer from the platform.
	public static boolean fileConnectionSupported;
	public static boolean gb2312Supported;
	public static boolean chineseFileNames;
	public static boolean jpPhone;
	/** 1 SonyEricsson, 2 Nokia S40, 3 Nokia S60, 4 any other. */
	public static int platformType = 4;
	public static int maxListItems = 10;
	public static int actionDelay = 3;
	public static int slideDivisor = 2;
	public static boolean playerFromUrl;

	// File system.
	public static String[] driveRoots;
	public static String memoryCardRoot;
	public static String lyricsDir;
	public static String storeRoot;
	public static String mainDir = "ringtone/";
	public static String subDir = "ringtone/sub/";
	/**
	 * Parallel to mimeTypes: the entry at each index names the same format, so both arrays must
	 * keep the same length and order.
	 */
	public static String[] fileExtensions = { "mp3", "wav", "mid", "amr", "aac" };
	public static String[] mimeTypes = { "audio/mpeg", "audio/x-wav", "audio/midi", "audio/amr",
			"audio/aac" };

	// Player settings (SettingsStore).
	public static int volume;
	public static int playMode;
	public static int listMode;
	public static int displayMode;
	public static boolean lyricEnabled;
	public static int lyricMode;
	public static boolean backlightEnabled;
	public static int sortMode;
	public static int networkMode;
	public static boolean fullScreen;
	public static String browsePath = "/";
	/**
	 * Marker.toggle copies the full-screen setting into the last of these eighteen marks, index
	 * 17.
	 */
	public static boolean[] menuChecks = new boolean[18];
	public static boolean effectEnabled;
	public static boolean autoPlay;
	public static int savedOption;
	public static int currentOption;
	public static boolean signChecked;

	// Last play state.
	public static int lastListType;
	public static int lastListIndex;
	public static String lastPath = "";
	public static int lastSongIndex;
	public static long lastPosition;
	public static int playIndex;
	public static int playIndexTicks;

	// Connection and main screen.
	public static boolean connected;
	public static int viewState;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Starts true so the first paint is a full one. MainCanvas.paint clears it after each paint,
	 * and update sets it again while a message shows or repaintFlag was raised.
	 */
	public static boolean dirty = true;
	public static boolean repaintFlag;
	public static boolean reloadOnShow;
	public static int bgMode;
	public static Listener bgHolder = new Listener(null);
	public static Image scrollImage;
	public static int scrollX;
	public static int scrollY;

	// Timed messages.
	public static String[] messages = { "正在连接...", "连接成功", "连接失败", "正在加载...", "加载完成",
			"加载失败", "网络错误", "已保存", "已删除", "正在检查更新", "请稍候" };
	public static String timedMessage = "";
	public static int timedMessageTicks;
	public static boolean timedMessageActive;
	public static int timedMessageDuration;
	public static int messageStep;
	public static boolean autoResumeEnabled;
	public static boolean autoResumeReady;
	public static boolean autoResumeAllowed;

	// The soft-key menu and the key sets that RingtoneOrderPage puts in it.
	public static SoftKeyMenu softKeys = new SoftKeyMenu();
	/**
	 * Of the codes 66 to 70 carried by these entries, MainCanvas.handleKey acts only on 70, by
	 * exiting through KuGouPlayer.
	 */
	private static KeyAction prevPage = new KeyAction("上一页", "into", 67);
	private static KeyAction nextPage = new KeyAction("下一页", "into", 66);
	private static KeyAction pages = new KeyAction("翻页", new KeyAction[] { prevPage, nextPage });
	private static KeyAction mainList = new KeyAction("主列表", "into", 68);
	private static KeyAction refresh = new KeyAction("刷新", "into", 69);
	/**
	 * Key code 0 with the "toggle mark" action: KeyAction.isMarked reads its mark from
	 * AppState.fullScreen, and Marker.toggle flips that setting.
	 */
	private static KeyAction fullScreenMark = new KeyAction("全屏", "toggle mark", 0);
	private static KeyAction exit = new KeyAction("退出", "into", 70);
	/**
	 * keyDefault and keyNone hold the same three entries. The other sets put page entries in
	 * front: keyBothPages and keySubBoth nest previous and next under one submenu, and the Sub
	 * sets add the main-list entry.
	 */
	public static KeyAction keyDefault = new KeyAction(null, new KeyAction[] { refresh,
			fullScreenMark, exit });
	public static KeyAction keyNone = new KeyAction(null, new KeyAction[] { refresh,
			fullScreenMark, exit });
	public static KeyAction keyPrevOnly = new KeyAction(null, new KeyAction[] { prevPage,
			refresh, fullScreenMark, exit });
	public static KeyAction keyBothPages = new KeyAction(null, new KeyAction[] { pages, refresh,
			fullScreenMark, exit });
	public static KeyAction keySubNone = new KeyAction(null, new KeyAction[] { mainList,
			refresh, fullScreenMark, exit });
	public static KeyAction keySubPrevOnly = new KeyAction(null, new KeyAction[] { prevPage,
			mainList, refresh, fullScreenMark, exit });
	public static KeyAction keySubBoth = new KeyAction(null, new KeyAction[] { pages, mainList,
			refresh, fullScreenMark, exit });
}
