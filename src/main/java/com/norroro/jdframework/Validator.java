package com.norroro.jdframework;

import android.util.Patterns;

public class Validator
{
	/**
	 * True for a non-null text shaped like an email address (name@domain.tld).
	 */
	public static boolean isValidEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
