/*
 * Holds a business entry: an integer id, a multi-language name and an optional list of Price
 * objects. JSON is read under "BusinessID", "Name" and "Prices". A missing business name, and
 * missing price names, are filled from the application's metadata worker, and the same keys are
 * written back out. The MetaBusiness table keeps only the id and name, so prices survive a JSON
 * round trip but not a database one. addPrice and deletePrice edit the list in place, matching
 * entries by priceId.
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

public class Business {
    public int businessId = 0;
    public MLSString name = null;
    /**
     * Null until prices are read from JSON or addPrice is first called. getAsJsonObject writes the
     * key only when the list exists, so an empty list serializes as an empty array while null
     * omits the key.
     */
    public ArrayList<Price> prices = null;

    private static final String kBusinessId = "BusinessID";
    private static final String kBusinessName = "Name";
    private static final String kBusinessPrices = "Prices";

    public Business() {

    }

    // JSON
    public boolean initFromJson(JSONObject jsonObj, TheApplication app) {
        // A null jsonObj returns false and changes nothing. An exception stops parsing partway,
        // leaving fields and prices already read in place.
        boolean success = false;
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull(Business.kBusinessId)) {
                    businessId = jsonObj.getInt(Business.kBusinessId);
                }
                if (!jsonObj.isNull(Business.kBusinessName)) {
                    JSONArray nameJsonArray = jsonObj.getJSONArray(Business.kBusinessName);
                    ArrayList<String> nameArray = new ArrayList<String>();
                    for (int i = 0; i < nameJsonArray.length(); i++) {
                        nameArray.add(nameJsonArray.getString(i));
                    }
                    name = new MLSString(nameArray);
                }
                if (!jsonObj.isNull(Business.kBusinessPrices)) {
                    // A new list replaces any existing prices rather than merging with them, and
                    // entries are added in array order.
                    prices = new ArrayList<>();
                    JSONArray pricesJsonArray = jsonObj.getJSONArray(Business.kBusinessPrices);
                    for (int i = 0; i < pricesJsonArray.length(); i++) {
                        Price price = new Price();
                        price.initFromJson(pricesJsonArray.getJSONObject(i));
                        prices.add(price);
                    }
                }
                // Same name fallback as for the business itself. It uses businessId, which is 0
                // when the JSON carried no id.
                if ((name == null || name.isEmpty()) && app != null && app.metaDataWorker != null) {
                    name = app.metaDataWorker.getBusinessName(businessId);
                }
                // Complete the price information in the event that it's not provided
                if (prices != null && app != null && app.metaDataWorker != null) {
                    // Only prices with an empty name and a positive priceId are looked up. A price
                    // with id 3 and no name takes name and isoCode from currency 3, keeping its
                    // parsed value and symbol. A null lookup leaves the price as it was.
                    for (Price price : prices) {
                        if (price.name.isEmpty() && price.priceId > 0) {
                            Price tempPrice = app.metaDataWorker.getCurrency(price.priceId);
                            if (tempPrice != null) {
                                price.name = tempPrice.name;
                                price.isoCode = tempPrice.isoCode;
                            }
                        }
                    }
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
            // Starts true and is cleared if the query fails, returns no row, or the stored name is
            // not a JSON array. Prices are never touched here because the table has no column for
            // them.
            success = true;
            SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
            String query = String.format(Locale.US, "SELECT NameMLS FROM MetaBusiness WHERE EgoID = %d", id);
            if (sql.executeQuery(query) && sql.hasRecords())
            {
                // Set before parsing, so a bad NameMLS value still replaces businessId.
                businessId = id;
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
            // Positive ids only; name and prices are written only when non-null.
            if (businessId > 0) { result.put(Business.kBusinessId, businessId); }
            if (name != null) { result.put(Business.kBusinessName, name.getAsJsonArray()); }
            if (prices != null) {
                JSONArray priceArray = new JSONArray();
                for (Price price : prices) {
                    priceArray.put(price.getAsJsonObject());
                }
                result.put(Business.kBusinessPrices, priceArray);
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Acts as an upsert keyed on priceId. A matching entry keeps its own object but has value,
     * symbol, isoCode and name overwritten; otherwise the passed object itself is appended. Adding
     * id 2 twice leaves one entry holding the second call's values.
     */
    public void addPrice(Price price) {
        if (prices == null) { prices = new ArrayList<>(); }
        boolean found = false;
        for (Price existingPrice : prices) {
            if (existingPrice.priceId == price.priceId) {
                // already exists, update values
                existingPrice.value = price.value;
                existingPrice.symbol = price.symbol;
                existingPrice.isoCode = price.isoCode;
                existingPrice.name = price.name;
                found = true;
                break;
            }
        }
        if (!found) {
            prices.add(price);
        }
    }

    /**
     * Removes only the first entry with the given priceId and then stops, so the index loop never
     * runs on past a removal. An absent id or a null list does nothing.
     */
    public void deletePrice(int priceId) {
        if (prices != null) {
            for (int i = 0; i < prices.size(); i++) {
                if (prices.get(i).priceId == priceId) {
                    prices.remove(i);
                    break;
                }
            }
        }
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
                        // Inserts id and name only; prices are not persisted. A null name throws
                        // at the bind, so the transaction is not marked successful.
                        insert = db.compileStatement("INSERT INTO MetaBusiness (EgoID, NameMLS) VALUES (?, ?)");
                        insert.bindLong(1, this.businessId);
                        insert.bindString(2, name.getAsJson());
                        insert.executeInsert();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    success = false;
                }
                // Always reached once the database was opened. endTransaction rolls back unless
                // setTransactionSuccessful ran, and any error here also turns the result false.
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
