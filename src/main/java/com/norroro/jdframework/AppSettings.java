/*
 * Reads settings from the app's assets/config.xml, which is in the java.util.Properties XML
 * format. The file is opened and parsed again on every call. The caller's default is returned when
 * the file is missing or malformed, when the key is absent, or, for the int overload, when the
 * value is not an integer. LoadSettingsForLib copies "proxyurl" into AppProxy.WEB_PROXY_URL and
 * must run before any proxy call. A second pair of methods stores and reads strings in a private
 * SharedPreferences file.
 */
package com.norroro.jdframework;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppSettings
{
	public static String GetSetting(Context ctx, String settingKey, String defaultValue)
	{
		//Read and set application settings from Assets
		try
		{
			InputStream in = ctx.getAssets().open("config.xml");

			Properties properties = new Properties();
			try
			{
				// A file that does not follow the Properties DTD throws
				// InvalidPropertiesFormatException, an IOException, so the default is returned.
				properties.loadFromXML(in);
			}
			finally
			{
				// The stream is closed in finally, so it is released even when parsing fails.
				in.close();
			}

			if (properties.containsKey(settingKey))
			{
				return properties.getProperty(settingKey);
			}
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}

		return defaultValue;
	}

	public static int GetSetting(Context ctx, String settingKey, int settingDefaultValue)
	{
		//Read and set application settings from Assets
		try
		{
			InputStream in = ctx.getAssets().open("config.xml");

			Properties properties = new Properties();
			try
			{
				properties.loadFromXML(in);
			}
			finally
			{
				in.close();
			}

			if (properties.containsKey(settingKey))
			{
				// A non-numeric value throws NumberFormatException, which is caught below and
				// returns the default.
				return Integer.parseInt(properties.getProperty(settingKey));
			}

		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
		catch (NumberFormatException nfex)
		{
			nfex.printStackTrace();
		}

		return settingDefaultValue;
	}

	public static void LoadSettingsForLib(Context ctx)
	{
		// When config.xml has no "proxyurl" key, the URL becomes the string "error".
		AppProxy.WEB_PROXY_URL = GetSetting(ctx,"proxyurl","error");
	}
	
	/* Shared Settings - Save Setting in application */
    private static final String PREFERENCIES_FILE = "casasapo";
    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCIES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(settingName, settingValue);
        // commit() writes synchronously, so a following readSharedSetting sees the value.
        editor.commit();
    }
    /* Shared Settings - Read Setting from application */    
    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCIES_FILE, Context.MODE_PRIVATE);
        // Returns defaultValue when nothing was saved under settingName.
        return sharedPref.getString(settingName, defaultValue);
    }
}
