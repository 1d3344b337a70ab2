/*
 * Common base for the app's activities. On each create and resume it records the current activity
 * in the static _Base_Context and reports its visibility to Global. It also inflates three top-bar
 * toast views into static fields and installs a process-wide crash handler. That handler reports
 * the stack trace as a custom Answers event, restarts the app once in a cleared task and then ends
 * the process. On resume, the no-internet toast is shown or hidden according to
 * Global.isConnected().
 */
package com.garsanor.dropp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garsanor.dropp.Util.Global;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BaseActivity extends Activity{

    /**
     * Replaced on every onCreate, so they hold the views inflated by the most recently created
     * activity.
     */
    public static View layout;
    public static View layout_warning;
    public static View layout_connecting;
    public static Context _Base_Context;

    private static final String EXTRA_CRASH_RELAUNCH = "com.garsanor.dropp.CRASH_RELAUNCH";
    /**
     * Captured only on the first onCreate in the process. Later activities would otherwise find
     * this class's own handler installed and save that instead.
     */
    private static Thread.UncaughtExceptionHandler sPreviousHandler;
    private static boolean sPreviousHandlerSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _Base_Context = this;
        Global.setActivityVisible(true);


        LayoutInflater inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.toast_topbar_custom, (ViewGroup) findViewById(R.id.toast_layout_root));
        layout_warning = inflater.inflate(R.layout.toast_topbar_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
        layout_connecting = inflater.inflate(R.layout.toast_topbar_connecting, (ViewGroup) findViewById(R.id.toast_layout_root));

        // report the crash, then relaunch the app in a fresh task (or hand over to the previous
        // handler if this activity came from such a relaunch) and kill this process
        if (!sPreviousHandlerSaved) {
            sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            sPreviousHandlerSaved = true;
        }
        // Each onCreate installs a new handler, so getIntent and startActivity inside it refer to
        // the most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], paramThrowable.getLocalizedMessage());

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                paramThrowable.printStackTrace(pw);
                Answers.getInstance()
                        .logCustom(new CustomEvent("Crash")
                                        .putCustomAttribute("Crash Report", sw.toString())
                        );

                // The relaunch extra stops a loop: a crash in an activity started by such a
                // relaunch goes to the previous handler instead of restarting again.
                boolean relaunched = getIntent().getBooleanExtra(EXTRA_CRASH_RELAUNCH, false);
                if (relaunched && sPreviousHandler != null) {
                    sPreviousHandler.uncaughtException(paramThread, paramThrowable);
                }
                if (!relaunched) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.garsanor.dropp");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(EXTRA_CRASH_RELAUNCH, true);
                    startActivity(intent);
                }
                // Both paths end by killing the process, so nothing keeps running after an
                // uncaught exception.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

    }

    @Override
    public void onResume() {
        _Base_Context = this;
        super.onResume();
        Global.activityResumed(this);
        // Checked on every resume, so the no-internet toast follows the connection state each time
        // an activity comes to the front.
        if (!Global.isConnected())
        {
            Global.ShowToastNoInternet();
        }
        else
            Global.HideToastNoInternet();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Global.activityPaused(this);
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }
}
