/*
 * Lists the user's playlists as table rows, each showing a playlist's name and its number of
 * studies, and keeps one row selected. onCreate attaches the fragment to its StudiesActivity2;
 * onCreateView builds the views; Refresh loads the playlists from the user database; and Fill
 * rebuilds the rows, marking the one named in settings. Touches on a cell go through a per-view
 * gesture detector that selects, saves or opens the context menu, and selection changes are passed
 * on to the studies fragment. AddStudy and RemoveStudy change the selected playlist in memory, and
 * deletion goes through a confirmation dialog.
 */
package ru.valvazo.eng.view.studiesActivity2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.model.db.CPlaylist;
import ru.valvazo.eng.model.db.TPlaylist;
import ru.valvazo.eng.view.Const;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.base.BaseActivity;

public class FrgPlaylists extends FrgBase {

    LinearLayout layout;
    public Button btnSave;
    TableLayout ltPlaylists;
    /**
     * Keyed by playlist name, so rows appear in name order; if two loaded playlists share a name,
     * the later one replaces the earlier.
     */
    TreeMap<String, TPlaylist> list_playlists = new TreeMap<>();

    /**
     * The highlighted row; it stays null when no row matches the playlist saved in settings.
     */
    public Entry selEntry = null;
    /**
     * The row named CPlaylist.DEFAULT; it cannot be deleted, and selection falls back to it after
     * a delete.
     */
    public Entry defaultEntry = null;

    Hashtable<TPlaylist, Entry> hPlaylistEntry = new Hashtable<>();
    /**
     * Both cells of a row map to the same Entry, so a touch on either one selects that row.
     */
    Hashtable<View, Entry> hViewEntry = new Hashtable<>();
    /**
     * Detectors are created on the first touch of each cell and dropped whenever Fill rebuilds the
     * rows.
     */
    HashMap<View, GestureDetector> hViewGesture = new HashMap<View, GestureDetector>();

    StudiesActivity2 activity = null;
    /**
     * The cell on which the context menu was last opened.
     */
    View context = null;

    public void Init(StudiesActivity2 _activity) {
        activity = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_studies2_playlists, container, false);

        btnSave = rootView.findViewById(R.id.btnSave);
        layout = rootView.findViewById(R.id.layout);
        ltPlaylists = rootView.findViewById(R.id.layoutPlaylists);

        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        // Must run after the lookups above, because Fill writes to ltPlaylists and btnSave.
        Refresh();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after a rotation is not made by the pager adapter, so it joins the
        // activity here.
        Init((StudiesActivity2) getActivity());
        activity.frgPlaylists = this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads every playlist from the database and clears the selection; Fill then restores the
     * selection from settings.
     */
    protected void Refresh(){
        ltPlaylists.removeAllViews();
        selEntry = null;
        list_playlists.clear();
        for(TPlaylist playlist:getModel().userDb.Playlist.LoadAll()) list_playlists.put(playlist.f_name, playlist);
        Fill();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //---------------------- Gestures
        GestureDetector gd = hViewGesture.get(v);
        // Only table cells get a detector; touches on other views are consumed without effect.
        if(gd == null && hViewEntry.get(v) != null){
            gd = new GestureDetector(getActivity(), new tvPlaylistOnGestureListener((BaseActivity) getActivity(), v));
            hViewGesture.put(v, gd);
        }
        if (gd != null) gd.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view, which the
        // detector needs in order to recognise double taps and long presses.
        return true;
    }

    private void SetColor(Entry entry){
        if(selEntry == entry){
            entry.row.setBackgroundColor(Const.colorActive);
        } else {
            entry.row.setBackgroundColor(Const.colorTransparent);
        }
    }

    public void SelectPlaylist(String namePlayList){
        // Does nothing when the name is unknown or has no row.
        if(list_playlists.containsKey(namePlayList)){
            TPlaylist pl = list_playlists.get(namePlayList);
            if(hPlaylistEntry.containsKey(pl)){
                SelectPlaylist(hPlaylistEntry.get(pl));
            }
        }
    }

    public void SelectPlaylist(View v){
        Entry entry = hViewEntry.get(v);
        SelectPlaylist(entry);
    }

    /**
     * Works only on a change, so selecting the current row again does not recolour it or notify
     * the studies fragment.
     */
    public void SelectPlaylist(Entry entry){
        Entry oldEntry = selEntry;
        selEntry = entry;
        if(selEntry != oldEntry){
            // oldEntry is null when the saved playlist matched no row.
            if(oldEntry != null) SetColor(oldEntry);
            SetColor(selEntry);
            activity.frgStudies.SelectPlaylist(selEntry.playlist);
        }
    }

    public void AddStudy(String issn){
        // Requires a selected row; the count cell then shows studies.size(), so 4 studies plus one
        // shows "5".
        selEntry.playlist.studies.add(issn);
        selEntry.tvCnt.setText(Integer.toString(selEntry.playlist.studies.size()));
    }

