/*
 * Saves and restores player settings, the last play position, a version marker, a sign-check flag
 * and three int pairs, each in its own RecordHandle, copying values to and from static AppState
 * fields. Every method first calls open on its handle and skips all reads and writes when that
 * returns false. Loads treat a store holding exactly one record as never written and apply
 * defaults instead of reading slots. Slots are numbered from 1, and each load reads back the slot
 * numbers and types that its matching save writes.
 */
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsStore {

    /**
     * Each handle is bound to its own store name; the handles are static and shared by every
     * method here.
     */
    private static RecordHandle playerStore = new RecordHandle("kugou_player");
    private static RecordHandle stateStore = new RecordHandle("kugou_state");
    private static RecordHandle versionStore = new RecordHandle("kugou_version");
    private static RecordHandle update1Store = new RecordHandle("kugou_update1");
    private static RecordHandle update2Store = new RecordHandle("kugou_update2");
    private static RecordHandle update3Store = new RecordHandle("kugou_update3");
    private static RecordHandle signCheckStore = new RecordHandle("kugou_signcheck");
    private static Logger log = new Logger("KGRecord");

    public static void checkVersion() {
        String msg = "verion not changed";
        // When slot 1 holds anything but 205, it stores 205 and calls AppUtil.updateVersion(205),
        // so the next call finds 205 and only logs. If open fails, the unchanged message is logged
        // anyway.
        if (versionStore.open(3)) {
            int v = versionStore.getInt(1);
            if (205 != v) {
                msg = "verion is changed";
                versionStore.setInt(1, 205);
                AppUtil.updateVersion(205);
            }

        }
        log.debug("checkUp", msg);
    }

    /**
     * Stores the flag in slot 1, which loadSignCheck reads back.
     */
    public static void setSignCheck(boolean b) {
        if (signCheckStore.open(2)) {
            signCheckStore.setBoolean(1, b);
        }
    }

    public static void loadSignCheck() {
        log.debug("loadSignCheck", "");
        if (signCheckStore.open(2)) {
            try {
                // A single-record store has never had the flag saved, so the check defaults to
                // true. If open fails, AppState.signChecked keeps its current value.
                if (signCheckStore.store.getNumRecords() == 1) {
                    AppState.signChecked = true;
                } else {
                    AppState.signChecked = signCheckStore.getBoolean(1);
                }

            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    public static int[] loadUpdate1() {
        int[] values = new int[2];
        if (update1Store.open(3)) {
            try {
                // The result stays {0, 0} when open fails, when the store holds exactly one
                // record, or when it reports not open. Otherwise slot 1 goes to index 0 and slot 2
                // to index 1, so after saveUpdate1(4, 9) this returns {4, 9}.
                if (update1Store.store.getNumRecords() != 1) {
                    values[0] = update1Store.getInt(1);
                    values[1] = update1Store.getInt(2);
                }
            } catch (RecordStoreNotOpenException e) {
                return values;
            }
        }
        return values;
    }

    /**
     * Writes x before y into slots 1 and 2, the order loadUpdate1 reads them back.
     */
    public static void saveUpdate1(int x, int y) {
        if (update1Store.open(3)) {
            update1Store.setInt(1, x);
            update1Store.setInt(2, y);
        }
    }

    public static int[] loadUpdate2() {
        int[] values = new int[2];
        if (update2Store.open(3)) {
            try {
                // Same single-record rule as loadUpdate1, applied to the second store.
                if (update2Store.store.getNumRecords() != 1) {
                    values[0] = update2Store.getInt(1);
                    values[1] = update2Store.getInt(2);
                }
            } catch (RecordStoreNotOpenException e) {
                return values;
            }
        }
        return values;
    }

    public static void saveUpdate2(int x, int y) {
        if (update2Store.open(3)) {
            update2Store.setInt(1, x);
            update2Store.setInt(2, y);
        }
    }

    public static int[] loadUpdate3() {
        int[] values = new int[2];
        if (update3Store.open(3)) {
            try {
                // Same single-record rule, applied to the third store.
                if (update3Store.store.getNumRecords() != 1) {
                    values[0] = update3Store.getInt(1);
                    values[1] = update3Store.getInt(2);
                }
            } catch (RecordStoreNotOpenException e) {
                return values;
            }
        }
        return values;
    }

    public static void saveUpdate3(int x, int y) {
        // Pairs with loadUpdate3: x goes to slot 1 and y to slot 2.
        if (update3Store.open(3)) {
            update3Store.setInt(1, x);
            update3Store.setInt(2, y);
        }
    }

    public static void loadPlayerSetting() {
        log.debug("loadPlayerSetting", "");
        if (playerStore.open(14)) {
            try {
                // 仅有初始记录时使用默认值
                if (playerStore.store.getNumRecords() == 1) {
                    AppState.volume = 50;
                    AppState.playMode = 1;
                    AppState.listMode = 0;
                    AppState.displayMode = 0;
                    AppState.lyricEnabled = true;
                    AppState.lyricMode = 2;
                    AppState.backlightEnabled = false;
                    AppState.sortMode = 0;
                    AppState.networkMode = 0;
                    AppState.fullScreen = false;
                    AppState.browsePath = "/";
                    // This 18-entry array equals what the derived form below gives for these
                    // defaults with effectEnabled false. For example, entry 0 is true because
                    // playMode is 1, and entry 11 is true because networkMode is 0.
                    AppState.menuChecks = new boolean[]{
						true, false, false, false, true, true, false, false, true, false, false, true,
						false, true, false, false, false, false
					};
                    AppState.autoPlay = true;
                    AppState.savedOption = 7;
                    return;
                }
                AppState.volume = playerStore.getInt(1);
                AppState.playMode = playerStore.getInt(2);
                AppState.listMode = playerStore.getInt(3);
                AppState.displayMode = playerStore.getInt(4);
                AppState.lyricEnabled = playerStore.getBoolean(5);
                AppState.lyricMode = playerStore.getInt(6);
                AppState.backlightEnabled = playerStore.getBoolean(7);
                AppState.sortMode = playerStore.getInt(8);
                AppState.networkMode = playerStore.getInt(9);
                AppState.fullScreen = playerStore.getBoolean(10);
                // Slot 11 holds the browse path as a char array, which is turned back into a
                // String.
                AppState.browsePath = new String(playerStore.getChars(11));
                // The menu flags are rebuilt from the fields just loaded rather than stored.
                // Entries 0-3 mark the matching playMode, 4 is lyricEnabled, 5-7 are lyricMode
                // 2/0/1, 8-9 are displayMode 0/2, 10 is backlight, 11-12 are networkMode 0/1 and
                // 13-15 are sortMode 0/1/2. Entry 16 is effectEnabled, which is not read from this
                // store, and 17 is fullScreen. These lines must follow the assignments above
                // because they read those values.
                AppState.menuChecks = new boolean[]{
						AppState.playMode == 1, AppState.playMode == 0,
						AppState.playMode == 2, AppState.playMode == 3,
						AppState.lyricEnabled, AppState.lyricMode == 2, AppState.lyricMode == 0, AppState.lyricMode == 1,
						AppState.displayMode == 0, AppState.displayMode == 2, AppState.backlightEnabled,
						AppState.networkMode == 0, AppState.networkMode == 1,
						AppState.sortMode == 0, AppState.sortMode == 1, AppState.sortMode == 2,
						AppState.effectEnabled, AppState.fullScreen
					};
                // Slots 12 and 13 are read after the menu flags are built, since no flag depends
                // on them.
                AppState.autoPlay = playerStore.getBoolean(12);
                AppState.savedOption = playerStore.getInt(13);
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void savePlayerSetting() {
        log.debug("savePlayerSetting", "");
        if (playerStore.open(14)) {
            playerStore.setInt(1, AppState.volume);
            playerStore.setInt(2, AppState.playMode);
            playerStore.setInt(3, AppState.listMode);
            playerStore.setInt(4, AppState.displayMode);
            playerStore.setBoolean(5, AppState.lyricEnabled);
            playerStore.setInt(6, AppState.lyricMode);
            playerStore.setBoolean(7, AppState.backlightEnabled);
            playerStore.setInt(8, AppState.sortMode);
            playerStore.setInt(9, AppState.networkMode);
            playerStore.setBoolean(10, AppState.fullScreen);
            playerStore.setChars(11, AppState.browsePath.toCharArray());
            playerStore.setBoolean(12, AppState.autoPlay);
            // Slot 13 is filled from AppState.currentOption, and the next loadPlayerSetting places
            // it in AppState.savedOption.
            playerStore.setInt(13, AppState.currentOption);
        }
    }

    public static void loadLastPlayState() {
        log.debug("loadLastPlayState", "");
        if (stateStore.open(6)) {
            try {
                // A fresh store gives list type 3, an empty path, and -1 for the indices and
                // position.
                if (stateStore.store.getNumRecords() == 1) {
                    AppState.lastListType = 3;
                    AppState.lastListIndex = -1;
                    AppState.lastPath = "";
                    AppState.lastSongIndex = -1;
                    AppState.lastPosition = -1;
                    return;
                }
                AppState.lastListType = stateStore.getInt(1);
                AppState.lastListIndex = stateStore.getInt(2);
                char[] path = stateStore.getChars(3);
                // A null char array from slot 3 becomes an empty path.
                AppState.lastPath = path == null ? "" : new String(path);
                AppState.lastSongIndex = stateStore.getInt(4);
                AppState.lastPosition = stateStore.getLong(5);
                // After reading, the stored state is overwritten with 3, -1, an empty path, -1 and
                // 0, so a saved state is handed back once. A second load without a new save yields
                // those values, with lastPosition 0 rather than the -1 of the fresh-store branch.
                stateStore.setInt(1, 3);
                stateStore.setInt(2, -1);
                stateStore.setChars(3, "".toCharArray());
                stateStore.setInt(4, -1);
                stateStore.setLong(5, 0L);
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recordTime goes to slot 5 as a long and is returned by the next load as lastPosition. The
     * other slots come from AppState's last* fields.
     */
    public static void saveLastPlayState(long recordTime) {
        if (stateStore.open(6)) {
            stateStore.setInt(1, AppState.lastListType);
            stateStore.setInt(2, AppState.lastListIndex);
            stateStore.setChars(3, AppState.lastPath.toCharArray());
            stateStore.setInt(4, AppState.lastSongIndex);
            stateStore.setLong(5, recordTime);
        }
    }
}
