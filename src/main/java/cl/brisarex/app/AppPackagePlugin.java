/*
 * Exposes a Capacitor method that copies the app's installed APK into the public Downloads folder
 * and opens a share chooser for that copy. On Android 10 and later the copy goes through
 * MediaStore; on older versions it is written to the filesystem and exposed through FileProvider.
 * Either way a content URI comes back and is attached to the share intent with a read grant. Both
 * branches stream bytes through the same copy helper. Any exception along the way rejects the
 * call, and success resolves with the file name.
 */
package cl.brisarex.app;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares the app's own installed APK through Android's sharing sheet.
 */
@CapacitorPlugin(name = "AppPackage")
public class AppPackagePlugin extends Plugin {
    private static final String APK_NAME = "Notas-con-Puntitos.apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Copies the installed APK into the public Downloads folder and opens
     * Android's native sharing sheet for it.
     */
    @PluginMethod
    public void shareApk(PluginCall call) {
        try {
            // sourceDir is the path of the installed base APK, which the app can read but other
            // apps cannot be given directly.
            File apkFile = new File(getContext().getApplicationInfo().sourceDir);
            if (!apkFile.isFile()) {
                call.reject("No se encontró el instalador de la aplicación.");
                return;
            }

            Uri sharedUri;
            // Android 10 (Q) introduced scoped storage, so writing to Downloads there needs
            // MediaStore rather than a direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sharedUri = copyToDownloads(apkFile);
            } else {
                sharedUri = copyToLegacyDownloads(apkFile);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(APK_MIME);
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Setting the URI as ClipData as well as EXTRA_STREAM lets the read-permission flag
            // carry over to the app the user picks from the chooser.
            shareIntent.setClipData(ClipData.newRawUri("Notas con Puntitos", sharedUri));

            Intent chooser = Intent.createChooser(shareIntent, "Enviar Notas con Puntitos");
            // Lets the chooser start even when the context is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(chooser);

            JSObject result = new JSObject();
            result.put("fileName", APK_NAME);
            // Resolves as soon as the chooser is launched, not when the user finishes sharing.
            call.resolve(result);
        } catch (Exception error) {
            call.reject("No se pudo preparar la APK para compartir.", error);
        }
    }

    /**
     * Stores the installer in the public Downloads folder through MediaStore.
     */
    private Uri copyToDownloads(File apkFile) throws Exception {
        ContentResolver resolver = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, APK_NAME);
        values.put(MediaStore.MediaColumns.MIME_TYPE, APK_MIME);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        // Marks the entry pending so other apps don't see it while it is still being written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri downloadUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (downloadUri == null) {
            throw new IllegalStateException("No se pudo crear el archivo en Descargas.");
        }

        try (InputStream input = new FileInputStream(apkFile);
             OutputStream output = resolver.openOutputStream(downloadUri)) {
            if (output == null) {
                throw new IllegalStateException("No se pudo escribir el archivo APK.");
            }
            copy(input, output);
        } catch (Exception error) {
            // Removes the half-written entry so a failed copy leaves no broken file in Downloads,
            // then rethrows so shareApk rejects.
            resolver.delete(downloadUri, null, null);
            throw error;
        }

        ContentValues completed = new ContentValues();
        // Clearing the pending flag publishes the finished file.
        completed.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(downloadUri, completed, null, null);
        return downloadUri;
    }

    /**
     * Before Android 10, copies the installer into the public Downloads
     * directory on the filesystem and shares it through FileProvider.
     */
    private Uri copyToLegacyDownloads(File apkFile) throws Exception {
        @SuppressWarnings("deprecation")
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates Downloads if it is missing, and fails only when it is absent and cannot be
        // created.
        if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
            throw new IllegalStateException("No se pudo abrir la carpeta Descargas.");
        }

        // An existing file with this name is overwritten.
        File destination = new File(downloadsDir, APK_NAME);
        try (InputStream input = new FileInputStream(apkFile);
             OutputStream output = new FileOutputStream(destination)) {
            copy(input, output);
        }

        // The authority must match a FileProvider whose configured paths cover Downloads,
        // otherwise getUriForFile throws and the call is rejected.
        return FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider",
                destination
        );
    }

    private void copy(InputStream input, OutputStream output) throws Exception {
        byte[] buffer = new byte[8192];
        int bytesRead;
        // read returns -1 at end of stream, and only bytesRead bytes of the buffer are valid on
        // each pass.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
    }
}
