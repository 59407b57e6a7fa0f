/*
 * Maps each image type to its fixed integer code, which getValue returns.
 */
package com.norroro.egorealestate;

public enum ImageType {
	imageTypeNormal(1), imageTypePanoramic(20), imageTypeBlueprint(21), imageTypeLogo(22), imageTypeBrochure(23), imageTypeOther(0), imageTypePerson(999);
	 
	private int value = 0;
	
	private ImageType(int value) {
		this.value = value;
	}
	 
	public int getValue() {
		return value;
	}
}
