/*
 * Keeps the count, minimum, maximum, last value and sum of the readings passed to add. Each query
 * therefore costs constant time and no reading is stored.
 */
package com.ixsano.android.bitfinder.utils;

/**
 * Running statistics of the RSSI readings of one device.
 */
public class RssiStatistics {
    private int count = 0;
    /**
     * Until the first add, min and max return these extremes, last returns 0 and mean returns 0.
     */
    private int min = Integer.MAX_VALUE;
    private int max = Integer.MIN_VALUE;
    private int last = 0;
    /**
     * A long, so adding many int readings cannot overflow the sum.
     */
    private long sum = 0;

    public void add(int rssi) {
        count++;
        min = Math.min(min, rssi);
        max = Math.max(max, rssi);
        last = rssi;
        sum += rssi;
    }

    public int count() {
        return count;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    public int last() {
        return last;
    }

    public double mean() {
        return count == 0 ? 0d : (double) sum / count;
    }
}
