/*
 * Contract for objects that load themselves from the element named by XRoot.
 */
package ru.valvazo.eng.lib.xmlStorage;

import org.w3c.dom.Element;

public interface IXmlStorage {

	public void XLoad(Element el) throws Exception;

	public String XRoot();
}
