/*
 * Keeps a set of SQLite lookup tables in step with a web service, and serves localized names and
 * sorted record lists from them. updateMetaData starts a chain that runs one step at a time.
 * updateLocations clears stale location tables. Each later updateX step compares the table's
 * version in MetaVersions with the one the login reports, and either asks the web service worker
 * for fresh rows or moves straight to the next step. Replies come back through
 * onWSAccessCallComplete, which starts a matching AsyncTask; that task replaces the table's rows
 * off the main thread and then calls the next updateX step, until finishUpdateMetaData ends the
 * run. The getXName, getCurrency and getPersonContact lookups read the database on demand and keep
 * their results in per-type caches held by this object.
 */
package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.MetaDataComparator;
import com.norroro.egorealestate.MetaDataType;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Availability;
import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Condition;
import com.norroro.egorealestate.classes.Conservation;
import com.norroro.egorealestate.classes.EventStatus;
import com.norroro.egorealestate.classes.EventType;
import com.norroro.egorealestate.classes.Feature;
import com.norroro.egorealestate.classes.FeatureClass;
import com.norroro.egorealestate.classes.FeatureProperty;
import com.norroro.egorealestate.classes.LeadOrigin;
import com.norroro.egorealestate.classes.LeadSubOrigin;
import com.norroro.egorealestate.classes.LeadType;
import com.norroro.egorealestate.classes.MLSString;
import com.norroro.egorealestate.classes.MasterLeadType;
import com.norroro.egorealestate.classes.MasterPropertyType;
import com.norroro.egorealestate.classes.PersonContactPlace;
import com.norroro.egorealestate.classes.PersonContactType;
import com.norroro.egorealestate.classes.Price;
import com.norroro.egorealestate.classes.PropertyType;
import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as the WSAccessWorker listener for its own chain of requests. One instance owns the
 * progress dialog, the web worker and all lookup caches, so the context it is built with must be
 * able to show a dialog, and the same instance should be reused for lookups to benefit from the
 * caches.
 */
public class MetaDataWorker implements WSAccessWorker.OnWSAccessListener
{
	//region Constants
	public static final String kCivilParishTableRemote = "Neighborhood";
	/**
	 * Each kXTable name has three uses: the SQLite table that holds the rows, the TableName key in
	 * MetaVersions, and the key passed to login.getMetaVersion. Changing one of these values
	 * changes all three lookups together.
	 */
	public static final String kCivilParishTable = "MetaCivilParish";
	public static final String kCountryTableRemote = "Country";
	public static final String kCountryTable = "MetaCountry";
	public static final String kDistrictTableRemote = "District";
	public static final String kDistrictTable = "MetaDistrict";
	public static final String kMunicipalityTableRemote = "Town";
	public static final String kMunicipalityTable = "MetaMunicipality";
	public static final String kZoneTableRemote = "Zone";
	public static final String kZoneTable = "MetaZone";
	public static final String kMasterPropertyTypeTableRemote = "MasterNatureType";
	public static final String kMasterPropertyTypeTable = "MetaMasterPropertyType";
	public static final String kPropertyTypeTableRemote = "NatureType";
	public static final String kPropertyTypeTable = "MetaPropertyType";
	public static final String kBusinessTableRemote = "BusinessType";
	public static final String kBusinessTable = "MetaBusiness";
	public static final String kConditionTableRemote = "ConditionType";
	public static final String kConditionTable = "MetaCondition";
	public static final String kCurrencyTableRemote = "CurrencyType";
	public static final String kCurrencyTable = "MetaCurrency";
	public static final String kConservationTableRemote = "Feature";
	public static final String kConservationTable = "MetaConservation";
	public static final String kAvailabilityTableRemote = "RealestateStatus";
	public static final String kAvailabilityTable = "MetaAvailability";
	public static final String kFeatureClassTableRemote = "FeatureClass";
	public static final String kFeatureClassTable = "MetaFeatureClass";
	public static final String kFeatureTableRemote = "Feature";
	public static final String kFeatureTable = "MetaFeature";
	public static final String kFeaturePropertyTableRemote = "FeatureProperty";
	public static final String kFeaturePropertyTable = "MetaFeatureProperty";
	public static final String kMasterLeadTypeTableRemote = "MasterLeadType";
	public static final String kMasterLeadTypeTable = "MetaMasterLeadType";
	public static final String kLeadTypeTableRemote = "LeadType";
	public static final String kLeadTypeTable = "MetaLeadType";
	public static final String kPersonContactTypeTableRemote = "PersonContactType";
	public static final String kPersonContactTypeTable = "MetaPersonContactType";
	public static final String kPersonContactPlaceTableRemote = "PersonContactPlace";
	public static final String kPersonContactPlaceTable = "MetaPersonContactPlace";
	public static final String kEventStatusTableRemote = "EventStatus";
	public static final String kEventStatusTable = "MetaEventStatus";
	public static final String kEventTypeTableRemote = "EventType";
	public static final String kEventTypeTable = "MetaEventType";
	public static final String kLeadOriginTableRemote = "LeadOrigin";
	public static final String kLeadOriginTable = "MetaLeadOrigin";
	public static final String kLeadSubOriginTableRemote = "LeadSubOrigin";
	public static final String kLeadSubOriginTable = "MetaLeadSubOrigin";

	//endregion
	//region Locals
	private Context _context = null;;
	/**
	 * _theApp supplies the login state, the remote table versions and lastMetaDataUpdate. _context
	 * opens the database, loads string resources and hosts the progress dialog.
	 */
	private TheApplication _theApp = null;
	/**
	 * Created by the first step that needs the web service and reused for every later request, so
	 * every reply arrives at this object's onWSAccessCallComplete.
	 */
	private WSAccessWorker _wsWorker = null;
	/**
	 * Shared by all steps of a run: the first stale table shows it, and only finishUpdateMetaData
	 * dismisses it.
	 */
	private ProgressDialog _progress = null;
	// Interfaces
	MetaDataWorker.OnMetaDataWorkerListener _listener = null;
	// Caches
	private SparseArray<MLSString> _cacheBusinessNames = null;
	/**
	 * These name caches, like _cacheBusinessNames above, map a record ID to its localized name.
	 * Each is created on first use by its getter and only ever gains entries, so names loaded
	 * before a metadata refresh keep their old values for the life of this object.
	 */
	private SparseArray<MLSString> _cacheConditionNames = null;
	private SparseArray<MLSString> _cacheConservationNames = null;
	private SparseArray<MLSString> _cacheMasterPropertyTypeNames = null;
	private SparseArray<MLSString> _cachePropertyTypeNames = null;
	private SparseArray<MLSString> _cacheAvailabilityNames = null;
	private SparseArray<MLSString> _cacheFeatureClassNames = null;
	private SparseArray<MLSString> _cacheFeatureNames = null;
	private SparseArray<MLSString> _cacheFeaturePropertyNames = null;
	private SparseArray<MLSString> _cacheMasterLeadTypeNames = null;
	private SparseArray<MLSString> _cacheLeadTypeNames = null;
	private SparseArray<MLSString> _cachePersonContactTypeNames = null;
	private SparseArray<MLSString> _cachePersonContactPlaceNames = null;
	private SparseArray<MLSString> _cacheEventStatusNames = null;
	private SparseArray<MLSString> _cacheEventTypeNames = null;
	private SparseArray<MLSString> _cacheLeadOriginNames = null;
	private SparseArray<MLSString> _cacheLeadSubOriginNames = null;
	/**
	 * Holds whole Price objects rather than names, so every cache hit hands callers the same
	 * shared instance.
	 */
	private SparseArray<Price> _cacheCurrency = null;
	/**
	 * These are lists rather than ID-keyed maps because they are searched by name text. A record
	 * is appended only after a database search finds and loads it.
	 */
	private ArrayList<PersonContactPlace> _cachePersonContactPlace = null;
	private ArrayList<PersonContactType> _cachePersonContactType = null;
	//endregion

