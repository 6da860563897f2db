package ru.valvazo.eng;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.MyApplication;

import ru.valvazo.eng.view.SplashActivity;
import ru.valvazo.eng.view.TextActivity2;
import ru.valvazo.eng.view.bg.BaseBg;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: media that its MediaPlayer can play, background
 * tasks run to their end, and the launch from SplashActivity as the launcher does it.
 */
public class App {

    /** Robolectric's MediaPlayer plays a data source only once it is told its length. */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Idles the main looper until no BaseBg task is running. */
    public static void waitBg() {
        until(() -> BaseBg.baseBg == null);
    }

    /** Idles the main looper, while other threads work, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowLooper.idleMainLooper();
            sleep(5);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Starts the splash, lets it set up the model, then opens the screen it hands over to. */
    public static ActivityController<TextActivity2> launch() {
        return launch(model -> { });
    }

    /** The same, with a step between the splash and the main screen. */
    public static ActivityController<TextActivity2> launch(Consumer<Model> beforeMain) {
        media();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitBg();
        beforeMain.accept(MyApplication.model);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<TextActivity2> main = Robolectric.buildActivity(TextActivity2.class, next).setup();
        waitBg();
        return main;
    }

    /** Picks an options menu item of the activity. */
    public static void menu(android.app.Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** The record numbered num of the first open study. */
    public static ru.valvazo.eng.lib.study.recs.Rec rec(int num) {
        return MyApplication.model.study().recs.GetRecByNum(num);
    }

    /** The text view of that record's row on the main screen. */
    public static android.widget.TextView tv(TextActivity2 main, int num) {
        return main.crecs.crec.hRecEntry.get(rec(num)).tv;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends android.app.Activity> ActivityController<T> next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("not started: " + type.getName() + ", but " + intent);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        waitBg();
        return c;
    }

    /**
     * Writes a study of n records into the studies folder: SIDs 1000 + 7 * number,
     * marks of 2 s, every fifth record about a dragon, the others about a cat.
     */
    public static void study(Model model, String issn, int n, boolean video) {
        StringBuilder recs = new StringBuilder();
        for (int i = 1; i <= n; i++)
            recs.append(String.format("<Rec SID=\"%d\" Name=\"r%d\"><Mark><eng Start=\"%d\" End=\"%d\"/></Mark>"
                    + "<Text><eng>The %s sat here %d.</eng><rus>Строка %d</rus></Text></Rec>",
                    1000 + 7 * i, i, 20 * i, 20 * i + 20, i % 5 == 0 ? "dragon" : "cat", i, i));
        File dir = new File(model.settings.getStudiesDir(), issn);
        dir.mkdirs();
        write(new File(dir, "study.xml"), "<Study><Info><Version>1</Version><ISSN>" + issn
                + "</ISSN><StudyName>Study " + issn + "</StudyName><CategoryName>Tests</CategoryName>"
                + "<License>Licence of " + issn + "</License></Info><Files><File Type=\"eng\" Koef=\"1\" Length=\"0\"/>"
                + (video ? "<File Type=\"video\" Koef=\"1\" Length=\"0\"/>" : "")
                + "</Files><Recs>" + recs + "</Recs></Study>");
        write(new File(dir, "english.mp3"), "sound");
        if (video) write(new File(dir, "video.mp4"), "video");
    }

    public static void studies(Model model, String... issns) {
        model.settings.setStudies(new ArrayList<>(Arrays.asList(issns)));
    }

    /** Launches on study() studies of 25 records (with video where the name starts with v) and dictionary(). */
    public static TextActivity2 launchStudies(String... issns) {
        return launch(model -> {
            for (String issn : issns)
                study(model, issn, 25, issn.startsWith("v"));
            studies(model, issns);
            dictionary(model);
        }).get();
    }

    /** Long-presses the view and picks the item at index from the context menu that opens. */
    public static void contextItem(View v, int index) {
        ShadowAlertDialog.reset();
        longPress(v);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Dictionary rows for the words of study(): "dragon" is above the learning number. */
    public static void dictionary(Model model) {
        StringBuilder rows = new StringBuilder();
        String[][] words = {{"the", "1", "артикль"}, {"cat", "40", "кот"}, {"sat", "30", "сидел"},
                {"here", "20", "здесь"}, {"dragon", "500", "дракон"}};
        for (String[] w : words) {
            rows.append(rows.length() == 0 ? "" : ",").append(String.format("{\"fnum\":%s,\"word\":\"%s\",\"fword\":\"%s\"", w[1], w[0], w[0]));
            for (int j = 1; j <= 4; j++)
                for (String f : new String[]{"word", "tr_main", "tr_name", "tr_derive", "tr_detail", "tr_add"})
                    rows.append(String.format(",\"w%d_%s\":%s", j, f, j > 1 ? "null"
                            : f.equals("word") ? "\"" + w[0] + "\"" : f.equals("tr_main") ? "\"" + w[2] + "\"" : "null"));
            rows.append("}");
        }
        try {
            model.userDb.AbcTrFam.InsertJsonData("{\"data\":[" + rows + "]}");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void write(File f, String text) {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void touch(View v, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void tap(View v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, y, down);
        idleFor(50);
        touch(v, MotionEvent.ACTION_UP, x, y, down);
    }

    /** A tap that the gesture detectors confirm as single. */
    public static void tap(View v) {
        tap(v, 5, 5);
        idleFor(400);
    }

    public static void doubleTap(View v) {
        tap(v, 5, 5);
        idleFor(60);
        tap(v, 5, 5);
        idleFor(400);
    }

    public static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 5, 5, down);
        idleFor(800);
        touch(v, MotionEvent.ACTION_UP, 5, 5, down);
        ShadowLooper.idleMainLooper();
    }

    /** A quick horizontal swipe by dx pixels. */
    public static void fling(View v, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = dx < 0 ? 400 : 10;
        touch(v, MotionEvent.ACTION_DOWN, x, 5, down);
        for (int i = 1; i <= 4; i++) {
            idleFor(10);
            touch(v, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 4, 5, down);
        }
        ShadowLooper.idleMainLooper();
    }
}
