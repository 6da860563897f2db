/*
 * Shows a block of text in a dialog fragment with a close button. ShowInfo builds the dialog, uses
 * the second text when the first is empty, and stores the chosen text in the fragment arguments.
 * onCreateView reads the text back from those arguments and puts it in the layout's text view, and
 * a click on the close button dismisses the dialog.
 */
package ru.valvazo.eng.view.dialog;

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

public class InfoDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    public Button btnClose;
    public View main_view;
    public String txt = "";
    BaseActivity activity;

    public InfoDialog() {
    }

    public static void ShowInfo(BaseActivity activity, String txt, String txt2){
        InfoDialog dlg = new InfoDialog();
        dlg.txt = txt;
        // txt must not be null, because equals is called on it.
        if(txt.equals("")) dlg.txt = txt2;
        // Kept in the arguments too, so that a dialog that the system recreates has it.
        Bundle args = new Bundle();
        args.putString("txt", dlg.txt);
        dlg.setArguments(args);
        dlg.activity = activity;
        dlg.show(activity.getFragmentManager(), "dlg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text is read from the arguments, not the field, because a recreated fragment starts
        // with the field back at "".
        txt = getArguments().getString("txt");
        main_view = inflater.inflate(R.layout.dialog_info, null);
        btnClose = main_view.findViewById(R.id.btnClose);
        if (btnClose != null) btnClose.setOnClickListener(this);
        main_view.findViewById(R.id.btnClose).setOnClickListener(this);
        TextView tv = (TextView) main_view.findViewById(R.id.txt);
        tv.setText(txt);
        return main_view;
    }

    public GestureDetector.SimpleOnGestureListener CreateGestureListener(TextView tvF){
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    @Override
    public void onClick(View view) {
        // Only the close button dismisses the dialog; clicks from other views are ignored.
        if (view == btnClose) {
            dismiss();
        }
    }
}
