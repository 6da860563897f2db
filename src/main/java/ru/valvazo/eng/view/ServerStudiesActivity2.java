/*
 * Loads the list of studies from the site in a BaseBg task, then builds one table row per study
 * with a logo image and a text. A study counts as installed when its issn is a key in present.
 * Installed studies cannot be selected and are drawn in the busy color. Touches on rows go through
 * onTouch to per-view GestureDetectors: a tap toggles selection, a long press selects and opens
 * the context menu, and a double tap selects and installs. Install downloads and unzips each
 * selected study, then WasInstalled marks it on the UI thread.
 */
package ru.valvazo.eng.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.model.Inet;
import ru.valvazo.eng.model.InetStudy;
import ru.valvazo.eng.model.db.TCacheStudy;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;
import ru.valvazo.eng.view.dialog.InfoDialog;

public class ServerStudiesActivity2 extends BaseActivity implements View.OnTouchListener {
    /**
     * Studies picked for installation. Its size drives the title count and whether the install
     * button is enabled.
     */
    public ArrayList<Entry> selEntries = new ArrayList<Entry>();
    TextView tvInfo;
    TableLayout ltStudies;
    Button btnInstall;
    ArrayList<InetStudy> list_studies;
    /**
     * Only key presence matters: WasInstalled stores null values. The background load replaces the
     * whole map with the model's directory studies.
     */
    TreeMap<String, TCacheStudy> present = new TreeMap<String, TCacheStudy>();

    /**
     * hStudyEntry is walked by the select-all and unselect-all menu items. hViewEntry maps both
     * the image and the text of a row to the same Entry. hViewGesture caches one detector per
     * view, and Fill clears all three.
     */
    Hashtable<InetStudy, Entry> hStudyEntry = new Hashtable<InetStudy, Entry>();
    Hashtable<View, Entry> hViewEntry = new Hashtable<View, Entry>();
    HashMap<View, GestureDetector> hViewGesture = new HashMap<View, GestureDetector>();

