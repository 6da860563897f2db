package ru.valvazo.eng.model.db;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Selection;

public class TStudyProps {

	public String f_issn = "";
	public int f_cnt = 0;
	public String f_chosen = "";
	public String f_slow = "";

	public Study study;
	public Selection chosen = new Selection();
	public Selection slow = new Selection();

	public TStudyProps() {

	}

	/**
	 * Inserts a row holding only the issn, with count 0 and empty selections.
	 */
	public TStudyProps(Study stud) {
		f_issn = stud.info.issn;
		InsertSave();
	}

	public void Init(Study study) {
		// Runs when the record count changed, including the first time after a 0 count. It sets
		// chosen to the 1-based indexes 1..f_cnt and saves; 3 records give 1, 2, 3.
		if (f_cnt != study.recs.list.size()) {
			f_cnt = study.recs.list.size();
			chosen.Clear();
			for(int i = 1; i <= f_cnt; i++) {
				chosen.sel.add(i);
			}
			ToBase();
			SaveChanges();
		}
	}

	private void FromBase() {
		chosen.FromBase(f_chosen);
		slow.FromBase(f_slow);
	}

	private void ToBase() {
		f_chosen = chosen.ToBase();
		f_slow = slow.ToBase();
	}

	public void Created() {
		FromBase();
	}

	private void InsertSave() {
		Model.model.userDb.StudyProps.Insert(this);
	}

	public void SaveChanges() {
		ToBase();
		Model.model.userDb.StudyProps.Save(this);
	}

}