	//region Interfaces
	public interface OnMetaDataWorkerListener
	{
		/**
		 * Called at most once per updateMetaData run that gets past the login check. It fires
		 * straight away when today's update has already happened; otherwise finishUpdateMetaData
		 * fires it after success, failure or an unknown call type.
		 */
		void onMetaDataUpdateComplete();
	}
	//endregion
	
	//region Constructors
	public MetaDataWorker(TheApplication theApp, Context context)
	{
		// No work starts here; the web worker, the dialog and all caches are created lazily the
		// first time they are needed.
		_context = context;
		_theApp = theApp;
	}
	//endregion

	//region Public Methods
	public void setListener(Activity activity)
	{
		// The activity itself becomes the listener. A null activity casts without error and leaves
		// _listener null, so completion then goes unreported.
		try 
		{
			_listener = (MetaDataWorker.OnMetaDataWorkerListener)activity;
		} 
		catch (ClassCastException e)
		{
			// The replacement exception names the activity in its message; the original cast
			// exception is not chained.
			throw new ClassCastException(activity.toString()+" must implement OnMetaDataWorkerListener");
		}
	}
	
	/**
	 * Does nothing, and never notifies the listener, unless the app has a login that reports being
	 * logged in. For example, if lastMetaDataUpdate was set earlier today, the listener fires at
	 * once with no database or network work. If it was set yesterday, or is null, the full chain
	 * starts at updateLocations.
	 */
	public void updateMetaData()
	{
		// Check the data
		if (_theApp != null && _theApp.login != null && _theApp.login.isLoggedIn())
		{
			// Check date of last update (all meta tables will be updated at the same time)
			if (_theApp.lastMetaDataUpdate != null && Utils.isDateToday(_theApp.lastMetaDataUpdate))
			{
				// Completion is reported synchronously, before updateMetaData returns.
				if (_listener != null)
					_listener.onMetaDataUpdateComplete();
			}
			else
			{
				// From here the chain continues through callbacks. This call returns once the
				// first web request is sent; when no table is stale, every step runs synchronously
				// and finishUpdateMetaData runs before it returns.
				Utils.doLog("Starting MetaData update...");
				// Update Locations
				updateLocations();
			}
		}
	}
	
