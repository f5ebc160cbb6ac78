package com.telriren;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by their count in the given map, highest first (majority vote), ties by key.
 */
public class ValueComparator implements Comparator<String> {
    private final Map<String, Integer> base;

    public ValueComparator(Map<String, Integer> base) {
        this.base = base;
    }

    @Override
    public int compare(String a, String b) {
        int byCount = base.get(b).compareTo(base.get(a));
        return byCount != 0 ? byCount : a.compareTo(b);
    }
}
