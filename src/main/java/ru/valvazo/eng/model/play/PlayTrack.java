/*
 * Plays a study's media continuously and follows its position. Start2 starts the media at rec and
 * polls Timer every 200 ms, and taskTimer posts each poll to the UI thread. Timer maps the media
 * position to a record and moves to the next global record once the chosen records of a study run
 * out. It skips records that are not chosen and reports each new current record through
 * iRecSelect. Any exception stops playback and shows the stack trace in a dialog.
 */
package ru.valvazo.eng.model.play;

import android.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;

public class PlayTrack extends PlayBase {

    @Override
    public void Start2() {
        // The polling task goes into stask so that Stop cancels it.
        cplay.stask = service.scheduleWithFixedDelay(taskTimer, 10, 200, TimeUnit.MILLISECONDS);
        rec.recs.study.media.Play(rec);
    }

    @Override
    public void Timer() {
        Rec trec;
        try {
            if (rec != null) {
                Study study = rec.recs.study;
                int msec = study.media.GetPosition(Study.FileType.eng);
                trec = study.recs.GetRecByPosition(msec, Study.FileType.eng);
                // No record matches the position. A negative NextVal means no chosen record
                // follows rec in its study, so the media stops and the next global id is started.
                if (trec == null && rec != null) {
                    int next_num = rec.getStudyProps().chosen.NextVal(rec.Num);
                    if (next_num < 0) {
                        study.media.StopAll();
                        int gid = model.recsGlobal.GetGID(rec);
                        trec = model.recsGlobal.GetRec(gid + 1);
                        // Wraps to global id 1 after the last record, and stops playback when even
                        // that is null.
                        if (trec == null) trec = model.recsGlobal.GetRec(1);
                        if (trec == null) cplay.Stop();
                        else
                            trec.recs.study.media.Play(trec);
                    }
                }
                if (trec != null && trec != rec) {
                    // The record reached is not among the chosen ones, so the code jumps to the
                    // chosen number after the previous record and restarts the media there. A
                    // next_num of 0 or less leaves trec as found.
                    if (rec != null && !trec.getStudyProps().chosen.Contains(trec.Num)) {
                        int next_num = trec.getStudyProps().chosen.NextVal(rec.Num);
                        if (next_num > 0) {
                            trec = trec.recs.study.recs.GetRecByNum(next_num);
                            trec.recs.study.media.Play(trec);
                        }
                    }
                    // Updating rec means the next poll compares against the record just reported,
                    // so each change is announced once.
                    rec = trec;
                    iRecSelect.IRecSelected(rec, null, null);
                }
            }
        } catch (Exception ex) {
            // выбросить окошко
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            // сообщить
            cplay.Stop();
            new AlertDialog.Builder(iRecSelect.getActivity()).setMessage(exceptionAsString).setPositiveButton("ok", null).show();
        }
    }


}
