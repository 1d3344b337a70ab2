// Stand-in for the Audience Network SDK's com.facebook.ads.AdError (served, but cannot run on
// this host): the error an ad request ends with.
package com.facebook.ads;

public class AdError {
}
