/*
 * Holds one feature property, an id plus an MLSString name, and converts it between JSON, a
 * MetaFeatureProperty row and its fields. It is the last level of the FeatureClass, Feature,
 * FeatureProperty chain. Feature builds these objects from its JSON and calls createInDatabase on
 * each one, passing its own metaFeatureId as the parent key. Each database method opens and closes
 * its own connection.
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

public class FeatureProperty {

    /**
     * Key of the MetaFeatureProperty row and the id used for the cached-name lookup; written to
     * JSON only when greater than zero.
     */
    public int featurePropertyId;
    /**
     * createInDatabase needs it non-null because it binds name.getAsJson(); a null name makes the
     * insert throw and return false.
     */
    public MLSString name;


    // Contract members
    private static final String kFeaturePropertyId = "FeaturePropertyID";
    private static final String kFeaturePropertyName = "Name";


    public FeatureProperty() {
        this.featurePropertyId = 0;
        this.name = null;
    }




    /**
     * Reads FeaturePropertyID and Name; a missing key or JSON null leaves the field as it was. If
     * no usable name results, it asks metaDataWorker for one by featurePropertyId. Returns false
     * only for a null object or a parse exception.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;

        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull(kFeaturePropertyId)) {
                    featurePropertyId = jsonObject.getInt(kFeaturePropertyId);
                }

                if (!jsonObject.isNull(kFeaturePropertyName)) {
                    JSONArray jsonNames = jsonObject.getJSONArray(kFeaturePropertyName);

                    ArrayList<String> finalNames = new ArrayList<String>();
                    for (int i = 0; i < jsonNames.length(); i++) {
                        finalNames.add(jsonNames.getString(i));
                    }
                    name = new MLSString(finalNames);
                }

                // Get name from cache if name is empty
                if (((name == null) || (name.isEmpty()))
                        && (theApp != null)
                        && (theApp.metaDataWorker != null)) {
                    name = theApp.metaDataWorker.getFeaturePropertyName(featurePropertyId);
                }

                // Set success
                success = true;

            } catch (Exception e) {
                // Do nothing
            }
        }

        // Finished
        return success;
    }




    /**
     * Loads NameMLS for the given id. A missing row returns false with no field changed. A row
     * whose text fails to parse as a JSON array still sets featurePropertyId and returns false.
     */
    public boolean initFromDatabase(int featurePropertyId, Context context) {
        boolean   success      = false;

        // Check parms
        if (context != null) {

            // Set initial state
            success = true;

            // Create sql object
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // Get meta feature property record
            String selectSql = String.format(Locale.US, "SELECT NameMLS FROM MetaFeatureProperty " +
                                                        "WHERE EgoID = %d", featurePropertyId);

            if (sql.executeQuery(selectSql) && sql.hasRecords()) {

                // Create meta feature property from database record
                this.featurePropertyId = featurePropertyId;

                try {

                    // Name
                    this.name = new MLSString(new JSONArray(sql.getValueAsString(0)));

                } catch (Exception e) {
                    success = false;
                }

                // Close connection
                sql.closeConnection();
            }
            else {
                // Set failure
                success = false;
                sql.closeConnection();
            }
        }


        // Finished
        return success;
    }




    public String getAsJson() {
        // Convert to json object
        JSONObject jsonObject = getAsJsonObject();

        // Convert json object to string and return
        return jsonObject.toString();
    }




    /**
     * For example, id 0 and a null name give an empty object, because both fields are omitted at
     * their unset values.
     */
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {
            if (featurePropertyId > 0) {
                result.put(kFeaturePropertyId, featurePropertyId);
            }

            if (name != null) {
                result.put(kFeaturePropertyName, name.getAsJsonArray());
            }
        } catch (Exception e) {
        }

        return result;
    }




    /**
     * Inserts one row linking this property to metaFeatureId. The statement is declared before the
     * try so the cleanup can close it. endTransaction commits only if setTransactionSuccessful was
     * reached, so any bind or insert exception rolls back and the method returns false.
     */
    public boolean createInDatabase(Context context, int metaFeatureId) {
        boolean success = false;

        // Check parms
        if (context != null) {

            // Create SQLiteCommand object
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // Get SQL database from the SQLiteCommand object
            SQLiteDatabase db = sql.getDatabase();

            // Check db
            if (db == null) {
                // Set failure and close connection
                success = false;
                sql.closeConnection();
            }
            else {

                // Set initial state
                success = true;

                SQLiteStatement sqlStmt = null;

                try {

                    // Begin transaction
                    db.beginTransaction();

                    // Create insert record
                    String insertSql = "INSERT INTO MetaFeatureProperty (EgoID, NameMLS, MetaFeatureID) VALUES (?, ?, ?)";

                    sqlStmt = db.compileStatement(insertSql);

                    // Bind id
                    sqlStmt.bindLong(1, featurePropertyId);

                    // Name MLS
                    sqlStmt.bindString(2, name.getAsJson());

                    // Bind parent id
                    sqlStmt.bindLong(3, metaFeatureId);

                    // Execute the query
                    sqlStmt.executeInsert();

                    // Set success for transaction
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    // Set failure
                    success = false;
                }

                // Cleanup runs on success and on failure alike. An exception here also makes the
                // result false, even if the insert has already committed.
                try {
                    // End transaction
                    db.endTransaction();

                    // Release compiled statement
                    if (sqlStmt != null) {
                        sqlStmt.close();
                    }

                    // Close connection
                    sql.closeConnection();

                } catch (Exception e2) {
                    // Set failure
                    success = false;
                }
            }
        }

        // Finished
        return success;
    }

}