	// Get localized names from local cache / database
	public MLSString getBusinessName(int businessID)
	{
		// A cache entry for the ID is returned directly; otherwise the Business row is loaded and
		// its name cached. A failed load returns null and stores nothing, so the next call for
		// that ID queries the database again. The other getXName methods below follow the same
		// cache-or-load pattern, each with its own record class and cache.
		MLSString name = null;
		if (_cacheBusinessNames != null && _cacheBusinessNames.indexOfKey(businessID)>=0)
			name = _cacheBusinessNames.get(businessID);
		else 
		{
			// The cache is created on the first lookup even when that lookup misses.
			if (_cacheBusinessNames == null)
				_cacheBusinessNames = new SparseArray<MLSString>();
			Business business = new Business();
			if (business.initFromDatabase(businessID, _context))
			{
				_cacheBusinessNames.put(businessID, business.name);
				name = business.name;
			}
		}		
		return name;
	}
	public MLSString getConditionName(int conditionID)
	{
		// Same cache-or-load pattern as getBusinessName, backed by Condition records and
		// _cacheConditionNames.
		MLSString name = null;
		if (_cacheConditionNames != null && _cacheConditionNames.indexOfKey(conditionID)>=0)
			name = _cacheConditionNames.get(conditionID);
		else 
		{
			if (_cacheConditionNames == null)
				_cacheConditionNames = new SparseArray<MLSString>();
			Condition condition = new Condition();
			if (condition.initFromDatabase(conditionID, _context))
			{
				_cacheConditionNames.put(conditionID, condition.name);
				name = condition.name;
			}
		}		
		return name;
	}
	public MLSString getConservationName(int conservationID)
	{
		// Same pattern, backed by Conservation records; an ID that fails to load returns null and
		// is retried on the next call.
		MLSString name = null;
		if (_cacheConservationNames != null && _cacheConservationNames.indexOfKey(conservationID)>=0)
			name = _cacheConservationNames.get(conservationID);
		else 
		{
			if (_cacheConservationNames == null)
				_cacheConservationNames = new SparseArray<MLSString>();
			Conservation conservation = new Conservation();
			if (conservation.initFromDatabase(conservationID, _context))
			{
				_cacheConservationNames.put(conservationID, conservation.name);
				name = conservation.name;
			}
		}		
		return name;
	}
	public MLSString getMasterPropertyTypeName(int masterPropertyTypeID)
	{
		// Same pattern for master property types; only the name is cached, not the
		// MasterPropertyType object.
		MLSString name = null;
		if (_cacheMasterPropertyTypeNames != null && _cacheMasterPropertyTypeNames.indexOfKey(masterPropertyTypeID)>=0)
			name = _cacheMasterPropertyTypeNames.get(masterPropertyTypeID);
		else 
		{
			if (_cacheMasterPropertyTypeNames == null)
				_cacheMasterPropertyTypeNames = new SparseArray<MLSString>();
			MasterPropertyType masterPropertyType = new MasterPropertyType();
			if (masterPropertyType.initFromDatabase(masterPropertyTypeID, _context))
			{
				_cacheMasterPropertyTypeNames.put(masterPropertyTypeID, masterPropertyType.name);
				name = masterPropertyType.name;
			}
		}		
		return name;
	}
	public MLSString getPropertyTypeName(int propertyTypeID)
	{
		// Same pattern for property types, keyed by the property type ID alone, whatever its
		// master type.
		MLSString name = null;
		if (_cachePropertyTypeNames != null && _cachePropertyTypeNames.indexOfKey(propertyTypeID)>=0)
			name = _cachePropertyTypeNames.get(propertyTypeID);
		else 
		{
			if (_cachePropertyTypeNames == null)
				_cachePropertyTypeNames = new SparseArray<MLSString>();
			PropertyType propertyType = new PropertyType();
			if (propertyType.initFromDatabase(propertyTypeID, _context))
			{
				_cachePropertyTypeNames.put(propertyTypeID, propertyType.name);
				name = propertyType.name;
			}
		}		
		return name;
	}
	public MLSString getAvailabilityName(int availabilityID)
	{
		// Same pattern, backed by Availability records and _cacheAvailabilityNames.
		MLSString name = null;
		if (_cacheAvailabilityNames != null && _cacheAvailabilityNames.indexOfKey(availabilityID)>=0)
			name = _cacheAvailabilityNames.get(availabilityID);
		else 
		{
			if (_cacheAvailabilityNames == null)
				_cacheAvailabilityNames = new SparseArray<MLSString>();
			Availability availability = new Availability();
			if (availability.initFromDatabase(availabilityID, _context))
			{
				_cacheAvailabilityNames.put(availabilityID, availability.name);
				name = availability.name;
			}
		}		
		return name;
	}
	public MLSString getFeatureClassName(int classID)
	{
		// Same pattern for feature classes, keyed by class ID.
		MLSString name = null;
		if (_cacheFeatureClassNames != null && _cacheFeatureClassNames.indexOfKey(classID)>=0)
			name = _cacheFeatureClassNames.get(classID);
		else 
		{
			if (_cacheFeatureClassNames == null)
				_cacheFeatureClassNames = new SparseArray<MLSString>();
			FeatureClass featureClass = new FeatureClass();
			if (featureClass.initFromDatabase(classID, _context))
			{
				_cacheFeatureClassNames.put(classID, featureClass.name);
				name = featureClass.name;
			}
		}		
		return name;
	}
	public MLSString getFeatureName(int featureID)
	{
		// Same pattern for features, keyed by feature ID alone, whatever its class.
		MLSString name = null;
		if (_cacheFeatureNames != null && _cacheFeatureNames.indexOfKey(featureID)>=0)
			name = _cacheFeatureNames.get(featureID);
		else 
		{
			if (_cacheFeatureNames == null)
				_cacheFeatureNames = new SparseArray<MLSString>();
			Feature feature = new Feature();
			if (feature.initFromDatabase(featureID, _context))
			{
				_cacheFeatureNames.put(featureID, feature.name);
				name = feature.name;
			}
		}		
		return name;
	}
	public MLSString getFeaturePropertyName(int propertyID)
	{
		// Same pattern for feature properties, keyed by property ID.
		MLSString name = null;
		if (_cacheFeaturePropertyNames != null && _cacheFeaturePropertyNames.indexOfKey(propertyID)>=0)
			name = _cacheFeaturePropertyNames.get(propertyID);
		else 
		{
			if (_cacheFeaturePropertyNames == null)
				_cacheFeaturePropertyNames = new SparseArray<MLSString>();
			FeatureProperty featureProperty = new FeatureProperty();
			if (featureProperty.initFromDatabase(propertyID, _context))
			{
				_cacheFeaturePropertyNames.put(propertyID, featureProperty.name);
				name = featureProperty.name;
			}
		}		
		return name;
	}
	public MLSString getMasterLeadTypeName(int masterLeadTypeID)
	{
		// Same pattern, backed by MasterLeadType records.
		MLSString name = null;
		if (_cacheMasterLeadTypeNames != null && _cacheMasterLeadTypeNames.indexOfKey(masterLeadTypeID)>=0)
			name = _cacheMasterLeadTypeNames.get(masterLeadTypeID);
		else 
		{
			if (_cacheMasterLeadTypeNames == null)
				_cacheMasterLeadTypeNames = new SparseArray<MLSString>();
			MasterLeadType masterLeadType = new MasterLeadType();
			if (masterLeadType.initFromDatabase(masterLeadTypeID, _context))
			{
				_cacheMasterLeadTypeNames.put(masterLeadTypeID, masterLeadType.name);
				name = masterLeadType.name;
			}
		}		
		return name;
	}
	public MLSString getLeadTypeName(int leadTypeID)
	{
		// Same pattern, backed by LeadType records and _cacheLeadTypeNames.
		MLSString name = null;
		if (_cacheLeadTypeNames != null && _cacheLeadTypeNames.indexOfKey(leadTypeID)>=0)
			name = _cacheLeadTypeNames.get(leadTypeID);
		else 
		{
			if (_cacheLeadTypeNames == null)
				_cacheLeadTypeNames = new SparseArray<MLSString>();
			LeadType leadType = new LeadType();
			if (leadType.initFromDatabase(leadTypeID, _context))
			{
				_cacheLeadTypeNames.put(leadTypeID, leadType.name);
				name = leadType.name;
			}
		}		
		return name;
	}
	public MLSString getPersonContactTypeName(int personContactTypeID)
	{
		// Same pattern for person contact types by ID. This cache is separate from the
		// name-searched _cachePersonContactType list.
		MLSString name = null;
		if (_cachePersonContactTypeNames != null && _cachePersonContactTypeNames.indexOfKey(personContactTypeID)>=0)
			name = _cachePersonContactTypeNames.get(personContactTypeID);
		else 
		{
			if (_cachePersonContactTypeNames == null)
				_cachePersonContactTypeNames = new SparseArray<MLSString>();
			PersonContactType personContactType = new PersonContactType();
			if (personContactType.initFromDatabase(personContactTypeID, _context))
			{
				_cachePersonContactTypeNames.put(personContactTypeID, personContactType.name);
				name = personContactType.name;
			}
		}		
		return name;
	}
	public MLSString getPersonContactPlaceName(int personContactPlaceID)
	{
		// Same pattern for person contact places by ID. This cache is separate from the
		// name-searched _cachePersonContactPlace list.
		MLSString name = null;
		if (_cachePersonContactPlaceNames != null && _cachePersonContactPlaceNames.indexOfKey(personContactPlaceID)>=0)
			name = _cachePersonContactPlaceNames.get(personContactPlaceID);
		else 
		{
			if (_cachePersonContactPlaceNames == null)
				_cachePersonContactPlaceNames = new SparseArray<MLSString>();
			PersonContactPlace personContactPlace = new PersonContactPlace();
			if (personContactPlace.initFromDatabase(personContactPlaceID, _context))
			{
				_cachePersonContactPlaceNames.put(personContactPlaceID, personContactPlace.name);
				name = personContactPlace.name;
			}
		}		
		return name;
	}
	public MLSString getEventStatusName(int eventStatusID)
	{
		// Same pattern, backed by EventStatus records.
		MLSString name = null;
		if (_cacheEventStatusNames != null && _cacheEventStatusNames.indexOfKey(eventStatusID)>=0)
			name = _cacheEventStatusNames.get(eventStatusID);
		else 
		{
			if (_cacheEventStatusNames == null)
				_cacheEventStatusNames = new SparseArray<MLSString>();
			EventStatus eventStatus = new EventStatus();
			if (eventStatus.initFromDatabase(eventStatusID, _context))
			{
				_cacheEventStatusNames.put(eventStatusID, eventStatus.name);
				name = eventStatus.name;
			}
		}		
		return name;
	}
	public MLSString getEventTypeName(int eventTypeID)
	{
		// Same pattern, backed by EventType records and _cacheEventTypeNames.
		MLSString name = null;
		if (_cacheEventTypeNames != null && _cacheEventTypeNames.indexOfKey(eventTypeID)>=0)
			name = _cacheEventTypeNames.get(eventTypeID);
		else 
		{
			if (_cacheEventTypeNames == null)
				_cacheEventTypeNames = new SparseArray<MLSString>();
			EventType eventType = new EventType();
			if (eventType.initFromDatabase(eventTypeID, _context))
			{
				_cacheEventTypeNames.put(eventTypeID, eventType.name);
				name = eventType.name;
			}
		}		
		return name;
	}
	public MLSString getLeadOriginName(int leadOriginID)
	{
		// Same pattern, backed by LeadOrigin records.
		MLSString name = null;
		if (_cacheLeadOriginNames != null && _cacheLeadOriginNames.indexOfKey(leadOriginID)>=0)
			name = _cacheLeadOriginNames.get(leadOriginID);
		else 
		{
			if (_cacheLeadOriginNames == null)
				_cacheLeadOriginNames = new SparseArray<MLSString>();
			LeadOrigin leadOrigin = new LeadOrigin();
			if (leadOrigin.initFromDatabase(leadOriginID, _context))
			{
				_cacheLeadOriginNames.put(leadOriginID, leadOrigin.name);
				name = leadOrigin.name;
			}
		}		
		return name;
	}
	public MLSString getLeadSubOriginName(int leadSubOriginID)
	{
		// Same pattern, backed by LeadSubOrigin records and _cacheLeadSubOriginNames.
		MLSString name = null;
		if (_cacheLeadSubOriginNames != null && _cacheLeadSubOriginNames.indexOfKey(leadSubOriginID)>=0)
			name = _cacheLeadSubOriginNames.get(leadSubOriginID);
		else 
		{
			if (_cacheLeadSubOriginNames == null)
				_cacheLeadSubOriginNames = new SparseArray<MLSString>();
			LeadSubOrigin leadSubOrigin = new LeadSubOrigin();
			if (leadSubOrigin.initFromDatabase(leadSubOriginID, _context))
			{
				_cacheLeadSubOriginNames.put(leadSubOriginID, leadSubOrigin.name);
				name = leadSubOrigin.name;
			}
		}		
		return name;
	}

