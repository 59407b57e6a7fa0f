/*
 * Sends named web-service calls through one proxy method and reports each outcome to a listener on
 * the main thread. Each public call method clears the cancel flag, stores the web-service method
 * name in _currentMethod, builds a JSON post string and starts an AsyncTask that copies that name
 * when it is constructed. Worker adds the login's security token and application id, and reports
 * unauthorized without any network call when there is no logged-in session; WorkerNoLogin sends
 * the post without them. setListener must run before any call method, because the tasks read
 * _context, _theApp and _listener. cancelCall silences every task still pending, until the next
 * call method clears the flag again.
 */
package com.norroro.egorealestate.workers;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.ImageType;
import com.norroro.egorealestate.NoteType;
import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.SearchType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.WSCallPackage;
import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.jdframework.AppProxy;
import com.norroro.jdframework.AppSettings;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance can have several tasks in flight at once; they share _listener, _context, _theApp
 * and _isCancel, but each keeps its own method name.
 */
public class WSAccessWorker {

    // region Interface to provide callbacks
    public interface OnWSAccessListener {
        /**
         * Called on the main thread with the method name the task was started under, for any
         * result whose error code is not one of the five failure codes mapped by the tasks.
         */
        void onWSAccessCallComplete(String methodName, WSCallResult result);
        /**
         * Called on the main thread when the result's error matches unauthorized, error, invalid
         * params, not implemented or user exists.
         */
        void onWSAccessCallFailed(String methodName, AppErrorCode error);
    }
    // endregion

    // region Public members
    public static final String kWSCallListEvents = "ListEvents";
    /**
     * These names are sent to the server as the method field of the call package and are passed
     * back to the listener, so listeners can compare against them to tell calls apart.
     */
    public static final String kWSCallListLeads = "ListLeads";
    public static final String kWSCallListOpportunities = "ListOpportunities";
    public static final String kWSCallListProperties = "ListProperties";
    public static final String kWSCallListContacts = "ListContacts";
    public static final String kWSCallListNotes = "ListNotes";
    public static final String kWSCallRecoverPass = "RecoverPassword";
    public static final String kWSCallGetMetaMasterPropertyTypes = "GetMetaMasterPropertyTypes";
    public static final String kWSCallGetMetaBusinesses = "GetMetaBusinesses";
    public static final String kWSCallGetMetaConditions = "GetMetaConditions";
    public static final String kWSCallGetMetaCurrencies = "GetMetaCurrencies";
    public static final String kWSCallGetMetaConservations = "GetMetaConservations";
    public static final String kWSCallGetMetaAvailabilities = "GetMetaAvailabilities";
    public static final String kWSCallGetMetaFeatureClasses = "GetMetaFeatureClasses";
    public static final String kWSCallGetMetaMasterLeadTypes = "GetMetaMasterLeadTypes";
    public static final String kWSCallGetMetaLeadTypes = "GetMetaLeadTypes";
    public static final String kWSCallGetMetaPersonContactTypes = "GetMetaPersonContactTypes";
    public static final String kWSCallGetMetaPersonContactPlaces = "GetMetaPersonContactPlaces";
    public static final String kWSCallGetMetaEventStatus = "GetMetaEventStatus";
    public static final String kWSCallGetMetaEventTypes = "GetMetaEventTypes";
    public static final String kWSCallGetMetaLeadOrigins = "GetMetaLeadOrigins";
    public static final String kWSCallGetMetaLeadSubOrigins = "GetMetaLeadSubOrigins";
    public static final String kWSCallGetEvent = "GetEvent";
    public static final String kWSCallGetLead = "GetLead";
    public static final String kWSCallGetOpportunity = "GetOpportunity";
    public static final String kWSCallGetPerson = "GetPerson";
    public static final String kWSCallGetProperty = "GetProperty";
    public static final String kWSCallGetLocationChildren = "GetLocationChildren";
    public static final String kWSCallSaveProperty = "SaveProperty";
    public static final String kWSCallSavePerson = "SavePerson";
    public static final String kWSCallUploadMedia = "UploadMedia";
    public static final String kWSCallGetEventCount = "GetEventCount";
    public static final String kWSCallGetLeadCount = "GetLeadCount";
    public static final String kWSCallGetPlansAndPricingUrl = "GetPlansAndPricingUrl";
    public static final String kWSCallCreateDemo = "CreateDemo";
    public static final String kWSCallGetEmployees = "GetEmployees";
    public static final String kWSCallSaveNote = "SaveNote";
    // endregion

