// Stand-in for the Croperino library's crop screen (the manifest must declare com.mikelau.croperino.CropImage):
// shows nothing; copies the picture at EXTRA_IMAGE_PATH to EXTRA_OUTPUT_PATH (the temp file) when they differ,
// and finishes at once with RESULT_OK and the output's file Uri as data (RESULT_CANCELED if there is no picture).
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image-path";
    public static final String EXTRA_OUTPUT_PATH = "output-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File in = new File(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        String outPath = getIntent().getStringExtra(EXTRA_OUTPUT_PATH);
        File out = outPath != null ? new File(outPath) : in;
        try {
            if (!in.getCanonicalPath().equals(out.getCanonicalPath())) {
                try (InputStream stream = new FileInputStream(in)) {
                    CroperinoFileUtil.copy(stream, out);
                }
            }
            if (out.isFile()) setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
            else setResult(RESULT_CANCELED);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
