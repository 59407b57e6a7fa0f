package com.norroro.egorealestate;

public enum EnergyClass {
    /** Energy class: none. */
    energyClassNone(0),
    /** Energy class: A+. */
    energyClassAPlus(1),
    /** Energy class: A. */
    energyClassA(2),
    /** Energy class: B. */
    energyClassB(3),
    /** Energy class: B-. */
    energyClassBMinus(4),
    /** Energy class: C. */
    energyClassC(5),
    /** Energy class: D. */
    energyClassD(6),
    /** Energy class: E. */
    energyClassE(7),
    /** Energy class: F. */
    energyClassF(8),
    /** Energy class: G. */
    energyClassG(9),
    /** Energy class: exempt. */
    energyClassExempt(10),
    /** Energy class: in evaluation. */
    energyClassInEval(11),
    /** Energy class: unknown. */
    energyClassUnknown(99);

    private int value = 0;

    private EnergyClass(int value) {
        this.value = value;
    }

    /**
     * Returns the code given to the constant. Codes 0 to 11 follow declaration order, but unknown
     * is 99, so ordinal() cannot replace this value.
     */
    public int getValue() {
        return value;
    }
}
