/*
 * Holds one note with its author, attached media and sync metadata, and moves it between JSON, the
 * Data column of the local Note table, and Note instances. createInDatabase stores the JSON text
 * with the owning object's type and id, and flags the row as changed and not uploaded.
 * getNotesToSync and getNotesToSyncForObject read exactly those flagged rows back, then call
 * setSyncObject to fill the sync target from the row's columns. Each database method opens its own
 * SQLiteCommand and closes it before returning, so no connection is shared between calls.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note {
    /**
     * Zero means no id. getAsJsonObject then leaves NoteID out, and the database methods use this
     * field as the EgoID key.
     */
    public int noteId = 0;
    public Date creationDate = null;
    public String description = "";
    public Employee employee = null;
    /**
     * Null and empty differ: null omits the Medias key on output, while an empty list writes an
     * empty array, and initFromJson restores each case as it reads it.
     */
    public ArrayList<Media> medias = null;

    /**
     * Sync fields are filled only from JSON keys or by setSyncObject, and go back out through
     * getAsJsonObject, where empty strings and zero ids are left out.
     */
    private String _syncChangeDate = "";
    private int _syncTypeId = 0;
    private int _syncTypeKey = 0;
    private int _syncObjectId = 0;
    private String _syncObjectName = "";
    private int _syncObjectAssociatedId = 0;
    private String _syncObjectAssociatedName = "";

    /**
     * The same keys are read in initFromJson and written in getAsJsonObject, so renaming one side
     * alone breaks the round trip through the Data column.
     */
    private static final String kNoteNoteId = "NoteID";
    private static final String kNoteCreationDate = "CreationDate";
    private static final String kNoteDescription = "Description";
    private static final String kNoteEmployee = "Employee";
    private static final String kNoteMedias = "Medias";
    private static final String kNoteSyncChangeDate = "ChangeDate";
    private static final String kNoteSyncTypeId = "TypeID";
    private static final String kNoteSyncTypeKey = "TypeKey";
    private static final String kNoteSyncObjectId = "ObjectID";
    private static final String kNoteSyncObjectName = "ObjectName";
    private static final String kNoteSyncObjectAssociatedId = "ObjectAssociatedID";
    private static final String kNoteSyncObjectAssociatedName = "ObjectAssociatedName";

    public Note() {
        
    }

    /**
     * Copies each key that is present and not JSON null onto its field. A missing key keeps the
     * field's current value, so calling this on a used instance merges rather than resets. Returns
     * false for a null object or when any read throws, for example a string where an int is
     * expected; fields assigned before the failing key stay set.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(kNoteNoteId)) {
                    noteId = jsonObject.getInt(kNoteNoteId);
                }

                if (!jsonObject.isNull(kNoteCreationDate)) {
                    creationDate = Utils.getDateFromISOString(jsonObject.getString(kNoteCreationDate));
                }

                if (!jsonObject.isNull(kNoteDescription)) {
                    description = jsonObject.getString(kNoteDescription);
                }

                // A fresh Employee replaces any earlier one whenever the key is present.
                if (!jsonObject.isNull(kNoteEmployee)) {
                    employee = new Employee();
                    employee.initFromJson(jsonObject.getJSONObject(kNoteEmployee));
                }

                // The list is rebuilt from scratch, so earlier media are dropped; an empty array
                // yields an empty, non-null list.
                if (!jsonObject.isNull(kNoteMedias)) {
                    medias = new ArrayList<Media>();
                    JSONArray jsonMedias = jsonObject.getJSONArray(kNoteMedias);
                    for (int i = 0; i < jsonMedias.length(); i++) {
                        Media media = new Media();
                        media.initFromJson(jsonMedias.getJSONObject(i));
                        medias.add(media);
                    }
                }

                if (!jsonObject.isNull(kNoteSyncChangeDate)) {
                    _syncChangeDate = jsonObject.getString(kNoteSyncChangeDate);
                }

                if (!jsonObject.isNull(kNoteSyncTypeId)) {
                    _syncTypeId = jsonObject.getInt(kNoteSyncTypeId);
                }

                if (!jsonObject.isNull(kNoteSyncTypeKey)) {
                    _syncTypeKey = jsonObject.getInt(kNoteSyncTypeKey);
                }

                if (!jsonObject.isNull(kNoteSyncObjectId)) {
                    _syncObjectId = jsonObject.getInt(kNoteSyncObjectId);
                }

                if (!jsonObject.isNull(kNoteSyncObjectName)) {
                    _syncObjectName = jsonObject.getString(kNoteSyncObjectName);
                }

                if (!jsonObject.isNull(kNoteSyncObjectAssociatedId)) {
                    _syncObjectAssociatedId = jsonObject.getInt(kNoteSyncObjectAssociatedId);
                }

                if (!jsonObject.isNull(kNoteSyncObjectAssociatedName)) {
                    _syncObjectAssociatedName = jsonObject.getString(kNoteSyncObjectAssociatedName);
                }

                success = true;
            }
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * The noteId argument only selects the row; the field itself is then taken from the stored
     * JSON if it holds NoteID. Returns false with no context, no matching row, or Data that fails
     * to parse.
     */
    public boolean initFromDatabase(int noteId, Context context, TheApplication theApp) {
        boolean success = false;
        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            if (sql.executeQuery(String.format(Locale.US, "SELECT Data FROM Note WHERE EgoID = %d", noteId)) && sql.hasRecords()) {
                try {
                    success = initFromJson(new JSONObject(sql.getValueAsString(0)), theApp);
                } catch (Exception ex) {
                }
                // Closed on both branches, including after a parse failure inside the try.
                sql.closeConnection();
            } else {
                sql.closeConnection();
            }
        }

        return success;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    /**
     * Writes only fields holding a value: zero ids, null objects and empty strings are skipped,
     * matching the defaults initFromJson leaves in place when a key is absent. An exception
     * part-way returns the keys put so far.
     */
    public JSONObject getAsJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try{

            if (noteId != 0) {
                jsonObject.put(kNoteNoteId, noteId);
            }

            if (creationDate != null) {
                jsonObject.put(kNoteCreationDate, Utils.getDateAsISOString(creationDate));
            }

            if (!description.isEmpty()) {
                jsonObject.put(kNoteDescription, description);
            }

            if (employee != null) {
                jsonObject.put(kNoteEmployee, employee.getAsJsonObject());
            }

            if (medias != null) {
                JSONArray jsonMedias = new JSONArray();
                for (Media media : medias) {
                    jsonMedias.put(media.getAsJsonObject());
                }
                jsonObject.put(kNoteMedias, jsonMedias);
            }

            if (!_syncChangeDate.isEmpty()) {
                jsonObject.put(kNoteSyncChangeDate, _syncChangeDate);
            }

            if (_syncTypeId != 0) {
                jsonObject.put(kNoteSyncTypeId, _syncTypeId);
            }

            if (_syncTypeKey!= 0) {
                jsonObject.put(kNoteSyncTypeKey, _syncTypeKey);
            }

            if (_syncObjectId != 0) {
                jsonObject.put(kNoteSyncObjectId, _syncObjectId);
            }

            if (!_syncObjectName.isEmpty()) {
                jsonObject.put(kNoteSyncObjectName, _syncObjectName);
            }

            if (_syncObjectAssociatedId != 0) {
                jsonObject.put(kNoteSyncObjectAssociatedId, _syncObjectAssociatedId);
            }

            if (!_syncObjectAssociatedName.isEmpty()) {
                jsonObject.put(kNoteSyncObjectAssociatedName, _syncObjectAssociatedName);
            }

        } catch ( Exception ex ) {
        }

        return jsonObject;
    }

    /**
     * Stores this note as a row tied to objectType and objectId. Any row with the same EgoID is
     * replaced inside one transaction, so a failed insert leaves the old row in place. Reads
     * theApp.login.application; if that throws, the catch leaves the transaction unmarked and the
     * result is false.
     */
    public boolean createInDatabase(Context context, TheApplication theApp, ObjectType objectType, int objectId) {
        boolean success = false;

        if (context != null && theApp != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // first, check whether the note already exists, so it is deleted inside the transaction
            boolean exists = sql.executeQuery(String.format(Locale.US, "SELECT EgoID FROM Note WHERE EgoID = %d", noteId)) && sql.hasRecords();

            SQLiteDatabase db = sql.getDatabase();

            if (db == null) {
                sql.closeConnection();
            } else {
                SQLiteStatement statement = null;
                try {
                    db.beginTransaction();
                    if (exists)
                        db.delete("Note", "EgoID = ?", new String[]{String.valueOf(noteId)});

                    statement = db.compileStatement("INSERT INTO Note (EgoID, ApplicationID, CreatedDate, Data, IsChanged, IsUploaded, ObjectType, ObjectID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

                    Date now = new Date();

                    statement.bindLong(1, noteId);
                    statement.bindLong(2, theApp.login.application.applicationId);
                    // CreatedDate holds epoch milliseconds; the sync queries sort on it to return
                    // the newest notes first.
                    statement.bindLong(3, now.getTime());
                    // Data is the JSON from getAsJson, so fields at their defaults are not stored.
                    statement.bindString(4, this.getAsJson());
                    // IsChanged = 1 and IsUploaded = 0 are the exact flags the two sync queries
                    // select on, so every created note is queued for upload.
                    statement.bindLong(5, 1);
                    statement.bindLong(6, 0);
                    statement.bindLong(7, objectType.getValue());
                    statement.bindLong(8, objectId);
                    statement.executeInsert();

                    // Reached only if every earlier step succeeded; without this mark,
                    // endTransaction below rolls back both the delete and the insert.
                    db.setTransactionSuccessful();
                    success = true;
                } catch (Exception ex) {
                }

                // Runs after success or failure alike; an error during cleanup reports false even
                // if the insert was marked successful.
                try {
                    if (statement != null) statement.close();
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception ex) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * True when a row with this note's EgoID exists; the selected Data column is not read.
     */
    public boolean existsInDatabase(Context context) {
        boolean success = false;
        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            if (sql.executeQuery(String.format(Locale.US, "SELECT Data FROM Note WHERE EgoID = %d", noteId)) && sql.hasRecords()) {
                success = true;
            }

            sql.closeConnection();
        }

        return success;
    }

    /**
     * The result is whatever executeSQL reports for the delete keyed by this note's noteId.
     */
    public boolean deleteFromDatabase(Context context) {
        boolean success = false;
        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            if (sql.executeSQL(String.format(Locale.US, "DELETE FROM Note WHERE EgoID = %d", noteId))) {
                success = true;
            }

            sql.closeConnection();
        }

        return success;
    }

    /**
     * Returns null when context, theApp, its login or its application is missing. Otherwise
     * returns a list, possibly empty, of this application's notes still flagged changed and not
     * uploaded, newest CreatedDate first. Columns 0, 1 and 2 are Data, ObjectType and ObjectID.
     */
    public static ArrayList<Note> getNotesToSync(Context context, TheApplication theApp) {
        ArrayList<Note> notes = null;
        if (context != null && theApp != null && theApp.login != null && theApp.login.application != null) {
            notes = new ArrayList<Note>();
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            if (sql.executeQuery(String.format(Locale.US, "SELECT Data, ObjectType, ObjectID FROM Note WHERE ApplicationID = %d AND IsChanged = 1 AND IsUploaded = 0 ORDER BY CreatedDate DESC", theApp.login.application.applicationId))) {
                while (sql.hasRecords()) {
                    try {
                        Note note = new Note();
                        // A row whose Data does not parse as JSON throws here and is skipped; a
                        // parsed note is added whatever initFromJson returns.
                        note.initFromJson(new JSONObject(sql.getValueAsString(0)), theApp);
                        // Called after initFromJson, so the row's ObjectType and ObjectID override
                        // any sync target held in the JSON.
                        note.setSyncObject(sql.getValueAsInt(1), sql.getValueAsInt(2));
                        notes.add(note);
                    } catch (Exception ex) {
                    }
                }
            }
            sql.closeConnection();
        }

        return notes;
    }

    /**
     * Same as getNotesToSync, narrowed further to rows whose ObjectType and ObjectID equal the
     * arguments.
     */
    public static ArrayList<Note> getNotesToSyncForObject(Context context, TheApplication theApp, ObjectType objectType, int objectId) {
        ArrayList<Note> notes = null;
        if (context != null && theApp != null && theApp.login != null && theApp.login.application != null) {
            notes = new ArrayList<Note>();
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            if (sql.executeQuery(String.format(Locale.US, "SELECT Data, ObjectType, ObjectID FROM Note WHERE ApplicationID = %d AND IsChanged = 1 AND IsUploaded = 0 AND ObjectType = %d AND ObjectID = %d ORDER BY CreatedDate DESC", theApp.login.application.applicationId, objectType.getValue(), objectId))) {
                while (sql.hasRecords()) {
                    try {
                        Note note = new Note();
                        note.initFromJson(new JSONObject(sql.getValueAsString(0)), theApp);
                        note.setSyncObject(sql.getValueAsInt(1), sql.getValueAsInt(2));
                        notes.add(note);
                    } catch (Exception ex) {
                    }
                }
            }
            sql.closeConnection();
        }

        return notes;
    }

    /**
     * The id is always set; the name follows the object type. For example, objectTypeProperty's
     * value gives Realestate and objectTypeOpportunity's gives Lead. Note and Lead give an empty
     * name, which getAsJsonObject then omits. A value matching none of the branches keeps the
     * previous name.
     */
    public void setSyncObject(int objectType, int objectId) {
        _syncObjectId = objectId;

        if (objectType == ObjectType.objectTypeNote.getValue() || objectType == ObjectType.objectTypeLead.getValue()) {
            _syncObjectName = "";
        } else if (objectType == ObjectType.objectTypeOpportunity.getValue()) {
            _syncObjectName = "Lead";
        } else if (objectType == ObjectType.objectTypePerson.getValue()) {
            _syncObjectName = "Entity";
        } else if (objectType == ObjectType.objectTypeProperty.getValue()) {
            _syncObjectName = "Realestate";
        } else if (objectType == ObjectType.objectTypeEvent.getValue()) {
            _syncObjectName = "Event";
        }
    }
}
