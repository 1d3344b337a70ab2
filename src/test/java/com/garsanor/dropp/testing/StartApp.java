/*
 * Builds LauncherActivity through its full start-up lifecycle and walks its window's view tree
 * depth-first. It prints the text of each visible TextView and marks buttons.
 */
package com.garsanor.dropp.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsanor.dropp.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The README's start command: launches the launcher under Robolectric and prints what its first screen shows. Not a test. */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning before the recursion skips a hidden view's whole subtree, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button extends TextView, so a button is printed once, with the prefix.
        if (view instanceof TextView) System.out.println((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
