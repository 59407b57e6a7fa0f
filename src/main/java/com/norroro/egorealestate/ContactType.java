package com.norroro.egorealestate;

public enum ContactType {
    /** Contact type: mail contact. */
    contactTypeMail(1),
    /** Contact type: phone contact. */
    contactTypePhone(2),
    /** Contact type: Internet contact. */
    contactTypeInternet(3),
    /** Contact type: address contact. */
    contactTypeAddress(4),
    /** Contact type: other unclassified contact. */
    contactTypeOther(5);

    private int value = 0;

    private ContactType(int value) {
        this.value = value;
    }

    /**
     * Returns the code given to the constant, from 1 to 5, always one more than its ordinal.
     */
    public int getValue() {
        return value;
    }
}
