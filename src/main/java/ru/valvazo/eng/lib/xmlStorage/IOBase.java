/*
 * Reads an XML file into a DOM root element. Subclasses override ReadFile to return the file text,
 * and Read parses that text with external entities turned off where supported. ReadFileBytes
 * supplies the raw bytes from the stored path.
 */
package ru.valvazo.eng.lib.xmlStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IOBase {

	protected Document doc;
	protected String Path;

	public IOBase(String Path) {
		this.Path = Path;
	}

	/**
	 * The base version returns an empty string; a subclass such as IOSimple supplies the real
	 * text.
	 */
	public String ReadFile() throws Exception {
		return "";
	}

	public Element Read() throws Exception {
		String text = ReadFile();

		Element el = null;
		try {
			DocumentBuilderFactory documentBuildFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities; ignored where the parser lacks these features
			try {
				documentBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			DocumentBuilder documentBuilder = documentBuildFactory
					.newDocumentBuilder();
			Document document = documentBuilder
					.parse(new ByteArrayInputStream(text.getBytes()));
			// Only the root element is returned; callers look up sections below it.
			el = document.getDocumentElement();
		} catch (Exception e) {
			throw e;
		}
		return el;
	}
	
	public static boolean FileExists(String path) {		
	        File f = new File(path);
	        return f.exists();	    
	}
	
	protected byte[] ReadFileBytes() throws Exception {
        File f = new File(Path);
        // Sizes the buffer from the file length, then keeps reading into a scratch buffer and
        // copying each chunk to the next free offset until every byte is filled, since a single
        // read may return fewer bytes.
        int size=(int)f.length();
        byte[]bytes=new byte[size];
        byte[]tmpBuff=new byte[size];
        FileInputStream fis= null;
        try {
            fis=new FileInputStream(Path);
            int read =fis.read(bytes, 0, size);
            if(read<size){
                int remain=size-read;
                while(remain>0){
                    read=fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size-remain, read);
                    remain-=read;
                }
            }
        } finally {
        	try {
        	   fis.close();
        	} catch (Exception e) {
        		
        	}
        }
        return  bytes;
    }
}
