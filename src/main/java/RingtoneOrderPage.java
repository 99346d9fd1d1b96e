/*
 * Ringtone page that browses a two-level catalogue in a paged ItemList, showing each level from a
 * local XML file first and refreshing it over HTTP on worker threads. State 1 is the main list and
 * state 2 a category's sub list. changeState moves between them, loadPlaylist parses a stored
 * file, and loadList builds the visible page with prev/next entries and a slide animation. The
 * main, sub and ringtone-info loads each have a status (-1 loading, -3 failed, -2 idle), a
 * 30-second timer and a thread, and the task classes drive them through the static accessors. Keys
 * arrive through queueAction and flushAction and are consumed by update each tick.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

////////////////////////////////////////////////////////////////////////////////
//彩铃.
////////////////////////////////////////////////////////////////////////////////
public final class RingtoneOrderPage implements Page, CommandListener {

    /**
     * 宿主.
     */
    private Host host;

    /**
     * Screen size copied at construction; paint clips to it and centres the popup in it.
     */
    private int width;

    private int height;

    /**
     * 当前界面.
     * <p>
     * 0=初始，1=主界面，2=子界面
     */
    private int state;

    /**
     * The visible list; loadList clears and refills it for each page.
     */
    private ItemList list;

    /**
     * Copy of the outgoing page taken by startSlide so paint can draw it during a slide; update
     * drops it once the slide ends, and it is never made when platformType is 2.
     */
    private ItemList slideList;

    /**
     * Set by queueAction; after more than AppState.actionDelay update ticks it turns into
     * currentAction, which repeats the move until flushAction.
     */
    private int pendingAction;

    /**
     * Handled once by the next update call, which then resets it to 0.
     */
    private int queuedAction;

    /**
     * Set when a key is released before the delay runs out; update spends one tick clearing it.
     */
    private int lastAction;

    private int currentAction;

    private int actionTicks;

    /**
     * True while update steps slideOffset toward plus or minus the slide bitmap width.
     */
    private boolean sliding;

    /**
     * True for moves to the main list or to an earlier page, where slideOffset grows.
     */
    private boolean slideLeft;

    private int slideOffset;

    /**
     * Guards the one-time creation of the list, parser, cache, store directories and main path in
     * show.
     */
    private boolean firstShow = true;

    private PlaylistParser parser;

    /**
     * The parsed list that loadList pages through; loadPlaylist releases it before parsing another
     * file.
     */
    private Playlist playlist;

    /**
     * Reused across main-list loads: a new load cancels it instead of making another.
     */
    private HttpRequest mainRequest;

    /**
     * Digest from the last parsed main list, sent with the next request; cleared when the local
     * file is unusable.
     */
    private String mainMd5 = "";

    /**
     * Base address for the main list; loadMainList appends the targetid and md5 query.
     */
    private String mainUrl = "http://m.music.example/EntCenter/MusicRing.aspx";

    private HttpRequest subRequest;

    private String subMd5 = "";

    /**
     * Full sub-list address built by loadSubList and read by the sub task through getSubUrl.
     */
    private String subUrl = "";

    /** The opened category's list address; loadSubList adds the query to it in subUrl. */
    private String categoryUrl = "";

    private Cache cache;

    private ColorInfo colorInfo;

    private HttpRequest colorRequest;

    /**
     * Replaced by the info record's url when showOrderList gets code "000000"; read through
     * getOrderUrl.
     */
    private String orderUrl = "http://";

    private OrderScreen orderScreen;

    private OrderView orderView;

    /**
     * One timeout timer per load, scheduled for 30 seconds when that load starts; the timeout
     * tasks reach them through the accessors.
     */
    private Timer mainTimer;

    private Timer subTimer;

    private Timer colorTimer;

    /**
     * Worker threads of the three loads; cancelling only clears the reference and cancels the
     * request.
     */
    private Thread mainThread;

    private Thread subThread;

    private Thread colorThread;

    /**
     * 文件储存处理对象.
     */
    private FileStore fileStore;

    /**
     * 主列表文件路径.
     */
    private String mainPath = "";

    /**
     * 子列表文件路径.
     */
    private String subPath = "";

    /**
     * Implicit List built by showOrderList; commandAction checks the sending Displayable against
     * it to tell its commands from the order screens'.
     */
    private List orderList;

    /**
     * backCommand and cancelCommand share type and priority, so commandAction tells them apart by
     * identity and by which screen sent them.
     */
    private Command backCommand = new Command("返回", Command.BACK, 0);//$NON-NLS-1$

    private Command orderCommand = new Command("订购", Command.OK, 0);//$NON-NLS-1$

    private Command cancelCommand = new Command("取消", Command.BACK, 0);//$NON-NLS-1$

    private Command openCommand = new Command("开通", Command.OK, 0);//$NON-NLS-1$

    /**
     * Shared placeholder entries; update recognises them by comparing the selected item's name
     * with these names.
     */
    private static ItemData prevPage = new ItemData("上一页");//$NON-NLS-1$

    private static ItemData nextPage = new ItemData("下一页");//$NON-NLS-1$

    /**
     * Playlist entries per page, not counting the prev/next placeholders.
     */
    private int pageSize = 20;

    /**
     * Index range pageStart inclusive to pageEnd exclusive of the playlist items on screen;
     * pageEnd is capped at the item count.
     */
    private int pageStart;

    private int pageEnd;

    /**
     * Main-list page start and cursor saved on entering a sub list and restored on return to state
     * 1.
     */
    private int savedStart;

    private int savedCursor;

    private int colorStatus;

    private int mainStatus;

    private int subStatus;

    private CommandListener listener = this;

    /**
     * Copies the screen size, marks all three loads idle (-2) and clears the key counters; the
     * list and stores are built later by show.
     */
    public RingtoneOrderPage(Host host) {
        this.host = host;
        width = AppState.screenWidth;
        height = AppState.screenHeight;
        colorStatus = -2;
        mainStatus = -2;
        subStatus = -2;
        firstShow = true;
        resetCounters();
    }

    /**
     * Registers this page with the soft keys on every show. In state 0 the first show also builds
     * the list, parser, cache and store, creates the main directory and then the sub one only when
     * the main one was just made, and changeState(1) loads the main list; later shows only refresh
     * the soft keys.
     */
    public final void show() {
        AppState.softKeys.setListener(this);
        if (state == 0) {
            if (firstShow) {
                list = new ItemList(Resources.layout[8], Resources.layout[9],
                    Resources.layout[10]);
                list.setSpacing(10, 2);
                parser = new PlaylistParser();
                cache = new Cache();
                fileStore = new FileStore();
                if (!FileStore.exists(AppState.storeRoot + AppState.mainDir)) {
                    if (FileStore.makeDirs(AppState.storeRoot
                        + AppState.mainDir)) {
                        FileStore.makeDirs(AppState.storeRoot + AppState.subDir);
                    }
                }
                mainPath = AppState.storeRoot + AppState.mainDir + "main.xml";//$NON-NLS-1$
            }
            firstShow = false;
            changeState(1);
        } else {
            updateSoftKeys(state);
        }
        // Clears key state so a key held when the page was hidden does not keep acting.
        resetCounters();
    }

    /**
     * 绘制公共背景
     */
    public final static void drawBackground(final Graphics graphics,
        final boolean dirty) {
        // With bgMode 0 the image from bgHolder wins, then bgImage, then defaultImage; any other
        // mode draws only defaultImage.
        if (AppState.bgMode == 0) {
            if (AppState.bgHolder.getImage() != null) {
                graphics.drawImage(AppState.bgHolder.getImage(), 0, 0,
                    Graphics.TOP | Graphics.LEFT);
            } else if (Resources.bgImage != null) {
                graphics.drawImage(Resources.bgImage, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
            } else if (Resources.defaultImage != null) {
                graphics.drawImage(Resources.defaultImage, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
            }
        } else if (Resources.defaultImage != null) {
            graphics.drawImage(Resources.defaultImage, 0, 0, Graphics.TOP
                | Graphics.LEFT);
        }
        // The scroll image is drawn here only when dirty is false; paint draws it when dirty is
        // true.
        if (!dirty && AppState.scrollImage != null) {
            ImageUtil.drawRegion(graphics, AppState.scrollImage,
                Resources.scrollLayout[2], Resources.scrollLayout[3],
                AppState.scrollX, AppState.scrollY, 16,
                Graphics.TOP | Graphics.LEFT, Resources.scrollLayout[2],
                Resources.scrollLayout[3], Resources.scrollLayout[4],
                Resources.scrollLayout[5]);
        }
    }

    /**
     * Draws the list, or during a slide both the old and the new page, then a centred popup while
     * any load is pending or has failed.
     */
    public final void paint(final Graphics graphics, final boolean dirty) {
        graphics.setClip(0, 0, width, height);
        if (dirty && AppState.scrollImage != null) {
            ImageUtil.drawRegion(graphics, AppState.scrollImage,
                Resources.scrollLayout[2], Resources.scrollLayout[3],
                AppState.scrollX, AppState.scrollY, 16,
                Graphics.TOP | Graphics.LEFT, Resources.scrollLayout[2],
                Resources.scrollLayout[3], Resources.scrollLayout[4],
                Resources.scrollLayout[5]);
        }
        if (state != 0) {
            // The whole frame shifts by slideOffset: the copy sits at its normal x and the new
            // list one screen width to the left or right. Sliding left, the new list starts at
            // layout x minus the screen width and moves right as slideOffset grows toward the
            // slide bitmap width.
            if (sliding) {
                graphics.translate(slideOffset, 0);
                if (slideList != null) {
                    slideList.paint(graphics, Resources.layout[5],
                        Resources.layout[6], Resources.layout[7],
                        Resources.layout[8], true);
                }
                list.paint(graphics, slideLeft ? Resources.layout[5]
                    - AppState.screenWidth : Resources.layout[5]
                    + AppState.screenWidth, Resources.layout[6],
                    Resources.layout[7], Resources.layout[8], true);
                // Resets the horizontal translation to zero so the popup below is drawn unshifted.
                graphics.translate(-graphics.getTranslateX(), 0);
            } else {
                list.paint(graphics, Resources.layout[5], Resources.layout[6],
                    Resources.layout[7], Resources.layout[8], AppState.dirty);
                // The scroll bar is drawn only on a full repaint.
                if (AppState.dirty) {
                    Utils.drawScrollBar(graphics, Resources.scrollBarLayout[2],
                        Resources.layout[6], Resources.scrollTrack,
                        Resources.layout[8], Resources.scrollThumb, list
                            .getPosition(), list.getLength());
                }
            }
        }
        // Centres the popup: >> binds looser than -, so a 240-wide screen and a 200-wide bitmap
        // give (240 - 200) >> 1 = 20.
        final int px = width - Resources.popupBitmap.getWidth() >> 1;
        final int py = height - Resources.popupBitmap.getHeight() >> 1;
        int offset;
        final String text;
        graphics.setFont(Resources.fonts[Resources.fontIndex[0]]);
        // offset is the bottom of the title inside a 24-pixel header on screens under 200 wide, or
        // a 30-pixel one otherwise; a 16-pixel font gives (24 - 16) / 2 + 16 = 20.
        if (width < 200) {
            offset = (24 - Resources.fontHeights[Resources.fontIndex[0]]) / 2
                + Resources.fontHeights[Resources.fontIndex[0]];
        } else {
            offset = (30 - Resources.fontHeights[Resources.fontIndex[0]]) / 2
                + Resources.fontHeights[Resources.fontIndex[0]];
        }
        // With nothing loading, the popup appears only for a failure; while any load runs its
        // message wins, checked in the order ringtone info, main, sub.
        if ((colorStatus != -1) && (subStatus != -1) && (mainStatus != -1)) {
            if ((colorStatus == -3) || (subStatus == -3) || (mainStatus == -3)) {
                Utils.drawPixels(Resources.popupBitmap, px, py, graphics);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("提示", width / 2, py + offset,
                    Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("获取数据失败!", width / 2, height / 2
                    + Resources.fontHeights[Resources.fontIndex[0]],
                    Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            if (colorStatus == -1) {
                text = "正在获取彩铃信息";
            } else if (mainStatus == -1) {
                text = "正在获取主列表";
            } else if (subStatus == -1) {
                text = "正在获取子列表";
            } else {
                text = "";
            }
            Utils.drawPixels(Resources.popupBitmap, px, py, graphics);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("提示", width / 2, py + offset,
                Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(text, width / 2, height / 2
                + Resources.fontHeights[Resources.fontIndex[0]],
                Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Runs once per tick: handles the one-shot queued action, then the key-repeat step, then runs
     * any slide to its end, and keeps the frame dirty while a load is pending or has failed.
     */
    public final void update() {
        if (queuedAction != 0) {
            final int action = queuedAction;
            // While ringtone info or a sub list is loading, only -7 is honoured and it cancels
            // that load, ringtone info first; a main-list load alone does not block input here.
            if ((colorStatus == -1) || (subStatus == -1)) {
                if (action == -7) {
                    if (colorStatus == -1) {
                        if (colorTimer != null) {
                            colorTimer.cancel();
                            colorTimer = null;
                        }
                        if (colorRequest != null) {
                            colorRequest.cancel();
                        }
                        if (colorThread != null) {
                            colorThread = null;
                        }
                        colorStatus = -2;
                    } else if (subStatus == -1) {
                        cancelSubLoad();
                    }
                    AppState.dirty = true;
                }
            } else if ((colorStatus == -3) || (subStatus == -3)
                || (mainStatus == -3)) {
                if (action == -6) {
                    if (colorStatus == -3) {
                        colorStatus = -2;
                    } else if (subStatus == -3) {
                        subStatus = -2;
                    } else if (mainStatus == -3) {
                        mainStatus = -2;
                    }
                    AppState.dirty = true;
                }
            } else if (AppState.softKeys.isActive()) {
                if (action == -1) {
                    AppState.softKeys.up();
                } else if (action == -2) {
                    AppState.softKeys.down();
                } else if ((action == -5) || (action == -6)) {
                    final KeyAction key = AppState.softKeys.current();
                    if (!AppState.softKeys.open()) {
                        if (key.isReady()) {
                            AppState.softKeys.select();
                        }
                    }
                } else if ((action == -4) && (AppState.softKeys.current().getCount() > 0)) {
                    AppState.softKeys.open();
                } else if (action == -3) {
                    AppState.softKeys.collapse();
                }
            } else if (action == -1) {
                list.moveUp();
            } else if (action == -2) {
                list.moveDown();
            } else if (action == -5) {
                // A placeholder pages back or forward; a level-0 entry requests ringtone info, and
                // any other level opens its category as a sub list.
                final Item item = list.getSelected();
                if (item.getName().equals(prevPage.name)) {
                    // A negative start is clamped to 0 by loadList.
                    loadList(state, pageStart - pageSize);
                } else if (item.getName().equals(nextPage.name)) {
                    loadList(state, pageEnd);
                } else {
                    log(item.getName());
                    if (item.level == 0) {
                        // The info request is cancelled and reused if one exists, a 30-second
                        // ColorTimeoutTask is armed before the thread starts, and the address is
                        // the entry's info plus fixed mType and type parameters.
                        final ItemData data = new ItemData(item);
                        colorStatus = -1;
                        if (colorRequest != null) {
                            colorRequest.cancel();
                        } else {
                            colorRequest = new HttpRequest();
                        }
                        final TimerTask task = new ColorTimeoutTask(this);
                        colorTimer = new Timer();
                        colorTimer.schedule(task, 1000 * 30);
                        final String url = data.info + "&mType=1&type=2";
                        log(url);
                        colorThread = new Thread(new ColorLoadTask(this, url));
                        colorThread.setPriority(Thread.MAX_PRIORITY);
                        colorThread.start();
                    } else {
                        // Each category keeps its list in its own file named by item.kind, so a
                        // revisit can show the stored copy before the refresh.
                        subPath = AppState.storeRoot + AppState.subDir
                            + item.kind + ".xml";//$NON-NLS-1$
                        categoryUrl = item.getInfo();
                        log(categoryUrl);
                        changeState(2);
                    }
                }
            } else if (action == -7) {
                // -7 goes back only from a sub list; on the main list it does nothing here.
                if (state == 2) {
                    changeState(1);
                }
            } else if (action == -6) {
                updateSoftKeys(state);
                KuGouPlayer.canvas.reset();
                AppState.reloadOnShow = true;
                AppState.softKeys.setActive(true);
            }
            // Cleared after handling so the queued action runs only once.
            queuedAction = 0;
        }
        // Example with actionDelay 5: the counter passes 5 on the seventh update, which sets
        // currentAction, and the first repeated move happens on the eighth.
        if (pendingAction != 0) {
            if (actionTicks++ > AppState.actionDelay) {
                currentAction = pendingAction;
                pendingAction = 0;
            }
        } else if (lastAction != 0) {
            lastAction = 0;
        } else if (currentAction != 0) {
            final int action = currentAction;
            if (AppState.softKeys.isActive()) {
                if (action == -1) {
                    AppState.softKeys.up();
                } else if (action == -2) {
                    AppState.softKeys.down();
                }
            } else if (action == -1) {
                list.moveUp();
            } else if (action == -2) {
                list.moveDown();
            }
        }
        // The slide runs to completion inside this call with a synchronous repaint per step. Each
        // step moves slideWidth / slideDivisor pixels, so a 240-pixel bitmap with divisor 4 takes
        // four steps and is clamped at 240 or -240.
        while (sliding) {
            final int slideWidth = Resources.slideBitmap.getWidth();
            if (slideLeft) {
                slideOffset += slideWidth / AppState.slideDivisor;
                if (slideOffset >= slideWidth) {
                    AppState.repaintFlag = true;
                    sliding = false;
                    slideOffset = slideWidth;
                }
            } else {
                slideOffset -= slideWidth / AppState.slideDivisor;
                if (slideOffset <= -slideWidth) {
                    AppState.repaintFlag = true;
                    sliding = false;
                    slideOffset = -slideWidth;
                }
            }
            AppState.dirty = true;
            KuGouPlayer.canvas.repaint();
            KuGouPlayer.canvas.serviceRepaints();
        }
        // The copy of the old page is dropped once the slide is over, so it never outlives an
        // update call.
        if (slideList != null) {
            slideList.clear();
            slideList = null;
        }
        // Keeps the frame dirty so the loading or failure popup is redrawn.
        if (!isIdle()) {
            AppState.dirty = true;
        }
    }

    /**
     * Called on key press: records the action for one-shot handling and for repeat, restarting the
     * delay count.
     */
    protected final void queueAction(final int action) {
        queuedAction = action;
        pendingAction = action;
        actionTicks = 0;
        currentAction = 0;
    }

    /**
     * Called on key release: stops the repeat, and a release before actionDelay ticks sets
     * lastAction.
     */
    protected final void flushAction() {
        if (actionTicks < AppState.actionDelay) {
            lastAction = pendingAction;
        }
        currentAction = 0;
        actionTicks = 0;
        pendingAction = 0;
    }

    /**
     * Rebuilds the list for the page at start; the playlist must already be loaded. It slides left
     * when moving to the main list or an earlier page, right for the sub list or a later page, and
     * not at all when the start is unchanged.
     */
    private void loadList(final int state, final int start) {
        AppState.softKeys.setListener(this);
        // Example: pageStart 0 and start -20 give 0, equal to pageStart, so no slide starts.
        final int clampedStart = Math.max(0, start);
        // this.state still holds the old screen when changeState calls in; callers set the new
        // state afterwards.
        if (this.state != state) {
            switch (state) {
            case 1:
                startSlide(true);
                break;
            case 2:
                startSlide(false);
                break;
            }
        } else if (clampedStart < pageStart) {
            startSlide(true);
        } else if (clampedStart > pageStart) {
            startSlide(false);
        }
        list.clear();
        pageStart = clampedStart;
        if (pageStart != 0) {
            final Item prev = new Item(prevPage);
            prev.setFirst(new Listener(Resources.prevIcon));
            list.append(prev);
        }
        // Example with 45 items: pageStart 40 gives pageEnd 45 and no next entry, while pageStart
        // 20 gives pageEnd 40 and a next entry.
        pageEnd = Math.min(playlist.items.size(), pageStart + pageSize);
        for (int i = pageStart; i < pageEnd; i++) {
            final ItemData entry = (ItemData) playlist.items.elementAt(i);
            final Item item = new Item(entry);
            // Entries at level 1 get the mark icon.
            if (entry.level == 1) {
                final Listener first = new Listener(Resources.markIcon);
                item.setFirst(first);
            }
            list.append(item);
        }
        if (pageEnd < playlist.items.size()) {
            final Item next = new Item(nextPage);
            next.setFirst(new Listener(Resources.nextIcon));
            list.append(next);
        }
        // Puts the cursor on the first real entry instead of the prev placeholder.
        if (pageStart != 0) {
            list.setPosition(1);
        }
        updateSoftKeys(state);
        AppState.dirty = true;
    }

    /**
     * Picks the soft-key set by screen and by which placeholders the page shows; any other state
     * uses keyDefault, and only states 1 and 2 read the playlist.
     */
    private void updateSoftKeys(final int state) {
        switch (state) {
        case 1:
            if (pageStart != 0) {
                if (pageEnd < playlist.items.size()) {
                    AppState.softKeys.setSoftKey(AppState.keyBothPages,
                        Resources.softKeyLabels[0]);
                } else {
                    AppState.softKeys.setSoftKey(AppState.keyPrevOnly,
                        Resources.softKeyLabels[0]);
                }
            } else {
                AppState.softKeys.setSoftKey(AppState.keyNone,
                    Resources.softKeyLabels[0]);
            }
            break;
        case 2:
            if (pageStart != 0) {
                if (pageEnd < playlist.items.size()) {
                    AppState.softKeys.setSoftKey(AppState.keySubBoth,
                        Resources.softKeyLabels[0]);
                } else {
                    AppState.softKeys.setSoftKey(AppState.keySubPrevOnly,
                        Resources.softKeyLabels[0]);
                }
            } else {
                AppState.softKeys.setSoftKey(AppState.keySubNone,
                    Resources.softKeyLabels[0]);
            }
            break;
        default:
            AppState.softKeys.setSoftKey(AppState.keyDefault,
                Resources.softKeyLabels[0]);
            break;
        }
    }

    /**
     * Starts a slide at offset 0 for update to advance.
     */
    private void startSlide(final boolean left) {
        AppState.repaintFlag = true;
        if (AppState.platformType != 2) {
            // The copy is taken before loadList clears list, so it still holds the outgoing page.
            slideList = new ItemList(list);
        }
        slideOffset = 0;
        sliding = true;
        slideLeft = left;
    }

    public final int getState() {
        return state;
    }

    public final ItemList getList() {
        return list;
    }

    /**
     * Drops every queued, pending, repeating and last action.
     */
    private void resetCounters() {
        actionTicks = 0;
        currentAction = 0;
        lastAction = 0;
        queuedAction = 0;
        pendingAction = 0;
    }

    /**
     * Starts a background refresh of the main list: reuses or creates the request, arms a
     * 30-second MainTimeoutTask and runs MainLoadTask on a max-priority thread with the address
     * and file path. Callers set mainStatus to -1 first, except the daily refresh in changeState.
     */
    private void loadMainList(final String path) {
        if (mainRequest != null) {
            mainRequest.cancel();
        } else {
            mainRequest = new HttpRequest();
        }
        final TimerTask task = new MainTimeoutTask(this);
        mainTimer = new Timer();
        mainTimer.schedule(task, 1000 * 30);
        final String url = mainUrl + "?targetid=0&md5=" + mainMd5;
        log(url);
        final MainLoadTask worker = new MainLoadTask(this, url, path);
        mainThread = new Thread(worker);
        mainThread.setPriority(Thread.MAX_PRIORITY);
        mainThread.start();
    }

    /**
     * Same as loadMainList for the sub list, but the address built from categoryUrl goes into
     * subUrl instead of the task's arguments.
     */
    private void loadSubList(final String path) {
        if (subRequest != null) {
            subRequest.cancel();
        } else {
            subRequest = new HttpRequest();
        }
        final TimerTask task = new SubTimeoutTask(this);
        subTimer = new Timer();
        subTimer.schedule(task, 1000 * 30);
        subUrl = categoryUrl + "?targetid=0&md5=" + subMd5;
        log(subUrl);
        final SubLoadTask worker = new SubLoadTask(this, path);
        subThread = new Thread(worker);
        subThread.setPriority(Thread.MAX_PRIORITY);
        subThread.start();
    }

    /**
     * Stops the sub timeout, cancels the request and forgets the thread, then marks the sub load
     * idle; the request object is kept for reuse.
     */
    public final void cancelSubLoad() {
        if (subTimer != null) {
            subTimer.cancel();
            subTimer = null;
        }
        if (subRequest != null) {
            subRequest.cancel();
        }
        if (subThread != null) {
            subThread = null;
        }
        subStatus = -2;
    }

    /**
     * 加载本地播放列表.
     * 
     * @param path 列表文件路径
     * @param state 正在加载的列表界面
     */
    private boolean loadPlaylist(final String path, final int state) {
        // Reads the whole file into memory using the size FileStore.open reports and parses it.
        // The list is accepted only with status 0 and at least one item; its md5 is then stored
        // for the level and the first page shown. The old playlist is released before parsing, so
        // a false result leaves the rejected list or null.
        log("从:" + path + "加载~~");
        final int[] size = new int[1];
        InputStream is = FileStore.open(path, size);
        if (is == null) {
            return false;
        }
        try {
            if (playlist != null) {
                playlist.release();
                playlist = null;
            }
            final byte[] data = new byte[size[0]];
            is.read(data);
            is.close();
            is = new ByteArrayInputStream(data);
            playlist = PlaylistParser.parse(is);
            // 判断列表是否合法
            if (playlist == null) {
                return false;
            } else if (playlist.status != 0) {
                return false;
            } else if (playlist.items.size() <= 0) {
                return false;
            }
            switch (state) {
            case 1:
                mainMd5 = playlist.md5;
                log("M_MD5:" + mainMd5);
                break;
            case 2:
                subMd5 = playlist.md5;
                log("S_MD5:" + subMd5);
                break;
            }
            loadList(state, 0);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On the order list, back returns to the canvas and order or a list selection starts OrderTask
     * on a new thread; elsewhere, open starts OpenTask and cancel returns to the canvas, and other
     * commands are ignored.
     */
    public final void commandAction(final Command cmd, final Displayable d) {
        if (d == orderList) {
            if (cmd == backCommand) {
                KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
                return;
            } else if ((cmd == orderCommand) || (cmd == List.SELECT_COMMAND)) {
                new Thread(new OrderTask(this)).start();
                return;
            }
        } else if (cmd == openCommand) {
            new Thread(new OpenTask(this)).start();
            return;
        } else if (cmd == cancelCommand) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
            return;
        }
    }

    /**
     * Moves between screens based on the current state; a call for the current state does nothing.
     */
    private void changeState(final int state) {
        if (this.state == state) {
            return;
        }
        switch (this.state) {
        case 1:
            savedStart = pageStart;
            savedCursor = list.getPosition();
            if (state == 2) {
                // this.state becomes 2 only when a stored sub list was shown; loadSubList runs
                // either way, so a shown list is still refreshed.
                if (!loadPlaylist(subPath, state)) {
                    subMd5 = "";
                    subStatus = -1;
                } else {
                    this.state = 2;
                }
                loadSubList(subPath);
                return;
            }
            break;
        case 2:
            if (state == 1) {
                // If the main file is unusable, state stays 2 and the saved page and cursor are
                // kept.
                if (!loadPlaylist(mainPath, state)) {
                    mainMd5 = "";
                    mainStatus = -1;
                    loadMainList(mainPath);
                    return;
                }
                // Rebuilds the saved page over the page 0 that loadPlaylist built, then restores
                // the cursor.
                loadList(state, savedStart);
                list.setPosition(savedCursor);
                savedStart = 0;
                savedCursor = 0;
                this.state = 1;
            }
            break;
        default:
            // Initial entry: if the main file is unusable, state stays 0 while the fetch runs.
            if (!loadPlaylist(mainPath, state)) {
                mainMd5 = "";
                mainStatus = -1;
                loadMainList(mainPath);
                return;
            }
            this.state = 1;

            // 本地列表早于当前日期时重新获取
            int[] date = SettingsStore.loadUpdate3();
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // Refetches when today's month or day differs from the stored one. A stored month 11
            // day 28 against today's month 0 day 5 triggers it.
            if ((calendar.get(Calendar.MONTH) != date[0])
                || (calendar.get(Calendar.DAY_OF_MONTH) != date[1])) {
                // The date is saved when the fetch starts, not when it finishes, and this call
                // leaves mainStatus unchanged.
                loadMainList(mainPath);
                calendar = Calendar.getInstance(TimeZone.getDefault());
                SettingsStore.saveUpdate3(calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            }
            break;
        }
    }

    /**
     * Handles soft-key menu actions: "backto root" is ignored and "toggle mark" goes to Marker.
     * "into" closes the menu for codes 68 (changeState(1)), 66 (next page), 67 (previous page) and
     * 69 (refetch the current level, the main list outside states 1 and 2).
     */
    public final void handleAction(final String action, final KeyAction ka) {
        resetCounters();
        if (action.equals("backto root")) {
            return;
        }
        if (action.equals("toggle mark")) {
            Marker.toggle(ka);
        } else if (action.equals("into")) {
            final int keyCode = ka.getKeyCode();
            switch (keyCode) {
            case 68:
                AppState.softKeys.setActive(false);
                changeState(1);
                break;
            case 66:
                AppState.softKeys.setActive(false);
                loadList(state, pageEnd);
                break;
            case 67:
                AppState.softKeys.setActive(false);
                loadList(state, pageStart - pageSize);
                break;
            case 69:
                AppState.softKeys.setActive(false);
                switch (state) {
                case 1:
                    mainStatus = -1;
                    loadMainList(mainPath);
                    break;
                case 2:
                    subStatus = -1;
                    loadSubList(subPath);
                    break;
                default:
                    mainStatus = -1;
                    loadMainList(mainPath);
                }
                break;
            default:
                break;
            }
            // Every "into" code, handled above or not, is also passed to Marker.dispatch.
            Marker.dispatch(keyCode, host);
        }
    }

    /**
     * True only when no load is pending or has failed.
     */
    public final boolean isIdle() {
        return (mainStatus == -2) && (subStatus == -2) && (colorStatus == -2);
    }

    /**
     * True for any failure, even while another load is still running and the popup shows its
     * loading text.
     */
    public final boolean showsFailure() {
        return ((mainStatus == -3) || (subStatus == -3) || (colorStatus == -3));
    }

    /**
     * 打印日志.
     */
    static void log(final String info) {
        System.out.println("@" + info);
    }
    
    /**
     * The static accessors below expose private state to the load, timeout and order task classes;
     * each setter returns the value it assigned.
     */
    static HttpRequest getMainRequest(RingtoneOrderPage orderPage) {
        return orderPage.mainRequest;
    }
    
    static int setMainStatus(RingtoneOrderPage orderPage, int status) {
        return orderPage.mainStatus = status;
    }
    
    static Timer getMainTimer(RingtoneOrderPage orderPage) {
        return orderPage.mainTimer;
    }
    
    static String getMainMd5(RingtoneOrderPage orderPage) {
        return orderPage.mainMd5;
    }
    
    static int getSubStatus(RingtoneOrderPage orderPage) {
        return orderPage.subStatus;
    }
    
    static Thread getSubThread(RingtoneOrderPage orderPage) {
        return orderPage.subThread;
    }
    
    static String setMainMd5(RingtoneOrderPage orderPage, String mainMd5) {
        return orderPage.mainMd5 = mainMd5;
    }
    
    static Playlist getPlaylist(RingtoneOrderPage orderPage) {
        return orderPage.playlist;
    }
    
    static Playlist setPlaylist(RingtoneOrderPage orderPage, Playlist playlist) {
        return orderPage.playlist = playlist;
    }
    
    static int setState(RingtoneOrderPage orderPage, int state) {
        return orderPage.state = state;
    }
    
    static void loadPageAt(RingtoneOrderPage orderPage, int state, int start) {
        orderPage.loadList(state, 0);
    }
    
    static HttpRequest getSubRequest(RingtoneOrderPage orderPage) {
        return orderPage.subRequest;
    }
    
    static int setSubStatus(RingtoneOrderPage orderPage, int status) {
        return orderPage.subStatus = status;
    }
    
    static String getSubUrl(RingtoneOrderPage orderPage) {
        return orderPage.subUrl;
    }
    
    static Timer getSubTimer(RingtoneOrderPage orderPage) {
        return orderPage.subTimer;
    }
    
    static String setSubMd5(RingtoneOrderPage orderPage, String subMd5) {
        return orderPage.subMd5 = subMd5;
    }
    
    static String getSubMd5(RingtoneOrderPage orderPage) {
        return orderPage.subMd5;
    }
    
    static HttpRequest getColorRequest(RingtoneOrderPage orderPage) {
        return orderPage.colorRequest;
    }
    
    static int setColorStatus(RingtoneOrderPage orderPage, int status) {
        return orderPage.colorStatus = status;
    }
    
    static Thread getColorThread(RingtoneOrderPage orderPage) {
        return orderPage.colorThread;
    }
    
    static Timer getColorTimer(RingtoneOrderPage orderPage) {
        return orderPage.colorTimer;
    }
    
    static ColorInfo setColorInfo(RingtoneOrderPage orderPage, ColorInfo colorInfo) {
        return orderPage.colorInfo = colorInfo;
    }
    
    static Cache getCache(RingtoneOrderPage orderPage) {
        return orderPage.cache;
    }
    
    static ColorInfo getColorInfo(RingtoneOrderPage orderPage) {
        return orderPage.colorInfo;
    }
    
    /**
     * Builds and shows an implicit List for an info record, doing nothing for null. Code "000000"
     * lists song, singer, expiry and price, stores the order address and adds the order command;
     * "999999", "900001" and "900002" show only the message; any other code shows an empty list
     * with just back.
     */
    static void showOrderList(final RingtoneOrderPage instance, final ColorInfo colorInfo) {
        if (colorInfo != null) {
            instance.orderList = new List("- 彩铃订购 -", List.IMPLICIT);
            instance.orderList.addCommand(instance.backCommand);
            instance.orderList.setCommandListener(instance);
            if (colorInfo.code.equals("000000")) {
                instance.orderUrl = colorInfo.url;
                instance.orderList.append("歌曲名:", null);
                instance.orderList.append(colorInfo.songName, null);
                instance.orderList.append("歌手名:", null);
                instance.orderList.append(colorInfo.singer, null);
                instance.orderList.append("彩铃有效期至:", null);
                instance.orderList.append(colorInfo.expiry, null);
                instance.orderList.append("产品价格(元):", null);
                instance.orderList.append(colorInfo.price, null);
                instance.orderList.addCommand(instance.orderCommand);
            } else if (colorInfo.code.equals("999999")) {
                instance.orderList.append(colorInfo.message, null);
            } else if (colorInfo.code.equals("900001")) {
                instance.orderList.append(colorInfo.message, null);
            } else if (colorInfo.code.equals("900002")) {
                instance.orderList.append(colorInfo.message, null);
            }
            KuGouPlayer.display.setCurrent(instance.orderList);
        }
    }
    
    static String getOrderUrl(RingtoneOrderPage orderPage) {
        return orderPage.orderUrl;
    }
    
    static OrderScreen getOrderScreen(RingtoneOrderPage orderPage) {
        return orderPage.orderScreen;
    }

    static OrderScreen setOrderScreen(RingtoneOrderPage orderPage, OrderScreen orderScreen) {
        return orderPage.orderScreen = orderScreen;
    }

    static OrderView setOrderView(RingtoneOrderPage orderPage, OrderView orderView) {
        return orderPage.orderView = orderView;
    }
    
    static OrderView getOrderView(RingtoneOrderPage orderPage) {
        return orderPage.orderView;
    }

    static Command getOpenCommand(RingtoneOrderPage orderPage) {
        return orderPage.openCommand;
    }
    
    static Command getCancelCommand(RingtoneOrderPage orderPage) {
        return orderPage.cancelCommand;
    }
    
    static CommandListener getListener(RingtoneOrderPage orderPage) {
        return orderPage.listener;
    }
}
