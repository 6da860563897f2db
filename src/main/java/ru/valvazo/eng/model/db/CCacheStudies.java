/*
 * Stores per-path study metadata in the cache_study table: issn, category name, study name and an
 * error flag kept as 1 or 0. Get returns null when the path has no row. Rows are added with Insert
 * and removed per path or all at once.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CCacheStudies extends Base {
	
	public CCacheStudies(SQLiteDatabase mDb) {
		super(mDb);
	}
	
	public int CntAll() {
		return SqlInt("SELECT count(*) as cnt FROM cache_study");
	}

	/**
	 * Only the first matching row is read. The error flag is true only when the stored value is
	 * exactly 1. Created() is called after every field, including the path, has been filled.
	 */
	public TCacheStudy Get(String path) {
		TCacheStudy res = null;
		String strSql = "SELECT issn, category_name, study_name, err FROM cache_study WHERE path = ? ";
		Cursor mCur = mDataBase.rawQuery(strSql, new String[] {path});
		
		if (mCur != null) {
			if (mCur.moveToNext()) {
				res = new TCacheStudy();
				
				res.f_issn = mCur.getString(mCur.getColumnIndex("issn"));
				res.f_category_name = mCur.getString(mCur.getColumnIndex("category_name"));
				res.f_study_name = mCur.getString(mCur.getColumnIndex("study_name"));
				res.f_err = mCur.getInt(mCur.getColumnIndex("err")) == 1;
				res.f_path = path; 
				res.Created();
				
			}
			mCur.close();
		}
		
		return res;
	}
	
	/**
	 * A plain INSERT; whether a repeated path fails or adds a second row depends on the table's
	 * schema, so callers typically Delete the path first when replacing.
	 */
	public void Insert(TCacheStudy rec) {
		final String insert_sql = "INSERT INTO cache_study ( path, issn, category_name, study_name, err ) VALUES (?,?,?,?,?) ";
		Object[] objs = new Object[5];
		
		objs[0] = rec.f_path;
		objs[1] = rec.f_issn;
		objs[2] = rec.f_category_name;
		objs[3] = rec.f_study_name;
		objs[4] = rec.f_err ? 1 : 0;
		
		mDataBase.execSQL(insert_sql, objs);

	}
	
	public void DeleteAll() {
		mDataBase.execSQL("DELETE FROM cache_study ", new Object[] {});
	}
	
	public void Delete(String path) {
		mDataBase.execSQL("DELETE FROM cache_study WHERE path = ? ", new Object[] {path});
	}
}