    public void RemoveStudy(String issn){
        selEntry.playlist.studies.remove(issn);
        selEntry.tvCnt.setText(Integer.toString(selEntry.playlist.studies.size()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.studies2_f_playlists, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean flag = false;
        switch (id) {
            case R.id.MIPlaylistDel:
                DelPlaylist();
                flag = true;
                break;
        }

        // Any item other than delete returns false, which leaves it to other handlers.
        return flag;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity.getMenuInflater().inflate(R.menu.studies2_c_playlist, menu);
        // Stored so the long-pressed cell is known when the menu item is chosen.
        context = v;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MIPlaylistSelect:
                activity.SaveSelect();
                break;
            case R.id.MIPlaylistDel:
                DelPlaylist();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * A single tap selects the row, a double tap selects it and saves the choice, and a long press
     * selects it and opens its context menu.
     */
    class tvPlaylistOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private BaseActivity baseActivity;
        private View view;

        public tvPlaylistOnGestureListener(BaseActivity _baseActivity, View _view) {
            baseActivity = _baseActivity;
            view = _view;
        }

        public boolean onDoubleTap(MotionEvent e) {
            SelectPlaylist(view);
            activity.SaveSelect();
            return super.onDoubleTap(e);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            SelectPlaylist(view);
            return super.onSingleTapConfirmed(e);
        }

        public void onLongPress(MotionEvent e) {
            SelectPlaylist(view);
            baseActivity.openContextMenu(view);
            super.onLongPress(e);
        }

    }

    private TextView CreateTvName(TPlaylist playlist){
        TextView tv = new TextView(getActivity());

        String res = playlist.f_name;

        tv.setOnTouchListener(this);
        tv.setTag(playlist);
        tv.setText(res);

        tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        tv.setPadding(5, 5, 5, 5);

        // Both cells get weight 1.0, so the name and the count share the row's width equally.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

        tv.setLayoutParams(params);
        return tv;
    }

    private TextView CreateTvCnt(TPlaylist playlist){
        TextView tv = new TextView(getActivity());

        String res = Integer.toString(playlist.studies.size());

        tv.setOnTouchListener(this);
        tv.setTag(playlist);
        tv.setText(res);

        tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        tv.setPadding(5, 5, 5, 5);

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Holds one row together with its playlist and its two cells, so the count cell can be updated
     * without searching the table.
     */
    public class Entry{

        public TableRow row;
        public TPlaylist playlist;
        public TextView tvName;
        public TextView tvCnt;

        public Entry (TableRow _row, TPlaylist _playlist, TextView _tvName, TextView _tvCnt){
            row = _row;
            playlist = _playlist;
            tvName = _tvName;
            tvCnt = _tvCnt;
        }

    }

    /**
     * The maps are cleared first, so views from the previous build no longer map to entries.
     */
    private void Fill(){

        hViewGesture.clear();
        hPlaylistEntry.clear();
        hViewEntry.clear();

        ltPlaylists.removeAllViews();

        btnSave.setEnabled(true);

        for (TPlaylist playlist : list_playlists.values()) {
            TableRow row = new TableRow(getActivity());

            TextView tvName = CreateTvName(playlist);
            TextView tvCnt = CreateTvCnt(playlist);

            row.addView(tvName);
            row.addView(tvCnt);

            ltPlaylists.addView(row);

            Entry entry = new Entry(row, playlist, tvName, tvCnt);
            if(playlist.f_name.equals(CPlaylist.DEFAULT)) defaultEntry = entry;
            hPlaylistEntry.put(playlist, entry);
            hViewEntry.put(tvName, entry);
            hViewEntry.put(tvCnt, entry);

            registerForContextMenu(tvName);
            registerForContextMenu(tvCnt);

            // The selection is set directly rather than through SelectPlaylist, so the studies
            // fragment is not notified while the rows are built.
            if(getSettings().getPlaylist().equals(playlist.f_name)){
                selEntry = entry;
                SetColor(selEntry);
            }
        }

    }

    /**
     * The default row is guarded, and any other row gets a confirmation. selEntry is read when
     * "ok" is pressed, not when the dialog opens.
     */
    public void DelPlaylist(){
        if(selEntry == defaultEntry){
            new AlertDialog.Builder(getActivity())
                    .setMessage("Нельзя удалить плейлист по умолчанию")
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }else{
            new AlertDialog.Builder(getActivity()).setMessage("Удалить?")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WasDel(selEntry);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    private void WasDel(Entry entry){
        // Selection moves to the default playlist first, so the removed row is never the selected
        // one; the setting follows when it held the removed playlist.
        SelectPlaylist(defaultEntry.tvName);
        if(getSettings().getPlaylist().equals(entry.playlist.f_name)) getSettings().setPlaylist(CPlaylist.DEFAULT);
        // The database row is deleted by name, and then the entry and its table row are removed
        // from the view.
        getModel().userDb.Playlist.Delete(entry.playlist.f_name);
        hPlaylistEntry.remove(entry.playlist);
        ltPlaylists.removeView(entry.row);
    }

}
