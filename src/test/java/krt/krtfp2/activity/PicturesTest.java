/*
 * Tests of the picture flow and of CameraActivity under Robolectric. The bridge's getpic opens
 * PICActivity, CameraActivity answers with image paths, and PICActivity's result goes back to
 * MainActivity, which passes the file names to the page. Robolectric does not route results
 * between activities, so each test builds the next activity from the started Intent and delivers
 * results by hand with receiveResult. The camera tests reach the Camera and its JPEG callback by
 * reflection to act as the hardware.
 */
package krt.krtfp2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import krt.krtfp2.Host;
import krt.krtfp2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    private Host host;
    /**
     * Kept so that MainActivity receives PICActivity's result against the same request Intent it
     * started.
     */
    private Intent getpicIntent;

    @After
    public void stop() {
        // The camera-only tests never start MainActivity, so no server exists to close.
        if (host != null) {
            host.close();
        }
    }

    /**
     * A blank bitmap encoded as JPEG at quality 90; unequal sides make a rotation show in the
     * width.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The bridge's getpic(picno) on a started MainActivity; returns the PICActivity it opens. */
    private PICActivity getpic(MainActivity main, int picno) throws Exception {
        MainActivityTest.js(main.findViewById(R.id.myWeb1), "getpic", picno);
        getpicIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PICActivity.class.getName(), getpicIntent.getComponent().getClassName());
        // Built from the started Intent, so PICActivity gets the "dataList" extra MainActivity
        // attached.
        return Robolectric.buildActivity(PICActivity.class, getpicIntent).setup().get();
    }

    /** 拍照 on PICActivity, answered by CameraActivity with a picture at path. */
    private static void takePicture(PICActivity pictures, String path) throws Exception {
        // The file is written before the click so that showPic has a real image to decode.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg(40, 30));
        }
        pictures.findViewById(R.id.takepic_bt).performClick();
        Intent camera = shadowOf(pictures).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Returning the path as CameraActivity's answer is what makes PICActivity append and show
        // it.
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", path));
    }

    private MainActivity startMain() throws Exception {
        host = new Host();
        host.updateInfo("1.0");
        return host.start().get();
    }

    @Test
    public void pageGetsTheNamesOfThePicturesTaken() throws Exception {
        MainActivity main = startMain();
        PICActivity pictures = getpic(main, 2);
        File dir = main.getCacheDir();
        takePicture(pictures, dir + "/a.jpg");
        takePicture(pictures, dir + "/b.jpg");
        // A limit of 2 allows both shots, so the strip holds two thumbnails.
        assertEquals(2, ((LinearLayout) pictures.findViewById(R.id.selected_image_layout)).getChildCount());

        pictures.findViewById(R.id.ok_button).performClick();
        assertTrue(pictures.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        shadowOf(main).receiveResult(getpicIntent, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // MainActivity joins the upname values in the order taken, each quoted and separated by a
        // comma.
        assertEquals("javascript:lcp_setImg('a.jpg','b.jpg')",
                shadowOf((WebView) main.findViewById(R.id.myWeb1)).getLastLoadedUrl());
    }

    @Test
    public void noMorePicturesThanAllowedAndBackKeepsTheList() throws Exception {
        MainActivity main = startMain();
        PICActivity pictures = getpic(main, 1);
        takePicture(pictures, main.getCacheDir() + "/a.jpg");
        pictures.findViewById(R.id.takepic_bt).performClick();
        // With a limit of 1 and one picture, the second click only shows the toast naming the
        // limit.
        assertEquals("最多只能拍1张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pictures).getNextStartedActivity());

        pictures.findViewById(R.id.mback_bt).performClick();
        assertTrue(pictures.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pictures).getResultCode());
        shadowOf(main).receiveResult(getpicIntent, Activity.RESULT_CANCELED, shadowOf(pictures).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // After the cancel, MainActivity's list is still empty: the copy holding a.jpg stayed in
        // PICActivity.
        assertEquals(List.of(), getpic(main, 1).getIntent().getSerializableExtra("dataList"));
    }

    private static Camera shoot(CameraActivity activity, int width, int height) {
        activity.findViewById(R.id.takepic_bt).performClick();
        // Reads the private field "camera" and the Camera's stored JPEG callback, then hands it
        // JPEG bytes the way a real capture would.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpeg.onPictureTaken(jpeg(width, height), camera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pic_ll).getVisibility());
        return camera;
    }

    private static CameraActivity startCamera() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView1);
        // Calls surfaceCreated on every registered callback by hand, which is when CameraActivity
        // starts the preview checked below.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    @Test
    public void cameraTakesRotatesAndSavesAPicture() throws Exception {
        CameraActivity activity = startCamera();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Tapping the surface requests autofocus.
        activity.findViewById(R.id.surfaceView1).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        shoot(activity, 40, 30);
        // The cancel button hides the preview panel so another shot can be taken.
        activity.findViewById(R.id.cannel_bt).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pic_ll).getVisibility());

        shoot(activity, 40, 30);
        activity.findViewById(R.id.left_bt).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pic_ima)).getDrawable()).getBitmap();
        // One quarter turn makes a 40x30 picture 30 wide.
        assertEquals(30, shown.getWidth());
        activity.findViewById(R.id.right_bt).performClick();
        activity.findViewById(R.id.right_bt).performClick();
        // Left, then right twice, is one net quarter turn, so the saved file is 30x40.
        activity.findViewById(R.id.ok_bt).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The file goes to GZJZFP/pic under external storage, with a numeric name.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/GZJZFP/pic/\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void cameraBackClosesThePictureThenTheScreen() {
        CameraActivity activity = startCamera();
        shoot(activity, 40, 30);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only closes the preview panel; the second finishes the screen as
        // RESULT_CANCELED.
        assertEquals(View.GONE, activity.findViewById(R.id.pic_ll).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
