/*
 * Reads the file at the stored path as UTF-8 text so IOBase.Read can parse it as XML.
 */
package ru.valvazo.eng.lib.xmlStorage;

import java.nio.charset.Charset;

public class IOSimple extends IOBase {

	public IOSimple(String Path) {
		super(Path);
	}

	@Override
	public String ReadFile() throws Exception {
	    byte[] encoded = ReadFileBytes();	   
	    return new String(encoded,  Charset.forName("utf-8"));
	}
}
