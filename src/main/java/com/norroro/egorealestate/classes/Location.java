/*
 * Maps one place in a five-level hierarchy (country, district, municipality, civil parish, zone)
 * between a server JSON shape, the local Meta* lookup tables and back again. initFromJson reads
 * flat fields and nested parent locations, and getAsJsonObject writes them back out, leaving out
 * defaults so a round trip stays stable. initFromDatabase fills only the id, level, name and
 * coordinates from the table chosen by level. createInDatabase inserts the same values into that
 * level's table, linking the row to its parent's id.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.LocationLevel;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;

import java.util.Locale;

import org.json.JSONObject;

public class Location {
	/**
	 * Defaults double as "unset" markers: getAsJsonObject skips a field while it still holds 0, ""
	 * or -1.
	 */
	public int locationId = 0;
	public String address = "";
	public double latitude = 0;
	public double longitude = 0;
	public String name = "";
	public String zipCode = "";
	public int locationLevelId = -1;
	/**
	 * Each nested Location holds the ancestor at that level, or this place itself when it sits at
	 * that level and the JSON gave no matching child.
	 */
	public Location country = null;
	public Location district = null;
	public Location municipality = null;
	public Location civilParish = null;
	public Location zone = null;

	private static final String kLocationId = "LocationID";
	private static final String kLocationAddress = "Address";
	private static final String kLocationLatitude = "Latitude";
	private static final String kLocationLongitude = "Longitude";
	private static final String kLocationName = "Name";
	private static final String kLocationZipCode = "ZipCode";
	private static final String kLocationLocationLevelId = "LocationLevelID";
	private static final String kLocationCountry = "Country";
	private static final String kLocationDistrict = "District";
	private static final String kLocationMunicipality = "Municipality";
	private static final String kLocationCivilParish = "CivilParish";
	private static final String kLocationZone = "Zone";

	public Location() {
	}

	/**
	 * Returns true only when every read succeeds. An exception mid-way returns false but leaves
	 * earlier fields already assigned. Results of the nested initFromJson calls are ignored, so a
	 * malformed parent object still yields true here.
	 */
	public boolean initFromJson(JSONObject json) {
		boolean result = false;

		if(json != null) {
			try {
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case keeps the field's default.
				if(!json.isNull(kLocationId))
					this.locationId = json.getInt(kLocationId);
				if(!json.isNull(kLocationAddress))
					this.address = json.getString(kLocationAddress);
				if(!json.isNull(kLocationLatitude))
					this.latitude = json.getDouble(kLocationLatitude);
				if(!json.isNull(kLocationLongitude))
					this.longitude = json.getDouble(kLocationLongitude);
				if(!json.isNull(kLocationName))
					this.name = json.getString(kLocationName);
				if(!json.isNull(kLocationZipCode))
					this.zipCode = json.getString(kLocationZipCode);
				if(!json.isNull(kLocationLocationLevelId))
					this.locationLevelId = json.getInt(kLocationLocationLevelId);

				if(!json.isNull(kLocationCountry)) {
					this.country = new Location();
					this.country.initFromJson(json.getJSONObject(kLocationCountry));
				}
				if(!json.isNull(kLocationDistrict)) {
					this.district = new Location();
					this.district.initFromJson(json.getJSONObject(kLocationDistrict));
				}
				if(!json.isNull(kLocationMunicipality)) {
					this.municipality = new Location();
					this.municipality.initFromJson(json.getJSONObject(kLocationMunicipality));
				}
				if(!json.isNull(kLocationCivilParish)) {
					this.civilParish = new Location();
					this.civilParish.initFromJson(json.getJSONObject(kLocationCivilParish));
				}
				if(!json.isNull(kLocationZone)) {
					this.zone = new Location();
					this.zone.initFromJson(json.getJSONObject(kLocationZone));
				}

				// Makes the slot for this place's own level point at a copy of itself, carrying
				// only id and name. Example: level district, id 12, no "District" key gives
				// district = {locationId 12, name copied}. Later code such as createInDatabase can
				// then read any level's slot without special-casing. Only one branch runs, and
				// only when that slot is still empty.
				if(this.locationLevelId == LocationLevel.levelCountry.getValue() && this.country == null) {
					this.country = new Location();
					this.country.locationId = this.locationId;
					this.country.name = this.name;
				} else if(this.locationLevelId == LocationLevel.levelDistrict.getValue() && this.district == null) {
					this.district = new Location();
					this.district.locationId = this.locationId;
					this.district.name = this.name;
				} else if(this.locationLevelId == LocationLevel.levelMunicipality.getValue() && this.municipality == null) {
					this.municipality = new Location();
					this.municipality.locationId = this.locationId;
					this.municipality.name = this.name;
				} else if(this.locationLevelId == LocationLevel.levelCivilParish.getValue() && this.civilParish == null) {
					this.civilParish = new Location();
					this.civilParish.locationId = this.locationId;
					this.civilParish.name = this.name;
				} else if(this.locationLevelId == LocationLevel.levelZone.getValue() && this.zone == null) {
					this.zone = new Location();
					this.zone.locationId = this.locationId;
					this.zone.name = this.name;
				}

				result = true;
			} catch(Exception ex) {}
		}

		return result;
	}

	/**
	 * Returns false, leaving this object untouched, when context is null or the query finds no
	 * row. On success the fields that this table lacks (address, zip code, parents) keep their
	 * current values.
	 */
	public boolean initFromDatabase(int locationId, LocationLevel locationLevel, Context context) {
		boolean result = false;
		if(context != null) {
			String tableName = "";
			switch(locationLevel) {
				case levelCountry:
					tableName = "MetaCountry";
					break;
				case levelDistrict:
					tableName = "MetaDistrict";
					break;
				case levelMunicipality:
					tableName = "MetaMunicipality";
					break;
				case levelCivilParish:
					tableName = "MetaCivilParish";
					break;
				case levelZone:
					tableName = "MetaZone";
					break;
			}
			SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
			// %d formats the id as an integer, and Locale.US keeps the digits ASCII. Values are
			// read by column position in the order of this SELECT.
			if(sql.executeQuery(String.format(Locale.US, "SELECT LocName, GpsLatitude, GpsLongitude FROM %s WHERE EgoID = %d", tableName, locationId)) && sql.hasRecords()) {
				this.locationId = locationId;
				this.locationLevelId = locationLevel.getValue();
				this.name = sql.getValueAsString(0);
				this.latitude = sql.getValueAsDouble(1);
				this.longitude = sql.getValueAsDouble(2);
				sql.closeConnection();
				result = true;
			} else {
				sql.closeConnection();
			}
		}
		return result;
	}

	public String getAsJson() {
		return this.getAsJsonObject().toString();
	}

	/**
	 * Uses the same keys as initFromJson, so its output can be parsed back. A latitude or
	 * longitude of exactly 0 is omitted and therefore reads back as 0 again. Parents are
	 * serialised recursively through their own getAsJsonObject.
	 */
	public JSONObject getAsJsonObject() {
		JSONObject result = new JSONObject();

		try
		{
			if (this.locationId > 0)
				result.put(kLocationId, this.locationId);

			if (!this.address.isEmpty())
				result.put(kLocationAddress, this.address);

			if (this.latitude != 0)
				result.put(kLocationLatitude, this.latitude);

			if (this.longitude != 0)
				result.put(kLocationLongitude, this.longitude);

			if (!this.name.isEmpty())
				result.put(kLocationName, this.name);

			if (!this.zipCode.isEmpty())
				result.put(kLocationZipCode, this.zipCode);

			if (this.locationLevelId > -1)
				result.put(kLocationLocationLevelId, this.locationLevelId);

			if (this.country != null)
				result.put(kLocationCountry, this.country.getAsJsonObject());

			if (this.district != null)
				result.put(kLocationDistrict, this.district.getAsJsonObject());

			if (this.municipality != null)
				result.put(kLocationMunicipality, this.municipality.getAsJsonObject());

			if (this.civilParish != null)
				result.put(kLocationCivilParish, this.civilParish.getAsJsonObject());

			if (this.zone != null)
				result.put(kLocationZone, this.zone.getAsJsonObject());
		} catch (Exception ex) {}

		return result;
	}



	/**
	 * parentId, when above 0, is written to the parent-link column ahead of any nested parent
	 * object. Returns false when context is null, the level matches none of the five tables, the
	 * database cannot be opened, or any SQL step throws.
	 */
	public boolean createInDatabase(Context context, int parentId) {
		boolean result = false;
		if(context == null)
			return false;
		String sqlVal = "";
		// The country table has four columns, so its statement has no fifth placeholder. Every
		// other level adds the foreign key to the level directly above it.
		if(this.locationLevelId == LocationLevel.levelCountry.getValue())
			sqlVal = "INSERT INTO MetaCountry (EgoID, LocName, GpsLatitude, GpsLongitude) VALUES (?, ?, ?, ?)";
		else if(this.locationLevelId == LocationLevel.levelDistrict.getValue())
			sqlVal = "INSERT INTO MetaDistrict (EgoID, LocName, GpsLatitude, GpsLongitude, MetaCountryID) VALUES (?, ?, ?, ?, ?)";
		else if(this.locationLevelId == LocationLevel.levelMunicipality.getValue())
			sqlVal = "INSERT INTO MetaMunicipality (EgoID, LocName, GpsLatitude, GpsLongitude, MetaDistrictID) VALUES (?, ?, ?, ?, ?)";
		else if(this.locationLevelId == LocationLevel.levelCivilParish.getValue())
			sqlVal = "INSERT INTO MetaCivilParish (EgoID, LocName, GpsLatitude, GpsLongitude, MetaMunicipalityID) VALUES (?, ?, ?, ?, ?)";
		else if(this.locationLevelId == LocationLevel.levelZone.getValue())
			sqlVal = "INSERT INTO MetaZone (EgoID, LocName, GpsLatitude, GpsLongitude, MetaCivilParishID) VALUES (?, ?, ?, ?, ?)";
		else
			return false;


		result = true;
		SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
		SQLiteDatabase db = sql.getDatabase();
		if(db == null) {
			sql.closeConnection();
			return false;
		}

		// create record
		SQLiteStatement ins = null;
		try {
			db.beginTransaction();

			ins = db.compileStatement(sqlVal);
			ins.bindLong(1, this.locationId);
			ins.bindString(2, this.name);
			ins.bindDouble(3, this.latitude);
			ins.bindDouble(4, this.longitude);
			// Picks the parent id for placeholder 5. Country never reaches a bind here, because
			// the first branch excludes it and the others each need a lower level. Example:
			// municipality, parentId 0, district.locationId 7 binds 7 to MetaDistrictID. If no
			// branch matches, the placeholder stays unbound, and SQLite inserts NULL for it.
			if(parentId > 0 && this.locationLevelId != LocationLevel.levelCountry.getValue()) {
				ins.bindLong(5, parentId);
			} else if(this.locationLevelId == LocationLevel.levelDistrict.getValue() && this.country != null) {
				ins.bindLong(5, this.country.locationId);
			} else if(this.locationLevelId == LocationLevel.levelMunicipality.getValue() && this.district != null) {
				ins.bindLong(5, this.district.locationId);
			} else if(this.locationLevelId == LocationLevel.levelCivilParish.getValue() && this.municipality != null) {
				ins.bindLong(5, this.municipality.locationId);
			} else if(this.locationLevelId == LocationLevel.levelZone.getValue() && this.civilParish != null) {
				ins.bindLong(5, this.civilParish.locationId);
			}

			ins.executeInsert();
			// Without this mark, endTransaction below rolls the insert back. The catch path skips
			// it for that reason.
			db.setTransactionSuccessful();
		} catch(Exception e) {
			result = false;
		}

		// end transaction
		try {
			// Always runs, so the statement, transaction and connection get closed whether or not
			// the insert succeeded.
			if (ins != null) ins.close();
			db.endTransaction();
			sql.closeConnection();
		} catch(Exception e) {
			result = false;
		}
		return result;
	}
}
