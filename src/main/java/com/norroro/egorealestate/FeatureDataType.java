/*
 * Lists the kinds of data a feature can hold, each paired with a fixed integer code from 1 to 8
 * that getValue returns.
 */
package com.norroro.egorealestate;

public enum FeatureDataType {
	featureDataTypeInt(1),
	featureDataTypeFloat(2),
	featureDataTypeDate(3),
	featureDataTypeMoney(4),
	featureDataTypeText(5),
	featureDataTypeProperty(6),
	featureDataTypeArea(7),
	featureDataTypeBit(8);
	
	private int value = 0;
	private FeatureDataType(int val){
		value = val;
	}
	public int getValue(){
		return value;
	}	
}
