/*
 * Holds a study's records in document order; XLoad builds them from the record elements and
 * numbers them from 1. Lookups scan the list in order and return the first match or null.
 * ParseWords gathers the distinct words of all records into ha_words, and ParseFWords counts each
 * fword across the records' lists. Both fields stay null until their method runs.
 */
package ru.valvazo.eng.lib.study;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.lib.study.Study.FileType;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.lib.xmlStorage.IXmlStorage;

public class Recs implements IXmlStorage {
    public ArrayList<Rec> list = new ArrayList<>();
    public HashSet<String> ha_words = null;
    public HashMap<String,Integer> hdf_fwords = null;
    public Study study;

    public Recs(Study study) {

        this.study = study;

    }

    public Rec GetRecByID(int ID) {
        for (Rec rec :
                list
                ) {
            if (rec.ID == ID) return rec;
        }
        return null;
    }

    public Rec GetRecByNum(int Num) {
        for (Rec rec : list) {

            if (rec.Num == Num) return rec;
        }
        return null;
    }

    /**
     * sec is compared against the record's Start and End for the chosen track, with both ends
     * inclusive; where marks overlap, the earlier record wins.
     */
    public Rec GetRecByPosition(int sec, FileType sel) {
        for (Rec rec :
                list
                ) {
            if (rec.mark.getPos(sel).Start <= sec && sec <= rec.mark.getPos(sel).End)
                return rec;
        }
        return null;

    }

    @Override
    public void XLoad(Element el) throws Exception {


        NodeList nl = el.getElementsByTagName(Rec.XRoot());
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Rec rec = new Rec(this,e);
            // Num is the 1-based position among the matched elements; getElementsByTagName also
            // finds nested elements at any depth.
            rec.Num = i + 1;
            list.add(rec);
        }

    }

    public static String XRootS() {
        return "Recs";
    }

    @Override
    public String XRoot() {
        return XRootS();
    }

    public void ParseWords()
    {
        // Rebuilt from empty on each call, so words from earlier parses do not carry over.
        ha_words =new HashSet<>();
        for (Rec rec : list) {
            rec.ParseWords();
            ha_words.addAll(rec.text.words_uniq);
        }
    }
    public void ParseFWords(HashMap<String,String> h_word_fword)
    {
        hdf_fwords =new HashMap<>();
        for (Rec rec : list) {
            rec.ParseFWords(h_word_fword);
            for (String fword :
                    rec.text.hdf_fwords) {

                // Counts occurrences: an fword that appears in the lists of three records ends
                // with a count of 3.
                if(hdf_fwords.containsKey(fword))
                    hdf_fwords.put(fword,hdf_fwords.get(fword)+1);
                else
                    hdf_fwords.put(fword,1);
            }

        }
    }
}
