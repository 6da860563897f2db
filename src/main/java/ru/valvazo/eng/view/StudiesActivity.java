/*
 * Shows the studies found on the device as a table of logo-and-title rows and lets the user pick
 * which ones to open. Refresh rebuilds the screen and, through a BaseBg task, ends in Fill, which
 * builds one Entry per study and indexes it by study and by both of its views. Touches on a row
 * reach a per-view gesture listener that toggles the study's membership in selEntries, and the row
 * highlight and the title counter follow every change. SaveSelect writes the selected studies'
 * issn values to settings and closes the screen, while DelStudies removes study folders after a
 * confirmation.
 */
package ru.valvazo.eng.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.Util;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;

public class StudiesActivity extends BaseActivity implements View.OnTouchListener{
    TextView tvInfo;
    Button btnSave;
    Button btnWeb;
    LinearLayout layout;
    TableLayout ltStudies;
    /**
     * Selected entries in the order they were picked; SaveSelect writes issn values in this order,
     * and the guarded add keeps each entry in the list at most once.
     */
    public ArrayList<Entry> selEntries = new ArrayList<Entry>();
    /**
     * Studies keyed by string; FillStudies walks the map in key order, so the rows appear sorted
     * by key.
     */
    TreeMap<String,Study> list_studies = new TreeMap<String, Study>();
    /**
     * Lets the select-all and unselect-all menu items reach every row; WasDel drops deleted
     * studies from it.
     */
    Hashtable<Study,Entry> hStudyEntry = new Hashtable<Study,Entry>();
    /**
     * The logo and the text of a row both map to the same Entry, so a touch on either one selects
     * the same study.
     */
    Hashtable<View,Entry> hViewEntry = new Hashtable<View,Entry>();
    /**
     * One gesture detector per touched view, created on first touch in onTouch and dropped when
     * Fill rebuilds the rows.
     */
    HashMap<View,GestureDetector> hViewGesture = new HashMap<View,GestureDetector>();
    private String m_chosenDir = "/";
    private boolean m_newFolderEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Refresh();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The screen is rebuilt only when the model has flagged the list as changed; Refresh
        // clears that flag, so coming back to this screen otherwise keeps the current selection.
        if (getModel().studies_list_updated) Refresh();
    }

    protected void Refresh() {
        // Setting the layout again discards every old view, so all view fields are looked up anew
        // below.
        setContentView(R.layout.activity_studies);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnWeb = (Button) findViewById(R.id.btnWeb);

        layout = (LinearLayout) findViewById(R.id.layout);
        ltStudies = (TableLayout) findViewById(R.id.layoutStudies);

        tvInfo.setText("");
        ltStudies.removeAllViews();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        setTitle("Выбор занятий");
        // The selection starts empty because FillStudies rebuilds it from the saved settings.
        selEntries.clear();
        getModel().studies_list_updated = false;

        // The BaseBg task reports its stages through publishProgressBaseBg; on success the rows
        // are built, and on a fatal error the error is written into the info text instead.
        new BaseBg(this, false, "Получение списка") {
            @Override
            public void onFatalError1() {
                tvInfo.setText("Не удалось загрузить список занятий, error: " + error);
            }
            @Override
            public void onSuccess1() {
                // The info text is taken out of whatever layout holds it before the rows are
                // built.
                LinearLayout lt = (LinearLayout)tvInfo.getParent();
                lt.removeView(tvInfo);
                Fill();
            }
            @Override
            public void back() throws Exception {
                {
                    publishProgressBaseBg("Загрузка существующих занятий");
                }
                {
                    publishProgressBaseBg("Заполнение");
                }
                publishProgressBaseBg("");
            }

        }.execute();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Detectors are made lazily and only for views that belong to an Entry, so touches on any
        // other view are consumed without gesture handling.
        GestureDetector detector = hViewGesture.get(view);
        if (detector == null  && hViewEntry.get(view) != null) {
            detector = new GestureDetector(this, new tvStudyOnGestureListener(this, view));
            hViewGesture.put(view, detector);
        }
        if (detector != null)  detector.onTouchEvent(motionEvent);// Pass the view's touch event to its gesture detector.

        // Returning true claims the whole down-move-up sequence, which the detector needs to tell
        // a single tap, a double tap and a long press apart.
        return true;
    }


    /**
     * The row highlight mirrors membership in selEntries; every change of selection calls this
     * right after.
     */
    private  void SetColor(final Entry entry){
        if (selEntries.contains(entry)) {
            entry.row.setBackgroundColor(Const.colorActive);
        } else {
            entry.row.setBackgroundColor( Const.colorTransparent);
        }
    }

    /**
     * Toggles the study of the touched view: a selected study is unselected, and any other study
     * is selected.
     */
    public void SelectStudy(final View v) {
        Entry entry = hViewEntry.get(v);
        if (selEntries.contains(entry))
            UnSelectStudy(entry);
        else
            SeSelectStudy(entry);
    }

    public void UnSelectStudy(final Entry entry) {
        // The guard makes a repeated unselect a no-op, so unselect-all can run over every entry.
        if (selEntries.contains(entry))  {
                selEntries.remove(entry);
                SetColor(entry);
                SetTitle();
        }
    }
    public void SeSelectStudy(final Entry entry) {
        // The guard keeps duplicates out of selEntries: select-all over three studies with one
        // already picked adds only the other two, and the title then reads 3.
        if (!selEntries.contains(entry))  {
                selEntries.add(entry);
                SetColor(entry);
                SetTitle();
        }
    }

    public void SetTitle(){
        setTitle("Выбор занятий: " + selEntries.size());
        // Saving is possible only with at least one study picked; with two picked the title ends
        // in ': 2' and the save button is enabled.
        btnSave.setEnabled(selEntries.size() > 0);
    }

    public void onBtnSave(View v){
        SaveSelect();
    }
    public void onBtnWeb(View v){
        Intent i = new Intent(getBaseContext(), ServerStudiesActivity2.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.studies, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
            switch (item.getItemId()) {
                case R.id.MISelectAll: {
                    for (Entry entry : hStudyEntry.values()) SeSelectStudy(entry);
                    break;
                }
                case R.id.MIUnselectAll: {
                    for (Entry entry : hStudyEntry.values()) UnSelectStudy(entry);
                    break;
                }
                case R.id.MIDel: {
                    // A copy is passed because deleting unselects each entry, which removes it
                    // from selEntries while the loop walks the list.
                    DelStudies(new ArrayList<Entry>(selEntries));
                    break;
                }
                case R.id.MIStudiesBack: {
                    finish();
                    break;
                }
                default: {
                    processed = super.onOptionsItemSelected(item);
                }
            }

        return processed;
    }

    /**
     * The view whose context menu is open; it is set when the menu is built and read when an item
     * is chosen.
     */
    View context = null;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        this.getMenuInflater().inflate(R.menu.studies_c_study, menu);
        context = v;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MIStudySelect: {
                // Replaces the whole selection with just the long-pressed study before saving, so
                // only its issn is stored.
                selEntries = new ArrayList<Entry>(Collections.singletonList(hViewEntry.get(context)));
                SaveSelect();
                break;
            }
            case R.id.MIStudyDel: {
                DelStudies(new ArrayList<Entry>(Collections.singletonList(hViewEntry.get(context))));
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    public void SaveSelect(){
        try {
            // With nothing selected, nothing is saved and the screen stays open. Otherwise the
            // issn values are stored, the model closes its studies and the activity finishes. Any
            // exception is shown in a long toast.
            if (selEntries.size()>0) {
                ArrayList<String> s = new ArrayList<String>();
                for (Entry entry : selEntries) s.add(entry.study.info.issn);
                getSettings().setStudies(s);
                getModel().CloseStudies();
                finish();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "ex " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
    private ImageView FillShowListImg(String path) {
        ImageView img = new ImageView(this);
        img.setMaxWidth(100);
        img.setPadding(5, 5, 5, 5);
        // The logo is scaled to 100 pixels wide; a height of 0 lets Picasso keep the aspect ratio.
        Picasso.with(this).load(new File(path)).resize(100, 0).into(img);
        img.setOnTouchListener(this);
        return img;
    }
    private TextView FillShowListTv(Study study) {
        TextView tv = new TextView(this);
        String res = study.info.category_name + "\n" + study.info.study_name;
        // The text has two lines, category then study name, with an extra first line 'error' when
        // the study info reports an error.
        if(study.info.err) res = "error\n" + res;
        tv.setOnTouchListener(this);
        tv.setTag(study);
        tv.setText(res);
        tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
        tv.setPadding(5, 5, 5, 5);
        // Weight 1 lets the text take the row width left over after the logo.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        tv.setLayoutParams(params);
        return tv;
    }
    private void Fill() {
        // All three indexes are cleared first, so no entry or detector from a previous fill points
        // at views that are gone.
        hViewGesture.clear();
        hStudyEntry.clear();
        hViewEntry.clear();

        ltStudies.removeAllViews();
        if (list_studies.size()==0)  {
            FillEmpty();
        } else {
            FillStudies();
        }
    }
    private void FillEmpty() {
        // onSuccess1 took the info text out of the layout; the help needs it back.
        layout.addView(tvInfo, 0);
        btnSave.setEnabled(false);
        tvInfo.setGravity(Gravity.LEFT);
        tvInfo.setText("Не найдено ни одного занятия в папке:\n" + getModel().settings.getStudiesDir()+
                "\n\n1. Можно скачать занятие, кнопка внизу" +
                "\n\n2. Поменять папку на ту, где хранятся занятия" +
                "\n\n3. Занятие на сайте можно скачать самостоятельно, а потом разжать в указанную папку");
    }
    private void FillStudies() {
        btnSave.setEnabled(true);
        tvInfo.setGravity(Gravity.CENTER);
        // Issn values saved by the last SaveSelect; studies found in this list start selected and
        // highlighted, so the screen reopens with the previous choice.
        ArrayList<String> arr = new ArrayList<String>( Arrays.asList(getSettings().getStudies()));
        for (Study study :list_studies.values() ) {
            TableRow row = new TableRow(this);
            // The logo is read from logo.jpg inside the study's folder.
            ImageView img = FillShowListImg(study.full_dir + "/logo.jpg");
            TextView tv = FillShowListTv(study);
            row.addView(img);
            row.addView(tv);
            ltStudies.addView(row);
            Entry entry = new Entry(row, study, img, tv);
            hStudyEntry.put(study, entry);
            hViewEntry.put(tv, entry);
            hViewEntry.put(img, entry);

            // Both views get the context menu, which the long-press handler opens.
            registerForContextMenu(tv);
            registerForContextMenu(img);
            if (arr.contains(entry.study.info.issn)) {
                selEntries.add(entry);
                SetColor(entry);
            }
        }
        // Called once after all rows are built, so the title and the save button reflect the
        // restored selection.
        SetTitle();
    }

    public void DelStudies(final ArrayList<Entry> sel){
        // Nothing is deleted unless the user confirms; Cancel only closes the dialog.
        new AlertDialog.Builder(this).setMessage("Удалить?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The model's studies are closed before any folder is deleted.
                        getModel().CloseStudies();
                        for (Entry entry :sel ) {
                            // The folder and its cache row go, and the study leaves the list.
                            Util.deleteFile(entry.study.full_dir);
                            getModel().userDb.CacheStudies.Delete(entry.study.full_dir);
                            // Removing the study from the map's values also drops its key, so a
                            // later Fill no longer lists it.
                            list_studies.values().remove(entry.study);
                            WasDel(entry);
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Unselecting first updates the title and the save button; the study then leaves the
     * select-all index, and its row leaves the table.
     */
    private void WasDel(Entry entry) {
        UnSelectStudy(entry);
        hStudyEntry.remove(entry.study);
        ltStudies.removeView(entry.row);
    }

    /**
     * One table row and the study it shows, together with the two views that react to touches.
     */
    class Entry {
        TableRow row;
        Study study;
        ImageView img;
        TextView tv;

        public Entry(TableRow row, Study study, ImageView img, TextView tv) {
            this.row = row;
            this.study = study;
            this.img = img;
            this.tv = tv;

        }
    }

    /**
     * Bound to a single view; turns taps on that view into selection changes.
     */
    class tvStudyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private StudiesActivity activity;
        private View view;

        public tvStudyOnGestureListener(StudiesActivity _activity, View _view) {
            super();
            activity = _activity;
            view = _view;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles once and then saves. With A and B selected, a double tap on an
            // unselected C saves A, B and C, while a double tap on B saves only A.
            SelectStudy(view);
            SaveSelect();
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // This fires only when no second tap follows, so it never doubles the toggle of a
            // double tap.
            SelectStudy(view);
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // The long-pressed study is toggled before its context menu opens, and building that
            // menu records this view as the context view.
            SelectStudy(view);
            activity.openContextMenu(view);

            super.onLongPress(event);
        }


    }
}
