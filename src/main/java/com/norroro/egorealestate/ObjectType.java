/*
 * Kinds of parent object a note can belong to, each with the integer code carried in intent
 * extras.
 */
package com.norroro.egorealestate;

public enum ObjectType 
{
	objectTypeProperty (1),
	objectTypePerson (2),
	objectTypeLead (3),
	objectTypeEvent (4),
	objectTypeOpportunity (5),
	objectTypeNote (6);
	
	private int value = 0; 

	private ObjectType(int value) 
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
		
}
