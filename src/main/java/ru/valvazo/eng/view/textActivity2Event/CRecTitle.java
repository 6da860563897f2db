/*
 * Adds study title rows to the shared record table when more than one study is open, at most one
 * per study per list build, and lets a pinch on any title resize all of them. ShownStudies and
 * arrStudyTitle track what the current build has added. ShowListStart clears them together with
 * the cached detectors. CreateRow is called just before each shown record, so it must tolerate
 * repeats.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.TextActivity2;

public class CRecTitle extends CBase {

	public	CRecs				crecs;
	
	public	HashMap<View,	ScaleGestureDetector>	hViewGestureScale = new HashMap<View,	ScaleGestureDetector>();
	public	HashMap<View,	GestureDetector>		hViewGestureCommon = new HashMap<View,	GestureDetector>();
	public	ArrayList<TextView>		arrStudyTitle = new ArrayList<TextView>();
	/**
	 * Guards against duplicate titles, because CRecs calls CreateRow for every shown record of a
	 * study.
	 */
	public	HashSet<Study>			ShownStudies = new HashSet<Study>();

	public CRecTitle(TextActivity2 activity, CRecs crecs) {
		super(activity);
		this.crecs	= crecs;
	}

	public void CreateRow(Study study) {

		// With a single study no titles appear, and a study already in ShownStudies gets no second
		// title.
		if (getModel().single() || (ShownStudies.contains(study)))
			return;

		ShownStudies.add(study);
		
		TableRow row		= new	TableRow(activity);
		TextView tv				= new TextView(activity);
		tv.setText(study.info.study_name);
		tv.setTextColor(Const.colorTitle);
		SetTextSize(tv, TextActivity2.TEXT_SIZE, getSettings().getSizeRecTitle());

		TableRow.LayoutParams layoutParams	= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
		// A span of 2 lets the title cover both the number column and the text column of record
		// rows.
		layoutParams.span	= 2;
		tv.setLayoutParams(layoutParams);

		row.addView(tv);
		arrStudyTitle.add(tv);
		
		tv.setOnTouchListener(this);
		
		crecs.tlRecs.addView(row);
	}
	
	public void ShowListStart() {
		arrStudyTitle.clear();
		hViewGestureScale.clear();
		hViewGestureCommon.clear();
		ShownStudies.clear();
	}

	public class	RecTitleOnScale	extends	ScaleGestureDetector.SimpleOnScaleGestureListener{
		private	TextView	tv;
		public	RecTitleOnScale(TextView tv){
			this.tv	= tv;	
		}
		public boolean onScale (ScaleGestureDetector detector){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * detector.getScaleFactor());
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			
			// Takes the live-scaled size of the pinched title times the final factor, applies it
			// to every title and saves it as the title size setting.
			float newSize	= tv.getTextSize() * detector.getScaleFactor();
			for (TextView	entry: arrStudyTitle)
				entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			
			getSettings().setSizeRecTitle(newSize);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		ScaleGestureDetector	gestureScale	= hViewGestureScale.get(view);
		// Detectors are made only for views listed in arrStudyTitle; the listener always returns
		// true, so it consumes the whole gesture.
		if (gestureScale == null && arrStudyTitle.contains(view))
		{
			gestureScale	= new	ScaleGestureDetector(activity,	new RecTitleOnScale((TextView) view));
			hViewGestureScale.put(view, gestureScale);
		}
		if (gestureScale != null)
		    gestureScale.onTouchEvent(motionEvent);
		return true;
	}

}
