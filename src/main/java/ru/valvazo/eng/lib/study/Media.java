/*
 * Plays a study's audio tracks with one prepared MediaPlayer per loaded sound type, and keeps an
 * optional VideoView in step with the eng and rus tracks. Positions passed in and returned are in
 * units of 100 ms, multiplied or divided by 100 at each player or view call. Playing a record
 * starts at its mark and schedules a pause on the UI thread after the record's length. Every Play,
 * Stop and Close first cancels that pending pause. OpenMedia must run before any play call, and
 * Close releases the players, drops the view and shuts down the scheduler.
 */
package ru.valvazo.eng.lib.study;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.valvazo.eng.lib.study.Study.FileType;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.MyApplication;

public class Media {
    public HashMap<FileType, MediaPlayer> sound;
    /**
     * The pending scheduled pause from the last record play, or null; only one is kept at a time.
     */
    private ScheduledFuture<?> stask = null;
    ScheduledExecutorService service;
    VideoView vv = null;
    public Study study;
    Files files;
    public Model model;

    public Media(Study study,Files files,Model model) {

        this.model=model;
        // A single worker thread, so scheduled pauses run one at a time in the order they come
        // due.
        this.service = Executors.newSingleThreadScheduledExecutor();
        this.study = study;
        sound = new HashMap<>();
        this.files=files;

    }

    public void OpenMedia() {
        for (FileType ft :
        files.dic_sound_keys() ) {
           OpenFile(ft);
        }
    }


    public void OpenFile(FileType x) {
        switch (x) {

            case eng:
            case slow:
            case rus:
                // A file that fails to open or prepare is released and left out of sound, so later
                // calls with that type find no player.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(files.dic.get(x).PathFull());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    sound.put(x, mediaPlayer);
                } catch (Exception e) {
                    mediaPlayer.release();
                }
                break;
        }
    }

    public void Close() {
        StopScheduler();
        for (FileType ft :
                new ArrayList<>(sound.keySet())) {
           CloseFile(ft);
        }
        VClose();
        // After shutdown the service rejects new tasks, so record plays that schedule a pause
        // cannot follow Close.
        service.shutdown();
    }

    public void CloseFile(FileType x) {

        sound.get(x).release();
        sound.remove(x);

    }

    public boolean IsPlay(FileType name) {
        return sound.get(name).isPlaying();
    }

    public boolean IsStop(FileType name) {
        return !sound.get(name).isPlaying();
    }

    public void Play(FileType name, int from) {
        StopScheduler();
        // from is in tenths of a second: 25 seeks to 2500 ms.
        sound.get(name).seekTo(from * 100);
        sound.get(name).start();
        if (name == FileType.eng || name == FileType.rus) {
            VStart();
        }
    }

    private void StopScheduler() {
        if (stask != null) {
            stask.cancel(false);
        }
        stask = null;
    }

    public void Play(FileType name, Rec rec, Runnable task) {
        for (MediaPlayer m : sound.values()) {
            if (m.isPlaying()) {
                m.pause();
            }
        }
        // Records marked for slow listening switch eng to the slow track; if that track did not
        // open, the next line falls back to eng.
        if(name==FileType.eng && model.StudyProps.get(study).slow.Contains(rec.Num))//запись отмечена для медленного прослушивания
        {
            name=FileType.slow;
        }

        FileType type = !sound.containsKey(name) ? FileType.eng : name;
        StopScheduler();

        // Start and the border offset are both in 100 ms units: a Start of 50 with an offset of 2
        // seeks to 5200 ms.
        sound.get(type).seekTo(rec.mark.getPos(type).Start * 100+Model.model.settings.getBorderOffset()*100);
        sound.get(type).start();
        if (type == FileType.eng || type == FileType.rus) {
            // The video seeks to the mark start alone, without the border offset that the audio
            // gets.
            VSeek(rec.mark.getPos(type).Start);
            VStart();
        }

        // The delay is the mark length plus the border range, in 100 ms units: a Len of 30 and a
        // range of 5 give 3500 ms.
        stask = service.schedule(new Runnable() {
            @Override
            public void run() {
                // The pause and any view calls are moved to the UI thread, and the task, if given,
                // runs there after the pause.
                MyApplication.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Close may have run since the pause was posted; its players are gone.
                        if (!sound.containsKey(type)) return;
                        sound.get(type).pause();
                        if (type == FileType.eng || type == FileType.rus) {
                            VStop();
                        }
                        if (task != null) task.run();
                    }
                });
            }
        }, rec.mark.getPos(type).Len() * 100+ Model.model.settings.getBorderRange()*100, TimeUnit.MILLISECONDS);
    }

    public void Play(Rec rec) {
        for (MediaPlayer m : sound.values()) {
            if (m.isPlaying()) {
                m.pause();
            }
        }

        // Always uses the eng track and schedules no pause, so playback continues past the
        // record's end.
        FileType type = FileType.eng ;

        StopScheduler();

        sound.get(type).seekTo(rec.mark.getPos(type).Start * 100+Model.model.settings.getBorderOffset()*100);
        sound.get(type).start();
            VSeek(rec.mark.getPos(type).Start);
            VStart();

    }

    public void StopAll() {
        // Each Stop cancels the scheduler and pauses the view again, so the effect is the same
        // after the first key.
        for (FileType m : sound.keySet()) {

            Stop(m);
        }
    }

    public void Stop(FileType name) {
        StopScheduler();
        if (sound.get(name).isPlaying())
            sound.get(name).pause();
        VStop();
    }

    public void Seek(FileType name, int pos) {

        sound.get(name).seekTo(pos * 100);
    }

    public int GetPosition(FileType name) {

        // Returns tenths of a second, truncated: 2567 ms gives 25.
        return sound.get(name).getCurrentPosition() / 100;
    }

    public void VSet(VideoView view) {

        // Any earlier view is paused and dropped first, so passing null just detaches the video.
        VClose();
        if (view == null) return;
        if (study.files.dic.containsKey(FileType.video)) {
            vv = view;
            Log.i("set video2",study.files.dic.get(FileType.video).PathFull());
            vv.setVideoPath(study.files.dic.get(FileType.video).PathFull());
            // Aligns the new view with the eng track and starts it if eng is playing, which
            // requires an eng player to exist.
            vv.seekTo(GetPosition(FileType.eng) * 100);
            if (sound.get(FileType.eng).isPlaying())
                VStart();
        }

    }

    public void VClose() {

        VStop();
        vv = null;
    }

    public void VStart() {
        if (vv != null) vv.start();
    }

    public void VSeek(int msec) {
        if (vv != null) vv.seekTo(msec * 100);
    }

    public void VStop() {
        if (vv != null)
            vv.pause();
    }

}
