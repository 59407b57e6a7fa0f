/*
 * Uploads one locally stored person, property or note to the web service through a lazily created
 * WSAccessWorker and reports progress and the outcome to an OnObjectUploadListener. Pictures that
 * have no server id yet are sent first, one request at a time: each UploadMedia response copies
 * the server id onto the local media and re-enters the matching upload method, which either sends
 * the next pending picture or, once none remain, the save call. Progress percentages come from
 * counters that calculateTotals fills before any request. The save response must carry a positive
 * saved id for success to be reported.
 */
package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.content.Context;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.ImageType;
import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.WSCallResult;

public class ObjectUploadWorker implements WSAccessWorker.OnWSAccessListener
{
    /**
     * Key of the saved object's id in the JSON result of a save call.
     */
    private static final String kSavedObjectID = "SavedID";

    OnObjectUploadListener _listener = null;
    private Context _context = null;
    private TheApplication _theApp = null;
    private WSAccessWorker _wsWorker = null;
    private ObjectType _objectType = null;
    private Object _objectToUpload = null;
    /**
     * Checked at the start of every upload step, so a cancel stops the picture and save chain
     * before the next request.
     */
    private boolean _isCancel = false;
    /**
     * Progress counters: pending pictures plus one for the object itself, and how many of those
     * requests have succeeded so far.
     */
    private int _numObjectsToUpload = 0;
    private int _numObjectsUploaded = 0;

    /**
     * The first argument is cast to the listener and ctx must be an Activity whose application is
     * TheApplication. Any failed cast is rethrown with the listener message.
     */
    public void setListener(Object context, Context ctx)
    {
        try
        {
            this._listener = (OnObjectUploadListener)context;
            this._context = ctx;
            this._theApp = (TheApplication)((Activity)ctx).getApplication();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnObjectUploadListener");
        }

    }

    /**
     * Must be called after setListener, because the upload steps use the stored context and
     * application. Lead, opportunity and event types are reported as failed at once, with no
     * server call.
     */
    public void uploadObject(Object objectToUpload, ObjectType objType)
    {
        this._isCancel = false;
        this._objectType = objType;
        this._objectToUpload = objectToUpload;
        // Runs before the dispatch because the upload methods compute their progress percentage
        // from these totals.
        this.calculateTotals();

        switch (objType){
            case objectTypePerson:
                this.uploadPerson();
                break;
            case objectTypeProperty:
                this.uploadProperty();
                break;
            case objectTypeNote:
                this.uploadNote();
                break;
            case objectTypeLead:
            case objectTypeOpportunity:
            case objectTypeEvent:
                this.informFail(AppErrorCode.errorCodeError);
                break;
        }

    }

    /**
     * Notifies the listener synchronously, even when no request is in flight.
     */
    public void cancelUpload()
    {
        this._isCancel = true;
        if (this._wsWorker != null)
            this._wsWorker.cancelCall();
        if (this._listener != null)
            this._listener.onObjectUploadCanceled();
    }


    /**
     * A single WSAccessWorker is created on first use and reused for every later request, always
     * with this object as its listener.
     */
    private void checkWSWorker()
    {
        if (this._wsWorker == null)
        {
            this._wsWorker = new WSAccessWorker();
            this._wsWorker.setListener(this, this._context, this._theApp);
        }
    }

    /**
     * Called once per upload round: first from uploadObject, then again after each picture upload
     * succeeds.
     */
    private void uploadProperty()
    {
        if (this._isCancel)
            return;

        if (this._listener != null)
        {
            // For example, a property with two pending pictures has a total of 3, so the reports
            // are 0, 33 and 66 percent before each request.
            int percent = (int)(((float)this._numObjectsUploaded / (float)this._numObjectsToUpload) * 100.0f);
            this._listener.onObjectUploadStatus(R.string.STR_Synchronizing, percent);
        }

        this.checkWSWorker();

        Property prop = (Property) this._objectToUpload;
        boolean propertyReadyToSync = true;
        // Pictures not yet on the server are uploaded one at a time before the property itself
        if (prop.medias != null && prop.medias.size() > 0)
        {
            for (Media m : prop.medias)
            {
                // A picture is pending when it has no server id, is a normal image and has a local
                // file. Only the first pending picture is sent per call; the break keeps requests
                // sequential.
                if (m.mediaUid.isEmpty() && m.mediaTypeId == ImageType.imageTypeNormal.getValue() && !m.urlLocal.isEmpty())
                {
                    propertyReadyToSync = false;
                    String imgAsString = TheApplication.getImageAsBase64(m.urlLocal);
                    if (imgAsString != null)
                        this._wsWorker.callUploadMedia(ImageType.imageTypeNormal, "", imgAsString);
                    else
                        this.informFail(AppErrorCode.errorCodeError);
                    break;
                }
            }
        }

        if (!propertyReadyToSync) {
            return;
        }

        // Reached only when no pending picture remains.
        this._wsWorker.callSaveProperty(prop);
    }

