/*
 * Keeps named text values in the var table, one row per name, read into and written from TVar
 * objects.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CVars extends Base {

	/**
	 * Name of the var row that holds the version value.
	 */
	public static String F_VERSION = "version";

	public CVars(SQLiteDatabase DataBase) {
		super(DataBase);
	}

	/**
	 * Returns null when no row has this name.
	 */
	public TVar Get(String name) {
		TVar var = null;
		Cursor mCur = mDataBase.rawQuery("SELECT value FROM var WHERE name = ? ", new String[]{name});
		if (mCur != null && mCur.moveToNext()) {
			var = new TVar();
			var.f_name = name;
			var.f_value = mCur.getString(mCur.getColumnIndex("value"));
		}
		if (mCur != null) mCur.close();
		return var;
	}

	/**
	 * Updates by name only, so a name that has no row yet needs Insert first.
	 */
	public void Save(TVar t) {
		mDataBase.execSQL("UPDATE var SET value = ? WHERE name = ? ", new Object[]{t.f_value, t.f_name});
	}

	public void Insert(TVar t) {
		mDataBase.execSQL("INSERT INTO var ( name, value ) VALUES (?,?) ", new Object[]{t.f_name, t.f_value});
	}

	public void Delete(TVar t) {
		mDataBase.execSQL("DELETE FROM var WHERE name = ? ", new Object[]{t.f_name});
	}

}
