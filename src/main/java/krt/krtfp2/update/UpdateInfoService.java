/*
 * Fetches XML with an HTTP GET that has a five-second connect timeout. The static method returns
 * the text of the first atoken element. The instance method passes the response stream to
 * UpdateInfoParser to build an UpdateInfo. Both close the stream and disconnect in finally, even
 * if parsing throws.
 */
package krt.krtfp2.update;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

//获取xml文件
public class UpdateInfoService {

    private  Context context;

    public  UpdateInfoService(Context context){
        this.context = context;
    }

    //获取AccessToken
    public static String getAccessToken(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection huc = (HttpURLConnection)url.openConnection();
        // 5 * 1000 ms is five seconds; only connecting is bounded, since no read timeout is set.
        huc.setConnectTimeout(5 * 1000);
        huc.setRequestMethod("GET");

        InputStream iStream = huc.getInputStream();
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(iStream, "utf-8");

            //开始解析
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:{
                        if (xpp.getName().equals("atoken")){
                            String token = xpp.nextText();
                            Log.w("TOKEN", "token received");
                            // Returning from inside try still runs the finally block, closing the
                            // stream and connection.
                            return token;
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }
            // An empty string, not null, signals that no atoken element was found.
            return "";
        } finally {
            iStream.close();
            huc.disconnect();
        }
    }
        public  UpdateInfo getUpdateInfo(String path) throws Exception{
        Log.w("url", "update url: " + path);
        URL url = new URL(path);
        HttpURLConnection huc = (HttpURLConnection)url.openConnection();
        huc.setConnectTimeout(5 * 1000);
        huc.setRequestMethod("GET");

        InputStream iStream = huc.getInputStream();
        try {
            // Parsing must finish before finally closes the stream, because the parser reads
            // directly from the open connection.
            return UpdateInfoParser.getUpdateInfo(iStream);
        } finally {
            iStream.close();
            huc.disconnect();
        }
    }
}
