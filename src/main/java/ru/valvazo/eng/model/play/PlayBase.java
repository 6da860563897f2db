/*
 * Runs playback one record at a time. Start picks the record and the repeat count, and Start2
 * schedules taskPlay at once. taskPlay posts taskPlayUI to the UI thread, which selects, announces
 * and plays a record, and Play hands taskStop to rec.Play. When taskStop runs, it schedules the
 * next taskPlay after the configured pause. Subclasses override ChangeRec to choose the next
 * record, or replace single steps; Timer is an empty hook for polled modes, and rec and repeat are
 * shared by all steps.
 */
package ru.valvazo.eng.model.play;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.types.IRecSelect;
import ru.valvazo.eng.view.MyApplication;

public class PlayBase {
    protected CPlay cplay;
    protected Model model;
    protected IRecSelect iRecSelect;
    protected ScheduledExecutorService service;
    protected Rec rec = null;

    /**
     * Plays left for the current record. SelectRec decrements it and refills it from settings once
     * it reaches zero.
     */
    protected int repeat = 0;
    protected boolean wait = false;

    /**
     * Any exception stops playback, and nothing schedules a next step from this run.
     */
    protected Runnable taskPlayUI = new Runnable() {
        public void run() {
            try {
                SelectRec();
                ISelected();
                Play();
            } catch (Exception ex) {
                cplay.Stop();
            }
        }
    };

    protected TimerTask taskPlay = new TimerTask() {
        @Override
        public void run() {
            // taskPlay runs on the scheduler thread, so the steps that touch the UI are posted to
            // the main activity.
            MyApplication.mainActivity.runOnUiThread(taskPlayUI);
        }
    };

    protected TimerTask taskStop = new TimerTask() {
        @Override
        public void run() {
            // The pause is multiplied by 1000 and scheduled in milliseconds, so a pause of 3 waits
            // 3000 ms. Storing the task in stask lets Stop cancel the pending step.
            cplay.stask = service.schedule(
                    taskPlay,
                    model.settings.getPause() * 1000,
                    TimeUnit.MILLISECONDS);
        }
    };


    protected TimerTask taskTimer = new TimerTask() {
        @Override
        public void run() {
            // Posts Timer to the UI thread for the same reason taskPlay posts its steps.
            MyApplication.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Timer();
                }
            });
        }
    };

    public void Init(ScheduledExecutorService _service, Model _model, IRecSelect _iRecSelect, CPlay _cplay) {
        service = _service;
        model = _model;
        iRecSelect = _iRecSelect;
        cplay = _cplay;
    }

    public void Start(Rec _rec) {
        // With no record given, it falls back to the first global record and reports that record
        // as selected.
        if (_rec == null)
        {
            _rec =  Model.model.recsGlobal.GetFirst();
            iRecSelect.IRecSelected(_rec,null,null);
        }
        rec = _rec;
        // The start record is played first, repeat times, before ChangeRec moves on.
        repeat = model.settings.getRepeat();
        Start2();
    }

    public void Start2() {
        // The first step runs with no delay.
        cplay.stask = service.schedule(taskPlay, 0, TimeUnit.SECONDS);
    }

    /**
     * The base keeps the same record; subclasses override this to move on.
     */
    protected void ChangeRec() {
    }

    /**
     * With a repeat setting of 2, the first two steps count down 2→1→0 on the start record. The
     * third step sees 0, refills to 2, calls ChangeRec and leaves 1, so each later record also
     * plays twice.
     */
    protected void SelectRec() {
        if (repeat == 0) {
            repeat = model.settings.getRepeat();
            ChangeRec();
        }
        repeat--;
    }

    protected void ISelected()
    {
        iRecSelect.IRecSelected(rec,null,null);
    }

    protected void Play() {
        rec.Play(Study.FileType.eng, taskStop);
    }

    protected  void Timer()
    {

    }

}