    // region Private members
    private static final String kWSProxyMethod = "CallEgoApiMethod";

    /**
     * Keys of the JSON post bodies built below.
     */
    private static final String kParamNotesTypeId = "NotesTypeID";
    private static final String kParamObjectTypeId = "ObjectTypeID";
    private static final String kParamObjectTypeIds = "ObjectTypeIDs";
    private static final String kParamObjectId = "ObjectID";
    private static final String kParamPage = "Page";
    private static final String kParamNumResults = "NumResults";
    private static final String kParamListTypeId = "ListTypeID";
    private static final String kParamFreeText = "FreeText";
    private static final String kParamLanguage = "Language";
    private static final String kParamLabelIds = "LabelIDs";
    private static final String kParamLevelId = "LevelID";
    private static final String kParamMediaTypeId = "MediaTypeID";
    /**
     * Holds the same key string as kParamName, so media uploads and demo creation both send their
     * name under "Name".
     */
    private static final String kParamMediaName = "Name";
    private static final String kParamMediaData = "Base64Data";
    private static final String kParamEmployeeIds = "EmployeeIDs";
    private static final String kParamCountryId = "CountryID";
    private static final String kParamName = "Name";
    private static final String kParamCompany = "Company";
    private static final String kParamEmail = "Email";
    private static final String kParamPhone = "Phone";

    /**
     * When null, finished calls are dropped silently, because both onPostExecute methods check it
     * before reporting.
     */
    OnWSAccessListener _listener = null;
    /**
     * Passed to AppProxy.Call and AppSettings, and used for the language name, so it must be set
     * through setListener before a call that needs it.
     */
    private Context _context = null;
    /**
     * Worker reads the login from it on the background thread; a null value here makes Worker
     * throw there.
     */
    private TheApplication _theApp = null;
    /**
     * Read in onPostExecute, so it is checked when a result arrives, not when the call starts.
     */
    private boolean _isCancel = false;
    /**
     * Copied by each task when it is created, so a call is sent and reported under its own method
     * name even if another call starts before it returns.
     */
    private String _currentMethod = "";
    // endregion

    // region Private class WorkerNoLogin
    private class WorkerNoLogin extends AsyncTask<String, Void, WSCallResult> {

        /**
         * A field initializer runs inside the constructor, so each call method has to assign
         * _currentMethod before it writes new WorkerNoLogin().
         */
        private final String _method = _currentMethod;

        @Override
        protected WSCallResult doInBackground(String... post) {
            WSCallResult result;

            WSCallPackage callPackage = new WSCallPackage();
            callPackage.method = _method;
            callPackage.post = post[0];

            // The first argument is the "svc" setting, or an empty string when it is unset, and
            // every call goes through the single proxy method with the real method name inside the
            // package.
            result = new WSCallResult(AppProxy.Call(
                    AppSettings.GetSetting(_context, "svc", "")
                    , kWSProxyMethod
                    , ""
                    , callPackage.getForPost()
                    , _context));
            return result;
        }

