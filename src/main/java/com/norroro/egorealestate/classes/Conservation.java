/*
 * Holds a conservation entry, an integer id plus a multi-language name. It reads it from JSON
 * under "ConservationID" and "Name", or from the MetaConservation row with the given EgoID, whose
 * NameMLS column holds the name as JSON array text. When JSON gives no usable name, it is looked
 * up through the application's metadata worker. Output goes back to JSON or into a new
 * MetaConservation row. Each database call uses its own SQLiteCommand connection, closed before
 * the method returns.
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

public class Conservation {
    public int conservationId = 0;
    public MLSString name = null;

    private static final String kConservationId = "ConservationID";
    private static final String kConservationName = "Name";

    // Construction
    public Conservation() {

    }

    // JSON
    public boolean initFromJson(JSONObject jsonObj, TheApplication app) {
        // A null jsonObj yields false with no change. An exception mid-parse yields false but
        // leaves earlier assignments in place.
        boolean success = false;
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull(Conservation.kConservationId)) {
                    conservationId = jsonObj.getInt(Conservation.kConservationId);
                }
                if (!jsonObj.isNull(Conservation.kConservationName)) {
                    JSONArray nameJsonArray = jsonObj.getJSONArray(Conservation.kConservationName);
                    ArrayList<String> nameArray = new ArrayList<String>();
                    for (int i = 0; i < nameJsonArray.length(); i++) {
                        nameArray.add(nameJsonArray.getString(i));
                    }
                    name = new MLSString(nameArray);
                }
                // Fallback lookup by conservationId, which is still 0 if the JSON had no id.
                // Success does not depend on what the lookup returns.
                if ((name == null || name.isEmpty()) && app != null && app.metaDataWorker != null) {
                    name = app.metaDataWorker.getConservationName(conservationId);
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
            // Cleared on a failed query, an empty result or a NameMLS value that is not a JSON
            // array.
            success = true;
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            String query = String.format(Locale.US, "SELECT NameMLS FROM MetaConservation WHERE EgoID = %d", id);
            if (sql.executeQuery(query) && sql.hasRecords())
            {
                // Set ahead of parsing, so a row with bad name text still overwrites
                // conservationId.
                conservationId = id;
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
            // The id is written with no positive check, so a successful put always emits
            // ConservationID, even as 0.
            result.put(Conservation.kConservationId, conservationId);
            if (name != null) { result.put(Conservation.kConservationName, name.getAsJsonArray()); }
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
                        // Only the id and name text go into the row. A null name throws at the
                        // bind, skipping setTransactionSuccessful so the insert is rolled back.
                        insert = db.compileStatement("INSERT INTO MetaConservation (EgoID, NameMLS) VALUES (?, ?)");
                        insert.bindLong(1, this.conservationId);
                        insert.bindString(2, name.getAsJson());
                        insert.executeInsert();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    success = false;
                }
                // Runs after either outcome. endTransaction commits only when the transaction was
                // marked successful, and an error while closing also makes the result false.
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
}
