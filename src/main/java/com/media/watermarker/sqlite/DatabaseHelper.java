/*
 * Creates the schema DBProc uses: a project table holding a serial number and JSON text, and a
 * videopro table holding save paths, each keyed by an autoincrementing _id.
 */
package com.media.watermarker.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	public final static String LOG_TAG = "xpro";
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists project(_id integer primary key autoincrement, serialnumber varchar(50), jsoninfo text)");
		db.execSQL("create table if not exists videopro(_id integer primary key autoincrement, serialnumber varchar(50), savepath varchar(300))");
	}

	/**
	 * Empty, so moving past version 1 leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
