/*
 * Holds an event status as a numeric id plus a multilingual name, and moves it between three
 * forms. These are a JSON object keyed EventStatusID and Name, a row of the local MetaEventStatus
 * SQLite table with columns EgoID and NameMLS, and the in-memory fields. The name is read as a
 * JSON array of strings, both from the Name key and from the NameMLS column, and is wrapped in an
 * MLSString. initFromJson falls back to the application's metadata lookup when no name arrives, so
 * a status sent by id alone can still get a name.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStatus {

    private final static String kEventStatusId = "EventStatusID";
    private final static String kEventStatusName = "Name";

    //Member Properties
    public int eventStatusId = 0;
    /**
     * Stays null until a name is read. createInDatabase calls getAsJson on it inside its try
     * block, so a null name makes that method return false.
     */
    public MLSString name = null;

    /**
     * Returns true when jsonObject is non-null and parsing completes. A missing id leaves
     * eventStatusId unchanged (0 on a new instance), and that value is what the metadata fallback
     * looks up.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        //Returns TRUE if no exceptions thrown

        boolean success = false;

        if (jsonObject != null) {

            try {

                //--- id
                if (! jsonObject.isNull(kEventStatusId)) {
                    this.eventStatusId = jsonObject.getInt(kEventStatusId);
                }

                //--- name
                if (! jsonObject.isNull(kEventStatusName)) {
                    JSONArray jsonMLSNames = jsonObject.getJSONArray(kEventStatusName);

                    //Convert to ArrayList of String
                    ArrayList<String> finalListOfNames = new ArrayList<String>();
                    // Elements are copied in order, so a two-element array becomes a two-item list
                    // for MLSString.
                    for (int i = 0; i < jsonMLSNames.length(); i++) {
                        finalListOfNames.add(jsonMLSNames.getString(i));
                    }
                    this.name = new MLSString(finalListOfNames);
                }

                //If no name, try getting name from Application metadata
                if (((this.name == null) || (this.name.isEmpty()))
                        && (theApp != null)
                        && (theApp.metaDataWorker != null)) {
                    // Whatever the lookup returns replaces name, including when the JSON gave an
                    // empty name.
                    this.name = theApp.metaDataWorker.getEventStatusName(this.eventStatusId);
                }

                success = true;

            } catch (Exception exInitFromJson) {

            }

        }
        return success;

    }

    /**
     * Loads the name for eventStatusId from MetaEventStatus. Returns false when context is null,
     * the query fails, no row matches, or the stored text cannot be parsed as a JSON array.
     * eventStatusId is assigned as soon as a row exists, so it is set even if parsing the name
     * then fails.
     */
    public boolean initFromDatabase(int eventStatusId, Context context) {
        //Return TRUE if record successfully loaded from database

        boolean returnValue = true;

        if (context == null) {
            returnValue = false;

        } else {

            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // The id is formatted with %d and Locale.US, so only an integer in plain digits
            // reaches the SQL text.
            String query = String.format(Locale.US, "SELECT NameMLS FROM MetaEventStatus WHERE EgoID = %d", eventStatusId);
            if (sql.executeQuery(query)) {

                if (sql.hasRecords()) {

                    this.eventStatusId = eventStatusId;

                    //Get columns and save to this instance's properties:

                    try {
                        //Name
                        String jsNameMLS = sql.getValueAsString(0);
                        JSONArray jsMLSName = new JSONArray(jsNameMLS);
                        this.name = new MLSString(jsMLSName);

                    } catch (Exception ex) {
                        returnValue = false;
                    }

                } else {
                    returnValue = false;
                }

                // The connection is closed on both the success and the failure branch of
                // executeQuery.
                sql.closeConnection();
            } else {
                sql.closeConnection();
                returnValue = false;
            }

        }

        return returnValue;

    }

    public String getAsJson() {
        return this.getAsJsonObject().toString();
    }

    /**
     * Omits the id when it is 0 or negative, and the name when it is null. Exceptions are
     * swallowed and the partly filled object is returned.
     */
    public JSONObject getAsJsonObject() {
        JSONObject json = new JSONObject();
        try {

            if (this.eventStatusId > 0) {
                json.put(kEventStatusId, this.eventStatusId);
            }

            if (this.name != null) {
                json.put(kEventStatusName, this.name.getAsJsonArray());
            }

        } catch (Exception ex) {

        }

        return json;
    }

    /**
     * Inserts this status as one MetaEventStatus row inside a transaction. Returns false when
     * context is null, no database is available, or preparing, binding, inserting or cleaning up
     * throws.
     */
    public boolean createInDatabase(Context context) {
        //Return TRUE if successfully loads records into database

        boolean returnValue = true;

        if (context == null) {
            returnValue = false;
        } else {

            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            SQLiteDatabase db = sql.getDatabase();
            if (db == null) {
                sql.closeConnection();
                returnValue = false;
            } else {

                SQLiteStatement statement = null;
                try {

                    // The insert is committed only if setTransactionSuccessful is reached. After
                    // an exception before that point, endTransaction rolls the insert back.
                    db.beginTransaction();

                    String theInsertStatement = "INSERT INTO MetaEventStatus (EgoID, NameMLS) VALUES (?, ?)";
                    statement = db.compileStatement(theInsertStatement);

                    String sqlNameMLS = this.name.getAsJson(); //field 2

                    statement.bindLong(1, this.eventStatusId);
                    statement.bindString(2, sqlNameMLS);
                    statement.executeInsert();

                    db.setTransactionSuccessful();

                } catch (Exception exInsert) {
                    returnValue = false;
                }

                // Runs whether or not the insert succeeded, so the statement, the transaction and
                // the connection are all released.
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception exEndTransaction) {
                    returnValue = false;
                }

            }

        }

        return returnValue;
    }

}
