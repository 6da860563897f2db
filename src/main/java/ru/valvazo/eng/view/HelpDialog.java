package ru.valvazo.eng.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.valvazo.eng.R;
import ru.valvazo.eng.view.base.BaseActivity;

/**
 * Shows any help layout given by resource id. ShowHelp sets the fields, and the layout id in the
 * arguments, before show so onCreateView can use them.
 */
public class HelpDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {


    public int layout_id = 0;
    public View main_view;
    public Button btnClose;
    BaseActivity activity;

    public static void ShowHelp(BaseActivity activity, int layout_id) {
        HelpDialog dlg = new HelpDialog();
        dlg.layout_id = layout_id;
        // Kept in the arguments too, so that a dialog that the system recreates has it.
        Bundle args = new Bundle();
        args.putInt("layout_id", layout_id);
        dlg.setArguments(args);
        dlg.activity = activity;
        dlg.show(activity.getFragmentManager(), "dlg");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout_id = getArguments().getInt("layout_id");
        // Inflated without a parent, so any view layout can be used as the whole dialog body.
        main_view = inflater.inflate(layout_id, null);
        btnClose = (Button) main_view.findViewById(R.id.btnClose);
        // кнопки закрытия может не быть в разметке
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }
        return main_view;
    }

    /**
     * Consumes every touch so nothing underneath reacts.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    public GestureDetector.SimpleOnGestureListener CreateGestureListener(TextView view) {
        return null;
    }

    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v == btnClose) this.dismiss();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}
