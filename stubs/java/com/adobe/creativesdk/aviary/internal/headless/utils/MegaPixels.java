// Stand-in for the Adobe Creative SDK's com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels
// (not served): the output size asked of the image editor.
package com.adobe.creativesdk.aviary.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
