/*
 * Keeps a plain set of words in quick_abc, with loading of all of them, adding one and removing
 * one.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

public class CQuickAbc extends Base {

	public CQuickAbc(SQLiteDatabase DataBase) {
		super(DataBase);
	}

	/**
	 * Collecting into a HashSet drops duplicate rows and gives no order.
	 */
	public HashSet<String> LoadFWords() {
		Cursor mCur = mDataBase.rawQuery("SELECT fword FROM quick_abc ", null);
		HashSet<String> res = new HashSet<>();
		if (mCur != null) {
			final int index_fword = mCur.getColumnIndex("fword");
			while (mCur.moveToNext()) {
				res.add(mCur.getString(index_fword));
			}
			mCur.close();
		}
		return res;
	}

	public void Insert(String fword) {
		mDataBase.execSQL("INSERT INTO quick_abc ( fword ) VALUES (?) ", new Object[]{fword});
	}

	public void Delete(String fword) {
		mDataBase.execSQL("DELETE FROM quick_abc WHERE fword = ? ", new Object[]{fword});
	}

}