    private void uploadPerson()
    {
        if (this._isCancel)
            return;

        if (this._listener != null)
        {
            int percent = (int)(((float)this._numObjectsUploaded / (float)this._numObjectsToUpload) * 100.0f);
            this._listener.onObjectUploadStatus(R.string.STR_Synchronizing, percent);
        }

        this.checkWSWorker();


        Person pers = (Person) this._objectToUpload;
        // Same pending test as for property pictures, but with the person image type. The save
        // call waits until the picture has a server id.
        if (pers.picture != null && pers.picture.mediaUid.isEmpty() && pers.picture.mediaTypeId == ImageType.imageTypePerson.getValue() && !pers.picture.urlLocal.isEmpty())
        {
            String imgAsString = TheApplication.getImageAsBase64(pers.picture.urlLocal);
            if (imgAsString != null)
                this._wsWorker.callUploadMedia(ImageType.imageTypePerson, "", imgAsString);
            else
                this.informFail(AppErrorCode.errorCodeError);
        }
        else
        {
            this._wsWorker.callSavePerson(pers);
        }
    }

    private void uploadNote()
    {
        if (this._isCancel)
            return;

        if (this._listener != null)
        {
            int percent = (int)(((float)this._numObjectsUploaded / (float)this._numObjectsToUpload) * 100.0f);
            this._listener.onObjectUploadStatus(R.string.STR_Synchronizing, percent);
        }

        this.checkWSWorker();
        Note note = (Note) this._objectToUpload;
        this._wsWorker.callSaveNote(note);
    }

    private void informFail(AppErrorCode errorCode)
    {
        if (this._listener != null)
            this._listener.onObjectUploadFailed(errorCode, this._objectType);
    }

    /**
     * The 100 percent status is sent before the type-specific callback, so the listener sees
     * completion first.
     */
    private void informSuccess(int savedObjId)
    {
        if (this._listener != null)
        {
            this._listener.onObjectUploadStatus(R.string.STR_Synchronized, 100);
        }

        if (this._listener != null)
        {
            if (this._objectType == ObjectType.objectTypePerson)
                this._listener.onObjectUploadPersonUploaded(savedObjId);
            else if (this._objectType == ObjectType.objectTypeProperty)
                this._listener.onObjectUploadPropertyUploaded(savedObjId);
            else if (this._objectType == ObjectType.objectTypeNote)
                this._listener.onObjectUploadNoteUploaded(savedObjId);
        }
    }


    /**
     * Counts are derived from the same pending-picture tests the upload methods use, so each
     * successful picture upload advances the count by exactly one step.
     */
    private void calculateTotals()
    {
        switch (this._objectType){
            case objectTypePerson:
                this._numObjectsUploaded = 0;
                this._numObjectsToUpload = 1; //for person
                Person pers = (Person)this._objectToUpload;
                if (pers.picture != null && pers.picture.mediaUid.isEmpty() && pers.picture.mediaTypeId == ImageType.imageTypePerson.getValue() && !pers.picture.urlLocal.isEmpty())
                    this._numObjectsToUpload++; // for person's picture;
                break;
            case objectTypeProperty:
                this._numObjectsUploaded = 0;
                this._numObjectsToUpload = 1; //for property
                Property property = (Property)this._objectToUpload;
                if (property.medias != null) {
                    for (Media m : property.medias) {
                        if (m.mediaUid.isEmpty() && m.mediaTypeId == ImageType.imageTypeNormal.getValue() && !m.urlLocal.isEmpty())
                            this._numObjectsToUpload++;
                    }
                }
                break;
            case objectTypeNote:
                this._numObjectsUploaded = 0;
                this._numObjectsToUpload = 1; //for note
                break;
            case objectTypeLead:
            case objectTypeOpportunity:
            case objectTypeEvent:
                this._numObjectsToUpload = 0;
                this._numObjectsUploaded = 0;
                break;
        }
    }

