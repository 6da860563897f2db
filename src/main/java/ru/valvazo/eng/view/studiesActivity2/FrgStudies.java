/*
 * Shows the study folders found on disk as table rows, each with a logo and a category/name label.
 * Taps select or deselect rows, and every change is mirrored into the playlists fragment of
 * StudiesActivity2. Refresh loads the folder map in the background, and Fill then rebuilds the
 * rows and the lookup maps from it. The selection lives in selEntries and is reflected in row
 * colours, the activity title and both save buttons. SetTitle, and every select path, reads
 * activity.frgPlaylists, so that fragment must be set up with a chosen playlist first.
 */
package ru.valvazo.eng.view.studiesActivity2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.db.TCacheStudy;
import ru.valvazo.eng.model.db.TPlaylist;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;
import ru.valvazo.eng.view.dialog.InfoDialog;

public class FrgStudies extends FrgBase {
    TextView tvInfo ;
    LinearLayout layout ;
    TableLayout ltStudies ;
    Button btnSave, btnWeb ;
    /**
     * Selected rows, in the order they were picked; GetStudies returns their issn values in this
     * same order. Double tap and the context "select" item replace the whole list before calling
     * activity.SaveSelect.
     */
    public ArrayList<Entry> selEntries = new ArrayList<>();
    /**
     * Studies read from disk; SelectPlaylist looks them up by issn string, and the TreeMap
     * ordering decides the row order in FillStudies.
     */
    TreeMap<String, TCacheStudy> list_studies = new TreeMap<>();
    /**
     * One entry per study, used by select all, deselect all and playlist selection; Hashtable
     * rejects null keys and values.
     */
    Hashtable<TCacheStudy, Entry> hStudyEntry = new Hashtable<>();
    /**
     * Both the logo and the label of a row map to the same Entry, so a touch on either one acts on
     * that row.
     */
    Hashtable<View, Entry> hViewEntry = new Hashtable<>();
    HashMap<View, GestureDetector> hViewGesture = new HashMap<View, GestureDetector>();

    private String m_chosenDir = "/";
    private boolean m_newFolderEnabled = false;
    StudiesActivity2 activity = null;
    /**
     * View the last context menu was opened on; onContextItemSelected resolves the row through
     * hViewEntry with it.
     */
    View context = null;

    public void Init(StudiesActivity2 activity) {
        this.activity = activity ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_studies2_studies, container, false);

        tvInfo = (TextView) rootView.findViewById(R.id.tvInfo) ;
        btnSave = (Button) rootView.findViewById(R.id.btnSave) ;
        btnWeb = (Button) rootView.findViewById(R.id.btnWeb) ;
        layout = (LinearLayout) rootView.findViewById(R.id.layout) ;

        ltStudies = (TableLayout) rootView.findViewById(R.id.layoutStudies) ;

        setHasOptionsMenu(true);

        Refresh() ;

