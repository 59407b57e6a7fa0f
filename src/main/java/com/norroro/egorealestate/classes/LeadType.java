/*
 * Represents a lead type as an id and a multilingual name. It is filled from JSON with a
 * metadata-worker fallback for the name, or from the local MetaLeadType table, and can be written
 * into that table. Its id also picks the icon that getIconResId returns.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadType {
    /**
     * Also drives getIconResId, so changing it after parsing changes the icon.
     */
    public int leadTypeId = 0;
    public MLSString name = null;

    private static final String kLeadTypeId = "LeadTypeID";
    private static final String kLeadTypeName = "Name";

    public LeadType() { }

    public boolean initFromJson(JSONObject myJson, TheApplication theApp) {
        boolean result = false;

        if (myJson != null) {
            try {
                // A missing id stays 0, which both omits LeadTypeID on serialization and selects
                // the generic icon.
                if (!myJson.isNull(kLeadTypeId)) { leadTypeId = myJson.getInt(kLeadTypeId); }
                if (!myJson.isNull(kLeadTypeName)) {
                    JSONArray myJsonName = myJson.getJSONArray(kLeadTypeName);

                    ArrayList<String> finalNames = new ArrayList<>();
                    for (int i=0; i<myJsonName.length(); i++) { finalNames.add(myJsonName.getString(i)); }
                    name = new MLSString(finalNames);
                }

                if ((name == null || name.isEmpty()) && (theApp != null) && (theApp.metaDataWorker != null)) { //cal obtenir el resultat de la BD
                    // The worker is asked even when no id was read, so the lookup is made with 0,
                    // and its result replaces name whatever it is.
                    name = theApp.metaDataWorker.getLeadTypeName(leadTypeId);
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
            // For example, metaDataId 3 builds "SELECT NameMLS FROM MetaLeadType WHERE EgoID = 3".
            // With no matching row, the object is left as it was.
            if (sql.executeQuery(String.format(Locale.US, "SELECT NameMLS FROM MetaLeadType WHERE EgoID = %d", metaDataId)) && sql.hasRecords()) {
                leadTypeId = metaDataId;

                try {
                    // The stored NameMLS text must be a JSON array. Anything else throws, is
                    // ignored, and leaves result false while leadTypeId already holds the new id.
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
            if (leadTypeId > 0) { result.put(kLeadTypeId, leadTypeId); }
            if (name != null) { result.put(kLeadTypeName, name.getAsJsonArray()); }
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
                    // result starts as true and is cleared by any exception during the insert, for
                    // example a null name at bindString.
                    result = true;
                    db.beginTransaction();

                    String sqlStr = "INSERT INTO MetaLeadType (EgoID, NameMLS) VALUES (?, ?)";
                    SQLiteStatement stmt = db.compileStatement(sqlStr);
                    try {
                        stmt.bindLong(1, leadTypeId);
                        stmt.bindString(2, name.getAsJson());
                        // Closing the statement in finally frees it before the transaction ends,
                        // whether or not the insert threw.
                        stmt.executeInsert();
                    } finally { stmt.close(); }
                    // Reached only when the insert did not throw. endTransaction below commits
                    // only in that case and rolls back otherwise.
                    db.setTransactionSuccessful();
                } catch (Exception ignored) { result = false; }

                // A failure while ending the transaction or closing the connection also reports
                // false.
                try {
                    db.endTransaction();
                    sql.closeConnection();
                } catch (Exception ignored) { result = false; }
            }
        }

        return result;
    }

    /**
     * The icon's drawable resource id. Ids 1 to 4 have their own icons; any other value,
     * including 0, uses the generic icon.
     */
    public int getIconResId() {
        int result;

        // For example, leadTypeId 2 gives ic_lead_offer and 4 gives ic_lead_info.
        switch(leadTypeId) {
            case 1:
                result = R.drawable.ic_lead_find;
                break;
            case 2:
                result = R.drawable.ic_lead_offer;
                break;
            case 3:
                result = R.drawable.ic_lead_visit;
                break;
            case 4:
                result = R.drawable.ic_lead_info;
                break;
            default:
                result = R.drawable.ic_lead_other;
        }

        return result;
    }
}
