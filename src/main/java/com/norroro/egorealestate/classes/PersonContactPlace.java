/*
 * Keeps a contact place, an integer id with a multilingual name, and converts it between incoming
 * JSON, a row of the MetaPersonContactPlace table in the local SQLite database, and outgoing JSON.
 * The init methods fill the public fields in place, and getAsJsonObject and createInDatabase read
 * those fields back, so one of the init methods normally runs first.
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

public class PersonContactPlace
{
    public int personContactPlaceId = 0;
    public MLSString name = null;

    private static final String kPersonContactPlaceId = "PersonContactPlaceID";
    private static final String kPersonContactPlaceName = "Name";

    /**
     * Returns true only if parsing raised no exception, and false for a null object. Missing or
     * JSON-null keys keep the current field values.
     */
    public boolean initFromJson(JSONObject personContactPlaceJson, TheApplication theApp)
    {
        boolean result = false;
        if (personContactPlaceJson != null)
        {
            try
            {
                if(!personContactPlaceJson.isNull(kPersonContactPlaceId)) personContactPlaceId = (personContactPlaceJson.getInt(kPersonContactPlaceId));
                if(!personContactPlaceJson.isNull(kPersonContactPlaceName)) {
                    JSONArray propertyNameJson = personContactPlaceJson.getJSONArray(kPersonContactPlaceName);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < propertyNameJson.length(); i++) {
                        names.add(propertyNameJson.getString(i));
                    }
                    name = new MLSString(names);
                }
                // With no usable name in the JSON, the name comes from theApp.metaDataWorker for
                // the id now held. That id stays at its earlier value, 0 on a fresh object, if the
                // JSON had none.
                if((name == null || name.isEmpty()) && theApp != null && theApp.metaDataWorker != null) name = theApp.metaDataWorker.getPersonContactPlaceName(personContactPlaceId);
                result = true;
            }
            catch (Exception ex){ result = false; }
        }

        return result;
    }

    public boolean initFromDatabase(int personContactPlaceId, Context context) {
        if (context == null) return false;

        boolean result = true;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        // Locale.US keeps %d in ASCII digits whatever the device locale. The method returns false
        // on a failed query, on no matching row, or on name text that is not a JSON array.
        if(!sql.executeQuery(String.format(Locale.US, "SELECT NameMLS FROM MetaPersonContactPlace WHERE EgoID = %d", personContactPlaceId)) || !sql.hasRecords())
        {
            result = false;
        }
        else
        {
            // The id is kept even if the name below fails to parse.
            this.personContactPlaceId = personContactPlaceId;
            try
            {
                name = new MLSString(new JSONArray(sql.getValueAsString(0)));
            }
            catch(Exception ex)
            {
                result = false;
            }
        }

        sql.closeConnection();
        return result;
    }

    public String getAsJson()
    {
        return getAsJsonObject().toString();
    }

    /**
     * Omits the id when it is not positive and the name when it is null. An exception is swallowed
     * and the partly filled object is returned.
     */
    public JSONObject getAsJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            if(personContactPlaceId > 0) json.put(kPersonContactPlaceId, personContactPlaceId);
            if(name != null) json.put(kPersonContactPlaceName, name.getAsJsonArray());
        }
        catch(Exception ex){}
        return json;
    }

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
                stmt = db.compileStatement("INSERT INTO MetaPersonContactPlace (EgoID, NameMLS) VALUES (?, ?)");
                stmt.bindLong(1, personContactPlaceId);
                // A null name throws here, so the method returns false and nothing is written.
                stmt.bindString(2, name.getAsJson());
                stmt.executeInsert();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
            }
            // This runs in a separate try so the statement is closed and the transaction ended
            // even after a failed insert. Ending without setTransactionSuccessful rolls the insert
            // back.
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
