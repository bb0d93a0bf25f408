package unnamed;

/**
 * Counts calls of next() from 0 to limit - 1 and returns 0 on each wrap, so a caller acts once
 * every limit calls.
 */
public final class CyclicCounter {
    /** Ticks in one second at the canvas' 43 ms frame. */
    public static final int defaultLimit = 1000 / 43;
    private final int limit;
    private int count = 0;

    public CyclicCounter(int limit) {
        this.limit = limit;
    }

    public final int next() {
        if (++this.count >= this.limit) {
            this.count = 0;
        }
        return this.count;
    }

    public final void reset() {
        this.count = 0;
    }
}
