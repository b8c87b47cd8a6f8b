// Stand-in for the Croperino library's CroperinoFileUtil: the one temp picture file (CroperinoConfig's name, in its
// folder under the app's own external files dir once setupDirectory ran), copying a gallery pick into it, and the
// runtime permission checks (each asks for what is missing and returns false until it is granted).
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static File folder;

    public static void setupDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        folder = new File(base, CroperinoConfig.getDirectory());
        folder.mkdirs();
    }

    public static File getTempFile() {
        File dir = folder != null ? folder : new File(CroperinoConfig.getRawDirectory());
        return new File(dir, CroperinoConfig.getImageName());
    }

    /** Copies the picture a gallery pick returned (data.getData()) into the temp file; null if it can't be read. */
    public static File newGalleryFile(Intent data, Context context) {
        File temp = getTempFile();
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            copy(in, temp);
            return temp;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    public static boolean verifyStoragePermissions(Activity activity) {
        return verify(activity, STORAGE, CroperinoConfig.PERMISSIONS_STORAGE);
    }

    public static boolean verifyCameraPermissions(Activity activity) {
        return verify(activity, CAMERA, CroperinoConfig.PERMISSIONS_CAMERA);
    }

    private static boolean verify(Activity activity, String[] permissions, int requestCode) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
