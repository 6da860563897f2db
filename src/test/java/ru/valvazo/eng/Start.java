/*
 * Runs the app as the launcher would and prints the main screen instead of asserting anything. An
 * optional -Dsite value is written to the default shared preferences before launch. When no study
 * is open it prints the info text; otherwise it prints each table row with cells joined by two
 * spaces, then the translation and dictionary panes.
 */
package ru.valvazo.eng;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.view.TextActivity2;

/**
 * Runs the app under Robolectric as the launcher would, and prints what the main screen shows:
 * mvn test -Dtest=Start [-Dsite=HOST:PORT]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        String site = System.getProperty("site", "");
        // Written before the launch so the model reads it during setup.
        if (!site.isEmpty())
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(Settings.F_SITE, site).commit();
        TextActivity2 main = App.launch().get();
        System.out.println("== " + main.getTitle());
        // crecs stays null on the init screen shown when no studies are chosen.
        if (main.crecs == null) {
            System.out.println(((TextView) main.findViewById(R.id.tvInfo)).getText());
            return;
        }
        ViewGroup table = main.crecs.tlRecs;
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                line.append(j == 0 ? "" : "  ").append(((TextView) row.getChildAt(j)).getText());
            System.out.println(line);
        }
        System.out.println("tvRus: " + main.crus.tvRus.getText());
        System.out.println("tvAbc: " + main.cabc.tvAbc.getText());
    }
}
