/*
 * Holds a label with an id, a name, an object type and three flags, reads and writes it as JSON,
 * and orders labels by name through Comparable. When the JSON carries no name, initFromJson fills
 * name and isSystem from the logged-in application's label list, matching on both labelId and
 * objectTypeId.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.TheApplication;

import org.json.JSONObject;

public class Label implements Comparable<Label> {

    public int labelId;
    public String name;
    public boolean isAdvertise;
    public boolean isPublic;
    public boolean isSystem;
    public int objectTypeId;


    // Contract Keys
    private static final String kLabelId = "LabelID";
    private static final String kLabelName = "Name";
    private static final String kLabelIsAdvertise = "IsAdvertise";
    private static final String kLabelIsPublic = "IsPublic";
    private static final String kLabelIsSystem = "IsSystem";
    private static final String kLabelObjectTypeId = "ObjectTypeID";

    /**
     * name starts as an empty string rather than null; getAsJsonObject calls name.isEmpty() with
     * no null check, so name must stay non-null there.
     */
    public Label() {
        labelId = 0;
        name = "";
        isAdvertise = false;
        isPublic = false;
        isSystem = false;
        objectTypeId = 0;
    }




    /**
     * Missing or JSON-null keys keep the constructor defaults or earlier values. A Name that is
     * present but empty also triggers the lookup below.
     */
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        boolean success = false;

        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull(kLabelId)) {
                    labelId = jsonObject.getInt(kLabelId);
                }

                if (!jsonObject.isNull(kLabelName)) {
                    name = jsonObject.getString(kLabelName);
                }

                if (!jsonObject.isNull(kLabelIsAdvertise)) {
                    isAdvertise = jsonObject.getBoolean(kLabelIsAdvertise);
                }

                if (!jsonObject.isNull(kLabelIsPublic)) {
                    isPublic = jsonObject.getBoolean(kLabelIsPublic);
                }

                if (!jsonObject.isNull(kLabelIsSystem)) {
                    isSystem = jsonObject.getBoolean(kLabelIsSystem);
                }

                if (!jsonObject.isNull(kLabelObjectTypeId)) {
                    objectTypeId = jsonObject.getInt(kLabelObjectTypeId);
                }

                // Name and Is System may not be in the json
                if (((name == null) || (name.isEmpty()))
                    && (theApp != null)
                    && (theApp.login != null)
                    && (theApp.login.isLoggedIn())) {

                    // The first label matching both ids wins. With no match, name stays empty and
                    // isSystem keeps what the JSON gave. For example, JSON with only LabelID 5 and
                    // ObjectTypeID 2 takes the name and isSystem of the cached label 5 of type 2.
                    for (Label label : theApp.login.application.labels) {
                        if ((label.labelId == labelId) && (label.objectTypeId == objectTypeId)) {
                            name = label.name;
                            isSystem = label.isSystem;
                            break;
                        }
                    }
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




    public String getAsJson() {
        // Convert to json object
        JSONObject jsonObject = getAsJsonObject();

        // Convert json object to string and return
        return jsonObject.toString();
    }





    /**
     * Omits a non-positive id or object type and an empty name; the three booleans are always
     * written.
     */
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();

        try {

            // Label id
            if (labelId > 0) {
                result.put(kLabelId, labelId);
            }

            // Name
            if (!name.isEmpty()) {
                result.put(kLabelName, name);
            }

            // Booleans
            result.put(kLabelIsAdvertise, isAdvertise);
            result.put(kLabelIsPublic, isPublic);
            result.put(kLabelIsSystem, isSystem);

            // Object type id
            if (objectTypeId > 0) {
                result.put(kLabelObjectTypeId, objectTypeId);
            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Orders by name with String.compareTo, which is case-sensitive, and returns 0 when the other
     * label or its name is null.
     */
    @Override
    public int compareTo(Label otherLabel) {
        int result = 0;
        if ((otherLabel != null) && (otherLabel.name != null)) {
            result = name.compareTo(otherLabel.name);
        }
        return result;
    }

}
