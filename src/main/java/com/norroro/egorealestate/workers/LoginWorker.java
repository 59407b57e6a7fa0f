package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.egorealestate.classes.Login;
import com.norroro.egorealestate.classes.LoginInfo;
import com.norroro.egorealestate.classes.WSCallPackage;
import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.jdframework.AppProxy;
import com.norroro.jdframework.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * This worker class is responsible for the login of the user and the access into its account.
 * On a completed login the resulting Login object is stored in the TheApplication object. Users
 * can have multiple applications, and for each application instance we create an EgoApplication
 * to store the application and its options. The worker uses the WSAccessWorker to perform web
 * calls and has a OnLoginListener interface to communicate with its users.
 */
public class LoginWorker implements WSAccessWorker.OnWSAccessListener {

    /**
     * The interface used to communicate with the users of this worker. The failure messages from
     * the web services call, along with any results, on success.
     */
    public interface OnLoginListener {
        /**
         * Informs of a login failure
         * @param error The associated error code
         * @param userInitiated True means the login was initiated by user action
         */
        void onLoginFailed(AppErrorCode error, boolean userInitiated);

        /**
         * Informs of a login sucess.
         */
        void onLoginCompleted();

        /**
         * The user has multiple account associated with its account, and has to select one.
         * @param applications The list of EgoApplication's that can be chosen from.
         * @param loginInfo The object with all the info about the login call, including credentials.
         */
        void onLoginNeedsApplication(ArrayList<EgoApplication> applications, LoginInfo loginInfo);

        /**
         * On recover password web service call results, it informs of the success of this call.
         */
        void onRecoverCompleted();

        /**
         * On recover password web service call results, it informs of failure of this call.
         * @param error The associated error code
         */
        void onRecoverFailed(AppErrorCode error);
    }

    // ******************************************************************************************** Private Constants
    private static final String kWSProxyMethod = "CallEgoApiMethod";
    private static final String kWSMethodLogin = "Login";
    private static final String kWSMethodCheckBlocked = "CheckUserBlocked";
    private static final String kLoginResultApplications = "Applications";
    private static final String kLoginResultCompleted = "LoginCompleted";

    // ******************************************************************************************** Public Attributes
    OnLoginListener _listener = null;

    // ******************************************************************************************** Private Attributes
    private Context _context = null;
    private TheApplication _theApp = null;
    private LoginInfo _loginInfo = null;
    private boolean _isUserLogin = false;
    private boolean _isWaiting = false;

    // ******************************************************************************************** Constructor Methods

    /**
     * Sets the listener for this class. Used with fragments.
     * @param callingFragment The calling fragment itself.
     * @param appContext The application context.
     */
    public void setListener(Fragment callingFragment, Context appContext) {
        try {
            _listener = (OnLoginListener)callingFragment;
            _context = appContext;
            _theApp = (TheApplication)callingFragment.getActivity().getApplication();
        }catch (ClassCastException e) {
            throw new ClassCastException(callingFragment.toString()
                    + " must implement OnLoginListener");
        }
    }


    /**
     * Sets the listener for this class. Used with activities.
     * @param callingActivity The calling activity itself.
     * @param appContext The application context.
     */
    public void setListener(Activity callingActivity, Context appContext) {
        try {
            _listener = (OnLoginListener)callingActivity;
            _context = appContext;
            _theApp = (TheApplication)callingActivity.getApplication();
        }catch (ClassCastException e) {
            throw new ClassCastException(callingActivity.toString()
                    + " must implement OnLoginListener");
        }
    }

    // ******************************************************************************************** Public Methods

