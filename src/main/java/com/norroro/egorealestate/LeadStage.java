/*
 * Numeric codes for lead stages: in progress 1, won 2, lost 3, forsaken 4, read through getValue.
 */
package com.norroro.egorealestate;

public enum LeadStage {

    stageInProgress(1),
    stageWon(2),
    stageLost(3),
    stageForsaken(4);

    private int value = 0;

    LeadStage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
