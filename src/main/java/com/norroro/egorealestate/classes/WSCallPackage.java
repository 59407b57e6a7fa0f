/*
 * Builds the JSON envelope for a web service call from five public fields. Each is always written
 * under its key, including empty strings and a zero applicationId.
 */
package com.norroro.egorealestate.classes;

import org.json.JSONObject;

public class WSCallPackage
{
    public String version = "";
    public String method = "";
    public String securityToken = "";
    public int applicationId;
    /**
     * Put as a string value, so a JSON payload stored here travels as quoted text, not as a nested
     * object.
     */
    public String post = "";

    private static final String kWSCallPackageVersion = "Version";
    private static final String kWSCallPackageMethod = "Method";
    private static final String kWSCallPackageSecurityToken = "SecurityToken";
    private static final String kWSCallPackageApplicationId = "ApplicationID";
    private static final String kWSCallPackagePost = "Post";

    /**
     * An exception while building is swallowed, and the partly filled object is returned.
     */
    public JSONObject getForPost()
    {
        JSONObject callPackage = new JSONObject();
        try
        {
            callPackage.put(kWSCallPackageVersion, version);
            callPackage.put(kWSCallPackageMethod, this.method);
            callPackage.put(kWSCallPackageSecurityToken, securityToken);
            callPackage.put(kWSCallPackageApplicationId, applicationId);
            callPackage.put(kWSCallPackagePost, post);
        }
        catch(Exception ex){}
        return callPackage;
    }
}
