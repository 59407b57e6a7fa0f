package com.norroro.jdframework;

import android.app.AlertDialog;
import android.content.Context;

public class Alert
{
	/**
	 * Shows a plain message dialog with an OK button that closes it.
	 */
	public static void showDialog(String message, String title, Context ctx)
	{
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
