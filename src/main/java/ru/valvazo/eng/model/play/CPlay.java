/*
 * Builds one playback mode per key, all sharing one single-thread scheduler, the model, the
 * selection callback and this object. Start hands a record to the mode named by its key, and Stop
 * cancels the task last stored in stask and stops the media of every study.
 */
package ru.valvazo.eng.model.play;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.types.IRecSelect;

public class CPlay {
    public static String ORDER = "Order";
    public static String RND = "Rnd";
    public static String TRACK = "Track";
    public static String SINGLE = "Single";
    public static String MULTIPLE = "Multiple";

    HashMap<String, PlayBase> plays = new HashMap<String, PlayBase>();
    /**
     * Holds the task most recently scheduled by any mode, and each new schedule overwrites it, so
     * Stop can cancel only that task.
     */
    public ScheduledFuture<?> stask = null;

    Model model;

    public CPlay(Model _model, IRecSelect _iRecSelect) {
        model = _model;
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

        plays.put(ORDER, new PlayOrder());
        plays.put(RND, new PlayRnd());
        plays.put(TRACK, new PlayTrack());
        plays.put(SINGLE, new PlayRecS());
        plays.put(MULTIPLE, new PlayRecM());

        for (PlayBase play : plays.values()) {
            play.Init(service, model, _iRecSelect, this);
        }
    }

    public void Start(String type, Rec rec) {
        // A key that is not in the map gets null here, so the call throws NullPointerException.
        plays.get(type).Start(rec);
    }

    public void Stop() {
        // последняя запланированная задача
        if (stask != null) stask.cancel(false);
        stask = null;
        // если есть плеер то остановка
        for (Study study : model.studies.values()) {
            study.media.StopAll();
        }
    }

}
