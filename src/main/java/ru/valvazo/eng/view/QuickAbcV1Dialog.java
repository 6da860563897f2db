/*
 * Shows each word as a TextView in one of two layouts: ltSel for words in the quick set
 * model.abc.hdf_qfword and ltAll for the rest. Fill clears both layouts and refills them through
 * the base class loop, and FillTv places each view by set membership. A confirmed single tap on a
 * word calls Move. Move updates the quick set through the base class, moves the view to the other
 * layout at its sorted position and refreshes the title.
 */
package ru.valvazo.eng.view;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvazo.eng.R;

public class QuickAbcV1Dialog extends QuickAbcBase {
    @Override
    public void onCreateViewMy(LayoutInflater inflater) {
        // Fill and FillTv both use ltSel, so it has to be found in the inflated layout here before
        // they run.
        main_view = inflater.inflate(R.layout.dialog_quick_abc_v1, null);
        ltSel = (LinearLayout)main_view.findViewById(R.id.ltSel);
    }

    @Override
    public void onCreateViewMy2() {
        btnQuickV1.setBackgroundColor(Const.colorBusy);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener CreateGestureListener(TextView view) {
        return new tvOnGestureListener(this, view);
    }

    @Override
    public void Fill() {
        // Both layouts are emptied first, so a refill does not add a second copy of each word
        // view.
        ltAll.removeAllViews();
        ltSel.removeAllViews();
        FillLoop();
    }

    @Override
    public void FillTv(TextView tv, String fword) {
        // The word's membership in the quick set alone decides the layout: a member goes to ltSel,
        // anything else to ltAll.
        if (
            model.abc.hdf_qfword.contains(fword)
            ) {
            ltSel.addView(tv);
        } else {
            ltAll.addView(tv);
        }
    }

    /**
     * The view's current parent tells which side it is on. Leaving ltAll adds the word to the
     * quick set, and leaving ltSel removes it. In both cases the word and its translation are
     * shown in tvAbc first.
     */
    public void Move(View v) {
        try {
            LinearLayout lt = (LinearLayout)v.getParent();
            String fword = (String) v.getTag();
            LinearLayout from, to;
            tvAbc.setText(fword+model.abc.hda_word_tr.get(fword));
            if (lt == ltAll) {
                from = ltAll;
                to = ltSel;
                this.QuickFWordAdd(fword);
            } else {
                from = ltSel;
                to = ltAll;
                this.QuickFWordRemove(fword);
            }
            // keep the target list sorted by word
            int i, ic = to.getChildCount();
            // Finds the first child whose tag sorts after the word, using case-sensitive
            // String.compareTo. For "ant","cat" and the word "bee" the loop stops at 1, so the
            // view goes between them. If no child sorts after it, i equals the child count and the
            // view is appended.
            for (i=0; i<ic; i++) {
                View child = to.getChildAt(i);
                String childFword = (String)child.getTag();
                if (childFword.compareTo(fword) > 0)
                    break;
            }
            // A view that still has a parent cannot be added to another layout, so it is removed
            // from the old one first.
            from.removeView(v);
            to.addView(v, i);
            this.SetTitle();
        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), "ex "+ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bound to one TextView. onSingleTapConfirmed fires only when no second tap follows, so a
     * double tap does not move the word.
     */
    class tvOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private QuickAbcV1Dialog owner;
        private TextView view;
        public tvOnGestureListener(QuickAbcV1Dialog owner, TextView view) {
            this.owner = owner;
            this.view = view;
        }
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            Move(view);
            return super.onSingleTapConfirmed(e);
        }
    }
}
