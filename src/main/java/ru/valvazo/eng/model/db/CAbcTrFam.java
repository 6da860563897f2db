/*
 * Maintains the v_abc_tr_fam table. Each row has three head columns (fnum, word, fword) plus four
 * word slots w1 to w4, each with six fields. InsertJsonData appends rows parsed from JSON and
 * reports progress through BaseBg. Delete empties the table. LoadWords returns a cursor over
 * selected words, and FormatAbcTr turns the current cursor row into one display line.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvazo.eng.Util;
import ru.valvazo.eng.view.bg.BaseBg;

public class CAbcTrFam extends Base {

	public CAbcTrFam(SQLiteDatabase mDb) {
		super(mDb);
	}

	public void Delete() {
		final String cmd = "DELETE FROM v_abc_tr_fam;";

		mDataBase.execSQL(cmd);
	}

	/**
	 * Expects a root object with a "data" array. Each element must carry all 27 keys, or
	 * getInt/getString throws JSONException. Rows are inserted one execSQL at a time with no
	 * enclosing transaction here, so a failure partway leaves the earlier rows in the table.
	 */
	public void InsertJsonData(String strJson) throws Exception {
		final String insert_sql = "INSERT INTO v_abc_tr_fam ( "
				+ " fnum, word, fword,  "
				+ " w1_word, w1_tr_main, w1_tr_name, w1_tr_derive, w1_tr_detail, w1_tr_add,  "
				+ " w2_word, w2_tr_main, w2_tr_name, w2_tr_derive, w2_tr_detail, w2_tr_add,  "
				+ " w3_word, w3_tr_main, w3_tr_name, w3_tr_derive, w3_tr_detail, w3_tr_add,  "
				+ " w4_word, w4_tr_main, w4_tr_name, w4_tr_derive, w4_tr_detail, w4_tr_add"
				+ ") VALUES(" + "?,?,?, " + "?,?,?,?,?,?, " + "?,?,?,?,?,?, "
				+ "?,?,?,?,?,?, " + "?,?,?,?,?,?" + ");";

		BaseBg.publishProgressBaseBg("Разбор строки:" + strJson.length());
		JSONObject jroot = new JSONObject(strJson);
		JSONArray jdata = jroot.getJSONArray("data");

		BaseBg.publishProgressBaseBg("Загрузка слов в базу:" + jdata.length());

		// 3 head columns + 4 words * 6 columns
		Object[] objs = new Object[3 + 4 * 6];

		for (int i = 0; i < jdata.length(); i++) {
			JSONObject jrec = jdata.getJSONObject(i);

			objs[0] = jrec.getInt("fnum");
			objs[1] = jrec.getString("word");
			objs[2] = jrec.getString("fword");

			BaseBg.publishProgressBaseBgW(i, jdata.length(), (String) objs[1]);

			// Slot j1's field k (0 to 5 in word, tr_main, tr_name, tr_derive, tr_detail, tr_add
			// order) lands at (j1-1)*6+3+k. For example, w2_tr_name goes to index 11, matching the
			// column order in insert_sql.
			for (int j1 = 1; j1 <= 4; j1++) {
				objs[(j1 - 1) * 6 + 3 + 0] = (jrec.getString("w" + j1 + "_word") == "null"
						? null
						: jrec.getString("w" + j1 + "_word"));
				objs[(j1 - 1) * 6 + 3 + 1] = (jrec.getString("w" + j1 + "_tr_main") == "null"
						? null
						: jrec.getString("w" + j1 + "_tr_main"));
				objs[(j1 - 1) * 6 + 3 + 2] = (jrec.getString("w" + j1 + "_tr_name") == "null"
						? null
						: jrec.getString("w" + j1 + "_tr_name"));
				objs[(j1 - 1) * 6 + 3 + 3] = (jrec.getString(
						"w" + j1 + "_tr_derive") == "null" ? null
								: jrec.getString("w" + j1 + "_tr_derive"));
				objs[(j1 - 1) * 6 + 3 + 4] = (jrec.getString(
						"w" + j1 + "_tr_detail") == "null" ? null
								: jrec.getString("w" + j1 + "_tr_detail"));
				objs[(j1 - 1) * 6 + 3 + 5] = (jrec.getString("w" + j1 + "_tr_add") == "null"
						? null
						: jrec.getString("w" + j1 + "_tr_add"));
			}

			mDataBase.execSQL(insert_sql, objs);
		}

		BaseBg.publishProgressBaseBgClear();
	}

	public int CntDicAll() {
		return SqlInt("SELECT count(*) as cnt FROM v_abc_tr_fam");
	}

	public int CntDicBase() {
		return SqlInt(
				"SELECT count(*) as cnt FROM v_abc_tr_fam WHERE word = fword");
	}

	/**
	 * A null collection selects every row. An empty collection runs no query and returns null.
	 * Otherwise the words are bound as arguments to an IN list with words.size() placeholders.
	 * Callers must handle a null result and close the cursor.
	 */
	public Cursor LoadWords(Collection<String> words) {
		Cursor mCur = null;
		
		String select_sql = " SELECT fnum, word, tr.fword,  "
				+ " w1_word, w1_tr_main, w1_tr_name, w1_tr_derive, w1_tr_detail, w1_tr_add,  "
				+ " w2_word, w2_tr_main, w2_tr_name, w2_tr_derive, w2_tr_detail, w2_tr_add,  "
				+ " w3_word, w3_tr_main, w3_tr_name, w3_tr_derive, w3_tr_detail, w3_tr_add,  "
				+ " w4_word, w4_tr_main, w4_tr_name, w4_tr_derive, w4_tr_detail, w4_tr_add "
				+ " FROM v_abc_tr_fam tr ";

		if (words == null) {
			mCur = mDataBase.rawQuery(select_sql, null);
		} else if (words.size() == 0) {
			// ничего не загружаем
		} else {
			
			mCur = mDataBase.rawQuery(
					select_sql + " WHERE word in ("
							+ Util.Placeholders(words.size()) + ")",
					words.toArray(new String[words.size()]));
		}

		return mCur;
	}

	/**
	 * Reads the cursor's current row, which must be positioned and include the w1 to w4 columns,
	 * as LoadWords supplies. Only tr_main, tr_derive and tr_detail are appended. Because state
	 * starts as "", the first non-empty slot's word is not written; each later word is preceded by
	 * ", ". The first meaning after a word gets " - " and further meanings get ", ". For example,
	 * w1 "run" with main "бегать" and derive "бег", and w2 "runner" with main "бегун", gives " -
	 * бегать, бег, runner - бегун".
	 */
	public String FormatAbcTr(Cursor abtr) {
		
		String 
		NEW = "new", 
		CONTINUE = "continue";
		
		String state =  "";
		String res_s = "";

		for (int i=1; i<5; i++) {
			String p = "w" + i;
			String w_word = abtr.getString(abtr.getColumnIndex(p + "_word"));
			String w_tr_main = abtr.getString(abtr.getColumnIndex(p + "_tr_main"));
			String w_tr_name = abtr.getString(abtr.getColumnIndex(p + "_tr_name"));
			String w_tr_derive = abtr.getString(abtr.getColumnIndex(p + "_tr_derive"));
			String w_tr_detail = abtr.getString(abtr.getColumnIndex(p + "_tr_detail"));
			String w_tr_add = abtr.getString(abtr.getColumnIndex(p + "_tr_add"));

			if (ToBoolPerl(w_word)) {
				if (state == NEW) {
					res_s += ", " + w_word;
				} else if (state == CONTINUE) {
					res_s += ", " + w_word;
				}

				state = NEW;

				// или значения основные
				if (ToBoolPerl(w_tr_main)) {
					if (state == NEW) {
						res_s += " - ";
						state = CONTINUE;
					} else {
						res_s += ", ";
					}
					res_s += w_tr_main;
				}
				
				// Производные значения в порядке важности
				if (ToBoolPerl(w_tr_derive)) {
					if (state == NEW) {
						res_s += " - ";
						state = CONTINUE;
					} else {
						res_s += ", ";
					}
					res_s += w_tr_derive;
				}

				// Допольнительные значения в порядке важности
				if (ToBoolPerl(w_tr_detail)) {
					if (state == NEW) {
						res_s += " - ";
						state = CONTINUE;
					} else {
						res_s += ", ";
					}
					res_s += w_tr_detail;
				}
			}
		}

		return res_s;
		
	}
	
}
