/*
 * Checks start-up, where SplashActivity sets up the model in the background and then hands over to
 * TextActivity2 with an intent. A splash left during that setup still hands over. The first launch
 * installs the demo study, creates the dictionary database and makes the demo the default
 * playlist. An empty study list gives the init screen. A dictionary database with another version
 * number stops on the splash with an error, and no screen follows.
 */
package ru.valvazo.eng;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.db.CPlaylist;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.SplashActivity;
import ru.valvazo.eng.view.TextActivity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A splash left (its state saved) before the setup ends still hands over to the main screen. */
    @Test
    public void splashLeftDuringSetupHandsOver() {
        App.media();
        // Built without setup() so it can be paused, stopped and its state saved before the
        // background setup finishes; the handover then happens while the splash is not in front.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash.pause().stop().saveInstanceState(new Bundle());
        App.waitBg();
        // Fails unless the splash recorded an intent to TextActivity2.
        App.next(splash.get(), TextActivity2.class);
    }

    /** The first launch sets up the demo and the main screen lists its records. */
    @Test
    public void firstLaunchOpensDemoStudy() {
        TextActivity2 main = App.launch().get();
        Model model = MyApplication.model;
        String dir = model.settings.getStudiesDir() + "/" + Model.DEMOSTUDY;
        assertTrue(new File(dir + "/study.xml").exists());
        assertTrue(new File(dir + "/english.mp3").exists());
        assertTrue(new File(model.DIR_SYS_DB + "/abc.db3").exists());
        // The default playlist holds just the demo study.
        assertEquals(Model.DEMOSTUDY, model.userDb.Playlist.Get(CPlaylist.DEFAULT).f_studies);

        assertEquals("The Princess and the Pea", main.getTitle().toString());
        // Ten rows; cell 0 of a row is the record number, cell 1 its English text, so the row at
        // index 1 is record 2.
        assertEquals(10, main.crecs.tlRecs.getChildCount());
        TableRow row = (TableRow) main.crecs.tlRecs.getChildAt(1);
        assertEquals("2", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("But she had to be a real princess.", ((TextView) row.getChildAt(1)).getText().toString());
    }

    /** With no studies chosen the main screen is the init screen. */
    @Test
    public void noStudiesShowsInitScreen() {
        // The launch creates the model; the study list is emptied after it, and a main screen
        // built from a plain intent then reads the empty list.
        App.launch();
        MyApplication.model.settings.setStudies(new ArrayList<String>());
        TextActivity2 main = Robolectric.buildActivity(TextActivity2.class).setup().get();
        assertNotNull(main.findViewById(R.id.layoutText2Init));
        assertNull(main.crecs);
    }

    /** A database of another version stops the start with its error on the splash. */
    @Test
    public void wrongDbVersionShowsError() {
        App.media();
        // Creates the database at the path the first launch test finds it, before the splash opens
        // it.
        File db = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "db/abc.db3");
        db.getParentFile().mkdirs();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        // Only a var table holding version 2; the error shows both the version found and the one
        // required, 1.
        sql.execSQL("CREATE TABLE var (name TEXT, value TEXT)");
        ContentValues v = new ContentValues();
        v.put("name", "version");
        v.put("value", "2");
        sql.insert("var", null, v);
        sql.close();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        App.waitBg();
        String info = ((TextView) splash.findViewById(R.id.tvInfo)).getText().toString();
        assertTrue(info, info.contains("версия базы:2, требуется 1"));
        // No intent was started, so the app never reaches the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
