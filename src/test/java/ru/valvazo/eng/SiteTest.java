/*
 * Runs the network screens against a local Site server started before each test and stopped after
 * it: installing a study from the site's list, an unreachable address, downloading the dictionary,
 * syncing my dictionary, and TestActivity reaching its fixed address through an HTTP proxy. The
 * site address goes into settings between the splash and the main screen, so every later screen
 * reads it. Intents are followed with App.next, and background jobs are awaited with App.waitBg
 * before anything is checked. The proxy tests instead set JVM-wide system properties, which
 * stopSite clears.
 */
package ru.valvazo.eng;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.AbcActivity;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.ServerStudiesActivity2;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.TestActivity;
import ru.valvazo.eng.view.TextActivity2;
import ru.valvazo.eng.view.dialog.InfoDialog;
import site.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that talk to the site, here its stand-in in stubs/site. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {

    /**
     * The sys_name of the study the site offers but the app lacks; once it is installed, it
     * becomes its folder name under the studies folder.
     */
    static final String GREETINGS = "phrases__everyday__greetings__u1";

    private Site site;
    private TextActivity2 main;

    @Before
    public void startSite() throws IOException {
        // Port 0 lets the system choose a free port, which site.port() reports; the app's own
        // assets folder is served as well as the dictionary file and study folder.
        site = new Site(0, new File("stubs/site/dic.tsv"),
                Arrays.asList(new File("stubs/site/studies"), new File("src/main/assets")));
    }

    @After
    public void stopSite() {
        // Frees the port; the proxy properties are global to the JVM, so leaving them set would
        // route later tests' HTTP through a closed port.
        site.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private Model model() {
        return MyApplication.model;
    }

    private void launch(String address) {
        main = App.launch(model -> model.settings.setSite(address)).get();
    }

    private void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case; only
        // the first match is clicked, and no match throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        App.waitBg();
    }

    private TextView row(Activity activity, int n) {
        // Cell 1 of row n of the studies table, counted from its top; cell 0 is not the text
        // looked at here.
        return (TextView) ((TableRow) ((TableLayout) activity.findViewById(R.id.layoutStudies)).getChildAt(n)).getChildAt(1);
    }

    private String value(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The site's list marks the demo installed; installing another adds it to the studies screen. */
    @Test
    public void installStudyFromSite() {
        launch("127.0.0.1:" + site.port());
        shadowOf(main).clickMenuItem(R.id.MIActivityStudies);
        ActivityController<StudiesActivity2> studies = App.next(main, StudiesActivity2.class);
        studies.get().findViewById(R.id.btnWeb).performClick();
        ServerStudiesActivity2 server = App.next(studies.get(), ServerStudiesActivity2.class).get();

        // Two rows on the list: row 1 is already installed, row 0 is not.
        assertEquals(2, ((TableLayout) server.findViewById(R.id.layoutStudies)).getChildCount());
        assertTrue(row(server, 1).getText().toString().startsWith("установлено"));
        App.tap(row(server, 1));
        // Selecting an installed row leaves the install button disabled.
        assertFalse(server.findViewById(R.id.btnInstall).isEnabled());

        // The long press that opens the context menu also picks row 0, so the title below counts
        // one chosen study, and the install button then acts on it.
        App.contextItem(row(server, 0), 1);
        assertEquals("Учебное занятие стенда сайта, свободное использование.",
                ((InfoDialog) server.getFragmentManager().findFragmentByTag("dlg")).txt);
        assertEquals("Сайт. Выбор занятий: 1", server.getTitle().toString());
        server.findViewById(R.id.btnInstall).performClick();
        App.waitBg();
        assertTrue(new File(model().settings.getStudiesDir(), GREETINGS + "/study.xml").exists());
        assertTrue(row(server, 0).getText().toString().startsWith("установлено"));

        server.finish();
        // Cycling the studies screen makes it reread the folder on restart, where it now finds the
        // demo and the new study.
        studies.pause().stop().restart().resume();
        App.waitBg();
        assertEquals(2, ((TableLayout) studies.get().findViewById(R.id.layoutStudies)).getChildCount());
    }

    /** A site that can't be reached shows the error. */
    @Test
    public void unreachableSiteShowsError() {
        // Nothing listens on port 1, so the connection is refused at once.
        launch("127.0.0.1:1");
        // Started by hand, then App.next reads back the recorded intent and builds the screen.
        main.startActivity(new android.content.Intent(main, ServerStudiesActivity2.class));
        ServerStudiesActivity2 server = App.next(main, ServerStudiesActivity2.class).get();
        assertTrue(value(server, R.id.tvInfo).startsWith("Не удалось загрузить список занятий с сайта, error:"));
    }

    /** The dictionary is downloaded; my dictionary is synced with the site's copy. */
    @Test
    public void updateAndSyncDictionaries() throws Exception {
        launch("127.0.0.1:" + site.port());
        shadowOf(main).clickMenuItem(R.id.MIActivityAbc);
        AbcActivity abc = App.next(main, AbcActivity.class).get();
        assertEquals("0", value(abc, R.id.valueDicAll));

        click(abc, "Обновить словарь");
        // Every line of the file but the first counts as a word.
        long lines = Files.readAllLines(new File("stubs/site/dic.tsv").toPath(), StandardCharsets.UTF_8).size() - 1;
        assertEquals(String.valueOf(lines), value(abc, R.id.valueDicAll));
        assertEquals("68", value(abc, R.id.valueDicBase));

        click(abc, "Синхронизировать мой словарь");
        // Without a login and password the sync stops before any request, which is why the site
        // holds no dictionary.
        assertEquals("Нет логина или пароля", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(site.myDics.isEmpty());

        model().settings.setLogin("reader");
        model().settings.setPass("secret");
        model().userDb.MyAbc.AddAbcStatus("pea", "known");
        // Puts a word on the site directly, so the sync has one local word to send and one remote
        // word to bring back.
        sendFromAnotherDevice("[{\"fword\":\"storm\",\"status\":\"unknown\",\"dt_create\":\"2026-01-01 10:00:00\"}]");
        click(abc, "Синхронизировать мой словарь");
        assertEquals("known", site.myDics.get("reader").get("pea").get("status"));
        // After the merge: the local word is known and the remote one is unknown.
        assertEquals("2", value(abc, R.id.valueMyDicAll));
        assertEquals("1", value(abc, R.id.valueMyDicKnown));
        assertEquals("1", value(abc, R.id.valueMyDicUnknown));
    }

    private void sendFromAnotherDevice(String rows) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + site.port() + "/api/sync_my_dic").openConnection();
        c.setDoOutput(true);
        // setDoOutput makes this a POST; the JSON is URL-encoded because its quotes, colons and
        // braces would break the form body.
        c.getOutputStream().write(("login=reader&pass=secret&data=" + java.net.URLEncoder.encode(rows, "UTF-8")).getBytes());
        // Reading the response code sends the request and waits for the reply.
        assertEquals(200, c.getResponseCode());
    }

    /** The test screen lists the sys_names from its fixed address, reached through the proxy. */
    @Test
    public void testScreenListsSysNames() {
        // TestActivity uses a fixed address; with these properties its plain HTTP request goes to
        // the local site instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        App.until(() -> !value(test, R.id.textView3).isEmpty());
        // Each sys_name is followed by a newline, in the site's order.
        assertEquals(GREETINGS + "\n" + Model.DEMOSTUDY + "\n", value(test, R.id.textView3));
    }

    /** A failed download shows a toast. */
    @Test
    public void testScreenFailureShowsToast() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy on port 1 refuses, so the download fails, and the screen shows the exception
        // as a toast starting with "ex ".
        System.setProperty("http.proxyPort", "1");
        Robolectric.buildActivity(TestActivity.class).setup();
        App.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ex "));
    }

    /** The screen opens while a site that does not answer keeps the download waiting. */
    @Test
    public void testScreenOpensWhileSiteSilent() throws IOException {
        // The socket accepts connections but never reads or replies, so a request through it hangs
        // until the socket is closed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // After 10 s the site goes away, which ends a download that holds the screen.
            AtomicBoolean gone = new AtomicBoolean();
            // Sets gone before closing, so a screen whose setup waited out the hang sees it as
            // true.
            new Thread(() -> {
                App.sleep(10000);
                gone.set(true);
                try {
                    silent.close();
                } catch (IOException ignored) {
                }
            }).start();
            Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
            // If setup() had blocked on the download it would only return after the close, with
            // gone already set; the text is still empty because nothing arrived.
            assertFalse("the screen waited for the site", gone.get());
            assertEquals("", value(test, R.id.textView3));
        }
    }
}
