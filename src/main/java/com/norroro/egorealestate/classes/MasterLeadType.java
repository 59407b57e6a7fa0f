/*
 * Maps a master lead type: an id plus a multilingual name. JSON input supplies the name as an
 * array of tagged strings. When that array is missing or empty, the name is looked up through the
 * application's metadata worker. The local MetaMasterLeadType table stores the name as the JSON
 * array text that createInDatabase writes, and initFromDatabase parses that text back into an
 * MLSString.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterLeadType {
	public int masterLeadTypeId = 0;
	public MLSString name = null;

	private static final String kMasterLeadTypeId = "MasterLeadTypeID";
	private static final String kMasterLeadTypeName = "Name";

	public MasterLeadType() {
	}

	/**
	 * theApp may be null, in which case no fallback lookup is made and name can stay null. Returns
	 * false only when json is null or a read throws.
	 */
	public boolean initFromJson(JSONObject json, TheApplication theApp) {
		boolean result = false;
		if(json != null) {
			try {
				if(!json.isNull(kMasterLeadTypeId))
					this.masterLeadTypeId = json.getInt(kMasterLeadTypeId);
				if(!json.isNull(kMasterLeadTypeName)) {
					JSONArray jsonArray = json.getJSONArray(kMasterLeadTypeName);
					ArrayList<String> arrayList = new ArrayList<String>();
					for(int i = 0; i < jsonArray.length(); i++) {
						arrayList.add(jsonArray.getString(i));
					}
					this.name = new MLSString(arrayList);
				}

				// The fallback runs after the id is read, since the lookup is keyed by
				// masterLeadTypeId.
				if((this.name == null || this.name.isEmpty()) && theApp != null && theApp.metaDataWorker != null) {
					this.name = theApp.metaDataWorker.getMasterLeadTypeName(this.masterLeadTypeId);
				}

				result = true;
			} catch(Exception ex) {}
		}

		return result;
	}

	/**
	 * The id is set before the name is parsed. A stored value that is not a JSON array returns
	 * false, yet it leaves masterLeadTypeId updated.
	 */
	public boolean initFromDatabase(int masterLeadTypeId, Context context) {
		boolean result = false;
		if(context != null) {
			SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
			String sqlVal = String.format(Locale.US, "SELECT NameMLS FROM MetaMasterLeadType WHERE EgoID = %d", masterLeadTypeId);
			if(sql.executeQuery(sqlVal) && sql.hasRecords()) {
				this.masterLeadTypeId = masterLeadTypeId;
				result = true;

				try {
					JSONArray jsonArray = new JSONArray(sql.getValueAsString(0));
					this.name = new MLSString(jsonArray);
				} catch(Exception ex) {
					result = false;
				}
				sql.closeConnection();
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
	 * The name is nested as a JSON array, not as the string that getAsJson returns, which matches
	 * what initFromJson expects.
	 */
	public JSONObject getAsJsonObject() {
		JSONObject result = new JSONObject();

		try {
			if(this.masterLeadTypeId > 0)
				result.put(kMasterLeadTypeId, this.masterLeadTypeId);
			if(this.name != null)
				result.put(kMasterLeadTypeName, this.name.getAsJsonArray());
		} catch(Exception ex) {}

		return result;
	}

	/**
	 * A null name makes the bind throw, and the catch returns false. Because
	 * setTransactionSuccessful is then skipped, endTransaction rolls the insert back.
	 */
	public boolean createInDatabase(Context context) {
		boolean result = false;
		if(context == null)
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

			ins = db.compileStatement("INSERT INTO MetaMasterLeadType (EgoID, NameMLS) VALUES (?, ?)");
			ins.bindLong(1, this.masterLeadTypeId);
			// Stored as JSON array text, which initFromDatabase parses back with new JSONArray.
			ins.bindString(2, this.name.getAsJson());

			ins.executeInsert();
			db.setTransactionSuccessful();
		} catch(Exception e) {
			result = false;
		}

		// end transaction
		try {
			if (ins != null) ins.close();
			db.endTransaction();
			sql.closeConnection();
		} catch(Exception e) {
			result = false;
		}
		return result;
	}
}
