/*
 * Base for table wrappers. It holds the shared database connection and provides helpers to build a
 * quoted SQL list, read a single count, and test strings for non-emptiness.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

public class Base {

	protected SQLiteDatabase mDataBase = null;

	public Base(SQLiteDatabase mDb) {
		mDataBase = mDb;
	}

	/**
	 * Wraps each item in double quotes and doubles any embedded double quote. For example, [a,
	 * b"c] becomes "a","b""c". A null item becomes the text "null" through String.valueOf.
	 */
	public String SqlJoinStr(Collection<String> Items) {
		String sql_words = "";

		for (String item : Items) {
			if (sql_words.length() > 0) {
				sql_words += ",";
			}
			sql_words += "\"" + String.valueOf(item).replace("\"", "\"\"") + "\"";
		}

		// Placeholder value that matches nothing, keeps "IN (...)" valid
		if (sql_words.length() == 0) {
			sql_words = "\"<-!!!->\"";
		}

		return sql_words;
	}

	/**
	 * The query must name its result column cnt, because the value is read by that name. The
	 * method returns 0 when the query yields no row.
	 */
	protected int SqlInt(String strSql) {
		Cursor mCur = mDataBase.rawQuery(strSql, null);
		int res = 0;

		if (mCur != null) {
			if (mCur.moveToNext()) {
				res = mCur.getInt(mCur.getColumnIndex("cnt"));
			}
			mCur.close();
		}

		return res;
	}

	// Perl-like truthiness: non-null and non-empty
	public boolean ToBoolPerl(String val) {
		if (val != null) {
			if (val.length() > 0) {
				return true;
			}
		}

		return false;
	}

}
