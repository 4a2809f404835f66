/*
 * Drives AppUpdateActivity as an update prompt: the description lines, skipping, and a forced
 * update that cannot be left. The full download path is covered too. The first press of Update
 * only asks for the storage permission. A second press, once the permission is granted, queues a
 * DownloadManager request. The download-complete broadcast then starts an install intent and
 * finishes the screen. A file already present in Download is opened at once, with no new download.
 */
package com.galdarex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdarex.home.ui.AppUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** AppUpdateActivity as MainActivity opens it for a newer version. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** As on a device, the public Download folder lies inside the external storage root. */
    @org.junit.Before
    public void externalStorage() {
        // The expected content URIs ("external_files/Download/...") hold only when the Download
        // folder lies under the directory set here.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /**
     * Builds the screen with all four extras. force "1" makes the update mandatory, and the
     * description's ';'-separated items are shown one per line.
     */
    private static AppUpdateActivity open(String force) {
        Intent intent = new Intent().putExtra("force_install", force).putExtra("update_description", "Faster lists;New schedule")
                .putExtra("install_url", "http://127.0.0.1:1/tv/tvtap.apk").putExtra("version", "2.9");
        return Robolectric.buildActivity(AppUpdateActivity.class, intent).setup().get();
    }

    /**
     * Clicks a button of the most recent dialog, then idles the main looper so the work the click
     * posts has run before the assertions.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void descriptionSkipAndBack() {
        AppUpdateActivity activity = open("0");
        assertEquals("Faster lists\nNew schedule", ((TextView) activity.findViewById(R.id.txtdescription)).getText().toString());
        // Skip first asks for confirmation, and only the positive answer finishes the screen.
        activity.findViewById(R.id.txtskip).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        AppUpdateActivity forced = open("1");
        // A forced update hides the skip link entirely.
        assertEquals(View.GONE, forced.findViewById(R.id.txtskip).getVisibility());
        // On a forced update, Back opens a dialog; the negative answer leaves the screen open.
        forced.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!forced.isFinishing());
    }

    @Test
    public void updateAsksPermissionThenDownloadsAndInstalls() throws Exception {
        AppUpdateActivity activity = open("0");
        activity.findViewById(R.id.update).performClick();
        // Without WRITE_EXTERNAL_STORAGE, the first press only requests it; the request count
        // below shows that nothing was queued then.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With the permission granted, a second press queues exactly one download of install_url
        // and shows the progress bar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.update).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("http://127.0.0.1:1/tv/tvtap.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        // The completion broadcast is delivered through the main looper, hence the idle before
        // reading the started activity.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install intent uses the APK MIME type, and its file name is "tvtap" + version +
        // ".apk", so version "2.9" gives tvtap2.9.apk, served through the app's FileProvider
        // authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.galdarex.home.provider/external_files/Download/tvtap2.9.apk", install.getDataString());
        assertTrue(activity.isFinishing());

        // Creates the downloaded file by hand so that the next screen finds it already present.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tvtap2.9.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        alreadyDownloadedFileIsOpenedAtOnce();
    }

    /** Same test as the download: FileProvider keeps its roots for the process. */
    private static void alreadyDownloadedFileIsOpenedAtOnce() {
        AppUpdateActivity activity = open("0");
        activity.findViewById(R.id.update).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.galdarex.home.provider/external_files/Download/tvtap2.9.apk", install.getDataString());
        // The count still holds only the request made earlier in this test; opening an existing
        // file queues no new one.
        assertEquals("no new download", 1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
