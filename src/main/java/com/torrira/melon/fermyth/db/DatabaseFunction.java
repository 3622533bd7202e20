/*
 * Wraps the app's "melon_db" SQLite database for two lookup tables: genreref maps genre ids to
 * names, and tbContentType maps song ids to a content-type string. Most public methods open a
 * handle with openOrCreateDatabase, run one statement and close it again; the myDB field is
 * overwritten by each open and keeps no lasting connection. initialisasiDB creates both tables and
 * can be run repeatedly, while getGenre seeds the genre table the first time a lookup fails.
 */
package com.torrira.melon.fermyth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

public class DatabaseFunction {
    Context mContext;
    String DB_NAME = "melon_db";
    SQLiteDatabase myDB = null;

    public DatabaseFunction(Context context) {
        mContext = context;
    }

    public SQLiteDatabase OpenDB() {
        return initialize();
    }

    /**
     * Reports whether the database file can be opened read-only at a fixed path under the app's
     * data directory; any failure to open gives false.
     */
    public boolean checkDB() {
        boolean success = true;
        try {
            String myPath = "data/data/com.torrira.melon/databases/";
            myDB = SQLiteDatabase.openDatabase(myPath + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
            myDB.close();
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Returns {drm_status, mp3_status} from the first tb_user row; both entries start at 1 and are
     * overwritten by the query.
     */
    public int[] checkDrmType(int UserID) {
        int[] Hasil = new int[2];
        SQLiteDatabase mydb = OpenDB();
        Hasil[0] = 1; //DRM
        Hasil[1] = 1; //MP3
        String sql = "SELECT drm_status, mp3_status FROM tb_user";
        Cursor c = mydb.rawQuery(sql, null);
        if (c != null) {
            c.moveToFirst();
            Hasil[0] = c.getInt(0);
            Hasil[1] = c.getInt(1);
        }
        mydb.close();
        c.close();
        mydb.close();

        return Hasil;
    }

    /**
     * openOrCreateDatabase creates the file in the app's private databases directory when absent;
     * the handle is also kept in myDB.
     */
    public SQLiteDatabase initialize() {
        myDB = mContext.openOrCreateDatabase(DB_NAME,
                SQLiteDatabase.OPEN_READWRITE, null);
        return myDB;
    }

    /**
     * Both statements use IF NOT EXISTS, so repeat calls leave existing tables and rows untouched.
     */
    public void initialisasiDB() {
        SQLiteDatabase mydb = OpenDB();
        CreateGenreTable(mydb);
        CreateContentTypeTable(mydb);
        mydb.close();
    }

    /**
     * GenreID is text and the primary key, so inserting an id that is already present fails.
     */
    private void CreateGenreTable(SQLiteDatabase mydb) {
        String sql = "CREATE TABLE IF NOT EXISTS genreref"
                + " (GenreID varchar(11) NOT NULL,"
                + "GenreName varchar(50) NOT NULL,"
                + "PRIMARY KEY (GenreID))";
        mydb.execSQL(sql);
    }

    /**
     * SongID has no key, so repeated insertType calls for one song store several rows, and
     * ambilType returns the first one the query yields.
     */
    private void CreateContentTypeTable(SQLiteDatabase mydb) {
        String sql = "CREATE TABLE IF NOT EXISTS tbContentType"
                + " (SongID varchar(11) NOT NULL,"
                + "ContentType varchar(10) NOT NULL)";
        mydb.execSQL(sql);
    }

    /**
     * Returns the name from the first matching row. With no match, getString on the cursor throws,
     * as rawQuery does when the table is missing; getGenre relies on these exceptions to trigger
     * seeding.
     */
    private String ambilGenre(SQLiteDatabase mydb, String id) {
        String sql = "SELECT GenreName FROM genreref WHERE GenreID = ?";
        Cursor c = mydb.rawQuery(sql, new String[]{String.valueOf(id)});
        String Hasil = "";
        if (c != null) {
            c.moveToFirst();
            Hasil = c.getString(0);
        }
        c.close();
        return Hasil;
    }

    /**
     * Unlike ambilGenre, a missing row gives "" instead of an exception.
     */
    private String ambilType(SQLiteDatabase mydb, String id) {
        String sql = "SELECT ContentType FROM tbContentType WHERE SongID = ?";
        Cursor c = mydb.rawQuery(sql, new String[]{String.valueOf(id)});
        String Hasil = "";
        if (c != null && c.moveToFirst()) {
            Hasil = c.getString(0);
        }
        c.close();
        return Hasil;
    }

    /**
     * True unless the delete throws; deleting an id that has no rows still returns true.
     */
    public boolean deleteType(String songID) {
        boolean success = true;
        SQLiteDatabase mydb = OpenDB();
        String sql = "DELETE FROM tbContentType WHERE SongID = ?";
        try {
            mydb.execSQL(sql, new Object[]{String.valueOf(songID)});
            mydb.close();
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Exceptions from execSQL reach the caller; otherwise the result is true.
     */
    public boolean insertType(String songID, String Type) {
        SQLiteDatabase mydb = OpenDB();
        String sql = "INSERT INTO tbContentType"
                + " (SongID, ContentType)"
                + " VALUES (?, ?)";
        mydb.execSQL(sql, new Object[]{String.valueOf(songID), String.valueOf(Type)});
        mydb.close();
        return true;
    }

    /**
     * The catch also covers a missing tbContentType table, so callers get "" both for an unknown
     * song and for a table that was never created.
     */
    public String getContentType(String SongID) {
        myDB = OpenDB();
        String hasil = "";
        try {
            hasil = ambilType(myDB, SongID);
        } catch (Exception e) {
            // no stored type, keep the empty string
        }
        myDB.close();
        return hasil;
    }

    /**
     * Looks up, then on any exception seeds and retries once. For getGenre("100030") on an empty
     * genreref, ambilGenre throws, initGenre inserts the list and the retry returns "Rock". If the
     * id is still unknown, or seeding hits an id already present, the result is "Genre Name".
     */
    public String getGenre(String id) {
        myDB = OpenDB();
        String hasil;
        try {
            hasil = ambilGenre(myDB, id);
        } catch (Exception e) {
            try {
                initGenre(myDB);
                hasil = ambilGenre(myDB, id);
            } catch (Exception ex) {
                Timber.e(ex, "Exception Occurred : %s", ex.getMessage());
                hasil = "Genre Name";
            }
        }
        myDB.close();
        return hasil;
    }

    /**
     * data is a complete parenthesised value tuple spliced into the SQL text, so it must already
     * be valid SQL literal syntax.
     */
    private void execInsert(String data, SQLiteDatabase mydb) {
        String sql = "INSERT INTO genreref (GenreID, GenreName)"
                + " VALUES "
                + data;
        mydb.execSQL(sql);
    }

    /**
     * Inserts run one at a time with no transaction: the first failure is logged and rethrown,
     * rows inserted before it stay, and the remaining ones are skipped.
     */
    private void initGenre(SQLiteDatabase mydb) throws Exception {
        try {
            execInsert("('10', 'Indonesia')", mydb);
            execInsert("('20', 'Barat') ", mydb);
            execInsert("('3010', 'Korea') ", mydb);
            execInsert("('3020', 'Jepang') ", mydb);
            execInsert("('3030', 'Chinese') ", mydb);
            execInsert("('40', 'Religi') ", mydb);
            execInsert("('50', 'Indie') ", mydb);
            execInsert("('60', 'Traditional') ", mydb);
            execInsert("('70', 'Soundtrack') ", mydb);
            execInsert("('80', 'Klasik') ", mydb);

            execInsert("('100010', 'Pop')", mydb);
            execInsert("('100015', 'Dance')", mydb);
            execInsert("('100020', 'Jazz')", mydb);
            execInsert("('100025', 'R&B')", mydb);
            execInsert("('100030', 'Rock')", mydb);
            execInsert("('100035', 'Reggae')", mydb);
            execInsert("('100040', 'Rap&Hiphop')", mydb);
            execInsert("('100045', 'Dangdut')", mydb);

            execInsert("('200010', 'Pop')", mydb);
            execInsert("('200015', 'Dance')", mydb);
            execInsert("('200020', 'Jazz')", mydb);
            execInsert("('200025', 'R&B')", mydb);
            execInsert("('200030', 'Rock')", mydb);
            execInsert("('200035', 'Reggae')", mydb);
            execInsert("('200040', 'Rap&Hiphop')", mydb);

            execInsert("('30', 'MusikAsia')", mydb);

            execInsert("('301010', 'Pop')", mydb);
            execInsert("('301015', 'Dance')", mydb);
            execInsert("('301020', 'Jazz')", mydb);
            execInsert("('301025', 'R&B')", mydb);
            execInsert("('301030', 'Rock')", mydb);
            execInsert("('301035', 'Reggae')", mydb);
            execInsert("('301040', 'Rap&Hiphop')", mydb);

            execInsert("('302010', 'Pop')", mydb);
            execInsert("('302015', 'Dance')", mydb);
            execInsert("('302020', 'Jazz')", mydb);
            execInsert("('302025', 'R&B')", mydb);
            execInsert("('302030', 'Rock')", mydb);
            execInsert("('302035', 'Reggae')", mydb);
            execInsert("('302040', 'Rap&Hiphop')", mydb);

            execInsert("('303010', 'Pop')", mydb);
            execInsert("('303015', 'Dance')", mydb);
            execInsert("('303020', 'Jazz')", mydb);
            execInsert("('303025', 'R&B')", mydb);
            execInsert("('303030', 'Rock')", mydb);
            execInsert("('303035', 'Reggae')", mydb);
            execInsert("('303040', 'Rap&Hiphop')", mydb);

            execInsert("('400010', 'Muslim')", mydb);
            execInsert("('400015', 'Kristen')", mydb);
            execInsert("('400020', 'Budha')", mydb);
            execInsert("('400025', 'Hindu')", mydb);

            execInsert("('500010', 'Pop')", mydb);
            execInsert("('500015', 'Dance')", mydb);
            execInsert("('500020', 'Jazz')", mydb);
            execInsert("('500025', 'R&B')", mydb);
            execInsert("('500030', 'Rock')", mydb);
            execInsert("('500035', 'Reggae')", mydb);
            execInsert("('500040', 'Rap&Hiphop')", mydb);

            execInsert("('600010', 'Keroncong')", mydb);
            execInsert("('600015', 'Melayu')", mydb);
            execInsert("('600020', 'PopBatak')", mydb);
            execInsert("('600025', 'PopJawa')", mydb);

            execInsert("('700010', 'LocalMovie')", mydb);
            execInsert("('700015', 'ForeignMovie')", mydb);
            execInsert("('700020', 'TelevisionSeries')", mydb);
            execInsert("('700025', 'Musical')", mydb);

            execInsert("('800010', 'Klasik')", mydb);
            execInsert("('800015', 'Crossover')", mydb);
            execInsert("('800020', 'Vocal')", mydb);

            execInsert("('302045', 'Soundtrack')", mydb);
            execInsert("('303045', 'Soundtrack')", mydb);

            execInsert("('200045', 'Blues')", mydb);
            execInsert("('200050', 'Country')", mydb);
            execInsert("('200055', 'Alternative')", mydb);
            execInsert("('200060', 'EasyListening')", mydb);
            execInsert("('200065', 'Kids*')", mydb);

            execInsert("('301045', 'Soundtrack')", mydb);
            execInsert("('3040', 'India')", mydb);
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
            throw e;
        }
    }

    public String getDataList() {
        String hasil = "";
        return hasil;
    }

}
