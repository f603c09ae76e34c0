/*
 * Robolectric tests of MainActivity against a local Host server. Before every test the server
 * advertises version "1.0", the activity starts, and the setup waits for its update check. The
 * tests then drive the page bridge "MyJS", the back key, the WebChromeClient callbacks and
 * recreation. js() invokes bridge methods on a separate thread and blocks until they return, so
 * work the bridge posts to the main thread only runs once a test idles the main looper.
 */
package krt.krtfp2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import krt.krtfp2.Host;
import krt.krtfp2.R;
import krt.krtfp2.until.MyWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Host host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyWeb web;

    @Before
    public void start() throws Exception {
        host = new Host();
        // Advertises the same version as the app, so no update dialog appears and interferes with
        // the dialog and toast checks.
        host.updateInfo("1.0");
        controller = host.start();
        activity = controller.get();
        web = activity.findViewById(R.id.myWeb1);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Calls a bridge method on a background thread, as the WebView does. */
    static Object js(MyWeb web, String name, Object... args) throws Exception {
        // Looks up the object registered under "MyJS" and matches methods by name only, taking the
        // first public one found.
        Object bridge = shadowOf(web).getJavascriptInterface("MyJS");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // The WebView exposes only methods annotated this way to page scripts, so a
                // missing annotation fails here.
                assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
                method.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> method.invoke(bridge, args));
                new Thread(call).start();
                // get() blocks until the call ends and rethrows any failure wrapped in an
                // ExecutionException.
                return call.get();
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void startLoadsIndexPageWithBridgeAndChecksForUpdate() {
        assertEquals(host.url + "/gzfp/app/article!index.do", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("MyJS"));
        // The shadow WebView fetches nothing, so the update check is the only request the server
        // sees.
        assertEquals(List.of(Host.UPDATE_INFO), host.requests);
        // the same version as the app's says nothing
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageStoresAndReadsUserInfo() throws Exception {
        js(web, "setinfo", "user", "张三");
        assertEquals("张三", js(web, "getinfo", "user"));
        // Reads the stored value straight from the "GZFP" preferences to prove setinfo persists
        // it, not just caches it.
        assertEquals("张三", activity.getSharedPreferences("GZFP", 0).getString("user", null));
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", js(web, "getinfo", "none"));
    }

    @Test
    public void showoutFromThePageThreadAsksBeforeLeaving() throws Exception {
        js(web, "showout");
        // The dialog exists only after the main looper runs, which shows that showout posts its
        // work from the page's thread.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出程序？", shadowOf(dialog).getMessage());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        js(web, "showout");
        shadowOf(getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initpicStartsAnEmptyPictureList() throws Exception {
        js(web, "getpic", 3);
        Intent getpic = shadowOf(activity).getNextStartedActivity();
        ArrayList<Map<String, String>> taken = new ArrayList<>();
        taken.add(new HashMap<>(Map.of("path", "/sdcard/a.jpg", "upname", "a.jpg")));
        // Feeds back one picture, as PICActivity would, so the next getpic would otherwise pass a
        // non-empty list.
        shadowOf(activity).receiveResult(getpic, Activity.RESULT_OK, new Intent().putExtra("dataList", taken));
        shadowOf(getMainLooper()).idle();

        js(web, "initpic");
        js(web, "getpic", 3);
        // initpic empties the list, so the next PICActivity gets an empty list; List.of() equals
        // any empty List.
        assertEquals(List.of(), shadowOf(activity).getNextStartedActivity().getSerializableExtra("dataList"));
    }

    @Test
    public void backCallsThePageOrLeavesFullscreenVideo() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and handed to the page as a call to lcp_baseBack().
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:lcp_baseBack()", shadowOf(web).getLastLoadedUrl());

        boolean[] hidden = {false};
        // While a fullscreen view is up, back hides it: the callback fires and the web view
        // becomes visible again.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("javascript:lcp_baseBack()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoGoesFullscreenAndComesBack() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Fullscreen attaches the video to FrameLayout1, hides the web view and forces landscape;
        // hiding reverses all three and calls the callback.
        assertEquals(activity.findViewById(R.id.FrameLayout1), video.getParent());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(hidden[0]);
    }

    @Test
    public void pageGetsLocationAndMoreStorage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Object[] granted = new Object[3];
        chrome.onGeolocationPermissionsShowPrompt(host.url, (origin, allow, retain) -> {
            granted[0] = origin;
            granted[1] = allow;
            granted[2] = retain;
        });
        // The location prompt grants the requesting origin without retaining the decision.
        assertEquals(List.of(host.url, true, false), List.of(granted));

        long[] quota = {0};
        chrome.onReachedMaxAppCacheSize(1000, 5000, newQuota -> quota[0] = newQuota);
        // The new quota is twice the required size: 1000 required gives 2000, and the current 5000
        // plays no part.
        assertEquals(2000, quota[0]);
    }

    @Test
    public void recreationRestoresThePageWithoutLoadingItAgain() throws Exception {
        String visited = host.url + "/gzfp/app/article!list.do";
        shadowOf(web).pushEntryToHistory(visited);
        // Clears the log so that settle waits for the recreated activity's own update check.
        host.requests.clear();
        controller.recreate();
        host.settle(Host.UPDATE_INFO);
        MyWeb restored = controller.get().findViewById(R.id.myWeb1);
        // The restored view shows the visited page instead of the index page, so saved state was
        // applied rather than a fresh load.
        assertEquals(visited, shadowOf(restored).getLastLoadedUrl());
    }
}
