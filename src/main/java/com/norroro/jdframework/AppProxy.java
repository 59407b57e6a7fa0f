/*
 * Sends one JSON request envelope by HTTP POST to the proxy at WEB_PROXY_URL and returns the
 * response body as a string, or null on any failure. WEB_PROXY_URL must be set first, which
 * AppSettings.LoadSettingsForLib does from the "proxyurl" setting. The envelope carries the
 * caller's service, method, params and post payload, plus the package name, version name, platform
 * and an installation UUID. That UUID is kept in default shared preferences under
 * "InstalationUid", so it stays the same across calls. Mail and Updater both go through this call.
 */
package com.norroro.jdframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AppProxy
{
    public static String WEB_PROXY_URL = ""; //DO NOT HARDCODE THIS. THIS WILL BE SUPPLIED BY THE MAIN APP
    /**
     * Requests and responses are written to the Android log only while these flags are true.
     */
    private static Boolean LOG_REQUEST = false;
    private static Boolean LOG_RESPONSE = false;

    public static String Call(String service, String method, String params, Object post, Context AppContext)
    {
        try
        {
            if(WEB_PROXY_URL.equals("")) throw new Exception("Proxy URL not defined in /assets/config.xml/proxyurl, or AppSettings.LoadSettingsForLib not called.");

            //#region "Instalation UUID"
            String instalationuid = null;
            UUID newUid;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppContext);
            if(settings != null)
            {
                instalationuid = settings.getString("InstalationUid", "");
                // On the first call with no stored id, a random UUID is created and saved, so
                // later calls send the same value; commit() writes it synchronously.
                if(instalationuid.equals("")){ newUid = UUID.randomUUID(); instalationuid = newUid.toString(); SharedPreferences.Editor editor = settings.edit(); if(editor != null){editor.putString("InstalationUid", instalationuid); editor.commit();}}
            }
            if((instalationuid!=null) && (instalationuid.equals(""))){newUid = UUID.randomUUID(); instalationuid = newUid.toString();}
            //#endregion

            String bundle = AppContext.getPackageName();
            // An unknown package throws NameNotFoundException, which the outer catch turns into a
            // null result.
            String version = AppContext.getPackageManager().getPackageInfo(bundle, 0).versionName;

            JSONObject queryp = new JSONObject();
            queryp.put("service", service);
            queryp.put("bundle", bundle);
            queryp.put("platform", "ANDROID");
            queryp.put("version", version);
            queryp.put("method", method);
            queryp.put("params", (params==null) ? "" : params);
            // A null post becomes an empty JSON object, so the envelope always has a "post" key.
            queryp.put("post", (post==null || post=="") ? new JSONObject() : post);
            queryp.put("installationuid", instalationuid);

            if (LOG_REQUEST)
            {
                Log.i("APPPROXY.CALL",queryp.toString());
            }

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(WEB_PROXY_URL);

            // The body is the envelope's JSON text encoded as UTF-8 bytes.
            httppost.setEntity(new ByteArrayEntity(queryp.toString().getBytes("UTF8")));

            httppost.addHeader("Content-Type", "application/json");
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("User-Agent", "android");

            try
            {
                HttpResponse response = httpclient.execute(httppost);

                if (response != null)
                {
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler throws for status codes of 300 and above; the outer
                    // catch turns that into null.
                    String responstext = responseHandler.handleResponse(response);

                    if (LOG_RESPONSE)
                    {
                        Log.i("APPPROXY.RESULT", responstext);
                    }

                    return responstext;
                }
                else
                {
                    return null;
                }
            }
            finally
            {
                // Each call builds its own client, so its connections are shut down here whether
                // execute returns or throws.
                httpclient.getConnectionManager().shutdown();
            }
        }
        catch (Exception e)
        {
            // Every failure, including the empty-URL check above, ends here and the caller only
            // sees null.
            e.printStackTrace();
        }
        return null;
    }
}
