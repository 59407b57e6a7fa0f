/*
 * Reads a table name and an integer version from a JSON object. initFromJson returns false for
 * null input or a wrongly typed value, keeping any fields already read. Absent or null keys leave
 * the defaults "" and 0.
 */
package com.norroro.egorealestate.classes;

import org.json.JSONObject;

public class MetaVersion {

    public String table;
    public int version;

    public MetaVersion() {
        table = "";
        version = 0;
    }

    public boolean initFromJson(JSONObject jsonObj) {
        boolean success = true;

        if (jsonObj == null) success = false;

        if (success) {
            try {

                if (!jsonObj.isNull(kMetaVersionTable)) {
                    table = jsonObj.getString(kMetaVersionTable);
                }

                if (!jsonObj.isNull(kMetaVersionVersion)) {
                    version = jsonObj.getInt(kMetaVersionVersion);
                }

            } catch (Exception ex) {
                success = false;
            }
        }

        return success;

    }

     // Constants
    private static final String kMetaVersionTable = "Table";
    private static final String kMetaVersionVersion = "Version";

}
