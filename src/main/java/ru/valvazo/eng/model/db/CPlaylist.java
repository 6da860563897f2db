/*
 * Reads and writes playlist rows, each a name with its study list stored as one comma-joined text.
 * Loaded rows become TPlaylist objects whose Created call splits that text into the studies list.
 * Insert and Save write the object's f_studies, so the list must already have been joined into
 * that field.
 */
package ru.valvazo.eng.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CPlaylist extends Base {

	public static String DEFAULT = "default";

	public CPlaylist(SQLiteDatabase DataBase) {
		super(DataBase);
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public ArrayList<TPlaylist> LoadAll() {
		Cursor mCur = mDataBase.rawQuery("SELECT name, studies FROM playlist ", null);
		TPlaylist playlist;
		ArrayList<TPlaylist> playlists = new ArrayList<>();
		if (mCur != null) {
			while (mCur.moveToNext()) {
				playlist  = new TPlaylist();
				playlist.f_name = mCur.getString(mCur.getColumnIndex("name"));
				playlist.f_studies = mCur.getString(mCur.getColumnIndex("studies"));
				playlist.Created();
				playlists.add(playlist);
			}
			mCur.close();
		}
		return playlists;
	}

	/**
	 * Returns null when no row has this name.
	 */
	public TPlaylist Get(String name) {
		TPlaylist playlist = null;
		Cursor mCur = mDataBase.rawQuery("SELECT name, studies FROM playlist WHERE name = ? ", new String[]{name});
		if (mCur != null && mCur.moveToNext()) {
			playlist  = new TPlaylist();
			playlist.f_name = mCur.getString(mCur.getColumnIndex("name"));
			playlist.f_studies = mCur.getString(mCur.getColumnIndex("studies"));
			playlist.Created();
		}
		if (mCur != null) mCur.close();
		return playlist;
	}

	public void Insert(TPlaylist t) {
		mDataBase.execSQL("INSERT INTO playlist ( name, studies ) VALUES (?,?) ", new Object[]{t.f_name, t.f_studies});
	}

	/**
	 * Matches by name and changes only studies; a name with no row updates nothing.
	 */
	public void Save(TPlaylist t) {
		mDataBase.execSQL("UPDATE playlist SET studies = ? WHERE name = ? ", new Object[]{t.f_studies, t.f_name});
	}

	public void Delete(String name) {
		mDataBase.execSQL("DELETE FROM playlist WHERE name = ? ", new Object[]{name});
	}

}
