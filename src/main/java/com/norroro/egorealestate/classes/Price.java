/*
 * Represents a currency amount. The id, ISO code, name and symbol come from the MetaCurrency table
 * or from JSON, while the numeric value and business id come only from JSON. getValueAsString
 * turns the value into display text, and createInDatabase stores the currency part as a new
 * MetaCurrency row.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.Locale;

import org.json.JSONObject;

public class Price {
    private static final String kPriceId = "PriceID";
    private static final String kPriceIso = "ISO";
    private static final String kBusinessID = "BusinessID";
    private static final String kPriceName = "Name";
    private static final String kPriceSymbol = "Symbol";
    private static final String kPriceValue = "Value";

    public int priceId = 0;
    public String isoCode = "";
    public String name = "";
    public String symbol = "";
    /**
     * Left at 0 when never set, and always written to JSON, unlike the id and the strings.
     */
    public int businessId;
    /**
     * A value of exactly 0 is displayed as the STR_UnderAppreciation string instead of a number.
     */
    public double value = 0.0;

    /**
     * Returns false for a null object or when a key holds a value of the wrong type. Missing or
     * null keys keep the current values.
     */
    public boolean initFromJson(JSONObject priceJson)
    {
        boolean result = false;

        if(priceJson != null)
        {
            try
            {
                if(!priceJson.isNull(kPriceId)) priceId = priceJson.getInt(kPriceId);
                if(!priceJson.isNull(kPriceIso)) isoCode = priceJson.getString(kPriceIso);
                if(!priceJson.isNull(kPriceName)) name = priceJson.getString(kPriceName);
                if(!priceJson.isNull(kPriceSymbol)) symbol = priceJson.getString(kPriceSymbol);
                if(!priceJson.isNull(kPriceValue)) value = priceJson.getDouble(kPriceValue);
                if(!priceJson.isNull(kBusinessID)) businessId = priceJson.getInt(kBusinessID);
                result = true;
            }
            catch (Exception ex){ }
        }

        return result;
    }

    /**
     * Reads the name, ISO code and symbol for the id from MetaCurrency, matched on EgoID. value
     * and businessId are not touched, so a price loaded this way keeps its earlier amount.
     * Locale.US keeps the formatted id in ASCII digits.
     */
    public boolean initFromDatabase(int priceId, Context context)
    {
        if(context == null) return false;

        boolean result = true;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        if(!sql.executeQuery(String.format(Locale.US, "SELECT CurrencyName, ISO, Symbol FROM MetaCurrency WHERE EgoID = %d", priceId)) || !sql.hasRecords())
        {
            result = false;
        }
        else
        {
            this.priceId = priceId;
            // Column order follows the SELECT: 0 is CurrencyName, 1 is ISO and 2 is Symbol.
            name = sql.getValueAsString(0);
            isoCode = sql.getValueAsString(1);
            symbol = sql.getValueAsString(2);
        }

        sql.closeConnection();
        return result;
    }

    public String getAsJson()
    {
        return this.getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            if(priceId > 0) json.put(kPriceId, priceId);
            if(!isoCode.isEmpty()) json.put(kPriceIso, isoCode);
            if(!name.isEmpty()) json.put(kPriceName, name);
            if(!symbol.isEmpty()) json.put(kPriceSymbol, symbol);
            // BusinessID and Value are put unconditionally, so a fresh object serialises with both
            // as 0.
            json.put(kBusinessID, businessId);
            json.put(kPriceValue, value);
        }
        catch(Exception ex){}
        return json;
    }

    public String getValueAsString(Context context)
    {
        // The comparison with 0 is exact: 0.0 takes the resource text, while any other value, even
        // 0.001, goes to Utils.getPriceAsString with the symbol.
        if(value == 0) return context.getResources().getString(R.string.STR_UnderAppreciation);
        else return Utils.getPriceAsString(value, symbol);
    }

    /**
     * Only the id, name, ISO code and symbol reach the row; value and businessId are not stored.
     * The insert runs in a transaction that the second try always ends, rolling back if
     * setTransactionSuccessful was not reached.
     */
    public boolean createInDatabase(Context context)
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
                stmt = db.compileStatement("INSERT INTO MetaCurrency (EgoID, CurrencyName, ISO, Symbol) VALUES (?, ?, ?, ?)");
                stmt.bindLong(1, priceId);
                stmt.bindString(2, name);
                stmt.bindString(3, isoCode);
                stmt.bindString(4, symbol);
                stmt.executeInsert();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
            }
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
}
