/*
 * Holds the text of one w_study catalogue entry, filled by the constructor from that element's
 * child tags.
 */
package ru.valvazo.eng.model;

import org.w3c.dom.Element;

public class InetStudy {
    public String path_logo = "";
    public String category_name = "";
    public String category_sys_name = "";
    public String study_name = "";
    public String issn = "";
    public String path_download = "";
    public String license = "";

    /**
     * Each field takes the text of the first descendant with the given tag. If a tag is absent,
     * item(0) returns null and the call throws NullPointerException.
     */
    public InetStudy(Element e) {
        path_logo = e.getElementsByTagName("path_logo").item(0).getTextContent();
        category_name = e.getElementsByTagName("category_name").item(0).getTextContent();
        category_sys_name = e.getElementsByTagName("category_sys_name").item(0).getTextContent();
        study_name = e.getElementsByTagName("study_name").item(0).getTextContent();
        issn = e.getElementsByTagName("issn").item(0).getTextContent();
        path_download = e.getElementsByTagName("path_download").item(0).getTextContent();
        license = e.getElementsByTagName("license").item(0).getTextContent();
    }
}
