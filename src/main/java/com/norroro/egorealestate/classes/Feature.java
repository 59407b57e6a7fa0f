/*
 * Holds one feature definition and moves it between three forms: a JSON object, a MetaFeature
 * database row, and its public fields. initFromJson and getAsJsonObject share the k-prefixed key
 * constants, so the JSON read and the JSON written use the same names. initFromDatabase and
 * createInDatabase share the MetaFeature column layout, where list fields are kept as JSON array
 * text and booleans as 1 or 0. Nested FeatureProperty objects are parsed and serialized along with
 * their feature, and createInDatabase inserts them only after its own row has been written. Both
 * init methods fill fields in place, so a field the source lacks keeps whatever value it had
 * before the call.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feature {

    /**
     * Identifier carried only in JSON; createInDatabase does not store it, because the row is
     * keyed by metaFeatureId instead.
     */
    public int featureId;
    /**
     * Key of the MetaFeature row (its EgoID column), the id used to look up a cached name when the
     * JSON gives none, and the parent id handed to each FeatureProperty on insert.
     */
    public int metaFeatureId;
    /**
     * Parsed from the JSON string array under Name. createInDatabase needs it non-null because it
     * binds name.getAsJson(); a null name throws there, which is caught and makes the insert
     * return false.
     */
    public MLSString name;
    /**
     * JSON-only. getAsJsonObject omits it when it is null or empty, and no database method reads
     * or writes it.
     */
    public String value;
    /**
     * JSON-only as well, exchanged as an ISO date string through Utils.
     */
    public Date creationDate;
    /**
     * Single property read from the FeatureProperty key; unlike featureProperties, it is never
     * inserted into the database.
     */
    public FeatureProperty featureProperty;
    /**
     * Child properties, where null means none were given. initFromDatabase always resets it to
     * null because it reads only the MetaFeature row.
     */
    public ArrayList<FeatureProperty> featureProperties;
    /**
     * Stored in the database as 1 or 0, and read back with only 1 counting as true, so a stored 2
     * would load as false.
     */
    public boolean allowsHoliday;
    public boolean allowsMultiple;
    /**
     * Written to JSON only when greater than zero, so 0 also means unset.
     */
    public int dataTypeId;
    /**
     * Null means the list was absent. createInDatabase stores a null list as an empty string, and
     * initFromDatabase treats an empty column as leaving the list unchanged; an empty list
     * round-trips as the text [].
     */
    public ArrayList<String> excludedCountries;
    public ArrayList<String> specificCountries;
    public ArrayList<Integer> masterPropertyTypeIds;





    /**
     * Keys shared by initFromJson and getAsJsonObject, so changing one alters both the JSON read
     * and the JSON written.
     */
    private static final String kFeatureId = "FeatureID";
    private static final String kFeatureMetaFeatureId = "MetaFeatureID";
    private static final String kFeatureName = "Name";
    private static final String kFeatureValue = "Value";
    private static final String kFeatureCreationDate = "CreationDate";
    private static final String kFeatureFeatureProperty = "FeatureProperty";
    private static final String kFeatureFeatureProperties = "FeatureProperties";
    private static final String kFeatureAllowsHoliday = "AllowHoliday";
    private static final String kFeatureAllowsMultiple = "AllowMultiple";
    private static final String kFeatureDataTypeId = "DataTypeID";
    private static final String kFeatureExcludedCountries = "ExcludedCountries";
    private static final String kFeatureSpecificCountries = "SpecificCountries";
    private static final String kFeatureMasterPropertyTypeIds = "MasterPropertyTypeIDs";



    /**
     * Leaves every field at its Java default: ids 0, booleans false, references null.
     */
    public Feature() {

    }




    /**
     * Fills fields from a JSON object. JSONObject.isNull is true for a missing key as well as for
     * JSON null, so either case leaves the field untouched. A value of the wrong type throws out
     * of the try: fields assigned before it keep their new values, the rest stay unchanged, and
     * false is returned. False comes only from a null object or such an exception.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;

        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull(kFeatureId)) {
                    featureId = jsonObject.getInt(kFeatureId);
                }

                if (!jsonObject.isNull(kFeatureMetaFeatureId)) {
                    metaFeatureId = jsonObject.getInt(kFeatureMetaFeatureId);
                }

                if (!jsonObject.isNull(kFeatureName)) {
                    // A Name that is present but not an array throws here and skips every field
                    // after it.
                    JSONArray jsonNames = jsonObject.getJSONArray(kFeatureName);

                    ArrayList<String> finalNames = new ArrayList<String>();
                    for (int i = 0; i < jsonNames.length(); i++) {
                        finalNames.add(jsonNames.getString(i));
                    }
                    name = new MLSString(finalNames);
                }

                if (!jsonObject.isNull(kFeatureValue)) {
                    value = jsonObject.getString(kFeatureValue);
                }

                if (!jsonObject.isNull(kFeatureCreationDate)) {
                    creationDate = Utils.getDateFromISOString(jsonObject.getString(kFeatureCreationDate));
                }

                if (!jsonObject.isNull(kFeatureFeatureProperty)) {
                    featureProperty = new FeatureProperty();
                    // The nested call's boolean result is ignored, so a malformed property is kept
                    // in whatever state its parse reached; the same holds for each list entry
                    // below.
                    featureProperty.initFromJson(jsonObject.getJSONObject(kFeatureFeatureProperty), theApp);
                }

                if (!jsonObject.isNull(kFeatureFeatureProperties)) {
                    // A fresh list replaces any earlier one, so repeated calls do not accumulate
                    // entries.
                    featureProperties = new ArrayList<FeatureProperty>();
                    JSONArray jsonFeatureProperties = jsonObject.getJSONArray(kFeatureFeatureProperties);

                    for (int i = 0; i < jsonFeatureProperties.length(); i++) {
                        FeatureProperty featProp = new FeatureProperty();
                        featProp.initFromJson(jsonFeatureProperties.getJSONObject(i), theApp);
                        featureProperties.add(featProp);
                    }
                }

                if (!jsonObject.isNull(kFeatureAllowsHoliday)) {
                    allowsHoliday = jsonObject.getBoolean(kFeatureAllowsHoliday);
                }

                if (!jsonObject.isNull(kFeatureAllowsMultiple)) {
                    allowsMultiple = jsonObject.getBoolean(kFeatureAllowsMultiple);
                }

                if (!jsonObject.isNull(kFeatureDataTypeId)) {
                    dataTypeId = jsonObject.getInt(kFeatureDataTypeId);
                }

                if (!jsonObject.isNull(kFeatureExcludedCountries)) {
                    excludedCountries = new ArrayList<String>();
                    JSONArray jsonCountries = jsonObject.getJSONArray(kFeatureExcludedCountries);

                    for (int i = 0; i < jsonCountries.length(); i++) {
                        excludedCountries.add(jsonCountries.getString(i));
                    }
                }

                if (!jsonObject.isNull(kFeatureSpecificCountries)) {
                    specificCountries = new ArrayList<String>();
                    JSONArray jsonCountries = jsonObject.getJSONArray(kFeatureSpecificCountries);

                    for (int i = 0; i < jsonCountries.length(); i++) {
                        specificCountries.add(jsonCountries.getString(i));
                    }
                }

                if (!jsonObject.isNull(kFeatureMasterPropertyTypeIds)) {
                    masterPropertyTypeIds = new ArrayList<Integer>();
                    JSONArray jsonIds = jsonObject.getJSONArray(kFeatureMasterPropertyTypeIds);

                    for (int i = 0; i < jsonIds.length(); i++) {
                        masterPropertyTypeIds.add(jsonIds.getInt(i));
                    }
                }

                // Get name from cache if name is empty
                if (((name == null) || (name.isEmpty()))
                        && (theApp != null)
                        && (theApp.metaDataWorker != null)) {
                    // The lookup runs after all keys are parsed and is keyed by metaFeatureId, so
                    // it uses the MetaFeatureID from this same object if present, otherwise the
                    // value set before the call.
                    name = theApp.metaDataWorker.getFeatureName(metaFeatureId);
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
     * Loads the MetaFeature row whose EgoID equals metaFeatureId; Locale.US keeps the formatted
     * number in ASCII digits whatever the device locale. Returns false for a null context, a
     * failed query, no matching row, or a JSON parse failure. Columns are read by position, so
     * each getter index must match its place in the SELECT list.
     */
    public boolean initFromDatabase(int metaFeatureId, Context context) {
        boolean   success      = false;

        // Check parms
        if (context != null) {

            // Set initial state
            success = true;

            // Create sql object
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

            // Get meta feature record
            String selectSql = String.format(Locale.US, "SELECT NameMLS, AllowHoliday, AllowMultiple, DataType, " +
                                                        "ExcludedCountries, SpecificCountries, " +
                                                        "MetaMasterPropertyTypeIDs FROM MetaFeature " +
                                                        "WHERE EgoID = %d", metaFeatureId);

            // A missing row leaves every field as it was, including metaFeatureId.
            if (sql.executeQuery(selectSql) && sql.hasRecords()) {

                // Create meta feature from database record
                this.metaFeatureId = metaFeatureId;

                // The JSON columns are parsed in this order, and a failure stops at that column,
                // so later lists keep their previous values. A column holding an empty string, as
                // a null list is stored, leaves that list as it was.
                try {

                    // Name
                    this.name = new MLSString(new JSONArray(sql.getValueAsString(0)));

                    // Excluded countries
                    JSONArray excludedCountries = sql.getValueAsString(4).isEmpty() ? null
                            : new JSONArray(sql.getValueAsString(4));
                    // A column holding a two-element array yields a new list of those two strings,
                    // replacing any earlier list.
                    if (excludedCountries != null) {
                        this.excludedCountries = new ArrayList<String>();
                        for (int i = 0; i < excludedCountries.length(); i++) {
                            this.excludedCountries.add(excludedCountries.getString(i));
                        }
                    }

                    // Specific countries
                    JSONArray specificCountries = sql.getValueAsString(5).isEmpty() ? null
                            : new JSONArray(sql.getValueAsString(5));
                    if (specificCountries != null) {
                        this.specificCountries = new ArrayList<String>();
                        for (int i = 0; i < specificCountries.length(); i++) {
                            this.specificCountries.add(specificCountries.getString(i));
                        }
                    }

                    // Master property type IDs
                    JSONArray masterPropertyTypeIds = sql.getValueAsString(6).isEmpty() ? null
                            : new JSONArray(sql.getValueAsString(6));
                    if (masterPropertyTypeIds != null) {
                        this.masterPropertyTypeIds = new ArrayList<Integer>();
                        for (int i = 0; i < masterPropertyTypeIds.length(); i++) {
                            this.masterPropertyTypeIds.add(masterPropertyTypeIds.getInt(i));
                        }
                    }

                } catch (Exception e) {
                    // A failure here does not stop the rest of the method: the flags and data type
                    // are still copied and the connection is still closed.
                    success = false;
                }

                // Allows holiday
                this.allowsHoliday = (sql.getValueAsInt(1) == 1);

                // Allows multiple
                this.allowsMultiple = (sql.getValueAsInt(2) == 1);

                // Data type ID
                this.dataTypeId = sql.getValueAsInt(3);

                // Feature properties
                this.featureProperties = null;

                // Close connection
                sql.closeConnection();
            }
            else {
                // Set failure
                success = false;
                // The connection is closed on both branches, so each call releases the database it
                // opened.
                sql.closeConnection();
            }
        }

        // Finished
        return success;
    }




    /**
     * Serializes through getAsJsonObject, so it never returns null; a failure there yields
     * whatever object was built up to that point.
     */
    public String getAsJson() {
        // Convert to json object
        JSONObject jsonObject = getAsJsonObject();

        // Convert json object to string and return
        return jsonObject.toString();
    }




    /**
     * Builds the JSON form, omitting fields that are null, empty or at their unset value, while
     * always writing the two booleans. For example, a feature with metaFeatureId 7, no name and
     * all other fields at their defaults gives an object holding only MetaFeatureID 7 and both
     * booleans as false.
     */
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {
            // Unlike the other id checks, this one tests for non-zero, so a negative featureId is
            // still written.
            if (featureId != 0) {
                result.put(kFeatureId, featureId);
            }

            if (metaFeatureId > 0) {
                result.put(kFeatureMetaFeatureId, metaFeatureId);
            }

            if (name != null) {
                result.put(kFeatureName, name.getAsJsonArray());
            }

            if ((value != null) && !value.isEmpty()) {
                result.put(kFeatureValue, value);
            }

            if (creationDate != null) {
                result.put(kFeatureCreationDate, Utils.getDateAsISOString(creationDate));
            }

            if (featureProperty != null) {
                result.put(kFeatureFeatureProperty, featureProperty.getAsJsonObject());
            }

            if (featureProperties != null) {
                JSONArray jsonFeatureProperties = new JSONArray();
                // A null element makes this call throw, and the catch then returns the object
                // without this key and without the lists and booleans that follow it.
                for (FeatureProperty featProp : featureProperties) {
                    jsonFeatureProperties.put(featProp.getAsJsonObject());
                }
                result.put(kFeatureFeatureProperties, jsonFeatureProperties);
            }

            if (dataTypeId > 0) {
                result.put(kFeatureDataTypeId, dataTypeId);
            }

            if (excludedCountries != null) {
                JSONArray jsonCountries = new JSONArray();
                for (String country : excludedCountries) {
                    jsonCountries.put(country);
                }
                result.put(kFeatureExcludedCountries, jsonCountries);
            }

            if (specificCountries != null) {
                JSONArray jsonCountries = new JSONArray();
                for (String country : specificCountries) {
                    jsonCountries.put(country);
                }
                result.put(kFeatureSpecificCountries, jsonCountries);
            }

            if (masterPropertyTypeIds != null) {
                JSONArray jsonIds = new JSONArray();
                for (Integer id : masterPropertyTypeIds) {
                    jsonIds.put(id);
                }
                result.put(kFeatureMasterPropertyTypeIds, jsonIds);
            }

            // Booleans
            result.put(kFeatureAllowsHoliday, allowsHoliday);
            result.put(kFeatureAllowsMultiple, allowsMultiple);

        } catch (Exception e) {
        }

        // Finished
        return result;
    }





    /**
     * Inserts this feature as a MetaFeature row under the given feature class id, then inserts its
     * properties with metaFeatureId as their parent. The row insert runs in its own transaction.
     * setTransactionSuccessful is reached only if every bind and the insert succeed, so any
     * exception rolls the insert back at endTransaction and the method returns false.
     */
    public boolean createInDatabase(Context context, int featureClassId) {
        boolean success = false;

        // Check parms
        if (context != null) {

            // Set initial state
            success = true;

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
                // Declared outside the try so the cleanup block below can close it even when a
                // bind throws.
                SQLiteStatement sqlStmt = null;
                try {

                    // Begin transaction
                    db.beginTransaction();

                    // Create insert record
                    String insertSql = "INSERT INTO MetaFeature (EgoID, NameMLS, AllowHoliday, AllowMultiple, DataType, " +
                                       "ExcludedCountries, SpecificCountries, MetaMasterPropertyTypeIDs, MetaFeatureClassID) " +
                                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    sqlStmt = db.compileStatement(insertSql);

                    // Bind id
                    sqlStmt.bindLong(1, metaFeatureId);

                    // Name MLS
                    sqlStmt.bindString(2, name.getAsJson());

                    // Allows holiday
                    sqlStmt.bindLong(3, allowsHoliday ? 1 : 0);

                    // Allows multiple
                    sqlStmt.bindLong(4, allowsMultiple ? 1 : 0);

                    // Data type id
                    sqlStmt.bindLong(5, dataTypeId);

                    // Excluded countries
                    if (excludedCountries != null) {
                        // Lists are stored as JSON array text, which initFromDatabase parses back
                        // into the same entries.
                        JSONArray jsonCountries = new JSONArray();
                        for (String country : excludedCountries) {
                            jsonCountries.put(country);
                        }
                        sqlStmt.bindString(6, jsonCountries.toString());
                    }
                    else {
                        // Bind empty string
                        sqlStmt.bindString(6, "");
                    }

                    // Specific countries
                    if (specificCountries != null) {
                        JSONArray jsonCountries = new JSONArray();
                        for (String country : specificCountries) {
                            jsonCountries.put(country);
                        }
                        sqlStmt.bindString(7, jsonCountries.toString());
                    }
                    else {
                        // Bind empty string
                        sqlStmt.bindString(7, "");
                    }

                    // Master property type IDs
                    if (masterPropertyTypeIds != null) {
                        JSONArray jsonIds = new JSONArray();
                        for (Integer id : masterPropertyTypeIds) {
                            jsonIds.put(id);
                        }
                        sqlStmt.bindString(8, jsonIds.toString());
                    }
                    else {
                        // Bind empty string
                        sqlStmt.bindString(8, "");
                    }

                    // Bind parent id
                    sqlStmt.bindLong(9, featureClassId);

                    // Execute the query
                    sqlStmt.executeInsert();

                    // Set success for transaction
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    // Set failure
                    success = false;
                }

                // Cleanup runs whether or not the insert succeeded. endTransaction commits only if
                // setTransactionSuccessful was reached; otherwise it rolls back.
                try {
                    // End transaction
                    if (sqlStmt != null) sqlStmt.close();
                    db.endTransaction();

                    // Close connection
                    sql.closeConnection();

                } catch (Exception e2) {
                    // Set failure
                    success = false;
                }


                // Add feature properties
                if (success && (featureProperties != null)) {
                    // Loop through feature properties
                    for (FeatureProperty featureProperty : featureProperties) {
                        // Runs only after the feature row has been written and its connection
                        // closed. Each property opens its own connection and transaction, and its
                        // result is not checked, so a failing property neither stops the loop nor
                        // changes the returned value.
                        featureProperty.createInDatabase(context, this.metaFeatureId);
                    }
                }
            }
        }

        // Finished
        return success;
    }
}
