/*
 * Holds one lead as it is parsed from, and written back to, a JSON object whose keys are the
 * constants below. initFromJson fills the fields and builds each nested object through that
 * object's own initFromJson, passing the same application instance. It then uses the context to
 * give placeholder text to linked records that came with an id but no name. getAsJsonObject walks
 * the same fields in the same order and writes only those that hold a value, so a round trip drops
 * zero ids, empty strings and null references.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.jdframework.Utils;

import java.util.Date;

import org.json.JSONObject;

public class Lead {
    public int leadId = 0;
    public String name = "";
    public String title = "";
    /**
     * Nested objects stay null until their key is present, so callers must null-check them before
     * use.
     */
    public EgoApplication application = null;
    public LeadType leadType = null;
    public Person client = null;
    public Property property = null;
    public Person assignedUser = null;
    public Date creationDate = null;
    public String observations = "";
    public String preference = "";
    public LeadOrigin leadOrigin = null;
    public LeadSubOrigin leadSubOrigin = null;

    /**
     * These key names are shared by parsing and serialization, so renaming one changes both the
     * accepted input and the produced output.
     */
    private static final String kLeadId = "LeadID";
    private static final String kLeadName = "Name";
    private static final String kLeadTitle = "Title";
    private static final String kLeadApplication = "Application";
    private static final String kLeadLeadType = "LeadType";
    private static final String kLeadClient = "Client";
    private static final String kLeadProperty = "Property";
    private static final String kLeadAssignedUser = "AssignedUser";
    private static final String kLeadCreationDate = "CreationDate";
    private static final String kLeadObservations = "Observations";
    private static final String kLeadPreference = "Preference";
    private static final String kLeadLeadOrigin = "LeadOrigin";
    private static final String kLeadLeadSubOrigin = "LeadSubOrigin";

    public Lead() { }

    /**
     * Returns false for a null object, or when any read throws, for example a key holding a value
     * of the wrong type. Fields set before the failure keep their new values and the rest keep
     * their defaults. A null context only skips the placeholder step.
     */
    public boolean initFromJson(JSONObject myJson, Context context, TheApplication theApp) {
        boolean result = false;

        if (myJson != null) {
            try {
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // the field at its default.
                if (!myJson.isNull(kLeadId)) { leadId = myJson.getInt(kLeadId); }
                if (!myJson.isNull(kLeadName)) { name = myJson.getString(kLeadName); }
                if (!myJson.isNull(kLeadTitle)) { title = myJson.getString(kLeadTitle); }
                if (!myJson.isNull(kLeadApplication)) {
                    // The nested object is attached before its own initFromJson runs, and that
                    // call's boolean is not checked, so a partly parsed child is still kept.
                    application = new EgoApplication();
                    application.initFromJson(myJson.getJSONObject(kLeadApplication));
                }
                if (!myJson.isNull(kLeadLeadType)) {
                    leadType = new LeadType();
                    leadType.initFromJson(myJson.getJSONObject(kLeadLeadType), theApp);
                }
                if (!myJson.isNull(kLeadClient)) {
                    client = new Person();
                    client.initFromJson(myJson.getJSONObject(kLeadClient), theApp);
                }
                if (!myJson.isNull(kLeadProperty)) {
                    property = new Property();
                    property.initFromJson(myJson.getJSONObject(kLeadProperty), theApp);
                }
                if (!myJson.isNull(kLeadAssignedUser)) {
                    assignedUser = new Person();
                    assignedUser.initFromJson(myJson.getJSONObject(kLeadAssignedUser), theApp);
                }
                if (!myJson.isNull(kLeadCreationDate)) {
                    // Text is turned into a Date by Utils.getDateFromISOString. getAsJsonObject
                    // uses the matching Utils.getDateAsISOString.
                    creationDate = Utils.getDateFromISOString(myJson.getString(kLeadCreationDate));
                }
                if (!myJson.isNull(kLeadObservations)) { observations = myJson.getString(kLeadObservations); }
                if (!myJson.isNull(kLeadPreference)) { preference = myJson.getString(kLeadPreference); }
                if (!myJson.isNull(kLeadLeadOrigin)) {
                    leadOrigin = new LeadOrigin();
                    leadOrigin.initFromJson(myJson.getJSONObject(kLeadLeadOrigin), theApp);
                }
                if (!myJson.isNull(kLeadLeadSubOrigin)) {
                    leadSubOrigin = new LeadSubOrigin();
                    leadSubOrigin.initFromJson(myJson.getJSONObject(kLeadLeadSubOrigin), theApp);
                }

                // A client with an id above zero but an empty name gets the localized
                // STR_NoPermission string as its name; an id of 0 is left untouched. These checks
                // run after all keys are read because they need the finished nested objects.
                if ((client != null) && (client.personId > 0) && (client.name.isEmpty()) && (context != null)) {
                    client.name = context.getResources().getString(R.string.STR_NoPermission);
                }

                if ((assignedUser != null) && (assignedUser.personId > 0) && (assignedUser.name.isEmpty()) && (context != null)) {
                    assignedUser.name = context.getResources().getString(R.string.STR_NoPermission);
                }

                // For a property, the placeholder goes into the reference field rather than a
                // name.
                if ((property != null) && (property.propertyId > 0) && (property.reference.isEmpty()) && (context != null)) {
                    property.reference = context.getResources().getString(R.string.STR_NoPermission);
                }

                result = true;
            } catch (Exception ignored) { }
        }

        return result;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {
            // Each field is written only when it differs from its default, so a new Lead with
            // nothing set serializes to {}.
            if (leadId > 0) { result.put(kLeadId, leadId); }
            if (!name.isEmpty()) { result.put(kLeadName, name); }
            if (!title.isEmpty()) { result.put(kLeadTitle, title); }
            if (application != null) { result.put(kLeadApplication, application.getAsJsonObject()); }
            if (leadType != null) { result.put(kLeadLeadType, leadType.getAsJsonObject()); }
            if (client != null) { result.put(kLeadClient, client.getAsJsonObject()); }
            if (property != null) { result.put(kLeadProperty, property.getAsJsonObject()); }
            if (assignedUser != null) { result.put(kLeadAssignedUser, assignedUser.getAsJsonObject()); }
            if (creationDate != null) { result.put(kLeadCreationDate, Utils.getDateAsISOString(creationDate)); }
            if (!observations.isEmpty()) { result.put(kLeadObservations, observations); }
            if (!preference.isEmpty()) { result.put(kLeadPreference, preference); }
            if (leadOrigin != null) { result.put(kLeadLeadOrigin, leadOrigin.getAsJsonObject()); }
            if (leadSubOrigin != null) { result.put(kLeadLeadSubOrigin, leadSubOrigin.getAsJsonObject()); }
        } catch (Exception ignored) { }

        // If a put throws, the remaining fields are skipped but the object built so far is still
        // returned.
        return result;
    }
}
