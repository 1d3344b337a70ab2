// Stand-in for the Audience Network SDK's com.facebook.ads.AdListener (served, but cannot run on
// this host): the callbacks of an ad request.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
