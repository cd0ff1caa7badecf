package com.dalrira.magazine.network.config.ad.entry;

/**
 * Gson bean of an in-list ad slot, e.g. {"id":"1512","beginIndex":4,"step":5} (AdDefault).
 */
public class ItemAdEntry {
    private String id;
    private int interval;
    private int beginIndex;
    private int step;
    private int count;

    public String getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public int getStep() {
        return step;
    }

    public int getCount() {
        return count;
    }
}
