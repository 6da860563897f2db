/*
 * Keeps the user's per-word status table w_my_abc. It counts rows by status, exports every row as
 * a JSON array, records a status change for one word, bulk-loads rows from a JSON string with
 * progress reports, and opens cursors over chosen words. Each word carries one of three status
 * strings, and getCorrectStatus folds any other value into neutral. AddAbcStatus is the path that
 * stamps the dates: dt_create on first insert, dt_change on each change, and dt_known on a move
 * from unknown to known.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvazo.eng.Util;
import ru.valvazo.eng.view.bg.BaseBg;

public class CMyAbc extends Base {

	/**
	 * Status values stored in the status column; the count queries below match the same literal
	 * text.
	 */
	final static public String STATUS_KNOWN = "known";
	final static public String STATUS_UNKNOWN = "unknown";
	final static public String STATUS_NEUTRAL = "neutral";

	public CMyAbc(SQLiteDatabase DataBase) {
		super(DataBase);
	}

	public int CntMyDicAll() {
		return SqlInt("SELECT count(*) as cnt FROM w_my_abc");
	}

	public int CntMyDicKnown() {
		return SqlInt("SELECT count(*) as cnt FROM w_my_abc WHERE status = 'known'");
	}

	public int CntMyDicUnknown() {
		return SqlInt("SELECT count(*) as cnt FROM w_my_abc WHERE status = 'unknown'");
	}

	public String getMyAbc() throws Exception {
		JSONArray data = new JSONArray();
		// Reads every row with no ordering; each row becomes an object keyed by column name, with
		// the dates passed through as stored text.
		Cursor mCur = mDataBase.rawQuery("SELECT fword, status, dt_create, dt_change, dt_known FROM w_my_abc", null);
		if (mCur != null) {
			final int index_fword = mCur.getColumnIndex("fword");
			final int index_status = mCur.getColumnIndex("status");
			final int index_dt_create = mCur.getColumnIndex("dt_create");
			final int index_dt_change = mCur.getColumnIndex("dt_change");
			final int index_dt_known = mCur.getColumnIndex("dt_known");
			while (mCur.moveToNext()) {
				JSONObject t = new JSONObject();
				t.put("fword", mCur.getString(index_fword));
				t.put("status", mCur.getString(index_status));
				t.put("dt_create", mCur.getString(index_dt_create));
				t.put("dt_change", mCur.getString(index_dt_change));
				t.put("dt_known", mCur.getString(index_dt_known));
				data.put(t);
			}
			mCur.close();
		}
		return data.toString();
	}

	/**
	 * Inserts the word if it has no row, and otherwise updates only when the status differs. For
	 * example, unknown to known also sets dt_known, neutral to known sets only dt_change, and
	 * known to known writes nothing.
	 */
	public void AddAbcStatus(String fword, String status) {
		Cursor mCur = mDataBase.rawQuery("SELECT status FROM w_my_abc WHERE fword = ?", new String[]{fword});
		String pr_status = null;
		if (mCur != null && mCur.moveToNext()) {
			pr_status = mCur.getString(mCur.getColumnIndex("status"));
		}
		if (mCur != null) mCur.close();
		if (pr_status != null) {
			if (!status.equals(pr_status)) {
				String sql = "";
				if (status.equals(STATUS_KNOWN) && pr_status.equals(STATUS_UNKNOWN)) {
					sql = ", dt_known = datetime('now')";
				}
				mDataBase.execSQL("UPDATE w_my_abc SET status = ?, dt_change" +
						" = datetime('now') " + sql + " WHERE fword = ?", new Object[]{status, fword});
			}
		} else {
			mDataBase.execSQL("INSERT INTO w_my_abc ( fword, status, dt_create ) VALUES (?,?,datetime('now')) ", new Object[]{fword, status});
		}
	}

	public void Delete() {
		mDataBase.execSQL("DELETE FROM w_my_abc;");
	}

	/**
	 * Expects an object whose "data" array holds entries with the five keys that getMyAbc writes.
	 * Each entry is inserted as a new row without checking for an existing word, and rows already
	 * present are left in place.
	 */
	public void InsertJsonData(String strJson) throws Exception {
		BaseBg.publishProgressBaseBg("Разбор строки:" + strJson.length());
		JSONObject js = new JSONObject(strJson);
		JSONArray fwords = js.getJSONArray("data");
		BaseBg.publishProgressBaseBg("Загрузка слов в базу:" + fwords.length());
		JSONObject fword;
		// One argument array is reused for every row, since execSQL binds its values at the moment
		// of each call.
		Object[] objs = new Object[5];
		for (int i = 0; i < fwords.length(); i++) {
			fword = fwords.getJSONObject(i);
			objs[0] = fword.getString("fword");
			objs[1] = fword.getString("status");
			objs[2] = fword.getString("dt_create");
			// A date field that reads as the text "null" is bound as SQL NULL instead of that
			// text.
			objs[3] = (!"null".equals(fword.getString("dt_change"))) ? fword.getString("dt_change") : null;
			objs[4] = (!"null".equals(fword.getString("dt_known"))) ? fword.getString("dt_known") : null;
			BaseBg.publishProgressBaseBgW(i, fwords.length(), (String) objs[0]);
			mDataBase.execSQL("INSERT INTO w_my_abc ( fword, status, dt_create, dt_change, dt_known ) VALUES(?,?,?,?,?);", objs);
		}
		BaseBg.publishProgressBaseBgClear();
	}

	/**
	 * Returns null for an empty collection without querying, every row for a null collection, and
	 * otherwise only the listed words, with one placeholder per word; the caller owns any non-null
	 * cursor and must close it.
	 */
	public Cursor LoadFWords(Collection<String> fwords) {
		Cursor cursor = null;
		String sql = " SELECT fword, status FROM w_my_abc ";
		if (fwords == null) {
			cursor = mDataBase.rawQuery(sql, null);
		} else {
			if (fwords.size() != 0) {
				cursor = mDataBase.rawQuery(sql + " WHERE fword in (" + Util.Placeholders(fwords.size()) + ")", fwords.toArray(new String[fwords.size()]));
			}
		}
		return cursor;
	}

	/**
	 * Null or any unrecognised value becomes neutral. For example, "known" stays "known" but
	 * "Known" becomes "neutral", because the comparison is case-sensitive.
	 */
	static public String getCorrectStatus(String status) {
		if (status==null) {
			status = STATUS_NEUTRAL;
		} else {
			if (!status.equals(STATUS_KNOWN) && !status.equals(STATUS_UNKNOWN) && !status.equals(STATUS_NEUTRAL)) {
				status = STATUS_NEUTRAL;
			}
		}
		return status;
	}
}
