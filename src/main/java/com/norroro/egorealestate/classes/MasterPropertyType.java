/*
 * Holds one master property type: a numeric id, a multi-language name and an optional list of
 * child PropertyType objects. It is filled either from a JSON object or from the
 * MetaMasterPropertyType table by id. The database path sets only the id and name and leaves the
 * child list null. getAsJsonObject writes the same three keys back. createInDatabase inserts the
 * master row inside a transaction and, only when that succeeds, asks each child to insert itself
 * under this id.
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

public class MasterPropertyType {

    /**
     * Zero means unset; getAsJsonObject writes the id only when it is above zero.
     */
    public int masterPropertyTypeId;
    public MLSString name;
    /**
     * Null and empty differ: null omits the PropertyTypes key from JSON and skips child inserts,
     * while an empty list writes an empty array.
     */
    public ArrayList<PropertyType> propertyTypes;

    public MasterPropertyType() {
        masterPropertyTypeId = 0;
        name = null;
        propertyTypes = null;
    }

    /**
     * Returns false for a null object or when a present key holds the wrong JSON type; fields
     * assigned before the failure keep their new values. Keys that are absent or JSON null leave
     * the current value untouched.
     */
    public boolean initFromJson(JSONObject jsonObj, TheApplication theApp) {
        boolean success = true;
        JSONArray jsonArray = null;

        if (jsonObj == null) success = false;

        if (success) {
            try {

                if (!jsonObj.isNull(kMasterPropertyTypeId)) {
                    masterPropertyTypeId = jsonObj.getInt(kMasterPropertyTypeId);
                }

                if (!jsonObj.isNull(kMasterPropertyTypeName)) {
                    jsonArray = jsonObj.getJSONArray(kMasterPropertyTypeName);

                    ArrayList<String> finalNames = new ArrayList<String>();

                    // Each element is read as a string in array order, so ["A","B"] becomes a
                    // two-entry MLSString.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        finalNames.add(jsonArray.getString(i));
                    }

                    name = new MLSString(finalNames);
                }

                if (!jsonObj.isNull(kMasterPropertyTypes)) {
                    propertyTypes = new ArrayList<PropertyType>();

                    jsonArray = jsonObj.getJSONArray(kMasterPropertyTypes);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        PropertyType propType = new PropertyType();
                        // The child's own success flag is not checked, so a child whose parse
                        // failed is still appended.
                        propType.initFromJson(jsonArray.getJSONObject(i), theApp);
                        propertyTypes.add(propType);
                    }
                }

                // Runs after the children are parsed and uses whatever id is set at this point,
                // which stays 0 if the JSON had no id.
                if ((name == null || name.isEmpty()) && theApp != null && theApp.metaDataWorker != null) {
                    name = theApp.metaDataWorker.getMasterPropertyTypeName(masterPropertyTypeId);
                }

            } catch (Exception ex) {
                success = false;
            }
        }

        return success;

    }

    /**
     * Returns false when ctx is null, the query fails, no row matches, or the stored name is not
     * valid JSON array text.
     */
    public boolean initFromDatabase(int masterPropertyTypeId, Context ctx) {
        boolean success = true;

        if (ctx == null) success = false;

        if (success) {
            SQLiteCommand sql = new SQLiteCommand(ctx, DBWorker.getDBName());

            // Formatting with Locale.US keeps %d in ASCII digits regardless of the device locale.
            String query = String.format(Locale.US, "SELECT NameMLS FROM MetaMasterPropertyType WHERE EgoID = %d",
                    masterPropertyTypeId);
            success = sql.executeQuery(query) && sql.hasRecords();

            if (success) {
                // The id is stored before the name is parsed, so a name parse failure still leaves
                // the id changed while returning false.
                this.masterPropertyTypeId = masterPropertyTypeId;

                try {
                    // Column 0 holds the text that createInDatabase wrote from name.getAsJson().
                    JSONArray jsonArray = new JSONArray(sql.getValueAsString(0));
                    this.name = new MLSString(jsonArray);
                } catch (Exception ex) {
                    success = false;
                }

                this.propertyTypes = null;

                // The connection is closed on both branches, whether or not a row was found.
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

    public JSONObject getAsJsonObject() {
        JSONObject jsonObj = new JSONObject();

        try {

            if (masterPropertyTypeId > 0) {
                jsonObj.put(kMasterPropertyTypeId, masterPropertyTypeId);
            }

            if (name != null) {
                JSONArray jsonArray = name.getAsJsonArray();
                jsonObj.put(kMasterPropertyTypeName, jsonArray);
            }

            if (propertyTypes != null) {

                JSONArray jsonArray = new JSONArray();
                for (PropertyType propType : propertyTypes) {
                    JSONObject jsonPropType = propType.getAsJsonObject();
                    jsonArray.put(jsonPropType);
                }

                jsonObj.put(kMasterPropertyTypes, jsonArray);
            }

        } catch (Exception e) {
            // JSON errors are ignored; whatever was built so far is returned
        }

        return jsonObj;

    }

    /**
     * A null name makes name.getAsJson() throw inside the try, so the insert is rolled back and
     * the method returns false.
     */
    public boolean createInDatabase(Context ctx) {

        boolean success = true;

        if (ctx == null) success = false;

        if (success) {
            SQLiteCommand sql = new SQLiteCommand(ctx, DBWorker.getDBName());
            SQLiteDatabase db = sql.getDatabase();
            success = (db != null);

            if (success) {
                // save all the meta stuff to the db
                SQLiteStatement stmt = null;
                try {

                    db.beginTransaction();

                    // Master Property Type
                    stmt = db.compileStatement("INSERT INTO MetaMasterPropertyType (EgoID, NameMLS) VALUES (?, ?)");
                    stmt.bindLong(1, masterPropertyTypeId);
                    stmt.bindString(2, name.getAsJson());
                    stmt.executeInsert();

                    // Only this mark makes endTransaction commit; if anything above throws, it is
                    // skipped and the insert is rolled back.
                    db.setTransactionSuccessful();

                } catch (Exception ex) {
                    success = false;
                }

                // Always end the transaction
                try {

                    // Runs on both success and failure, so the statement, transaction and
                    // connection are always released before the children are written.
                    if (stmt != null) stmt.close();
                    db.endTransaction();
                    sql.closeConnection();

                } catch (Exception ex) {
                    success = false;
                }

                // Children are inserted after the master connection is closed, each through its
                // own call, and their results do not change the returned value.
                if (success && propertyTypes != null) {
                    for (PropertyType propType : propertyTypes) {
                        propType.createInDatabase(ctx, masterPropertyTypeId);
                    }
                }

            } else {
                sql.closeConnection();
            }
        }

        return success;
    }

    // Constants
    private static final String kMasterPropertyTypeId = "MasterPropertyTypeID";
    private static final String kMasterPropertyTypeName = "Name";
    private static final String kMasterPropertyTypes = "PropertyTypes";

}
