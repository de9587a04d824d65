package com.zenvilio.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zenvilio.views.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Single shared helper for the translation history table. The database handle, context and paths
 * are static, so every caller works on the same open database.
 */
public class DBAccess extends SQLiteOpenHelper
{
    private static final String logTag = "DBAccessClass";
    private static SQLiteDatabase mDb;
    private static Context mContext;
    private static DBAccess dbAccess = null;
    private static final String DATABASE_NAME = "Interpreter.sqlite";
    private static String DB_PATH;
    private static final String TRANS_TABLENAME = "trans_table";
    public static final String COLUMN_ID = "id";
    public static final String LANG_FROM = "lang_from";
    public static final String LANG_TO = "lang_to";
    public static final String SOURCE_TEXT = "text_from";
    public static final String TRANSLATED_TEXT = "text_to";
    public static final String TRANS_TYPE = "trans_type";
    private static final String UPDATED_TIME = "updated";
    private static final String FILE_TYPE = "filetype";
    public static final String NEWTABLE = "CREATE TABLE  trans_table(id integer primary key autoincrement, "
            + "lang_from text not null,"
            + "lang_to,"
            + "text_from,"
            + "text_to,"
            + "trans_type,filetype"
            + " BLOB,updated INTEGER);";
    private static String packageName;
    public int table_id;
    ArrayList<String> arraydata;


    /**
     * Private so that instances come only through getInstance. The paths are worked out here, so
     * they exist before openDatabase reads them.
     */
    private DBAccess(final Context context)
    {
        super(context, DATABASE_NAME, null, 1);
        DBAccess.mContext = context;
        packageName = mContext.getResources().getString(R.string.package_name);
        DB_PATH = mContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }


    /**
     * Initialize the object with the context.
     *
     * @param context is the application context
     */
    private static void initialize(final Context context)
    {
        // Only the first call builds and opens anything. Later calls ignore their context and keep
        // the one stored first.
        if (dbAccess == null)
        {
            dbAccess = new DBAccess(context);
            openDatabase();
        }
    }


    /**
     * Yet another singleton instance call
     *
     * @param context is the application context
     *
     * @return the single instance of the class
     */
    public static final DBAccess getInstance(final Context context)
    {
        initialize(context);
        return dbAccess;
    }


    /**
     * Check if the database exist to avoid re-copy the data
     *
     * @return true if it exists, false if it doesn't
     */
    private static boolean isDataBaseExist()
    {
        File f = new File(DB_PATH + DATABASE_NAME);
        return f.exists();
    }


