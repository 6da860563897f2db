/*
 * Runs a job off the UI thread behind a progress dialog, and sends status text from any thread to
 * that dialog. onPreExecute opens the dialog and stores the task in the static baseBg, so the
 * static publish helpers can reach it from code that holds no reference to it. doInBackground
 * calls back(), inside a user-database transaction when one was requested, and turns any exception
 * into the error string. Afterwards onPostExecute runs two phases, and each picks its success or
 * fatal-error hook by whether error is null; onClick can run the same phases one per call.
 */
package ru.valvazo.eng.view.bg;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.base.ProgressDlg;

public class BaseBg extends AsyncTask<Void, String, Void> {

    /**
     * When true, error gets the full stack trace text; when false, it gets only the exception's
     * toString().
     */
    public static boolean FULL_STACK = true;

    /**
     * Set in onPreExecute and cleared in onPostExecuteSelect2; while it is null, the static
     * publish helpers drop their messages.
     */
    public static BaseBg baseBg = null;

    public static String INFO = "Info", PROGRESS = "Progress", CLEAR = "Clear";

    private ProgressDlg dlg;
    /**
     * Milliseconds of the last INFO message or click; the dialog is told how many seconds have
     * passed since then.
     */
    private long ticks = 0;

    public String error = null;

    private String title = "";
    private boolean needTransaction = false;

    public Thread thread = null;

    public BaseActivity activity;

    /**
     * Counts onClick calls: the first runs phase one, the second runs phase two, and later calls
     * run neither.
     */
    int step_click = 0;

    public BaseBg(BaseActivity _activity, boolean _needTransaction, String _title) {
        activity = _activity;
        needTransaction = _needTransaction;
        title = _title;
    }

    private static boolean ThreadUI() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * On the main thread the update is applied at once; from any other thread publishProgress
     * queues it for the main thread, because the dialog may only be touched there.
     */
    private static void publishProgressBase(String... values) {
        if(baseBg != null) {
            if (ThreadUI()) {
                baseBg.onProgressUpdate(values);
            } else {
                baseBg.publishProgress(values);
            }
        }
    }

    public static void publishProgressBaseBg(String val)
    {
        publishProgressBase(INFO, val);
    }

    public static void publishProgressBaseBgProgress(String val) {
        publishProgressBase(PROGRESS, val);
    }

    public static void publishProgressBaseBgClear(){
        publishProgressBase(CLEAR, "");
    }

    /**
     * Converts byte counts to megabytes with two decimals; for example, ready 1572864 and all
     * 3145728 show as 1.50 and 3.00.
     */
    public static void publishProgressBaseBgD(String name, int ready, int all){
        int mega = 1024 * 1024;
        publishProgressBaseBgProgress(String.format("%s - скачено %.2f из %.2f МБ", name, (float) ready / mega, (float) all / mega));
    }

    public static void publishProgressBaseBgW(int a_i, int a_list_words_size, String txt) {
        publishProgressBaseBgProgress(String.format("%d из %d %s", a_i, a_list_words_size, txt));
    }

    public void back() throws Exception {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            thread = Thread.currentThread();
            // setTransactionSuccessful is reached only when back() returns without throwing, and
            // endTransaction in finally runs either way.
            if (needTransaction) Model.model.userDb.mDataBase.beginTransaction();
            back();
            if (needTransaction) Model.model.userDb.mDataBase.setTransactionSuccessful();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String s = sw.toString();
            error = FULL_STACK ? s : ex.toString();
            return null;
        } finally {
            if (needTransaction) Model.model.userDb.mDataBase.endTransaction();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Phase two clears baseBg, so this message and the one from phase one reach the dialog
        // only because they are sent before it.
        publishProgressBaseBg("onPostExecute0: " + error);
        onPostExecuteSelect1();
        onPostExecuteSelect2();
    }

    public void onPostExecuteSelect1() {
        try {
            if (error == null) {
                onSuccess1();
            } else {
                onFatalError1();
            }
            publishProgressBaseBg("onPostExecute1: " + error);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String s = sw.toString();
            error = FULL_STACK ? s : ex.toString();
            // A success hook that throws is treated as fatal, and the error hook runs with the
            // captured trace.
            onFatalError1();
        }
    }

    public void onPostExecuteSelect2() {
        try {
            // Cleared before the hooks run, so any message they publish is dropped.
            baseBg = null;
            // The activity may have saved its state by now (the user left it); a plain dismiss
            // would then throw.
            dlg.dismissAllowingStateLoss();
            if (error == null) {
                onSuccess2();
            } else {
                onFatalError2();
            }
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String s = sw.toString();
            error = FULL_STACK ? s : ex.toString();
            onFatalError2();
        }
    }

    public void onFatalError1() {
    }

    public void onSuccess1() {
    }

    public void onFatalError2() {
    }

    public void onSuccess2() {
    }

    public void onClick(){
        ticks = System.currentTimeMillis();
        if(step_click == 0)
            onPostExecuteSelect1();
        if(step_click == 1)
            onPostExecuteSelect2();
        step_click++;
    }

    @Override
    protected void onPreExecute() {
        dlg = ProgressDlg.Start(activity, this, title);
        baseBg = this;
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // values[0] is the tag and values[1] the text. An INFO arriving 2500 ms after the previous
        // one shows 2.5 s and restarts the clock, while PROGRESS and CLEAR leave the clock
        // running.
        if(values[0].equals(INFO)){
            long new_ticks = System.currentTimeMillis();
            float diff = (new_ticks - ticks) / 1000f;
            dlg.publishProgressDlgInfo(values[1], diff);
            ticks = new_ticks;
        }

        if(values[0].equals(PROGRESS)){
            float diff = (System.currentTimeMillis() - ticks) / 1000f;
            dlg.publishProgressDlgProgress(values[1], diff);
        }

        if(values[0].equals(CLEAR)){
            float diff = (System.currentTimeMillis() - ticks) / 1000f;
            dlg.publishProgressDlgClear(values[1], diff);
        }

    }

}
