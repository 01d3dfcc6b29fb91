/*
 * Starts MainActivity under Robolectric, points the application's sourceDir at a chosen file and
 * makes the page's shareApk call through the bridge. Each test then reads what the call resolved
 * or rejected with, the activity started, and the MediaStore Downloads table. On success the
 * plugin must open a chooser around a SEND of the APK whose stream reads back the same bytes. At
 * the runner's own SDK level that URI is a published Downloads entry. At SDK 28 it comes from the
 * app's FileProvider. A missing file or a failed copy must reject with its own message, start
 * nothing and leave no Downloads entry.
 */
package cl.brisarex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.getcapacitor.PluginCall;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppPackagePluginTest {
    /**
     * Only the bytes matter: each share must read back exactly these.
     */
    private static final byte[] APK = "PK apk bytes".getBytes();

    /**
     * Set by each shareApk call and read afterwards for its shadow and content resolver, so
     * shareApk must run first.
     */
    private MainActivity activity;

    /** Starts the app with its installed APK at apkPath and makes the page's shareApk call. */
    private PluginCall shareApk(String apkPath) throws Exception {
        // setup() runs onCreate, which registers the plugin, so callPluginMethod can find
        // "AppPackage" by name.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup and before the call, so the plugin sees this path as its installed APK.
        activity.getApplicationInfo().sourceDir = apkPath;
        PluginCall call = new PluginCall();
        activity.callPluginMethod("AppPackage", "shareApk", call);
        return call;
    }

    /** Shares an APK and checks the call and the chooser's SEND; returns the shared URI. */
    private Uri shareApkAndCheckChooser() throws Exception {
        // The temp file's random name is not what is shared: the resolved fileName is fixed.
        PluginCall call = shareApk(Files.write(Files.createTempFile("app", ".apk"), APK).toString());
        assertEquals("Notas-con-Puntitos.apk", call.getResolved().getString("fileName"));
        // What gets started is a chooser whose EXTRA_INTENT carries the real SEND.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        // Without the read grant, the app picked in the chooser could not open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must also be in ClipData, not only in EXTRA_STREAM.
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        // Reading back every byte shows the copy was complete, not just created.
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(APK, input.readAllBytes());
        }
        return uri;
    }

    @Test
    public void sharesApkThroughMediaStoreDownloads() throws Exception {
        Uri uri = shareApkAndCheckChooser();
        try (Cursor entry = activity.getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(entry.moveToFirst());
            assertEquals("Notas-con-Puntitos.apk", entry.getString(0));
            // IS_PENDING 0 means the entry was published after the write.
            assertEquals(0, entry.getInt(1));
        }
    }

    @Test
    public void sharesApkThroughFileProviderBeforeAndroid10() throws Exception {
        // Forces the pre-Android-10 branch for the rest of this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // On a device the public Downloads folder lies under external storage; Robolectric's doesn't.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The FileProvider authority is the app's package name plus ".fileprovider".
        assertEquals("cl.brisarex.app.fileprovider", shareApkAndCheckChooser().getAuthority());
    }

    @Test
    public void rejectsWhenApkIsMissing() throws Exception {
        // A relative name that does not exist rejects before anything is copied or started.
        PluginCall call = shareApk("missing.apk");
        assertEquals("No se encontró el instalador de la aplicación.", call.getRejected());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedCopyDeletesDownloadsEntryAndRejects() throws Exception {
        // A file that exists but whose first read fails (address 0 is never mapped).
        PluginCall call = shareApk("/proc/self/mem");
        // This message differs from the missing-file one, which tells a failure during the copy
        // apart from a file that is not there.
        assertEquals("No se pudo preparar la APK para compartir.", call.getRejected());
        assertNull(shadowOf(activity).getNextStartedActivity());
        try (Cursor downloads = activity.getContentResolver().query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Zero rows shows that the Downloads entry made for the copy was removed again.
            assertEquals(0, downloads.getCount());
        }
    }
}
