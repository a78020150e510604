/*
 * Fetches an XML document over HTTP on a thread it starts itself and copies the text of two
 * elements into fields that the getters return. A caller is expected to call fetchXML and then
 * wait until parsingComplete turns false before reading the ids.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the XML at a URL on its own thread and keeps the two ad unit ids it holds, in the
 * elements admob_banner and admob_intrestial. parsingComplete stays true until the work ends, even
 * when the download fails; the ids are then empty.
 */
public class HandleXML {
    private String admob_banner = "";
    private String admob_Intrestial = "";
    private String urlString;
    /**
     * The volatile write in finally comes after both field writes, so a thread that sees false
     * also sees the ids that were stored.
     */
    public volatile boolean parsingComplete = true;

    public HandleXML(String url) {
        this.urlString = url;
    }

    public String getAdmob_banner() {
        return admob_banner;
    }

    public String getAdmob_Intrestial() {
        return admob_Intrestial;
    }

    private void parseXMLAndStoreIt(XmlPullParser myParser) throws Exception {
        String text = "";
        int event = myParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // text keeps the last TEXT event, so at each END_TAG it holds that element's content:
            // <admob_banner>abc</admob_banner> stores abc. An element with no text of its own
            // takes whatever text came before it.
            if (event == XmlPullParser.TEXT) {
                text = myParser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                if (myParser.getName().equals("admob_banner")) {
                    admob_banner = text;
                } else if (myParser.getName().equals("admob_intrestial")) {
                    admob_Intrestial = text;
                }
            }
            event = myParser.next();
        }
    }

    public void fetchXML() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                    // A stalled connect or read ends in an exception after these limits, so the
                    // thread reaches finally instead of waiting without end.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(10000);
                    InputStream stream = conn.getInputStream();
                    XmlPullParser myparser = Xml.newPullParser();
                    // A null encoding lets the parser detect the encoding from the XML declaration
                    // or the stream.
                    myparser.setInput(stream, null);
                    parseXMLAndStoreIt(myparser);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    parsingComplete = false;
                }
            }
        }).start();
    }
}
