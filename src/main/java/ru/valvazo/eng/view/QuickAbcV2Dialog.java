/*
 * Shows all words in the single layout ltAll and marks members of the quick set
 * model.abc.hdf_qfword with the active background color. A confirmed single tap toggles a word in
 * or out of the set and recolors it. A double tap toggles the word and then saves through the base
 * class onBtnSave. The title is refreshed after each toggle.
 */
package ru.valvazo.eng.view;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ru.valvazo.eng.R;

public class QuickAbcV2Dialog extends QuickAbcBase {
    @Override
    public void onCreateViewMy(LayoutInflater inflater) {
        main_view = inflater.inflate(R.layout.dialog_quick_abc_v2, null);
    }

    @Override
    public void onCreateViewMy2() {
        btnQuickV2.setBackgroundColor(Const.colorBusy);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener CreateGestureListener(TextView view) {
        return new tvOnGestureListener(this, view);
    }

    /**
     * Toggles by current membership. A member is removed and its background made transparent, and
     * a non-member is added and highlighted. Either way SetTitle runs afterwards.
     */
    public void SelectTextView(View v) {
        String fword = (String) v.getTag();
        if (
            model.abc.hdf_qfword.contains(fword)
        ) {
            this.QuickFWordRemove(fword);
            v.setBackgroundColor(Const.colorTransparent);
        } else {
            this.QuickFWordAdd(fword);
            v.setBackgroundColor(Const.colorActive);
        }
        this.SetTitle();
    }

    @Override
    public void FillTv(TextView tv, String fword) {
        // Only members are recolored here. Other views keep their default background, and every
        // view is added to ltAll.
        if (
            model.abc.hdf_qfword.contains(fword)
        ) {
            tv.setBackgroundColor(Const.colorActive);
        }
        ltAll.addView(tv);
    }

    class tvOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private QuickAbcV2Dialog owner;
        private TextView view;
        public tvOnGestureListener(QuickAbcV2Dialog owner, TextView view) {
            this.owner = owner;
            this.view = view;
        }
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            SelectTextView(view);
            return super.onSingleTapConfirmed(e);
        }

        /**
         * GestureDetector does not report a confirmed single tap when a double tap happens, so the
         * word is toggled exactly once before saving.
         */
        @Override public boolean onDoubleTap(MotionEvent e) {
            SelectTextView(view);
            onBtnSave(view);
            return super.onDoubleTap(e);
        }
    }
}
