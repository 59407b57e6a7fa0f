/*
 * Search filters, each tied to a fixed integer code returned by getValue; the codes are not
 * consecutive.
 */
package com.norroro.egorealestate;

public enum SearchType {
    searchAll(1),
    searchUpdated(4),
    searchAdded(5),
    searchNoNotes(6),
    searchMyRecords(8),
    searchAvailable(9);

    private int value = 0;

    SearchType(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
