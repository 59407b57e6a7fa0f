/*
 * Three address kinds, home, work and other, with ordinals 0 to 2 in declaration order.
 */
package com.norroro.egorealestate;

public enum PersonContactAddressType {
    addressTypeHome,
    addressTypeWork,
    addressTypeOther
}
