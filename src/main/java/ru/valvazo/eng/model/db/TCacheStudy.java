/*
 * Holds one cached study's folder, issn, names and error flag.
 */
package ru.valvazo.eng.model.db;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;

public class TCacheStudy {

	public String f_path = "";
	public String f_issn = "";
	public String f_category_name = "";
	public String f_study_name = "";
	public boolean f_err = false;

	public TCacheStudy() {

	}

	/**
	 * Copies the fields from the study and at once inserts a row through the shared user database,
	 * so each construction of this kind writes a new record.
	 */
	public TCacheStudy(Study stud) {
		f_path = stud.full_dir;
		f_issn = stud.info.issn;
		f_category_name = stud.info.category_name;
		f_study_name = stud.info.study_name;
		f_err = stud.info.err;
		InsertSave();
	}

	public void Created() {

	}

	private void InsertSave() {
		Model.model.userDb.CacheStudies.Insert(this);
	}

}
