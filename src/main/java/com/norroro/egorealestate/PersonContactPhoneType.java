/*
 * Names four phone categories: mobile, home, work and other numbers.
 */
package com.norroro.egorealestate;

public enum PersonContactPhoneType {

	phoneTypeMobile,
	phoneTypeHome,
	phoneTypeWork,
	phoneTypeOther;
	
}
