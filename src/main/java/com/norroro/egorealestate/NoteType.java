/*
 * Note categories, each with the integer code used in intent extras.
 */
package com.norroro.egorealestate;

public enum NoteType 
{
	noteTypeAll (0),
	noteTypeUser (1),
	noteTypeSystem (2),
	noteTypeLog (3),
	noteTypeVoice (4);
	
	private int value = 0; 

	private NoteType(int value) 
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
		
}
