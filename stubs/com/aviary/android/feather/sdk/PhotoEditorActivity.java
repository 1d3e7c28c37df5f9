// Stand-in for the photo editor's activity: no editing tools; it writes its input picture to the requested output.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the picture in the intent's data and the output Uri in AviaryIntent.EXTRA_OUTPUT (plain
 * paths, file: and content: Uris). A subclass that goes on from the edited picture overrides
 * onSaved; by default the activity returns RESULT_OK with the output as data.
 */
public class PhotoEditorActivity extends FragmentActivity {

    public static final String TAG = PhotoEditorActivity.class.getName();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after a subclass's onCreate, and only once per editing.
        if (savedInstanceState != null) {
            return;
        }
        Uri input = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(AviaryIntent.EXTRA_OUTPUT);
        if (output == null) {
            output = input;
        }
        try {
            save(input, output);
        } catch (IOException e) {
            Log.e(TAG, "cannot save the picture", e);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        onSaved(output);
    }

    /** Called once the picture is at output. */
    protected void onSaved(Uri output) {
        setResult(Activity.RESULT_OK, new Intent().setData(output));
        finish();
    }

    private void save(Uri input, Uri output) throws IOException {
        if (input == null) {
            throw new IOException("no picture to edit");
        }
        File in = file(input);
        File out = file(output);
        if (in != null && out != null && in.getCanonicalPath().equals(out.getCanonicalPath())) {
            return;
        }
        if (out != null && out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        InputStream is = in != null ? new FileInputStream(in) : getContentResolver().openInputStream(input);
        if (is == null) {
            throw new IOException("cannot read " + input);
        }
        try {
            OutputStream os = out != null ? new FileOutputStream(out) : getContentResolver().openOutputStream(output);
            if (os == null) {
                throw new IOException("cannot write " + output);
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    // The file a plain path or file: Uri names; null for other Uris.
    private static File file(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme) ? new File(uri.getPath()) : null;
    }
}
