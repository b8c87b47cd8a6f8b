// Stand-in for the Croperino library's CroperinoConfig: the picture's file name and folders (kept statically, as the
// constructor's job is to set them) and the request codes the flow uses.
package com.mikelau.croperino;

public class CroperinoConfig {
    /** startActivityForResult codes: camera shot, gallery pick, crop step. */
    public static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_CROP = 3;
    /** requestPermissions codes: storage (read + write), camera (camera + storage). */
    public static final int PERMISSIONS_STORAGE = 1, PERMISSIONS_CAMERA = 2;

    private static String imageName = "croperino.jpg", directory = "/Croperino", rawDirectory = "/sdcard/Croperino";

    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
        CroperinoConfig.rawDirectory = rawDirectory;
    }

    public static String getImageName() { return imageName; }

    public static String getDirectory() { return directory; }

    public static String getRawDirectory() { return rawDirectory; }
}
