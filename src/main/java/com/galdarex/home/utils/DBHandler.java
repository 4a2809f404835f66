/*
 * Keeps the user's favorite channels in one local SQLite table whose schema comes from
 * Constants.DBConstants. addFavorite writes a Channels object as a row. getAllFavorite reads every
 * row back into Channels objects, and isChannelFav reports whether a channel id is present. The
 * two remove methods delete rows by channel id or by local primary key. Each operation opens the
 * database and closes it before returning. The two static coder methods return an MD5 value from
 * Utils and use no database state.
 */
package com.galdarex.home.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarex.home.model.Channels;
import com.galdarex.home.utils.Constants.DBConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DBHandler extends SQLiteOpenHelper {


    /**
     * The name and version here decide when SQLiteOpenHelper calls onCreate (no database file yet)
     * or onUpgrade (stored version lower than DB_VERSION).
     */
    public DBHandler(Context context) {
        super(context, DBConstants.DB_NAME, null, DBConstants.DB_VERSION);

    }

        /**
         * The result is only Utils.md5 of the literal "null", so every call returns the same value
         * whatever arguments are passed.
         */
        public static String coder(Context context,String addUrl, String version) {
            Locale currentLocale = Locale.getDefault();
            DateFormat df2 = new SimpleDateFormat("MMMM-dd-yyyy",currentLocale);
            TimeZone tz = TimeZone.getTimeZone("Asia/Karachi");
            df2.setTimeZone(tz);
            return Utils.md5("null");
        }

        /**
         * Like coder, this returns Utils.md5("null"); the calendar and formatter built beforehand
         * do not feed into the result.
         */
        public static String coder2(Context context,String addUrl, String version) {
            Locale currentLocale = Locale.getDefault();
            DateFormat df2 = new SimpleDateFormat("MMMM-dd-yyyy",currentLocale);
            TimeZone tz = TimeZone.getTimeZone("Asia/Karachi");
            GregorianCalendar now = new GregorianCalendar(tz);
            Date trialTime = now.getTime();
            df2.setTimeZone(tz);
            return Utils.md5("null");
        }

    /**
     * Each call inserts a new row, and the schema puts no unique constraint on channel_id, so
     * adding the same channel twice stores two rows. isChannelFav is the way to check first. The
     * channel's getPkId goes into channel_id, while the table's own pk_id is assigned by
     * AUTOINCREMENT.
     */
    public void addFavorite(Channels mChannels) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DBConstants.FAV_KEY_CHANNEL_ID, mChannels.getPkId());
        values.put(DBConstants.FAV_KEY_CHANNEL_NAME, mChannels.getChannelName());
        values.put(DBConstants.FAV_KEY_CHANNEL_IMG, mChannels.getChannelImg());
        values.put(DBConstants.FAV_KEY_HTTP_STREAM, mChannels.getHttpStream());
        values.put(DBConstants.FAV_KEY_RTSP_STREAM, mChannels.getLinktoplay());
        values.put(DBConstants.FAV_KEY_CAT_ID, mChannels.getCatId());
        values.put(DBConstants.FAV_KEY_CAT_NAME, mChannels.getCatName());
        values.put(DBConstants.FAV_KEY_COUNTRY_NAME, mChannels.getCountryName());
        // insert returns -1 on failure instead of throwing, and that result is ignored here.
        db.insert(DBConstants.TABLE_FAV_CHANNELS, null, values);

        db.close();
    }


    /**
     * Returns an empty list when the table has no rows. Rows come back in whatever order SQLite
     * returns them, since no ORDER BY is given.
     */
    public ArrayList<Channels> getAllFavorite() {
        ArrayList<Channels> favoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        String[] columns = new String[]{DBConstants.FAV_KEY_PK_ID, DBConstants.FAV_KEY_CHANNEL_ID, DBConstants.FAV_KEY_CHANNEL_NAME,
                DBConstants.FAV_KEY_CHANNEL_IMG, DBConstants.FAV_KEY_HTTP_STREAM,
                DBConstants.FAV_KEY_RTSP_STREAM, DBConstants.FAV_KEY_CAT_ID, DBConstants.FAV_KEY_CAT_NAME,
                DBConstants.FAV_KEY_COUNTRY_NAME};

        cursor = db.query(DBConstants.TABLE_FAV_CHANNELS, columns, null, null,
                null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    // The stored rtsp_stream value is passed as the constructor's seventh argument
                    // and also set through setLinktoplay, since addFavorite saved getLinktoplay
                    // into that column. The two fields between are filled with empty strings
                    // because the table does not store them.
                    Channels mChannels = new Channels(
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_CHANNEL_ID)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_CHANNEL_NAME)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_CHANNEL_IMG)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_HTTP_STREAM)),
                            "","",
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_RTSP_STREAM)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_CAT_ID)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_CAT_NAME)),
                            cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_COUNTRY_NAME)));
                    mChannels.setLinktoplay(cursor.getString(cursor.getColumnIndex(DBConstants.FAV_KEY_RTSP_STREAM)));
                    favoList.add(mChannels);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return favoList;
    }

    /**
     * Matches on channel_id, the same value addFavorite stored from getPkId, and returns true when
     * one or more rows match.
     */
    public boolean isChannelFav(String channelId) {
        boolean isExist = false;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        String selection = DBConstants.FAV_KEY_CHANNEL_ID + "=?";
        String[] columns = new String[]{DBConstants.FAV_KEY_PK_ID, DBConstants.FAV_KEY_CHANNEL_ID};

        cursor = db.query(DBConstants.TABLE_FAV_CHANNELS, columns, selection, new String[]{channelId},
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
                cursor.close();
                db.close();
                return isExist;
            }
        }
        cursor.close();
        db.close();
        return isExist;
    }

    /**
     * Runs once, when the database file is first created; column order in the DDL does not need to
     * match the order in addFavorite because ContentValues is keyed by name.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + DBConstants.TABLE_FAV_CHANNELS
                + "(" + DBConstants.FAV_KEY_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.FAV_KEY_CHANNEL_ID + " TEXT, "
                + DBConstants.FAV_KEY_CHANNEL_NAME + " TEXT, "
                + DBConstants.FAV_KEY_CHANNEL_IMG + " TEXT, "
                + DBConstants.FAV_KEY_HTTP_STREAM + " TEXT, "
                + DBConstants.FAV_KEY_RTSP_STREAM + " TEXT, "
                + DBConstants.FAV_KEY_CAT_ID + " TEXT, "
                + DBConstants.FAV_KEY_COUNTRY_NAME + " TEXT, "
                + DBConstants.FAV_KEY_CAT_NAME + " TEXT )");
    }

    /**
     * Upgrading drops the table and rebuilds it empty, so every saved favorite is lost when
     * DB_VERSION is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_FAV_CHANNELS);
        onCreate(db);
    }

    /**
     * Deletes every row with this channel id, including any duplicates that addFavorite created.
     */
    public void removeFavoriteByChannelId(String channelId) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBConstants.TABLE_FAV_CHANNELS, DBConstants.FAV_KEY_CHANNEL_ID + "=?", new String[]{channelId});
            db.close();
    }

    /**
     * Deletes at most one row, because pk_id is the table's primary key.
     */
    public void removeFavoriteById(String pkId) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBConstants.TABLE_FAV_CHANNELS, DBConstants.FAV_KEY_PK_ID + "=?", new String[]{pkId});
            db.close();

    }
}
