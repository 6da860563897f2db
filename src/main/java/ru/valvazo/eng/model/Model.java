/*
 * Central app state: where files live, user settings, the user database and the studies currently
 * open. The constructor publishes itself in the static model field and fixes the storage paths.
 * InitDb must run next, before any study is opened, because OpenStudies and getDirStudies read
 * userDb. OpenStudies builds a Study for each configured issn, registers its records in RecsGlobal
 * and loads saved selections; CloseStudies saves those properties and empties the maps. When the
 * studies directory is empty, CheckInit seeds it with a bundled demo study.
 */
package ru.valvazo.eng.model;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;

import ru.valvazo.eng.Util;
import ru.valvazo.eng.lib.study.Files;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.db.CPlaylist;
import ru.valvazo.eng.model.db.CVars;
import ru.valvazo.eng.model.db.TCacheStudy;
import ru.valvazo.eng.model.db.TPlaylist;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.model.db.TVar;
import ru.valvazo.eng.view.MyApplication;
import ru.valvazo.eng.view.bg.BaseBg;

public class Model {
    /**
     * Set by the most recent constructor call.
     */
    static public Model model;
    final static public String DEMOFILE = "tales__andersen__the_princess_and_the_pea__u15.zip";
    /**
     * Equals DEMOFILE without ".zip"; Inet.UnzipStudy uses this name for the study directory and
     * its archive.
     */
    final static public String DEMOSTUDY = "tales__andersen__the_princess_and_the_pea__u15";
    public static Random rand = new Random();
    public Settings settings = null;

    /**
     * Returns the open study whose issn sorts first in the TreeMap, or null when none is open.
     */
    public Study study() {
        return studies.size() == 0 ? null : studies.values().iterator().next();
    }
    public TreeMap<String, Study> studies = new TreeMap<String, Study>();
    public TreeMap<String, Study> studies_err = new TreeMap<String, Study>();
    /**
     * Keyed by Study object; OpenStudies gives each open study an entry before loading its
     * selections.
     */
    public HashMap<Study, TStudyProps> StudyProps = new HashMap<Study, TStudyProps>();
    public RecsGlobal recsGlobal;
    public UserDb userDb;
    public String DIR_SYS = "";
    public String DIR_SYS_DB = "";
    public Abc abc;

    public boolean studies_open_updated = false;
    public boolean studies_list_updated = false;


    public Model() {
        model = this;
        recsGlobal = new RecsGlobal(this);
        // Prefers the app's external files directory and falls back to internal storage when that
        // is unavailable.
        File f = MyApplication.main.getApplicationContext().getExternalFilesDir(null);
        if (f == null)
            DIR_SYS = MyApplication.main.getApplicationContext().getFilesDir().getAbsolutePath();
        else
            DIR_SYS = f.getAbsolutePath();
        DIR_SYS_DB = DIR_SYS + "/db";
        settings = new Settings(this, PreferenceManager.getDefaultSharedPreferences(MyApplication.main.getApplicationContext()));
        abc = new Abc(this);
    }

    /**
     * Order matters: first the directories and demo study, then the database is opened and its
     * version checked, and only then is abc initialised.
     */
    public void InitDb() throws Exception {
        CheckInit();
        userDb = new UserDb(this);
        CheckInitDB();
        abc.Init();
    }

    //открыто ли изучение
    public boolean opened() {
        return studies.size()>0;
    }

    //текущее изучений только одно
    public boolean single() {
        return (studies.size()==1);
    }

    /**
     * Does nothing if any study is already open, so CloseStudies must run before reopening with a
     * different set.
     */
    public void OpenStudies(){
        if (opened())
            return;

        // Clearing restarts global ids at 1, so records get consecutive ids in the order that
        // studies and their records are added.
        recsGlobal.Clear();
        for (String issn : settings.getStudies()) {
            String dir = settings.getStudiesDir() + "/" + issn;
            BaseBg.publishProgressBaseBgProgress("Открываю " + issn);
            BaseBg.publishProgressBaseBg("Open1 " + issn);
            Study study = new Study(dir, false, this);
            // A study that fails to load goes to studies_err and gets neither properties nor
            // global ids.
            if (study.info.err) {
                studies_err.put(study.info.issn, study);
            } else {
                BaseBg.publishProgressBaseBg("Open1.1");
                TStudyProps studyProp = userDb.StudyProps.Get(study.info.issn);
                if (studyProp==null) {
                    // No saved properties exist for this issn, so fresh ones are built from the
                    // study.
                    studyProp = new TStudyProps(study);
                }
                studyProp.Init(study);
                // Must come before LoadFromStudyProps, which looks the properties up in this map.
                StudyProps.put(study, studyProp);
                BaseBg.publishProgressBaseBg("Open1.2");
                for (Rec rec: study.recs.list)
                    recsGlobal.Add(rec);
                BaseBg.publishProgressBaseBg("Open1.3");
                recsGlobal.LoadFromStudyProps(study);
                studies.put(study.info.issn, study);
            }
        }
        BaseBg.publishProgressBaseBgClear();
        // abc is notified only when at least one study opened successfully.
        if (opened()) {
            BaseBg.publishProgressBaseBg("Open2");
            abc.StudiesOpened();
        }
    }

