package ru.valvazo.eng.view.textActivity2Event;

import android.widget.CheckedTextView;
import android.widget.TableRow;
import android.widget.TextView;

import ru.valvazo.eng.lib.study.recs.Rec;

/**
 * Binds one record to its table row and that row's two text views; fields are set only by the
 * constructor.
 */
public class Entry {

	/*
	 * структура для связи записи, строки и текстовиков
	 * row - ссылка на строку, связанную с записью
	 * rec - ссылка на запись
	 * cb - CheckedTextView строки
	 * tv - TextView строки
	 */
	
	public TableRow row;
	public Rec rec;
	public CheckedTextView cb;
	public TextView tv;
	
	public Entry(TableRow _row, Rec _rec, CheckedTextView _cb, TextView _tv)
	{
		row = _row;
		rec = _rec;
		cb = _cb;
		tv = _tv;
	}	
	
}
