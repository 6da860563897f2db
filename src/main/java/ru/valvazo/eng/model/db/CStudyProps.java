/*
 * Stores per-study settings keyed by issn: a count plus the chosen and slow selections held as
 * text. Get fills a TStudyProps and calls Created, which parses that text into its selections.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CStudyProps extends Base {

	public CStudyProps(SQLiteDatabase DataBase) {
		super(DataBase);
	}

	/**
	 * Returns null when the issn has no row; the issn is set from the argument, not read back from
	 * the row.
	 */
	public TStudyProps Get(String issn) {
		TStudyProps studyProps = null;
		Cursor mCur = mDataBase.rawQuery("SELECT cnt, chosen, slow FROM study_props WHERE issn = ? ", new String[]{issn});
		if (mCur != null && mCur.moveToNext()) {
			studyProps  = new TStudyProps();
			studyProps.f_issn = issn;
			studyProps.f_cnt = mCur.getInt(mCur.getColumnIndex("cnt"));
			studyProps.f_chosen = mCur.getString(mCur.getColumnIndex("chosen"));
			studyProps.f_slow = mCur.getString(mCur.getColumnIndex("slow"));
			studyProps.Created();
		}
		if (mCur != null) mCur.close();
		return studyProps;
	}

	public void Insert(TStudyProps t) {
		mDataBase.execSQL("INSERT INTO study_props ( issn, cnt, chosen, slow ) VALUES (?,?,?,?) ", new Object[]{t.f_issn, t.f_cnt, t.f_chosen, t.f_slow});
	}

	/**
	 * Writes the f_ text fields as they are, so the selections must be turned back into text
	 * first, as TStudyProps.SaveChanges does.
	 */
	public void Save(TStudyProps t) {
		mDataBase.execSQL("UPDATE study_props SET cnt = ?, chosen = ?, slow = ? WHERE issn = ? ", new Object[]{t.f_cnt, t.f_chosen, t.f_slow, t.f_issn});
	}

	public void Delete(String issn) {
		mDataBase.execSQL("DELETE FROM study_props WHERE issn = ? ", new Object[]{issn});
	}

}
