/*
 * Holds a status, which starts as "neutral", and counts of studies and phrases for the word
 * numbered fnum.
 */
package ru.valvazo.eng.types;

public class FWordInfo {
    public String status = "neutral";
    public int cnt_studies = 0;
    public int cnt_phrases = 0;
    public int fnum = 0;

    public FWordInfo(int _fnum) {
        fnum = _fnum;
    }
}
