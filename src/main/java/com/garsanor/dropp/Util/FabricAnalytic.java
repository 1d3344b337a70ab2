/*
 * Builds an Answers CustomEvent with a name and up to three attributes and logs it through the
 * shared Answers instance; callers reach it through a singleton made on first use.
 */
package com.garsanor.dropp.Util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Sends custom analytics events to Answers.
 */
public class FabricAnalytic {

    private static FabricAnalytic instance;

    /**
     * The instance is made on the first call and holds no state of its own.
     */
    public static FabricAnalytic getInstance() {
        if (instance == null)
            instance = new FabricAnalytic();
        return instance;
    }

    public void addCustomEvent(String eventName) {
        Answers.getInstance().logCustom(new CustomEvent(eventName));
    }

    public void addCustomEventAndAttribute(String eventName, String key, String value) {
        Answers.getInstance().logCustom(new CustomEvent(eventName)
                .putCustomAttribute(key, value));
    }

    /**
     * The three attribute pairs are added in the order given.
     */
    public void addCustomEventAndAttribute(String eventName, String key1, String value1,
                                           String key2, String value2, String key3, String value3) {
        Answers.getInstance().logCustom(new CustomEvent(eventName)
                .putCustomAttribute(key1, value1)
                .putCustomAttribute(key2, value2)
                .putCustomAttribute(key3, value3));
    }
}