	// These 2 methods take a string and return a PersonContactType or PersonContactPlace object
	// with any "NameMLS" culture matching the string.  Return null if no match.
	public PersonContactType getPersonContactType(String name)
	{
		// Searches in two stages. It first checks records already loaded, taking the first whose
		// multi-language name contains the text. Only when none does, it searches the table with
		// SQL LIKE and loads the first matching EgoID.
		PersonContactType personContactType = null;
		boolean found = false;
		if (_cachePersonContactType != null)
		{
			for (PersonContactType pct : _cachePersonContactType)
			{
				// The first match in list order wins, so a record found earlier takes priority
				// over later ones that also contain the text.
				if (pct.name.containsStringInAnyLanguage(name))
				{
					personContactType = pct;
					found = true;
					break;
				}
			}
		}
		if (!found)
		{
			int id = 0;
			if (_cachePersonContactType == null)
				_cachePersonContactType = new ArrayList<PersonContactType>();
			// For example, the text Home, after passing through Utils.s2db, builds SELECT EgoID
			// FROM MetaPersonContactType WHERE NameMLS LIKE '%Home%'. The doubled %% in the format
			// string become single % wildcards, so the text may appear anywhere in the stored
			// multi-language value.
			SQLiteCommand command = new SQLiteCommand(_context, DBWorker.getDBName());
			if (command.executeQuery(String.format(Locale.US, "SELECT EgoID FROM %s WHERE NameMLS LIKE '%%%s%%'",
					kPersonContactTypeTable, Utils.s2db(name))) && command.hasRecords())
			{
				// Only the first row's ID is read, even when several records match.
				id = command.getValueAsInt(0);
			}
			// The connection is closed before loading, because initFromDatabase works from the
			// context rather than from this command.
			command.closeConnection();
			// An ID of 0 means no row matched. Misses are not remembered, so the same text queries
			// the database again on the next call.
			if (id > 0)
			{
				personContactType = new PersonContactType();
				if (personContactType.initFromDatabase(id, _context))
				{
					_cachePersonContactType.add(personContactType);
					found = true;
				}
			}
		}
		// found is true only for a cache hit or a successful database load. A record whose
		// initFromDatabase fails is neither cached nor returned.
		if (found)
			return personContactType;
		else
			return null;
	}
	public PersonContactPlace getPersonContactPlace(String name)
	{
		// Same two-stage search as getPersonContactType, over _cachePersonContactPlace and then
		// the person contact place table.
		PersonContactPlace personContactPlace = null;
		boolean found = false;
		if (_cachePersonContactPlace != null)
		{
			for (PersonContactPlace pcp : _cachePersonContactPlace)
			{
				if (pcp.name.containsStringInAnyLanguage(name))
				{
					personContactPlace = pcp;
					found = true;
					break;
				}
			}
		}
		if (!found)
		{
			int id = 0;
			if (_cachePersonContactPlace == null)
				_cachePersonContactPlace = new ArrayList<PersonContactPlace>();
			SQLiteCommand command = new SQLiteCommand(_context, DBWorker.getDBName());
			if (command.executeQuery(String.format(Locale.US, "SELECT EgoID FROM %s WHERE NameMLS LIKE '%%%s%%'",
					kPersonContactPlaceTable, Utils.s2db(name))) && command.hasRecords())
			{
				id = command.getValueAsInt(0);
			}
			command.closeConnection();
			if (id > 0)
			{
				personContactPlace = new PersonContactPlace();
				if (personContactPlace.initFromDatabase(id, _context))
				{
					_cachePersonContactPlace.add(personContactPlace);
					found = true;
				}
			}
		}
		if (found)
			return personContactPlace;
		else
			return null;
	}

	public Price getCurrency(int currencyID)
	{
		// Unlike the name getters, this caches and returns the whole Price. When initFromDatabase
		// fails, the partly built object is dropped, null is returned and nothing is cached.
		Price currency = null;
		if (_cacheCurrency != null && _cacheCurrency.indexOfKey(currencyID)>=0)
			currency = _cacheCurrency.get(currencyID);
		else 
		{
			if (_cacheCurrency == null)
				_cacheCurrency = new SparseArray<Price>();
			currency = new Price();
			if (currency.initFromDatabase(currencyID, _context))
			{
				_cacheCurrency.put(currencyID, currency);
			}
			else
				currency = null;
		}		
		return currency;
	}

	// Get all records for a type complete
	public ArrayList<Object> getMetaData(MetaDataType mdt, int parentID)
	{
		// Builds a query for the table that matches mdt, loads one object per EgoID and returns
		// them sorted. The list is always a new one and is empty when the query fails or finds no
		// rows.
		ArrayList<Object> list = new ArrayList<Object>();

		String tableName = "";
		String whereClause = "";
		// Only property types, features and feature properties use parentID, filtering on their
		// parent column and only when it is above 0; every other type ignores it. For example,
		// (metadataFeature, 7) runs SELECT EgoID FROM MetaFeature  WHERE MetaFeatureClassID = 7,
		// while a parentID of 0 returns every feature.
		switch (mdt)
		{
			case metadataMasterPropertyType:
				tableName = kMasterPropertyTypeTable;
				break;
			case metadataPropertyType:
				tableName = kPropertyTypeTable;
				if (parentID > 0)
					whereClause = String.format(Locale.US, " WHERE MetaMasterPropertyTypeID = %d", parentID);
				break;
			case metadataAvailability:
				tableName = kAvailabilityTable;
				break;
			case metadataCondition:
				tableName = kConditionTable;
				break;
			case metadataBusiness:
				tableName = kBusinessTable;
				break;
			case metadataCurrency:
				tableName = kCurrencyTable;
				break;
			case metadataConservation:
				tableName = kConservationTable;
				break;
			case metadataFeatureClass:
				tableName = kFeatureClassTable;
				break;
			case metadataFeature:
				tableName = kFeatureTable;
				if (parentID > 0)
					whereClause = String.format(Locale.US, " WHERE MetaFeatureClassID = %d", parentID);
				break;
			case metadataFeatureProperty:
				tableName = kFeaturePropertyTable;
				if (parentID > 0)
					whereClause = String.format(Locale.US, " WHERE MetaFeatureID = %d", parentID);
				break;
			case metadataPersonContactPlace:
				tableName = kPersonContactPlaceTable;
				break;
			case metadataPersonContactType:
				tableName = kPersonContactTypeTable;
				break;
			case metadataEventType:
				tableName = kEventTypeTable;
				break;
		}
		SQLiteCommand command = new SQLiteCommand(_context, DBWorker.getDBName());
		// Each pass reads EgoID from column 0 while hasRecords reports a row.
		if (command.executeQuery(String.format(Locale.US, "SELECT EgoID FROM %s %s", tableName, whereClause)))
		{
			while(command.hasRecords())
			{
				int id = command.getValueAsInt(0);
				Object o = null;

				// This switch must cover the same types as the first one. A type listed there but
				// not here would leave o null, and its rows would be dropped from the list.
				switch (mdt)
				{
					case metadataMasterPropertyType:
						o = new MasterPropertyType();
						((MasterPropertyType) o).initFromDatabase(id, _context);
						break;
					case metadataPropertyType:
						o = new PropertyType();
						((PropertyType) o).initFromDatabase(id, _context);
						break;
					case metadataAvailability:
						o = new Availability();
						((Availability) o).initFromDatabase(id, _context);
						break;
					case metadataCondition:
						o = new Condition();
						((Condition) o).initFromDatabase(id, _context);
						break;
					case metadataBusiness:
						o = new Business();
						((Business) o).initFromDatabase(id, _context);
						break;
					case metadataCurrency:
						o = new Price();
						((Price) o).initFromDatabase(id, _context);
						break;
					case metadataConservation:
						o = new Conservation();
						((Conservation) o).initFromDatabase(id, _context);
						break;
					case metadataFeatureClass:
						o = new FeatureClass();
						((FeatureClass) o).initFromDatabase(id, _context);
						break;
					case metadataFeature:
						o = new Feature();
						((Feature) o).initFromDatabase(id, _context);
						break;
					case metadataFeatureProperty:
						o = new FeatureProperty();
						((FeatureProperty) o).initFromDatabase(id, _context);
						break;
					case metadataPersonContactPlace:
						o = new PersonContactPlace();
						((PersonContactPlace) o).initFromDatabase(id, _context);
						break;
					case metadataPersonContactType:
						o = new PersonContactType();
						((PersonContactType) o).initFromDatabase(id, _context);
						break;
					case metadataEventType:
						o = new EventType();
						((EventType) o).initFromDatabase(id, _context);
						break;
				}

				if (o != null)
					list.add(o);
			}
		}
		// The connection is closed whether or not the query succeeded.
		command.closeConnection();

		// The comparator receives both mdt and the context. Every call re-reads and re-sorts the
		// table, because these lists are not cached.
		Collections.sort(list, new MetaDataComparator(mdt, _context));
		return list;
	}

