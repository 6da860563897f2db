/*
 * Confirms and then clears all settings through ClearAll(); the title, message and toast still
 * come from the XML attributes read by the base class.
 */
package ru.valvazo.eng.view.dialog;

import android.content.Context;
import android.util.AttributeSet;

import ru.valvazo.eng.model.Model;

public class YesNoPreferenceMySettings extends YesNoPreferenceMy {

    public YesNoPreferenceMySettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YesNoPreferenceMySettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void Action() {
        Model.model.settings.ClearAll();
    }

}