        return rootView ;
    }

    public ArrayList<String> GetStudies(){
        ArrayList<String> s = new ArrayList<>() ;
        for(Entry entry: selEntries)
            s.add(entry.study.f_issn);
        return s ;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after a rotation is not made by the pager adapter, so it joins the
        // activity here.
        Init((StudiesActivity2) getActivity());
        activity.frgStudies = this;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh clears this flag, so the list reloads only after the model has marked it as
        // changed.
        if(getModel().studies_list_updated){
            Refresh();
        }
    }

    /**
     * Обновление
     */
    protected void Refresh() {

        // Old rows and the old selection are dropped before loading, so nothing stale stays
        // selectable while the task runs.
        tvInfo.setText("");

        ltStudies.removeAllViews();
        selEntries.clear();
        getModel().studies_list_updated = false;

        // back() only fills list_studies; Fill runs from onSuccess1, and a fatal error leaves the
        // table empty with the error shown in tvInfo.
        new BaseBg((BaseActivity) getActivity(), false, "Получение списка") {

            @Override
            public void onFatalError1() {
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText("Не удалось загрузить список занятий, error: " + error);

            }

            @Override
            public void onSuccess1() {
                tvInfo.setVisibility(View.GONE);
                Fill();

            }

            @Override
            public void back() throws Exception {

                publishProgressBaseBg("Загрузка существующих занятий");
                list_studies = getModel().getDirStudies();


                publishProgressBaseBg("Заполнение");

                publishProgressBaseBg("");


            }
        }.execute();

    }

    /**
     * перехват касаний
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Detectors are created lazily and only for views registered in hViewEntry; any other
        // view's events are swallowed and ignored.
        GestureDetector gestureDetector = hViewGesture.get(view);

        if (gestureDetector == null && hViewEntry.get(view) != null) {
            gestureDetector = new GestureDetector(getActivity(), new tvStudyOnGestureListener((BaseActivity) getActivity(), view));
            hViewGesture.put(view, gestureDetector);
        }

        if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);

        // Returning true claims the whole touch sequence, which the detector needs to see the
        // later events of a tap, double tap or long press.
        return true;
    }

    class tvStudyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private BaseActivity baseActivity;
        private View view;

        public tvStudyOnGestureListener(BaseActivity baseActivity, View view) {
            this.baseActivity = baseActivity;
            this.view = view;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Replaces the selection with this one row without recolouring rows or notifying the
            // playlists fragment, then hands it to the activity.
            selEntries = new ArrayList<>(Collections.singletonList(hViewEntry.get(view)));
            activity.SaveSelect();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            SelectStudy(view, false);

            return super.onSingleTapConfirmed(e);
        }


        @Override
        public void onLongPress(MotionEvent e) {
            // A long press only adds the row, never toggles it off, so the row the menu acts on
            // stays selected.
            SeSelectStudy(hViewEntry.get(view), false);

            baseActivity.openContextMenu(view);
            super.onLongPress(e);
        }
    }

    /**
     * The row colour follows membership in selEntries, so call this after every add or remove.
     */
    private void SetColor(Entry entry) {
        if (selEntries.contains(entry))
            entry.row.setBackgroundColor(Const.colorActive);
        else
            entry.row.setBackgroundColor(Const.colorTransparent);
    }

    public void SelectStudy(View v, boolean from_playlist) {
        Entry entry = hViewEntry.get(v);
        SelectStudy(entry, from_playlist);
    }

    /**
     * Toggles: a selected row is deselected, any other row is selected.
     */
    public void SelectStudy(Entry entry, boolean from_playlist) {

        if (selEntries.contains(entry)) UnSelectStudy(entry, from_playlist);
        else SeSelectStudy(entry, from_playlist);
    }


    /**
     * from_playlist is true when the change comes from the playlists fragment, so it is not sent
     * back there a second time.
     */
    public void UnSelectStudy(Entry entry, boolean from_playlist) {
        if (selEntries.contains(entry)) {

            selEntries.remove(entry);
            SetColor(entry);

            SetTitle();

            if (!from_playlist)
                activity.frgPlaylists.RemoveStudy(entry.study.f_issn);


        }
    }

    /**
     * Mirror of UnSelectStudy: it adds the row at most once and forwards the issn to the playlists
     * fragment unless the call came from it.
     */
    public void SeSelectStudy(Entry entry, boolean from_playlist) {
        if (!selEntries.contains(entry)) {

            selEntries.add(entry);
            SetColor(entry);

            SetTitle();
            if (!from_playlist)
                activity.frgPlaylists.AddStudy(entry.study.f_issn);

        }
    }


    /**
     * For example, a playlist named "Morning" with 3 selected rows gives the title "Morning: 3";
     * both save buttons are disabled while the count is 0.
     */
    public void SetTitle() {
        activity.setTitle(activity.frgPlaylists.selEntry.playlist.f_name + ": " + selEntries.size());
        btnSave.setEnabled(selEntries.size() > 0);
        activity.frgPlaylists.btnSave.setEnabled(selEntries.size() > 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.studies2_f_studies, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.MIStudiesSelectAll:
                // Iteration order of a Hashtable is unspecified, so rows reach the playlist in no
                // fixed order.
                for (Entry entry : hStudyEntry.values())
                    SeSelectStudy(entry, false);
                break;
            case R.id.MIStudiesUnselectAll:
                for (Entry entry : hStudyEntry.values())
                    UnSelectStudy(entry, false);
                break;
            case R.id.MIStudiesDel:

                // A copy is passed because WasDel removes entries from selEntries while the dialog
                // loops over the list.
                DelStudies(new ArrayList<>(selEntries));

                break;

            case R.id.MIPlaylistCreate:
                // create playlist
                {

                    // The new playlist is built from GetStudies, then the playlists list is
                    // reloaded and the new name is selected in it.
                    final EditText txtName = new EditText(getActivity());
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Название")
                            .setView(txtName)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    String Name = txtName.getText().toString();

                                    new TPlaylist(Name, GetStudies());

                                    dialog.dismiss();
                                    activity.frgPlaylists.Refresh();
                                    activity.frgPlaylists.SelectPlaylist(Name);

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;

            default:
                ret = false;
        }
        return ret;
    }

    /**
     * ContextMenu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        activity.getMenuInflater().inflate(R.menu.studies2_c_study, menu);

        context = v;


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MIStudyInfo:
                // Study is loaded from the row's folder path only to read its license text for the
                // info dialog.
                Study study = new Study(hViewEntry.get(context).study.f_path, true, getModel());


                InfoDialog.ShowInfo(activity, study.info.license, "Нет информации");


                return true;
            case R.id.MIStudySelect:
                // Same shortcut as double tap: this row alone becomes the selection and is saved
                // at once.
                selEntries = new ArrayList<>(Collections.singletonList(hViewEntry.get(context)));
                activity.SaveSelect();

                return true;
            case R.id.MIStudyDel:

                DelStudies(new ArrayList<>(Collections.singletonList(hViewEntry.get(context))));

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * resize(100, 0) lets Picasso scale the logo to 100 px wide, with the height kept in
     * proportion.
     */
    private ImageView FillShowListImg(String path) {
        ImageView img = new ImageView(getActivity());
        img.setMaxWidth(100);
        img.setPadding(5, 5, 5, 5);
        Picasso.with(getActivity()).load(new File(path)).resize(100, 0).into(img);
        // Routed to this fragment's onTouch, which looks the view up in hViewEntry.
        img.setOnTouchListener(this);
        return img;
    }

    private TextView FillShowListTv(TCacheStudy study) {
        TextView tv = new TextView(getActivity());
        // A study flagged f_err gets a leading line, e.g. "error\nGrammar\nLesson 1".
        String res = study.f_category_name + "\n" + study.f_study_name;
        if (study.f_err)
            res = "error\n" + res;

        tv.setOnTouchListener(this);

        tv.setTag(study);

        tv.setText(res);
        tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);

        tv.setPadding(5, 5, 5, 5);

        // Weight 1 lets the label take all the row width that the logo leaves.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        tv.setLayoutParams(params);

        return tv;
    }

    private void Fill() {

        // Detectors and maps belong to the previous set of views, so all of them are cleared
        // before new rows are made.
        hViewGesture.clear();

        hStudyEntry.clear();
        hViewEntry.clear();

        ltStudies.removeAllViews();

        if(list_studies.size() == 0) FillEmpty();
        else FillStudies();
    }

    private void FillEmpty() {
        tvInfo.setVisibility(View.VISIBLE);
        btnSave.setEnabled(false);
        activity.frgPlaylists.btnSave.setEnabled(false);
        tvInfo.setGravity(Gravity.LEFT);
        tvInfo.setText("Не найдено ни одного занятия в папке:\n" + getModel().settings.getStudiesDir() +
                "\n\n1. Можно скачать занятие, кнопка внизу\n" +
                "\n2. Поменять папку на ту, где хранятся занятия\n" +
                "\n3. Занятие на сайте можно скачать самостоятельно, а потом разжать в указанную папку" );
    }

    private void FillStudies() {
        btnSave.setEnabled(true);
        activity.frgPlaylists.btnSave.setEnabled(true);
        tvInfo.setGravity(Gravity.CENTER);


        // Issn values saved in settings; rows whose issn appears here start selected, coloured
        // directly without notifying the playlists fragment.
        ArrayList<String> arr = new ArrayList<>(Arrays.asList(getSettings().getStudies()));
        Entry entry ;
        for (TCacheStudy study : list_studies.values()) {
            TableRow row = new TableRow(getActivity());

            ImageView img = FillShowListImg(study.f_path + "/logo.jpg");
            TextView tv = FillShowListTv(study);

            row.addView(img);
            row.addView(tv);

            ltStudies.addView(row);

            entry = new Entry(row, study, img, tv);
            hStudyEntry.put(study, entry);
            hViewEntry.put(tv, entry);
            hViewEntry.put(img, entry);

            registerForContextMenu(tv);
            registerForContextMenu(img);

            if(arr.contains(entry.study.f_issn)) {
                selEntries.add(entry);
                SetColor(entry);
            }
        }

        // Called once after the loop, so the title and buttons reflect the final count.
        SetTitle();
    }

    public void SelectPlaylist(TPlaylist playlist) {
        // Iterates over a copy because UnSelectStudy removes from selEntries; from_playlist is
        // true so the playlists fragment is not echoed.
        for (Entry entry : new ArrayList<>(selEntries))
           UnSelectStudy(entry, true);

        Entry entry ;
        for(String issn : playlist.studies){
            TCacheStudy study = list_studies.get(issn);
            // Playlist entries with no matching study on disk are skipped.
            if(study != null) {
                entry = hStudyEntry.get(study);
                SeSelectStudy(entry, true);
            }
        }
    }


    /**
     * Ties one table row to its study and to the two views that receive touches and context menus.
     */
    public class Entry {
        public TableRow row;
        public TCacheStudy study;
        public ImageView img;
        public TextView tv;

        public Entry(TableRow row, TCacheStudy study, ImageView img, TextView tv) {
            this.row = row;
            this.study = study;
            this.img = img;
            this.tv = tv;
        }
    }

    public void DelStudies(final ArrayList<Entry> sel) {

        new AlertDialog.Builder(getActivity())
                .setMessage("Удалить?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Studies are closed in the model before any folder is deleted.
                        getModel().CloseStudies();

                        for (Entry entry : sel) {
                            getModel().DelStudy(entry.study);
                            WasDel(entry);
                        }

                        dialog.cancel();

                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                }).show();


    }


    private void WasDel(Entry entry) {
        // Passing false also removes the study from the playlists fragment's selection.
        UnSelectStudy(entry, false);
        hStudyEntry.remove(entry.study);
        // Removing through values() drops the map entry that holds this study. hViewEntry keeps
        // its views until the next Fill.
        list_studies.values().remove(entry.study);
        ltStudies.removeView(entry.row);
    }
}
