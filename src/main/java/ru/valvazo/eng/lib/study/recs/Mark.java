/*
 * Groups the Eng, Slow and Rus positions of one record, built from a Mark element whose eng, slow
 * and rus children each become a Pos.
 */
package ru.valvazo.eng.lib.study.recs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.lib.study.Study;

public class Mark {

	Rec rec;

	public Pos Eng = null;
	public Pos Slow = null;
	public Pos Rus = null;

	public Mark(Rec rec, Element el) {
		this.rec = rec;
		XLoad(el);
	}

	public Pos getPos(Study.FileType name) {
		// Any other type, including null, falls back to the Eng position.
		return name == Study.FileType.eng ? Eng : name == Study.FileType.slow ? Slow : name == Study.FileType.rus ? Rus : Eng;
	}

	public void XLoad(Element el) {
		Eng = new Pos(this,(Element) (el.getElementsByTagName(Study.FileType.eng.name()).item(0))); 

		NodeList nl_slow = el.getElementsByTagName(Study.FileType.slow.name());
		if (nl_slow.getLength()>0) {
			Slow = new Pos(this,(Element) (nl_slow.item(0)));
		} else {
			// A missing slow or rus child gives an empty Pos with Start and End at 0, so the Slow
			// and Rus positions are not left null.
			Slow = new Pos(this);
		}

		NodeList nl_rus = el.getElementsByTagName(Study.FileType.rus.name());
		if (nl_rus.getLength()>0) {
			Rus = new Pos(this,(Element) (nl_rus.item(0)));
		} else {
			Rus = new Pos(this);
		}
	}
	
	public static String XRoot() {
		return "Mark";
	}
}
