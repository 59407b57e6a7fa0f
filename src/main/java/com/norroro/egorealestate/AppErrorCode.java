/*
 * Result codes for app operations, each tied to a fixed integer in one shared range that getValue
 * returns.
 */
package com.norroro.egorealestate;

public enum AppErrorCode {

	errorCodeSuccess (0x600000),
	errorCodeUnauthorized (0x600001),
	errorCodeError (0x600002),
	errorCodeNotImplemented (0x600003),
	errorCodeInvalidParams (0x600004),
	errorCodeUserExists (0x600005),
	errorCodeUserBlocked (0x600006);

	private int value = 0;
	
	private AppErrorCode(int errorCode){
		value = errorCode;
	}

	public int getValue() {
		return value;
	}
	
}
