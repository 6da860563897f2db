package ru.valvazo.eng.view;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import ru.valvazo.eng.R;
import ru.valvazo.eng.model.Settings;

/**
 * Edits the keys that Settings reads, in the default shared preferences.
 */
public class SettingsActivity2 extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The folder's default depends on the device, so the editor starts from the folder in use.
        EditTextPreference dir = (EditTextPreference) findPreference(Settings.F_DIR);
        if (dir.getText() == null)
            dir.setText(MyApplication.model.settings.getStudiesDir());
    }
}
