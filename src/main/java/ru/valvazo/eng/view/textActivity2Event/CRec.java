/*
 * Builds and drives the record rows of the text screen. CreateRow makes a row holding a numbered
 * check view and a highlighted text view, files it in hRecEntry and hViewEntry, and SetRowColor
 * paints it from the current-record and slow-set state. Touches on a row's text view reach
 * onTouch, which lazily attaches one scale detector and one gesture detector per view. Taps,
 * flings and long presses select the record and restart playback in a chosen mode, while pinching
 * rescales every row and saves the size. ShowListStart must run before a rebuild so that the maps
 * drop the views of the old list.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.play.CPlay;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.TextActivity2;

public class CRec extends CBase {

	/**
	 * Owner of the table the rows go into; its crec field refers back to this same object.
	 */
	public	CRecs				crecs;
	
	/**
	 * Detectors are cached per text view: created on the first touch in onTouch and dropped by
	 * ShowListStart.
	 */
	public	HashMap<View,	ScaleGestureDetector>	hViewGestureScale = new HashMap<View,	ScaleGestureDetector>();
	public	HashMap<View,	GestureDetector>		hViewGestureCommon = new HashMap<View,	GestureDetector>();
	/**
	 * Looks up a record's row entry; a record missing here has no visible row.
	 */
	public	HashMap<Rec,	Entry>					hRecEntry = new HashMap<Rec,	Entry>();
	/**
	 * Only text views are keys here, so onTouch ignores any other view.
	 */
	public	HashMap<View,	Entry> 					hViewEntry= new HashMap<View,	Entry>();
	
	public CRec(TextActivity2 activity, CRecs crecs) {
		super(activity);
		this.crecs	= crecs;
	}

	
	/**
	 * Picks one of four backgrounds: active or transparent depending on whether entry.rec is
	 * activity.recCurrent, each replaced by its slow variant when the record number is in the
	 * study's slow set. A null entry is ignored, so callers may pass absent old or new entries
	 * unchecked.
	 */
	public void SetRowColor(Entry entry) {
		if (entry!= null) {
			if (entry.rec	== activity.recCurrent)
			{
				if (entry.rec.getStudyProps().slow.Contains(entry.rec.Num))
					entry.tv.setBackgroundColor(Const.colorActiveSlow);
				else
					entry.tv.setBackgroundColor(Const.colorActive);
			}
			else
			{
				if (entry.rec.getStudyProps().slow.Contains(entry.rec.Num))
					entry.tv.setBackgroundColor(Const.colorSlow);
				else
					entry.tv.setBackgroundColor(Const.colorTransparent);
			}
		}
	}
	
	public CheckedTextView	CreateCb(Rec rec) {
		CheckedTextView checkBox		= new CheckedTextView(activity);
		// The record is kept as the tag on both views; RecOnGesture reads it back from the text
		// view with getTag.
		checkBox.setTag(rec);
		checkBox.setText(String.valueOf(rec.Num));
		
		return checkBox;
	}

	public TextView	CreateTv(Rec rec) {
		TextView tv				= new TextView(activity);
		tv.setText(getAbc().Highlight(rec));
		tv.setTag(rec);
		tv.setTextSize(TextActivity2.TEXT_SIZE);
		// Weight 1 lets the text column take the width left over after the number column.
		TableRow.LayoutParams layoutParams	= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
		tv.setLayoutParams(layoutParams);
		tv.setOnTouchListener(this);
		
		return	tv;
	}
	
		
	public void CreateRow(Rec rec) {

		TableRow row	= new	TableRow(activity);
		CheckedTextView	checkbox= CreateCb(rec);
		TextView tv				= CreateTv(rec);
		SetTextSize(tv, TextActivity2.TEXT_SIZE, getSettings().getSizeRec());
		// The entry goes into both maps before the row is attached, so touches and selection can
		// find it as soon as it shows.
		Entry	entry	= new Entry(row, rec, checkbox, tv);
		SetRowColor(entry);
		hRecEntry.put(rec,	entry);
		hViewEntry.put(tv,	entry);

		row.addView(checkbox);
		row.addView(tv);
		crecs.tlRecs.addView(row);
	}
	
	public void ShowListStart() {
		hViewGestureScale.clear();
		hViewGestureCommon.clear();
		hRecEntry.clear();
		hViewEntry.clear();
	}

	public void UpdateRowWords(String fword)
	{
		try
		{
		// Walks every record of every open study; the null check skips records that have no row.
		for (Study study: getModel().studies.values())
		for (Rec rec: study.recs.list)
		{
			// only records currently shown as rows have an entry
			Entry	entry	= hRecEntry.get(rec);
			// Rows whose record lacks fword keep their current highlighting, and records without a
			// row are skipped.
			if (entry != null && getAbc().IsRecContainFWord(rec, fword))
				entry.tv.setText(getAbc().Highlight(rec));
		}
		}
		catch(Exception ex)
		{
			// Any exception ends the walk early and is shown as a long toast instead of being
			// propagated.
			Toast.makeText(activity.getApplicationContext(), "UpdateTvRec ex: " + ex.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Multiplies the touched view's current pixel size by scale, applies the product to every row
	 * and stores it as the record size; e.g. 40 px × 1.1 gives 44 px for all rows.
	 */
	public void	ChangeSize(TextView tv, float scale){
		float newSize	= tv.getTextSize() * scale;
		for (Entry	entry: hRecEntry.values())
			entry.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		
		getSettings().setSizeRec(newSize);
	}
	
	/**
	 * Passes the record number to the slow set's Changed, then recolors the row. crecs.crec is
	 * this object, and a record without a row yields a null entry, which SetRowColor ignores.
	 */
	public void MakeSlow(Rec rec){
		rec.getStudyProps().slow.Changed(rec.Num);
		crecs.crec.SetRowColor(hRecEntry.get(rec));
	}
	
	/**
	 * Pinch listener for one row: each step rescales only that view live, and the end of the
	 * gesture spreads a size to all rows through ChangeSize.
	 */
	public class	RecOnScale	extends	ScaleGestureDetector.SimpleOnScaleGestureListener{
		private	TextView	tv;
		public	RecOnScale(TextView tv){
			this.tv	= tv;	
		}
		public boolean onScale (ScaleGestureDetector detector){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * detector.getScaleFactor());
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			ChangeSize(tv, detector.getScaleFactor());
		}
	}

	
	public class	RecOnGesture	extends	GestureDetector.SimpleOnGestureListener{
		private	View 	v;
		private	Rec		rec;
		
		public	RecOnGesture(View _v)
		{
			v	= _v;
			rec	= (Rec	)	v.getTag();
		}
	  
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	  	
	    	// Each handler first selects the record without passing entries, then stops playback
	    	// before starting the new mode, so only one playback runs at a time.
	    	activity.IRecSelected(rec, null, null);
			activity.cplay.Stop();
			activity.cplay.Start(CPlay.MULTIPLE, rec);
			Toast.makeText(getActivity(), "зацикливание", Toast.LENGTH_SHORT).show();

			return super.onDoubleTap(e);
	    }

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	  	
			activity.IRecSelected(rec, null, null);
			activity.cplay.Stop();
			activity.cplay.Start(CPlay.SINGLE, rec);
	    	
	    	return super.onSingleTapConfirmed(e);
	    }
	    

	   @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	   	
	   	// Horizontal speed picks the mode: below -30 starts TRACK, above 30 starts RND, and
	   	// anything from -30 to 30 leaves playback alone; e.g. a fling at -200 starts TRACK.
	   	if (velocityX < -30){
	   		activity.cplay.Stop();
	   		activity.cplay.Start(CPlay.TRACK, rec);
	   		Toast.makeText(getActivity(), "по порядку", Toast.LENGTH_SHORT).show();
	   	}
	   	if (velocityX > 30){
	   		activity.cplay.Stop();
	   		activity.cplay.Start(CPlay.RND, rec);
	   		Toast.makeText(getActivity(), "по рэндому", Toast.LENGTH_SHORT).show();
	   	}
	   	return super.onFling(e1, e2, velocityX, velocityY);
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    	// The flag is set before opening the menu so the activity can tell it came from a long
	    	// press; registering first lets this row's text view own a context menu.
	    	activity.complexEventMenu	= true;
	    	activity.registerForContextMenu(hRecEntry.get(rec).tv);
	    	activity.openContextMenu(hRecEntry.get(rec).tv);
	    	super.onLongPress(e);
	    }
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		// Detectors are created only for views registered in hViewEntry, one pair per view, and
		// then reused for later touches.
		ScaleGestureDetector	gestureScale	= hViewGestureScale.get(view);
		if (gestureScale == null && hViewEntry.get(view)!= null)
		{
			gestureScale	= new	ScaleGestureDetector(activity,	new RecOnScale((TextView) view));
			hViewGestureScale.put(view, gestureScale);
		}
		if (gestureScale != null)
		    gestureScale.onTouchEvent(motionEvent);
		
		GestureDetector	gestureCommon = hViewGestureCommon.get(view);
		if (gestureCommon == null && hViewEntry.get(view)!= null)
		{
			gestureCommon = new GestureDetector(activity,	new RecOnGesture(view));
			hViewGestureCommon.put(view, gestureCommon);
		}
		if (gestureCommon != null)
			gestureCommon.onTouchEvent(motionEvent);			
		// Always returns true, consuming every touch, so both detectors see the whole gesture from
		// its down event.
		return true;
	}

	
	
}