    /**
     * Copy the database from assets
     *
     * @throws IOException
     */
    private static void copyDataBase() throws IOException
    {
        // Open the local db as the input stream
        InputStream myInput = mContext.getAssets().open("database/" + DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DATABASE_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
        // actually read, which may be fewer than 1024.
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /**
     * Open the database, so we can query it
     */
    private static void openDatabase()
    {
        try
        {
            // On the first run getWritableDatabase creates the file and the table is made, and
            // then the asset copy is written to that same path. The second getWritableDatabase
            // hands back the helper's open database.
            if (!isDataBaseExist())
            {
                mDb = dbAccess.getWritableDatabase();
                createTable();
                copyDataBase();
            }
            mDb = dbAccess.getWritableDatabase();
        }
        catch (SQLException mSQLException)
        {
            // Failures are only logged, so mDb keeps whatever value it had before and callers get
            // no exception.
            Log.e(logTag, "Can not open database");
        }
        catch (IOException e)
        {
            Log.e(logTag, "Can not copy initial database");
        }
    }


    /**
     * Close the database.
     */
    public void closeDatabase()
    {
        if (dbAccess != null)
        {
            // Clearing dbAccess makes the next getInstance build a new helper and open the
            // database again.
            mDb.close();
            dbAccess = null;
        }
    }


    /**
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }


    /**
     * Check if the translation exist in the table; if it does, its id is stored in table_id
     *
     * @param langFrom
     * @param langTo
     * @param textTo
     * @param textFrom
     * @param transType
     *
     * @return true if the translation exists
     */
    public boolean isTransExist(
            String langFrom,
            String langTo,
            String textTo,
            String textFrom,
            String transType)
    {
        // The count is checked first so the id query below only runs when at least one row
        // matches. If several rows match, simpleQueryForLong returns the id of the first row it
        // reads.
        String SQL_STATEMENT_forTrans = "select count(id) from trans_table where lang_from = ? and lang_to = ? and text_from = ? and text_to = ? and trans_type = ? ";
        SQLiteStatement mCount = mDb.compileStatement(SQL_STATEMENT_forTrans);
        // The arguments arrive as textTo then textFrom, but here textFrom binds to position 3 and
        // textTo to position 4.
        mCount.bindString(1, langFrom);
        mCount.bindString(2, langTo);
        mCount.bindString(3, textFrom);
        mCount.bindString(4, textTo);
        mCount.bindString(5, transType);
        int count = (int) mCount.simpleQueryForLong();
        mCount.close();
        if (count > 0)
        {
            SQL_STATEMENT_forTrans = "select id from trans_table where lang_from = ? and lang_to = ? and text_from = ? and text_to = ? and trans_type = ? ";
            mCount = mDb.compileStatement(SQL_STATEMENT_forTrans);
            mCount.bindString(1, langFrom);
            mCount.bindString(2, langTo);
            mCount.bindString(3, textFrom);
            mCount.bindString(4, textTo);
            mCount.bindString(5, transType);
            table_id = (int) mCount.simpleQueryForLong();
            mCount.close();
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Create history table of translation
     */
    public static void createTable()
    {
        mDb.execSQL(NEWTABLE);
    }


    /**
     * Build the values of a translation entry, stamped with the current time
     *
     * @param langFrom
     * @param langTo
     * @param textTo
     * @param textFrom
     * @param transType
     * @param fileType
     *
     * @return the values to store
     */
    private ContentValues getTransContentValues(
            String langFrom,
            String langTo,
            String textTo,
            String textFrom,
            String transType,
            byte[] fileType)
    {

        final ContentValues values = new ContentValues();
        values.put(LANG_FROM, langFrom);
        values.put(LANG_TO, langTo);
        values.put(SOURCE_TEXT, textFrom);
        values.put(TRANSLATED_TEXT, textTo);
        values.put(TRANS_TYPE, transType);
        values.put(FILE_TYPE, fileType);
        // the current time
        final long currentTime = System.currentTimeMillis();
        values.put(UPDATED_TIME, currentTime);
        return values;
    }


    /**
     * Refresh the time of an existing translation, or add it as a new entry,
     * dropping the oldest entry when the history is full
     *
     * @param langFrom
     * @param langTo
     * @param textTo
     * @param textFrom
     * @param transType
     * @param fileType
     */
    public void insertOrUpdateTrans(
            String langFrom,
            String langTo,
            String textTo,
            String textFrom,
            String transType,
            byte[] fileType)
    {
        if (isTransExist(langFrom, langTo, textTo, textFrom, transType))
        {
            final long currentTime = System.currentTimeMillis();
            final ContentValues values = new ContentValues();
            values.put(UPDATED_TIME, currentTime);
            // Only the timestamp changes, so the entry moves to the top of the newest-first order
            // in getTransData.
            mDb.update(TRANS_TABLENAME, values, COLUMN_ID + "=" + table_id, null);
        }
        else
        {
            Cursor c = getTransData();
            int count = c.getCount();
            // Caps the history. With 29 or more rows the oldest one is dropped before the insert,
            // so 29 rows become 28 and then 29 again.
            if(count > 28){
                // first close the cursor
                c.close();
                c = getId();
                // moveToFirst returns false on an empty result, and then nothing is deleted.
                if (c.moveToFirst())
                {
                    int id = c.getInt(0);
                    // close to be acquired again
                    c.close();
                    deleteTransData(id);
                }
            }
            c.close();
            final ContentValues values = getTransContentValues(langFrom, langTo, textTo, textFrom, transType, fileType);
            mDb.insert(TRANS_TABLENAME, null, values);
        }
    }



    /**
     * Query all the historical translation results
     *
     * @return all the translations existing in the database
     */
    public synchronized Cursor getTransData()
    {
        return mDb.rawQuery("select * from trans_table order by updated DESC", null);
    }

    /**
     * Returns the single least recently updated row. Its first column is id, which
     * insertOrUpdateTrans reads as the row to drop.
     */
    public Cursor getId()
    {
        return mDb.rawQuery("select * from trans_table order by updated ASC Limit 1", null);
    }


    /**
     * Delete the translation with the given id, or all of them when the id is 0
     */
    public void deleteTransData(int id)
    {
        String deleteStmt;
        // 0 works as "delete all", because autoincrement ids start at 1 and so never equal 0.
        if (id == 0)
        {
            mDb.delete(TRANS_TABLENAME, null, null);
        }
        else
        {
            deleteStmt = "id=" + id;
            mDb.delete(TRANS_TABLENAME, deleteStmt, null);
        }
    }


    /**
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
