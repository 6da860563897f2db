/*
 * Represents one record of a study loaded from a Rec element: SID becomes ID, and the first Mark
 * and Text children become its positions and texts. Word parsing is handed to Text and playback to
 * the study's media player.
 */
package ru.valvazo.eng.lib.study.recs;

import java.util.HashMap;

import org.w3c.dom.Element;

import ru.valvazo.eng.lib.study.Recs;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.db.TStudyProps;

public class Rec {

	public int ID = 0;
	public int Num = 0;
	public String Name = "rec1";
	public Mark mark = null;
	public Text text = null;

	public boolean ignore = false;	
	public boolean not_exactly = false;
	
	public String Role = "";
	
	public Recs recs;

	public Rec(Recs recs, Element el) {
		this.recs = recs;
		XLoad(el);
	}

	public void XLoad(Element el) {
		ID = Integer.parseInt(el.getAttribute("SID"));
		Name = el.getAttribute("Name");
		// Role keeps its empty default when the attribute is absent.
		if (el.hasAttribute("Role"))
			Role = el.getAttribute("Role");
		mark = new Mark(this, (Element) (el.getElementsByTagName(Mark
				.XRoot()).item(0)));
		text = new Text(this, (Element) (el.getElementsByTagName(Text
				.XRoot()).item(0)));
	}

	public static String XRoot() {
		return "Rec";
	}

	public void ParseWords() {
		text.ParseWords();
		
	}

	public void ParseFWords(HashMap<String,String> h_word_fword) {
		text.ParseFWords(h_word_fword);
		
	}
	
	
	public void Play(Study.FileType name, Runnable task) {
		recs.study.media.Play(name, this, task);
	}

	/**
	 * Looks up the per-study properties in the global model, keyed by the owning study.
	 */
	public TStudyProps getStudyProps() {
		return Model.model.StudyProps.get(recs.study);
	}
}
