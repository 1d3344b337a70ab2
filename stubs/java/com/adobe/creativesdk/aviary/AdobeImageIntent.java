// Stand-in for the Adobe Creative SDK's com.adobe.creativesdk.aviary.AdobeImageIntent (not served):
// its Builder makes the Intent that starts the stand-in editor, AdobeImageEditorActivity, which
// returns the image unchanged (output format, size and quality are not used).
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

public class AdobeImageIntent {

    public static final String EXTRA_OUTPUT = "output";

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, AdobeImageEditorActivity.class);
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withOutput(Uri uri) {
            intent.putExtra(EXTRA_OUTPUT, uri);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            return this;
        }

        public Builder withOutputQuality(int quality) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
