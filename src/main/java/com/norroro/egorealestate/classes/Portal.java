/*
 * Holds one portal entry: its id, accepted countries, several flags, a limit, logo URL, name,
 * priority, a select-if portal id and a published-properties count. These are filled from JSON and
 * serialised back to JSON. When incoming JSON lacks a name and a user is logged in, initFromJson
 * copies the name and logo from the matching entry in theApp.login.application.portals. compareTo
 * orders portals by ascending priority, so sorting a list puts low priorities first.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.TheApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Portal implements Comparable<Portal>
{
    public int portalId = 0;
    public ArrayList<String> acceptedCountries = null;
    public boolean isActive = false;
    public boolean isSelectable = false;
    public boolean isDefault = false;
    /**
     * Defaults to hidden until the JSON says otherwise, unlike the other flags, which default to
     * false.
     */
    public boolean isHidden = true;
    /**
     * -1 marks the limit as unset, and publishedProperties below works the same way.
     * getAsJsonObject writes them only when they are zero or more, so 0 is still sent.
     */
    public int limit = -1;
    public String logoUrl = "";
    public String name = "";
    public int priority = 0;
    public boolean isPrivate = false;
    public int selectIfPortalId = 0;
    public int publishedProperties = -1;

    private static final String kPortalId = "PortalID";
    private static final String kPortalAcceptedCountries = "AcceptedCountries";
    private static final String kPortalIsActive = "IsActive";
    private static final String kPortalIsDefault = "IsDefault";
    private static final String kPortalIsHidden = "IsHidden";
    private static final String kPortalLimit = "Limit";
    private static final String kPortalLogoURL = "LogoURL";
    private static final String kPortalName = "Name";
    private static final String kPortalIsSelectable = "IsSelectable";
    private static final String kPortalPriority = "Priority";
    private static final String kPortalIsPrivate = "IsPrivate";
    private static final String kPortalSelectIfPortalId = "SelectIfPortalID";
    private static final String kPortalPublishedProperties = "PublishedProperties";

    /**
     * Returns true when parsing raised no exception and false for a null object. Keys that are
     * absent or JSON null keep the field defaults, and a wrongly typed value stops parsing at that
     * key and returns false.
     */
    public boolean initFromJson(JSONObject portalJson, TheApplication theApp)
    {
        boolean result = false;
        if (portalJson != null)
        {
            try
            {
                if(!portalJson.isNull(kPortalId)) portalId = (portalJson.getInt(kPortalId));
                if(!portalJson.isNull(kPortalAcceptedCountries)) {
                    // A present AcceptedCountries key replaces the list with a new one, even when
                    // the array is empty. An absent key leaves the list as it was, null by
                    // default.
                    acceptedCountries = new ArrayList<>();
                    JSONArray acceptedCountriesJson = portalJson.getJSONArray(kPortalAcceptedCountries);
                    for (int i = 0; i < acceptedCountriesJson.length(); i++) {
                        acceptedCountries.add(acceptedCountriesJson.getString(i));
                    }
                }
                if(!portalJson.isNull(kPortalIsActive)) isActive = (portalJson.getBoolean(kPortalIsActive));
                if(!portalJson.isNull(kPortalIsSelectable)) isSelectable = (portalJson.getBoolean(kPortalIsSelectable));
                if(!portalJson.isNull(kPortalIsDefault)) isDefault = (portalJson.getBoolean(kPortalIsDefault));
                if(!portalJson.isNull(kPortalIsHidden)) isHidden = (portalJson.getBoolean(kPortalIsHidden));
                if(!portalJson.isNull(kPortalLimit)) limit = (portalJson.getInt(kPortalLimit));
                if(!portalJson.isNull(kPortalLogoURL)) logoUrl = (portalJson.getString(kPortalLogoURL));
                if(!portalJson.isNull(kPortalName)) name = (portalJson.getString(kPortalName));
                if(!portalJson.isNull(kPortalPriority)) priority = (portalJson.getInt(kPortalPriority));
                if(!portalJson.isNull(kPortalIsPrivate)) isPrivate = (portalJson.getBoolean(kPortalIsPrivate));
                if(!portalJson.isNull(kPortalSelectIfPortalId)) selectIfPortalId = (portalJson.getInt(kPortalSelectIfPortalId));
                if(!portalJson.isNull(kPortalPublishedProperties)) publishedProperties = (portalJson.getInt(kPortalPublishedProperties));

                // Example: JSON {"PortalID": 7} with no Name leaves the name empty. For a
                // logged-in user, the first cached portal with portalId 7 then supplies name and
                // logoUrl, overwriting any LogoURL from the JSON. With no match, both stay as
                // parsed.
                if((name == null || name.isEmpty()) && (theApp != null && theApp.login != null && theApp.login.isLoggedIn()))
                {
                    for(Portal portal : theApp.login.application.portals)
                    {
                        if(portal.portalId == portalId)
                        {
                            name = portal.name;
                            logoUrl = portal.logoUrl;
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
            // portalId, priority and selectIfPortalId go out only when positive, while the five
            // flags are always written.
            if(portalId > 0) json.put(kPortalId, portalId);
            // A null list omits the key, while an empty list writes an empty array, so the two
            // cases stay distinguishable.
            if(acceptedCountries != null)
            {
                JSONArray array = new JSONArray();
                for (String country : acceptedCountries) array.put(country);
                json.put(kPortalAcceptedCountries, array);
            }
            json.put(kPortalIsActive, isActive);
            json.put(kPortalIsSelectable, isSelectable);
            json.put(kPortalIsDefault, isDefault);
            json.put(kPortalIsHidden, isHidden);
            json.put(kPortalIsPrivate, isPrivate);
            if(limit >= 0) json.put(kPortalLimit, limit);
            if(!logoUrl.isEmpty()) json.put(kPortalLogoURL, logoUrl);
            if(!name.isEmpty()) json.put(kPortalName, name);
            if(priority > 0) json.put(kPortalPriority, priority);
            if(selectIfPortalId > 0) json.put(kPortalSelectIfPortalId, selectIfPortalId);
            if(publishedProperties >= 0) json.put(kPortalPublishedProperties, publishedProperties);
        }
        catch(Exception ex){}
        return json;
    }

    @Override
    public int compareTo(Portal another)
    {
        if(another != null)
        {
            if(priority == another.priority) return 0;
            else if(priority <= another.priority) return -1;
            else return 1;
        }
        else
        {
            return 0;
        }
    }
}