    /**
     * A null result or a missing result object fails the upload, whatever the method was.
     */
    @Override
    public void onWSAccessCallComplete(String methodName, WSCallResult wsCallResult) {
        if (wsCallResult == null || wsCallResult.resultObject == null)
        {
            this.informFail(AppErrorCode.errorCodeError);
            return;
        }

        // An unauthorized error code inside an otherwise returned result is reported as its own
        // failure, and no further request is made.
        if (wsCallResult.error == AppErrorCode.errorCodeUnauthorized.getValue())
        {
            this.informFail(AppErrorCode.errorCodeUnauthorized);
        }
        else if (methodName.equalsIgnoreCase("UploadMedia"))
        {
            if (this._objectType == ObjectType.objectTypeProperty) {
                Property prop = (Property) this._objectToUpload;
                Media m = new Media();
                m.initFromJson(wsCallResult.resultObject);

                // Assigns the server id to the first pending picture in list order. This is the
                // same one uploadProperty sent, because both scan in the same order.
                for (int i = 0; i < prop.medias.size(); i++)
                {
                    Media m1 = prop.medias.get(i);
                    if (m1.mediaUid.isEmpty() && m1.mediaTypeId == ImageType.imageTypeNormal.getValue() && !m1.urlLocal.isEmpty())
                    {
                        m1.mediaUid = m.mediaUid;
                        m1.mediaJson = m.mediaJson;
                        m1.size = m.size;
                        break;
                    }
                }

                // Counted before re-entering uploadProperty so that its next status report
                // reflects this picture.
                this._numObjectsUploaded++;
                this.uploadProperty();
            }
            else if(this._objectType == ObjectType.objectTypePerson)
            {
                Person pers = (Person) this._objectToUpload;
                Media m = new Media();
                m.initFromJson(wsCallResult.resultObject);
                if (pers.picture != null && pers.picture.mediaUid.isEmpty() && pers.picture.mediaTypeId == ImageType.imageTypePerson.getValue() && !pers.picture.urlLocal.isEmpty())
                {
                    pers.picture.mediaUid = m.mediaUid;
                    pers.picture.size = m.size;
                    pers.picture.mediaJson = m.mediaJson;
                }
                this._numObjectsUploaded++;
                this.uploadPerson();
            }
        }
        else if(methodName.equalsIgnoreCase("SaveProperty") || methodName.equalsIgnoreCase("SavePerson") || methodName.equalsIgnoreCase("SaveNote"))
        {
            // A missing, null or unreadable id leaves 0, and 0 is treated as a failed save.
            int savedObjID=0;
            try
            {
                if (!wsCallResult.resultObject.isNull(kSavedObjectID))
                    savedObjID = wsCallResult.resultObject.getInt(kSavedObjectID);
            }
            catch(Exception ex){}
            if (savedObjID > 0)
            {
                this.informSuccess(savedObjID);
            }
            else
            {
                this.informFail(AppErrorCode.errorCodeError);
            }
        }
    }

    /**
     * Transport-level failures pass the worker's error code straight through to the listener.
     */
    @Override
    public void onWSAccessCallFailed(String methodName, AppErrorCode errorCode) {
        this.informFail(errorCode);
    }

    /**
     * Every upload ends in exactly one of canceled, failed or the per-type uploaded callback.
     * Status reports may arrive before that.
     */
    public interface OnObjectUploadListener
    {
        public void onObjectUploadCanceled();
        public void onObjectUploadStatus(int messageResId, int percentComplete);
        public void onObjectUploadFailed(AppErrorCode errorCode, ObjectType objType);
        public void onObjectUploadPropertyUploaded(int uploadedObjId);
        public void onObjectUploadPersonUploaded(int uploadedObjId);
        public void onObjectUploadNoteUploaded(int uploadedObjId);
    }
}
