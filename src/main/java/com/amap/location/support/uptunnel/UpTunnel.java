/*
 * Tallies in memory how many times each event id was counted.
 */
package com.amap.location.support.uptunnel;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts events by id.
 */
public class UpTunnel {
    private static final Map<Integer, Integer> COUNTS = new HashMap<>();

    public static synchronized void addCount(int id) {
        // An unseen id starts at 1; a seen one goes up by 1.
        COUNTS.merge(id, 1, Integer::sum);
    }
}
