/*
 * Shared base for the TextActivity2 event handlers. It keeps the owning activity and gives
 * shortcuts to the global model reached through MyApplication. It supplies default touch and
 * record-selection callbacks for subclasses to override, plus helpers for text size and view
 * height.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Abc;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.types.IRecSelect;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.TextActivity2;

public class CBase implements View.OnTouchListener, IRecSelect {

    protected TextActivity2 activity;

    @Override
    public Activity getActivity() {
        return activity;
    }

    public CBase(TextActivity2 activity){ this.activity = activity; }

    public MyApplication getMyApplication(){ return MyApplication.main; }
    public Model getModel(){ return MyApplication.model; }
    public Study getStudy(){ return getModel().study(); }
    public TStudyProps getStudyProps() { return getModel().StudyProps.get(getStudy()); }
    public Abc getAbc(){ return getModel().abc; }
    public Settings getSettings(){ return getModel().settings; }

    /**
     * settings_size is in pixels; zero or less means nothing is stored, and the int size is used
     * instead.
     */
    protected  void SetTextSize(TextView tv, int size, float settings_size){
        if (settings_size > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings_size);
        else tv.setTextSize(size);
    }

    @Override
    public void IRecSelected(Rec rec, Entry oldEntry, Entry newEntry) {}

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {  return true; }

    // negative percent gives the inverse of the matching increase
    protected float PercentToRatio(int percent){
        // For example, 10 gives 1.1, -10 gives 1/1.1 ≈ 0.909, and 0 gives 1.
        if (percent>=0) return ((float) percent)/100+1;
        else return 1/(1-((float) percent)/100);
    }


    public class LayoutChangeListener implements View.OnLayoutChangeListener{
        TextView view=null;
        public LayoutChangeListener(TextView view){
            this.view=view;
        }
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only growth raises the minimum. A change from 120 to 150 px sets a minimum of 150; a
            // later layout that would need only 100 px stays at 150.
            if (bottom-top>oldBottom-oldTop){
                view.setMinHeight(bottom - top);
            }
        }
    }

}
