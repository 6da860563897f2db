/*
 * Opens the application's SQLite file under DIR_SYS_DB, copying a bundled asset there first if the
 * file is absent. It then hands the single open connection to each table wrapper, so all wrappers
 * share it. Model's directories must be set before construction, and any copy or open failure is
 * thrown to the caller.
 */
package ru.valvazo.eng.model;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.valvazo.eng.model.db.CAbcTrFam;
import ru.valvazo.eng.model.db.CCacheStudies;
import ru.valvazo.eng.model.db.CMyAbc;
import ru.valvazo.eng.model.db.CPlaylist;
import ru.valvazo.eng.model.db.CQuickAbc;
import ru.valvazo.eng.model.db.CStudyProps;
import ru.valvazo.eng.model.db.CVars;

public class UserDb {
	Model model;
	public SQLiteDatabase mDataBase = null;

	public CMyAbc MyAbc;
	public CAbcTrFam AbcTrFam;
	public CQuickAbc QuickAbc;
	public CStudyProps StudyProps;
	public CPlaylist Playlist;
	public CCacheStudies CacheStudies;
	public CVars Vars;


	public final static String FILEDB3 = "abc.db3";
	/**
	 * Static and overwritten by every construction, so it holds the path of the most recently
	 * created instance.
	 */
	public static String PATH = "";
	
	public UserDb(Model mModel) throws Exception {
		model = mModel;
		PATH = model.DIR_SYS_DB + "/" + FILEDB3;

		// Seed the user database from the bundled assets on first run
		if (!new File(PATH).exists()) {
			model.copyFileFromAssets(FILEDB3, model.DIR_SYS_DB);
		}

		// OPEN_READWRITE without a create flag requires the file to exist already, which is why
		// the asset copy comes first.
		mDataBase = SQLiteDatabase.openDatabase(PATH, null,
				SQLiteDatabase.OPEN_READWRITE);

		MyAbc = new CMyAbc(mDataBase);
		AbcTrFam = new CAbcTrFam(mDataBase);
		QuickAbc = new CQuickAbc(mDataBase);
		StudyProps = new CStudyProps(mDataBase);
		Playlist = new CPlaylist(mDataBase);
		CacheStudies = new CCacheStudies(mDataBase);
		Vars = new CVars(mDataBase);
		
	}

}
