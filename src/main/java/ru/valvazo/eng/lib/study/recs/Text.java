/*
 * Holds the English and Russian text of a record and extracts its distinct words. ParseWords must
 * run before ParseFWords, which maps those words through a given word-to-fword table once.
 */
package ru.valvazo.eng.lib.study.recs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.lib.study.Study;

public class Text {

	public Rec rec;

	public String Eng = "";
	public String Rus = "";
	
	public ArrayList<String> words_uniq = null;
	public HashSet<String> hdf_fwords = null;

	public Text() {
		
	}
	
	public Text(Rec rec, Element el) {
		this.rec = rec;
		XLoad(el);
	}

	public void XLoad(Element el) {
		Eng = el.getElementsByTagName(Study.FileType.eng.name()).item(0).getTextContent();

		NodeList nl_rus = el.getElementsByTagName(Study.FileType.rus.name());
		if (nl_rus.getLength() > 0) {
			Rus = nl_rus.item(0).getTextContent();
		}
	}

	public boolean PresentEng() {
		return Eng.length() > 0;
	}

	public boolean PresentRus() {
		return Rus.length() > 0;
	}

	public static String XRoot() {
		return "Text";
	}

	public String GetRus() {
		// An empty Russian text is shown as a fixed placeholder string.
		return Rus.equals("") ? "{Отсутствует}" : Rus;
	}

	public ArrayList<String> ParseWords() {
		words_uniq = new ArrayList<String>();
		
		// Matches runs of lowercase letters, optionally joined by a backtick or apostrophe to more
		// letters: "Don't stop, DON'T" yields don't and stop, in first-seen order.
		Pattern p = Pattern.compile("([a-z]+(?:[`'][a-z]*)?)");
		Matcher m = p.matcher(Eng.toLowerCase());	
		while (m.find()) {
			if (!words_uniq.contains(m.group())) {
				words_uniq.add(m.group());
			}
		}
		return words_uniq;		
	}

	public void ParseFWords(HashMap<String, String> h_word_fword) {
		// Runs only once: later calls keep the first result even if a different table is passed.
		if (hdf_fwords==null) {
			hdf_fwords = new HashSet<String>();
			for (String word : words_uniq) {
				if (h_word_fword.containsKey(word)) {
					hdf_fwords.add(h_word_fword.get(word));
				}
			}
		}
	}
}
