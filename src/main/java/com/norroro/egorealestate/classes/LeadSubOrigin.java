/*
 * Stores a lead sub-origin as an id with a multilingual MLSString name and moves it between JSON,
 * the app's metadata worker and the local MetaLeadSubOrigin table. initFromJson prefers the name
 * given in the JSON and asks theApp.metaDataWorker only when that name is absent or empty.
 * initFromDatabase reads the stored NameMLS text for one id, and createInDatabase inserts the id
 * and the name's JSON text inside a single transaction.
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

public class LeadSubOrigin {
    /**
     * Stays 0 when the JSON has no id; getAsJsonObject then leaves the key out.
     */
    public int leadSubOriginId = 0;
    public MLSString name = null;

    private static final String kLeadSubOriginId = "LeadSubOriginID";
    private static final String kLeadSubOriginName = "Name";

    public LeadSubOrigin() { }

    public boolean initFromJson(JSONObject myJson, TheApplication theApp) {
        boolean result = false;

        if (myJson != null) {
            try {
                if (!myJson.isNull(kLeadSubOriginId)) { leadSubOriginId = myJson.getInt(kLeadSubOriginId); }
                if (!myJson.isNull(kLeadSubOriginName)) {
                    JSONArray myJsonName = myJson.getJSONArray(kLeadSubOriginName);

                    ArrayList<String> finalNames = new ArrayList<>();
                    // Each array element becomes one entry of the MLSString, in array order.
                    for (int i=0; i<myJsonName.length(); i++) { finalNames.add(myJsonName.getString(i)); }
                    name = new MLSString(finalNames);
                }

                // When theApp or its worker is null, the name simply stays null or empty.
                if ((name == null || name.isEmpty()) && (theApp != null) && (theApp.metaDataWorker != null)) { //cal obtenir el resultat de la BD
                    name = theApp.metaDataWorker.getLeadSubOriginName(leadSubOriginId);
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
            // A failed query and an empty result are handled the same way: the fields are
            // untouched, false is returned and the connection is closed.
            if (sql.executeQuery(String.format(Locale.US, "SELECT NameMLS FROM MetaLeadSubOrigin WHERE EgoID = %d", metaDataId)) && sql.hasRecords()) {
                leadSubOriginId = metaDataId;

                try {
                    // Parse errors are swallowed, so a false result here can come after the id on
                    // the line above has already been updated.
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
            if (leadSubOriginId > 0) { result.put(kLeadSubOriginId, leadSubOriginId); }
            if (name != null) { result.put(kLeadSubOriginName, name.getAsJsonArray()); }
        } catch (Exception ignored) { }

        return result;
    }

    public boolean createInDatabase(Context context) {
        boolean result = false;

        if (context != null) {
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            SQLiteDatabase db = sql.getDatabase();
            if (db == null) { sql.closeConnection(); } else {
                try {
                    result = true;
                    db.beginTransaction();

                    String sqlStr = "INSERT INTO MetaLeadSubOrigin (EgoID, NameMLS) VALUES (?, ?)";
                    // The inner finally closes the statement even when binding or the insert
                    // throws, before the outer catch marks the result false.
                    SQLiteStatement stmt = db.compileStatement(sqlStr);
                    try {
                        stmt.bindLong(1, leadSubOriginId);
                        // A null name throws at this call, so nothing is inserted and false is
                        // returned.
                        stmt.bindString(2, name.getAsJson());
                        stmt.executeInsert();
                    } finally { stmt.close(); }
                    db.setTransactionSuccessful();
                } catch (Exception ignored) { result = false; }

                try {
                    // endTransaction commits only when setTransactionSuccessful was reached;
                    // otherwise the insert is rolled back.
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception ignored) { result = false; }
            }
        }

        return result;
    }
}
