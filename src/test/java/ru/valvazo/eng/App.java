package ru.valvazo.eng;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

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
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowLooper.idleMainLooper();
            sleep(5);
        } while (BaseBg.baseBg != null && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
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
        media();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitBg();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<TextActivity2> main = Robolectric.buildActivity(TextActivity2.class, next).setup();
        waitBg();
        return main;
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
}
