/*
 * Turns each incoming GCM message into a system notification whose tap target depends on a type
 * field inside the message's JSON extra value. Every message first sends a local broadcast marking
 * a notification update. A message without an extra value or a type always posts a notification
 * that opens MarketingPushNotificationActivity. Typed messages post only while the
 * NotificationShow preference is on. For album contribution and access types, the album and its
 * owner are parsed from the nested data, stored in Global.currentAlbum and saved before the
 * notification is built.
 */
package com.garsanor.dropp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Util.Global;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A malformed extra or data value raises JSONException, which is printed and dropped; no
        // notification is posted then, but the broadcast has already gone out.
        try {
            sendNotification(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(Bundle data) throws JSONException {
        // Sent before any parsing, so local receivers hear about every message, even one whose
        // JSON later fails.
        Intent registrationComplete = new Intent("com.garsanor.dropp.notificationUpdate");
        registrationComplete.putExtra("isNotificationUpdate", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        // Reads the private preferences file named "prefs"; only the NotificationShow flag is
        // used.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String message = data.getString("message");
        String title = data.getString("title");
        JSONObject notificationObject = null;
        if(data.containsKey("extra"))
            notificationObject = new JSONObject(data.getString("extra"));

        //If notification type does not exist, open the marketing page
        if(notificationObject == null || notificationObject.isNull("type") || !notificationObject.has("type")) {
            Intent intent = new Intent(this, MarketingPushNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Every notification uses id 0, so a new one replaces the one already showing.
            notificationManager.notify(0, notificationBuilder.build());
            return;
        }

        String notificationType = notificationObject.getString("type");

        // The flag defaults to true, so typed notifications appear unless the preference was set
        // to false.
        if(prefs.getBoolean(Global.NotificationType.NotificationShow.toString(), true)) {
            //Depending on type open the matching activity

            Intent intent = new Intent(this, ExploreAlbumsActivity.class);
            if(notificationType.equals("near_album_created"))
            {
                intent = new Intent(this, ExploreAlbumsActivity.class);
            }
            else if(notificationType.equals("marketing_push")) {
                intent = new Intent(this, MarketingPushNotificationActivity.class);
            }
            else if(notificationType.equals("permission_request"))
            {
                intent = new Intent(this, RequestsActivity.class);
            }
            else if(notificationType.equals("new_image_contribution") || notificationType.equals("album_access_granted") || notificationType.equals("album_access_given"))
            {
                intent = new Intent(this, AlbumDetailActivity.class);
                Album album = new Album();
                // The data entry is read as text and parsed again into an object holding album and
                // user objects.
                JSONObject dataObject = new JSONObject(notificationObject.getString("data"));
                JSONObject albumObject = dataObject.getJSONObject("album");

                // Every album value is copied as a string, so for example a JSON false in
                // is_private is stored as the text "false" that the check below compares.
                Map<String, Object> albumObj = new HashMap<String, Object>();
                for(Iterator ite = albumObject.keys();ite.hasNext();) {
                    String key = (String)ite.next();
                    String value = albumObject.getString(key);
                    albumObj.put(key, value);
                }

                album.setAlbumPK(albumObj.get("pk").toString());
                album.setAlbumName(albumObj.get("name").toString());
                String isPrivateAlbum = albumObj.get("is_private").toString();
                // Only the exact text "false" marks the album public; any other value makes it
                // private and reads its passcode key.
                if(isPrivateAlbum.equals("false"))
                {
                    album.setIsPrivateAlbum(false);
                }
                else{
                    album.setIsPrivateAlbum(true);
                    album.setPasscode(albumObj.get("passcode").toString());
                }
                album.setAlbumLocation(albumObj.get("address").toString());
                album.setBackgroundImageURL(albumObj.get("banner_url").toString());
                album.setAlbumDate(albumObj.get("date_created").toString());
                // The counts come back from text, so "12" becomes 12; a missing or null count gives 0.
                album.setNumberOfParticipants(Integer.parseInt(!albumObject.isNull("number_of_collectors")?albumObj.get("number_of_collectors").toString():"0"));
                album.setNumberOfPhotos(Integer.parseInt(!albumObject.isNull("number_of_images")?albumObj.get("number_of_images").toString():"0"));
                // Albums built from a notification always start as not collected.
                album.setIsCollected(false);
                album.setCaption(albumObj.get("caption").toString());


                JSONObject userObj = dataObject.getJSONObject("user");
                Map<String, Object> userObj1 = new HashMap<String, Object>();
                for(Iterator ite = userObj.keys();ite.hasNext();) {
                    String key = (String)ite.next();
                    String value = userObj.getString(key);
                    userObj1.put(key, value);
                }

                // Owner details come from the separate user object, copied to strings the same way
                // as the album fields.
                album.setUserPK(userObj1.get("pk").toString());
                album.setUserName(userObj1.get("name").toString());
                album.setUserAvatarURL(userObj1.get("avatar_url").toString());

                // Same two steps MyAlbumsActivity takes before opening AlbumDetailActivity: the
                // album goes into Global.currentAlbum and is persisted through Album.saveAlbum.
                Global.currentAlbum = album;
                Album.saveAlbum(album, getApplicationContext());
            }

            // CLEAR_TOP removes activities above an existing instance of the target before it is
            // shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and FLAG_ONE_SHOT are the same as in the untyped branch; a one-shot
            // pending intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
