/*
 * Base dialog for picking quick words, shared by its V1 and V2 variants. A subclass inflates
 * main_view in onCreateViewMy; the base then wires the shared checkbox and buttons, calls
 * onCreateViewMy2 and fills the list. FillLoop makes one TextView per word and hands it to FillTv,
 * where subclasses place it, while selected counts the quick words shown and is displayed in the
 * title. Touches on word views go to gesture listeners that subclasses supply. Save switches the
 * text display to quick words, refreshes the activity's list and sets returnOk.
 */
package ru.valvazo.eng.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;

public class QuickAbcBase extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    public Model model;
    public TextActivity2 activity;
    public Button btnQuickV1;
    public Button btnQuickV2;
    public View main_view;
    protected LinearLayout ltAll;
    public CheckBox cbAll;
    public Button btnSave;
    public TextView tvAbc;
    protected LinearLayout ltSel = null;
    /**
     * One detector per word view, created on the view's first touch and reused on every later
     * touch.
     */
    public HashMap<View, GestureDetector> hViewGesture = new HashMap<View, GestureDetector>();

    public boolean returnOk = false;
    /**
     * Counts the shown words that are in the model's quick set. FillLoop resets it, and
     * QuickFWordAdd and QuickFWordRemove keep it in step between fills.
     */
    public int selected = 0;

    public static void ShowQuickAbcBase(QuickAbcBase dlg, TextActivity2 activity) {
        // These fields are set before show, and onCreateView sets them again.
        dlg.model = activity.getModel();
        dlg.activity = activity;
        dlg.show(activity.getFragmentManager(), "dlg");
    }

    public void onCreateViewMy(LayoutInflater inflater) {
    }

    public void onCreateViewMy2() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken again here, since a dialog that the system recreates gets no ShowQuickAbcBase.
        activity = (TextActivity2) getActivity();
        model = activity.getModel();
        // The title first shows the old selected value, which is 0 for a new dialog; FillLoop sets
        // the title again after counting.
        SetTitle();
        // подкласс создает main_view
        onCreateViewMy(inflater);
        main_view.findViewById(R.id.btnSave).setOnClickListener(this);
        ltAll = (LinearLayout) main_view.findViewById(R.id.ltAll);
        cbAll = (CheckBox) main_view.findViewById(R.id.cbAll);
        btnSave = (Button) main_view.findViewById(R.id.btnSave);
        tvAbc = (TextView) main_view.findViewById(R.id.tvAbc);
        // The subclass layout must contain cbAll, btnSave, btnQuickV1 and btnQuickV2, since they
        // get listeners at once and a missing one throws here. ltAll and tvAbc are needed by Fill.
        btnQuickV1 = (Button) main_view.findViewById(R.id.btnQuickV1);
        btnQuickV2 = (Button) main_view.findViewById(R.id.btnQuickV2);
        cbAll.setOnCheckedChangeListener(this);
        btnSave.setOnClickListener(this);
        btnQuickV1.setOnClickListener(this);
        btnQuickV2.setOnClickListener(this);
        onCreateViewMy2();
        Fill();
        return main_view;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the checkbox rebuilds the list under the new filter.
        Fill();
    }

    public void onBtnSave(View v) {
        model.settings.setTextShow(Settings.TEXT_SHOW_QUICK_WORDS);
        activity.crecs.ShowList();
        returnOk = true;
        this.dismiss();
    }

    public void onClick(View v) {
        try {
            if (v == btnSave) onBtnSave(v);

            // Switching variant dismisses this dialog and opens a new dialog of the other class on
            // the same activity. Any exception in a handler is shown as a toast.
            if (v == btnQuickV1) {
                this.dismiss();
                QuickAbcBase.ShowQuickAbcBase(new QuickAbcV1Dialog(), activity);
            }

            if (v == btnQuickV2) {
                this.dismiss();
                QuickAbcBase.ShowQuickAbcBase(new QuickAbcV2Dialog(), activity);
            }

        } catch (Exception ex) {
            Toast.makeText(activity, "error: " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void Fill() {
        // Clears the list and tvAbc before refilling, so words are not shown twice.
        ltAll.removeAllViews();
        tvAbc.setText("");
        FillLoop();
    }

    public void FillLoop() {
        selected = 0;
        for (String fword : model.abc.LazyFWords()) {
            boolean ForLearn = model.abc.ForLearnFWord(fword);
            // A word is skipped only when cbAll is unchecked, the word is not for learning and it
            // is not in the quick set. For example, with cbAll off, a word that is not for
            // learning is hidden unless it is already a quick word, in which case it is shown and
            // counted.
            if (!cbAll.isChecked() && (cbAll.isChecked() || !ForLearn) && !model.abc.hdf_qfword.contains(fword))
                continue;
            if (model.abc.hdf_qfword.contains(fword)) selected++;
            TextView tv = new TextView(getActivity());
            // When info exists, the label reads word phrases/studies, so "cat" with 3 phrases in 2
            // studies shows "cat 3/2"; otherwise it shows "cat -/-".
            if (model.abc.hdf_fword_info.containsKey(fword)) {
                tv.setText(String.format("%s %d/%d", fword, model.abc.hdf_fword_info.get(fword).cnt_phrases,
                        model.abc.hdf_fword_info.get(fword).cnt_studies));
            } else {
                tv.setText(String.format("%s -/-", fword));
            }
            // The tag carries the bare word, while the text also carries the counts.
            tv.setTag(fword);
            tv.setTextAppearance(getActivity(), android.R.style.TextAppearance);
            tv.setOnTouchListener(this);
            tv.setPadding(5, 0, 5, 5);
            // Words for learning are shown in bold.
            if (ForLearn) tv.setTypeface(null, Typeface.BOLD);
            // дополнительное вдобавок
            FillTv(tv, fword);
        }
        SetTitle();
    }


    /**
     * The base never adds tv to any layout, so a subclass must place it here for the word to
     * appear.
     */
    protected void FillTv(TextView tv, String fword) {
    }

    protected void SetTitle() {
        getDialog().setTitle("Выбрано: " + selected);
    }

    /**
     * Changes the model and selected together, so the title can be refreshed with SetTitle without
     * refilling the list.
     */
    protected void QuickFWordAdd(String fword) {
        model.abc.QuickFWordAdd(fword);
        selected++;
    }

    protected void QuickFWordRemove(String fword) {
        model.abc.QuickFWordRemove(fword);
        selected--;
    }

    /**
     * Each word view gets its own GestureDetector on first touch, and only views directly inside
     * ltAll or ltSel get one. The listener comes from CreateGestureListener, which subclasses
     * override. Returns true so every touch is consumed.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The cast requires a LinearLayout parent, and a view whose parent is another type throws
        // ClassCastException.
        LinearLayout lt = (LinearLayout) view.getParent();
        GestureDetector detector = hViewGesture.get(view);
        if (detector != null) {
            detector.onTouchEvent(motionEvent);
        } else if (lt != null && (lt == ltAll || lt == ltSel)) {
            // Only views directly inside ltAll or ltSel get a detector; a detached view has a null
            // parent and its touch is consumed unhandled.
            GestureDetector created = new GestureDetector(getActivity(), CreateGestureListener((TextView) view));
            hViewGesture.put(view, created);
            created.onTouchEvent(motionEvent);
        }
        return true;
    }

    public GestureDetector.SimpleOnGestureListener CreateGestureListener(TextView view) {
        // The base returns null, and subclasses return the listener for each word view.
        return null;
    }


}
