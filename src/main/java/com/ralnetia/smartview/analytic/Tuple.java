package com.ralnetia.smartview.analytic;

import java.util.TreeSet;

/**
 * Builds order-independent keys for data points from their member names.
 */
public class Tuple {

    /**
     * Returns the members as a sorted set; null entries are skipped.
     */
    public static TreeSet getTuple(String[] members) {
        TreeSet<String> tuple = new TreeSet<String>();
        if (members != null) {
            for (String m : members) {
                if (m != null)
                    tuple.add(m);
            }
        }
        return tuple;
    }
}