    /**
     * Given the defaults set by the user, perform a auto login. Right now the user is saved on the
     * defaults, and the password and application. This can be changed here, as to improve / make
     * secure, etc
     */
    public void doAutoLogin() {
        String username = SettingsWorker.getDefaultLoginUser(_context);
        String password = SettingsWorker.getDefaultLoginPass(_context);
        int appId = SettingsWorker.getDefaultLoginApplicationId(_context);
        if(username.compareTo("") == 0 || password.compareTo("") == 0 || appId <= 0) {
            if(_listener != null) {
                _listener.onLoginFailed(AppErrorCode.errorCodeInvalidParams, false);
            }
        } else {
            doLogin(username, password, appId, false);
        }
    }

    /**
     * The main method used to login the user into it account.
     */
    public void doLogin(String username, String password, int appId, boolean userInitiated) {
        _isUserLogin = userInitiated;
        _loginInfo = new LoginInfo();
        _loginInfo.applicationId = appId;
        _loginInfo.user = username;
        _loginInfo.pass = password;

        Worker worker = new Worker();
        worker.execute(
                new Object[] { _loginInfo, kWSMethodLogin }
        );
    }

    /**
     * Checks if the user is currently blocked.
     * @param username The username of the user account
     * @param password The password of the user account
     * @param appId The app id of the user account
     * @param ctx the context of the app
     * @param theApp The application associated with this login
     * @param listener The callback used to communicate with the caller.
     */
    public void checkBlocked(String username, String password, int appId, Context ctx, TheApplication theApp, OnLoginListener listener) {

        _isUserLogin = true;
        _context = ctx;
        _loginInfo = new LoginInfo();
        _listener = listener;
        _theApp = theApp;

        _loginInfo.applicationId = appId;
        _loginInfo.user = username;
        _loginInfo.pass = password;

        Worker worker = new Worker();
        worker.execute(
                new Object[] { _loginInfo, kWSMethodCheckBlocked }
        );

    }

    /**
     * Logout the user from this application. This method right now does not communicate with the
     * web services or perform any logout web service call. So the logout is local to the app the
     * and web "logout operation" does not really take place. Parameters are used to control the
     * logout process.
     * @param cleanLoginDefaultData If set to true the defaults that allow for autologin are cleared,
     *                             so be carefull.
     * @param theApp The application associated with this login
     * @param ctx the context of the app
     */
    public static void doLogout(boolean cleanLoginDefaultData, TheApplication theApp, Context ctx){
        if(theApp != null) {
            if(theApp.login != null) {
                theApp.login.securityToken = "";
                theApp.login.application = null;
            }
            if (cleanLoginDefaultData && (ctx != null)) {
                SettingsWorker.setDefaultLoginApplicationId(0, ctx);
                SettingsWorker.setDefaultLoginPass("", ctx);
            }
        }
    }

    /**
     * Given an email, this method performs a web service call as to recover the password
     * associated to that email.
     * @param emailAddress The email address associated with the user account
     */
    public void doRecoverPassword(String emailAddress) {

        if(!_isWaiting){

            _isWaiting = true;

            WSAccessWorker wsAccess = new WSAccessWorker();
            wsAccess.setListener(this, _context, _theApp);
            wsAccess.callRecoverPassword(emailAddress);
        }
    }

    // ******************************************************************************************** Private Methods

    /**
     * Saves the current user credentials to the default settings file
     */
    private void saveToDefaults() {
        SettingsWorker.setDefaultLoginApplicationId(_loginInfo.applicationId, _context);
        SettingsWorker.setDefaultLoginUser(_loginInfo.user, _context);
        SettingsWorker.setDefaultLoginPass(_loginInfo.pass, _context);
    }

    // ******************************************************************************************** AsyncTask<Object[], Void, WSCallResult>

    /**
     * Performs the call to the WS in background, as to not block the application while doing
     * and web request. The results are handled by this class and one of the methods of its
     * interface is called accordingly.
     */
    private class Worker extends AsyncTask<Object[], Void, WSCallResult>
    {
        @Override
        protected WSCallResult doInBackground(Object[]... objects) {

            String wsUrl = AppSettings.GetSetting(_context, "svc", "");

            WSCallPackage wsCallPackage = new WSCallPackage();
            wsCallPackage.method = (String)objects[0][1];
            wsCallPackage.post = ((LoginInfo)objects[0][0]).getAsJson();

            String rawResults;

            rawResults = AppProxy.Call(wsUrl, kWSProxyMethod, "", wsCallPackage.getForPost(), _context);

            return new WSCallResult(rawResults);

        }

