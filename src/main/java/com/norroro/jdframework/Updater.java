/*
 * Asks the proxy's "updates" service, on an AsyncTask, whether a newer app version exists, and
 * reports the answer through OnUpdaterListener. setListener must be called before checkUpdate,
 * because the worker reads _context on the background thread. The background step sends the
 * installation id, package name, platform and version name. onPostExecute then reads Version,
 * Mandatory and URL from the reply. A reply with a non-empty Version calls
 * onUpdaterUpdateAvailable, while a null or non-JSON reply calls onUpdaterFailed.
 */
package com.norroro.jdframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater
{
    private static final String kServiceKey = "updates";
    private static final String kMethodKey = "CheckUpdates";
    private static final String kParamInstallationUid = "installationuid";
    private static final String kParamBundle = "bundle";
    private static final String kParamPlatform = "platform";
    private static final String kParamVersion = "version";
    private static final String kUpdateVersion = "Version";
    private static final String kUpdateMandatory = "Mandatory";
    private static final String kUpdateURL = "URL";

    private Context _context = null;
    private OnUpdaterListener _listener = null;

    public void setListener(Object updaterListener, Context applicationContext)
    {
        try
        {
            // A null listener passes the cast; callbacks are then skipped because of the null
            // checks.
            _listener = (OnUpdaterListener)updaterListener;
            _context = applicationContext;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(updaterListener.toString() + " must implement OnUpdaterListener");
        }
    }

    /**
     * An AsyncTask can run only once, so each check builds a new Worker.
     */
    public void checkUpdate() { new Worker().execute(); }

    private class Worker extends AsyncTask<Void,Void,String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            JSONObject callPackage=null;
            String result=null;
            String packageVersion = "";
            String instalationUid = null;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);

            if(settings != null) instalationUid = settings.getString("InstalationUid", "");
            // Reads the same key AppProxy.Call stores, but an id generated here is not saved.
            if((instalationUid==null) || (instalationUid.equals(""))) instalationUid = UUID.randomUUID().toString();

            String packageName = _context.getPackageName();
            // A version lookup failure sends an empty version instead of stopping the check.
            try{packageVersion = _context.getPackageManager().getPackageInfo(packageName, 0).versionName;}
            catch (Exception ex){packageVersion="";}
            try
            {
                callPackage = new JSONObject();
                callPackage.put(kParamInstallationUid, instalationUid);
                callPackage.put(kParamBundle, packageName);
                callPackage.put(kParamPlatform, "ANDROID");
                callPackage.put(kParamVersion, packageVersion);
            }
            catch (Exception ex){}

            // Runs on the background thread and returns null on any network or proxy failure.
            result = AppProxy.Call(kServiceKey, kMethodKey, "", callPackage, _context);

            return result;
        }

        @Override
        protected void onPostExecute(final String updateResult)
        {
            String version;
            Boolean mandatory;
            String url;

            version="";
            mandatory=false;
            url="";

            if (updateResult != null)
            {
                String responseString = updateResult.trim();
                try
                {
                    JSONObject json = new JSONObject(responseString);
                    // isNull is true for both a missing key and a JSON null, so the defaults above
                    // stay in those cases.
                    if(!json.isNull(kUpdateVersion)) version = json.optString(kUpdateVersion);
                    if(!json.isNull(kUpdateMandatory)) mandatory = json.optBoolean(kUpdateMandatory, false);
                    if(!json.isNull(kUpdateURL)) url = json.optString(kUpdateURL);

                    if ((_listener!=null)&&(version.length() > 0)) _listener.onUpdaterUpdateAvailable(version, mandatory, url);
                    // After a successful parse the method returns even when Version was empty, so
                    // neither callback runs for that reply.
                    return;
                }
                catch (JSONException ex){}
            }

            // Reached only for a null result or a reply that is not a JSON object.
            if (_listener!=null) _listener.onUpdaterFailed();
        }
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface OnUpdaterListener
    {
        void onUpdaterFailed();
        void onUpdaterUpdateAvailable(String Version, Boolean Mandatory, String URL);
    }
}
