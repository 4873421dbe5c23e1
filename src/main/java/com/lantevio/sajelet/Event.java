/*
 * Keeps a fixed-size, lock-guarded priority queue of reusable Event objects for the event loop in
 * Sajelet. init allocates every slot once. post fills the slot at index size and stamps it with a
 * rising sequence number. next picks the live slot with the highest priority and lowest sequence,
 * swaps it to the end and copies it into one shared scratch object. Live events sit at indices 0
 * to size-1, and freed slots carry type -1.
 */
package com.lantevio.sajelet;

public final class Event {
    int type;
    int priority;
    int gameAction;
    int keyCode;
    long postedTime;
    Object data;
    private static Event[] events;
    private static Event scratch;
    private static int size;
    /**
     * Posting order of the event in each slot. swap moves it along with the event, so priority
     * ties still resolve oldest first.
     */
    private static int[] sequences;
    private static int sequenceCounter;
    private static final Object lock = new Object();

    private Event(int eventType, int gameAction, int keyCode, Object data, int priority) {
        // Every slot starts with type -1 whatever is passed, and countPending reads -1 as the end
        // of the live events.
        this.setFields(-1, -1, -1, null, -1);
    }

    private void setFields(int eventType, int gameAction, int keyCode, Object data, int priority) {
        this.type = eventType;
        this.gameAction = gameAction;
        this.keyCode = keyCode;
        this.data = data;
        this.priority = priority;
        this.postedTime = System.currentTimeMillis();
    }

    private void reset() {
        this.type = -1;
        this.gameAction = -1;
        this.keyCode = -1;
        this.data = null;
        this.priority = -1;
        this.postedTime = 0;
    }

    private static void swap(int i, int j) {
        Event tmp = events[i];
        events[i] = events[j];
        events[j] = tmp;
        int tmpSequence = sequences[i];
        sequences[i] = sequences[j];
        sequences[j] = tmpSequence;
    }

    public static void init(int queueSize) {
        synchronized (lock) {
            events = new Event[queueSize];
            for (int i = 0; i < queueSize; ++i) {
                events[i] = new Event(-1, -1, -1, null, -1);
            }
            scratch = new Event(-1, -1, -1, null, -1);
            size = 0;
            sequences = new int[queueSize];
            sequenceCounter = 0;
        }
    }

    public static boolean isEmpty() {
        synchronized (lock) {
            return size == 0;
        }
    }

    public static void post(int eventType, int gameAction, int keyCode, Object data, int priority) {
        synchronized (lock) {
            // Assumes size is below events.length; Sajelet sizes the queue to the sum of its
            // per-type caps for this.
            sequences[size] = ++sequenceCounter;
            events[size++].setFields(eventType, gameAction, keyCode, data, priority);
        }
    }

    public static int countPending(int type) {
        synchronized (lock) {
            int count = 0;
            // Stops at the first slot with a negative type, which is index size as long as posted
            // types are non-negative.
            for (int i = 0; i < events.length && events[i].type >= 0; ++i) {
                if (events[i].type != type) continue;
                ++count;
            }
            return count;
        }
    }

    public static void clearAll() {
        synchronized (lock) {
            for (int i = 0; i < events.length; ++i) {
                events[i].reset();
            }
            scratch.reset();
            size = 0;
            sequenceCounter = 0;
        }
    }

    public static void removeTickEvents(int type) {
        synchronized (lock) {
            int i = 0;
            while (i < size) {
                // i stays put after a swap, so the event moved in from the end is checked too;
                // survivors change places but their sequences move with them.
                if (events[i].type == Sajelet.TICK) {
                    Event.swap(i, size - 1);
                    events[size - 1].type = -1;
                    --size;
                } else {
                    ++i;
                }
            }
        }
    }

    /**
     * Removes the event with the highest priority, the oldest first among equals,
     * and returns a shared copy of it.
     */
    public static Event next() {
        synchronized (lock) {
            int idx = 0;
            int i = 1;
            while (i < size) {
                // Example: priorities 8, 15, 15 with sequences 1, 2, 3 pick index 1, since index 2
                // ties on 15 but is newer. size must be at least 1, as with 0 the swap uses index
                // -1.
                if (events[idx].priority < events[i].priority || events[idx].priority == events[i].priority && sequences[idx] > sequences[i]) {
                    idx = i;
                }
                ++i;
            }
            Event.swap(idx, size - 1);
            // postedTime is not copied: setFields stamps scratch with the current time, and the
            // next call overwrites this copy.
            scratch.setFields(events[size - 1].type, events[size - 1].gameAction, events[size - 1].keyCode, events[size - 1].data, events[size - 1].priority);
            events[size - 1].type = -1;
            --size;
            return scratch;
        }
    }
}
