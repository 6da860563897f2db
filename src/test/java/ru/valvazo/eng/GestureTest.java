package ru.valvazo.eng;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.TextActivity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private TextActivity2 main;

    private TextActivity2 open() {
        return main = App.launchStudies("s1");
    }

    /** Loops and the track go on until stopped. */
    @After
    public void stop() {
        main.cplay.Stop();
    }

    private MediaPlayer eng() {
        return MyApplication.model.study().media.sound.get(Study.FileType.eng);
    }

    /** A tap selects the record, shows its translation and plays its segment once. */
    @Test
    public void tapSelectsAndPlaysOnce() {
        open();
        App.tap(App.tv(main, 4));
        assertSame(App.rec(4), main.recCurrent);
        assertEquals(Const.colorActive, ((ColorDrawable) App.tv(main, 4).getBackground()).getColor());
        assertEquals("Строка 4", main.crus.tvRus.getText().toString());
        App.until(() -> eng().isPlaying());
        assertEquals(8000, eng().getCurrentPosition(), 500);
        App.until(() -> !eng().isPlaying());
        App.sleep(1500);
        App.idleFor(10);
        assertFalse(eng().isPlaying());
    }

    /** Studies closed while a segment's pause waits on the UI thread. */
    @Test
    public void closeWhilePausePosted() {
        open();
        App.tap(App.tv(main, 4));
        App.sleep(2500);
        MyApplication.model.CloseStudies();
        App.idleFor(10);
        assertFalse(MyApplication.model.opened());
    }

    /** A double tap loops the record: it plays again after its pause. */
    @Test
    public void doubleTapLoops() {
        open();
        App.doubleTap(App.tv(main, 7));
        assertSame(App.rec(7), main.recCurrent);
        App.until(() -> eng().isPlaying());
        App.until(() -> !eng().isPlaying());
        App.until(() -> eng().isPlaying());
        assertEquals(14000, eng().getCurrentPosition(), 500);
    }

    /** A fling left plays the track and the selection follows it. */
    @Test
    public void flingLeftFollowsTrack() {
        open();
        App.fling(App.tv(main, 2), -300);
        App.until(() -> eng().isPlaying());
        App.idleFor(2100);
        App.until(() -> main.recCurrent == App.rec(3));
    }

    /** A fling after a loop plays the track on without the loop, and the media button stops it. */
    @Test
    public void flingReplacesLoop() {
        open();
        App.doubleTap(App.tv(main, 2));
        App.until(() -> eng().isPlaying());
        App.until(() -> !eng().isPlaying());
        App.fling(App.tv(main, 6), -300);
        App.sleep(1500);
        App.idleFor(2100);
        App.until(() -> main.recCurrent == App.rec(7));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        App.sleep(2500);
        App.idleFor(10);
        assertFalse(eng().isPlaying());
        assertSame(App.rec(7), main.recCurrent);
    }

    /** With two studies open, play track skips an unchecked record within its own study. */
    @Test
    public void trackSkipsUncheckedInItsStudy() {
        main = App.launchStudies("s1", "s2");
        // the test marks meet, so a jump starts 0.1 s into its record, not on the one before
        MyApplication.model.settings.sPref.edit().putInt(Settings.F_BORDER_OFFSET, 1).commit();
        Study s2 = MyApplication.model.studies.get("s2");
        App.contextItem(main.crecs.crec.hRecEntry.get(s2.recs.GetRecByNum(5)).tv, 3);
        App.tap(main.crecs.crec.hRecEntry.get(s2.recs.GetRecByNum(4)).tv);
        App.menu(main, R.id.MIPlayTrack);
        App.until(() -> s2.media.sound.get(Study.FileType.eng).isPlaying());
        App.idleFor(2100);
        App.until(() -> main.recCurrent != s2.recs.GetRecByNum(4));
        assertSame(s2.recs.GetRecByNum(6), main.recCurrent);
        assertFalse(eng().isPlaying());
    }

    /** A fling right plays at random. */
    @Test
    public void flingRightPlaysAtRandom() {
        open();
        Model.rand = new java.util.Random(1);
        App.fling(App.tv(main, 2), 300);
        App.until(() -> main.recCurrent != null && main.recCurrent != App.rec(2) && eng().isPlaying());
    }
}