	//endregion

	//region Private / Helper Methods
	private void checkWSWorker()
	{
		// Registers this object as the listener only when the worker is first created, so every
		// request in the chain reports back here.
		if (_wsWorker == null)
		{
			_wsWorker = new WSAccessWorker();
			_wsWorker.setListener(this, _context, _theApp);
		}
	}
	
	private void showWorking(Boolean canStart , String msg)
	{
		// The dialog is built once, as indeterminate and not cancelable, so the user cannot close
		// it while tables are being replaced.
		if (_progress == null)
		{
			_progress = new ProgressDialog(_context);
			_progress.setIndeterminate(true);
			_progress.setCancelable(false);
		}
		
		if (canStart)
		{
			// When the dialog is already showing, the new message is ignored, so across
			// consecutive steps the first step's text stays on screen.
			if (!_progress.isShowing())
			{
				_progress.setMessage(msg);
				_progress.show();
			}
		}
		else
			_progress.dismiss();
	}

	private int getDBVersionForTable(String tableName)
	{
		// Returns 0 until SettingsWorker reports the migration flag that finishUpdateMetaData
		// sets, so on the first run every table counts as stale and is fetched. After that it
		// reads TableVersion for the table from MetaVersions, and a missing row also gives 0.
		int iVersion = 0;
		if (SettingsWorker.getDidMigrateTo25(_context))
		{
			SQLiteCommand command = new SQLiteCommand(_context, DBWorker.getDBName());
			if (command.executeQuery(String.format(Locale.US, "SELECT TableVersion FROM MetaVersions WHERE TableName = '%s'",
					Utils.s2db(tableName))) && command.hasRecords())
			{
				iVersion = command.getValueAsInt(0);
			}
			command.closeConnection();
		}
		return iVersion;
	}

	/**
	 * Writes the table's version to MetaVersions: an existing row is updated in place, otherwise a
	 * new row is inserted. The connection is closed on every path.
	 */
	private void updateDBVersionForTable(String tableName, int iVersionValue)
	{
		SQLiteCommand command = new SQLiteCommand(_context, DBWorker.getDBName());
		if (command.executeQuery(String.format(Locale.US, "SELECT TableVersion FROM MetaVersions WHERE TableName = '%s'",
				Utils.s2db(tableName))) && command.hasRecords())
		{
			// row exists, update
			command.executeSQL(String.format(Locale.US, "UPDATE MetaVersions SET TableVersion = %d WHERE TableName = '%s'",
					iVersionValue, Utils.s2db(tableName)));
		}
		else
		{
			// row doesn't exist; insert
			SQLiteDatabase database = command.getDatabase();
			// The insert uses a bound statement inside its own transaction. Any exception skips
			// setTransactionSuccessful, so endTransaction rolls the insert back, and the log line
			// at the end is still written.
			if (database != null)
			{
				try
				{
					database.beginTransaction();
					SQLiteStatement stmt = database.compileStatement("INSERT INTO MetaVersions (TableName, TableVersion) VALUES (?, ?)");
					try
					{
						stmt.bindString(1, tableName);
						stmt.bindLong(2, iVersionValue);
						stmt.executeInsert();
					} finally
					{
						stmt.close();
					}
					database.setTransactionSuccessful();
				} catch (Exception ex)
				{
				}
				// endTransaction is attempted even after a failure, so the transaction begun above
				// is not left open; its own exceptions are also swallowed.
				try
				{
					database.endTransaction();
				} catch (Exception ex)
				{
				}
			} else
			{
				// With no database handle nothing is written, and the closing log line is skipped.
				Utils.doLog("MetaData - updateDBVersionForTable returning, db == null");
				command.closeConnection();
				return;
			}
		}
		command.closeConnection();
		Utils.doLog(String.format(Locale.US,"MetaData - updateDBVersionForTable (%s, %d)",tableName, iVersionValue));
	}

