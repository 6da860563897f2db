/*
 * Holds a named playlist in two forms, the studies list and its comma-joined text f_studies, and
 * keeps them in step. Created splits the text after loading, while the constructor and the Set
 * methods join the list back before anything is written.
 */
package ru.valvazo.eng.model.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;

public class TPlaylist {

	public String f_name = "";
	public String f_studies = "";
	public ArrayList<String> studies = new ArrayList<String>();

	public TPlaylist() {

	}

	/**
	 * Builds the text from the given list and inserts a new row right away.
	 */
	public TPlaylist(String name, ArrayList<String> t_studies) {
		f_name = name;
		studies = t_studies;
		ToBase();
		InsertSave();
	}

	public void Init(Study study) {

	}

	private void FromBase() {
		// Empty text gives an empty list, and "a,b" gives a and b.
		if (f_studies.equals("")) {
			studies = new ArrayList<String>();
		} else {
			studies = new ArrayList<String>(Arrays.asList(TextUtils.split(f_studies, ",")));
		}
	}

	private void ToBase() {
		f_studies = TextUtils.join(",", studies);
	}

	public void Created() {
		FromBase();
	}

	private void InsertSave() {
		Model.model.userDb.Playlist.Insert(this);
	}

	public void SaveChanges() {
		Model.model.userDb.Playlist.Save(this);
	}

	/**
	 * Copies the list and updates the text in memory only; SetSave also saves the row by name.
	 */
	public void Set(ArrayList t) {
		studies = new ArrayList<String>(t);
		ToBase();
	}

	public void SetSave(ArrayList t) {
		studies = new ArrayList<String>(t);
		ToBase();
		SaveChanges();
	}

}
