/*
 * Holds one media file entry of a study: its type, a coefficient and a length read from a File
 * element. PathFull resolves the file's full path through the study and the Files table of file
 * types.
 */
package ru.valvazo.eng.lib.study.files;

import org.w3c.dom.Element;

import ru.valvazo.eng.lib.study.Files;
import ru.valvazo.eng.lib.study.Study;

public class FileLink {

	protected Files files;

	public float koef = 1;

	public int Length = 0;

	public Study.FileType type;

	public FileLink(Files files) {
		this.files = files;
	}

	public FileLink(Files files, Study.FileType type) {
		this.files = files;
		this.type = type;
	}

	public String PathFull() {
		return files.study.FullPath(Files.FILES.get(type));
	}

	public void XLoad(Element el) {
		koef = Float.parseFloat(el.getAttribute("Koef"));
		Length = Integer.parseInt(el.getAttribute("Length"));
		type = Study.FileType.valueOf(el.getAttribute("Type"));
	}

	public static String XRoot() {
		return "File";
	}
}
