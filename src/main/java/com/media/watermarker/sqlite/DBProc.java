/*
 * Stores watermark projects and saved video paths in a local SQLite database through
 * DatabaseHelper. insertProj first creates a project row holding only its serial number and hands
 * back the generated _id. updateProj later fills that row's JSON by _id, and getStrBySerialNumber
 * or queryAllProj read the JSON back. The video table is a separate list of save paths:
 * insertVideoPro adds to it and queryAllVideoPro reads it newest first. Each method catches and
 * logs its own exceptions, so a failure shows up as an empty list, a null or an unchanged bean
 * instead of a throw.
 */
package com.media.watermarker.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.media.watermarker.bean.ProjectBean;

import java.util.ArrayList;
import java.util.List;

public class DBProc {
	public final static String LOG_TAG = "xpro";

	private final static String PROJECT_TABLE_NAME = "project";
	private final static String PROJECT_VIDEO_TABLE_NAME="videopro";

	private static final String ID = "_id";
	private static final String SERIALNUMBER = "serialnumber";
	private static final String JSONSTR = "jsoninfo";
	private static final String SAVE_PATH="savepath";

	private final static String SQL_QUERY_BY_COLUMS_VALUE = "select * from "
			+ PROJECT_TABLE_NAME + " where  " + SERIALNUMBER + " = ?";
	private final static String SQL_QUERY_ALL = "select * from "
			+ PROJECT_TABLE_NAME + " order by " + ID + " desc limit ?";
	private final static String SQL_QUERY_ALLVIDEO = "select * from "
			+ PROJECT_VIDEO_TABLE_NAME + " order by " + ID + " desc limit ?";

	private DatabaseHelper mDbHelper = null;
	/**
	 * Opened in init; the methods below call getWritableDatabase again, which SQLiteOpenHelper
	 * answers with the database it already has open.
	 */
	SQLiteDatabase mDb = null;

	// constructor
	public DBProc(Context context) {
		init(context);
	}

	private void init(Context context) {
		mDbHelper = new DatabaseHelper(context, "zensaren_db_xpro", null, 1);
		// Opening here runs DatabaseHelper.onCreate on first use, so both tables exist before any
		// other method runs.
		mDb = mDbHelper.getWritableDatabase();
	}

	public void insertVideoPro(String savePath) {
		try {
			ContentValues initValues = new ContentValues();
			initValues.put("savepath", savePath);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			// savepath has no unique constraint, so inserting the same path twice stores two rows.
			db.insert(PROJECT_VIDEO_TABLE_NAME, null, initValues);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("insertProj err "));
		}
	}

	public List<String> queryAllVideoPro() {
		List<String> mprojList=new ArrayList<>();
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			// The limit is bound as a parameter, so this returns only the 30 rows with the highest
			// _id, which are the most recently inserted, newest first.
			Cursor cursor = db
					.rawQuery(
							SQL_QUERY_ALLVIDEO,
							new String[] { Integer.valueOf(30).toString() });

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(ID));
				String savePath = cursor.getString(cursor.getColumnIndex(SAVE_PATH));
				mprojList.add(savePath);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("queryAllProj err "));
		}
		return mprojList;
	}

	public void deleteVideoByPath(String delPath){
		try {
			if(delPath!=null&&!delPath.equals("")){
				String whereClause = "savepath=?";
				String[] whereArgs = { delPath };
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				// Removes every row whose path matches exactly, duplicates included; null or empty
				// paths are filtered out above, so no delete runs for them.
				db.delete(PROJECT_VIDEO_TABLE_NAME, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("deleteVideoByPath err "));
		}
	}

	public ProjectBean insertProj(ProjectBean mprojbean) {
		try {
			ContentValues initValues = new ContentValues();
			initValues.put(SERIALNUMBER, mprojbean.getMprojSerialNumber());
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			// insert returns -1 when the row cannot be written, and the bean's id then becomes -1;
			// jsoninfo starts as null until updateProj fills it.
			long rowId = db.insert(PROJECT_TABLE_NAME, null, initValues);
			mprojbean.setMprojId((int)rowId);
			Log.i(LOG_TAG,
					String.format("insertProj  " + rowId + ","
							+ mprojbean.getMprojSerialNumber()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("insertProj err "));
		}

		return mprojbean;
	}

	/**
	 * Sets jsoninfo on the row whose _id equals id, as returned by insertProj; an id with no row,
	 * such as -1 from a failed insert, changes nothing.
	 */
	public void updateProj(int id, String serialNumber, String jsonStr) {
		try {
			ContentValues values = new ContentValues();
			values.put(JSONSTR, jsonStr);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String whereClause = "" + ID + "=?";// 修改条件
			String[] whereArgs = { Integer.valueOf(id).toString() };// 修改条件的参数

			db.update(PROJECT_TABLE_NAME, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("updateProj err " + id + "," + jsonStr));
		}

	}

	public String getStrBySerialNumber(String serialNumber) {
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(SQL_QUERY_BY_COLUMS_VALUE,
							new String[] { serialNumber });

			// Several rows may share one serial number; the first with non-null JSON wins, so rows
			// that were inserted but never updated are skipped. Returns null when no row qualifies
			// or the query fails.
			while (cursor.moveToNext()) {
				String jsonInfoStr = cursor.getString(cursor
						.getColumnIndex(JSONSTR));
				if (jsonInfoStr != null) {
					cursor.close();
					return jsonInfoStr;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public List<String> queryAllProj() {
		List<String> mprojList=new ArrayList<>();
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							SQL_QUERY_ALL,
							new String[] { Integer.valueOf(40).toString() });

			// Reads up to the 40 newest rows; entries can be null for projects whose JSON was
			// never written.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(ID));
				String jsonStr = cursor.getString(cursor.getColumnIndex(JSONSTR));
				mprojList.add(jsonStr);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("queryAllProj err "));
		}
		return mprojList;
	}
	
	public void deleteProjBySerial(String serialNumber) {
		try {
			if(serialNumber!=null&&!serialNumber.equals("")){
				String whereClause = "serialnumber=?";
				String[] whereArgs = { serialNumber };
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				// The delete runs inside the log message's argument, so this line both deletes and
				// logs the number of removed rows; removing the log call would also remove the
				// delete.
				Log.i(LOG_TAG, String.format("deleteProjBySerial  " + serialNumber + "," + db.delete(PROJECT_TABLE_NAME, whereClause, whereArgs)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("deleteProjBySerial err "));
		}
	}
}
