/*
 * Holds a study's descriptive fields, read from the Info XML element. The constructor seeds issn
 * and study_name from the directory name, so both have a value even when no load succeeds.
 */
package ru.valvazo.eng.lib.study;

import org.w3c.dom.Element;

import ru.valvazo.eng.Util;
import ru.valvazo.eng.lib.xmlStorage.IXmlStorage;

public class Info implements IXmlStorage {
    public int version = 1;
    public String title = "";
    public String study_name = "";
    public String category_name = "";
    public String issn = "";
    public String author = "";
    public String license = "";
    public boolean copyright = false;
    public int countRecords = 0;
    public int fullTime = 0;
    public int usedTime = 0;
    public boolean slow = false;
    public boolean err = false;
    public String errDescr = "error";
    public String dt_saved = "";
    Study study;


    public Info(Study study) {
        this.study = study;
        this.issn = study.GetDirectoryName();
        this.study_name = this.issn;
    }

    @Override
    public void XLoad(Element el) throws Exception {
        // A missing Version element is rejected here, and any version other than 1 is rejected
        // below. Either exception stops loading before the remaining fields are read.
        if (el.getElementsByTagName("Version").getLength() == 0)
            throw new Exception("версия не поддерживается");

        version = Integer.parseInt(el.getElementsByTagName("Version").item(0).getTextContent());

        if (version != 1) throw new Exception("версия не поддерживается");

        // The fallbacks chain: ISSN defaults to the directory name, and StudyName and CategoryName
        // default to the ISSN just read.
        issn = Util.ElVal(el, "ISSN", study.GetDirectoryName());
        study_name = Util.ElVal(el, "StudyName", issn);
        category_name = Util.ElVal(el, "CategoryName", issn);
        author = Util.ElVal(el, "Author", "");
        dt_saved = Util.ElVal(el, "DTSaved", "");
        license = Util.ElVal(el, "License", "");
        copyright = Util.ElVal(el, "Copyright", "").equals("1");


    }

    @Override
    public String XRoot() {
        return "Info";
    }
}
