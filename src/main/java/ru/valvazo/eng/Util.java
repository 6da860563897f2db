package ru.valvazo.eng;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * Text of the first element named tag under el, or def when there is none.
     */
    public static String ElVal(Element el, String tag, String def) {
        NodeList nl = el.getElementsByTagName(tag);
        return nl.getLength() > 0 ? nl.item(0).getTextContent() : def;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                deleteFile(child.getPath());
        f.delete();
    }

    /**
     * "?,?,?" for n = 3: the bound parameters of an IN list.
     */
    public static String Placeholders(int n) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < n; i++)
            res.append(i == 0 ? "?" : ",?");
        return res.toString();
    }

    public static String FormatDateYYYYMMDD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
