/*
 * A preference that, when clicked, asks a yes/no question in an alert dialog and runs Action() on
 * the positive button. The title, message and toast text come from getters that subclasses
 * override to compute their own. By default those getters return the custom XML attributes read in
 * the two-argument constructor.
 */
package ru.valvazo.eng.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.Toast;

public class YesNoPreferenceMy extends DialogPreference {

    String title = "", message = "", toast_message = "";

    public YesNoPreferenceMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read without a namespace, and one absent from the XML yields null.
        title = attrs.getAttributeValue(null, "titlemy");
        message = attrs.getAttributeValue(null, "messagemy");
        toast_message = attrs.getAttributeValue(null, "toast_message");
    }

    public YesNoPreferenceMy(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor reads no attributes, so the getters return empty strings.
        super(context, attrs, defStyleAttr);
    }

    public String GetTitle() {
        return title;
    }

    public String GetMessage() {
        return message;
    }

    public String GetToastMessage() {
        return toast_message;
    }

    public void Action() {
    }

    protected void onClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(GetTitle());
        dialog.setMessage(GetMessage());
        dialog.setCancelable(true);

        //Обработчик кнопки
        dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Action();
                String toast = GetToastMessage();
                // The null check covers a toast_message attribute that is absent from the XML.
                if( toast != null && !toast.equals("") ) Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();

            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.cancel();
            }
        });
        final AlertDialog al = dialog.create();
        al.show();
    }
}
