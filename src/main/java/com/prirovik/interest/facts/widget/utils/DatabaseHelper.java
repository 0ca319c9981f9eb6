/*
 * Keeps a local SQLite table of short text facts, each with a view counter, a language code and an
 * optional tags string, and serves them for display. The constructor opens the database through
 * the nested SQLiteOpenHelper. On first creation that helper builds the table, loads facts from
 * two text assets, writes default preferences and schedules network updates. Reads favor facts
 * with the lowest view count for a language and then raise that count, so less-shown facts come
 * first. Favorites live in the tags column as "favorite=" plus epoch millis. The context sits in a
 * static field shared by every instance and by the open helper.
 */
package com.prirovik.interest.facts.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovik.interest.facts.widget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class DatabaseHelper {

    public final static String TABLE_FACTS = "facts";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VIEWED = "viewed";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_LANGUAGE = "lang";
    public static final String FAVORITES_TAG = "favorite";
    public static final int LANG_RUS = 0;
    public static final int LANG_UKR = 1;
    public static final String PREF_VALUE_ZERO = "0";
    public static final String PREF_VALUE_ONE = "1";
    public static final String PREF_VALUE_TWO = "2";
    private final static String TAG = "facts";
    private static final String DATABASE_NAME = "facts.db";
    private static final int DATABASE_VERSION = 5;
    /**
     * Public static flag; while true, getSomeFactFromDB returns the loading label instead of
     * reading the table.
     */
    public static boolean uploadingGoes = false;
    /**
     * Static so the nested OpenHelper callbacks can reach resources and preferences; each new
     * instance overwrites it with its own context.
     */
    private static Context ctx;
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        ctx = context;
        OpenHelper openHelper = new OpenHelper(ctx);
        // getWritableDatabase runs onCreate or onUpgrade here when the file is new or at an older
        // version, so the first construction can do the whole initial load.
        db = openHelper.getWritableDatabase();
        Log.w(TAG, "path: " + db.getPath());
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds and runs an UPDATE that sets columnUpd to newValue inserted as raw SQL, so callers
     * quote string values themselves, while expValue is put inside quotes as given. Returns false
     * and logs when SQLite rejects the statement.
     */
    private boolean updateValue(String tableName, String columnExp, String columnUpd, String expValue, String newValue) {
        String sql = "update " + tableName + " set " + columnUpd + "=" + newValue + " where " + columnExp + "='" + expValue + "'";
        try {
            Log.d(TAG, "sql: " + sql);
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "sql error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Like updateValue but takes a whole WHERE expression verbatim; for example newValue "(3+1)"
     * with expression "id IN (-1,7)" sets viewed to 4 on row 7.
     */
    private boolean updateValues(String tableName, String expression, String columnUpd, String newValue) {
        String sql = "update " + tableName + " set " + columnUpd + "=" + newValue + " where " + expression;
        try {
            Log.d(TAG, "sql: " + sql);
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "sql error: " + e.getMessage());
            return false;
        }
    }

    public void printAllMessages() {
        String tableName = TABLE_FACTS;
        String[] columns = {COLUMN_ID, COLUMN_VIEWED};
        ArrayList<String> res = new ArrayList<String>();
        String curValue;
        Cursor cur = db.query(tableName, columns, "", new String[]{},
                "", "", "");
        Log.d(TAG, "----Facts----");
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            for (int i = 0; i < cur.getCount(); i++) {
                curValue = "";
                try {
                    Log.d(TAG, "id =" + cur.getString(0) + ", viewed = " + cur.getString(1));
                    cur.moveToNext();
                } catch (Exception e) {
                    Log.e(TAG, "error on " + i + ", " + e.getMessage());
                }
                res.add(curValue);
            }
        }
        cur.close();
    }

    /**
     * Logs id and message of every row whose tags contain "favorite" anywhere, the same LIKE test
     * getFavorites uses.
     */
    public void printAllFavorites() {
        String tableName = TABLE_FACTS;
        String[] columns = {COLUMN_ID, COLUMN_MESSAGE};
        ArrayList<String> res = new ArrayList<String>();
        String curValue;
        Cursor cur = db.query(tableName, columns, COLUMN_TAGS + " like '%" + FAVORITES_TAG + "%'", new String[]{},
                "", "", "");
        Log.d(TAG, "-----Favorites-----");
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            for (int i = 0; i < cur.getCount(); i++) {
                curValue = "";
                try {
                    Log.d(TAG, "id =" + cur.getString(0) + ", message = " + cur.getString(1));
                    cur.moveToNext();
                } catch (Exception e) {
                    Log.e(TAG, "error on " + i + ", " + e.getMessage());
                }
                res.add(curValue);
            }
        }
        cur.close();
    }

    /**
     * Counts rows of one language by fetching their ids and taking the cursor size.
     */
    public int getFactsCount(int lang) {
        String expression = COLUMN_LANGUAGE + "=" + lang;
        String[] columns = new String[]{COLUMN_ID};
        Cursor c = db.query(TABLE_FACTS, columns, expression, new String[]{}, "", "", "");
        int res = c.getCount();
        c.close();
        Log.d(TAG, "facts count = " + res);
        return res;
    }

    /**
     * Counts facts of one language that share its highest view count; views 2, 2, 1 give 2.
     */
    public int getMaxFactsCount(int lang) {
        // The max subquery is taken over the same language.
        String expression = COLUMN_LANGUAGE + "=" + lang + " AND " + COLUMN_VIEWED + "=(select max(viewed) from " + TABLE_FACTS + " where " + COLUMN_LANGUAGE + "=?)";
        String[] columns = new String[]{COLUMN_ID};
        Cursor c = db.query(TABLE_FACTS, columns,
                expression, new String[]{String.valueOf(lang)}, "", "", "");
        int res = c.getCount();
        c.close();
        Log.d(TAG, "max facts count = " + res);
        return res;
    }

    /**
     * Counts facts at the language's lowest view count; views 2, 2, 1 give 1, and when every fact
     * has the same count the result equals getFactsCount.
     */
    public int getMinFactsCount(int lang) {
        // As with the max count, the min subquery is taken over the same language.
        String expression = COLUMN_LANGUAGE + "=" + lang + " AND " + COLUMN_VIEWED + "=(select min(viewed) from " + TABLE_FACTS + " where " + COLUMN_LANGUAGE + "=?)";
        String[] columns = new String[]{COLUMN_ID};
        Cursor c = db.query(TABLE_FACTS, columns,
                expression, new String[]{String.valueOf(lang)}, "", "", "");
        int res = c.getCount();
        Log.d(TAG, "min facts count = " + res);
        c.close();
        return res;
    }

    /**
     * Runs the query and returns the column of one uniformly chosen row, or null when nothing
     * matches; expression is raw SQL with no bound arguments.
     */
    private String getRandomValue(String tableName, String expression, String columnReturn) {
        Cursor cur = db.query(tableName, new String[]{columnReturn}, expression, new String[]{},
                "", "", "");
        String result = null;
        if (cur.getCount() > 0) {
            Random rand = new Random();
            // nextInt(n) yields 0 to n-1, always a valid cursor position because n > 0 here.
            cur.moveToPosition(rand.nextInt(cur.getCount()));
            result = cur.getString(0);
        }
        cur.close();
        return result;
    }

    /**
     * Deletes every row whose column equals value; the value is escaped, so quotes in fact text
     * are matched literally. Returns false and logs on SQL errors.
     */
    public boolean deleteValues(String value, String tableName, String column) {
        try {
            String sql = "delete from " + tableName + " where " + column + " = '" + escape(value) + "'";
            Log.i(TAG, sql);
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Returns one random least-viewed fact and counts it as viewed, unless the static
     * uploadingGoes flag is set, in which case it returns the loading label.
     */
    public String getSomeFactFromDB(int lang) {
        if (!uploadingGoes) {
            return getFact(getRandomIdMinViewed(lang), true);
        }
        return ctx.getString(R.string.widget_label_loading);
    }

    /**
     * Picks up to count random facts at the language's lowest view count, then raises that count
     * for all picked rows in one UPDATE. Rows at a higher count are not taken, so the buffer can
     * hold fewer than count facts.
     */
    public FactsReader.FactsNewBuffer getRandomFacts(int lang, int count) {
        FactsReader.FactsNewBuffer facts = new FactsReader.FactsNewBuffer();
        // Null when the language has no rows; the condition then reads "viewed=null", which
        // matches nothing, and an empty buffer comes back.
        String viewed = getMinViewed(lang);
        // ORDER BY and LIMIT ride inside the selection string, after the WHERE condition, because
        // query's separate orderBy and limit arguments are left empty.
        String expression = COLUMN_LANGUAGE + "=" + lang + " AND " + COLUMN_VIEWED + "=" + viewed + " order by random() limit " + count;
        Cursor cur = db.query(TABLE_FACTS, new String[]{COLUMN_ID, COLUMN_MESSAGE}, expression, new String[]{},
                "", "", "");
        int valuesCount = cur.getCount();
        if (valuesCount > 0) {
            // Seeding the list with -1, which autoincrement ids never take, keeps the IN list well
            // formed; ids 4 and 9 give "id IN (-1,4,9)".
            String updateExpression = "-1";
            // A fresh cursor sits before the first row, so moveToNext visits each row once,
            // starting from the first.
            while (cur.moveToNext()) {
                facts.add(cur.getString(1));
                updateExpression += "," + cur.getString(0);
            }
            updateExpression = COLUMN_ID + " IN (" + updateExpression + ")";
            // All picked rows share the same count, so the single value viewed+1 fits them all;
            // with viewed 3 each becomes 4.
            updateValues(TABLE_FACTS, updateExpression, COLUMN_VIEWED, "(" + viewed + "+1)");
        }
        cur.close();
        return facts;
    }

    /**
     * Returns a random id among the language's least-viewed facts; if that finds nothing, it falls
     * back to any id of the language, and to null when the language has no rows.
     */
    private String getRandomIdMinViewed(int lang) {
        String expression = COLUMN_LANGUAGE + "=" + lang + " AND " + COLUMN_VIEWED + "=(select min(viewed) from " + TABLE_FACTS + " where " + COLUMN_LANGUAGE + "=" + lang + " )";
        String id = getRandomValue(TABLE_FACTS, expression, COLUMN_ID);
        return (id != null) ? id : getRandomValue(TABLE_FACTS, COLUMN_LANGUAGE + "=" + lang, COLUMN_ID);
    }

    /**
     * Mirror of the min lookup, using the highest view count.
     */
    private String getRandomIdMaxViewed(int lang) {
        String expression = COLUMN_LANGUAGE + "=" + lang + " AND " + COLUMN_VIEWED + "=(select max(viewed) from " + TABLE_FACTS + " where " + COLUMN_LANGUAGE + "=" + lang + " )";
        String id = getRandomValue(TABLE_FACTS, expression, COLUMN_ID);
        return (id != null) ? id : getRandomValue(TABLE_FACTS, COLUMN_LANGUAGE + "=" + lang, COLUMN_ID);
    }

    /**
     * Reads the view count and message of the row with this id, each through getRandomValue on a
     * single-row match, then optionally stores count+1. Double quotes in the message are turned
     * into single quotes.
     */
    private String getFact(String id, boolean increaseViewed) {
        String expression = COLUMN_ID + "=" + id;
        String viewed = getRandomValue(TABLE_FACTS, expression, COLUMN_VIEWED);
        String fact = getRandomValue(TABLE_FACTS, expression, COLUMN_MESSAGE);
        if (increaseViewed) {
            updateValue(TABLE_FACTS, COLUMN_ID, COLUMN_VIEWED, id, "(" + viewed + "+1)");
        }
        return fact.replaceAll("\"", "'");
    }

    /**
     * Gets the lowest view count of a language by reading the count of one random least-viewed
     * row; the id lookup gives null for a language with no rows, so "id=null" matches nothing and
     * the result is null.
     */
    public String getMinViewed(int lang) {
        return getRandomValue(TABLE_FACTS, COLUMN_ID + "=" + getRandomIdMinViewed(lang), COLUMN_VIEWED);
    }

    /**
     * Highest view count of the language, found the same way.
     */
    public String getMaxViewed(int lang) {
        return getRandomValue(TABLE_FACTS, COLUMN_ID + "=" + getRandomIdMaxViewed(lang), COLUMN_VIEWED);
    }

    /**
     * Passes the fact and view count as bound arguments, so quotes in the text need no escaping; a
     * duplicate message breaks the UNIQUE constraint and is only logged.
     */
    public void addFact(String fact, String viewed, int lang) {
        String sql;
        try {
            sql = "insert into " + TABLE_FACTS + "('message' , 'viewed', 'lang') values (?,?," + lang + ");";
            db.execSQL(sql, new Object[]{fact, viewed});
            Log.i(TAG, "created fact: " + fact);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Maps LANG_UKR to "ukr" and every other code, including LANG_RUS, to "ru".
     */
    public static String getStringLang(int intLang) {
        String res = "ru";
        switch (intLang) {
            case LANG_RUS:
                res = "ru";
                break;
            case LANG_UKR:
                res = "ukr";
                break;
        }

        return res;
    }

    /**
     * Overwrites tags of rows whose message equals fact with "favorite=" plus the current epoch
     * millis, e.g. "favorite=12345"; any earlier tags are replaced.
     */
    public void addToFavorites(String fact) {
        String expression = COLUMN_MESSAGE + "='" + escape(fact) + "'";
        try {
            updateValues(TABLE_FACTS, expression, COLUMN_TAGS, "'" + FAVORITES_TAG + "=" + new Date().getTime() + "'");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sets the whole tags value of the row with this id to an empty string, which the LIKE
     * '%favorite%' test no longer matches.
     */
    public void removeFromFavorites(String id) {
        String expression = COLUMN_ID + "='" + id + "'";
        try {
            updateValues(TABLE_FACTS, expression, COLUMN_TAGS, "''");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds a FactEntity for each row whose tags contain "favorite", with the time parsed from
     * the tags; the list keeps query order and is not sorted.
     */
    public ArrayList<FactEntity> getFavorites() {
        ArrayList<FactEntity> res = new ArrayList<FactEntity>();
        String tableName = TABLE_FACTS;
        String[] columns = {COLUMN_ID, COLUMN_MESSAGE, COLUMN_TAGS};
        Cursor cur = db.query(tableName, columns, COLUMN_TAGS + " like '%" + FAVORITES_TAG + "%'", new String[]{},
                "", "", "");

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            for (int i = 0; i < cur.getCount(); i++) {
                try {
                    res.add(new FactEntity(cur.getString(0), cur.getString(1), getFavoriteTime(cur.getString(2))));
                    cur.moveToNext();
                } catch (Exception e) {
                    Log.e(TAG, "error on " + i + ", " + e.getMessage());
                }
            }
            cur.close();
            return res;
        }
        cur.close();
        return res;
    }

    /**
     * Parses the text between the first and any second '=' as a long; "favorite=12345" gives
     * 12345, while null, no '=' or a non-number gives 0.
     */
    private static Long getFavoriteTime(String tags) {
        Long l;
        try {
            l = new Long(tags.split("=")[1]);
        } catch (Exception e) {
            l = new Long(0);
        }
        return l;
    }

    /**
     * Removes facts by exact message text, not by id.
     */
    public void deleteFact(String fact) {
        deleteValues(fact, TABLE_FACTS, COLUMN_MESSAGE);
    }

    /**
     * Creates or upgrades the schema when the helper first opens the file; both callbacks use the
     * outer static ctx, so an outer constructor must have set it first.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet: builds and fills the table, writes
         * default preferences, then schedules the repeating network update.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            initDB(db);
            initPrefs();
            DatabaseUpdater.startInternetUpdate(ctx);
        }

        public void initDB(SQLiteDatabase db) {
            Log.w(TAG, "Create db");
            db.execSQL(createTableFacts());
            // Each asset line becomes one fact; the two files get language codes 0 and 1.
            createDBFromAsset(db,"factsrus.txt", LANG_RUS);
            createDBFromAsset(db, "factsukr.txt", LANG_UKR);
        }

        public void createDBFromAsset(SQLiteDatabase db, String sourceFile, int lang){
            AssetManager am = ctx.getResources().getAssets();
            try {
                readAssetInsertFacts(db, am, sourceFile, lang);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * Reads the asset line by line and inserts each line as a message; a failed insert, such
         * as a duplicate under the UNIQUE message column, is logged and the loop goes on.
         */
        private void readAssetInsertFacts(SQLiteDatabase db, AssetManager am, String asset, int lang) throws IOException {
            InputStream is = am.open(asset);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String fact;
            while ((fact = br.readLine()) != null) {
                try {
                    db.execSQL("insert into "+ TABLE_FACTS +"('message','lang') values ('" + fact + "'," + lang + ");");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            br.close();
        }

        /**
         * Writes first-run defaults: value "1" for the small widget color and both font keys,
         * updating on, language "0" and a fresh random UUID as the user id. commit writes
         * synchronously before onCreate continues.
         */
        private void initPrefs() {
            Log.i(TAG, "init prefs");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(ctx.getString(R.string.prefs_small_widget_color_key), PREF_VALUE_ONE);
            prefsEditor.putString(ctx.getString(R.string.prefs_small_widget_font_key), PREF_VALUE_ONE);
            prefsEditor.putString(ctx.getString(R.string.prefs_big_widget_font_key), PREF_VALUE_ONE);
            prefsEditor.putBoolean(ctx.getString(R.string.prefs_updating_key), true);
            prefsEditor.putString(ctx.getString(R.string.prefs_api_id), UUID.randomUUID().toString());
            prefsEditor.putString(ctx.getString(R.string.prefs_lang_key), PREF_VALUE_ZERO);
            prefsEditor.commit();
        }

        /**
         * Treats every version step the same, adding the tags column; if the column already exists
         * the ALTER fails, the error is only logged, and the upgrade still completes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database, adding column.");
            try {
                db.execSQL("ALTER TABLE " + TABLE_FACTS + " ADD COLUMN " + COLUMN_TAGS + " TEXT");
            } catch (Exception e) {
                Log.e(TAG, "error adding column");
            }
        }

        /**
         * Autoincrement id, view counter and language defaulting to 0, unique message text and
         * free-form tags; IF NOT EXISTS lets it run against a file that already has the table.
         */
        private String createTableFacts() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_FACTS
                    + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VIEWED + " INTEGER DEFAULT 0,"
                    + COLUMN_MESSAGE + " TEXT UNIQUE, "
                    + COLUMN_LANGUAGE + " INTEGER DEFAULT 0,"
                    + COLUMN_TAGS + " TEXT"
                    + ")";
        }

    }

}