        @Override
        protected void onPostExecute(WSCallResult result) {
            // Runs on the main thread. A cancel made while the request was in flight suppresses
            // both callbacks.
            if (!_isCancel && _listener != null) {
                // Only these five codes count as failures; any other value, including codes not
                // listed here, is reported as a completed call.
                if (result.error == AppErrorCode.errorCodeUnauthorized.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeUnauthorized);
                }
                else if (result.error == AppErrorCode.errorCodeError.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeError);
                }
                else if (result.error == AppErrorCode.errorCodeInvalidParams.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeInvalidParams);
                }
                else if (result.error == AppErrorCode.errorCodeNotImplemented.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeNotImplemented);
                }
                else if (result.error == AppErrorCode.errorCodeUserExists.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeUserExists);
                }
                else {
                    _listener.onWSAccessCallComplete(_method, result);
                }
            }
        }

    }
    // endregion

    // region Private class Worker
    private class Worker extends AsyncTask<String, Void, WSCallResult> {

        /**
         * Copied at construction, as in WorkerNoLogin, so a later call method cannot change the
         * name this task sends or reports.
         */
        private final String _method = _currentMethod;

        @Override
        protected WSCallResult doInBackground(String... post) {
            WSCallResult result;

            // A null login and a login that is not logged in are handled alike, with no request
            // sent.
            if (_theApp.login != null && _theApp.login.isLoggedIn()) {
                WSCallPackage callPackage = new WSCallPackage();
                callPackage.method = _method;
                callPackage.post = post[0];
                // The token and application id come from the current login when the task runs, not
                // when the call method was invoked.
                callPackage.securityToken = _theApp.login.securityToken;
                callPackage.applicationId = _theApp.login.application.applicationId;

                result = new WSCallResult(AppProxy.Call(
                        AppSettings.GetSetting(_context, "svc", "")
                        , kWSProxyMethod
                        , ""
                        , callPackage.getForPost()
                        , _context));
            }
            else {
                // A result built with no content whose error is set to unauthorized, so
                // onPostExecute sends it to onWSAccessCallFailed like a server refusal.
                result = new WSCallResult("");
                result.error = AppErrorCode.errorCodeUnauthorized.getValue();
            }

            return result;
        }

        @Override
        protected void onPostExecute(WSCallResult result) {
            // Same mapping as WorkerNoLogin, including the unauthorized result made locally when
            // there is no session.
            if (!_isCancel && _listener != null) {
                if (result.error == AppErrorCode.errorCodeUnauthorized.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeUnauthorized);
                }
                else if (result.error == AppErrorCode.errorCodeError.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeError);
                }
                else if (result.error == AppErrorCode.errorCodeInvalidParams.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeInvalidParams);
                }
                else if (result.error == AppErrorCode.errorCodeNotImplemented.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeNotImplemented);
                }
                else if (result.error == AppErrorCode.errorCodeUserExists.getValue()) {
                    _listener.onWSAccessCallFailed(_method, AppErrorCode.errorCodeUserExists);
                }
                else {
                    _listener.onWSAccessCallComplete(_method, result);
                }
            }
        }

    }
    // endregion

    // region Public methods
    public void setListener(Fragment listener, Context context) {
        try {
            // If the fragment does not implement OnWSAccessListener the cast throws first, so none
            // of the three fields are changed and the exception is rethrown with a readable
            // message.
            _listener = (OnWSAccessListener) listener;
            _context = context;
            // The fragment must be attached to an activity here, since getActivity() on a detached
            // fragment returns null and the call on it would throw.
            _theApp = (TheApplication) listener.getActivity().getApplication();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnWSAccessListener");
        }
    }

    /**
     * For listeners that are not fragments; the caller supplies the application object directly
     * instead of reaching it through an activity.
     */
    public void setListener(Object listener, Context context, TheApplication app) {
        try {
            _listener = (OnWSAccessListener) listener;
            _context = context;
            _theApp = app;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnWSAccessListener");
        }
    }

    // region No params
    public void cancelCall() {_isCancel = true;}
    // endregion

    // region Web service calls

    // region No login required
    public void callRecoverPassword(String email) {
        // Clearing the flag here also re-enables callbacks for any earlier task still pending
        // after a cancelCall.
        _isCancel = false;
        _currentMethod = kWSCallRecoverPass;

        JSONObject post = new JSONObject();
        try {
            // Any exception while building the post is swallowed, so the call is still sent with
            // whatever was added before it.
            post.put(kParamEmail, email);
        }
        catch (Exception e) { }

        // Uses the task without a session, so it works before anyone has logged in.
        new WorkerNoLogin().execute(post.toString());
    }
    // endregion

    // region Metadata
    public void callGetMetaMasterPropertyTypes() {
        // Metadata calls send an empty post string; the server tells them apart only by method
        // name.
        _isCancel = false;
        _currentMethod = kWSCallGetMetaMasterPropertyTypes;

        new Worker().execute("");
    }

    public void callGetMetaBusinesses() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaBusinesses;

        new Worker().execute("");
    }

    public void callGetMetaConditions() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaConditions;

        new Worker().execute("");
    }

    public void callGetMetaCurrencies() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaCurrencies;

        new Worker().execute("");
    }

    public void callGetMetaConservations() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaConservations;

        new Worker().execute("");
    }

    public void callGetMetaAvailabilities() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaAvailabilities;

        new Worker().execute("");
    }

    public void callGetMetaFeatureClasses() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaFeatureClasses;

        new Worker().execute("");
    }

    public void callGetMetaMasterLeadTypes() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaMasterLeadTypes;

        new Worker().execute("");
    }

    public void callGetMetaLeadTypes() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaLeadTypes;

        new Worker().execute("");
    }

    public void callGetMetaPersonContactTypes() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaPersonContactTypes;

        new Worker().execute("");
    }

    public void callGetMetaPersonContactPlaces() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaPersonContactPlaces;

        new Worker().execute("");
    }

    public void callGetMetaEventStatus() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaEventStatus;

        new Worker().execute("");
    }

    public void callGetMetaEventTypes() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaEventTypes;

        new Worker().execute("");
    }

    public void callGetMetaLeadOrigins() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaLeadOrigins;

        new Worker().execute("");
    }

    public void callGetMetaLeadSubOrigins() {
        _isCancel = false;
        _currentMethod = kWSCallGetMetaLeadSubOrigins;

        new Worker().execute("");
    }
    // endregion

    // region Entities
    public void callListEntities(ObjectType objectType, int page, int numResults, String freeText,
                                 ArrayList<Label> labels, SearchType searchType,
                                 ArrayList<Integer> objectTypeIds, ArrayList<Integer> employeeIds) {
        _isCancel = false;

        // There is no default branch, so an ObjectType value not listed here leaves _currentMethod
        // as the previous call set it.
        switch (objectType) {
            case objectTypeLead:
                _currentMethod = kWSCallListLeads;
                break;
            case objectTypeEvent:
                _currentMethod = kWSCallListEvents;
                break;
            case objectTypeOpportunity:
                _currentMethod = kWSCallListOpportunities;
                break;
            case objectTypePerson:
                _currentMethod = kWSCallListContacts;
                break;
            case objectTypeProperty:
                _currentMethod = kWSCallListProperties;
                break;
            case objectTypeNote:
                _currentMethod = kWSCallListNotes;
                break;
        }

        JSONObject post = new JSONObject();
        try {
            post.put(kParamPage, page);
            post.put(kParamNumResults, numResults);
            // The search type is sent as its numeric value under ListTypeID.
            post.put(kParamListTypeId, searchType.getValue());

            // freeText must not be null; an empty string leaves the FreeText key out of the post.
            if (!freeText.isEmpty()) {
                post.put(kParamFreeText, freeText);
            }

            // A null or empty list omits the key; for example, two labels with ids 3 and 7 produce
            // "LabelIDs":[3,7].
            if (labels != null && labels.size() > 0) {
                JSONArray labelsArray = new JSONArray();
                for (Label label : labels) {
                    labelsArray.put(label.labelId);
                }
                post.put(kParamLabelIds, labelsArray);
            }

            if (objectTypeIds != null && objectTypeIds.size() > 0) {
                JSONArray objectTypeIdsArray = new JSONArray();
                for (Integer i : objectTypeIds) {
                    objectTypeIdsArray.put(i);
                }
                post.put(kParamObjectTypeIds, objectTypeIdsArray);
            }

            // Employee ids are added only when listing events; for any other object type they are
            // ignored even if given.
            if (objectType == ObjectType.objectTypeEvent
                    && employeeIds != null && employeeIds.size() > 0) {
                JSONArray employeeIdsArray = new JSONArray();
                for (Integer i : employeeIds) {
                    employeeIdsArray.put(i);
                }
                post.put(kParamEmployeeIds, employeeIdsArray);
            }
        }
        catch (Exception e) { }

        new Worker().execute(post.toString());
    }

    public void callGetEntity(ObjectType objectType, int objectId) {
        _isCancel = false;

        // Notes have no single-item call, so that case returns before any task starts and no
        // callback follows.
        switch (objectType) {
            case objectTypeLead:
                _currentMethod = kWSCallGetLead;
                break;
            case objectTypeEvent:
                _currentMethod = kWSCallGetEvent;
                break;
            case objectTypeOpportunity:
                _currentMethod = kWSCallGetOpportunity;
                break;
            case objectTypePerson:
                _currentMethod = kWSCallGetPerson;
                break;
            case objectTypeProperty:
                _currentMethod = kWSCallGetProperty;
                break;
            case objectTypeNote:
                return;
        }

        JSONObject post = new JSONObject();
        try {
            post.put(kParamObjectId, objectId);
            // Sends the language name taken from the context along with the id, which is why
            // _context must already be set.
            post.put(kParamLanguage, Utils.getWSLanguageISOName(_context));
        }
        catch (Exception e) { }

        new Worker().execute(post.toString());
    }

    /**
     * Sends the parent object id and its level id under ObjectID and LevelID.
     */
    public void callGetLocationChildren(int objectId, int levelId) {
        _isCancel = false;
        _currentMethod = kWSCallGetLocationChildren;

        JSONObject post = new JSONObject();
        try {
            post.put(kParamObjectId, objectId);
            post.put(kParamLevelId, levelId);
        }
        catch (Exception e) { }

        new Worker().execute(post.toString());
    }
    // endregion

    public void callUploadMedia(ImageType type, String name, String base64Data) {
        _isCancel = false;
        _currentMethod = kWSCallUploadMedia;

        JSONObject post = new JSONObject();
        try {
            post.put(kParamMediaTypeId, type.getValue());
            post.put(kParamMediaName, name);
            post.put(kParamMediaData, base64Data);
        }
        catch (Exception e) { }

        new Worker().execute(post.toString());
    }
    // endregion

    // region Saves
    public void callSaveProperty(Property property) {
        _isCancel = false;
        _currentMethod = kWSCallSaveProperty;

        // The property's own JSON string is the whole post body, so its format is set entirely by
        // getAsJson.
        new Worker().execute(property.getAsJson());
    }

    /**
     * The person's JSON string is sent as the post body unchanged.
     */
    public void callSavePerson(Person person) {
        _isCancel = false;
        _currentMethod = kWSCallSavePerson;

        new Worker().execute(person.getAsJson());
    }
    // endregion

    public void callGetObjectCount(ObjectType objectType) {
        _isCancel = false;

        // Only events and leads have a count method; other types return with no request and no
        // callback.
        switch (objectType) {
            case objectTypeEvent:
                _currentMethod = kWSCallGetEventCount;
                break;
            case objectTypeLead:
                _currentMethod = kWSCallGetLeadCount;
                break;
            default:
                return;
        }

        new Worker().execute("");
    }

    public void callGetPlansAndPricingUrl() {
        _isCancel = false;
        _currentMethod = kWSCallGetPlansAndPricingUrl;

        // Needs no session and sends an empty post.
        new WorkerNoLogin().execute("");
    }

    /**
     * Runs without a login and sends the country id, contact fields and the context's language
     * name.
     */
    public void callCreateDemo(String name, String company, String email, String phone, int countryId) {
        _isCancel = false;
        _currentMethod = kWSCallCreateDemo;

        JSONObject post = new JSONObject();
        try {
            post.put(kParamCountryId, countryId);
            post.put(kParamName, name);
            post.put(kParamCompany, company);
            post.put(kParamEmail, email);
            post.put(kParamPhone, phone);
            post.put(kParamLanguage, Utils.getWSLanguageISOName(_context));
        }
        catch (Exception e) { }

        new WorkerNoLogin().execute(post.toString());
    }

    public void callGetEmployees() {
        _isCancel = false;
        _currentMethod = kWSCallGetEmployees;

        // Needs a session and sends an empty post.
        new Worker().execute("");
    }


    // region Notes
    public void callListNotes(NoteType noteType,
                              int page, int numResults, String freeText,
                              ObjectType objectType, int objectId) {
        // Uses the same method name as listing notes through callListEntities, but sends note
        // type, object type and object id instead of labels and type filters.
        _isCancel = false;
        _currentMethod = kWSCallListNotes;

        JSONObject post = new JSONObject();
        try {
            post.put(kParamPage, page);
            post.put(kParamNumResults, numResults);
            post.put(kParamNotesTypeId, noteType.getValue());
            post.put(kParamObjectTypeId, objectType.getValue());
            post.put(kParamObjectId, objectId);

            // As in callListEntities, freeText must not be null, and an empty value leaves the key
            // out.
            if (!freeText.isEmpty()) {
                post.put(kParamFreeText, freeText);
            }
        }
        catch (Exception e) { }

        new Worker().execute(post.toString());
    }

    public void callSaveNote(Note note) {
        _isCancel = false;
        _currentMethod = kWSCallSaveNote;

        // The note's JSON string is the whole post body, as with properties and persons.
        new Worker().execute(note.getAsJson());
    }
    // endregion

    // endregion

}
