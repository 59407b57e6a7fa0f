package com.norroro.jdframework;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One helper owns a single shared cursor. executeQuery replaces it, and hasRecords and getValueAs*
 * read from it. The version is fixed at 1, so onUpgrade is never triggered.
 */
public class SQLiteCommand extends SQLiteOpenHelper {

    private static final int BASE_DATABASE_VERSION = 1;
    /**
     * Commands must be added before the database is first opened; otherwise onCreate runs with an
     * empty list.
     */
    private ArrayList<String> createTableCommands = new ArrayList<>();
    private SQLiteCursor cursor = null;

    public SQLiteCommand(Context context, SQLiteDatabase.CursorFactory factory, String databaseName)
    {
        super(context, databaseName, factory, BASE_DATABASE_VERSION);
    }

    public SQLiteCommand(Context context, String databaseName)
    {
        super(context, databaseName, null, BASE_DATABASE_VERSION);
    }

    /**
     * Adds a CREATE TABLE command to be executed when the database is started upon a recreation or install
     * @param createTableCommand CREATE TABLE SQL command as a single line
     */
    public void addCreateTableCommand(String createTableCommand)
    {
        createTableCommands.add(createTableCommand);
    }

    /**
     * Clears the list of CREATE TABLE commands
     */
    public void clearCreateTableCommands()
    {
        createTableCommands.clear();
    }

    /**
     * Method to be called auomatically when a new database needs to be created
     */
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    /**
     * Executes the CREATE TABLE command list for a given SQLiteDatabase
     * @param db the db on where the CREATE TABLE commands will be executed
     */
    public void createTables(SQLiteDatabase db) {
        if (createTableCommands.size() == 0) return;

        // Each command runs in its own try, so a failing command is logged and later ones still run.
        for (String cmd:this.createTableCommands) {
            try
            {
                db.execSQL(cmd);
            }
            catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Executes the CREATE TABLE command list on the writable database
     */
    public void createTables()
    {
        try
        {
            // On an existing database, a plain CREATE TABLE for a table that already exists throws;
            // the error is logged and the remaining commands still run.
            createTables(this.getWritableDatabase());
        }
        catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Gets the SQLiteDatabase object from which we use rawQueries
     * @return SQLiteDatabase instance
     */
    public SQLiteDatabase getDatabase()
    {
        SQLiteDatabase db = null;

        try
        {
            // Returns null when the database cannot be opened.
            db = this.getWritableDatabase();
        }
        catch (Exception ex){}

        return db;
    }

    /**
     * Method to be called automatically when the database needs to be upgraded
     * @param db SQLiteDatabase object
     * @param currentVersion current version of the database
     * @param newVersion version that the database is being upgraded to
     */
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion)
    {
    }

    /**
     * Executes a SQL statement for a SQLiteCommand object
     * @param SQLStatement SQL to be executed
     * @return Whether the SQL was executed successfully
     */
    public Boolean executeSQL(String SQLStatement)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db==null) return false;
            // A ";" is appended when missing. execSQL runs a single statement and returns no rows,
            // so use executeQuery for SELECT.
            db.execSQL((SQLStatement.endsWith(";")) ? SQLStatement : SQLStatement.concat(";"));
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Runs a query as string for a SQLiteCommand object
     * @param queryString
     * @return whether the query was executed successfully
     */
    public Boolean executeQuery(String queryString)
    {
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db==null) return false;
            // Only one cursor exists at a time. Rows from the previous query become unreadable
            // once a new query runs.
            if (cursor!=null)
            {
                cursor.close();
            }
            cursor = (SQLiteCursor)db.rawQuery((queryString.endsWith(";")) ? queryString : queryString.concat(";"), null);
            return cursor != null;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Closes the connection to the DataBase
     */
    public void closeConnection()
    {
        try
        {
            if(cursor!=null && !cursor.isClosed()) cursor.close();
            this.close();
        }
        catch (Exception e){}
    }

    /**
     * Advances the pointer by one record each time it's called and determines if the cursor has loaded any records
     * @return true if there is at least one more record to be read, false otherwise
     */
    public Boolean hasRecords()
    {
    	// The cursor does not move once it is on the last row, so while(hasRecords()) visits each
    	// row once. For 3 rows the calls give true, true, true, false.
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isLast()) return false;
    	// The first call moves to row 0 and each later call moves one row forward.
    	if (cursor.isBeforeFirst()) return cursor.moveToFirst(); else return cursor.moveToNext();    	
    }