        @Override
        protected void onPostExecute(WSCallResult results) {

            if (results.error == AppErrorCode.errorCodeUserBlocked.getValue()){
                // User blocked
                if (_listener != null) {
                    _listener.onLoginFailed(AppErrorCode.errorCodeUserBlocked, false);
                }
            } else if (results.error == AppErrorCode.errorCodeUnauthorized.getValue()) {
                // Unauthorized user
                if (_listener != null) {
                    _listener.onLoginFailed(AppErrorCode.errorCodeUnauthorized, _isUserLogin);
                }
            } else if(results.resultObject == null) {
                // An error occurred on the login information
                if (_listener != null) {
                    _listener.onLoginFailed(AppErrorCode.errorCodeError, _isUserLogin);
                }
            } else {
                // Check if the login has completed

                boolean loginCompleted = false;
                try {
                    if (!results.resultObject.isNull(kLoginResultCompleted)) {
                        loginCompleted = results.resultObject.getBoolean(kLoginResultCompleted);
                    }
                }catch(Exception ignored){}

                if (loginCompleted) {

                    _theApp.login = new Login(results.resultObject);
                    _theApp.login.loginEmail = _loginInfo.user;
                    _theApp.isBlocked = false;

                    if (_loginInfo.applicationId == 0) {
                        _loginInfo.applicationId = _theApp.login.application.applicationId;
                        _loginInfo.applicationName = _theApp.login.application.name;
                    }
                    // Save the login options to defaults as we just logged-in successfully.
                    saveToDefaults();

                    if(_listener != null) {
                        _listener.onLoginCompleted();
                    }
                } else {
                    // The login has multiple applications, and one must be chosen.

                    JSONArray applicationsJson = null;

                    try {
                        applicationsJson = results.resultObject.getJSONArray(kLoginResultApplications);
                    }catch(Exception ignored){}

                    ArrayList<EgoApplication> applications = new ArrayList<>();
                    if(applicationsJson != null){
                        if(applicationsJson.length() > 0){
                            // Create the applications accordingly
                            for(int i = 0; i < applicationsJson.length(); i++){
                                EgoApplication newApplication = new EgoApplication();
                                try {
                                    newApplication.initFromJson(applicationsJson.getJSONObject(i));
                                }catch(Exception ignored){
                                    newApplication = null;
                                }
                                if(newApplication != null) {
                                    applications.add(newApplication);
                                }
                            }
                        }
                    }

                    // Call the listener, interested parties need to know of any errors or to let
                    // the user select an application
                    if(_listener != null) {
                        if (applications.size() > 0) {
                            _listener.onLoginNeedsApplication(applications, _loginInfo);
                        } else {
                            _listener.onLoginFailed(AppErrorCode.errorCodeError, _isUserLogin);
                        }
                    }
                }
            }
        }
    }

    // ******************************************************************************************** WSAccessWorker.OnWSAccessListener

    @Override
    public void onWSAccessCallComplete(String webMethodName, WSCallResult result) {
        _isWaiting = false;
        if (result == null || result.resultObject == null ||
                result.error != AppErrorCode.errorCodeSuccess.getValue()) {
            if (_listener != null) _listener.onRecoverFailed(AppErrorCode.errorCodeError);
        } else {
            if (_listener != null) _listener.onRecoverCompleted();
        }
    }

    @Override
    public void onWSAccessCallFailed(String webMethodName, AppErrorCode errorCode) {
        _isWaiting = false;
        if (_listener != null) {
            _listener.onRecoverFailed(errorCode);
        }
    }
}
