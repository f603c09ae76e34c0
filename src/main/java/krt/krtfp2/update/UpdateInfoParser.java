/*
 * Reads an update descriptor from an XML stream with a pull parser and returns a new UpdateInfo.
 * The version, description and apkurl element texts are copied into it as they are met.
 */
package krt.krtfp2.update;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

//解析xml文件
public class UpdateInfoParser {

    //xml解析
    public static UpdateInfo getUpdateInfo(InputStream iStream) throws Exception{

        // Setters run only for tags that appear, so a document without them still returns this
        // object, holding whatever it starts with.
        UpdateInfo updateinfo = new UpdateInfo();

        XmlPullParser xpp = Xml.newPullParser();

        xpp.setInput(iStream, "utf-8");

        Log.d("xml", "xml");
        //开始解析
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Tag names match exactly and case-sensitively, and a repeated tag overwrites
                    // the earlier value.
                    if (xpp.getName().equals("version")) {
                        updateinfo.setVersion(xpp.nextText());
                        Log.d("ver", updateinfo.getVersion());
                    } else if (xpp.getName().equals("description")) {
                        updateinfo.setUpdateinfo(xpp.nextText());
                        Log.d("info", updateinfo.getUpdateinfo());
                    } else if (xpp.getName().equals("apkurl")) {
                        updateinfo.setUrl(xpp.nextText());
                        Log.d("url", updateinfo.getUrl());
                    }
                }
            }
            // nextText leaves the parser on the element's end tag, so this step moves past it.
            eventType = xpp.next();
        }

        return updateinfo;
    }
}
