/*
 * Names three email categories for contacts: home, work and other.
 */
package com.norroro.egorealestate;

public enum PersonContactEmailType {

	 emailTypeHome,
	 emailTypeWork,
	 emailTypeOther;
	
}
