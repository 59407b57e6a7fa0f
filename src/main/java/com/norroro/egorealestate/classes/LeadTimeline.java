/*
 * Holds a lead timeline entry as an id and a multilingual name, and converts between that pair and
 * a JSON object. Unlike the other lead metadata classes, it has no database or metadata-worker
 * fallback, so the name stays null unless the JSON carries it.
 */
package com.norroro.egorealestate.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadTimeline {
    public int leadTimelineId = 0;
    public MLSString name = null;

    private static final String kLeadTimelineId = "LeadTimelineID";
    private static final String kLeadTimelineName = "Name";

    public LeadTimeline() { }

    //region SERIALIZACIÓ
    public boolean initFromJson(JSONObject myJson) {
        // Returns false only for a null object or a read that throws. An object with neither key
        // still returns true and keeps the defaults.
        boolean result = false;

        if (myJson != null) {
            try {
                if (!myJson.isNull(kLeadTimelineId)) { leadTimelineId = myJson.getInt(kLeadTimelineId); }
                if (!myJson.isNull(kLeadTimelineName)) {
                    JSONArray myJsonName = myJson.getJSONArray(kLeadTimelineName);

                    ArrayList<String> finalNames = new ArrayList<>();
                    for (int i=0; i<myJsonName.length(); i++) { finalNames.add(myJsonName.getString(i)); }
                    name = new MLSString(finalNames);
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
            // A zero id is left out, matching the default that initFromJson keeps when the key is
            // missing.
            if (leadTimelineId > 0) { result.put(kLeadTimelineId, leadTimelineId); }
            if (name != null) { result.put(kLeadTimelineName, name.getAsJsonArray()); }
        } catch (Exception ignored) { }

        return result;
    }
    //endregion
}
