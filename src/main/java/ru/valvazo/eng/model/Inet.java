/*
 * Fetches the catalogue of downloadable studies and installs a chosen study into the studies
 * directory. DownloadStudiesXML reads the catalogue as text and ParseStudiesXML turns it into
 * InetStudy entries. An entry's issn and path_download then drive one of two paths: Install, which
 * downloads, unpacks and reports each step in toasts, or the background pair DownloadStudy
 * followed by UnzipStudy. Every local path is built by studyPath, and the archive sits beside the
 * study as "<dir>.zip" until it is unpacked into "<dir>" and deleted.
 */
package ru.valvazo.eng.model;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.UnzipUtility;
import ru.valvazo.eng.Util;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;

public class Inet {

    /**
     * Resolves both paths canonically and rejects a study name that does not land strictly inside
     * the studies directory. For example, studiesDir "/s/studies" with issn "../x" resolves to
     * "/s/x" and throws. The returned path is the plain concatenation, not the canonical one.
     */
    private static String studyPath(String studiesDir, String issn) throws IOException {
        File base = new File(studiesDir).getCanonicalFile();
        File target = new File(studiesDir, issn).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Invalid study name: " + issn);
        return studiesDir + "/" + issn;
    }

    /**
     * Reads the whole catalogue line by line and joins the lines with no separator, so line breaks
     * are dropped; the element-based parsing in ParseStudiesXML does not need them. The stream is
     * closed even if reading fails.
     */
    static public String DownloadStudiesXML (Activity activity) throws Exception {
        URL url = new URL(Const.UrlStudies());
        URLConnection connection = url.openConnection();
        connection.connect();
        InputStream is = url.openStream();
        StringBuilder strB = new StringBuilder();
        try {
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bufReader.readLine()) != null)
                strB.append(line);
        } finally {
            is.close();
        }
        return strB.toString();
    }

    /**
     * Builds one InetStudy per w_study element found anywhere below the root, in document order.
     * An entry missing any expected child tag makes the InetStudy constructor throw, which aborts
     * the whole parse.
     */
    static public ArrayList<InetStudy> ParseStudiesXML (String xml_text) throws Exception {
        ArrayList<InetStudy> list = new ArrayList<InetStudy>();
        DocumentBuilderFactory documentBuildFactory = DocumentBuilderFactory.newInstance();
        // the XML comes from the network: refuse DOCTYPE declarations and do not expand entity
        // references. Parsers that do not support the feature throw, and the failure is ignored.
        try {
            documentBuildFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        documentBuildFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuildFactory.newDocumentBuilder();
        // The text is turned back into bytes with the platform default charset before parsing.
        Document document = documentBuilder.parse(new ByteArrayInputStream(xml_text.getBytes()));
        NodeList nl = document.getDocumentElement().getElementsByTagName("w_study");
        for (int i=0;i<nl.getLength();i++){
            Element e = (Element)nl.item(i);
            InetStudy istudy = new InetStudy(e);
            list.add(istudy);
        }
        return list;
    }

    /**
     * Reports whether external storage is mounted and shows a toast with the answer on every call.
     */
    static public boolean canWriteOnExternalStorage(BaseActivity activity) {
        // get the state of your external storage
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // if storage is mounted return true
            Toast.makeText(activity, "yes, can write", Toast.LENGTH_LONG).show();
            return true;
        }
        Toast.makeText(activity, "no, can not write", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Downloads and unpacks a study on the calling thread, showing a toast at each step. Any
     * exception is caught and shown as a toast instead of being thrown.
     */
    static public void Install (BaseActivity activity, InetStudy istudy) {

        try {
            canWriteOnExternalStorage(activity);
            File sdcard = Environment.getExternalStorageDirectory();
            Toast.makeText(activity, "sdcard path: " + sdcard.getAbsolutePath(), Toast.LENGTH_LONG).show();
            String bpath = studyPath(activity.getModel().settings.getStudiesDir(), istudy.issn);
            Toast.makeText(activity, "bpath: " + bpath, Toast.LENGTH_LONG).show();


            URL url = new URL(Const.Url() + istudy.path_download);
            Toast.makeText(activity, "url: " + url, Toast.LENGTH_LONG).show();
            URLConnection connection = url.openConnection();
            connection.connect();
            int lengthOfFile = connection.getContentLength();
            InputStream is = url.openStream();
            File testDirectory = new File(bpath);
            // mkdir creates only the last path level, so the studies directory itself must already
            // exist.
            if (!testDirectory.exists()) {
                testDirectory.mkdir();
            }
            Toast.makeText(activity, "mkdir: " + bpath, Toast.LENGTH_LONG).show();
            FileOutputStream fos = new FileOutputStream(bpath+".zip");
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            int progress = 0;
            Toast.makeText(activity, "start down: " + bpath + ".zip", Toast.LENGTH_LONG).show();
            while ((count = is.read(data)) != -1) {
                total += count;
                // Percentage of bytes received so far against the Content-Length reported by the
                // server.
                int progress_temp = (int) total * 100 / lengthOfFile;
                if ((progress_temp % 10 == 0) && (progress != progress_temp)) {
                    progress = progress_temp;
                }
                fos.write(data, 0, count);
            }
            is.close();
            fos.close();
            Toast.makeText(activity, "скачено", Toast.LENGTH_LONG).show();

            // The archive is unpacked into the study directory and then removed, which leaves only
            // the extracted files.
            UnzipUtility.unzip(bpath + ".zip", bpath);
            Toast.makeText(activity, "разжато", Toast.LENGTH_LONG).show();

            File file = new File(bpath + ".zip");
            file.delete();

        } catch (Exception ex) {
            Toast.makeText(activity, "ex "+ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads a study archive to "<dir>.zip" in 10 KB chunks, checking the thread's interrupt
     * flag before writing each chunk. Unpacking is left to UnzipStudy.
     */
    static public void DownloadStudy (Model model, InetStudy istudy) throws Exception {
        String bpath = studyPath(model.settings.getStudiesDir(), istudy.issn);
        URL url = new URL(Const.Url() + istudy.path_download);
        URLConnection connection = url.openConnection();
        connection.connect();
        int lengthOfFile = connection.getContentLength();
        InputStream is = url.openStream();
        FileOutputStream fos = new FileOutputStream(bpath+".zip");
        int count;
        byte data[] = new byte[1024*10];
        int total = 0;
        try {
            while ((count = is.read(data)) != -1) {
                // On interruption the partial archive is deleted before throwing, so a stopped
                // download leaves no half-written zip for UnzipStudy to pick up.
                if (Thread.currentThread().isInterrupted()) {
                    is.close();
                    fos.close();
                    Util.deleteFile(bpath+".zip");
                    throw new Exception("Остановлено");
                }
                total += count;
                fos.write(data, 0, count);
                // Progress is published after every chunk with the bytes written so far and the
                // reported total length.
                BaseBg.publishProgressBaseBgD(istudy.study_name, total, lengthOfFile);
            }
        } finally {
            is.close();
            fos.close();
        }
        // The progress display is cleared only when the download loop finished without an
        // exception.
        BaseBg.publishProgressBaseBgClear();
    }

    /**
     * Expects "<dir>.zip" to exist already, written either by DownloadStudy or by copying from
     * assets. Creates the study directory one level deep, unpacks the archive into it, then
     * deletes the archive.
     */
    static public void UnzipStudy (Model model, String issn) throws Exception {
        String bpath = studyPath(model.settings.getStudiesDir(), issn);
        File testDirectory = new File(bpath);
        if (!testDirectory.exists()) {
            testDirectory.mkdir();
        }
        UnzipUtility.unzip(bpath + ".zip", bpath);
        File file = new File(bpath + ".zip");
        file.delete();

    }

}
