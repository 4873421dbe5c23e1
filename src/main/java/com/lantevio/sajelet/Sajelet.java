/*
 * Abstract MIDlet base that runs a game on one event-loop thread. Platform callbacks, key input
 * and timers post typed events through postEvent into the Event queue. run drains that queue by
 * priority, handing each event to processEvent or to the stacked Modal handlers. Per-type caps in
 * maxPending bound the queue, and QUEUE_SIZE is their sum. Repaints are requested by setting
 * repaintPending under screenLock, and the loop turns that flag into a PAINT event. TICK events
 * come from processTick on the interval set by enableTickEvents. tickLock is the loop's wait
 * object, notified whenever an event is posted or the screen is invalidated.
 */
package com.lantevio.sajelet;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.KeyCanvas;
import unnamed.PaintContext;

public abstract class Sajelet
extends MIDlet
implements Runnable {
    public static final int PAINT = 1;
    public static final int TICK = 3;
    public static final int INIT = 4;
    public static final int PAUSE = 5;
    public static final int RESUME = 6;
    public static final int SHUTDOWN = 7;
    public static final int KEYUP = 8;
    public static final int KEYDOWN = 9;
    public static final int KEYREPEAT = 10;
    public static final int CLOSEMODAL = 15;
    public static final int MENU = 18;
    public static final int USERDEFINED = 127;
    /**
     * Event types must be below this, as postEvent indexes maxPending by type.
     */
    public static final int MAX_TYPES = 256;
    /**
     * Depth limit of the modal stack; showModal and pushModal do nothing beyond it.
     */
    public static final int MAX_MODALS = 16;
    /**
     * The most events of each type that may wait in the queue at once; postEvent drops any beyond
     * it. The order of dispatch comes from the separate priority argument.
     */
    private static final int[] maxPending = new int[MAX_TYPES];
    /**
     * Larger numbers are dispatched first by Event.next.
     */
    public static final int LOW_PRIORITY = 1;
    public static final int LOW_MEDIUM_PRIORITY = 4;
    public static final int MEDIUM_PRIORITY = 8;
    public static final int MEDIUM_HIGH_PRIORITY = 12;
    public static final int HIGH_PRIORITY = 15;
    /**
     * Sum of maxPending over all types, computed in the static block.
     */
    public static final int QUEUE_SIZE;
    /**
     * The loop waits on this between events, and posts, invalidations and enableTickEvents notify
     * it so the wait ends early.
     */
    private static final Object tickLock;
    /**
     * Guards repaintPending and the clip fields between invalidateScreen and the loop.
     */
    private static final Object screenLock;
    /**
     * With no modal open, processEvent runs under mainLock; otherwise it runs under
     * modalLocks[modalCount]. doPause and destroyApp take the same lock, so they never run it
     * alongside the loop.
     */
    private static Object mainLock;
    private static Object[] modalLocks;
    private SajeletCanvas canvas;
    private boolean initialized;
    private boolean running;
    private boolean ready = false;
    private boolean keyEventsEnabled;
    private boolean tickEnabled;
    private long tickInterval;
    private long nextTickTime;
    /**
     * Depth of nested run calls; above 1 means a modal's loop is active.
     */
    private int runCount = 0;
    private boolean repaintPending;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private static Sajelet instance;
    private int currentEventPriority;
    private long currentEventPostedTime;
    /**
     * Open modals, bottom first; index modalCount-1 is the top one, which receives input events.
     */
    private Modal[] modals = new Modal[MAX_MODALS];
    private int modalCount = 0;
    private Thread thread;
    private boolean paused = false;
    private PaintContext graphics;

    public static Sajelet getInstance() {
        return instance;
    }

    public abstract boolean processEvent(int eventType, int gameAction, int keyCode, Object data);

    public boolean isModalRunning() {
        if (this.modalCount > 0) {
            return true;
        }
        return false;
    }

    public int modalsRunning() {
        return this.modalCount;
    }

    /**
     * Past MAX_MODALS modals, the push is ignored without error.
     */
    final void pushModal(Modal modal) {
        if (this.modalCount < MAX_MODALS) {
            this.modals[this.modalCount] = modal;
            ++this.modalCount;
        }
    }

    public KeyCanvas getGameCanvas() {
        return this.canvas;
    }

    /**
     * Event loop for the game thread, and nested for each modal. Each pass waits out a pause and
     * drains the queue by priority. It then posts any pending paint and due tick, and sleeps on
     * tickLock until notified or the next tick is due. Returns on CLOSEMODAL with a modal open, or
     * on SHUTDOWN.
     */
    public void run() {
        // a nested run (modal) repaints the screen first
        if (++this.runCount > 1) {
            this.postEvent(PAINT, -1, -1, this.graphics, HIGH_PRIORITY);
        }
        long relative = 0;
        long baseTime = System.currentTimeMillis();
        this.running = true;
        eventLoop: while (this.running) {
            // While paused, the loop blocks on this object until doResume clears the flag and
            // notifies it. The flag is checked again under the lock, so a resume that comes during
            // the sleep is not lost.
            if (this.paused) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException interruptedException) {
                }
                try {
                    synchronized (this) {
                        while (this.paused) {
                            this.wait();
                        }
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!Event.isEmpty()) {
                while (!Event.isEmpty()) {
                    // A pause during the drain jumps back to the top, where the loop blocks;
                    // doPause also clears the queue.
                    if (this.paused) continue eventLoop;
                    Event event = Event.next();
                    // Saved for getCurrentEventPriority and getCurrentEventPostedTime while the
                    // handlers run.
                    this.currentEventPriority = event.priority;
                    this.currentEventPostedTime = event.postedTime;
                    // With key events off, KEYUP, KEYDOWN and KEYREPEAT reach no handler, but the
                    // pass still posts pending paints and ticks.
                    if (this.keyEventsEnabled || event.type != KEYUP && event.type != KEYDOWN && event.type != KEYREPEAT) {
                        if (event.type == PAINT) {
                            // The clip is reset to the area set by the last invalidateScreen.
                            this.graphics.g.setClip(0, 0, this.clipWidth, this.clipHeight);
                        }
                        try {
                            // With modals open, PAINT, TICK and MENU reach the game once it is
                            // ready, then every modal from bottom to top. Lifecycle events reach
                            // only the game. All other events, keys included, go only to the top
                            // modal.
                            if (this.modalCount > 0) {
                                if (event.type == PAINT || event.type == TICK || event.type == MENU) {
                                    if (this.ready) {
                                        synchronized (modalLocks[this.modalCount]) {
                                            this.processEvent(event.type, event.gameAction, event.keyCode, event.data);
                                        }
                                    }
                                    for (int i = 0; i < this.modalCount; ++i) {
                                        synchronized (modalLocks[this.modalCount]) {
                                            this.modals[i].handleEvent(event.type, event.gameAction, event.keyCode, event.data);
                                        }
                                    }
                                } else if (event.type == SHUTDOWN || event.type == PAUSE || event.type == RESUME) {
                                    if (this.ready) {
                                        synchronized (modalLocks[this.modalCount]) {
                                            this.processEvent(event.type, event.gameAction, event.keyCode, event.data);
                                        }
                                    }
                                } else {
                                    this.modals[this.modalCount - 1].handleEvent(event.type, event.gameAction, event.keyCode, event.data);
                                }
                            } else if (event.type == INIT || this.ready) {
                                synchronized (mainLock) {
                                    this.processEvent(event.type, event.gameAction, event.keyCode, event.data);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Framework follow-up, run whether or not any handler saw the event.
                    switch (event.type) {
                        case PAINT: {
                            // Copies the offscreen buffer to the display for the clip area, then
                            // lets a new invalidation queue another PAINT.
                            this.canvas.flushGraphics(0, 0, this.clipWidth, this.clipHeight);
                            synchronized (screenLock) {
                                this.repaintPending = false;
                                break;
                            }
                        }
                        case INIT: {
                            // INIT marks the game ready and asks for a first full repaint.
                            this.invalidateScreen();
                            this.ready = true;
                            break;
                        }
                        case PAUSE: {
                            synchronized (tickLock) {
                                try {
                                    // Blocks the loop after a PAUSE event until tickLock is
                                    // notified, which postEvent, invalidateScreen and
                                    // enableTickEvents all do.
                                    tickLock.wait();
                                }
                                catch (InterruptedException interruptedException) {
                                }
                                break;
                            }
                        }
                        case CLOSEMODAL: {
                            // Only a nested run returns here: the top modal is popped and control
                            // goes back to the showModal that pushed it. With no modal open,
                            // CLOSEMODAL is ignored.
                            if (this.modalCount > 0) {
                                event.type = -1;
                                if (this.modalCount > 0) {
                                    --this.modalCount;
                                    this.modals[this.modalCount] = null;
                                }
                                --this.runCount;
                                return;
                            }
                            break;
                        }
                        case SHUTDOWN: {
                            // SHUTDOWN clears running, which also ends any outer loop when it next
                            // reaches its top, and tells the platform the MIDlet is finished.
                            this.running = false;
                            this.notifyDestroyed();
                            return;
                        }
                    }
                    // Checked after each event, so a repaint asked for by a handler is queued at
                    // HIGH_PRIORITY ahead of waiting input.
                    this.flushPendingPaint();
                    this.processTick();
                }
            }
            // The emptiness check and the wait happen under one hold of tickLock. A postEvent,
            // which notifies under the same lock, therefore cannot slip in between them and be
            // missed.
            synchronized (tickLock) {
                this.flushPendingPaint();
                long time = this.processTick();
                if (!Event.isEmpty()) continue;
                try {
                    // A tick already due loops again at once; with ticks off, time is
                    // Long.MAX_VALUE and the wait lasts until a notify.
                    if (time <= 0) continue;
                    tickLock.wait(time);
                    continue;
                }
                catch (InterruptedException e) {
                    continue;
                }
            }
        }
        --this.runCount;
    }

    private void flushPendingPaint() {
        boolean pending;
        synchronized (screenLock) {
            pending = this.repaintPending;
        }
        if (pending) {
            this.postEvent(PAINT, -1, -1, this.graphics, HIGH_PRIORITY);
        }
    }

    /**
     * Posts a TICK event when due and returns the time until the next one.
     */
    private long processTick() {
        long ret = Long.MAX_VALUE;
        if (this.tickEnabled) {
            // nextTickTime plus the interval is when the tick falls due. Example: interval 83,
            // mark 1000, now 1100 gives 1000 + 83 - 1100 = -17, so a TICK is posted. The mark
            // becomes 1100 + (-17 % 83) = 1083, keeping the 83 ms beat. Being late by more than
            // one interval drops the missed ticks instead of queueing them.
            long time = this.nextTickTime + this.tickInterval - System.currentTimeMillis();
            if (time <= 0) {
                this.postEvent(TICK, -1, -1, null, LOW_PRIORITY);
                this.nextTickTime = System.currentTimeMillis() + time % this.tickInterval;
            }
            if (time < ret) {
                // A negative result tells run that a tick is already due, so it loops without
                // waiting.
                ret = time;
            }
        }
        return ret;
    }

    public void setKeyEventsEnabled(boolean set) {
        this.keyEventsEnabled = set;
    }

    public void enableTickEvents(long interval) {
        if (interval < 0) {
            throw new IllegalArgumentException("Invalid TICK event interval.");
        }
        if (interval == 0) {
            this.disableTickEvents();
            return;
        }
        this.tickInterval = interval;
        // Setting the mark one interval back makes the first TICK due at once. The notify wakes a
        // loop that may be waiting with ticks off.
        this.nextTickTime = System.currentTimeMillis() - this.tickInterval;
        this.tickEnabled = true;
        synchronized (tickLock) {
            tickLock.notify();
        }
    }

    public final void disableTickEvents() {
        this.tickEnabled = false;
        // Also drops TICK events still waiting in the queue.
        Event.removeTickEvents(TICK);
    }

    public void enableSeparateTrackwheelEvents(boolean enable) {
    }

    public void postEvent(int eventType, int gameAction, int keyCode, Object data, int priority) {
        // Drops the event when its type already has maxPending events waiting, such as a second
        // PAINT while one is queued. A type outside 0 to MAX_TYPES-1 makes this lookup throw.
        if (Event.countPending(eventType) >= maxPending[eventType]) {
            return;
        }
        synchronized (tickLock) {
            Event.post(eventType, gameAction, keyCode, data, priority);
            // Wakes the loop if it is waiting for work or for the next tick.
            tickLock.notifyAll();
        }
    }

    public void postEvent(int eventType, int gameAction, int keyCode, Object data) {
        this.postEvent(eventType, gameAction, keyCode, data, LOW_PRIORITY);
    }

    public void invalidateRegion(int x, int y, int width, int height) {
        // Any region leads to a full-screen repaint.
        this.invalidateScreen();
    }

    public void invalidateScreen() {
        synchronized (screenLock) {
            this.clipX = 0;
            this.clipY = 0;
            this.clipWidth = this.getWidth();
            this.clipHeight = this.getHeight();
            // The loop's flushPendingPaint posts the PAINT event itself; the notify below wakes
            // the loop so it does so promptly.
            this.repaintPending = true;
        }
        synchronized (tickLock) {
            tickLock.notify();
        }
    }

    public int getCurrentEventPriority() {
        return this.currentEventPriority;
    }

    public long getCurrentEventPostedTime() {
        return this.currentEventPostedTime;
    }

    public int getClipX() {
        return 0;
    }

    public int getClipY() {
        return 0;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipHeight() {
        return this.clipHeight;
    }

    public int getKeyStates() {
        return this.canvas.getKeyStates();
    }

    public int getWidth() {
        return this.canvas.getWidth();
    }

    public int getHeight() {
        return this.canvas.getHeight();
    }

    public int getGameAction(int keyCode) {
        return this.canvas.getGameAction(keyCode);
    }

    public InputStream getResourceInputStream(String filename) {
        // Resolves through the running subclass, so a name without a leading slash is looked up
        // relative to that subclass's package.
        return Sajelet.getInstance().getClass().getResourceAsStream(filename);
    }

    public String getApplicationProperty(String key) {
        // Version and Name, in three spellings each, map to the MIDlet-Version and MIDlet-Name
        // attributes; any other key is looked up as given.
        if ("Version".equals(key) || "VERSION".equals(key) || "version".equals(key)) {
            return this.getAppProperty("MIDlet-Version");
        }
        if ("Name".equals(key) || "NAME".equals(key) || "name".equals(key)) {
            return this.getAppProperty("MIDlet-Name");
        }
        return this.getAppProperty(key);
    }

    public Sajelet() {
        // Must come first, since SajeletCanvas reads getInstance when it is constructed.
        instance = this;
        this.canvas = new SajeletCanvas();
        this.canvas.attach(this);
        this.graphics = new PaintContext(this.canvas.getGraphics());
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The queue has to exist before startApp posts INIT.
        Event.init(QUEUE_SIZE);
    }

    private void startGame() {
        // The clip stays 1 by 1 until the INIT handling calls invalidateScreen, which sets it to
        // the canvas size.
        this.repaintPending = false;
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = 1;
        this.clipHeight = 1;
        this.keyEventsEnabled = true;
        this.tickEnabled = false;
        this.tickInterval = 83;
        this.nextTickTime = System.currentTimeMillis() - this.tickInterval;
        // Queued before the thread starts, so INIT is the first event the loop sees.
        this.postEvent(INIT, -1, -1, null, HIGH_PRIORITY);
        // On a restart from doResume the thread already exists and is reused.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        this.initialized = true;
    }

    protected void startApp() {
        // The first call builds the game and shows the canvas; later calls from the platform
        // resume it.
        if (!this.initialized) {
            this.startGame();
            Display.getDisplay(this).setCurrent(this.canvas);
        }else {
            this.doResume();
        }
    }

    protected void pauseApp() {
        this.doPause();
    }

    public final void doPause() {
        // Before the game is ready, only the flag is set. Otherwise processEvent gets PAUSE
        // directly, under the lock the loop holds around processEvent, and the queue is then
        // cleared, so nothing posted before the pause runs after it.
        if (!this.ready) {
            this.paused = true;
            return;
        }
        if (this.modalCount > 0) {
            synchronized (modalLocks[this.modalCount]) {
                // A second doPause while already paused returns here without calling processEvent
                // again.
                if (this.paused) {
                    return;
                }
                this.processEvent(PAUSE, 15, -1, null);
                this.paused = true;
            }
        } else {
            synchronized (mainLock) {
                if (this.paused) {
                    return;
                }
                this.processEvent(PAUSE, 15, -1, null);
                this.paused = true;
            }
        }
        Event.clearAll();
    }

    public final void doResume() {
        // A game that never became ready is started again, which posts a new INIT. The loop may
        // already be blocked by the pause, so it is woken as well.
        if (!this.ready) {
            this.paused = false;
            synchronized (this) {
                this.notify();
            }
            this.startGame();
            return;
        }
        this.paused = false;
        synchronized (this) {
            this.notify();
        }
        // RESUME is posted at HIGH_PRIORITY so it comes ahead of most other events after waking.
        this.postEvent(RESUME, 15, -1, null, HIGH_PRIORITY);
    }

    protected final void destroyApp(boolean conditional) {
        // Nothing is sent if the game never became ready. Otherwise only processEvent sees
        // SHUTDOWN, under the current lock, and the queue is left as it is.
        if (!this.ready) {
            return;
        }
        if (this.modalCount > 0) {
            synchronized (modalLocks[this.modalCount]) {
                this.processEvent(SHUTDOWN, -1, -1, null);
            }
        } else {
            synchronized (mainLock) {
                this.processEvent(SHUTDOWN, -1, -1, null);
            }
        }
    }

    static {
        // Each type may have 4 waiting events unless set below. PAINT, INIT, MENU and the
        // lifecycle types get 1, TICK gets 2, and key and USERDEFINED types get 8.
        for (int i = 0; i < MAX_TYPES; ++i) {
            maxPending[i] = 4;
        }
        maxPending[PAINT] = 1;
        maxPending[TICK] = 2;
        maxPending[INIT] = 1;
        maxPending[PAUSE] = 1;
        maxPending[RESUME] = 1;
        maxPending[SHUTDOWN] = 1;
        maxPending[KEYUP] = 8;
        maxPending[KEYDOWN] = 8;
        maxPending[KEYREPEAT] = 8;
        maxPending[CLOSEMODAL] = 4;
        maxPending[MENU] = 1;
        maxPending[USERDEFINED] = 8;
        // The 12 listed types sum to 44 and the other 244 keep 4 each, so QUEUE_SIZE is 44 + 976 =
        // 1020, enough for every type to sit at its cap at once.
        int queueSize = 0;
        for (int i = 0; i < MAX_TYPES; ++i) {
            queueSize += maxPending[i];
        }
        QUEUE_SIZE = queueSize;
        tickLock = new Object();
        screenLock = new Object();
        mainLock = new Object();
        // Depths 1 to MAX_MODALS each need a lock; index 0 stays unused, since depth 0 uses
        // mainLock.
        modalLocks = new Object[MAX_MODALS + 1];
        for (int depth = 0; depth <= MAX_MODALS; ++depth) {
            modalLocks[depth] = new Object();
        }
    }
}
