/*
 * Turns a web-service reply string into a method name, an error code and a result that is either a
 * JSON object or a JSON array, never both. The "Result" value arrives as a string holding JSON, so
 * it is parsed a second time. Any exception is swallowed, so fields keep whatever was set before
 * the failure.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.AppErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WSCallResult 
{
	public static final String kWSCallResultError = "Error";
	public static final String kWSCallResultMethod = "Method";
	public static final String kWSCallResultResult = "Result";
	
	public String method = "";
	public JSONObject resultObject = null;
	public JSONArray resultArray = null;
	/**
	 * Starts as the generic error code, so a reply that is unparsable or has no "Error" key still
	 * reads as failure.
	 */
	public int error = AppErrorCode.errorCodeError.getValue();
	
	public WSCallResult(String callResult)
	{
		try 
		{
			JSONObject theResult = new JSONObject(callResult);
			
			if (!theResult.isNull(kWSCallResultMethod))
				method = theResult.getString(kWSCallResultMethod);
			
			if (!theResult.isNull(kWSCallResultError))
				error = theResult.getInt(kWSCallResultError);

			if (!theResult.isNull(kWSCallResultResult))
			{
				// Only peeks at the first value to pick the type, e.g. "[1,2]" yields a JSONArray;
				// a plain number or text falls to the last branch.
				Object value = new JSONTokener(theResult.getString(kWSCallResultResult)).nextValue();
				if (value instanceof JSONObject)
				{
					resultObject = new JSONObject(theResult.getString(kWSCallResultResult));
					resultArray = null;
				}
				else if (value instanceof JSONArray)
				{
					resultObject = null;
					resultArray = new JSONArray(theResult.getString(kWSCallResultResult));
				}
				else
				{
					// Unknown/error
					resultObject = null;
					resultArray = null;
				}
			}
		} 
		catch (Exception e) 
		{
		}
		
	}
	
}
