// Stand-in for the Adobe Creative SDK's image editor screen (not served). It edits nothing: it
// copies the image of the Intent's data (a file path, file:, content: or http(s): Uri) unchanged
// to the output Uri and returns RESULT_OK with that output Uri as the result's data, or
// RESULT_CANCELED when the image can't be read or written.
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri input = getIntent().getData();
        final Uri output = getIntent().getParcelableExtra(AdobeImageIntent.EXTRA_OUTPUT);

        new Thread(new Runnable() {
            public void run() {
                boolean copied = false;
                try {
                    copy(input, output);
                    copied = true;
                } catch (Exception e) {
                    Log.e("AdobeImageEditor", "could not copy " + input + " to " + output, e);
                }
                final boolean ok = copied;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            setResult(RESULT_OK, new Intent().setData(output));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private void copy(Uri input, Uri output) throws Exception {
        String scheme = input.getScheme();
        InputStream in;
        if (scheme == null || scheme.equals("file")) {
            in = new FileInputStream(input.getPath());
        } else if (scheme.equals("http") || scheme.equals("https")) {
            in = new URL(input.toString()).openStream();
        } else {
            in = getContentResolver().openInputStream(input);
        }
        OutputStream out = new FileOutputStream(output.getPath());
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
