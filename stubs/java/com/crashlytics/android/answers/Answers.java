// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not served):
// logs each custom event with android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
