// Stand-in for the Croperino library's Croperino: starts the gallery (request 2) or the camera (request 1, writing to
// CroperinoFileUtil.getTempFile()) for a result, and the crop step (request 3). There is no crop screen: CropImage
// copies the picture into the temp file unchanged and returns RESULT_OK at once.
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Croperino {
    public static void prepareGallery(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(pick, CroperinoConfig.REQUEST_GALLERY);
    }

    public static void prepareCamera(Activity activity) {
        Intent shoot = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CroperinoFileUtil.getTempFile()));
        activity.startActivityForResult(shoot, CroperinoConfig.REQUEST_CAMERA);
    }

    /** The aspect, scale and colour arguments would shape the crop screen; without one they are only passed along. */
    public static void runCropImage(File file, Activity activity, boolean isScalable, int aspectX, int aspectY,
                                    int color, int bgColor) {
        Intent crop = new Intent(activity, CropImage.class)
                .putExtra(CropImage.EXTRA_IMAGE_PATH, file.getPath())
                .putExtra(CropImage.EXTRA_OUTPUT_PATH, CroperinoFileUtil.getTempFile().getPath())
                .putExtra("scale", isScalable).putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
                .putExtra("color", color).putExtra("bgColor", bgColor);
        activity.startActivityForResult(crop, CroperinoConfig.REQUEST_CROP);
    }
}
