/*
 * Robolectric tests of the main screen, each launched through App on generated 25-record studies
 * and the small dictionary. They drive the screen with taps, context menus, options menu items and
 * broadcasts, then read views, the model's settings and the user database. Playback tests poll the
 * eng MediaPlayer with App.until, because playing and the pauses between segments go on in real
 * time and on the shadow looper. reopen() closes the studies and builds a fresh screen, so tests
 * can check what was saved rather than what is in memory.
 */
package ru.valvazo.eng;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.TextActivity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private TextActivity2 main;

    private Model model() {
        return MyApplication.model;
    }

    /**
     * The first cell of the first row holds that record's number as text.
     */
    private String firstNumber() {
        return ((TextView) ((TableRow) main.crecs.tlRecs.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * getSpans returns the spans overlapping the word's first occurrence, so a bold span over any
     * part of it counts.
     */
    private boolean bold(TextView tv, String word) {
        Spanned text = (Spanned) tv.getText();
        int at = text.toString().indexOf(word);
        for (StyleSpan span : text.getSpans(at, at + word.length(), StyleSpan.class))
            if (span.getStyle() == Typeface.BOLD) return true;
        return false;
    }

    /** Closes the studies and opens the main screen again, as after the studies screen. */
    private void reopen() {
        // The new screen gets no intent, so what it shows comes from the stored settings and
        // database.
        model().CloseStudies();
        main = Robolectric.buildActivity(TextActivity2.class).setup().get();
        // Waits for the screen's background load to end before the test reads its rows.
        App.waitBg();
    }

    /** Play in order from the menu starts at the current record and repeats each one, and a media button stops it. */
    @Test
    public void playInOrderAndStopByMediaButton() {
        main = App.launchStudies("s1");
        // With a repeat of 2 each record plays twice before play moves on.
        model().settings.sPref.edit().putInt(Settings.F_REPEAT, 2).commit();
        App.tap(App.tv(main, 1));
        App.menu(main, R.id.MIPlayOrder);
        MediaPlayer eng = model().study().media.sound.get(Study.FileType.eng);
        // The play starts after the menu returns, so the player is polled.
        App.until(eng::isPlaying);
        assertSame("starts at the current record", App.rec(1), main.recCurrent);
        App.until(() -> !eng.isPlaying());
        App.until(eng::isPlaying);
        assertSame("played twice", App.rec(1), main.recCurrent);
        // After its second play, record 1 hands over to record 2.
        App.until(() -> main.recCurrent == App.rec(2));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        ShadowLooper.idleMainLooper();
        assertFalse(eng.isPlaying());
        // Waiting past a segment's pause shows that nothing still pending starts the player again
        // and that the selection stays on record 2.
        App.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertFalse(eng.isPlaying());
        assertSame(App.rec(2), main.recCurrent);
    }

    /** A word tapped in tvAbc gets a status, saved in my dictionary, and its rows in every study are re-highlighted. */
    @Test
    public void wordStatusRehighlightsRows() {
        main = App.launchStudies("s1", "s2");
        // s2 is generated like s1, so its record 7 has the same text, "The cat sat here 7.", and
        // the same words to mark.
        TextView second = main.crecs.crec.hRecEntry.get(model().studies.get("s2").recs.GetRecByNum(7)).tv;
        App.tap(App.tv(main, 2));
        // The word panel stays empty until a show mode is chosen from its menu.
        assertEquals("", main.cabc.tvAbc.getText().toString());
        App.contextItem(main.cabc.tvAbc, 0);
        assertEquals(Settings.ABC_SHOW_ALL, model().settings.getAbcShow());
        String text = main.cabc.tvAbc.getText().toString();
        // Each panel line is a word and its translation from dictionary(), joined by " - ".
        assertTrue(text, java.util.Arrays.asList(text.split("\n")).contains("cat - кот"));
        assertFalse(bold(App.tv(main, 7), "The"));

        // "the" is the first word of the panel
        App.idleFor(50);
        App.tap(main.cabc.tvAbc, main.cabc.tvAbc.getTotalPaddingLeft() + 1, main.cabc.tvAbc.getTotalPaddingTop() + 1);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The second item of the word's menu sets the status checked in the database below.
        assertEquals("В неизвестные", dialog.getItems()[1].toString());
        dialog.clickOnItem(1);

        // The cursor's second column holds the status stored for the word.
        Cursor c = model().userDb.MyAbc.LoadFWords(Collections.singleton("the"));
        assertTrue(c.moveToNext());
        assertEquals("unknown", c.getString(1));
        // The new status bolds "The" in this study's row and in the other study's row alike.
        assertTrue(bold(App.tv(main, 7), "The"));
        assertTrue(bold(second, "The"));
    }

    /** The translation panel hides and shows the translation and grows. */
    @Test
    public void translationPanel() {
        main = App.launchStudies("s1");
        App.tap(App.tv(main, 3));
        TextView rus = main.crus.tvRus;
        // The third item switches the translation off, showing the placeholder text; picking it
        // again brings the record's translation back.
        App.contextItem(rus, 2);
        assertEquals("Перевод", rus.getText().toString());
        App.contextItem(rus, 2);
        assertEquals("Строка 3", rus.getText().toString());
        float size = rus.getTextSize();
        App.contextItem(rus, 0);
        // The first item grows the text by 10% and stores the new size in the settings.
        assertEquals(size * 1.1f, rus.getTextSize(), 0.01);
        assertEquals(rus.getTextSize(), model().settings.getSizeRus(), 0.01);
    }

    /** A single study with video shows it; it grows and hides from its menu. */
    @Test
    public void videoPanel() {
        main = App.launchStudies("v1");
        TableRow row = (TableRow) main.findViewById(R.id.llVideoRus);
        // The video is the first view of the row it shares with the translation.
        assertSame(main.cvideo.vVideo, row.getChildAt(0));
        int width = main.cvideo.vVideo.getLayoutParams().width;
        App.contextItem(main.cvideo.vVideo, 0);
        // The width grows by 10%, truncated to an int: 300 becomes 330.
        assertEquals((int) (width * 1.1f), main.cvideo.vVideo.getLayoutParams().width);
        App.contextItem(main.cvideo.vVideo, 2);
        // The third item removes the video, leaving one child in the row, and saves the setting as
        // off.
        assertEquals(1, row.getChildCount());
        assertFalse(model().settings.getShowVideo());
    }

    /** No video, or several studies, hide the video panel. */
    @Test
    public void videoHiddenWithoutVideoOrWithSeveralStudies() {
        main = App.launchStudies("s1");
        assertNull(main.findViewById(R.id.videoView));
        // Both studies have a video file, yet with two open no video view exists.
        main = App.launchStudies("v1", "v2");
        assertNull(main.findViewById(R.id.videoView));
    }

    /** A row's menu marks it slow, which stands after reopening, and unchecks it. */
    @Test
    public void recordMenuSlowAndUncheck() {
        main = App.launchStudies("s1");
        float size = App.tv(main, 1).getTextSize();
        App.contextItem(App.tv(main, 3), 0);
        // The first item grows the text of every row, so row 1 is checked after row 3's menu.
        assertEquals(size * 1.1f, App.tv(main, 1).getTextSize(), 0.01);
        App.contextItem(App.tv(main, 3), 2);
        // The third item marks row 3 slow; it shows the active slow colour now, and the plain slow
        // colour after reopening.
        assertEquals(Const.colorActiveSlow, ((ColorDrawable) App.tv(main, 3).getBackground()).getColor());
        App.contextItem(App.tv(main, 4), 3);
        // The fourth item unchecks record 4, so it leaves the list (24 of 25 rows) and the study's
        // chosen set.
        assertEquals(24, main.crecs.tlRecs.getChildCount());
        assertFalse(App.rec(4).getStudyProps().chosen.Contains(4));

        reopen();
        assertEquals(Const.colorSlow, ((ColorDrawable) App.tv(main, 3).getBackground()).getColor());
        // props read back from the db are saved too
        App.contextItem(App.tv(main, 5), 2);
        reopen();
        assertEquals(Const.colorSlow, ((ColorDrawable) App.tv(main, 5).getBackground()).getColor());
    }

    /** A range of 10 records is shown alone, and still after reopening. */
    @Test
    public void rangeSelectionStandsAfterReopening() {
        main = App.launchStudies("s1");
        App.menu(main, R.id.MIShowSelect10);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // With 25 records the ranges of 10 are 1 - 10, 11 - 20 and 21 - 25; the last one is
        // shorter.
        assertEquals("21 - 25", dialog.getItems()[2].toString());
        // Choosing 11 - 20 shows ten rows starting at record 11.
        dialog.clickOnItem(1);
        assertEquals(10, main.crecs.tlRecs.getChildCount());
        assertEquals("11", firstNumber());

        reopen();
        // The chosen range is saved, so the fresh screen shows it again.
        assertEquals(10, main.crecs.tlRecs.getChildCount());
        assertEquals("11", firstNumber());
    }

    /** Play in order goes from a chosen range's last record to its first. */
    @Test
    public void rangePlaysInOrderWithin() {
        main = App.launchStudies("s1");
        App.menu(main, R.id.MIShowSelect10);
        // Chooses 21 - 25, the last range.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        App.tap(App.tv(main, 25));
        App.menu(main, R.id.MIPlayOrder);
        // As soon as play leaves record 25 it is stopped, and the next record must be 21, the
        // first of the range, not record 1.
        App.until(() -> main.recCurrent != App.rec(25));
        main.cplay.Stop();
        assertSame(App.rec(21), main.recCurrent);
    }

    /** With two studies open a range cannot be chosen. */
    @Test
    public void rangeNeedsOneStudy() {
        main = App.launchStudies("s1", "s2");
        // Two studies of 25 records give 52 rows, two more than their 50 records.
        assertEquals(52, main.crecs.tlRecs.getChildCount());
        App.menu(main, R.id.MIShowSelect20);
        // Choosing a range is refused with this message while two studies are open.
        assertEquals("Выбирать можно только при 1-ом открытом занятии",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The filter of records with words to learn. */
    @Test
    public void learnWordsFilter() {
        main = App.launchStudies("s1");
        App.menu(main, R.id.MIShowLearnWords);
        // Only "dragon" lies past the learning number, so the rows are records 5, 10, 15, 20 and
        // 25, starting at 5.
        assertEquals(5, main.crecs.tlRecs.getChildCount());
        assertEquals("5", firstNumber());
        App.menu(main, R.id.MIShowRecAll);
        // Showing all records brings back the 25 rows.
        assertEquals(25, main.crecs.tlRecs.getChildCount());
    }
}
