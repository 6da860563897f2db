/*
 * Manages the translation text view. It shows the selected record's translation or a fixed
 * placeholder, and handles pinch zoom, a long-press context menu and menu items for size and
 * visibility. The constructor wires the view, the detectors and the menu registration once.
 * onTouch feeds every event to both detectors, and every size change goes through ChangeSize,
 * which also stores the size in settings.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.view.TextActivity2;

public class CRus extends CBase {

	public TextView                tvRus 					= null;
	public ScaleGestureDetector	rusOnScale;
	public GestureDetector			rusOnGesture;

	
	public CRus(TextActivity2 activity)
	{
	super(activity);
	
	tvRus	        = (TextView) activity.findViewById(R.id.tvRus);
	SetTextSize(tvRus, TextActivity2.TEXT_SIZE, getSettings().getSizeRus());
	
	tvRus.setOnTouchListener(this);
		
	// Registration lets the long-press handler's openContextMenu and the activity's menu callbacks
	// target this view.
	activity.registerForContextMenu(tvRus);
	rusOnScale	= new ScaleGestureDetector(activity,	new RusOnScale());
	rusOnGesture	= new GestureDetector(activity,	new RusOnGesture());
	
	tvRus.addOnLayoutChangeListener(new LayoutChangeListener(tvRus));
	
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater) {
		
		// Inflates only for this view, so the menus of record rows are left to other handlers.
		if (v == tvRus) {
	    	inflater.inflate(R.menu.text_c_rus, menu);
		}
	}
	
	@Override
	public void	IRecSelected (Rec rec, Entry oldEntry, Entry newEntry) {
		// A null record leaves the text unchanged; otherwise the show setting chooses between the
		// record's translation and a fixed placeholder.
		if (rec != null)
			if (getSettings().getShowRus())
				tvRus.setText(rec.text.GetRus());
			else
				tvRus.setText("Перевод");
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
    	switch (item.getItemId()) {
    	case R.id.MITvRusIncrease:

    		// Increase and decrease use the same percentage with opposite sign.
    		ChangeSize(PercentToRatio(getSettings().getSizeRatio()));
    		break;
    		
    	case R.id.MITvRusDecrease:

    		ChangeSize(PercentToRatio(-getSettings().getSizeRatio()));
    		break;
    		
    	case R.id.MITvRusShow:

    		// Toggling the setting and then rerunning IRecSelected with the current record
    		// refreshes the text at once.
    		getSettings().setShowRus(!getSettings().getShowRus());
    		IRecSelected(activity.recCurrent, null, null);
    		break;
    	default:
    		// Unknown items return false without resetting the minimum height.
    		return false;
    	}
    	// сбрасываем минимальную заданную жесткую высоту, чтобы можно было поджаться
    	tvRus.setMinHeight(0);
		
		return true;
	}

	/**
	 * Scales the current pixel size and saves the result; e.g. 30 px at 1.2 gives 36 px. Zeroing
	 * the minimum height lets the view shrink with the text.
	 */
	public void	ChangeSize(float scale){
		tvRus.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvRus.getTextSize() * scale);
		tvRus.setMinHeight(0);
		getSettings().setSizeRus(tvRus.getTextSize());
	}
	

	
	public class	RusOnScale	extends	ScaleGestureDetector.SimpleOnScaleGestureListener{
		public boolean onScale (ScaleGestureDetector detector){
			// Applies each incremental factor directly, so the size and the saved setting change
			// continuously during the pinch.
			ChangeSize(detector.getScaleFactor());
			return true;
		}
	}

	
	public class	RusOnGesture	extends	GestureDetector.SimpleOnGestureListener{
	  
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	    	Toast.makeText(activity.getApplicationContext(), "tvAbc onDoubleTap", Toast.LENGTH_SHORT).show();
	      return super.onDoubleTap(e);
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    		
	    	// The flag is set before opening the menu, as for record rows.
	    	activity.complexEventMenu	= true;
	    	activity.openContextMenu(tvRus);
	    	super.onLongPress(e);
	    }

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
	    rusOnScale.onTouchEvent(motionEvent);
	    rusOnGesture.onTouchEvent(motionEvent);
	    // Returns true so the view consumes events and both detectors get complete sequences.
	    return true;
	}
}
