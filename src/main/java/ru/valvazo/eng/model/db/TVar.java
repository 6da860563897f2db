/*
 * Holds one named text value that writes itself through the shared user database.
 */
package ru.valvazo.eng.model.db;

import ru.valvazo.eng.model.Model;

public class TVar {

	public String f_name = "";
	public String f_value = "";

	public TVar() {

	}

	/**
	 * Inserts a new row at once.
	 */
	public TVar(String name, String value) {
		f_name = name;
		f_value = value;
		InsertSave();
	}

	private void InsertSave() {
		Model.model.userDb.Vars.Insert(this);
	}

	public void SaveChanges() {
		Model.model.userDb.Vars.Save(this);
	}

	/**
	 * Changes the value in memory only; SetSave also updates the row by name.
	 */
	public void Set(String value) {
		f_value = value;
	}

	public void SetSave(String value) {
		f_value = value;
		SaveChanges();
	}

}
