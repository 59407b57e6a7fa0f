/*
 * Holds a role as an id and a multilingual name, parsed from JSON and written back to JSON, with
 * no database access.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.TheApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Role
{
    public int roleId = 0;
    public MLSString name = null;

    private static final String kRoleId = "RoleID";
    private static final String kRoleName = "Name";

    /**
     * Returns true unless parsing throws, and false for a null object. When no usable name arrives
     * and a user is logged in, it copies the name of the first role with the same id from
     * theApp.login.application.roles. With no match, the name is left as it was.
     */
    public boolean initFromJson(JSONObject roleJson, TheApplication theApp)
    {
        boolean result = false;
        if (roleJson != null)
        {
            try
            {
                if(!roleJson.isNull(kRoleId)) roleId = (roleJson.getInt(kRoleId));
                if(!roleJson.isNull(kRoleName)) {
                    JSONArray propertyNameJson = roleJson.getJSONArray(kRoleName);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < propertyNameJson.length(); i++) {
                        names.add(propertyNameJson.getString(i));
                    }
                    name = new MLSString(names);
                }
                if((name == null || name.isEmpty()) && (theApp != null && theApp.login != null && theApp.login.isLoggedIn()))
                {
                    for(Role role : theApp.login.application.roles)
                    {
                        if(role.roleId == roleId)
                        {
                            name = role.name;
                            break;
                        }
                    }
                }
                result = true;
            }
            catch (Exception ex){ result = false; }
        }

        return result;
    }

    public String getAsJson()
    {
        return getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            // The id is omitted unless positive, and the name unless non-null.
            if(roleId > 0) json.put(kRoleId, roleId);
            if(name != null) json.put(kRoleName, name.getAsJsonArray());
        }
        catch(Exception ex){}
        return json;
    }
}
