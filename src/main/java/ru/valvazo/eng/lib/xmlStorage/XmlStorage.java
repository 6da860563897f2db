/*
 * Loads registered objects from one XML file. Load reads the root once, then hands each object, in
 * registration order, the first element tagged with its XRoot name; objects whose tag is absent
 * are left unchanged.
 */
package ru.valvazo.eng.lib.xmlStorage;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlStorage {

	private ArrayList<IXmlStorage> list = new ArrayList<IXmlStorage>();

	private IOBase io;

	Element root;

	public XmlStorage(IOBase b) {
		io = b;
	}

	public void AddClass(IXmlStorage obj) {
		list.add(obj);
	}

	public void Load() throws Exception {
		root = io.Read();
		for (IXmlStorage x : list) {
			NodeList nd = root.getElementsByTagName(x.XRoot());
			if (nd.getLength() > 0) {
				Element el = (Element) nd.item(0);
				x.XLoad(el);
			}
		}
	}
}
