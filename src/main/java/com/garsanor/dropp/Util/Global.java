/*
 * Holds static fields that one screen fills and the next reads, and static helpers for
 * connectivity, top-bar messages and a few saved preferences. The message helpers depend on
 * BaseActivity having set its context and views, and on the activity hooks here keeping
 * activityVisible current; each kind of message keeps its last Toast so a new one cancels the old
 * instead of queuing behind it.
 */
package com.garsanor.dropp.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsanor.dropp.BaseActivity;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.NewExploreAlbumActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide state handed between screens, and the helpers every screen shares: the top-bar toasts
 * (BaseActivity's static views on BaseActivity's static context) and the connectivity check.
 */
public class Global {

    /**
     * Milliseconds; used as the HTTP client timeout.
     */
    public static final int TIME_OUT = 30000;

    /** Basic-auth user sent to the Billplz stand-in. */
    public static String BillPlzAuthId = "dropp-billplz-standin";

    /**
     * Screen opened after first setup, started with its task cleared.
     */
    public static Class<?> landingActivity = NewExploreAlbumActivity.class;

    public static Album currentAlbum;
    public static MerchandDetail merchandDetail;
    public static String photoToPrint;
    public static ArrayList<Picture> pictures;
    /** Mission key ("invite_friends", "giving_feedback", ...) to its points, once missions are loaded. */
    public static HashMap<String, String> points;

    public static boolean isLoadGallary;
    public static boolean isServiceStart;
    public static int photo_quanity;
    public static int photo_selected;
    public static int total_badge_quanity;

    public enum NotificationType {
        NotificationShow, PhotoContributed, PrivateAlbumPermission
    }

    private static final String PREFS = "dropp_settings";
    /** The signed-in user's file, which User.removeUser clears at log out. */
    private static final String USER_PREFS = "prefs";

    /**
     * Set by the resume and pause hooks and checked by showTopBar.
     */
    private static boolean activityVisible;
    private static Toast toast;
    private static Toast toastNoInternet;
    private static Toast toastWeakInternet;

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    /**
     * The activity argument is not used; only visibility is tracked.
     */
    public static void activityResumed(Activity activity) {
        activityVisible = true;
    }

    public static void activityPaused(Activity activity) {
        activityVisible = false;
    }

    public static boolean isConnected() {
        // Uses the base context for callers inside screens; services and receivers pass their own
        // context to isConnectedForService.
        return isConnectedForService(BaseActivity._Base_Context);
    }

    public static boolean isConnectedForService(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void ShowToast(String message) {
        // The text goes into the first TextView found in BaseActivity.layout, and is set even when
        // the bar is then not shown.
        findTextView(BaseActivity.layout).setText(message);
        if (toast != null)
            toast.cancel();
        // If no screen is visible, toast becomes null and the next call has nothing to cancel.
        toast = showTopBar(BaseActivity.layout, Toast.LENGTH_LONG);
    }

    public static void ShowToastNoInternet() {
        if (toastNoInternet != null)
            toastNoInternet.cancel();
        toastNoInternet = showTopBar(BaseActivity.layout_warning, Toast.LENGTH_LONG);
    }

    public static void HideToastNoInternet() {
        if (toastNoInternet != null)
            toastNoInternet.cancel();
        // Cleared so a later call does not cancel an already hidden toast.
        toastNoInternet = null;
    }

    public static void ShowToastWeakInternet() {
        if (toastWeakInternet != null)
            toastWeakInternet.cancel();
        // Short duration, unlike the long error and no-internet bars.
        toastWeakInternet = showTopBar(BaseActivity.layout_connecting, Toast.LENGTH_SHORT);
    }

    // Only the screen in front shows the bar; a reply reaching a paused screen shows nothing.
    private static Toast showTopBar(View view, int duration) {
        if (!activityVisible)
            return null;
        Toast topBar = new Toast(BaseActivity._Base_Context);
        topBar.setView(view);
        topBar.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        topBar.setDuration(duration);
        topBar.show();
        return topBar;
    }

    private static TextView findTextView(View view) {
        // Depth-first: the view itself if it is a TextView, else the first TextView among its
        // children in order, or null when there is none.
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null)
                    return textView;
            }
        }
        return null;
    }

    public static void saveBranchReferrelUrl(Context context, String url) {
        // Stored with the user's data, not in PREFS.
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, 0).edit();
        editor.putString("branch_referral_url", url);
        editor.apply();
    }

    public static String getBranchReferrelResponseUrl(Context context) {
        // Empty string when nothing was saved.
        return context.getSharedPreferences(USER_PREFS, 0).getString("branch_referral_url", "");
    }

    public static JSONObject getBranchReferrelResponse(Context context) {
        // Null when absent or not valid JSON.
        String response = context.getSharedPreferences(USER_PREFS, 0).getString("branch_referral_response", null);
        if (response == null)
            return null;
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getCollectionId(Context context) {
        // Read from the app settings file, with a fixed default when unset.
        return context.getSharedPreferences(PREFS, 0).getString("billplz_collection_id", "dropp-collection");
    }

    /** A cash amount in MYR as points: 10 points to the ringgit, the rate of the catalogue and of the orders' total_points. */
    public static double getRateToPoint(Context context, double cash) {
        // Example: 12.50 ringgit gives 125 points; context is not used.
        return cash * 10;
    }
}
