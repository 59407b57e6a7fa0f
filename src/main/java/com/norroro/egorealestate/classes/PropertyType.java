/*
 * Models a property type as an id, a multilingual name and a bedrooms flag. These are read from
 * JSON or from the MetaPropertyType table and written back as JSON or as a new row. A row also
 * links the type to a master type: createInDatabase takes that id as an argument, and the static
 * getMasterPropertyType reads it back by type id. The flag is HasBedrooms in JSON but the integer
 * column HasRooms in the database, 1 for true and 0 for false.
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

public class PropertyType
{
    public int propertyTypeId = 0;
    public MLSString name = null;
    public boolean hasBedrooms = false;

    private static final String kPropertyTypeId = "PropertyTypeID";
    private static final String kPropertyTypeName = "Name";
    private static final String kPropertyTypeHasBedrooms = "HasBedrooms";

    /**
     * Returns true unless parsing throws, and false for a null object. The name fallback to
     * metaDataWorker runs after all keys are read, using the id just parsed, or the earlier one if
     * the JSON had none.
     */
    public boolean initFromJson(JSONObject propertyTypeJson, TheApplication theApp)
    {
        boolean result = false;
        if (propertyTypeJson != null)
        {
            try
            {
                if(!propertyTypeJson.isNull(kPropertyTypeId)) propertyTypeId = (propertyTypeJson.getInt(kPropertyTypeId));
                if(!propertyTypeJson.isNull(kPropertyTypeName)) {
                    JSONArray propertyNameJson = propertyTypeJson.getJSONArray(kPropertyTypeName);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < propertyNameJson.length(); i++) {
                        names.add(propertyNameJson.getString(i));
                    }
                    name = new MLSString(names);
                }
                if(!propertyTypeJson.isNull(kPropertyTypeHasBedrooms)) hasBedrooms = propertyTypeJson.getBoolean(kPropertyTypeHasBedrooms);
                if((name == null || name.isEmpty()) && theApp != null && theApp.metaDataWorker != null) name = theApp.metaDataWorker.getPropertyTypeName(propertyTypeId);
                result = true;
            }
            catch (Exception ex){ result = false; }
        }

        return result;
    }

    public boolean initFromDatabase(int propertyTypeId, Context context) {
        if (context == null) return false;

        boolean result = true;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        // Locale.US keeps the id in ASCII digits. The row gives the name as JSON array text in
        // column 0 and the flag in column 1.
        if(!sql.executeQuery(String.format(Locale.US, "SELECT NameMLS, HasRooms FROM MetaPropertyType WHERE EgoID = %d", propertyTypeId)) || !sql.hasRecords())
        {
            result = false;
        }
        else
        {
            this.propertyTypeId = propertyTypeId;
            try
            {
                name = new MLSString(new JSONArray(sql.getValueAsString(0)));
            }
            catch(Exception ex)
            {
                result = false;
            }
            // Set even when the name failed to parse, so the method can return false with the id
            // and flag already updated. Any value other than 1 counts as false.
            hasBedrooms = sql.getValueAsInt(1) == 1;
        }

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
            if(propertyTypeId > 0) json.put(kPropertyTypeId, propertyTypeId);
            if(name != null) json.put(kPropertyTypeName, name.getAsJsonArray());
            json.put(kPropertyTypeHasBedrooms, hasBedrooms);
        }
        catch(Exception ex){}
        return json;
    }

    public boolean createInDatabase(Context context, int masterPropertyTypeId)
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
                // Columns bind in order: the id, the name as JSON text, the flag as 1 or 0, then
                // masterPropertyTypeId from the caller. A null name throws at the bind, the
                // transaction is not marked successful, and the method returns false.
                stmt = db.compileStatement("INSERT INTO MetaPropertyType (EgoID, NameMLS, HasRooms, MetaMasterPropertyTypeID) VALUES (?, ?, ?, ?)");
                stmt.bindLong(1, propertyTypeId);
                stmt.bindString(2, name.getAsJson());
                stmt.bindLong(3, hasBedrooms ? 1 : 0);
                stmt.bindLong(4, masterPropertyTypeId);
                stmt.executeInsert();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
            }
            // Ends the transaction and closes the connection even after a failed insert.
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

    /**
     * Returns the master type id stored with the given type, or 0 when the context is null, the
     * query fails or no row matches. A return of 0 therefore cannot be told apart from a stored 0.
     */
    public static int getMasterPropertyType(int propertyTypeId, Context context)
    {
        if (context == null) return 0;

        int result;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        if(!sql.executeQuery(String.format(Locale.US, "SELECT MetaMasterPropertyTypeID FROM MetaPropertyType WHERE EgoID = %d", propertyTypeId)) || !sql.hasRecords()) {
            result = 0;
        } else {
            result = sql.getValueAsInt(0);
        }

        sql.closeConnection();
        return result;
    }
}
