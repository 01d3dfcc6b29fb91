/*
 * The app's start under Robolectric, not in the default test run: mvn -q test -Dtest=ShareApkStart -Dapk=file.apk
 * prints what the page's shareApk call came back with, the chooser's SEND intent and the Downloads entry.
 */
package cl.brisarex.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.getcapacitor.PluginCall;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Runs the same path as the tests but prints the outcome instead of checking it, so it can be
 * pointed at a real APK.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareApkStart {
    @Test
    public void shareApk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getApplicationInfo().sourceDir = System.getProperty("apk", "");
        PluginCall call = new PluginCall();
        activity.callPluginMethod("AppPackage", "shareApk", call);
        // A PluginCall ends either resolved or rejected, and resolved is checked first.
        System.out.println(call.getResolved() != null ? "resolved: " + call.getResolved() : "rejected: " + call.getRejected());

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // A rejected call starts no activity, so there is nothing more to print.
        if (chooser == null) {
            return;
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Flags are printed in hex so that the read-grant bit, 0x1, shows directly.
        System.out.println("chooser: " + send.getAction() + " type=" + send.getType() + " stream=" + uri
                + " flags=0x" + Integer.toHexString(send.getFlags()));
        // Both resources close with the try, and the null projection returns every column, so
        // columns are found by name below.
        try (Cursor entry = activity.getContentResolver().query(uri, null, null, null, null);
             InputStream written = activity.getContentResolver().openInputStream(uri)) {
            entry.moveToFirst();
            // The size is the count of bytes read from the shared URI, to compare with the APK
            // given.
            System.out.println("Downloads: " + entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    + " pending=" + entry.getInt(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING))
                    + " size=" + written.readAllBytes().length);
        }
    }
}
