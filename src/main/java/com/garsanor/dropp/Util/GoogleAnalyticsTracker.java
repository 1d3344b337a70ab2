package com.garsanor.dropp.Util;

import android.app.Application;
import android.util.Log;

/**
 * Order events for analytics. No analytics service is part of the build, so events go to the log.
 */
public class GoogleAnalyticsTracker {

    private final Application application;

    public GoogleAnalyticsTracker(Application application) {
        this.application = application;
    }

    public void sendTrackEvent(String category, String action, String label, long value) {
        Log.i("Analytics", application.getPackageName() + " " + category + " / " + action + " / " + label + " / " + value);
    }
}
