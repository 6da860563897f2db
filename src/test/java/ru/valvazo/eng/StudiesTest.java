package ru.valvazo.eng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.db.CPlaylist;
import ru.valvazo.eng.model.db.TPlaylist;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.StudiesActivity;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.TextActivity2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudiesTest {

    private ActivityController<TextActivity2> main;
    private ActivityController<StudiesActivity2> screen;
    private StudiesActivity2 studies;

    private Model model() {
        return MyApplication.model;
    }

    /** Launches on the demo with study s2 beside it and opens the studies screen from the menu. */
    private void open() {
        main = App.launch(model -> App.study(model, "s2", 3, false));
        reopenStudies();
    }

    private void reopenStudies() {
        shadowOf(main.get()).clickMenuItem(R.id.MIActivityStudies);
        screen = App.next(main.get(), StudiesActivity2.class);
        studies = screen.get();
    }

    /** The text view, in the table, that shows name. */
    private TextView row(int table, String name) {
        TableLayout t = (TableLayout) studies.findViewById(table);
        for (int i = 0; i < t.getChildCount(); i++) {
            TableRow row = (TableRow) t.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView && ((TextView) row.getChildAt(j)).getText().toString().contains(name))
                    return (TextView) row.getChildAt(j);
        }
        throw new AssertionError(name + " not listed");
    }

    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tab(int index) {
        ((TabLayout) studies.findViewById(R.id.tabs)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
    }

    /** Both studies selected and saved; the main screen reopens them, a title row each. */
    @Test
    public void saveReopensMainScreen() {
        open();
        assertEquals(2, ((TableLayout) studies.findViewById(R.id.layoutStudies)).getChildCount());
        App.tap(row(R.id.layoutStudies, "Study s2"));
        assertEquals("default: 2", studies.getTitle().toString());
        studies.findViewById(R.id.btnSave).performClick();
        assertTrue(studies.isFinishing());
        assertArrayEquals(new String[]{"s2", Model.DEMOSTUDY}, model().settings.getStudies());
        assertEquals(Model.DEMOSTUDY + ",s2", model().userDb.Playlist.Get(CPlaylist.DEFAULT).f_studies);

        main.pause().stop().restart().resume();
        App.waitBg();
        assertEquals("Занятий: 2", main.get().getTitle().toString());
        TableLayout recs = main.get().crecs.tlRecs;
        assertEquals(15, recs.getChildCount());
        assertEquals("Study s2", ((TextView) ((TableRow) recs.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("The Princess and the Pea", ((TextView) ((TableRow) recs.getChildAt(4)).getChildAt(0)).getText().toString());
    }

    /** After the screen is recreated (a rotation), a selection is still saved. */
    @Test
    public void saveAfterRecreate() {
        open();
        studies = screen.recreate().get();
        App.waitBg();
        App.tap(row(R.id.layoutStudies, "Study s2"));
        studies.findViewById(R.id.btnSave).performClick();
        assertTrue(studies.isFinishing());
        assertArrayEquals(new String[]{"s2", Model.DEMOSTUDY}, model().settings.getStudies());
    }

    /** Deleting a study from its menu removes its folder, cache row and row. */
    @Test
    public void deleteStudy() {
        main = App.launch(model -> {
            App.study(model, "s2", 3, false);
            new TPlaylist("evening", new ArrayList<>(Arrays.asList(Model.DEMOSTUDY, "s2")));
        });
        reopenStudies();
        String path = model().settings.getStudiesDir() + "/s2";
        assertEquals("s2", model().userDb.CacheStudies.Get(path).f_issn);
        App.contextItem(row(R.id.layoutStudies, "Study s2"), 2);
        ok();
        assertFalse(new File(path).exists());
        assertNull(model().userDb.CacheStudies.Get(path));
        assertEquals(1, ((TableLayout) studies.findViewById(R.id.layoutStudies)).getChildCount());
        tab(1);
        App.tap(row(R.id.layoutPlaylists, "evening"));
        assertEquals("evening: 1", studies.getTitle().toString());
    }

    /** An empty studies folder shows the help text. */
    @Test
    public void emptyFolderShowsHelp() {
        main = App.launch(model -> model.settings.setStudiesDir(model.DIR_SYS + "/empty"));
        new File(model().DIR_SYS + "/empty").mkdirs();
        reopenStudies();
        TextView info = (TextView) studies.findViewById(R.id.tvInfo);
        assertTrue(info.isShown());
        assertTrue(info.getText().toString().startsWith("Не найдено ни одного занятия в папке:"));

        StudiesActivity earlier = Robolectric.buildActivity(StudiesActivity.class).setup().get();
        App.waitBg();
        info = (TextView) earlier.findViewById(R.id.tvInfo);
        assertTrue(info.isShown());
        assertTrue(info.getText().toString().startsWith("Не найдено ни одного занятия в папке:"));
    }

    /** A new playlist holds the selected studies and gets selected. */
    @Test
    public void newPlaylistFromSelection() {
        open();
        App.menu(studies, R.id.MIStudiesSelectAll);
        App.menu(studies, R.id.MIPlaylistCreate);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("evening");
        ok();
        TPlaylist evening = model().userDb.Playlist.Get("evening");
        assertEquals(Arrays.asList(Model.DEMOSTUDY, "s2"), evening.studies);
        assertEquals("2", ((TextView) ((TableRow) row(R.id.layoutPlaylists, "evening").getParent()).getChildAt(1)).getText().toString());
    }

    /** A tapped playlist selects its studies; a double tap saves it. */
    @Test
    public void selectPlaylist() {
        main = App.launch(model -> {
            App.study(model, "s2", 3, false);
            new TPlaylist("evening", new ArrayList<>(Arrays.asList("s2")));
        });
        reopenStudies();
        tab(1);
        App.tap(row(R.id.layoutPlaylists, "evening"));
        assertEquals("evening: 1", studies.getTitle().toString());
        App.doubleTap(row(R.id.layoutPlaylists, "evening"));
        assertArrayEquals(new String[]{"s2"}, model().settings.getStudies());
        assertEquals("evening", model().settings.getPlaylist());
        assertTrue(studies.isFinishing());
    }

    /** With a saved playlist that is gone, a tapped playlist is still selected. */
    @Test
    public void savedPlaylistGone() {
        main = App.launch(model -> model.settings.setPlaylist("gone"));
        reopenStudies();
        tab(1);
        App.tap(row(R.id.layoutPlaylists, CPlaylist.DEFAULT));
        assertEquals("default: 1", studies.getTitle().toString());
    }

    /** A deleted playlist stays gone, and the settings no longer hold it; the default one cannot be deleted. */
    @Test
    public void deletePlaylist() {
        main = App.launch(model -> {
            new TPlaylist("evening", new ArrayList<>(Arrays.asList(Model.DEMOSTUDY)));
            model.settings.setPlaylist("evening");
        });
        reopenStudies();
        tab(1);
        App.contextItem(row(R.id.layoutPlaylists, "evening"), 1);
        ok();
        assertNull(model().userDb.Playlist.Get("evening"));
        App.menu(studies, R.id.MIPlaylistDel);
        assertEquals("Нельзя удалить плейлист по умолчанию",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        studies.finish();
        reopenStudies();
        assertEquals(1, ((TableLayout) studies.findViewById(R.id.layoutPlaylists)).getChildCount());
        assertEquals(CPlaylist.DEFAULT, studies.frgPlaylists.selEntry.playlist.f_name);
        assertEquals(1, ((TableLayout) studies.findViewById(R.id.layoutStudies)).getChildCount());
    }
}
