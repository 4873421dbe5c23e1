package com.lantevio.sajelet;

/**
 * Fixed-size priority queue shared across the program. Slots whose type is -1 are empty, and
 * pending events always fill indices 0..size-1.
 */
public final class Event {
    int type;
    int priority;
    int gameAction;
    int keyCode;
    long postedTime;
    Object data;
    private static Event[] events;
    /**
     * next() always returns this same object, overwritten by the following call.
     */
    private static Event scratch;
    private static int size;
    /**
     * Post order of each slot. It moves with the event in swap, so first-in-first-out order among
     * equal priorities survives reordering of the array.
     */
    private static int[] sequences;
    private static int sequenceCounter;
    private static final Object lock = new Object();

    private Event(int eventType, int gameAction, int keyCode, Object data, int priority) {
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
        Object i = lock;
        synchronized (i) {
            events = new Event[queueSize];
            for (int i2 = 0; i2 < queueSize; ++i2) {
                Event.events[i2] = new Event(-1, -1, -1, null, -1);
            }
            scratch = new Event(-1, -1, -1, null, -1);
            size = 0;
            sequences = new int[queueSize];
            sequenceCounter = 0;
        }
    }

    public static boolean isEmpty() {
        Object i = lock;
        synchronized (i) {
            boolean isEmpty = size == 0;
            return isEmpty;
        }
    }

    public static void post(int eventType, int gameAction, int keyCode, Object data, int priority) {
        Object i = lock;
        synchronized (i) {
            sequences[size] = ++sequenceCounter;
            // There is no bounds check here. The per-type caps in postEvent keep size within the
            // array.
            events[size++].setFields(eventType, gameAction, keyCode, data, priority);
        }
    }

    public static int countPending(int type) {
        Object i = lock;
        synchronized (i) {
            int count = 0;
            // Stops at the first empty slot. This is valid because removals swap the freed slot to
            // the end of the pending range.
            for (int i2 = 0; i2 < events.length && events[i2].type >= 0; ++i2) {
                if (events[i2].type != type) continue;
                ++count;
            }
            return count;
        }
    }

    public static void clearAll() {
        Object i = lock;
        synchronized (i) {
            for (int i2 = 0; i2 < events.length; ++i2) {
                events[i2].reset();
            }
            scratch.reset();
            size = 0;
            sequenceCounter = 0;
        }
    }

    public static void removeTickEvents(int type) {
        Object i = lock;
        synchronized (i) {
            int i2 = 0;
            // The index is not advanced after a swap, because the event moved into this slot still
            // has to be checked.
            while (i2 < size) {
                if (events[i2].type == 3) {
                    Event.swap(i2, size - 1);
                    events[size - 1].type = -1;
                    --size;
                } else {
                    ++i2;
                }
            }
        }
    }

    /**
     * Removes the event with the highest priority, the oldest first among equals,
     * and returns a shared copy of it.
     */
    public static Event next() {
        Object i = lock;
        synchronized (i) {
            int idx = 0;
            int i2 = 1;
            while (i2 < size) {
                if (events[idx].priority < events[i2].priority || events[idx].priority == events[i2].priority && sequences[idx] > sequences[i2]) {
                    idx = i2;
                }
                ++i2;
            }
            // The caller must check isEmpty first; with size 0, this indexes -1 and throws.
            Event.swap(idx, size - 1);
            scratch.setFields(events[size - 1].type, events[size - 1].gameAction, events[size - 1].keyCode, events[size - 1].data, events[size - 1].priority);
            events[size - 1].type = -1;
            --size;
            return scratch;
        }
    }
}
