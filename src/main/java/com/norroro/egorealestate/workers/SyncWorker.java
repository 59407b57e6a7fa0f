/*
 * Drains the local queue of unsynced records by uploading one object at a time through
 * ObjectUploadWorker, with properties first, then persons, then notes. Each successful upload
 * deletes the local record and starts a fresh check, so the loop ends when no query returns
 * anything, or on cancel or failure. Progress is forwarded to an OnSyncStatusListener and the
 * final outcome to an OnSyncListener. setContextAndApp must run before runSync, because the
 * queries, the upload worker and the failure dialog all use the stored context.
 */
package com.norroro.egorealestate.workers;

import android.content.Context;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.jdframework.Alert;

import java.util.ArrayList;

public class SyncWorker  implements ObjectUploadWorker.OnObjectUploadListener
{
    /**
     * True from the first check until the queue is empty, a failure or a cancel. cancelSync acts
     * only while this is set.
     */
    private Boolean _isRunning = false;
    private Boolean _isCancel = false;
    private OnSyncListener _listener = null;
    private OnSyncStatusListener _statusListener = null;
    private Context _context = null;
    private TheApplication _theApp = null;
    private Property _propertyToSync = null;
    private Person _personToSync = null;
    private Note _noteToSync = null;

    private ObjectUploadWorker _uploadWorker = null;

