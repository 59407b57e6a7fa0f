/*
 * Stores one text in several languages, keyed by a five-character language code. The constructors
 * parse entries of the form "[CODE5]text[/CODE5]" from a list or JSON array, getAsJsonArray writes
 * the same form back, and the lookups read the map.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;

import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MLSString {
    private HashMap<String, String> values = null;
    
    /**
     * Parsing: key = characters 1–5, upper-cased; value = from index 7 up to the first "[/".
     * Example: "[EN-US]House[/EN-US]" gives key "EN-US", value "House" ("[/" at 12). An entry with
     * an empty value has "[/" at 7 and is dropped. So are shorter strings. A later entry with the
     * same code overwrites an earlier one.
     */
    public MLSString(ArrayList<String> arrayValues) {
        this.values = new HashMap<String, String>();
        
        for(String s : arrayValues) {
            if(s.length() > 7 && s.indexOf("[/") > 7) {
                String lang = s.substring(1, 6);
                lang = lang.toUpperCase(Locale.US);
                String value = s.substring(7, s.indexOf("[/"));
                this.values.put(lang, value);
            }
        }
    }
    
    /**
     * Same parsing as the list constructor. Elements that cannot be read as strings are skipped
     * one by one, not for the whole array.
     */
    public MLSString(JSONArray jsonArray) {
        this.values = new HashMap<String, String>();
        
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                String s = jsonArray.getString(i);
                if(s.length() > 7 && s.indexOf("[/") > 7) {
                    String lang = s.substring(1, 6);
                    lang = lang.toUpperCase(Locale.US);
                    String value = s.substring(7, s.indexOf("[/"));
                    this.values.put(lang, value);
                }
            } catch(Exception ex){}
        }
    }
    public MLSString() {
        this.values = new HashMap<String, String>();
    }

    public String getAsJson() {
        return this.getAsJsonArray().toString();
    }

    /**
     * Order of entries follows HashMap iteration, so it can differ between calls on different
     * instances.
     */
    public JSONArray getAsJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for(String key : this.values.keySet()) {
            jsonArray.put(String.format(Locale.US, "[%s]%s[/%s]", key, this.values.get(key), key));
        }

        return jsonArray;
    }

    public boolean isEmpty() {
        return this.values.size() == 0;
    }

    /**
     * The key is stored exactly as given, unlike the parsing constructors, which upper-case it.
     * Lookups by upper-case code miss a lower-case key set here.
     */
    public void setValue(String value, String language) {
        this.values.put(language, value);
    }

    /**
     * Case-insensitive substring test across all languages. An empty search string matches as soon
     * as any value exists.
     */
    public boolean containsStringInAnyLanguage(String searchString) {
        for(String key : this.values.keySet()) {
            if(this.values.get(key).toLowerCase(Locale.US).contains(searchString.toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }
    
    /**
     * Returns null when the map has no entry for the language code that Utils.getWSLanguageISOName
     * returns for this context.
     */
    public String value(Context context) {
        return this.values.get(Utils.getWSLanguageISOName(context));
    }

    public String valueForLanguage(String language) {
        return this.values.get(language);
    }
}