    public Handler mHandler = new Handler();
    /**
     * The view whose context menu opened last. The study info item reads its Entry from here.
     */
    View context = null;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_studies2);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        ltStudies = (TableLayout) findViewById(R.id.layoutStudies);
        btnInstall = (Button) findViewById(R.id.btnInstall);
        // Stays disabled until SetTitle sees at least one selected entry.
        btnInstall.setEnabled(false);
        ltStudies.removeAllViews();
        tvInfo.setText("");

        // back downloads and parses the list into list_studies and loads present. The success
        // callback hides tvInfo and calls Fill, which needs both values. The fatal error callback
        // writes the error into tvInfo instead.
        new BaseBg(this, false, "Загрузка списка с сайта") {
            @Override
            public void onFatalError1() {
                tvInfo.setText("Не удалось загрузить список занятий с сайта, error: "+error);
            }
            @Override
            public void onSuccess1() {
                tvInfo.setVisibility(View.INVISIBLE);
                Fill();
            }
            @Override
            public void back() throws Exception {
                publishProgressBaseBg("Загрузка");
                String xml_text = Inet.DownloadStudiesXML(ServerStudiesActivity2.this);
                publishProgressBaseBg("Парсинг");
                list_studies = Inet.ParseStudiesXML(xml_text);

                publishProgressBaseBg("Загрузка существующих занятий");
                present = getModel().getDirStudies();

                publishProgressBaseBg("Заполнение");
                publishProgressBaseBg("");
            }
        }.execute();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        setTitle("Сайт. Выбор занятий");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created per view by onTouch. The stored activity is used to open the context menu on a long
     * press.
     */
    class tvStudyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private ServerStudiesActivity2 activity;
        private View view;
        public tvStudyOnGestureListener(ServerStudiesActivity2 activity, View view) {
            this.activity = activity;
            this.view = view;
        }
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            SelectStudy(view);
            return super.onSingleTapConfirmed(e);
        }
        @Override public void onLongPress(MotionEvent e) {
            SelectStudy(view);
            activity.openContextMenu(view);
            super.onLongPress(e);
        }
        @Override public boolean onDoubleTap(MotionEvent e) {
            Toast.makeText(getApplicationContext(), "onDoubleTap", Toast.LENGTH_SHORT).show();
            SelectStudy(view);
            Install();
            return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only views that map to a study not yet installed get a detector, which is created on
        // first touch and reused after that. Touches on installed rows do nothing.
        Entry entry = hViewEntry.get(v);
        if (entry != null && !InstalledStudy(entry.istudy)) {
            GestureDetector g = hViewGesture.get(v);
            if (g == null) {
                g = new GestureDetector(this, new tvStudyOnGestureListener(this, v));
                hViewGesture.put(v, g);
            }
            if (g != null) {
                g.onTouchEvent(event);
            }
        }
        // The touch is always consumed. A listener that returns false on ACTION_DOWN gets no
        // further events of that gesture, and the detector needs the whole sequence.
        return true;
    }

    public void SetTitle() {
        setTitle("Сайт. Выбор занятий: "+selEntries.size());
        btnInstall.setEnabled(selEntries.size() > 0);
    }

    /**
     * Installed studies and entries that are not selected are skipped, so calling this repeatedly
     * is harmless. The select-all loops rely on this.
     */
    public void UnSelectStudy(Entry entry) {
        if (!InstalledStudy(entry.istudy) && selEntries.contains(entry)) {
            selEntries.remove(entry);
            SetColor(entry);
            SetTitle();
        }
    }

    /**
     * Adds the entry only if it is not installed and not already present, so the list never holds
     * duplicates.
     */
    public void SeSelectStudy(Entry entry) {
        if (!InstalledStudy(entry.istudy) && !selEntries.contains(entry)) {
            selEntries.add(entry);
            SetColor(entry);
            SetTitle();
        }
    }

    /**
     * The view always comes from a listener that onTouch created only after finding a non-null
     * Entry for it.
     */
    public void SelectStudy(View v) {
        if (!InstalledStudy(hViewEntry.get(v).istudy)) {
            Entry entry = hViewEntry.get(v);
            if (selEntries.contains(entry)) {
                UnSelectStudy(entry);
            } else {
                SeSelectStudy(entry);
            }
        }
    }

    public void onBtnInstall(View v) {
        Install();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_studies2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.MISelectAll: {
                // Installed studies are skipped inside SeSelectStudy, so only installable rows
                // become selected.
                for (Entry entry : hStudyEntry.values())
                    SeSelectStudy(entry);
                break;
            }
            case R.id.MIUnselectAll: {
                for (Entry entry : hStudyEntry.values())
                    UnSelectStudy(entry);
                break;
            }
            case R.id.MIBack: {
                finish();
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.server_studies2_c_study, menu);
        context = v;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MIInstall:
                Install();
                break;
            case R.id.MIStudyInfo: {
                // Shows the license text of the study under the pressed view, with a fallback
                // message for the case with no information.
                InfoDialog.ShowInfo(this, hViewEntry.get(context).istudy.license, "Нет информации");
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Runs once per installed study. It flags the model's study list as updated, records the issn
     * in present, rewrites the row text with the installed label and recolors the row to busy.
     */
    private void WasInstalled(final Entry entry) {
        // UnSelectStudy refuses installed studies, so this direct remove, done before the issn is
        // added to present, is what takes the entry out of the selection.
        selEntries.remove(entry);
        getModel().studies_list_updated = true;
        present.put(entry.istudy.issn, null);
        FillSetText(entry.tv, entry.istudy);
        UnSelectStudy(entry);
        SetColor(entry);
        SetTitle();
    }
    public void Install() {
        if (selEntries.size() == 0)
            return;
        // Keeps the screen on during installation. The flag is cleared again in both the success
        // and the fatal error callbacks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new BaseBg(this, false, "Установка") {
            @Override
            public void onFatalError2() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                new AlertDialog.Builder(activity).setMessage("Не удалось установить занятие, error: "+error).setPositiveButton("ok", null).show();
            }
            @Override
            public void onSuccess1() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Toast.makeText(getApplicationContext(), "Установлено", Toast.LENGTH_LONG).show();
            }
            @Override
            public void back() throws Exception {
                // Iterates a copy because WasInstalled removes entries from selEntries as each
                // study finishes.
                ArrayList<Entry> sel = new ArrayList<Entry>(selEntries);
                for (final Entry entry : sel) {
                    publishProgressBaseBg("Загрузка");
                    Inet.DownloadStudy(getModel(), entry.istudy);
                    publishProgressBaseBg("Разжатие");
                    Inet.UnzipStudy(getModel(), entry.istudy.issn);
                    publishProgressBaseBg("");
                    // Each entry is marked installed on the UI thread right after its own download
                    // and unzip. If a later study fails, the earlier ones stay marked as
                    // installed.
                    MyApplication.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WasInstalled(entry);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Installed takes precedence over selection. For example, an entry that is both in selEntries
     * and in present is drawn busy, not active.
     */
    private void SetColor(Entry entry) {
        if (InstalledStudy(entry.istudy)) {
            entry.row.setBackgroundColor(Const.colorBusy);
        } else {
            if (selEntries.contains(entry)) {
                entry.row.setBackgroundColor(Const.colorActive);
            } else {
                entry.row.setBackgroundColor(Const.colorTransparent);
            }
        }
    }

    private boolean InstalledStudy(InetStudy istudy) {
        return present.containsKey(istudy.issn);
    }

    /**
     * The touch listener and tag are set here. Fill later maps this image to its Entry so that
     * onTouch can find it.
     */
    private ImageView FillShowListImg(InetStudy istudy) {
        ImageView img = new ImageView(this);
        img.setMaxWidth(100);
        img.setPadding(5, 5, 5, 5);
        img.setOnTouchListener(this);
        img.setTag(istudy);
        return img;
    }

    /**
     * Builds HTML text: an optional bold installed line, then the category name and the study name
     * on separate lines. The installed line comes from the current contents of present.
     */
    private void FillSetText(TextView tv, InetStudy istudy) {
        String text = "";
        if (InstalledStudy(istudy)) {
            text+="<b>установлено</b>"+"<br/>";
        }
        text+="<font size=\"50%\">" + istudy.category_name + "</font>"+"<br/>";
        text+="<font size=\"100%\">" + istudy.study_name + "</font>";
        Spanned sp = Html.fromHtml(text);
        tv.setText(sp);
    }

    private TextView FillShowListTv(InetStudy istudy) {
        TextView tv = new TextView(this);
        tv.setOnTouchListener(this);
        tv.setTag(istudy);
        FillSetText(tv, istudy);
        tv.setPadding(5, 5, 5, 5);
        // Weight 1 lets the text take the rest of the row width beside the logo.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * All maps and the table are cleared first, so views from an earlier fill keep neither entries
     * nor cached detectors.
     */
    private void Fill() {
        hViewGesture.clear();
        hStudyEntry.clear();
        hViewEntry.clear();
        ltStudies.removeAllViews();
        for (InetStudy istudy : list_studies) {
            TableRow row = new TableRow(this);
            ImageView img = FillShowListImg(istudy);
            TextView tv = FillShowListTv(istudy);
            row.addView(img);
            row.addView(tv);
            ltStudies.addView(row);
            // Picasso loads the logo asynchronously and scales it to a width of 100, with height 0
            // keeping the aspect ratio.
            Picasso.with(this).load(istudy.path_logo).resize(100, 0).into(img);
            Entry entry = new Entry(row, istudy, img, tv);
            hStudyEntry.put(istudy, entry);
            hViewEntry.put(tv, entry);
            hViewEntry.put(img, entry);
            // Both views of the row are registered, because a long press on either one opens the
            // context menu.
            registerForContextMenu(tv);
            registerForContextMenu(img);
            SetColor(entry);
        }
    }

    /**
     * Ties one study to its row and views. SetColor recolors the row, and FillSetText rewrites tv
     * when the study gets installed.
     */
    class Entry {
        TableRow row;
        InetStudy istudy;
        ImageView img;
        TextView tv;
        public Entry(TableRow row, InetStudy istudy, ImageView img, TextView tv) {
            this.row = row;
            this.istudy = istudy;
            this.img = img;
            this.tv = tv;
        }
    }
}