	/**
	 * The location tables are only cleared here; this class makes no web request for them. A table
	 * is cleared when it has no recorded version or its version is below the login's. For example,
	 * a local version of 0 always clears, local 3 with remote 4 clears, and local 4 with remote 4
	 * keeps the rows.
	 */
	private void updateLocations()
	{
		// Check MetaCountry version, delete if needed
		int iRemoteVersion = _theApp.login.getMetaVersion(kCountryTable);
		int iLocalVersion = getDBVersionForTable(kCountryTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			DBWorker.deleteAllRecordsFromTable(kCountryTable, _context);
			Utils.doLog(String.format(Locale.US,"MetaData - deleting Countries (%d / %d)...", iLocalVersion, iRemoteVersion));
		}
		// Check MetaDistrict version, delete if needed
		iRemoteVersion = _theApp.login.getMetaVersion(kDistrictTable);
		iLocalVersion = getDBVersionForTable(kDistrictTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			DBWorker.deleteAllRecordsFromTable(kDistrictTable, _context);
			Utils.doLog(String.format(Locale.US,"MetaData - deleting Districts (%d / %d)...", iLocalVersion, iRemoteVersion));
		}
		// Check MetaMunicipality version, delete if needed
		iRemoteVersion = _theApp.login.getMetaVersion(kMunicipalityTable);
		iLocalVersion = getDBVersionForTable(kMunicipalityTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			DBWorker.deleteAllRecordsFromTable(kMunicipalityTable, _context);
			Utils.doLog(String.format(Locale.US,"MetaData - deleting Municipalities (%d / %d)...", iLocalVersion, iRemoteVersion));
		}
		// Check MetaCivilParish version, delete if needed
		iRemoteVersion = _theApp.login.getMetaVersion(kCivilParishTable);
		iLocalVersion = getDBVersionForTable(kCivilParishTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			DBWorker.deleteAllRecordsFromTable(kCivilParishTable, _context);
			Utils.doLog(String.format(Locale.US,"MetaData - deleting CivilParishes (%d / %d)...", iLocalVersion, iRemoteVersion));
		}
		// Check MetaZone version, delete if needed
		iRemoteVersion = _theApp.login.getMetaVersion(kZoneTable);
		iLocalVersion = getDBVersionForTable(kZoneTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			DBWorker.deleteAllRecordsFromTable(kZoneTable, _context);
			Utils.doLog(String.format(Locale.US,"MetaData - deleting Zones (%d / %d)...", iLocalVersion, iRemoteVersion));
		}
		
		// Next
		updateMasterPropertyTypes();
	}
	/**
	 * Master and child property types come from one request, so either table being stale or
	 * unrecorded fetches both. saveMasterPropertyTypes later clears both tables and records both
	 * versions.
	 */
	private void updateMasterPropertyTypes()
	{
		int iRemoteVersionMasterPropertyType = _theApp.login.getMetaVersion(kMasterPropertyTypeTable);
		int iLocalVersionMasterPropertyType = getDBVersionForTable(kMasterPropertyTypeTable);
		int iRemoteVersionPropertyType = _theApp.login.getMetaVersion(kPropertyTypeTable);
		int iLocalVersionPropertyType = getDBVersionForTable(kPropertyTypeTable);
		if (iLocalVersionMasterPropertyType <= 0
				|| iLocalVersionMasterPropertyType < iRemoteVersionMasterPropertyType
				|| iLocalVersionPropertyType <= 0
		        || iLocalVersionPropertyType < iRemoteVersionPropertyType)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating MasterPropertyTypes (%d / %d) (%d / %d)...",
					iLocalVersionMasterPropertyType, iRemoteVersionMasterPropertyType, iLocalVersionPropertyType, iRemoteVersionPropertyType));
			// The dialog and the web request start only for a stale table. The reply arrives later
			// through onWSAccessCallComplete, which picks up the chain at updateBusinesses after
			// the rows are saved.
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaMasterPropertyTypes();
		}
		else
			updateBusinesses();
	}
	/**
	 * Like every single-table step below, this either requests fresh rows and returns, or moves
	 * straight to the next step. A run with nothing stale therefore walks the whole chain
	 * synchronously to finishUpdateMetaData.
	 */
	private void updateBusinesses()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kBusinessTable);
		int iLocalVersion = getDBVersionForTable(kBusinessTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating Businesses (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaBusinesses();
		}
		else
			updateConditions();
	}
	/**
	 * Reached either directly from updateBusinesses or from WorkerProcessBusinesses once business
	 * rows are saved.
	 */
	private void updateConditions()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kConditionTable);
		int iLocalVersion = getDBVersionForTable(kConditionTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating Conditions (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaConditions();
		}
		else
			updateCurrencies();
	}
	/**
	 * Reached from updateConditions or from WorkerProcessConditions; currency rows feed
	 * getCurrency and the metadataCurrency list.
	 */
	private void updateCurrencies()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kCurrencyTable);
		int iLocalVersion = getDBVersionForTable(kCurrencyTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating Currencies (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaCurrencies();
		}
		else
			updateConservations();
	}
	/**
	 * Reached from updateCurrencies or from WorkerProcessCurrencies.
	 */
	private void updateConservations()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kConservationTable);
		int iLocalVersion = getDBVersionForTable(kConservationTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating Conservations (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaConservations();
		}
		else
			updateAvailabilities();
	}
	/**
	 * Reached from updateConservations or from WorkerProcessConservations.
	 */
	private void updateAvailabilities()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kAvailabilityTable);
		int iLocalVersion = getDBVersionForTable(kAvailabilityTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating Availabilities (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaAvailabilities();
		}
		else
			updateFeatureClasses();
	}
	/**
	 * Classes, features and feature properties share one request. Any of the three being stale or
	 * unrecorded fetches all three, and saveFeatureClasses records all three versions.
	 */
	private void updateFeatureClasses()
	{
		int iRemoteVersionClass = _theApp.login.getMetaVersion(kFeatureClassTable);
		int iLocalVersionClass = getDBVersionForTable(kFeatureClassTable);
		int iRemoteVersionFeature = _theApp.login.getMetaVersion(kFeatureTable);
		int iLocalVersionFeature = getDBVersionForTable(kFeatureTable);
		int iRemoteVersionFeatureProperty = _theApp.login.getMetaVersion(kFeaturePropertyTable);
		int iLocalVersionFeatureProperty = getDBVersionForTable(kFeaturePropertyTable);
		if (iLocalVersionClass <= 0 
			|| iLocalVersionClass < iRemoteVersionClass
			|| iLocalVersionFeature <= 0 
			|| iLocalVersionFeature < iRemoteVersionFeature
			|| iLocalVersionFeatureProperty <= 0 
			|| iLocalVersionFeatureProperty < iRemoteVersionFeatureProperty)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating FeatureClasses (%d / %d) (%d / %d) (%d / %d)...",
					iLocalVersionClass, iRemoteVersionClass,
					iLocalVersionFeature, iRemoteVersionFeature,
					iLocalVersionFeatureProperty, iRemoteVersionFeatureProperty));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaFeatureClasses();
		}
		else
			updateMasterLeadTypes();
	}
	/**
	 * Reached from updateFeatureClasses or from WorkerProcessFeatureClasses.
	 */
	private void updateMasterLeadTypes()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kMasterLeadTypeTable);
		int iLocalVersion = getDBVersionForTable(kMasterLeadTypeTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating MasterLeadTypes (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaMasterLeadTypes();
		}
		else
			updateLeadTypes();
	}
	/**
	 * Reached from updateMasterLeadTypes or from WorkerProcessMasterLeadTypes.
	 */
	private void updateLeadTypes()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kLeadTypeTable);
		int iLocalVersion = getDBVersionForTable(kLeadTypeTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating LeadTypes (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaLeadTypes();
		}
		else
			updatePersonContactTypes();
	}
	/**
	 * Reached from updateLeadTypes or from WorkerProcessLeadTypes; the rows saved here back
	 * getPersonContactType and its name search.
	 */
	private void updatePersonContactTypes()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kPersonContactTypeTable);
		int iLocalVersion = getDBVersionForTable(kPersonContactTypeTable);
		if (iLocalVersion <= 0 
			|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating PersonContactTypes (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaPersonContactTypes();
		}
		else
			updatePersonContactPlaces();
	}
	/**
	 * Reached from updatePersonContactTypes or from its AsyncTask; the rows saved here back
	 * getPersonContactPlace.
	 */
	private void updatePersonContactPlaces()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kPersonContactPlaceTable);
		int iLocalVersion = getDBVersionForTable(kPersonContactPlaceTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating PersonContactPlaces (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaPersonContactPlaces();
		}
		else
			updateEventStatus();
	}
	/**
	 * Reached from updatePersonContactPlaces or from WorkerProcessPersonContactPlaces.
	 */
	private void updateEventStatus()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kEventStatusTable);
		int iLocalVersion = getDBVersionForTable(kEventStatusTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating EventStatus (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaEventStatus();
		}
		else
			updateEventTypes();
	}
	/**
	 * Reached from updateEventStatus or from WorkerProcessEventStatus.
	 */
	private void updateEventTypes()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kEventTypeTable);
		int iLocalVersion = getDBVersionForTable(kEventTypeTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating EventTypes (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaEventTypes();
		}
		else
			updateLeadOrigins();
	}
	/**
	 * Reached from updateEventTypes or from WorkerProcessEventTypes.
	 */
	private void updateLeadOrigins()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kLeadOriginTable);
		int iLocalVersion = getDBVersionForTable(kLeadOriginTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating LeadOrigins (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaLeadOrigins();
		}
		else
			updateLeadSubOrigins();
	}
	/**
	 * The last table step. Both of its paths, direct and through WorkerProcessLeadSubOrigins, end
	 * in finishUpdateMetaData.
	 */
	private void updateLeadSubOrigins()
	{
		int iRemoteVersion = _theApp.login.getMetaVersion(kLeadSubOriginTable);
		int iLocalVersion = getDBVersionForTable(kLeadSubOriginTable);
		if (iLocalVersion <= 0
				|| iLocalVersion < iRemoteVersion)
		{
			Utils.doLog(String.format(Locale.US,"MetaData - updating LeadSubOrigins (%d / %d)...", iLocalVersion, iRemoteVersion));
			showWorking(true, _context.getResources().getString(R.string.STR_PleaseWait));
			checkWSWorker();
			_wsWorker.callGetMetaLeadSubOrigins();
		}
		else
			finishUpdateMetaData();
	}
	/**
	 * Ends every run, whether every step succeeded or a call failed. It stamps today's date, so a
	 * later updateMetaData on the same day reports completion without checking versions. It also
	 * sets the migration flag that lets getDBVersionForTable read MetaVersions from then on.
	 */
	private void finishUpdateMetaData()
	{
		Utils.doLog("MetaData - finished...");
		// If no step showed the dialog, showWorking creates one here before dismissing it.
		showWorking(false, "");
		_theApp.lastMetaDataUpdate = new Date();
		SettingsWorker.setDidMigrateTo25(true, _context);
		if (_listener != null)
			_listener.onMetaDataUpdateComplete();
	}
	//endregion

	//region Private Processing Methods
	private void saveMasterPropertyTypes(JSONArray array)
	{
		// Runs on an AsyncTask background thread. Both tables are emptied first, then each JSON
		// element is parsed and written. An element that fails to parse is skipped, and the
		// versions are recorded even when some or all elements were skipped.
		DBWorker.deleteAllRecordsFromTable(kMasterPropertyTypeTable, _context);
		DBWorker.deleteAllRecordsFromTable(kPropertyTypeTable, _context);
		for (int i=0; i<array.length(); i++)
		{
			// Process and save
			MasterPropertyType newRecord = new MasterPropertyType();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		// The login's remote version is what gets recorded, so the next comparison finds local
		// equal to remote and skips the fetch.
		updateDBVersionForTable(kMasterPropertyTypeTable, _theApp.login.getMetaVersion(kMasterPropertyTypeTable));
		updateDBVersionForTable(kPropertyTypeTable, _theApp.login.getMetaVersion(kPropertyTypeTable));
	}
	private void saveBusinesses(JSONArray array)
	{
		// The business table is replaced, not merged: every old row is deleted before the new
		// elements are written.
		DBWorker.deleteAllRecordsFromTable(kBusinessTable, _context);
		for (int i=0; i<array.length(); i++)
		{
			// Process and save
			Business newRecord = new Business();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kBusinessTable, _theApp.login.getMetaVersion(kBusinessTable));
	}
	private void saveConditions(JSONArray array)
	{
		// Same delete, parse, insert and record-version sequence, for the condition table.
		DBWorker.deleteAllRecordsFromTable(kConditionTable, _context);
		for (int i=0; i<array.length(); i++)
		{
			// Process and save
			Condition newRecord = new Condition();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kConditionTable, _theApp.login.getMetaVersion(kConditionTable));
	}
	private void saveCurrencies(JSONArray array)
	{
		// Price takes the JSON object alone, whereas the other record types here also get a
		// second, null argument.
		DBWorker.deleteAllRecordsFromTable(kCurrencyTable, _context);
		for (int i=0; i<array.length(); i++)
		{
			// Process and save
			Price newRecord = new Price();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i));
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kCurrencyTable, _theApp.login.getMetaVersion(kCurrencyTable));
	}
	private void saveConservations(JSONArray array)
	{
		// Same replace-and-record sequence for the conservation table; elements that fail to parse
		// are skipped.
		DBWorker.deleteAllRecordsFromTable(kConservationTable, _context);
		for (int i=0; i<array.length(); i++)
		{
			// Process and save
			Conservation newRecord = new Conservation();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kConservationTable, _theApp.login.getMetaVersion(kConservationTable));
	}
	private void saveAvailabilities(JSONArray array)
	{
		// Same replace-and-record sequence for the availability table.
		DBWorker.deleteAllRecordsFromTable(kAvailabilityTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			Availability newRecord = new Availability();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kAvailabilityTable, _theApp.login.getMetaVersion(kAvailabilityTable));
	}
	private void saveFeatureClasses(JSONArray array)
	{
		// Clears classes, features and feature properties before saving the classes
		DBWorker.deleteAllRecordsFromTable(kFeatureClassTable, _context);
		// Features and feature properties are cleared together with the classes. The loop writes
		// one FeatureClass per element, and all three versions are recorded after it.
		DBWorker.deleteAllRecordsFromTable(kFeatureTable, _context);
		DBWorker.deleteAllRecordsFromTable(kFeaturePropertyTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			FeatureClass newRecord = new FeatureClass();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kFeatureClassTable, _theApp.login.getMetaVersion(kFeatureClassTable));
		updateDBVersionForTable(kFeatureTable, _theApp.login.getMetaVersion(kFeatureTable));
		updateDBVersionForTable(kFeaturePropertyTable, _theApp.login.getMetaVersion(kFeaturePropertyTable));
	}
	private void saveMasterLeadTypes(JSONArray array)
	{
		// Same replace-and-record sequence for master lead types.
		DBWorker.deleteAllRecordsFromTable(kMasterLeadTypeTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			MasterLeadType newRecord = new MasterLeadType();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kMasterLeadTypeTable, _theApp.login.getMetaVersion(kMasterLeadTypeTable));
	}
	private void saveLeadTypes(JSONArray array)
	{
		// Same replace-and-record sequence for lead types.
		DBWorker.deleteAllRecordsFromTable(kLeadTypeTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			LeadType newRecord = new LeadType();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kLeadTypeTable, _theApp.login.getMetaVersion(kLeadTypeTable));
	}
	private void savePersonContactTypes(JSONArray array)
	{
		// Replaces the person contact types. Objects already held in _cachePersonContactType are
		// not refreshed by this.
		DBWorker.deleteAllRecordsFromTable(kPersonContactTypeTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			PersonContactType newRecord = new PersonContactType();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kPersonContactTypeTable, _theApp.login.getMetaVersion(kPersonContactTypeTable));
	}
	private void savePersonContactPlaces(JSONArray array)
	{
		// Replaces the person contact places. Objects already held in _cachePersonContactPlace are
		// not refreshed by this.
		DBWorker.deleteAllRecordsFromTable(kPersonContactPlaceTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			PersonContactPlace newRecord = new PersonContactPlace();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kPersonContactPlaceTable, _theApp.login.getMetaVersion(kPersonContactPlaceTable));
	}
	private void saveEventStatus(JSONArray array)
	{
		// Same replace-and-record sequence for event statuses.
		DBWorker.deleteAllRecordsFromTable(kEventStatusTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			EventStatus newRecord = new EventStatus();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kEventStatusTable, _theApp.login.getMetaVersion(kEventStatusTable));
	}
	private void saveEventTypes(JSONArray array)
	{
		// Same replace-and-record sequence for event types.
		DBWorker.deleteAllRecordsFromTable(kEventTypeTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			EventType newRecord = new EventType();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kEventTypeTable, _theApp.login.getMetaVersion(kEventTypeTable));
	}
	private void saveLeadOrigins(JSONArray array)
	{
		// Same replace-and-record sequence for lead origins.
		DBWorker.deleteAllRecordsFromTable(kLeadOriginTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			LeadOrigin newRecord = new LeadOrigin();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kLeadOriginTable, _theApp.login.getMetaVersion(kLeadOriginTable));
	}
	private void saveLeadSubOrigins(JSONArray array)
	{
		// Same replace-and-record sequence for lead sub-origins, the last table in the chain.
		DBWorker.deleteAllRecordsFromTable(kLeadSubOriginTable, _context);
		for (int i = 0; i < array.length(); i++)
		{
			// Process and save
			LeadSubOrigin newRecord = new LeadSubOrigin();
			try
			{
				newRecord.initFromJson(array.getJSONObject(i), null);
			} catch (Exception e1)
			{
				continue;
			}
			newRecord.createInDatabase(_context);
		}
		updateDBVersionForTable(kLeadSubOriginTable, _theApp.login.getMetaVersion(kLeadSubOriginTable));
	}
	//endregion

	//region WorkerProcess AsyncTasks
	private class WorkerProcessMasterPropertyTypes extends AsyncTask<JSONArray, Void, Boolean>
	{
		/**
		 * doInBackground runs the save off the main thread. onPostExecute then runs on the main
		 * thread and resumes the chain at updateBusinesses. The returned flag is always true and
		 * is never read.
		 */
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveMasterPropertyTypes(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateBusinesses();
		}
	}
	/**
	 * Ties the business step to the condition step: the next version check starts only after every
	 * business row is written.
	 */
	private class WorkerProcessBusinesses extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveBusinesses(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateConditions();
		}
	}
	/**
	 * Saves condition rows in the background, then resumes the chain at updateCurrencies on the
	 * main thread.
	 */
	private class WorkerProcessConditions extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveConditions(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateCurrencies();
		}
	}
	/**
	 * Saves currency rows in the background, then resumes the chain at updateConservations.
	 */
	private class WorkerProcessCurrencies extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveCurrencies(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateConservations();
		}
	}
	/**
	 * Saves conservation rows in the background, then resumes the chain at updateAvailabilities.
	 */
	private class WorkerProcessConservations extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveConservations(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateAvailabilities();
		}
	}
	/**
	 * Saves availability rows in the background, then resumes the chain at updateFeatureClasses.
	 */
	private class WorkerProcessAvailabilities extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveAvailabilities(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateFeatureClasses();
		}
	}
	/**
	 * Saves the feature tables in the background, then resumes the chain at updateMasterLeadTypes.
	 */
	private class WorkerProcessFeatureClasses extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveFeatureClasses(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateMasterLeadTypes();
		}
	}
	/**
	 * Saves master lead types in the background, then resumes the chain at updateLeadTypes.
	 */
	private class WorkerProcessMasterLeadTypes extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveMasterLeadTypes(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateLeadTypes();
		}
	}
	/**
	 * Saves lead types in the background, then resumes the chain at updatePersonContactTypes.
	 */
	private class WorkerProcessLeadTypes extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveLeadTypes(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updatePersonContactTypes();
		}
	}
	/**
	 * Saves person contact types in the background, then resumes the chain at
	 * updatePersonContactPlaces.
	 */
	private class WorkerProcessPersonContactTypes extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			savePersonContactTypes(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updatePersonContactPlaces();
		}
	}
	/**
	 * Saves person contact places in the background, then resumes the chain at updateEventStatus.
	 */
	private class WorkerProcessPersonContactPlaces extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			savePersonContactPlaces(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateEventStatus();
		}
	}
	/**
	 * Saves event statuses in the background, then resumes the chain at updateEventTypes.
	 */
	private class WorkerProcessEventStatus extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveEventStatus(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateEventTypes();
		}
	}
	/**
	 * Saves event types in the background, then resumes the chain at updateLeadOrigins.
	 */
	private class WorkerProcessEventTypes extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveEventTypes(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateLeadOrigins();
		}
	}
	/**
	 * Saves lead origins in the background, then resumes the chain at updateLeadSubOrigins.
	 */
	private class WorkerProcessLeadOrigins extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveLeadOrigins(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			updateLeadSubOrigins();
		}
	}
	/**
	 * The final task: after the lead sub-origins are saved, it calls finishUpdateMetaData, which
	 * dismisses the dialog and notifies the listener.
	 */
	private class WorkerProcessLeadSubOrigins extends AsyncTask<JSONArray, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(JSONArray... jArray)
		{
			saveLeadSubOrigins(jArray[0]);
			return true;
		}
		protected void onPostExecute(Boolean result)
		{
			finishUpdateMetaData();
		}
	}
	//endregion

	//region WSAccessWorker Delegates
	@Override
	public void onWSAccessCallComplete(String callType, WSCallResult callResult)
	{
		// Only a successful call that carries a result array continues the chain. Any error code,
		// a null result or a missing array ends the run through finishUpdateMetaData, leaving the
		// later tables unchecked until the next run.
		if (callResult != null && callResult.error == AppErrorCode.errorCodeSuccess.getValue()
				&& callResult.resultArray != null)
		{
			try
			{
				// callType is matched case-insensitively to find the task for the step that sent
				// the request. An unrecognised type ends the run.
				if (callType.equalsIgnoreCase("GetMetaMasterPropertyTypes"))
				{
					// Master Property Types
					WorkerProcessMasterPropertyTypes wpmpt = new WorkerProcessMasterPropertyTypes();
					// The result is rebuilt as a new JSONArray from its string form. A parse
					// failure throws into the catch below and ends the run.
					wpmpt.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaBusinesses"))
				{
					// Businesses
					WorkerProcessBusinesses wpb = new WorkerProcessBusinesses();
					wpb.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaConditions"))
				{
					// Conditions
					WorkerProcessConditions wpc= new WorkerProcessConditions();
					wpc.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaCurrencies"))
				{
					// Currencies
					WorkerProcessCurrencies wpc= new WorkerProcessCurrencies();
					wpc.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaConservations"))
				{
					// Conservations
					WorkerProcessConservations wpc= new WorkerProcessConservations();
					wpc.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaAvailabilities"))
				{
					// Availabilities
					WorkerProcessAvailabilities wpa = new WorkerProcessAvailabilities();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaFeatureClasses"))
				{
					// FeatureClasses
					WorkerProcessFeatureClasses wpa = new WorkerProcessFeatureClasses();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaMasterLeadTypes"))
				{
					// MasterLeadTypes
					WorkerProcessMasterLeadTypes wpa = new WorkerProcessMasterLeadTypes();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaLeadTypes"))
				{
					// LeadTypes
					WorkerProcessLeadTypes wpa = new WorkerProcessLeadTypes();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaPersonContactTypes"))
				{
					// PersonContactTypes
					WorkerProcessPersonContactTypes wpa = new WorkerProcessPersonContactTypes();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaPersonContactPlaces"))
				{
					// PersonContactPlaces
					WorkerProcessPersonContactPlaces wpa = new WorkerProcessPersonContactPlaces();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaEventStatus"))
				{
					// EventStatus
					WorkerProcessEventStatus wpa = new WorkerProcessEventStatus();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaEventTypes"))
				{
					// EventTypes
					WorkerProcessEventTypes wpa = new WorkerProcessEventTypes();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaLeadOrigins"))
				{
					// LeadOrigins
					WorkerProcessLeadOrigins wpa = new WorkerProcessLeadOrigins();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else if (callType.equalsIgnoreCase("GetMetaLeadSubOrigins"))
				{
					// LeadSubOrigins
					WorkerProcessLeadSubOrigins wpa = new WorkerProcessLeadSubOrigins();
					wpa.execute(new JSONArray(callResult.resultArray.toString()));
				}
				else
					finishUpdateMetaData();
			}catch (Exception e)
			{
				// Any exception while dispatching ends the run, so the dialog is still dismissed
				// and the listener still notified.
				finishUpdateMetaData();
			}
		}
		else
			finishUpdateMetaData();
	}

	/**
	 * A failed request of any type ends the whole run. The table being fetched keeps its old rows
	 * and version, so it is fetched again on a later run once lastMetaDataUpdate is no longer
	 * today.
	 */
	@Override
	public void onWSAccessCallFailed(String callType, AppErrorCode wsError)
	{
		finishUpdateMetaData();
	}
	//endregion
}
