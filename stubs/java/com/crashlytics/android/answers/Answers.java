// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not served):
// logs each custom event with android.util.Log and keeps it in memory.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static Answers instance;

    public final List<CustomEvent> events = new ArrayList<CustomEvent>();

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }
}
