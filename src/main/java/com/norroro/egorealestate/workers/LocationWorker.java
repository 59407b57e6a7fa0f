package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.LocationLevel;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Location;
import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is responsible for communicating what locations are currently known by the app after
 * it checks with the web services if we don't have any record of it ye locally. This requires
 * knowing how to read from and write to the local database. It implements the OnWSAccessListener
 * interface to control web results from calls to the locations web service method. This calls are
 * performed whenever a location is not found locally. These locations will be persisted into the
 * local database.
 */
public class LocationWorker implements WSAccessWorker.OnWSAccessListener {

    /**
     * The interface that receives the results of this worker. Failure from web services is sent here,
     * together with the results itself.
     */
    public interface OnLocationListener {
        /**
         * Used to inform those interested of the results of this worker.
         * @param list The list of locations found.
         * @param parentId The id of the object this locations found have as a parent.
         * @param level The level of the tree where this locations resides.
         */
        void onLocationResults(ArrayList<Location> list, int parentId, LocationLevel level );

        /**
         * Used to inform those interested that the results of this worker have failed.
         * @param parentId The id of the object this locations would have as a parent.
         * @param level The level of the tree where these locations reside.
         */
        void onLocationFailed(int parentId, LocationLevel level);
    }

    // ******************************************************************************************** Public Constants
    public static final String kCountryTable = "MetaCountry";
    public static final String kCountryTableRemote = "Country";
    public static final String kDistrictTable = "MetaDistrict";
    public static final String kDistrictTableRemote = "District";
    public static final String kMunicipalityTable = "MetaMunicipality";
    public static final String kMunicipalityTableRemote = "Town";
    public static final String kCivilParishTable = "MetaCivilParish";
    public static final String kCivilParishTableRemote = "Neighborhood";
    public static final String kZoneTable = "MetaZone";
    public static final String kZoneTableRemote = "Zone";


    // ******************************************************************************************** Public Attributes
    OnLocationListener _listener = null;

    // ******************************************************************************************** Private Attributes
    private Context _context = null;
    private TheApplication _theApp = null;
    private WSAccessWorker _wsWorker = null;
    private int _parentId = 0;
    private LocationLevel _locationLevel = null;

    // ***************************************************************************** Constructor Methods

    public void setListener(Activity callingActivity, Context appContext) {
        try {
            _listener = (LocationWorker.OnLocationListener)callingActivity;
            _context = appContext;
            _theApp = (TheApplication)callingActivity.getApplication();
        }catch (ClassCastException e) {
            throw new ClassCastException(callingActivity.toString()
                    + " must implement OnLocationListener");
        }
    }


    // ******************************************************************************************** Public Methods

    /**
     * The main method, that triggers the search of locations. It lots at the locations currently
     * persisted at the local database to find if the search can be satisfied locally. If the app
     * does not have any location local for the criteria request, a call to the web services is
     * made, and its results persisted to the local database. Either way the listener will be
     * informed of the results. Location for any level of the tree can be searched.
     * @param parentId The id of the object that the search will enclose. That is for example,
     *                 asking level 2 with id 1, will will give all locations on level 2 child of
     *                 id = 1 in level 1.
     * @param level The level of the tree where these locations resides.
     */
    public void getLocations(int parentId, LocationLevel level) {

        // Fill these two, as to be able to inform the listener correctly
        _parentId = parentId;
        _locationLevel = level;

        // Prepare the query
        String sqlQuery = "";

        switch (level){
            case levelCountry:
                sqlQuery = String.format(Locale.US,
                        "SELECT EgoID FROM %s ORDER BY LocName",
                        kCountryTable);
                break;
            case levelDistrict:
                sqlQuery = String.format(Locale.US,
                        "SELECT EgoID FROM %s WHERE MetaCountryID = %d ORDER BY LocName",
                        kDistrictTable, parentId);
                break;
            case levelMunicipality:
                sqlQuery = String.format(Locale.US,
                        "SELECT EgoID FROM %s WHERE MetaDistrictID = %d ORDER BY LocName",
                        kMunicipalityTable, parentId);
                break;
            case levelCivilParish:
                sqlQuery = String.format(Locale.US,
                        "SELECT EgoID FROM %s WHERE MetaMunicipalityID = %d ORDER BY LocName",
                        kCivilParishTable, parentId);
                break;
            case levelZone:
                sqlQuery = String.format(Locale.US,
                        "SELECT EgoID FROM %s WHERE MetaCivilParishID = %d ORDER BY LocName",
                        kZoneTable, parentId);
                break;
        }

        // Run the query
        ArrayList<Integer> idsToLoad = new ArrayList<>();

        SQLiteCommand sql = new SQLiteCommand(_context, DBWorker.getDBName());

        if (sql.executeQuery(sqlQuery)){
            while (sql.hasRecords()){
                idsToLoad.add(sql.getValueAsInt(0));
            }
        }

        sql.close();

        if (idsToLoad.size() > 0) {

            // We got locations from database

            ArrayList<Location> results = new ArrayList<>();

            // Run a for loop on all ids and try to load them
            for (int id : idsToLoad) {
                Location location = new Location();
                if (location.initFromDatabase(id, level, _context)) {
                    results.add(location);
                }
            }

            // Tell the listener
            if (_listener != null) {
                _listener.onLocationResults(results, parentId, level);
            }

        }
        else {
            // Call the web services
            checkWSWorker();
            _wsWorker.callGetLocationChildren(parentId, level.getValue());
        }

    }

