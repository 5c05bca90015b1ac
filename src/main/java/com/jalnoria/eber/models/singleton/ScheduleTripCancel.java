package com.jalnoria.eber.models.singleton;

/**
 * The pending notice that the admin, the dispatcher or a lack of drivers cancelled a scheduled
 * trip; the notice holds no data, so confirming it has nothing to clear.
 */
public class ScheduleTripCancel {
    private static final ScheduleTripCancel instance = new ScheduleTripCancel();

    public static ScheduleTripCancel getInstance() {
        return instance;
    }

    /**
     * Does nothing; callers can still call it the same way as CurrentTrip.clear().
     */
    public void clear() {
    }
}
