/*
 * Wraps a caller-supplied SharedPreferences in typed getters and setters, one pair per key named
 * by the F_ constants. Every getter passes a default, so a missing key returns that default
 * instead of failing. Every setter opens an editor, writes one key and commits synchronously, so
 * each set call is its own write to storage. Dates are kept as epoch-millisecond longs. The Model
 * reference is read only to build the default studies directory.
 */
package ru.valvazo.eng.model;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import ru.valvazo.eng.model.db.CPlaylist;

public class Settings {

	/**
	 * Must be non-null before any getter or setter runs; the constructor is the only place here
	 * that assigns it.
	 */
	public SharedPreferences sPref = null;
	public Model model;

	public Settings(Model mModel, SharedPreferences sp) {
		sPref = sp;
		model = mModel;
	}

	/**
	 * Removes every key, including login and password; afterwards every getter returns its default
	 * again.
	 */
	public void ClearAll() {
		Editor ed = sPref.edit();
		ed.clear();
		ed.commit();
	}

	// ---------------------------------------- OUT --------------------------------------------
	public static String F_SITE = "Site";
	public static String F_DIR = "Dir";
	public static String F_STUDIES = "Studies";
	public static String F_ORDER = "Order";
	public static String F_WAIT = "Wait";
	public static String F_REPEAT = "Repeat";
	public static String F_PAUSE = "Pause";

	public static String F_LOGIN = "Login";
	public static String F_PASS = "Pass";

	public static String F_BORDER_OFFSET = "BorderOffset";
	public static String F_BORDER_RANGE = "BorderRange";
	public static String F_ABC_FNUM = "AbcFNum";

	public static String F_ABC_UPDATE = "AbcUpdate";
	public static String F_MY_ABC_UPDATE = "MyAbcUpdate";

	public static String F_PLAYLIST = "Playlist";

	// ----------------------------------- work -------------------------------------
	public static String F_STUDIES_TAB = "StudiesTab";
	public static String F_SIZE_RUS = "SizeRus";
	public static String F_SIZE_ABC = "SizeAbc";
	public static String F_SIZE_REC = "SizeRec";
	public static String F_SIZE_REC_TITLE = "SizeRecTitle";
	public static String F_SIZE_VIDEO = "SizeVideo";
	/**
	 * The stored key string is "SizeRadio", not "SizeRatio"; values already saved live under that
	 * exact string, so renaming it would make getSizeRatio fall back to 10.
	 */
	public static String F_SIZE_RATIO = "SizeRadio";
	
	public static String F_SHOW_RUS = "ShowRus";
	public static String F_SHOW_VIDEO = "ShowVideo";

	public static String F_MAX_SHOW = "MaxShow";
	public static String F_TEXT_SHOW = "TextShow";
	/**
	 * The TEXT_SHOW_ constants are values stored under F_TEXT_SHOW, not keys; TEXT_SHOW_ALL and
	 * ABC_SHOW_ALL are both "All" but belong to different keys.
	 */
	public static String TEXT_SHOW_ALL = "All";
	public static String TEXT_SHOW_LEARN_WORDS = "LearnWords";
	public static String TEXT_SHOW_CHECKED = "Checked";
	public static String TEXT_SHOW_QUICK_WORDS = "QuickWords";

	public static String F_ABC_SHOW = "AbcShow";
	public static String ABC_SHOW_ALL = "All";
	public static String ABC_SHOW_LEARN = "Learn";
	public static String ABC_SHOW_NO = "No";

	public static String F_HL_LEARN = "HLLearn";
	public static String F_HL_ABSENT = "HLAbsent";

	public static String F_LEARN_FNUM = "LearnFNum";

	public String getOrder() {
		return getValStr(F_ORDER, "e");
	}

	public boolean getWait() {
		return getValBool(F_WAIT, false);
	}

	/**
	 * The stored number is in hundreds: the default 3 yields 300, and a stored 5 yields 500.
	 */
	public int getMaxShow() {
		return getValInt(F_MAX_SHOW, 3) * 100;
	}

	public int getRepeat() {
		return getValInt(F_REPEAT, 1);
	}

	public int getPause() {
		return getValInt(F_PAUSE, 1);
	}

	public int getBorderOffset() {
		return getValInt(F_BORDER_OFFSET, 0);
	}

	public int getBorderRange() {
		return getValInt(F_BORDER_RANGE, 0);
	}
	
	public int getAbcFNum() {
		return getValInt(F_ABC_FNUM, 0);
	}

	
	/**
	 * Returns the comma-separated list sorted lexicographically, so the order can differ from what
	 * setStudies saved. For example, "b,a" comes back as ["a","b"]. An empty stored string is
	 * turned into a zero-length array, because splitting "" would give one empty element. A name
	 * containing a comma splits into two entries.
	 */
	public String[] getStudies() {
		String r = getValStr(F_STUDIES, "");
		String[] o;

		if (r.equals("")) {
			o = new String[0];
		} else {
			o = r.split(",");
			Arrays.sort(o);
		}

		return o;
	}

	/**
	 * Joins with commas. An empty list stores "", which getStudies maps back to an empty array.
	 */
	public void setStudies(ArrayList<String> alDir) {
		setValStr(F_STUDIES, TextUtils.join(",", alDir));
	}
	
	// ----------------------------------- work -------------------------------------
	public int getStudiesTab() {
		return getValInt(F_STUDIES_TAB, 0);
	}
	public void setStudiesTab(int val) {
		setValInt(F_STUDIES_TAB, val);
	}
	
