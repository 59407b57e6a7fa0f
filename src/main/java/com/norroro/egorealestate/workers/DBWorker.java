package com.norroro.egorealestate.workers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norroro.jdframework.SQLiteCommand;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * This class offers an interface with the local database of the app. It allows for the local database
 * to be created if it doesn't exist with all needed tables.
 * @see SQLiteCommand
 */
public class DBWorker {

    private static String DB_NAME = "egorealestate.sqlite";     // The name of the db

    private final Context _context;


    // ***************************************************************************** Constructor Methods

    /**
     * Public constructor for the creation of a new instance of this class.
     * @param context The application context of the app
     */
    public DBWorker(Context context) {
        _context = context;
    }

    // ******************************************************************************************** Public Methods

    /**
     * Creates the database if it doesn't exist yet. If it already exist it does nothing
     * @return True if the database exists or was copied successfully.
     */
    public boolean createDataBase() {

        boolean dbExists = checkDataBase();

        if (dbExists) {

            // The database already exists

            return(true);
        } else {
            // Try to copy it from the assets folder
            // But first open it with SQLiteCommand.

            SQLiteCommand sql = new SQLiteCommand(_context, DB_NAME);
            SQLiteDatabase db = sql.getReadableDatabase();
            if (db != null) db.close();

            return copyDataBase();

        }
    }

    /**
     * Gets the name of the current db.
     * @return The name of the current database.
     */
    public static String getDBName() {
        return DB_NAME;
        }


    /**
     * Creates the tables needed for the database to have the structures needed, once the file is
     * correctly copied.
     */
    public void createTables() {
        // This is where we must create the tables.

        SQLiteCommand sql = new SQLiteCommand(_context, DB_NAME);

        //**********************************************VERSIONING
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaVersions (TableName TEXT, TableVersion INTEGER)");

        //**********************************************META TABLES
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaAvailability (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaBusiness (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaCivilParish (EgoID INTEGER UNIQUE, " +
                "LocName TEXT, GpsLatitude DOUBLE, GpsLongitude DOUBLE, " +
                "MetaMunicipalityID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaCondition (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaConservation (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaCountry (EgoID INTEGER UNIQUE, " +
                "LocName TEXT, GpsLatitude DOUBLE, GpsLongitude DOUBLE)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaCurrency (EgoID INTEGER UNIQUE, " +
                "CurrencyName TEXT, ISO TEXT, Symbol TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaDistrict (EgoID INTEGER UNIQUE, " +
                "LocName TEXT, GpsLatitude DOUBLE, GpsLongitude DOUBLE, MetaCountryID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaEventStatus (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaEventType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaFeature (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT, AllowHoliday INTEGER, AllowMultiple INTEGER, DataType INTEGER, " +
                "ExcludedCountries TEXT, HasProperty INTEGER, SpecificCountries TEXT, " +
                "MetaMasterPropertyTypeIDs TEXT,  MetaFeatureClassID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaFeatureClass (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaFeatureProperty (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT, MetaFeatureID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaLeadOrigin (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaLeadSubOrigin (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaLeadType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaMasterLeadType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaMasterPropertyType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaMunicipality (EgoID INTEGER UNIQUE, " +
                "LocName TEXT, GpsLatitude DOUBLE, GpsLongitude DOUBLE, MetaDistrictID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaPersonContactPlace (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaPersonContactType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaPropertyType (EgoID INTEGER UNIQUE, " +
                "NameMLS TEXT, HasRooms INTEGER, MetaMasterPropertyTypeID INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS MetaZone (EgoID INTEGER UNIQUE, " +
                "LocName TEXT, GpsLatitude DOUBLE, GpsLongitude DOUBLE, MetaCivilParishID INTEGER)");


        //**********************************************LOCAL TABLES
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS LastLocation (Date INTEGER, " +
                "CountryID INTEGER, DistrictID INTEGER, MunicipalityID INTEGER, " +
                "CivilParishID INTEGER, ZoneID INTEGER, DisplayName TEXT)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS Person (EgoID INTEGER UNIQUE, " +
                "ApplicationID INTEGER, CreatedDate INTEGER, Data TEXT, IsChanged INTEGER, " +
                "IsUploaded INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS Property (EgoID INTEGER UNIQUE, " +
                "ApplicationID INTEGER, CreatedDate INTEGER, Data TEXT, IsChanged INTEGER, " +
                "IsUploaded INTEGER)");
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS Note (EgoID INTEGER UNIQUE, " +
                "ApplicationID INTEGER, CreatedDate INTEGER, Data TEXT, IsChanged INTEGER, " +
                "IsUploaded INTEGER, ObjectID INTEGER, ObjectType INTEGER)");

        sql.createTables();
        sql.closeConnection();
    }

    /**
     * Deletes all records from a table, using a plain SQL command
     * @param table The table name
     * @param c The application context. Needed for access to SQLiteCommand
     */
    public static void deleteAllRecordsFromTable(String table, Context c) {
        SQLiteCommand sql = new SQLiteCommand(c, DB_NAME);
        sql.executeSQL(String.format(Locale.US, "DELETE FROM %s", table));
        sql.closeConnection();
    }

    // ******************************************************************************************** Private Methods

    /**
     * Check if the database is already on the devices memory. Returns true if it exists, false if
     * it DOESN'T exist.
     */
    private boolean checkDataBase(){

        SQLiteDatabase checkDB = null;

        try{
            checkDB =
                    SQLiteDatabase.openDatabase(_context.getDatabasePath(DB_NAME).getAbsolutePath(),
                            null,
                            SQLiteDatabase.OPEN_READONLY);
        }catch(Exception ignored){}

        if (checkDB != null){ checkDB.close(); }

        return checkDB != null;
    }

    /**
     * Copies the database from the assets folder. Obviously the db file must be present in assets..
     * Returns true if this copy was successful.
     */
    private boolean copyDataBase() {
        try {

            InputStream dbInput = _context.getAssets().open(DB_NAME);

            String outFileName = _context.getDatabasePath(DB_NAME).getAbsolutePath();

            OutputStream dbOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = dbInput.read(buffer)) > 0) {
                dbOutput.write(buffer, 0, length);
            }

            //Close the streams
            dbOutput.flush();
            dbOutput.close();
            dbInput.close();

        } catch (Exception e) {

            return false;
        }

        return true;
    }
}
