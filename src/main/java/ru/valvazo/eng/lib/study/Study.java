/*
 * Opens one study folder: the constructor sets the static main pointer, builds the parts, and
 * loads study.xml into them through XmlStorage. In light mode only files and info are loaded.
 * Otherwise progress is reported, records are loaded, sound files are opened and words are parsed.
 * A load failure never escapes the constructor; it sets info.err with the exception text, and the
 * later steps still run.
 */
package ru.valvazo.eng.lib.study;

import java.io.File;

import ru.valvazo.eng.lib.xmlStorage.IOBase;
import ru.valvazo.eng.lib.xmlStorage.IOSimple;
import ru.valvazo.eng.lib.xmlStorage.XmlStorage;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.view.bg.BaseBg;

public class Study {

    public static String TYPE_CREATOR = "creator";
    public static String TYPE_PLAYER = "player";


    public static Study main = null;


    public enum FileType {
        xml, eng, rus, video, slow, zip, logo
    }


    public String full_dir;
    public Files files;
    public Recs recs;
    public Info info;
    public Media media;
    Model model;

    protected XmlStorage xml = null;

    public Study(String dir, boolean light,Model model) {
        this.model=model;
        // Set before loading, so main points at this study even if the load fails.
        main = this;

        full_dir = dir;

        files = new Files(this);
        recs = new Recs(this);
        info = new Info(this);
        
        media = new Media(this,files,model);
        try {
            if(!light)BaseBg.publishProgressBaseBg("xml load1");
            // Without study.xml the folder is not a study; the message ends up in info.errDescr.
            if (!IOBase.FileExists(FullPath("study.xml"))) {
                throw new Exception("это не занятие");
            }

            IOBase iobase = new IOSimple(FullPath("study.xml"));

            xml = new XmlStorage(iobase);


            xml.AddClass(files);
            xml.AddClass(info);
            // Recs are registered only in full mode, so a light study keeps an empty record list.
            if(!light)
            {
                BaseBg.publishProgressBaseBg("xml load2");
                xml.AddClass(recs);
            }
            xml.Load();

        } catch (Exception ex) {
            info.err = true;
            info.errDescr = ex.toString();

        }
        if(!light)
        {
            BaseBg.publishProgressBaseBg("xml load3");
            media.OpenMedia();
        }

        if(!light)
        {
            BaseBg.publishProgressBaseBg("xml load4");
            recs.ParseWords();
        }

    }

    protected void InitInfo() {

    }


    public String GetDirectoryName() {
        return new File(full_dir).getName();
    }

    public String FullPath(String file) {
        // Joins the parts with a slash: directory /a/b and study.xml give /a/b/study.xml.
        return full_dir + "/" + file;
    }

    public String Name(boolean full) {

        return full_dir;
    }


    /**
     * Releases the players, the video view and the scheduler, so no playback is possible
     * afterwards.
     */
    public void Close() {
        media.Close();


    }
}