	/**
	 * The float size getters default to 0 when nothing has been stored.
	 */
	public float getSizeRus() {
		return getValFloat(F_SIZE_RUS, 0);
	}
	public void setSizeRus(float val) {
		setValFloat(F_SIZE_RUS, val);
	}
	public float getSizeAbc() {
		return getValFloat(F_SIZE_ABC, 0);
	}
	public void setSizeAbc(float val) {
		setValFloat(F_SIZE_ABC, val);
	}
	public float getSizeRec() {
		return getValFloat(F_SIZE_REC, 0);
	}
	public void setSizeRec(float val) {
		setValFloat(F_SIZE_REC, val);
	}
	public float getSizeVideo() {
		return getValFloat(F_SIZE_VIDEO, 0);
	}
	public void setSizeVideo(float val) {
		setValFloat(F_SIZE_VIDEO, val);
	}
	/**
	 * Read-only here, with a default of 10.
	 */
	public int getSizeRatio() {
		return getValInt(F_SIZE_RATIO, 10);
	}
	public float getSizeRecTitle() {
		return getValFloat(F_SIZE_REC_TITLE, 0);
	}
	public void setSizeRecTitle(float val) {
		setValFloat(F_SIZE_REC_TITLE, val);
	}

	
	
	public String getSite() {
		return getValStr(F_SITE, "site.example");
	}

	public void setSite(String val) {
		setValStr(F_SITE, val);
	}

	public String getStudiesDir() {
		// The default is built from model.DIR_SYS on each call, so it follows that field's current
		// value until a directory is stored explicitly.
		return getValStr(F_DIR, model.DIR_SYS + "/studies");
	}

	public void setStudiesDir(String val) {
		setValStr(F_DIR, val);
	}

	public String getLogin() {
		return getValStr(F_LOGIN, "");
	}

	public void setLogin(String val) {
		setValStr(F_LOGIN, val);
	}
	
	public String getPass() {
		return getValStr(F_PASS, "");
	}

	public void setPass(String val) {
		setValStr(F_PASS, val);
	}
	
	public String getTextShow() {
		return getValStr(F_TEXT_SHOW, TEXT_SHOW_ALL);
	}

	public void setTextShow(String val) {
		setValStr(F_TEXT_SHOW, val);
	}

	public String getAbcShow() {
		return getValStr(F_ABC_SHOW, ABC_SHOW_LEARN);
	}

	public void setAbcShow(String val) {
		setValStr(F_ABC_SHOW, val);
	}

	/**
	 * If the key was never set, the long default 0 turns into a Date at epoch time 0.
	 */
	public Date getAbcUpdateDate() {
		return getValDate(F_ABC_UPDATE);
	}

	/**
	 * Stamps the current device time as epoch milliseconds.
	 */
	public void setAbcUpdateDate() {
		setValDate(F_ABC_UPDATE, Calendar.getInstance().getTime());
	}

	public Date getMyAbcUpdateDate() {
		return getValDate(F_MY_ABC_UPDATE);
	}

	public void setMyAbcUpdateDate() {
		setValDate(F_MY_ABC_UPDATE, Calendar.getInstance().getTime());
	}

	public boolean getShowRus() {
		return getValBool(F_SHOW_RUS, true);
	}

	public void setShowRus(boolean val) {
		setValBool(F_SHOW_RUS, val);
	}

	public boolean getShowVideo() {
		return getValBool(F_SHOW_VIDEO, true);
	}

	public void setShowVideo(boolean val) {
		setValBool(F_SHOW_VIDEO, val);
	}
	
	public boolean getHlLearn() {
		return getValBool(F_HL_LEARN, true);
	}
	
	public boolean getHlAbsent() {
		return getValBool(F_HL_ABSENT, true);
	}
	
	public int getLearnFNum() {
		return getValInt(F_LEARN_FNUM, 80);
	}
	
	public String getPlaylist() {
		return getValStr(F_PLAYLIST, CPlaylist.DEFAULT);
	}

	public void setPlaylist(String val) {
		setValStr(F_PLAYLIST, val);
	}


	
	/**
	 * This one-argument form defaults to true, unlike the int, long, float and string forms, whose
	 * defaults are 0 or "".
	 */
	private boolean getValBool(String key) {
		return getValBool(key, true);
	}

	private boolean getValBool(String key, boolean def) {
		return sPref.getBoolean(key, def);
	}

	private void setValBool(String key, boolean value) {
		Editor ed = sPref.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	private int getValInt(String key) {
		return getValInt(key, 0);
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the key already holds a value of
	 * another type, so each key must always be written with the same typed setter.
	 */
	private int getValInt(String key, int def) {
		return sPref.getInt(key, def);
	}

	private void setValInt(String key, int value) {
		Editor ed = sPref.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	private long getValLong(String key) {
		return getValLong(key, 0);
	}

	private long getValLong(String key, long def) {
		return sPref.getLong(key, def);
	}

	private void setValLong(String key, long value) {
		Editor ed = sPref.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	private float getValFloat(String key) {
		return getValFloat(key, 0);
	}
	
	private float getValFloat(String key, float df) {
		return sPref.getFloat(key, df);
	}

	private void setValFloat(String key, float value) {
		Editor ed = sPref.edit();
		ed.putFloat(key, value);
		ed.commit();
	}

	/**
	 * Converts through getValLong with default 0, so a missing key gives epoch time 0 rather than
	 * null.
	 */
	private Date getValDate(String key) {
		return new Date(getValLong(key));
	}

	private void setValDate(String key, Date value) {
		setValLong(key, value.getTime());
	}

	private String getValStr(String key) {
		return getValStr(key, "");
	}

	private String getValStr(String key, String def) {
		return sPref.getString(key, def);
	}

	private void setValStr(String key, String value) {
		Editor ed = sPref.edit();
		ed.putString(key, value);
		ed.commit();
	}

}
