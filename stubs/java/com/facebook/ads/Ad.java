// Stand-in for the Audience Network SDK's com.facebook.ads.Ad (served, but cannot run on this
// host): the ad that a listener is told about.
package com.facebook.ads;

public interface Ad {
}
