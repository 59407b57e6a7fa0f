/*
 * Holds the session from a login response: token, user id and name, the portal permission flag,
 * the application object and a list of per-table metadata versions. The constructor resets the
 * fields, then parses the JSON. isLoggedIn and canPublishPortals read the result. getMetaVersion
 * translates a local Meta* table name into the server's table name so the matching version can be
 * found.
 */
package com.norroro.egorealestate.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login {
	private static final String kLoginSecurityToken = "SecurityToken";
	private static final String kLoginSecurityUserId = "SecurityUserID";
	private static final String kLoginSecurityUserName = "SecurityUserName";
	private static final String kLoginApplication = "Application";
	private static final String kLoginMetaVersions = "MetaVersions";
	private static final String kHasRealestatePortalPermission = "HasRealestatePortalPermission";

	public int securityUserId = 0;
	public String securityUserName;
	public String securityToken;
	public String loginEmail;
	public EgoApplication application = null;
	public ArrayList<MetaVersion> metaVersions = null;
	/**
	 * reset does not touch this flag, so it stays true unless the JSON gives an explicit value.
	 */
	public boolean hasRealestatePortalPermission = true;

	/**
	 * A null argument skips reset and leaves field initialisers in place, so securityUserName and
	 * securityToken stay null. Any parse exception stops parsing and keeps whatever was read
	 * before it. loginEmail is never filled from the JSON.
	 */
	public Login(JSONObject jsonObject) {
		if(jsonObject != null) {
			this.reset();
			try {
				if(!jsonObject.isNull(kLoginSecurityToken))
					this.securityToken = jsonObject.getString(kLoginSecurityToken);
				if(!jsonObject.isNull(kLoginSecurityUserId))
					this.securityUserId = jsonObject.getInt(kLoginSecurityUserId);
				if(!jsonObject.isNull(kLoginSecurityUserName))
					this.securityUserName = jsonObject.getString(kLoginSecurityUserName);
				if(!jsonObject.isNull(kHasRealestatePortalPermission))
					this.hasRealestatePortalPermission = jsonObject.getBoolean(kHasRealestatePortalPermission);

				if(!jsonObject.isNull(kLoginApplication)) {
					this.application = new EgoApplication();
					this.application.initFromJson(jsonObject.getJSONObject(kLoginApplication));
				}
				// Each array element becomes one MetaVersion, kept in array order. getMetaVersion
				// relies on that order when several entries share a table name.
				if(!jsonObject.isNull(kLoginMetaVersions)) {
					this.metaVersions = new ArrayList<MetaVersion>();

					JSONArray jsonArray = jsonObject.getJSONArray(kLoginMetaVersions);
					for(int i = 0; i < jsonArray.length(); i++) {
						MetaVersion mv = new MetaVersion();
						mv.initFromJson(jsonArray.getJSONObject(i));
						this.metaVersions.add(mv);
					}
				}
			} catch(Exception ex) {}
		}
	}

	public boolean canPublishPortals(){
		return this.hasRealestatePortalPermission;
	}

	/**
	 * All three conditions are needed: a non-null, non-empty token and a parsed application.
	 */
	public boolean isLoggedIn() {
		return this.securityToken != null && this.securityToken.compareTo("") != 0 && this.application != null;
	}

	/**
	 * Returns the version of the first list entry whose server table name matches the pair for
	 * tableName. Local names compare case-insensitively. Returns 0 when no list exists, the name
	 * is not one listed here, or no entry matches. MetaConservation and MetaFeature both look up
	 * the server table "Feature".
	 */
	public int getMetaVersion(String tableName) {
		if(this.metaVersions != null) {
			for(MetaVersion mv : this.metaVersions) {
				if(tableName.equalsIgnoreCase("MetaAvailability") && mv.table.equalsIgnoreCase("RealestateStatus"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaBusiness") && mv.table.equalsIgnoreCase("BusinessType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaCivilParish") && mv.table.equalsIgnoreCase("Neighborhood"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaCondition") && mv.table.equalsIgnoreCase("ConditionType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaConservation") && mv.table.equalsIgnoreCase("Feature"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaCountry") && mv.table.equalsIgnoreCase("Country"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaCurrency") && mv.table.equalsIgnoreCase("CurrencyType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaDistrict") && mv.table.equalsIgnoreCase("District"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaFeature") && mv.table.equalsIgnoreCase("Feature"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaFeatureClass") && mv.table.equalsIgnoreCase("FeatureClass"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaFeatureProperty") && mv.table.equalsIgnoreCase("FeatureProperty"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaMasterPropertyType") && mv.table.equalsIgnoreCase("MasterNatureType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaMunicipality") && mv.table.equalsIgnoreCase("Town"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaPropertyType") && mv.table.equalsIgnoreCase("NatureType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaZone") && mv.table.equalsIgnoreCase("Zone"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaMasterLeadType") && mv.table.equalsIgnoreCase("MasterLeadType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaLeadType") && mv.table.equalsIgnoreCase("LeadType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaPersonContactType") && mv.table.equalsIgnoreCase("PersonContactType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaPersonContactPlace") && mv.table.equalsIgnoreCase("PersonContactPlace"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaEventStatus") && mv.table.equalsIgnoreCase("EventStatus"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaEventType") && mv.table.equalsIgnoreCase("EventType"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaLeadOrigin") && mv.table.equalsIgnoreCase("LeadOrigin"))
					return mv.version;
				else if(tableName.equalsIgnoreCase("MetaLeadSubOrigin") && mv.table.equalsIgnoreCase("LeadSubOrigin"))
					return mv.version;
			}
		}
		return 0;
	}

	/**
	 * Empty strings rather than null let later compareTo and isEmpty style checks run without null
	 * guards.
	 */
	private void reset() {
		this.securityUserId = 0;
		this.securityUserName = "";
		this.securityToken = "";
		this.loginEmail = "";
		this.application = null;
		this.metaVersions = null;
	}
}
