// Stand-in for the Audience Network SDK's com.facebook.ads.AdSize (served, but cannot run on this
// host): a banner's height in dp.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
