/*
 * Numeric codes for location hierarchy levels: country is 0, and district through zone run from 2
 * to 5, with no level 1.
 */
package com.norroro.egorealestate;

public enum  LocationLevel {

    levelCountry(0),
    levelDistrict(2),
    levelMunicipality(3),
    levelCivilParish(4),
    levelZone(5);

    private int value = 0;

    LocationLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