    /**
     * Saves each open study's properties before closing it, then empties all three maps.
     */
    public void CloseStudies() {
        if (opened()) {
            for (Study study:studies.values()) {
                TStudyProps studyProps = StudyProps.get(study);
                studyProps.SaveChanges();
                study.Close();
            }
            studies.clear();
            studies_err.clear();
            StudyProps.clear();
        }
    }

    //получить названия всех изучений, если еще не прочтено - к изучению не привязано
    public TreeMap<String, TCacheStudy> getDirStudies() {
        // Lists study subdirectories keyed by issn, taking cached entries from the database by
        // full path. An uncached directory is parsed from disk only if its study XML file exists.
        // When two directories report the same issn, the one listed later replaces the earlier
        // one.
        String studies_dir = settings.getStudiesDir();
        File[] dirs = new File(studies_dir).listFiles();
        TreeMap<String, TCacheStudy> studies = new TreeMap<String, TCacheStudy>();
        for (File dir : dirs) {
            if (dir.isDirectory()) {
                TCacheStudy cacheStudy = userDb.CacheStudies.Get(studies_dir+"/"+dir.getName());
                if (cacheStudy==null) {
                    BaseBg.publishProgressBaseBgProgress("Загружаю занятия с диска "+dir.getName());
                    File f = new File(studies_dir+"/"+dir.getName()+"/"+Files.FILES.get(Study.FileType.xml));
                    if (f.exists()) {
                        Study study = new Study(studies_dir + "/" + dir.getName(), true, this);
                        TCacheStudy cacheStudy1 = new TCacheStudy(study);
                        studies.put(cacheStudy1.f_issn, cacheStudy1);
                    }
                } else {
                    studies.put(cacheStudy.f_issn, cacheStudy);
                }
            }
        }
        BaseBg.publishProgressBaseBgClear();
        return studies;
    }

    /**
     * Creates the database and studies directories one level deep. If the studies directory is
     * empty, it copies the bundled demo archive in, unpacks it and makes the demo the only
     * configured study.
     */
    public void CheckInit() throws Exception {
        new File(DIR_SYS_DB).mkdir();
        new File(settings.getStudiesDir()).mkdir();
        //проверка на первое открытие - нужно скопировать демо-изучение из assets
        String studies_dir = settings.getStudiesDir();
        File[] dirs = new File(studies_dir).listFiles();
        if (dirs.length==0) {
            // The archive lands at studies_dir/DEMOFILE, which is exactly the "<dir>.zip" path
            // that UnzipStudy derives from DEMOSTUDY.
            copyFileFromAssets(DEMOFILE, studies_dir);
            Inet.UnzipStudy(this, Model.DEMOSTUDY);
            settings.setStudies(new ArrayList<String>() {{add(DEMOSTUDY);}});
        }
    }

    /**
     * Requires the stored schema version to be the string "1" and throws otherwise. If the default
     * playlist lists no studies, it fills in the demo study and saves.
     */
    public void CheckInitDB() throws Exception {

        TVar var = userDb.Vars.Get(CVars.F_VERSION);
        if (var == null)
            throw new Exception("отсутствует версия базы");
        if (!var.f_value.equals("1"))
            throw new Exception("версия базы:" + var.f_value + ", требуется 1");

        //инициализация плейлиста
        TPlaylist playlist = userDb.Playlist.Get(CPlaylist.DEFAULT);
        if (playlist.f_studies.equals("")) {
            playlist.f_studies = DEMOSTUDY;
            playlist.SaveChanges();
        }

    }

    /**
     * Removes the study's files from disk and its cache row, both located by the same path.
     */
    public void DelStudy (TCacheStudy study) {
        Util.deleteFile(study.f_path);
        userDb.CacheStudies.Delete(study.f_path);
    }

    /**
     * Copies a bundled asset, 1 KB at a time, into the target directory under the same file name.
     */
    public void copyFileFromAssets(String FileName, String to) throws Exception {
        InputStream myInput = MyApplication.main.getApplicationContext().getAssets().open(FileName);
        String PATH = to+"/"+FileName;
        OutputStream myOutput = new FileOutputStream(PATH);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
}
