/*
 * Fills the scrolling record table and answers selection and menu events for it. ShowList resets
 * state, then ShowListStudy walks each study's records, keeps those that pass the text-show
 * setting, marks them checked, and has crectitle and crec add a title row and a record row. A
 * shared counter stops the build at the configured maximum. IRecSelected recolors the old and new
 * rows and scrolls the new one into view, and context menu items resize, mark slow or remove the
 * current record's row.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.view.TextActivity2;

public class CRecs extends CBase{

	public CRecTitle		crectitle;
	public CRec			crec;
	public TableLayout	tlRecs					= null;
	public	ScrollView	vScroll					= null;
	/**
	 * Counts records shown across all studies in one ShowList pass; reset there before the walk.
	 */
	int		global_rec_counter					= 0;
	
	public CRecs(TextActivity2 activity) {
		super(activity);

		tlRecs		    = (TableLayout) activity.findViewById(R.id.tableRecs);
		vScroll			= (ScrollView)activity.findViewById(R.id.scrollView);
		crec			= new CRec(activity, this);
		crectitle		= new CRecTitle(activity, this);
	}

	/**
	 * True only when the visible part is at least the view's full height, so a partly clipped row
	 * counts as hidden and triggers a scroll.
	 */
	private boolean isViewVisible(View view) {
	    Rect scrollBounds = new Rect();
	    boolean res = view.getLocalVisibleRect(scrollBounds);
	    if (res && scrollBounds.height() >= view.getHeight())
	    	return true;
	    else
	    	return false;
	}
	
	@Override
	public void	IRecSelected (Rec rec, Entry oldEntry, Entry newEntry) {
		
		crec.SetRowColor(oldEntry);
		crec.SetRowColor(newEntry);
		
		if (newEntry != null)
			if (!isViewVisible(newEntry.tv))
				{
					// scroll so that the selected row ends up centered
					View pView		= (View)newEntry.tv.getParent();
		    		int vTop		= pView.getTop();
		    		int vBottom		= pView.getBottom();
		    		int sHeight		= vScroll.getHeight();
					// Centers the row in the viewport: top 1000, bottom 1100 and scroll height 600
					// give (2100 − 600) / 2 = 750, showing 750 to 1350 around the row's center at
					// 1050.
					vScroll.smoothScrollTo(0, (vTop+vBottom-sHeight)/2);
				}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater) {
		
		if (crec.hViewEntry.containsKey(v)) {
			Rec	rec	= crec.hViewEntry.get(v).rec;
			// The pressed record is selected before the menu is built, because the item handlers
			// below act on activity.recCurrent.
			activity.IRecSelected(rec, null, null);
	    	inflater.inflate(R.menu.text_c_rec, menu);
		}
	}

	public boolean	onContextItemSelected(MenuItem item)
	{
    	switch (item.getItemId()) {
    	case R.id.MIRecIncrease:
    		
    		// Increase and decrease pass the same percentage with opposite sign to PercentToRatio.
    		crec.ChangeSize(crec.hRecEntry.get(activity.recCurrent).tv, PercentToRatio(getSettings().getSizeRatio()));
    		
    		break;
    	case R.id.MIRecDecrease:

    		crec.ChangeSize(crec.hRecEntry.get(activity.recCurrent).tv, PercentToRatio(-getSettings().getSizeRatio()));
    		
    		break;
    	case R.id.MIRecSlow:
    		
    		crec.MakeSlow(activity.recCurrent);
    		break;

    	case R.id.MIRecUncheck:
    		
    		// Removes only the row view and unchecks the record; its entries stay in crec's maps
    		// until the next ShowList.
    		tlRecs.removeView(crec.hRecEntry.get(activity.recCurrent).row);
    		getModel().recsGlobal.CheckedChanged(activity.recCurrent, false);
    		break;
    		
    	default:
    		// Items not handled here return false.
    		return false;
    	}
		return true;

	}
	
	class OverflowException extends Exception{
		
	}
	
	public void ShowListStudy(Study study) throws OverflowException {

		TStudyProps studyProps	=	getModel().StudyProps.get(study);

		float rSize		= getSettings().getSizeRec();
		String	text_show	= getSettings().getTextShow();
			
		for (Rec rec: study.recs.list) {
				boolean	test	= false;

				// ALL accepts every record; CHECKED accepts only numbers in the study's chosen
				// set; LEARN_WORDS and QUICK_WORDS ask the abc helper whether the record holds
				// such words.
				test	= (text_show.equals(Settings.TEXT_SHOW_ALL));
				
				if (!test && text_show.equals(Settings.TEXT_SHOW_CHECKED))
					test	= studyProps.chosen.Contains(rec.Num);
				if (!test && text_show.equals(Settings.TEXT_SHOW_LEARN_WORDS))
					test	= getAbc().ContainsLearnWords(rec);
				if (!test && text_show.equals(Settings.TEXT_SHOW_QUICK_WORDS))
					test	= getAbc().ContainsQuickWords(rec);
					
				if	(test){
					// The counter increments before the check, so with a maximum of 500 the 501st
					// match throws before its row is made, leaving 500 rows.
					if (++global_rec_counter > getSettings().getMaxShow())
						throw new OverflowException();
					
					getModel().recsGlobal.CheckedChanged(rec, true);
					// The title row comes first so it sits above the study's first shown record;
					// later calls for the same study add nothing.
					crectitle.CreateRow(study);
					crec.CreateRow(rec);
					}
			}
	}
	
	public void ShowList() {
		
			final	String	text_checked	= getSettings().getTextShow();
			// Checked marks are cleared before the build in every mode except CHECKED.
			if (!text_checked.equals(Settings.TEXT_SHOW_CHECKED))
				getModel().recsGlobal.CheckedClear();
			
			// The old rows are about to go, so the current record is reset and both helpers are
			// cleared before any CreateRow.
			activity.recCurrent			= null;
			tlRecs.removeAllViews();
			crec.ShowListStart();
			crectitle.ShowListStart();
			
			global_rec_counter			=	0;
			try{
			for (Study study: getModel().studies.values())
				ShowListStudy(study);
			}
			
			catch (OverflowException ex){
				// Overflow skips the remaining studies, but rows added so far stay; the dialog
				// reports the limit.
				new	AlertDialog.Builder(activity)
				.setMessage(String.format("Ограничение на кол-во фраз %d для предотвращения зависания. Меняется в настройках", getSettings().getMaxShow()))
				.setPositiveButton("ok", null)
				.show();
			}

	}
}
