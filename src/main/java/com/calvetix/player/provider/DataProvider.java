/*
 * Serves the app's videos, their folders (buckets), past search queries and favourite flags
 * through one content provider backed by a SQLiteOpenHelper built in onCreate. Queries on the
 * video and bucket URIs first rebuild the videos table from MediaStore and then read it: the video
 * URI joins in favourite flags, and the bucket URI groups rows by folder. Search queries read
 * stored queries, newest first by default. Insert and delete accept only the search and favorite
 * URIs, chosen through table(), and notify observers of the URI used; update changes nothing and
 * getType returns null.
 */
package com.calvetix.player.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's data. Videos and their folders (buckets) come from the platform's index of local videos
 * and are copied into the videos table on each query; the app's own database keeps what the app
 * adds: the favourite flag and past search queries.
 */
public class DataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.calvetix.player.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * These URIs match the "video" and "favorite" paths in MATCHER; the bucket and search paths
     * have no constant here and are built by callers from AUTHORITY.
     */
    public static final Uri VIDEOS_URI = CONTENT_URI.buildUpon().appendPath("video").build();
    public static final Uri FAVORITES_URI = CONTENT_URI.buildUpon().appendPath("favorite").build();

    /**
     * Codes that MATCHER returns; any other URI gives NO_MATCH, which reaches a default branch
     * that throws IllegalArgumentException.
     */
    private static final int VIDEOS = 1;
    private static final int BUCKETS = 2;
    private static final int SEARCH = 3;
    private static final int FAVORITES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "video", VIDEOS);
        MATCHER.addURI(AUTHORITY, "bucket", BUCKETS);
        MATCHER.addURI(AUTHORITY, "search", SEARCH);
        MATCHER.addURI(AUTHORITY, "favorite", FAVORITES);
    }

    /**
     * The order is relied on: copyVideos reads these columns by index, so 0 is the id, 4 the file
     * path and 6 the date added.
     */
    private static final String[] MEDIA_COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED};

    /**
     * Shared by all calls; the database file itself is opened on the first getWritableDatabase.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has no _id column, so query exposes the rowid under that name; the
                // three bucket columns are filled from the file's parent folder.
                db.execSQL("CREATE TABLE videos (video_id TEXT PRIMARY KEY, name TEXT, size INTEGER, resolution TEXT,"
                        + " location TEXT, duration INTEGER, date INTEGER, bucket_id TEXT, bucket_name TEXT, bucket_location TEXT)");
                // A row marks a video as a favourite, and the default of 1 lets an insert carry
                // only video_id; rows whose id is no longer in videos are kept but simply join
                // nothing.
                db.execSQL("CREATE TABLE favorites (video_id TEXT PRIMARY KEY, favorite INTEGER NOT NULL DEFAULT 1)");
                // Because query is UNIQUE and insert uses CONFLICT_REPLACE for this table,
                // repeating a search deletes the old row and adds one with a higher _id, moving it
                // to the top of "_id DESC".
                db.execSQL("CREATE TABLE search (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT UNIQUE)");
            }

            // Empty because the schema version stays at 1.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable database is needed because the video and bucket branches rewrite the videos
        // table before reading.
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String groupBy = null;
        switch (MATCHER.match(uri)) {
            case VIDEOS:
                copyVideos(db);
                // The LEFT JOIN keeps every video, and IFNULL turns a missing favorites row into
                // 0; for example, a video with no row there reads favorite 0, one with a default
                // row reads 1.
                builder.setTables("(SELECT videos.rowid AS _id, videos.*, IFNULL(favorites.favorite, 0) AS favorite"
                        + " FROM videos LEFT JOIN favorites USING (video_id))");
                break;
            case BUCKETS:
                copyVideos(db);
                builder.setTables("videos");
                // Grouping by bucket_id yields one row per folder; the default projection asks
                // only for columns that are the same across a folder's rows.
                groupBy = "bucket_id";
                if (projection == null) {
                    projection = new String[]{"bucket_id", "bucket_name", "bucket_location"};
                }
                break;
            case SEARCH:
                builder.setTables("search");
                if (sortOrder == null) {
                    // Newest queries first unless the caller gives its own order.
                    sortOrder = "_id DESC";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // The caller's selection and arguments apply to the chosen table or subquery; no HAVING
        // clause is used.
        return builder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    }

    /**
     * Replaces the videos table with the platform's index. A folder's bucket id is the hash of its
     * lower-cased path, as the platform defines it; a missing resolution is kept as the text "null".
     */
    private void copyVideos(SQLiteDatabase db) {
        // This query may return null; the loop and the finally block both check for it.
        Cursor media = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MEDIA_COLUMNS, null, null, null);
        // Deleting and inserting in one transaction means a failure part way leaves the previous
        // rows; with a null cursor the empty table is still committed.
        db.beginTransaction();
        try {
            db.delete("videos", null, null);
            while (media != null && media.moveToNext()) {
                File folder = new File(media.getString(4)).getParentFile();
                ContentValues values = new ContentValues();
                values.put("video_id", media.getString(0));
                values.put("name", media.getString(1));
                values.put("size", media.getLong(2));
                values.put("resolution", String.valueOf(media.getString(3)));
                values.put("location", media.getString(4));
                values.put("duration", media.getLong(5));
                values.put("date", media.getLong(6));
                // The lower-cased path is hashed and stored as decimal text, so "/sdcard/Movies"
                // and "/SDCARD/movies" get the same bucket_id.
                values.put("bucket_id", String.valueOf(folder.getPath().toLowerCase().hashCode()));
                values.put("bucket_name", folder.getName());
                values.put("bucket_location", folder.getPath());
                // video_id is the primary key, so a duplicate id makes insert return -1 and that
                // row is skipped.
                db.insert("videos", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (media != null) {
                media.close();
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws before touching the database for the video and bucket URIs.
        String table = table(uri);
        // Search rows are replaced so a repeated query moves up; favorites ignore conflicts, so a
        // second insert keeps the existing row and returns -1, giving a URI ending in "-1".
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, values,
                SEARCH == MATCHER.match(uri) ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        // Observers of the exact URI used are told, whether or not a row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Maps the writable URIs to their tables; video and bucket data come only from MediaStore.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SEARCH:
                return "search";
            case FAVORITES:
                return "favorites";
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated and 0 rows are reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
