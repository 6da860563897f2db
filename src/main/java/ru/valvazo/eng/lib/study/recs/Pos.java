/*
 * Stores a Start and End pair read from integer attributes; Len gives their difference, e.g. Start
 * 1500 and End 3200 give 1700.
 */
package ru.valvazo.eng.lib.study.recs;

import org.w3c.dom.Element;

public class Pos {

	Mark mark;

	public int Start = 0;
	public int End = 0;

	public Pos(Mark mark) {
		this.mark = mark;
	}

	public Pos(Mark mark, Element el) {
		this.mark = mark;
		XLoad(el);
	}

	public int Len() {
		return End - Start;
	}

	public void XLoad(Element el) {
		Start = Integer.parseInt(el.getAttribute("Start"));
		End = Integer.parseInt(el.getAttribute("End"));
	}
}
