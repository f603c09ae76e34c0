/*
 * Tests of the update check and the archive download. The Host server advertises a version, and a
 * version that differs from the app's "1.0" brings up an offer dialog. Accepting it downloads the
 * archive to krtfp2/update/new.apk on external storage, showing a ProgressDialog. The installer
 * opens only when the PackageManager reports the downloaded archive with the app's signatures;
 * otherwise the file is deleted and a failure toast appears. Other tests cover malformed update
 * info, missing storage and UpdateInfoService.getAccessToken.
 */
package krt.krtfp2.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import krt.krtfp2.Host;
import krt.krtfp2.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Matches the apkurl path that Host.updateInfo advertises.
     */
    static final String APK = "/gzfp/apk/new.apk";

    private Host host;
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        // Each test sets up its own files before starting, so the setup here only opens the
        // server.
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    private void start() throws Exception {
        activity = host.start().get();
    }

    /** Starts the app with a newer version on the server and answers 更新; returns where the archive goes. */
    private File update() throws Exception {
        host.updateInfo("2.0");
        start();
        // Accepts the offer; idling the main looper then lets the download start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Where the archive is expected to land; whether it exists is left to each test.
        return new File(Environment.getExternalStorageDirectory(), "krtfp2/update/new.apk");
    }

    @Test
    public void newVersionIsOfferedAndCanBeDeclined() throws Exception {
        host.updateInfo("2.0");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        assertEquals("修复问题", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void brokenUpdateInfoShowsError() throws Exception {
        // Truncated XML cannot be parsed, so no offer appears and only the error toast is shown.
        host.files.put(Host.UPDATE_INFO, "<update><version>2.0".getBytes());
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("获取更新信息异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archiveSignedLikeTheAppGoesToTheInstaller() throws Exception {
        // Without a mounted state the update stops at the storage check, as
        // updateWithoutSdCardAsksForOne shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] bytes = new byte[3000];
        // Only the length matters here: Host sends a Content-Length of 3000, which becomes both
        // the max and the final progress.
        host.files.put(APK, bytes);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Signature[] ours = {new Signature("0a0b0c")};
        // The installed package and the archive are given the same Signature array, so their
        // signatures compare equal.
        shadowOf(pm).getInternalMutablePackageInfo("krt.krtfp2").signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "krt.krtfp2";
        archive.signatures = ours;
        File apk = new File(Environment.getExternalStorageDirectory(), "krtfp2/update/new.apk");
        // Registers package info for the download path, so the PackageManager answers for this
        // file as if it held a valid package.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

        update();
        // Waits for the archive request and for MainActivity's worker threads, then runs what they
        // posted.
        host.settle(APK);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(3000, progress.getMax());
        assertEquals(3000, progress.getProgress());
        // The progress dialog is dismissed once the download ends.
        assertFalse(progress.isShowing());
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        // The installer is opened with ACTION_VIEW on the file URI and the Android package MIME
        // type, and the app then finishes.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void archiveNotSignedLikeTheAppIsDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No package info is registered for this path, so the signature check fails and the file
        // is removed.
        host.files.put(APK, "not an apk".getBytes());
        File apk = update();
        host.settle(APK);
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedDownloadShowsFailure() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No archive is served, so the request gets a 404, the download throws, and the failure
        // toast follows.
        update();
        host.settle(APK);
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateWithoutSdCardAsksForOne() throws Exception {
        update();
        assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
        // Storage is left unmounted, so the toast asks for an SD card and the archive is never
        // requested.
        assertFalse(host.requests.contains(APK));
    }

    @Test
    public void accessTokenIsTheFirstAtokenOrEmpty() throws Exception {
        host.files.put("/token.xml", "<r><atoken>t1</atoken><atoken>t2</atoken></r>".getBytes());
        host.files.put("/none.xml", "<r><other>x</other></r>".getBytes());
        // The first atoken element wins; a document without one gives an empty string.
        assertEquals("t1", UpdateInfoService.getAccessToken(host.url + "/token.xml"));
        assertEquals("", UpdateInfoService.getAccessToken(host.url + "/none.xml"));
    }
}