    // ******************************************************************************************** Private Methods

    /**
     * Checks if the web worker object is initialized, and assigns it.
     */
    private void checkWSWorker() {
        if(_wsWorker == null) {
            _wsWorker = new WSAccessWorker();
            _wsWorker.setListener(this, _context, _theApp);
        }
    }

    /**
     * Privately used to inform the listener of a failed web service call.
     */
    private void informFail() {
        if(_listener != null) {
            _listener.onLocationFailed(_parentId, _locationLevel);
        }
    }

    /**
     * Used to update the database version for the table of a certain location. Use it when new
     * locations are saved to the database.
     * @param table The table for which the version needs to be updated
     * @param version The version number
     */
    private void updateDBVersionForTable(String table, int version) {
        // Check if we have the table already in the versions meta table
        SQLiteDatabase db = null;

        SQLiteCommand sql = new SQLiteCommand(_context, DBWorker.getDBName());

        if (sql.executeQuery(String.format(Locale.US,
                "SELECT TableVersion FROM MetaVersions WHERE TableName = '%s'",
                Utils.s2db(table))) && sql.hasRecords()) {
            // Already have an entry, must be updated
            sql.executeSQL(String.format(Locale.US,
                    "UPDATE MetaVersions SET TableVersion = %d WHERE TableName = '%s'",
                    version, Utils.s2db(table)));
        } else {
            // No entry yet, must be inserted

            db = sql.getDatabase();
            if (db == null) {
                sql.closeConnection();
                return;
            }

            try {
                db.beginTransaction();

                SQLiteStatement stmt = db.compileStatement(
                        "INSERT INTO MetaVersions (TableName, TableVersion) VALUES (?, ?)");

                try {
                    stmt.bindString(1, table);
                    stmt.bindLong(2, version);
                    stmt.executeInsert();
                } finally {
                    stmt.close();
                }

                db.setTransactionSuccessful();
            }
            catch(Exception ignored){}

            try{db.endTransaction();}catch(Exception ignored){}
        }

        sql.closeConnection();

    }

    // ******************************************************************************************** WSAccessWorker.OnWSAccessListener Interface

    @Override
    public void onWSAccessCallComplete(String webMethodName, WSCallResult result) {

        if (result != null && result.resultArray != null) {

            boolean updateVersionNeeded = false;
            ArrayList<Location> results = new ArrayList<>();

            for (int i = 0; i < result.resultArray.length(); i++) {
                // Try creating a new location on database
                try {
                    Location newLocation = new Location();
                    if (newLocation.initFromJson(result.resultArray.getJSONObject(i))){
                        newLocation.createInDatabase(_context, _parentId);
                        updateVersionNeeded = true;
                        results.add(newLocation);
                    }
                }catch(Exception ignored){}
            }

            // Check if we got any location to update table versions
            if (updateVersionNeeded) {
                switch (_locationLevel) {
                    case levelCountry:
                        updateDBVersionForTable(kCountryTable,
                                _theApp.login.getMetaVersion(kCountryTable));
                        break;
                    case levelDistrict:
                        updateDBVersionForTable(kDistrictTable,
                                _theApp.login.getMetaVersion(kDistrictTable));
                        break;
                    case levelMunicipality:
                        updateDBVersionForTable(kMunicipalityTable,
                                _theApp.login.getMetaVersion(kMunicipalityTable));
                        break;
                    case levelCivilParish:
                        updateDBVersionForTable(kCivilParishTable,
                                _theApp.login.getMetaVersion(kCivilParishTable));
                        break;
                    case levelZone:
                        updateDBVersionForTable(kZoneTable,
                                _theApp.login.getMetaVersion(kZoneTable));
                        break;
                }
            }

            // The call was successful
            if (_listener != null) {
                _listener.onLocationResults(results, _parentId, _locationLevel);
            }
        } else {
            // Something went wrong
            informFail();
        }

    }

    @Override
    public void onWSAccessCallFailed(String webMethodName, AppErrorCode errorCode) {
        informFail();
    }

}
