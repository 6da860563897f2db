/*
 * Robolectric tests of the main screen's dialogs, each started through App on a generated study
 * "s1" and the small dictionary. A menu item or button commits a dialog fragment under the tag
 * "dlg", and dialog() reads it back after idling the looper, so the tests can reach its views and
 * fields. They cover the two quick-word dialogs and their effect on the record list, study info,
 * help, exit, the list of studies that failed to open, and dialogs that must come back after the
 * activity is recreated.
 */
package ru.valvazo.eng;

import android.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.view.HelpDialog;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.QuickAbcV1Dialog;
import ru.valvazo.eng.view.QuickAbcV2Dialog;
import ru.valvazo.eng.view.TextActivity2;
import ru.valvazo.eng.view.dialog.InfoDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Each test assigns it; after a recreate it must be reassigned, since dialog() searches this
     * instance's fragment manager.
     */
    private TextActivity2 main;

    private Model model() {
        return MyApplication.model;
    }

    private DialogFragment dialog() {
        // The fragment transaction that shows a dialog runs on the main looper, so it must be
        // idled before the lookup; the lookup gives null when nothing has the tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("dlg");
    }

    /**
     * Rows are matched by their tag, compared with fword; failing the test here keeps a missing
     * word from surfacing later as a null pointer.
     */
    private View word(LinearLayout list, String fword) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (fword.equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        throw new AssertionError(fword + " not listed");
    }

    /** Quick words, moved between lists (V1) or toggled by colour (V2), then shown. */
    @Test
    public void quickWords() {
        main = App.launchStudies("s1");
        App.menu(main, R.id.MIShowQuickWords);
        QuickAbcV1Dialog v1 = (QuickAbcV1Dialog) dialog();
        LinearLayout all = (LinearLayout) v1.main_view.findViewById(R.id.ltAll);
        LinearLayout sel = (LinearLayout) v1.main_view.findViewById(R.id.ltSel);
        // At first only the word with fnum 500, "dragon", is listed out of the five dictionary()
        // words.
        assertEquals(1, all.getChildCount());
        App.tap(word(all, "dragon"));
        assertEquals(1, sel.getChildCount());
        // The tap moves the word to the selected list and already stores it in the user database,
        // before Save.
        assertTrue(model().userDb.QuickAbc.LoadFWords().contains("dragon"));

        v1.cbAll.setChecked(true);
        // Checking cbAll lists the four other words, while "dragon" stays in the selected list.
        assertEquals(4, all.getChildCount());
        assertEquals("Выбрано: 1", shadowOf(v1.getDialog()).getTitle().toString());
        v1.btnSave.performClick();
        assertEquals(Settings.TEXT_SHOW_QUICK_WORDS, model().settings.getTextShow());
        // Every fifth of the 25 records is about a dragon, so showing quick words leaves records
        // 5, 10, 15, 20 and 25.
        assertEquals(5, main.crecs.tlRecs.getChildCount());

        App.menu(main, R.id.MIShowQuickWords);
        // The V1 dialog's button puts the V2 dialog under the same tag, which the cast below
        // relies on.
        dialog().getView().findViewById(R.id.btnQuickV2).performClick();
        QuickAbcV2Dialog v2 = (QuickAbcV2Dialog) dialog();
        v2.cbAll.setChecked(true);
        App.tap(word((LinearLayout) v2.main_view.findViewById(R.id.ltAll), "cat"));
        // In V2 a tap toggles the word into the model's set of quick words instead of moving it
        // between lists.
        assertTrue(model().abc.hdf_qfword.contains("cat"));
        v2.btnSave.performClick();
        // With "cat" quick as well, every record, each about a cat or a dragon, is shown again: 25
        // rows.
        assertEquals(25, main.crecs.tlRecs.getChildCount());
    }

    /** The quick words, help and info dialogs are shown again after the screen is recreated (a rotation). */
    @Test
    public void dialogsAfterRecreate() {
        // The controller is kept so that recreate() can be called on it.
        ActivityController<TextActivity2> c = App.launch(model -> {
            App.study(model, "s1", 25, false);
            App.studies(model, "s1");
            App.dictionary(model);
        });
        App.menu(c.get(), R.id.MIShowQuickWords);
        // recreate() rebuilds the activity as a rotation does, so the dialog found afterwards is
        // the restored one, after the background load ends.
        main = c.recreate().get();
        App.waitBg();
        QuickAbcV1Dialog v1 = (QuickAbcV1Dialog) dialog();
        assertEquals(1, ((LinearLayout) v1.main_view.findViewById(R.id.ltAll)).getChildCount());
        v1.dismiss();

        App.menu(main, R.id.MIHelp);
        main = c.recreate().get();
        App.waitBg();
        assertTrue(dialog().getView().isShown());
        ((DialogFragment) dialog()).dismiss();

        App.menu(main, R.id.MIStudyInfo);
        main = c.recreate().get();
        App.waitBg();
        // The info text is StudyName, then License, then an empty line, from the study.xml that
        // study() writes.
        assertEquals("Study s1\nLicence of s1\n\n", ((InfoDialog) dialog()).txt);
    }

    /** Study info shows the name and licence; help opens and closes; exit finishes. */
    @Test
    public void infoHelpExit() {
        main = App.launchStudies("s1");
        App.menu(main, R.id.MIStudyInfo);
        InfoDialog info = (InfoDialog) dialog();
        assertEquals("Study s1\nLicence of s1\n\n", info.txt);
        info.btnClose.performClick();

        App.menu(main, R.id.MIHelp);
        HelpDialog help = (HelpDialog) dialog();
        help.btnClose.performClick();
        ShadowLooper.idleMainLooper();
        // isAdded turns false only once the dismiss transaction has run on the looper.
        assertFalse(help.isAdded());

        App.menu(main, R.id.MIExit);
        assertTrue(main.isFinishing());
    }

    /** A study that fails to open is listed with its folder, issn and error. */
    @Test
    public void studiesWithErrors() {
        main = App.launch(model -> {
            App.study(model, "s1", 3, false);
            // This study.xml has no Version in its Info and fails to open, while s1 still opens
            // and gives 3 rows.
            File bad = new File(model.settings.getStudiesDir(), "bad");
            bad.mkdirs();
            App.write(new File(bad, "study.xml"), "<Study><Info></Info></Study>");
            App.studies(model, "s1", "bad");
        }).get();
        assertEquals(3, main.crecs.tlRecs.getChildCount());
        // The options menu is built on a RoboMenu by hand so its first item can be read and
        // clicked; the test expects the item for studies with errors there.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Занятия с ошибками", menu.getItem(0).getTitle().toString());
        ((RoboMenuItem) menu.getItem(0)).click();
        String txt = ((TextView) dialog().getView().findViewById(R.id.txt)).getText().toString();
        // The dialog text holds the failing folder's issn, its description and the
        // unsupported-version message.
        assertTrue(txt, txt.contains("issn:bad\ndescr:") && txt.contains("версия не поддерживается"));
    }
}
