/*
 * Holds one contact entry of a person with its type and place, and converts it to and from JSON.
 * The convertTo methods classify the entry into enum types by passing fixed words to
 * containsStringInAnyLanguage on the place name, or on the type name for URLs. Words are checked
 * in order, so the first match wins and anything else falls to the last enum value.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.PersonContactAddressType;
import com.norroro.egorealestate.PersonContactEmailType;
import com.norroro.egorealestate.PersonContactPhoneType;
import com.norroro.egorealestate.PersonContactUrlType;
import com.norroro.egorealestate.TheApplication;

import org.json.JSONObject;

public class PersonContact {
    /**
     * Always written to JSON, even when 0, unlike the optional fields.
     */
    public int personContactId = 0;
    public String contact = "";
    public Location location = null;
    public PersonContactType personContactType = null;
    public PersonContactPlace personContactPlace = null;

    private static final String kPersonContactId = "PersonContactID";
    private static final String kPersonContactContact = "Contact";
    private static final String kPersonContactLocation = "Location";
    private static final String kPersonContactPersonContactType = "PersonContactType";
    private static final String kPersonContactPersonContactPlace = "PersonContactPlace";

    public PersonContact() {

    }

    /**
     * Copies present, non-null keys; missing ones keep their current values. Returns false for
     * null input or when a read throws, keeping any fields set before the failure.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;

        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(kPersonContactId)) {
                    personContactId = jsonObject.getInt(kPersonContactId);
                }

                if (!jsonObject.isNull(kPersonContactContact)) {
                    contact = jsonObject.getString(kPersonContactContact);
                }

                if (!jsonObject.isNull(kPersonContactLocation)) {
                    location = new Location();
                    location.initFromJson(jsonObject.getJSONObject(kPersonContactLocation));
                }

                if (!jsonObject.isNull(kPersonContactPersonContactType)) {
                    personContactType = new PersonContactType();
                    personContactType.initFromJson(jsonObject.getJSONObject(kPersonContactPersonContactType), theApp);
                }

                if (!jsonObject.isNull(kPersonContactPersonContactPlace)) {
                    personContactPlace = new PersonContactPlace();
                    personContactPlace.initFromJson(jsonObject.getJSONObject(kPersonContactPersonContactPlace), theApp);
                }

                success = true;
            }
        } catch (Exception ex) {
        }
        return success;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    /**
     * PersonContactID is put unconditionally; contact only when non-empty, and nested objects only
     * when set.
     */
    public JSONObject getAsJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(kPersonContactId, personContactId);

            if (!contact.isEmpty()) {
                jsonObject.put(kPersonContactContact, contact);
            }

            if (location != null) {
                jsonObject.put(kPersonContactLocation, location.getAsJsonObject());
            }

            if (personContactType != null) {
                jsonObject.put(kPersonContactPersonContactType, personContactType.getAsJsonObject());
            }

            if (personContactPlace != null) {
                jsonObject.put(kPersonContactPersonContactPlace, personContactPlace.getAsJsonObject());
            }

        } catch (Exception ex) {
        }

        return jsonObject;
    }

    /**
     * Needs personContactPlace and its name to be set, since both are dereferenced directly. The
     * first match wins: a name matching both Casa and Trabalho yields addressTypeHome.
     */
    public PersonContactAddressType convertToAddressType() {
        PersonContactAddressType type;

        if (personContactPlace.name.containsStringInAnyLanguage("Casa")) {
            type = PersonContactAddressType.addressTypeHome;
        } else if (personContactPlace.name.containsStringInAnyLanguage("Trabalho")) {
            type = PersonContactAddressType.addressTypeWork;
        } else {
            type = PersonContactAddressType.addressTypeOther;
        }

        return type;
    }

    /**
     * Same word order and fallback as convertToAddressType, mapped to email types.
     */
    public PersonContactEmailType convertToEmailType() {
        PersonContactEmailType type;

        if (personContactPlace.name.containsStringInAnyLanguage("Casa")) {
            type = PersonContactEmailType.emailTypeHome;
        } else if (personContactPlace.name.containsStringInAnyLanguage("Trabalho")) {
            type = PersonContactEmailType.emailTypeWork;
        } else {
            type = PersonContactEmailType.emailTypeOther;
        }

        return type;
    }

    /**
     * Adds a third test for Telemóvel after the home and work checks, before falling back to
     * phoneTypeOther.
     */
    public PersonContactPhoneType convertToPhoneType() {
        PersonContactPhoneType type;

        if (personContactPlace.name.containsStringInAnyLanguage("Casa")) {
            type = PersonContactPhoneType.phoneTypeHome;
        } else if (personContactPlace.name.containsStringInAnyLanguage("Trabalho")) {
            type = PersonContactPhoneType.phoneTypeWork;
        } else if (personContactPlace.name.containsStringInAnyLanguage("Telemóvel")) {
            type = PersonContactPhoneType.phoneTypeMobile;
        } else {
            type = PersonContactPhoneType.phoneTypeOther;
        }

        return type;
    }

    /**
     * Reads personContactType rather than the place; a name matching none of the three words maps
     * to urlTypeHomepage.
     */
    public PersonContactUrlType convertToUrlType() {
        PersonContactUrlType type;

        if (personContactType.name.containsStringInAnyLanguage("Facebook")) {
            type = PersonContactUrlType.urlTypeFacebook;
        } else if (personContactType.name.containsStringInAnyLanguage("Twitter")) {
            type = PersonContactUrlType.urlTypeTwitter;
        } else if (personContactType.name.containsStringInAnyLanguage("LinkedIn")) {
            type = PersonContactUrlType.urlTypeLinkedin;
        } else {
            type = PersonContactUrlType.urlTypeHomepage;
        }

        return type;
    }
}
