/*
 * Holds one availability entry, an integer id plus a multi-language name, and moves it between
 * three forms. The first is a JSON object keyed by "AvailabilityID" and "Name". The second is a
 * row of the MetaAvailability table, keyed by EgoID, with the name stored as JSON array text. The
 * third is an ARGB display color. initFromJson and initFromDatabase fill the public fields, while
 * getAsJsonObject and createInDatabase write them out. Exceptions inside their try blocks are
 * swallowed and reported as a false result or an incomplete object. Each database method opens its
 * own SQLiteCommand connection and closes it before returning.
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

public class Availability {
    /**
     * Stays 0 when the JSON has no id, and getAsJsonObject then leaves the key out, since only
     * positive ids are written.
     */
    public int availabilityId = 0;
    public MLSString name = null;

    private static final String kAvailabilityId = "AvailabilityID";
    private static final String kAvailabilityName = "Name";

    public Availability() {

    }

    // JSON
    public boolean initFromJson(JSONObject jsonObj, TheApplication app) {
        // Fields are filled in order, so a type error partway, such as a non-integer id, returns
        // false but keeps whatever was already set. A null jsonObj returns false and changes
        // nothing.
        boolean success = false;
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull(Availability.kAvailabilityId)) {
                    availabilityId = jsonObj.getInt(Availability.kAvailabilityId);
                }
                if (!jsonObj.isNull(Availability.kAvailabilityName)) {
                    JSONArray nameJsonArray = jsonObj.getJSONArray(Availability.kAvailabilityName);
                    ArrayList<String> nameArray = new ArrayList<String>();
                    for (int i = 0; i < nameJsonArray.length(); i++) {
                        nameArray.add(nameJsonArray.getString(i));
                    }
                    name = new MLSString(nameArray);
                }
                // Falls back to the metadata lookup when the JSON gave no name or an empty one.
                // With no id in the JSON this looks up id 0. Success stays true whatever the
                // lookup returns.
                if ((name == null || name.isEmpty()) && app != null && app.metaDataWorker != null) {
                    name = app.metaDataWorker.getAvailabilityName(availabilityId);
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    // Database
    public boolean initFromDatabase(int id, Context context) {
        boolean success = false;
        if (context == null)
        { success = false; }
        else
        {
            // Starts as true and is cleared on any failure below. The method therefore returns
            // true only when a row was found and its NameMLS text parsed as a JSON array.
            success = true;
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            String query = String.format(Locale.US, "SELECT NameMLS FROM MetaAvailability WHERE EgoID = %d", id);
            if (sql.executeQuery(query) && sql.hasRecords())
            {
                // Set before the name is parsed, so a row with unparseable NameMLS still changes
                // availabilityId while name keeps its old value.
                availabilityId = id;
                try {
                    name = new MLSString(new JSONArray(sql.getValueAsString(0)));
                } catch (Exception e) {
                    success = false;
                }
                sql.closeConnection();
            }
            else
            {  sql.closeConnection();
                success = false; }
        }
        return success;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();
        try {
            // Ids of 0 or below are omitted and a null name is omitted, so a default object
            // serializes to an empty JSON object.
            if (availabilityId > 0) { result.put(Availability.kAvailabilityId, availabilityId); }
            if (name != null) { result.put(Availability.kAvailabilityName, name.getAsJsonArray()); }
        } catch (Exception e) {}
        return result;
    }

    // Database
    public boolean createInDatabase(Context context) {
        boolean success = false;
        if (context == null)
        { success = false; }
        else
        {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            SQLiteDatabase db = sql.getDatabase();
            if (db == null)
            {
                sql.closeConnection();
                success = false;
            }
            else
            {
                success = true;
                SQLiteStatement insert = null;
                try {
                    db.beginTransaction();
                    {
                        // Only the id and the name text are stored. A null name throws at the bind
                        // and lands in the catch, so setTransactionSuccessful is skipped.
                        insert = db.compileStatement("INSERT INTO MetaAvailability (EgoID, NameMLS) VALUES (?, ?)");
                        insert.bindLong(1, this.availabilityId);
                        insert.bindString(2, name.getAsJson());
                        insert.executeInsert();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    success = false;
                }
                // Runs on both paths. endTransaction commits only if setTransactionSuccessful was
                // reached and otherwise rolls the insert back, and the connection is closed
                // afterwards.
                try {
                    if (insert != null) insert.close();
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception e) {
                    success = false;
                }
            }
        }
        return success;
    }

    public int getColor() {
        int red = 0xFFFF2500;
        int green = 0xFF7FB113;
        int orange = 0xFFE2B51A;
        int black = 0xFF000000;

        // Picks one of four ARGB colors by id. For example, id 4 returns orange, and any id
        // outside 1 to 8, including the default 0, falls through to black.
        switch (availabilityId) {
            case 1: return black;
            case 2: return green;
            case 3: return red;
            case 4: return orange;
            case 5: return orange;
            case 6: return black;
            case 7: return orange;
            case 8: return orange;
            default: return black;
        }
    }
}