    /**
     * The argument must implement OnSyncListener; a failed cast is rethrown with an explanatory
     * message.
     */
    public void setListener(Object context)
    {
        try
        {
            _listener = (OnSyncListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnSyncListener");
        }
    }

    public void setStatusListener(Object context)
    {
        try
        {
            _statusListener = (OnSyncStatusListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnSyncStatusListener");
        }
    }

    /**
     * Clears any previously set sync listener, so setListener must be called after this method,
     * not before.
     */
    public void setContextAndApp(Context context, TheApplication app){
        _listener = null;
        _context = context;
        _theApp = app;
    }

    public void runSync(){
        _isCancel = false;
        this.checkForObjectsToSync();
    }

    /**
     * cancelUpload calls back onObjectUploadCanceled synchronously, which hides the status again
     * and notifies the sync listener.
     */
    public void cancelSync(){
        if (_isRunning) {
            _isCancel = true;
            _isRunning = false;

            if (_statusListener != null) {
                _statusListener.onSyncStatusShow(R.string.STR_Canceled, 100);
                _statusListener.onSyncStatusHide();
            }

            if (_uploadWorker != null)
                _uploadWorker.cancelUpload();
        }
    }

    public Boolean isRunning(){
        return _isRunning;
    }

    /**
     * Starts at most one upload per call. If nothing is pending, or a cancel was requested, it
     * ends the run and reports it finished.
     */
    private void checkForObjectsToSync()
    {
        _isRunning = true;
        boolean wasStartedSync=false;

        // This else-if order fixes the priority: any pending property is sent before any person,
        // and any person before any note.
        if (!_isCancel)
        {
            if (this.checkForPropertiesToSync())
            {
                wasStartedSync = true;
                if (_statusListener != null)
                    _statusListener.onSyncStatusShow(R.string.STR_Synchronizing, 0);
            } else if (this.checkForPersonsToSync())
            {
                wasStartedSync = true;
                if (_statusListener != null)
                    _statusListener.onSyncStatusShow(R.string.STR_Synchronizing, 0);
            } else if (this.checkForNotesToSync())
            {
                wasStartedSync = true;
                if (_statusListener != null)
                    _statusListener.onSyncStatusShow(R.string.STR_Synchronizing, 0);
            }
        }

        if (!wasStartedSync)
        {
            _isRunning = false;
            if (_statusListener != null)
                _statusListener.onSyncStatusHide();
            if (_listener != null)
                _listener.onSyncWorkerFinished();
        }
    }

    private Boolean checkForPropertiesToSync()
    {
        // The queue is queried again each round and only its first entry is uploaded; the next
        // round sees the list without the record deleted after success.
        ArrayList<Property> props = Property.getPropertiesToSync(_context, _theApp);
        if (props == null || props.size() == 0)
            return false;

        this.checkUploadWorker();
        _propertyToSync = props.get(0);
        _uploadWorker.uploadObject(_propertyToSync, ObjectType.objectTypeProperty);
        return true;
    }

    private Boolean checkForPersonsToSync()
    {
        ArrayList<Person> persons = Person.getPersonsToSync(_context, _theApp);
        if (persons == null || persons.size() == 0)
            return false;

        this.checkUploadWorker();
        _personToSync = persons.get(0);
        _uploadWorker.uploadObject(_personToSync, ObjectType.objectTypePerson);
        return true;
    }

    private Boolean checkForNotesToSync()
    {
        ArrayList<Note> notes = Note.getNotesToSync(_context, _theApp);
        if (notes == null || notes.size() == 0)
            return false;

        this.checkUploadWorker();
        _noteToSync = notes.get(0);
        _uploadWorker.uploadObject(_noteToSync, ObjectType.objectTypeNote);
        return true;
    }

    /**
     * The upload worker is created once and reused. The stored context must be an Activity,
     * because ObjectUploadWorker reads its application from it.
     */
    private void checkUploadWorker(){
        if (_uploadWorker == null) {
            _uploadWorker = new ObjectUploadWorker();
            _uploadWorker.setListener(this, _context);
        }
    }

    @Override
    public void onObjectUploadCanceled() {
        if (_statusListener != null)
            _statusListener.onSyncStatusHide();
        _isRunning = false;
        if (_listener != null)
            _listener.onSyncWorkerCanceled();
    }


    @Override
    public void onObjectUploadStatus(int messageResId, int percentComplete) {
        if (_statusListener != null)
            _statusListener.onSyncStatusShow(messageResId, percentComplete);
    }

    /**
     * Shows a dialog on the stored context, then ends the whole run. Remaining records stay queued
     * for a later runSync.
     */
    @Override
    public void onObjectUploadFailed(AppErrorCode errorCode, ObjectType objType) {
        Alert.showDialog(_context.getResources().getString(R.string.STR_SyncFailed), _context.getResources().getString(R.string.STR_AppShortTitle), _context);
        if (_statusListener != null)
            _statusListener.onSyncStatusHide();
        _isRunning = false;
        if (_listener != null)
            _listener.onSyncWorkerFailed();
    }

    /**
     * The local record is deleted before the listener is notified, and the next round's query then
     * no longer returns it.
     */
    @Override
    public void onObjectUploadPropertyUploaded(int uploadedObjId) {
        _propertyToSync.deleteFromDatabase(_context);
        if (_listener != null)
            _listener.onSyncWorkerFinishUploadProperty(_propertyToSync);

        if (_statusListener != null)
            _statusListener.onSyncStatusRefresh();

        // If a cancel arrived during the save, the following check starts nothing and reports
        // finished.
        if (this._isCancel && _statusListener != null)
            _statusListener.onSyncStatusHide();

        this.checkForObjectsToSync();
    }

    @Override
    public void onObjectUploadPersonUploaded(int uploadedObjId) {
        _personToSync.deleteFromDatabase(_context);
        if (_listener != null)
            _listener.onSyncWorkerFinishUploadPerson(_personToSync);

        if (_statusListener != null)
            _statusListener.onSyncStatusRefresh();

        if (this._isCancel && _statusListener != null)
            _statusListener.onSyncStatusHide();

        this.checkForObjectsToSync();
    }

    @Override
    public void onObjectUploadNoteUploaded(int uploadedObjId) {
        _noteToSync.deleteFromDatabase(_context);
        if (_listener != null)
            _listener.onSyncWorkerFinishUploadNote(_noteToSync);

        if (_statusListener != null)
            _statusListener.onSyncStatusRefresh();

        if (this._isCancel && _statusListener != null)
            _statusListener.onSyncStatusHide();

        this.checkForObjectsToSync();
    }

    /**
     * A run ends with exactly one of finished, canceled or failed. The per-object upload callbacks
     * may come before it.
     */
    public interface OnSyncListener
    {
        public void onSyncWorkerFinished();
        public void onSyncWorkerCanceled();
        public void onSyncWorkerFailed();
        public void onSyncWorkerFinishUploadProperty(Property forProperty);
        public void onSyncWorkerFinishUploadPerson(Person forPerson);
        public void onSyncWorkerFinishUploadNote(Note forNote);
    }

    public interface OnSyncStatusListener
    {
        public void onSyncStatusShow(int messageResId, int percentComplete);
        public void onSyncStatusHide();
        public void onSyncStatusRefresh();
    }


}
