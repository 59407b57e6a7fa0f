/*
 * Holds a feature class, a named group of Feature objects, and converts it between JSON, a
 * MetaFeatureClass database row and its public fields, following the same pattern as Feature.
 * Parsing and serializing recurse into each Feature and, from there, into each FeatureProperty.
 * createInDatabase inserts the class row first and then asks each Feature to insert itself under
 * this class id. One call therefore writes the class, its features and their properties, each
 * level in its own transaction.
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

public class FeatureClass {

    /**
     * Key of the MetaFeatureClass row and the parent id stored with each feature on insert;
     * written to JSON only when greater than zero.
     */
    public int featureClassId;
    public MLSString name;
    /**
     * Null means no features were given. initFromDatabase always sets it to null because it reads
     * only the class row.
     */
    public ArrayList<Feature> features;

    // Contract members
    private static final String kFeatureClassId = "FeatureClassID";
    private static final String kFeatureClassName = "Name";
    private static final String kFeatureClassFeatures = "Features";

    public FeatureClass() {
        this.featureClassId = 0;
        this.name = null;
        this.features = null;
    }




    /**
     * Missing or JSON-null keys leave fields untouched. Each nested Feature is added even if its
     * own parse returned false. A type mismatch at this level throws and returns false, keeping
     * the fields read so far.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;

        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull(kFeatureClassId)) {
                    featureClassId = jsonObject.getInt(kFeatureClassId);
                }

                if (!jsonObject.isNull(kFeatureClassName)) {
                    JSONArray jsonNames = jsonObject.getJSONArray(kFeatureClassName);

                    ArrayList<String> finalNames = new ArrayList<String>();
                    for (int i = 0; i < jsonNames.length(); i++) {
                        finalNames.add(jsonNames.getString(i));
                    }

                    name = new MLSString(finalNames);
                }

                if (!jsonObject.isNull(kFeatureClassFeatures)) {
                    // A new list replaces any earlier one on each call.
                    features = new ArrayList<Feature>();
                    JSONArray jsonFeatures = jsonObject.getJSONArray(kFeatureClassFeatures);

                    for (int i = 0; i < jsonFeatures.length(); i++) {
                        Feature feature = new Feature();
                        feature.initFromJson(jsonFeatures.getJSONObject(i), theApp);
                        features.add(feature);
                    }
                }

                // Get name from cache if name is empty
                if (((name == null) || (name.isEmpty()))
                        && (theApp != null)
                        && (theApp.metaDataWorker != null)) {
                    // Runs after the Features key has been read, and uses featureClassId as parsed
                    // here or as it was before the call.
                    name = theApp.metaDataWorker.getFeatureClassName(featureClassId);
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
     * Loads only NameMLS for the given id. A missing row returns false and leaves the fields
     * unchanged. A row whose name text is not a JSON array still sets the id and clears features,
     * but returns false.
     */
    public boolean initFromDatabase(int featureClassId, Context context) {
        boolean   success      = false;

        // Check parms
        if (context != null) {

            // Set initial state
            success = true;

            // Create sql object
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // Get meta feature class record
            String selectSql = String.format(Locale.US, "SELECT NameMLS FROM MetaFeatureClass " +
                                                        "WHERE EgoID = %d", featureClassId);

            if (sql.executeQuery(selectSql) && sql.hasRecords()) {

                // Create meta feature class from database record
                this.featureClassId = featureClassId;

                try {

                    // Name
                    this.name = new MLSString(new JSONArray(sql.getValueAsString(0)));

                } catch (Exception e) {
                    success = false;
                }

                // Features
                this.features = null;

                // Close connection
                sql.closeConnection();
            }
            else {
                // Set failure
                success = false;
                // Closed on this branch too, so the connection is released whichever way the query
                // went.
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
     * Omits a non-positive id and a null name or features list. A null entry in features throws,
     * and the catch returns the object without the Features key.
     */
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {
            if (featureClassId > 0) {
                result.put(kFeatureClassId, featureClassId);
            }

            if (name != null) {
                result.put(kFeatureClassName, name.getAsJsonArray());
            }

            if (features != null) {
                JSONArray jsonFeatures = new JSONArray();
                for (Feature feature : features) {
                    jsonFeatures.put(feature.getAsJsonObject());
                }
                result.put(kFeatureClassFeatures, jsonFeatures);
            }
        } catch (Exception e) {
        }

        return result;
    }





    /**
     * success becomes true only once a database is obtained, and any exception in the insert or
     * the cleanup clears it. Features are inserted only after that, each Feature inserting its own
     * properties, and their results do not affect the return value.
     */
    public boolean createInDatabase(Context context) {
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

                try {

                    // Begin transaction
                    db.beginTransaction();

                    // Create insert record
                    String insertSql = "INSERT INTO MetaFeatureClass (EgoID, NameMLS) VALUES (?, ?)";

                    SQLiteStatement sqlStmt = db.compileStatement(insertSql);

                    // The inner finally closes the compiled statement even when a bind throws,
                    // before the outer catch records the failure; a null name throws here through
                    // getAsJson.
                    try {
                        // Bind id
                        sqlStmt.bindLong(1, featureClassId);

                        // Name MLS
                        sqlStmt.bindString(2, name.getAsJson());

                        // Execute the query
                        sqlStmt.executeInsert();
                    } finally {
                        sqlStmt.close();
                    }

                    // Set success for transaction
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    // Set failure
                    success = false;
                }

                // endTransaction commits only when setTransactionSuccessful has run; otherwise the
                // class row is rolled back.
                try {
                    // End transaction
                    db.endTransaction();

                    // Close connection
                    sql.closeConnection();

                } catch (Exception e2) {
                    // Set failure
                    success = false;
                }


                // Add features
                if (success && (features != null)) {
                    // Loop through features
                    for (Feature feature : features) {
                        feature.createInDatabase(context, this.featureClassId);
                    }
                }
            }
        }

        // Finished
        return success;
    }

}
