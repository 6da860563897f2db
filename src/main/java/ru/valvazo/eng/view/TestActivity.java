/*
 * Downloads an XML list of studies on a worker thread and shows the sys_name of each entry in a
 * text view, one name per line. The same text view takes pinch gestures that rescale its text, and
 * its other gestures go to a listener that shows scroll distances as toasts. Touches that no view
 * consumes reach the activity, which shows a toast for each one.
 */
package ru.valvazo.eng.view;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.valvazo.eng.R;
import ru.valvazo.eng.view.base.BaseActivity;

public class TestActivity extends BaseActivity {
    TextView tv;
    VideoView myVideoView;
    MediaPlayer mediaPlayer;
    private SQLiteDatabase mDataBase;
    ScaleGestureDetector scaleGestureDetector;
    private GestureDetectorCompat mDetector;

    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        tv =(TextView) findViewById(R.id.textView3);
        // The list is downloaded off the UI thread, so a slow network does not freeze the screen;
        // the names, and any error, are shown back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                try {
                    // permitAll lifts StrictMode's network check for the thread that downloads.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    URL url = new URL("http://lessons.example/studies/player");
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    int lengthOfFile = connection.getContentLength();
                    // The body is read line by line and joined into one string without line
                    // breaks; the stream is closed even if reading fails.
                    InputStream is = url.openStream();
                    StringBuilder strB = new StringBuilder();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        while((line=reader.readLine())!=null)
                            strB.append(line);
                    } finally {
                        is.close();
                    }
                    String xml_text = strB.toString();

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Do not resolve DOCTYPE declarations or entities from the downloaded XML
                    try {
                        // Not every parser supports this feature; when it is refused, the error is
                        // ignored and only entity expansion is turned off.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(xml_text.getBytes()));
                    Element el = doc.getDocumentElement();
                    // For each w_study element, the text of its first sys_name element is appended
                    // with a newline, so two studies named a and b give a, newline, b, newline.
                    NodeList nl = el.getElementsByTagName("w_study");
                    for (int i = 0; i<nl.getLength(); i++){
                        Element e = (Element)nl.item(i);
                        String sys_name = e.getElementsByTagName("sys_name").item(0).getTextContent();
                        str += sys_name + "\n";
                    }
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "ex " + ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Copied into a final local so the UI-thread runnable can read it.
                final String text = str;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv.setText(text);
                    }
                });
            }
        }).start();

        scaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event goes to both detectors, and returning true consumes it so the view
                // keeps receiving the rest of the gesture.
                scaleGestureDetector.onTouchEvent(motionEvent);

                mDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "onClick" , Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void btnClick(View v){

    }
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return super.onDoubleTapEvent(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                                float distanceX, float distanceY) {
            // Each scroll callback shows the distance moved on both axes since the previous
            // callback.
            Toast.makeText(getApplicationContext(), "onScroll distanceX: "+ + distanceX + "," + distanceY, Toast.LENGTH_SHORT).show();
            if (Math.abs(distanceX)>20){

            }

            return super.onScroll(event1,event2,distanceX,distanceY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // Reached only by touches that no view consumed.
        Toast.makeText(getApplicationContext(), "onTouchActivity",
                Toast.LENGTH_SHORT).show();
        return super.onTouchEvent(motionEvent);
    }

    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector){

            // Scales the current size by the factor since the last handled event, so 20 px with a
            // factor of 1.1 becomes 22 px. Returning true makes the next factor relative to this
            // one, so the steps multiply.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * detector.getScaleFactor());
            return true;

        }
    }

    /**
     * Feeds events to the scale detector alone and consumes them.
     */
    public class CustomTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scaleGestureDetector.onTouchEvent(motionEvent);
            return true;
        }
     }

}
