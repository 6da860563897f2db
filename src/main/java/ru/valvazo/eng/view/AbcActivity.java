/*
 * Shows counts for the general and the personal dictionary, together with each one's last update
 * date. onCreate and the two update buttons each run a BaseBg whose back() does the work and whose
 * onSuccess1 writes the counts into the views. CalcValues fills the five count fields and
 * SetValues reads them, so the views show zeros until a count has finished. The update buttons
 * store the update date before they recount, and any failure shows its error in a dialog.
 */
package ru.valvazo.eng.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvazo.eng.R;
import ru.valvazo.eng.Util;
import ru.valvazo.eng.model.UserDb;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;

public class AbcActivity extends BaseActivity {


    /**
     * Filled by CalcValues and read by SetValues; they stay at zero until the first count
     * finishes.
     */
    int cntAbcAll = 0;
    int cntAbcBase = 0;
    int cntMyAbcAll = 0;
    int cntMyAbcKnown = 0;
    int cntMyAbcUnknown = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.abc, menu);
        return true;
    }

    // возврат обратно
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean ret;
        // Only the back item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.MIAbcBack:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc);
        // Counting happens only in back(), and the views are written only in onSuccess1, after the
        // counts exist.
        new BaseBg(this, false, "Подсчет") {
            public void onFatalError2() {
                new AlertDialog.Builder(activity).setMessage(error).setPositiveButton("ok", null).show();
            }

            public void onSuccess1() {
                AbcActivity.this.SetValues();
            }

            public void back() throws Exception {
                publishProgressBaseBg("Подсчет");
                AbcActivity.this.CalcValues();
                publishProgressBaseBg("");
            }
        }.execute();
    }

    /**
     * Reads five counts from the user database: total and base entries of the general dictionary,
     * then total, known and unknown entries of the personal one.
     */
    private void CalcValues() {
        UserDb userDb = getModel().userDb;
        cntAbcAll = userDb.AbcTrFam.CntDicAll();
        cntAbcBase = userDb.AbcTrFam.CntDicBase();
        // теперь мой ABC
        cntMyAbcAll = userDb.MyAbc.CntMyDicAll();
        cntMyAbcKnown = userDb.MyAbc.CntMyDicKnown();
        cntMyAbcUnknown = userDb.MyAbc.CntMyDicUnknown();
    }

    /**
     * Writes each count as decimal text, and both update dates as formatted by Util from settings.
     */
    private void SetValues() {
        ((TextView) findViewById(R.id.valueDicAll)).setText(Integer.toString(cntAbcAll));
        ((TextView) findViewById(R.id.valueDicBase)).setText(Integer.toString(cntAbcBase));
        ((TextView) findViewById(R.id.valueDicUpdate)).setText(Util.FormatDateYYYYMMDD(getModel().settings.getAbcUpdateDate()));

        ((TextView) findViewById(R.id.valueMyDicAll)).setText(Integer.toString(cntMyAbcAll));
        ((TextView) findViewById(R.id.valueMyDicKnown)).setText(Integer.toString(cntMyAbcKnown));
        ((TextView) findViewById(R.id.valueMyDicUnknown)).setText(Integer.toString(cntMyAbcUnknown));
        ((TextView) findViewById(R.id.valueMyDicUpdate)).setText(Util.FormatDateYYYYMMDD(getModel().settings.getMyAbcUpdateDate()));
    }

    public void onBtnDicUpdate(View v) {
        new BaseBg(this, true, "Загрузка с сайта") {
            public void onFatalError2() {
                new AlertDialog.Builder(activity).setMessage(error).setPositiveButton("ok", null).show();
            }

            public void onSuccess1() {
                AbcActivity.this.SetValues();
                Toast.makeText(AbcActivity.this, "обновлено", Toast.LENGTH_LONG).show();
            }


            public void back() throws Exception {
                publishProgressBaseBg("Загрузка");
                // Downloads first, then stores the date, then recounts. If DownloadAbc throws, the
                // date is not stored and the counts stay as they were.
                AbcActivity.this.getModel().abc.DownloadAbc();
                publishProgressBaseBg("Подсчет");
                AbcActivity.this.getModel().settings.setAbcUpdateDate();
                AbcActivity.this.CalcValues();
                publishProgressBaseBg("");
            }
        }.execute();

    }

    public void onBtnMyDicUpdate(View v) {
        // Syncing needs both a login and a password. If either is empty, a dialog is shown and no
        // task starts.
        if (getModel().settings.getLogin().equals("") || getModel().settings.getPass().equals("")) {
            new AlertDialog.Builder(this).setMessage("Нет логина или пароля").setPositiveButton("OK", null).show();
            return;
        }
        new BaseBg(this, true, "Загрузка с сайта") {
            public void onFatalError2() {
                new AlertDialog.Builder(activity).setMessage(error).setPositiveButton("ok", null).show();
            }

            public void onSuccess1() {
                AbcActivity.this.SetValues();
                Toast.makeText(AbcActivity.this, "обновлено", Toast.LENGTH_LONG).show();
            }


            public void back() throws Exception {
                publishProgressBaseBg("Загрузка");
                // Uses the same order as the general update: sync, then store the date, then
                // recount, so the date changes only after a sync that succeeds.
                AbcActivity.this.getModel().abc.SyncMyAbc();
                publishProgressBaseBg("Подсчет");
                AbcActivity.this.getModel().settings.setMyAbcUpdateDate();
                AbcActivity.this.CalcValues();
                publishProgressBaseBg("");
            }
        }.execute();

    }
}
