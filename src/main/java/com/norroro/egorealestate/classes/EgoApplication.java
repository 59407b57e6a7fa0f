/*
 * Holds application-wide settings parsed from one JSON object: id, name, location, default
 * currency id, phone, logo, and lists of roles, labels, portals and working languages.
 * initFromJson builds each nested object through its own initFromJson, passing null as the second
 * argument where one is taken. It then sorts labels and portals by their natural ordering.
 * getAsJsonObject writes the same keys back, skipping zero ids, empty strings and null members.
 * getDefaultLanguage picks the working language that matches the device, and needs languages to
 * have been parsed first.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;

import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class EgoApplication {
    public int applicationId = 0;
    /**
     * Starts as an empty string, and getAsJsonObject calls isEmpty on it, and on phone, with no
     * null check.
     */
    public String name = "";
    public Location location = null;
    public int defaultCurrencyId = 0;
    public ArrayList<Role> roles = null;
    public ArrayList<Label> labels = null;
    public ArrayList<Portal> portals = null;
    public Media logo = null;
    public String phone = "";
    /**
     * Each entry wraps one string from WorkingLanguages. The list is null until parsed, and
     * getDefaultLanguage reads it without a null check.
     */
    public ArrayList<Language> languages = null;

    private static final String kApplicationId = "ApplicationID";
    private static final String kApplicationName = "Name";
    private static final String kApplicationLocation = "Location";
    private static final String kApplicationDefaultCurrencyId = "DefaultCurrencyID";
    private static final String kApplicationRoles = "Roles";
    private static final String kApplicationLabels = "Labels";
    private static final String kApplicationPortals = "Portals";
    private static final String kApplicationLogo = "Logo";
    private static final String kApplicationPhone = "Phone";
    private static final String kApplicationLanguages = "WorkingLanguages";

    public EgoApplication() {

    }

    // JSON
    public boolean initFromJson(JSONObject jsonObj) {
        // A null jsonObj returns false. An exception partway returns false, keeping every member
        // already built.
        boolean success = false;
        if (jsonObj != null) {
            try
            {
                if (!jsonObj.isNull(kApplicationId)) {
                    applicationId = jsonObj.getInt(kApplicationId);
                }
                if (!jsonObj.isNull(kApplicationName)) {
                    name = jsonObj.getString(kApplicationName);
                }
                if (!jsonObj.isNull(kApplicationLocation)) {
                    // Created before parsing, so location is non-null whenever the key is present,
                    // whatever Location.initFromJson returns.
                    location = new Location();
                    location.initFromJson(jsonObj.getJSONObject(kApplicationLocation));
                }
                if (!jsonObj.isNull(kApplicationDefaultCurrencyId)) {
                    defaultCurrencyId = jsonObj.getInt(kApplicationDefaultCurrencyId);
                }
                if (!jsonObj.isNull(kApplicationRoles)) {
                    // Each list present in the JSON replaces the previous one rather than merging
                    // with it.
                    roles = new ArrayList<>();
                    JSONArray rolesJsonArray = jsonObj.getJSONArray(kApplicationRoles);
                    for (int i = 0; i < rolesJsonArray.length(); i++) {
                        Role tempRole = new Role();
                        tempRole.initFromJson(rolesJsonArray.getJSONObject(i), null);
                        roles.add(tempRole);
                    }
                }
                if (!jsonObj.isNull(kApplicationLabels)) {
                    labels = new ArrayList<>();
                    JSONArray labelsJsonArray = jsonObj.getJSONArray(kApplicationLabels);
                    for (int i = 0; i < labelsJsonArray.length(); i++) {
                        Label tempLabel = new Label();
                        tempLabel.initFromJson(labelsJsonArray.getJSONObject(i), null);
                        labels.add(tempLabel);
                    }
                }
                if (!jsonObj.isNull(kApplicationPortals)) {
                    portals = new ArrayList<>();
                    JSONArray portalsJsonArray = jsonObj.getJSONArray(kApplicationPortals);
                    for (int i = 0; i < portalsJsonArray.length(); i++) {
                        Portal tempPortal = new Portal();
                        tempPortal.initFromJson(portalsJsonArray.getJSONObject(i), null);
                        portals.add(tempPortal);
                    }
                }
                if (!jsonObj.isNull(kApplicationLogo)) {
                    logo = new Media();
                    logo.initFromJson(jsonObj.getJSONObject(kApplicationLogo));
                }
                if (!jsonObj.isNull(kApplicationPhone)) {
                    phone = jsonObj.getString(kApplicationPhone);
                }
                if (!jsonObj.isNull(kApplicationLanguages)) {
                    languages = new ArrayList<>();
                    JSONArray languagesJsonArray = jsonObj.getJSONArray(kApplicationLanguages);
                    for (int i = 0; i < languagesJsonArray.length(); i++) {
                        // WorkingLanguages holds plain strings, not objects. Each becomes a
                        // Language built from that string and is written back out as its Iso
                        // value.
                        Language tempLanguage = new Language(languagesJsonArray.getString(i));
                        languages.add(tempLanguage);
                    }
                }

                // sort collections
                if (labels != null) {
                    Collections.sort(labels);
                }
                if (portals != null) {
                    Collections.sort(portals);
                }

                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();
        try {
            // Zero ids, empty strings and null members are skipped, so a freshly constructed
            // object serializes to an empty JSON object.
            if (applicationId > 0) { result.put(kApplicationId, applicationId); }
            if (!name.isEmpty()) { result.put(kApplicationName, name); }
            if (location != null) { result.put(kApplicationLocation, location.getAsJsonObject()); }
            if (defaultCurrencyId > 0) { result.put(kApplicationDefaultCurrencyId, defaultCurrencyId); }
            if (roles != null) {
                JSONArray rolesArray = new JSONArray();
                for (Role role : roles) {
                    rolesArray.put(role.getAsJsonObject());
                }
                result.put(kApplicationRoles, rolesArray);
            }
            if (labels != null) {
                JSONArray labelsArray = new JSONArray();
                for (Label label : labels) {
                    labelsArray.put(label.getAsJsonObject());
                }
                result.put(kApplicationLabels, labelsArray);
            }
            if (portals != null) {
                JSONArray portalsArray = new JSONArray();
                for (Portal portal : portals) {
                    portalsArray.put(portal.getAsJsonObject());
                }
                result.put(kApplicationPortals, portalsArray);
            }
            // Mirrors parsing by writing each language as its Iso string, not as a nested object.
            if (languages != null) {
                JSONArray languagesArray = new JSONArray();
                for (Language language : languages) {
                    languagesArray.put(language.Iso);
                }
                result.put(kApplicationLanguages, languagesArray);
            }
            if (logo != null) { result.put(kApplicationLogo, logo.getAsJsonObject()); }
            if (!phone.isEmpty()) { result.put(kApplicationPhone, phone); }
        } catch (Exception e) {}
        return result;
    }

    public Language getDefaultLanguage(Context context) {
        // Compares the device language ISO name with each working language case-insensitively, so
        // "en" matches "EN". The first match in list order wins.
        String curLangIso = Utils.getWSLanguageISOName(context); // Current Device Language
        // Find language matching the device
        for (Language language : languages) {
            if (language.Iso.equalsIgnoreCase(curLangIso)) {
                return language;
            }
        }
        // Didn't find language matching device so just use first
        return languages.get(0);
    }
}
