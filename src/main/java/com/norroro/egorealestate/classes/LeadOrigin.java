/*
 * Represents a lead origin as an id plus a multilingual name held in an MLSString. It can be
 * filled from JSON, where a missing or empty name falls back to the app's metadata worker, or from
 * the local MetaLeadOrigin table. createInDatabase stores the same pair back into that table as
 * the id and the name's JSON text.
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

public class LeadOrigin {
    public int leadOriginId = 0;
    /**
     * Null until one of the init methods sets it; while it is null, getAsJsonObject leaves out the
     * Name key.
     */
    public MLSString name = null;

    private static final String kLeadOriginId = "LeadOriginID";
    private static final String kLeadOriginName = "Name";

    public LeadOrigin() { }

    public boolean initFromJson(JSONObject myJson, TheApplication theApp) {
        boolean result = false;

        if (myJson != null) {
            try {
                if (!myJson.isNull(kLeadOriginId)) { leadOriginId = myJson.getInt(kLeadOriginId); }
                if (!myJson.isNull(kLeadOriginName)) {
                    // The name arrives as a JSON array. A value that is not an array throws, which
                    // makes the method return false.
                    JSONArray myJsonName = myJson.getJSONArray(kLeadOriginName);

                    ArrayList<String> finalNames = new ArrayList<>();
                    for (int i=0; i<myJsonName.length(); i++) { finalNames.add(myJsonName.getString(i)); }
                    name = new MLSString(finalNames);
                }

                // The fallback runs even when the id is 0, and whatever the worker returns
                // replaces name.
                if ((name == null || name.isEmpty()) && (theApp != null) && (theApp.metaDataWorker != null)) { //cal obtenir el resultat de la BD
                    name = theApp.metaDataWorker.getLeadOriginName(leadOriginId);
                }

                result = true;
            } catch (Exception ignored) { }
        }

        return result;
    }

    public boolean initFromDatabase(int metaDataId, Context context) {
        boolean result = false;

        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            // Formatting %d with Locale.US keeps the id in ASCII digits whatever the device
            // locale. If the query fails or finds no row, nothing is changed and the connection is
            // still closed.
            if (sql.executeQuery(String.format(Locale.US, "SELECT NameMLS FROM MetaLeadOrigin WHERE EgoID = %d", metaDataId)) && sql.hasRecords()) {
                // The id is set before the stored text is parsed, so invalid JSON leaves the new
                // id with the old name and a false result.
                leadOriginId = metaDataId;

                try {
                    name = new MLSString(new JSONArray(sql.getValueAsString(0)));
                    result = true;
                } catch (Exception ignored) { }

                sql.closeConnection();
            } else { sql.closeConnection(); }
        }

        return result;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {
            if (leadOriginId > 0) { result.put(kLeadOriginId, leadOriginId); }
            if (name != null) { result.put(kLeadOriginName, name.getAsJsonArray()); }
        } catch (Exception ignored) { }

        return result;
    }

    public boolean createInDatabase(Context context) {
        boolean result = false;

        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            SQLiteDatabase db = sql.getDatabase();
            if (db == null) { sql.closeConnection(); } else {
                SQLiteStatement stmt = null;
                try {
                    // result is set to true first and reset to false by any exception, including a
                    // null name failing at bindString.
                    result = true;
                    db.beginTransaction();

                    String sqlStr = "INSERT INTO MetaLeadOrigin (EgoID, NameMLS) VALUES (?, ?)";
                    stmt = db.compileStatement(sqlStr);
                    stmt.bindLong(1, leadOriginId);
                    stmt.bindString(2, name.getAsJson());
                    stmt.executeInsert();
                    // Without this call, endTransaction rolls the insert back, which is what
                    // happens on every path that throws before this line.
                    db.setTransactionSuccessful();
                } catch (Exception ignored) { result = false; }

                // If any cleanup step throws, the method reports false even when the insert itself
                // succeeded.
                try {
                    if (stmt != null) stmt.close();
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception ignored) { result = false; }
            }
        }

        return result;
    }

}
