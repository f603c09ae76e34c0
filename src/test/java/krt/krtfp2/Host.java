package krt.krtfp2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import krt.krtfp2.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the web app's server on 127.0.0.1, serving what a test puts in files, and waits on the main looper. */
public class Host implements AutoCloseable {

    public static final String UPDATE_INFO = "/gzfp/apk/updateinfo.xml";

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final String url;
    private final HttpServer server;

    /** Starts the server and points the app's server setting at it. */
    public Host() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("krtfp2.server", url);
    }

    public void updateInfo(String version) {
        files.put(UPDATE_INFO, ("<update><version>" + version + "</version><description>修复问题"
                + "</description><apkurl>" + url + "/gzfp/apk/new.apk</apkurl></update>").getBytes());
    }

    /** Starts MainActivity as its screen and waits for its update check. */
    public ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(UPDATE_INFO);
        return controller;
    }

    /** Waits until the server got path, then for MainActivity's worker threads to end, then runs what they posted. */
    public void settle(String path) throws InterruptedException {
        for (int i = 0; i < 500 && !requests.contains(path); i++) {
            Thread.sleep(10);
        }
        assertTrue("no request for " + path, requests.contains(path));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("krt.krtfp2.activity.MainActivity$")) {
                    thread.join(5000);
                    break;
                }
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
