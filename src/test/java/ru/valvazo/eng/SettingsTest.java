/*
 * Drives the settings screen along the same path a user takes and checks that its two confirming
 * preferences wipe their data: one clears the stored login, the other empties the study cache
 * table. open() launches the app, picks the settings item on the main screen's menu and builds the
 * activity that click started. confirm() then finds the preference by its class, clicks its row
 * and presses the dialog's positive button; each check runs after that button's handling has been
 * idled through.
 */
package ru.valvazo.eng;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.SettingsActivity2;
import ru.valvazo.eng.view.TextActivity2;
import ru.valvazo.eng.view.dialog.YesNoPreferenceMyCache;
import ru.valvazo.eng.view.dialog.YesNoPreferenceMySettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity2 open() {
        TextActivity2 main = App.launch().get();
        // Robolectric only records the intent here, so App.next builds the started activity and
        // fails if it is not SettingsActivity2.
        shadowOf(main).clickMenuItem(R.id.MIActivitySettings);
        return App.next(main, SettingsActivity2.class).get();
    }

    /** Clicks the preference of the given type and confirms its dialog. */
    private void confirm(SettingsActivity2 settings, Class<? extends Preference> type) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The loop index is used as the list position, so this relies on the list showing the
        // screen's top-level preferences in the same order; every matching preference gets
        // clicked.
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (type.isInstance(screen.getPreference(i)))
                settings.getListView().performItemClick(null, i, 0);
        // Takes whatever dialog opened last; if no preference matched there is no new dialog, and
        // this cast or the button lookup fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The settings screen shows its preferences and "clear settings" clears them. */
    @Test
    public void clearSettings() {
        SettingsActivity2 settings = open();
        assertNotNull(settings.findPreference("Site"));
        assertNotNull(settings.findPreference("HLAbsent"));
        // A non-empty login first, so that the reset to "" shows up as a change.
        MyApplication.model.settings.setLogin("reader");

        confirm(settings, YesNoPreferenceMySettings.class);
        assertEquals("", MyApplication.model.settings.getLogin());
    }

    /** "study cache" empties the cached study list after confirming. */
    @Test
    public void clearStudyCache() {
        SettingsActivity2 settings = open();
        Model model = MyApplication.model;
        // Fills the cache from the studies folder; a fresh launch leaves one study there.
        model.getDirStudies();
        assertEquals(1, model.userDb.CacheStudies.CntAll());

        confirm(settings, YesNoPreferenceMyCache.class);
        assertEquals(0, model.userDb.CacheStudies.CntAll());
    }
}
