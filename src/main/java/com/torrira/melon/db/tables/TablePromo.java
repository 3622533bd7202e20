package com.torrira.melon.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Promotional information backed by a SQLite database.
 *
 * TABLE:
 * _id              INTEGER     PRIMARY KEY
 * title            TEXT        NOT NULL DEFAULT 'n/a'
 * subject          TEXT        NULL
 * desc             TEXT        NOT NULL DEFAULT 'n/a'
 * desc_url         TEXT        NULL
 * desc_loaded      INTEGER     DEFAULT 0    # 0=false, 1=true
 * img_url          TEXT        NULL
 * read_flag        INTEGER     DEFAULT 0
 * inserted         INTEGER     DEFAULT (strftime('%s', 'now'))
 * modified         INTEGER     DEFAULT (strftime('%s', 'now'))
 */
public final class TablePromo implements BaseColumns {
    /**
     * Private constructor to prevent instantiation.
     * This is a utility class.
     */
    private TablePromo() {
    }

    /**
     * Scheme prefix shared by every URI below, so the provider authority appears in exactly three
     * places that must stay in sync.
     */
    private static final String SCHEME = "content://";

    /**
     * The name of the table for this ContentProvider.
     */
    public static final String TABLE_NAME = "promo";

    /**
     * Path part for the Promo URIs
     */
    public static final String PATH_PROMO = "promo";

    /**
     * Path part for the ID of the promo URI
     */
    public static final String PATH_PROMO_ID = PATH_PROMO + "/#";

    /**
     * 0-relative position of a promo ID segment in the path part of a promo ID URI
     */
    public static final int PROMO_ID_PATH_POSITION = 1;

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "com.torrira.melon.db.PromoContentProvider" + "/" + PATH_PROMO);

    /**
     * base for a single promo
     */
    public static final Uri CONTENT_ID_URI_BASE
            = Uri.parse(SCHEME + "com.torrira.melon.db.PromoContentProvider" + "/" + PATH_PROMO + "/");

    /**
     * The content URI match pattern for a single promo, specified by its ID
     */
    public static final Uri CONTENT_ID_URI_PATTERN
            = Uri.parse(SCHEME + "com.torrira.melon.db.PromoContentProvider" + "/" + PATH_PROMO_ID);

    /**
     * The mime type of {@link #CONTENT_URI} providing a directory of promotional data.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.torrira.melon.promo";

    /**
     * The mime type of a {@link #CONTENT_URI} sub-directory of a single promotion.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.torrira.melon.promo";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = TablePromo.COLUMN_NAME_INSERT_DATE + " DESC";

    /**
     * Promo table column names
     */
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_SUBJECT = "subject";
    public static final String COLUMN_NAME_DESC = "desc";
    public static final String COLUMN_NAME_DESC_URL = "desc_url";
    /**
     * Stored as INTEGER 0 or 1, since SQLite has no boolean type; rows start at 0.
     */
    public static final String COLUMN_NAME_DESC_LOADED_FLAG = "desc_loaded";
    public static final String COLUMN_NAME_IMG_URL = "img_url";
    public static final String COLUMN_NAME_READ_FLAG = "read_flag";
    /**
     * Holds Unix epoch seconds from strftime('%s', 'now'), not milliseconds, so rows inserted
     * within the same second tie under DEFAULT_SORT_ORDER.
     */
    public static final String COLUMN_NAME_INSERT_DATE = "inserted";
    /**
     * A column DEFAULT applies only on insert; an UPDATE must set this column itself or it keeps
     * the insert time.
     */
    public static final String COLUMN_NAME_MODIFY_DATE = "modified";

    /**
     * Same order as CREATE_TABLE, so a cursor built from this projection returns _id at index 0
     * and modified at index 9.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            _ID,
            COLUMN_NAME_TITLE,
            COLUMN_NAME_SUBJECT,
            COLUMN_NAME_DESC,
            COLUMN_NAME_DESC_URL,
            COLUMN_NAME_DESC_LOADED_FLAG,
            COLUMN_NAME_IMG_URL,
            COLUMN_NAME_READ_FLAG,
            COLUMN_NAME_INSERT_DATE,
            COLUMN_NAME_MODIFY_DATE
    };

    /**
     * Options Projection map used for query.
     */
    public static final HashMap<String, String> sPromoProjectionMap;

    static {
        // Identity mapping of every column; a new column must be added here, in ALL_COLUMNS and in
        // CREATE_TABLE together.
        sPromoProjectionMap = new HashMap<String, String>();
        sPromoProjectionMap.put(_ID, _ID);
        sPromoProjectionMap.put(COLUMN_NAME_TITLE, COLUMN_NAME_TITLE);
        sPromoProjectionMap.put(COLUMN_NAME_SUBJECT, COLUMN_NAME_SUBJECT);
        sPromoProjectionMap.put(COLUMN_NAME_DESC, COLUMN_NAME_DESC);
        sPromoProjectionMap.put(COLUMN_NAME_DESC_URL, COLUMN_NAME_DESC_URL);
        sPromoProjectionMap.put(COLUMN_NAME_DESC_LOADED_FLAG, COLUMN_NAME_DESC_LOADED_FLAG);
        sPromoProjectionMap.put(COLUMN_NAME_IMG_URL, COLUMN_NAME_IMG_URL);
        sPromoProjectionMap.put(COLUMN_NAME_READ_FLAG, COLUMN_NAME_READ_FLAG);
        sPromoProjectionMap.put(COLUMN_NAME_INSERT_DATE, COLUMN_NAME_INSERT_DATE);
        sPromoProjectionMap.put(COLUMN_NAME_MODIFY_DATE, COLUMN_NAME_MODIFY_DATE);
    }

    /**
     * The SQL statement to create this table, compactly packed
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME_TITLE + " TEXT NOT NULL DEFAULT 'n/a',"
            + COLUMN_NAME_SUBJECT + " TEXT NULL,"
            + COLUMN_NAME_DESC + " TEXT NOT NULL DEFAULT 'n/a',"
            + COLUMN_NAME_DESC_URL + " TEXT NULL,"
            + COLUMN_NAME_DESC_LOADED_FLAG + " INTEGER DEFAULT 0,"
            + COLUMN_NAME_IMG_URL + " TEXT NULL,"
            + COLUMN_NAME_READ_FLAG + " INTEGER DEFAULT 0,"
            + COLUMN_NAME_INSERT_DATE + " INTEGER DEFAULT (strftime('%s', 'now')),"
            + COLUMN_NAME_MODIFY_DATE + " INTEGER DEFAULT (strftime('%s', 'now')));";


    /**
     * Creates this database table
     *
     * @param db the SQLiteDatabase in which to create this table
     */
    public static void onCreate(SQLiteDatabase db) {
        Timber.i("onCreate");
        // There is no IF NOT EXISTS, so this throws if the table already exists; call it only on a
        // database lacking the table.
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Upgrades this table definition version by dropping and recreating the table
     *
     * @param db         the SQLiteDatabase to work with
     * @param oldVersion old database table definition version
     * @param newVersion new database table definition version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version %d to %d which will destroy all old data",
                oldVersion, newVersion);

        // Every promo row is lost here; IF EXISTS lets an upgrade run even when the table is
        // absent. The drop must come before onCreate, or the CREATE fails.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
