/*
 * Trims a list in place to at most maxCounts elements, dropping from the end or from the start,
 * and returns the same list; null input gives null.
 */
package com.valrevia.ec.citizencard.util;

import java.util.List;

public class ArrayListUtil {
    public static List limitListCountsFromEnd(List arrayList, int maxCounts) {
        if (arrayList == null) return null;
        // This is zero or negative when the list already fits, and then the loop does nothing. For
        // example, size 7 with max 5 removes 2.
        int needRemoveCounts = arrayList.size() - maxCounts;

        for (int i = 0; i < needRemoveCounts; i++) {
            arrayList.remove(arrayList.size() - 1);
        }
        return arrayList;
    }

    public static List limitListCountsFromStart(List arrayList, int maxCounts) {
        if (arrayList == null) return null;
        int needRemoveCounts = arrayList.size() - maxCounts;

        for (int i = 0; i < needRemoveCounts; i++) {
            // Removing index 0 again and again shifts the rest down, so the last maxCounts
            // elements remain.
            arrayList.remove(0);
        }
        return arrayList;
    }
}
