/*
 * Keeps the set of files one study has, keyed by file type. XLoad fills the map with one FileLink
 * per matching child element, stored under that link's type. Static tables map one-letter codes
 * and types to fixed file names, and they group the types into media, sound and video. The query
 * methods filter the loaded map through those groups.
 */
package ru.valvazo.eng.lib.study;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.lib.study.Study.FileType;
import ru.valvazo.eng.lib.study.files.FileLink;
import ru.valvazo.eng.lib.xmlStorage.IXmlStorage;

//файлы занятия
public class Files implements IXmlStorage {

    /**
     * Maps a one-letter code to its audio type; any other letter has no entry, so get returns null
     * for it.
     */
    public static HashMap<String, FileType> char_file = new HashMap<String, FileType>() {
        {
            put("e", FileType.eng);
            put("r", FileType.rus);
        }
    };
    public static HashMap<FileType, String> FILES = new HashMap<FileType, String>() {{
        put(FileType.xml, "study.xml");
        put(FileType.eng, "english.mp3");
        put(FileType.rus, "russian.mp3");
        put(FileType.video, "video.mp4");
        put(FileType.slow, "slow.mp3");
        put(FileType.zip, "study.zip");
        put(FileType.logo, "logo.jpg");

    }};

    /**
     * Types that dic_media_values counts as media; xml, zip and logo are left out.
     */
    static ArrayList<FileType> media_types= new ArrayList<FileType>(){{
        add(FileType.eng);
        add(FileType.rus);
        add(FileType.slow);
        add(FileType.video);
    }};
    static ArrayList<FileType> sound_types= new ArrayList<FileType>(){{
        add(FileType.eng);
        add(FileType.rus);
        add(FileType.slow);
    }};
    static ArrayList<FileType> video_types= new ArrayList<FileType>(){{
        add(FileType.video);
    }};

    public ArrayList<FileLink> dic_media_values()
    {
        ArrayList<FileLink> al=new ArrayList<>();
        for(FileLink fl:dic.values())
            if(media_types.contains(fl.type))al.add(fl);
        return al;
    }
    /**
     * Returns only the loaded sound types, in HashMap order; Media.OpenMedia opens one player for
     * each of them.
     */
    public ArrayList<FileType> dic_sound_keys()
    {

        ArrayList<FileType> al=new ArrayList<>();
        for(FileType ft:dic.keySet())
            if(sound_types.contains(ft))al.add(ft);
        return al;
    }
    public HashMap<FileType, FileLink> dic = new HashMap<FileType, FileLink>();
    public Study study;


    public Files(Study study) {

        this.study = study;

    }

    @Override
    public void XLoad(Element el) {
        NodeList nl = el.getElementsByTagName(FileLink.XRoot());
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            FileLink fl = new FileLink(this);
            fl.XLoad(e);
            // Keyed by type, so when two links share a type only the last one loaded is kept.
            dic.put(fl.type, fl);
        }

    }

    @Override
    public String XRoot() {
        return "Files";
    }

    public boolean InfoSlow()
    {
       return dic.containsKey(FileType.slow);
    }
    public float InfoSlowKoef()
    {
        // Returns the koef of the slow link when a slow file was loaded, and 1 otherwise.
        return InfoSlow() && dic.containsKey(FileType.slow) ? dic.get(FileType.slow).koef :1;
    }
}
