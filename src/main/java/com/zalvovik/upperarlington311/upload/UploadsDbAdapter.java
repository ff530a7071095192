package com.zalvovik.upperarlington311.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The photos uploaded from the request form: one row per upload with its image URL, local file,
 * mime type, JPEG thumbnail, comment and upload date (set by the database when the row is made).
 */
public class UploadsDbAdapter {

	private static final String DATABASE_NAME = "uploads.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_UPLOADS = "uploads";

	private final DatabaseHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_UPLOADS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
					+ "filename TEXT, mimetype TEXT, thumbnail BLOB, comment TEXT, "
					+ "upload_date TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public UploadsDbAdapter(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id, or -1 if the row could not be stored.
	 */
	public long createUpload(String url, String filename, String mimetype, byte[] thumbnail, String comment) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("filename", filename);
		values.put("mimetype", mimetype);
		values.put("thumbnail", thumbnail);
		values.put("comment", comment);
		return mDbHelper.getWritableDatabase().insert(TABLE_UPLOADS, null, values);
	}

	/**
	 * True if the row exists and its comment was changed.
	 */
	public boolean updateCommentOnUpload(long rowId, String comment) {
		ContentValues values = new ContentValues();
		values.put("comment", comment);
		return mDbHelper.getWritableDatabase().update(TABLE_UPLOADS, values, "_id = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * The row as a cursor already moved to it (columns _id, url, filename, mimetype, thumbnail,
	 * comment, upload_date); an empty cursor if there is no such row.
	 */
	public Cursor fetchUpload(long rowId) {
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_UPLOADS,
				new String[] { "_id", "url", "filename", "mimetype", "thumbnail", "comment", "upload_date" },
				"_id = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public void close() {
		mDbHelper.close();
	}
}
