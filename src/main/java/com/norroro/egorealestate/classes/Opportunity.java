/*
 * Models a sales opportunity and converts it to and from JSON. initFromJson sets scalar fields
 * directly and builds each nested entity with a new instance and that type's own initFromJson,
 * passing theApp to those that take it. getAsJsonObject reverses this through each nested
 * getAsJsonObject. Absent keys leave defaults in place and defaults are left out on output, so a
 * value survives a round trip only when it is set.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.TheApplication;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Opportunity {
    /**
     * Written out only when greater than zero, so a zero or negative id reads back as 0.
     */
    public int opportunityId = 0;
    public String name = "";
    public String title = "";
    public EgoApplication application = null;
    public MasterLeadType masterLeadType = null;
    public LeadType leadType = null;
    public Person client = null;
    public Person owner = null;
    public Property property = null;
    public Person assignedUser = null;
    public Date creationDate = null;
    /**
     * A single timeline under the LeadTimeline key, read and written independently of the
     * Timelines list below.
     */
    public LeadTimeline leadTimeline = null;
    /**
     * Like probabilityId, left out of the JSON unless positive.
     */
    public int stageId = 0;
    public String description = "";
    public String preference = "";
    /**
     * Null means the key was absent; an empty array gives an empty list, which is written back as
     * an empty array.
     */
    public ArrayList<LeadTimeline> timelines = null;
    public LeadOrigin leadOrigin = null;
    public LeadSubOrigin leadSubOrigin = null;
    public int probabilityId = 0;
    public ArrayList<Label> labels = null;

    /**
     * Key names shared by reading and writing; changing one alone breaks round trips.
     */
    private static final String kOpportunityId = "OpportunityID";
    private static final String kOpportunityName = "Name";
    private static final String kOpportunityTitle = "Title";
    private static final String kOpportunityApplication = "Application";
    private static final String kOpportunityMasterLeadType = "MasterLeadType";
    private static final String kOpportunityLeadType = "LeadType";
    private static final String kOpportunityClient = "Client";
    private static final String kOpportunityOwner = "Owner";
    private static final String kOpportunityProperty = "Property";
    private static final String kOpportunityAssignedUser = "AssignedUser";
    private static final String kOpportunityCreationDate = "CreationDate";
    private static final String kOpportunityLeadTimeline = "LeadTimeline";
    private static final String kOpportunityStageId = "StageID";
    private static final String kOpportunityDescription = "Description";
    private static final String kOpportunityPreference = "Preference";
    private static final String kOpportunityTimelines = "Timelines";
    private static final String kOpportunityLeadOrigin = "LeadOrigin";
    private static final String kOpportunityLeadSubOrigin = "LeadSubOrigin";
    private static final String kOpportunityProbabilityId = "ProbabilityID";
    private static final String kOpportunityLabels = "Labels";

    public Opportunity() {
        
    }

    /**
     * Applies each present, non-null key; missing keys keep the current field values. An
     * exception, such as a wrong value type, stops at that key and returns false, leaving earlier
     * assignments in place. Nested objects are attached whatever their own initFromJson returns.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;
        
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(kOpportunityId)) {
                    opportunityId = jsonObject.getInt(kOpportunityId);
                }

                if (!jsonObject.isNull(kOpportunityName)) {
                    name = jsonObject.getString(kOpportunityName);
                }

                if (!jsonObject.isNull(kOpportunityTitle)) {
                    title = jsonObject.getString(kOpportunityTitle);
                }

                if (!jsonObject.isNull(kOpportunityApplication)) {
                    application = new EgoApplication();
                    // EgoApplication's initFromJson takes only the JSON, unlike the other nested
                    // types here.
                    application.initFromJson(jsonObject.getJSONObject(kOpportunityApplication));
                }

                if (!jsonObject.isNull(kOpportunityMasterLeadType)) {
                    masterLeadType = new MasterLeadType();
                    masterLeadType.initFromJson(jsonObject.getJSONObject(kOpportunityMasterLeadType), theApp);
                }

                if (!jsonObject.isNull(kOpportunityLeadType)) {
                    leadType = new LeadType();
                    leadType.initFromJson(jsonObject.getJSONObject(kOpportunityLeadType), theApp);
                }

                if (!jsonObject.isNull(kOpportunityClient)) {
                    client = new Person();
                    client.initFromJson(jsonObject.getJSONObject(kOpportunityClient), theApp);
                }

                if (!jsonObject.isNull(kOpportunityOwner)) {
                    owner = new Person();
                    owner.initFromJson(jsonObject.getJSONObject(kOpportunityOwner), theApp);
                }

                if (!jsonObject.isNull(kOpportunityProperty)) {
                    property = new Property();
                    property.initFromJson(jsonObject.getJSONObject(kOpportunityProperty), theApp);
                }

                if (!jsonObject.isNull(kOpportunityAssignedUser)) {
                    assignedUser = new Person();
                    assignedUser.initFromJson(jsonObject.getJSONObject(kOpportunityAssignedUser), theApp);
                }

                if (!jsonObject.isNull(kOpportunityCreationDate)) {
                    creationDate = Utils.getDateFromISOString(jsonObject.getString(kOpportunityCreationDate));
                }

                if (!jsonObject.isNull(kOpportunityLeadTimeline)) {
                    leadTimeline = new LeadTimeline();
                    leadTimeline.initFromJson(jsonObject.getJSONObject(kOpportunityLeadTimeline));
                }

                if (!jsonObject.isNull(kOpportunityStageId)) {
                    stageId = jsonObject.getInt(kOpportunityStageId);
                }

                if (!jsonObject.isNull(kOpportunityDescription)) {
                    description = jsonObject.getString(kOpportunityDescription);
                }

                if (!jsonObject.isNull(kOpportunityPreference)) {
                    preference = jsonObject.getString(kOpportunityPreference);
                }

                // Builds a new list each time, discarding earlier timelines; the order follows the
                // array.
                if (!jsonObject.isNull(kOpportunityTimelines)) {
                    timelines = new ArrayList<LeadTimeline>();
                    JSONArray jsonArrayTimelines = jsonObject.getJSONArray(kOpportunityTimelines);
                    for (int i = 0; i < jsonArrayTimelines.length(); i = i + 1) {
                        // This local shadows the leadTimeline field, so the single timeline read
                        // above is left untouched.
                        LeadTimeline leadTimeline = new LeadTimeline();
                        leadTimeline.initFromJson(jsonArrayTimelines.getJSONObject(i));
                        timelines.add(leadTimeline);
                    }
                }

                if (!jsonObject.isNull(kOpportunityLeadOrigin)) {
                    leadOrigin = new LeadOrigin();
                    leadOrigin.initFromJson(jsonObject.getJSONObject(kOpportunityLeadOrigin), theApp);
                }

                if (!jsonObject.isNull(kOpportunityLeadSubOrigin)) {
                    leadSubOrigin = new LeadSubOrigin();
                    leadSubOrigin.initFromJson(jsonObject.getJSONObject(kOpportunityLeadSubOrigin), theApp);
                }

                if (!jsonObject.isNull(kOpportunityProbabilityId)) {
                    probabilityId = jsonObject.getInt(kOpportunityProbabilityId);
                }

                // Labels are rebuilt the same way as timelines, with each entry given theApp.
                if (!jsonObject.isNull(kOpportunityLabels)) {
                    labels = new ArrayList<Label>();
                    JSONArray jsonArrayLabels = jsonObject.getJSONArray(kOpportunityLabels);
                    for (int i = 0; i < jsonArrayLabels.length(); i = i + 1) {
                        Label label = new Label();
                        label.initFromJson(jsonArrayLabels.getJSONObject(i), theApp);
                        labels.add(label);
                    }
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
     * Writes ids only when positive and strings only when non-empty; Note, by contrast, tests ids
     * for non-zero. For example, stageId 0 or -2 writes no StageID, and reading the result leaves
     * stageId at 0. An exception stops the output at the keys written so far.
     */
    public JSONObject getAsJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (opportunityId > 0) {
                jsonObject.put(kOpportunityId, opportunityId);
            }

            if (!name.isEmpty()) {
                jsonObject.put(kOpportunityName, name);
            }

            if (!title.isEmpty()) {
                jsonObject.put(kOpportunityTitle, title);
            }

            if (application != null) {
                jsonObject.put(kOpportunityApplication, application.getAsJsonObject());
            }

            if (masterLeadType != null) {
                jsonObject.put(kOpportunityMasterLeadType, masterLeadType.getAsJsonObject());
            }

            if (leadType != null) {
                jsonObject.put(kOpportunityLeadType, leadType.getAsJsonObject());
            }

            if (client != null) {
                jsonObject.put(kOpportunityClient, client.getAsJsonObject());
            }

            if (owner != null) {
                jsonObject.put(kOpportunityOwner, owner.getAsJsonObject());
            }

            if (property != null) {
                jsonObject.put(kOpportunityProperty, property.getAsJsonObject());
            }

            if (assignedUser != null) {
                jsonObject.put(kOpportunityAssignedUser, assignedUser.getAsJsonObject());
            }

            if (creationDate != null) {
                jsonObject.put(kOpportunityCreationDate, Utils.getDateAsISOString(creationDate));
            }

            if (leadTimeline != null) {
                jsonObject.put(kOpportunityLeadTimeline, leadTimeline.getAsJsonObject());
            }

            if (stageId > 0) {
                jsonObject.put(kOpportunityStageId, stageId);
            }

            if (!description.isEmpty()) {
                jsonObject.put(kOpportunityDescription, description);
            }

            if (!preference.isEmpty()) {
                jsonObject.put(kOpportunityPreference, preference);
            }

            // A non-null empty list still writes an empty Timelines array.
            if (timelines != null) {
                JSONArray jsonArrayTimelines = new JSONArray();
                for (LeadTimeline leadTimeline : timelines) {
                    jsonArrayTimelines.put(leadTimeline.getAsJsonObject());
                }
                jsonObject.put(kOpportunityTimelines, jsonArrayTimelines);
            }

            if (leadOrigin != null) {
                jsonObject.put(kOpportunityLeadOrigin, leadOrigin.getAsJsonObject());
            }

            if (leadSubOrigin != null) {
                jsonObject.put(kOpportunityLeadSubOrigin, leadSubOrigin.getAsJsonObject());
            }

            if (probabilityId > 0) {
                jsonObject.put(kOpportunityProbabilityId, probabilityId);
            }

            if (labels != null) {
                JSONArray jsonArrayLabels = new JSONArray();
                for (Label label : labels) {
                    jsonArrayLabels.put(label.getAsJsonObject());
                }
                jsonObject.put(kOpportunityLabels, jsonArrayLabels);
            }

        } catch (Exception ex) {
        }

        return jsonObject;
    }

    /**
     * Serializes only the Timelines list, in list order. If timelines is null, the loop throws,
     * the catch absorbs it and an empty array is returned, so callers cannot tell null from empty.
     */
    public JSONArray getTimelinesAsJsonArray() {
        JSONArray jsonArrayTimelines = new JSONArray();

        try {
            for (LeadTimeline leadTimeline : timelines) {
                jsonArrayTimelines.put(leadTimeline.getAsJsonObject());
            }
        } catch (Exception ex) {
        }

        return jsonArrayTimelines;
    }

}
