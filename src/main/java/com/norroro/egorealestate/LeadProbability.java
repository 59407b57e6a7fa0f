/*
 * Numeric codes for lead probability levels: low is 1, normal is 2 and high is 3, read through
 * getValue.
 */
package com.norroro.egorealestate;

public enum LeadProbability {

    probabilityHigh(3),
    probabilityLow(1),
    probabilityNormal(2);

    private int value = 0;

    LeadProbability(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
