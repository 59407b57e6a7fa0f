/*
 * Models a contact type as an integer id and a multilingual name. It reads them from incoming JSON
 * or from the MetaPersonContactType table in the local SQLite database, and writes them back out
 * as JSON or as a new table row. Both init methods overwrite the public fields in place, and the
 * two output methods use whatever those fields hold at call time.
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

public class PersonContactType
{
    /**
     * Zero doubles as unset: the JSON output drops the id unless it is above zero.
     */
    public int personContactTypeId = 0;
    public MLSString name = null;

    private static final String kPersonContactTypeId = "PersonContactTypeID";
    private static final String kPersonContactTypeName = "Name";

    /**
     * A null object yields false at once. Otherwise the result is true unless a getter throws, and
     * fields assigned before that failure keep their new values.
     */
    public boolean initFromJson(JSONObject personContactTypeJson, TheApplication theApp)
    {
        boolean result = false;
        if (personContactTypeJson != null)
        {
            try
            {
                if(!personContactTypeJson.isNull(kPersonContactTypeId)) personContactTypeId = (personContactTypeJson.getInt(kPersonContactTypeId));
                if(!personContactTypeJson.isNull(kPersonContactTypeName)) {
                    JSONArray propertyNameJson = personContactTypeJson.getJSONArray(kPersonContactTypeName);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < propertyNameJson.length(); i++) {
                        names.add(propertyNameJson.getString(i));
                    }
                    name = new MLSString(names);
                }
                // Example: on a fresh object, JSON {"PersonContactTypeID": 4} with no Name sets
                // the id to 4 and then takes the name from metaDataWorker for 4. Without theApp or
                // its worker, the name is left as it was.
                if((name == null || name.isEmpty()) && theApp != null && theApp.metaDataWorker != null) name = theApp.metaDataWorker.getPersonContactTypeName(personContactTypeId);
                result = true;
            }
            catch (Exception ex){ result = false; }
        }

        return result;
    }

    public boolean initFromDatabase(int personContactTypeId, Context context) {
        if (context == null) return false;

        boolean result = true;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        // A failed query or an empty result returns false without touching the fields.
        if(!sql.executeQuery(String.format(Locale.US, "SELECT NameMLS FROM MetaPersonContactType WHERE EgoID = %d", personContactTypeId)) || !sql.hasRecords())
        {
            result = false;
        }
        else
        {
            this.personContactTypeId = personContactTypeId;
            try
            {
                // The NameMLS column must hold JSON array text. Anything else throws, and the
                // result turns false.
                name = new MLSString(new JSONArray(sql.getValueAsString(0)));
            }
            catch(Exception ex)
            {
                result = false;
            }
        }

        // The connection is closed on every path, including failures.
        sql.closeConnection();
        return result;
    }

    public String getAsJson()
    {
        return getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            if(personContactTypeId > 0) json.put(kPersonContactTypeId, personContactTypeId);
            if(name != null) json.put(kPersonContactTypeName, name.getAsJsonArray());
        }
        catch(Exception ex){}
        return json;
    }

    /**
     * Writes the id and name as one row inside a transaction. The transaction is marked successful
     * only after executeInsert returns, and the cleanup block below ends it either way, which
     * rolls back a failed insert.
     */
    public boolean createInDatabase(Context context)
    {
        if (context == null) return false;

        boolean result = true;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        SQLiteDatabase db = sql.getDatabase();
        if(db == null) {
            sql.closeConnection();
            result = false;
        } else {
            SQLiteStatement stmt = null;
            try {
                db.beginTransaction();
                stmt = db.compileStatement("INSERT INTO MetaPersonContactType (EgoID, NameMLS) VALUES (?, ?)");
                stmt.bindLong(1, personContactTypeId);
                stmt.bindString(2, name.getAsJson());
                stmt.executeInsert();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
            }
            try {
                if (stmt != null) stmt.close();
                db.endTransaction();
                sql.closeConnection();
            } catch (Exception ex) {
                result = false;
            }
        }

        return result;
    }
}