    /**
 	 * Gets the Value from the specified Column Name as a string
	 * @param _columnName Column Name
	 * @return Value in column specified
	 */
    public String getValueAsString(String _columnName)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return "";
    	// An unknown column name gives index -1, which the int overload turns into "".
    	return getValueAsString(cursor.getColumnIndex(_columnName));    	
    }

     /**
 	 * Gets the Value from the specified Column as a string
	 * @param _columnId Column Index
	 * @return Value in column specified
	 */
    public String getValueAsString(int _columnId)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return "";
    	if (_columnId<0 || _columnId>=cursor.getColumnCount()) return "";
    	return cursor.getString(_columnId);	    	
    }

    /**
 	 * Gets the Value from the specified Column Name as an int
	 * @param _columnName Column Name
	 * @return Value in column specified
	 */
    public int getValueAsInt(String _columnName)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return 0;
    	// An unknown column name gives index -1, which the int overload turns into 0.
    	return this.getValueAsInt(cursor.getColumnIndex(_columnName));    	
    }

     /**
 	 * Gets the Value from the specified Column as an int
	 * @param _columnId Column Index
	 * @return Value in column specified
	 */
    public int getValueAsInt(int _columnId)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return 0;
    	if (_columnId<0 || _columnId>=cursor.getColumnCount()) return 0;
    	return cursor.getInt(_columnId);	    	
    }

    /**
 	 * Gets the Value from the specified Column Name as an double
	 * @param _columnName Column Name
	 * @return Value in column specified
	 */
    public double getValueAsDouble(String _columnName)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return 0;
    	return this.getValueAsDouble(cursor.getColumnIndex(_columnName));    	
    }

     /**
 	 * Gets the Value from the specified Column as an double
	 * @param _columnId Column Index
	 * @return Value in column specified
	 */
    public double getValueAsDouble(int _columnId)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return 0;
    	if (_columnId<0 || _columnId>=cursor.getColumnCount()) return 0;
    	return cursor.getDouble(_columnId);	    	
    }

    /**
 	 * Gets the Value from the specified Column Name as a Drawable
	 * @param _columnName Column Name
	 * @return Image in column specified
	 */
    public Drawable getValueAsDrawable(String _columnName)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return null;
    	return getValueAsDrawable(cursor.getColumnIndex(_columnName));
    }

     /**
 	 * Gets the Image from the specified Column Index as a Drawable
	 * @param _columnId Column Id
	 * @return Image in column specified
	 */
    public Drawable getValueAsDrawable(int _columnId)
    {
    	if (cursor==null || cursor.isClosed() || cursor.getCount()==0 || cursor.isAfterLast()) return null;
    	if (_columnId<0 || _columnId>=cursor.getColumnCount()) return null;
    	byte[] bArray = cursor.getBlob(_columnId);
    	ByteArrayInputStream is = new ByteArrayInputStream(bArray);
    	// The blob bytes must hold an encoded image that BitmapDrawable can decode.
    	return new BitmapDrawable(is);
    }

    /**
     * Executes sqlite query on sqlite_master which lists user tables created so far
     * @param _tableName name of the table to look for
     * @return true if table exists, false otherwise
     */
    public boolean checkTableExists(String _tableName)
    {
        // Quotes are doubled so the name stays inside the SQL string literal
        String safeTableName = (_tableName == null) ? null : _tableName.replace("'", "''");
        String query = String.format(Locale.US,"SELECT name FROM sqlite_master WHERE type = 'table' AND name = '%s'",safeTableName);
        // This replaces the shared cursor and closes any earlier query's results.
        Boolean queryRun = executeQuery(query);
        if (queryRun.booleanValue())
        {
            // The cursor moves to the matching row, so the result is true only when a table with
            // exactly this name exists.
            return hasRecords();
        }
        else
            return false;
    }
}
