/*
 * Uploads photos that the local database lists as not yet uploaded, posting each one as a
 * multipart request to an album's images endpoint from a background thread. A start command or a
 * restored connection calls startUploading, whose worker thread runs uploadImageFromDatabase and
 * then schedules a 10-second poll. The poll stops the service once the database has no pending
 * rows, or resets the batch state when _upload_Counter reaches the size of the static pictures
 * queue. Before each image is posted it is decoded, sampled down first when over 4 MiB, turned to
 * match its EXIF orientation, resized and compressed. The queue, the counter and the timer are
 * shared between the worker, timer and callback threads.
 */
package com.garsanor.dropp.Util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garsanor.dropp.Model.PhotoModel;
import com.garsanor.dropp.Model.Picture;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that ConnectivityReceiver can call
 * onNetworkConnectionChanged on this instance once onStartCommand has registered it.
 */
public class UploadingPhotoService extends Service implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The poll timer, or null when none is scheduled; startUploading creates one only while this
     * is null, so repeated starts do not stack polls.
     */
    private Timer timer;
    /**
     * Static queue of the database rows taken into the current batch; getUploadImage fills it, and
     * its size is what the poll compares with _upload_Counter.
     */
    public static ArrayList<Picture> pictures = new ArrayList<Picture>();
    Context context;
    /**
     * Static count of the batch's pictures whose handling has ended: one per finished request, one
     * per undecodable picture, or the whole batch size at once when the connection drops.
     */
    public static int _upload_Counter = 0;
    Thread thread;
    /**
     * Built once by isConnectionAvalible to wait for the network to return; disconnectAllThreads
     * sets it back to null.
     */
    Thread thread_background;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startUploading();

        // The listener is set on every start command; onDestroy clears it only while it still
        // points at this instance.
        ConnectivityReceiver.connectivityReceiverListener_service = this;

        // START_STICKY asks the system to re-create the service after it is killed. The intent
        // argument is never read, so a restart with a null intent runs the same way.
        return START_STICKY;
    }

    private void startUploading() {
        // A new Thread is built on every call, so the isAlive check below passes each time.
        // Overlapping runs still wait for each other, because uploadImageFromDatabase is
        // synchronized.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks this worker until every synchronous post of the batch has returned, so
                // the poll is scheduled only after the first batch ends.
                uploadImageFromDatabase();
                if (timer == null) {
                    timer = new Timer();
                    // A delay of 0 and a period of 10000 ms: the first check runs at once, then
                    // every 10 seconds on the timer's own thread.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Reads the database again on each tick rather than the in-memory
                            // queue, so rows marked uploaded by onSuccess are seen.
                            PhotoModel photoModel = new PhotoModel(context);
                            photoModel.open();
                            ArrayList<Picture> pictureUploaded = photoModel.getPhotoWithNotUploaded();
                            photoModel.close();
                            boolean isStillUploading = false;
                            if (pictureUploaded != null && pictureUploaded.size() > 0) {
                                for (int i = 0; i < pictureUploaded.size(); i++) {
                                    if (!pictureUploaded.get(i).getIsUploaded()) {
                                        //uploading is still in progress, no need to check further
                                        isStillUploading = true;
                                        break;
                                    }
                                }
                            }
                            //if there is not any upload is pending then get out of the service
                            if (!isStillUploading) {
                                stop();
                            } else if (_upload_Counter == pictures.size()) {
                                //the counter is incremented in 'onFinish', so reaching the queue size means every request of this batch has finished
                                disconnectAllThreads();
                            }
                        }
                    }, 0, 10000);
                }

            }
        });
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Runs on the timer thread. Shared state is reset before stopSelf, so a later onCreate starts
     * from an empty queue and a zero counter.
     */
    private void stop() {
        _upload_Counter = 0;
        if (pictures != null) {
            pictures.clear();
        }
        // Cancelling from inside the timer's own task lets the current run finish and stops later
        // runs. onDestroy may cancel it again, which has no further effect.
        timer.cancel();
        timer.purge();
        stopSelf();
        timer = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Static fields outlive a destroyed instance in the same process, so each new instance
        // resets them.
        _upload_Counter = 0;
        if (pictures != null) {
            pictures.clear();
        }
        // Stored so that the timer task and the response handlers, which are anonymous classes,
        // can reach the service as a Context.
        context = this;

        // uploadImageFromDatabase reads this flag before each picture and abandons the batch once
        // onDestroy has cleared it.
        Global.isServiceStart = true;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Global.isServiceStart = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The check keeps a listener that a newer instance has already registered.
        if (ConnectivityReceiver.connectivityReceiverListener_service == this) {
            ConnectivityReceiver.connectivityReceiverListener_service = null;
        }

    }

    /**
     * Posts the pending entries of Global.pictures one at a time. For each success it parses the
     * server's JSON into a new Picture and writes it back into Global.pictures at the same index.
     */
    public void uploadImage() {
        if (Global.pictures == null || Global.pictures.size() == 0)
            return;
        // Works on a copy so the loop's indexes stay fixed while onSuccess replaces entries in
        // Global.pictures.
        ArrayList<Picture> pictureUploaded = new ArrayList<Picture>(Global.pictures);
        if (pictureUploaded == null)
            return;
        for (int i = 0; i < pictureUploaded.size(); i++) {
            Uri imageUri = null;

            if (pictureUploaded.get(i).getIsUploaded())
                continue;

            String caption = pictureUploaded.get(i).getPictureCaption();


            if (!pictureUploaded.get(i).getFilePath().contains("content://")) {
                imageUri = Uri.fromFile(new File(pictureUploaded.get(i).getFilePath()));
            } else {
                imageUri = Uri.parse(pictureUploaded.get(i).getFilePath());
            }

            Bitmap bitmap = null;
            try {
                if (new File(pictureUploaded.get(i).getFilePath()).length() > 4 * 1024 * 1024)
                    bitmap = ImageUtility.decodeSampledBitmapFromUri(getContentResolver(), imageUri, 1280, 1280);
                else
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);


                // EXIF is read from imageUri.getPath(). For a file Uri that is the file's path;
                // for a content Uri it is only the Uri's path part.
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (rotation != 0)
                    bitmap = rotateBitmap(bitmap, rotation);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (bitmap == null)
                continue;
            // The bitmap is resized with 1280 as the target, whichever decode branch produced it.
            bitmap = Utilities.getResizedBitmap(bitmap, 1280);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();

            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
            // The SyncHttpClient arguments are: no fix for missing HTTP responses, port 80 for
            // HTTP and port 443 for HTTPS. Its post runs on the calling thread.
            AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
            // The persistent store attaches the cookies it has saved to this request and keeps any
            // cookies the response sets.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            if (caption != null)
                params.put("caption", caption.trim());
            else
                params.put("caption", "");
            // Forces a multipart body even though the stream is the only binary part.
            params.setForceMultipartEntityContentType(true);

            // The pixel data is no longer read after being compressed into bitmapdata.
            bitmap.recycle();

            // A final copy of i is needed so the anonymous handler can capture the index of the
            // picture it reports on.
            final int finalI = i;
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            JSONObject albumObject = new JSONObject(sResponse);

                            // Every value is stored as the string from getString, so "likes" goes
                            // through parseInt; for example "3" becomes 3.
                            Map<String, Object> albumObj = new HashMap<String, Object>();
                            Iterator iter = albumObject.keys();
                            while (iter.hasNext()) {
                                String oKey = (String) iter.next();
                                String value = albumObject.getString(oKey);
                                albumObj.put(oKey, value);
                            }
                            Picture picture = new Picture();
                            picture.setPictureId(albumObj.get("_id").toString());
                            picture.setPictureURL(albumObj.get("url").toString());
                            picture.setDateCreated(albumObj.get("date_created").toString());
                            picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
                            picture.setPictureCaption(albumObj.get("caption").toString());
                            // Any value other than the exact string "false" counts as liked, and a
                            // missing key counts as not liked.
                            if (albumObj.containsKey("is_liked")) {
                                if (albumObj.get("is_liked").toString().equals("false")) {
                                    picture.setLiked(false);
                                } else {
                                    picture.setLiked(true);
                                }
                            } else {
                                picture.setLiked(false);
                            }


                            // The "user" value must be a JSON object, or the cast fails.
                            JSONObject userObject = (JSONObject) albumObject.get("user");
                            Map<String, Object> userObj = new HashMap<String, Object>();
                            Iterator ite = userObject.keys();
                            while (ite.hasNext()) {
                                String key = (String) ite.next();
                                String value = userObject.getString(key);
                                userObj.put(key, value);
                            }

                            picture.setPictureUserName(userObj.get("name").toString());

                            picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
                            picture.setPictureUserPK(userObj.get("pk").toString());

                            // The bound check keeps the write inside the snapshot's size; because
                            // the two lists are index-aligned, finalI addresses the same picture
                            // in Global.pictures.
                            if (pictureUploaded != null && (finalI < pictureUploaded.size())) {
                                Global.pictures.set(finalI, picture);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }

                @Override
                public void onFinish() {
                }

                ;
            };
            // In synchronous mode the callbacks run on the posting thread before post returns, so
            // pictures are sent strictly in order.
            responseHandler.setUseSynchronousMode(true);
            client.post("https://api.photos.example/v2/album/" + pictureUploaded.get(i).getAlbumId() + "/images", params, responseHandler);
        }
    }

    /**
     * Uploads the pictures returned by getUploadImage. Each success marks the database row as
     * uploaded and is broadcast. A start while a batch runs waits here until that batch is done.
     */
    public synchronized void uploadImageFromDatabase() {
        // Returns only the rows newly added to the queue. When the queue was empty it is the whole
        // pending set from the database.
        ArrayList<Picture> pictureUploaded = getUploadImage();
        if (pictureUploaded != null && pictureUploaded.size() != 0) {
            for (int i = 0; i < pictureUploaded.size(); i++) {
                final Picture picture = pictureUploaded.get(i);
                if (picture.getIsUploaded())
                    continue;
                //condition to stop the uploading if there is not internet connection
                if (!Global.isConnectedForService(context)) {
                    // Stops the batch and sets the counter to this batch's size, so the batch
                    // counts as finished for the poll's comparison without any more requests.
                    _upload_Counter = pictureUploaded.size();
                    return;
                }

                // Stops the loop once onDestroy has cleared the flag.
                if (!Global.isServiceStart)
                    return;

                Uri imageUri = null;

                String caption = picture.getPictureCaption();
                if (!picture.getFilePath().contains("content://")) {
                    imageUri = Uri.fromFile(new File(picture.getFilePath()));
                } else {
                    imageUri = Uri.parse(picture.getFilePath());
                }

                Bitmap bitmap = null;
                try {
                    // The same 4 MiB cut-off as in uploadImage: larger files are sampled to about
                    // 1280 x 1280 while they are decoded.
                    if (new File(picture.getFilePath()).length() > 4 * 1024 * 1024)
                        bitmap = ImageUtility.decodeSampledBitmapFromUri(getContentResolver(), imageUri, 1280, 1280);
                    else
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);


                    ExifInterface exif = new ExifInterface(imageUri.getPath());
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // A failed decode leaves bitmap null, so the null check keeps rotateBitmap
                    // from receiving it.
                    if (bitmap != null && rotation != 0)
                        bitmap = rotateBitmap(bitmap, rotation);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A picture whose bitmap could not be decoded sends no request, so onFinish never
                // runs; the else below counts it instead, so the poll still sees the batch end.
                if (bitmap != null) {
                    bitmap = Utilities.getResizedBitmap(bitmap, 1280);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                    client.setCookieStore(myCookieStore);

                    client.setTimeout(Global.TIME_OUT);

                    RequestParams params = new RequestParams();
                    params.put("image", bs, "image.jpg");
                    if (caption != null)
                        params.put("caption", caption.trim());
                    else
                        params.put("caption", "");
                    params.setForceMultipartEntityContentType(true);

                    bitmap.recycle();

                    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            if (response != null) {
                                // Marks this database row as uploaded, so the poll and later calls
                                // to getUploadImage no longer see it as pending.
                                PhotoModel photoModel = new PhotoModel(context);
                                photoModel.open();
                                photoModel.updatePhoto(picture, true);
                                photoModel.close();

                                // The local broadcast carries the picture id, the album id and the
                                // raw response bytes, for receivers in the same app.
                                Intent registrationComplete = new Intent("com.garsanor.dropp.UPDATE");
                                registrationComplete.putExtra("pic_id", picture.getPictureId());
                                registrationComplete.putExtra("album_id", picture.getAlbumId());
                                registrationComplete.putExtra("response", response);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            if (errorResponse != null) {
                                String errorString = new String(errorResponse);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // onFinish follows both success and failure, so each posted picture is
                            // counted exactly once.
                            _upload_Counter++;
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {

                        }

                        ;
                    };
                    responseHandler.setUseSynchronousMode(true);

                    // Each picture goes to the images path of its own album.
                    client.post("https://api.photos.example/v2/album/" + picture.getAlbumId() + "/images", params, responseHandler);
                } else
                    _upload_Counter++;
            }
        }
    }

    /**
     * Applies an EXIF orientation code (1 to 8) by building a rotate or mirror Matrix. It returns
     * the input for 1 and for any unknown code; otherwise the source is recycled and a new bitmap
     * is returned.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int orin) {

        int orientation = orin;
        // Orientation 1 is already upright.
        if (orientation == 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                // Code 2 is a horizontal mirror only.
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                // Code 4 is a rotation of 180 followed by a horizontal mirror, which equals a
                // vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                // Code 5 is a rotation of 90 followed by a mirror, which equals a transpose.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                // Code 6 is a rotation of 90 clockwise, so a 4000 x 3000 bitmap comes out as 3000
                // x 4000.
                matrix.setRotate(90);
                break;
            case 7:
                // Code 7 is a rotation of -90 followed by a mirror, which equals a transverse
                // flip.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                // Code 8 is a rotation of 90 counter-clockwise.
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        try {
            // createBitmap applies the matrix with filtering; the source is recycled only after
            // the copy has succeeded.
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return oriented;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }


    }

    /**
     * Fills the static queue. When the queue is empty it loads every pending row; otherwise it
     * asks the database using the id of the last queued picture and appends the rows it returns.
     */
    private ArrayList<Picture> getUploadImage() {
        ArrayList<Picture> pictureUploaded = new ArrayList<Picture>();
        if (pictures == null || pictures.size() <= 0) {
            PhotoModel photoModel = new PhotoModel(this);
            photoModel.open();
            pictureUploaded = photoModel.getPhotoWithNotUploaded();
            photoModel.close();
            if (pictureUploaded != null && pictureUploaded.size() > 0) {
                // Stores a copy, so later appends to the queue do not change the list returned to
                // the caller.
                pictures = new ArrayList<Picture>(pictureUploaded);
            }
        } else {
            pictureUploaded = new ArrayList<Picture>();
            PhotoModel photoModel = new PhotoModel(this);
            photoModel.open();
            // The queue's last element gives the id that is passed to the database query.
            pictureUploaded = photoModel.getPhotoWithNotUploaded(pictures.get(pictures.size() - 1).getId());
            photoModel.close();

            for (Picture picture : pictureUploaded) {
                pictures.add(picture);
            }
        }
        return pictureUploaded;
    }

    /**
     * Drops the current batch and the poll timer, then starts a background thread whose own timer
     * checks the connection every 10 seconds and restarts uploading once it is back.
     */
    private void isConnectionAvalible() {
        try {
            _upload_Counter = 0;
            if (pictures != null) {
                pictures.clear();
            }
            timer.cancel();
            timer.purge();
            timer = null;
            if (thread_background == null) {
                thread_background = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // This timer is local to the thread, separate from the service's poll
                        // timer, and cancels itself after calling startUploading once.
                        final Timer timer_forInternet = new Timer();
                        //polls until the connection is back, then restarts uploading
                        timer_forInternet.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (Global.isConnectedForService(context)) {
                                    startUploading();
                                    timer_forInternet.cancel();
                                    timer_forInternet.purge();
                                }

                            }
                        }, 0, 10000);
                    }
                });
            }
            // A Thread can be started only from the NEW state; the exception handler below logs
            // any failure of these steps.
            if (!thread_background.isAlive()
                    && (thread_background.getState() == Thread.State.NEW || thread_background
                    .getState() == Thread.State.TERMINATED)) {
                thread_background.start();
            }

        } catch (Exception ex) {
            Log.e("UploadingService", "isConnectionAvalible: ", ex);

        }

    }

    /**
     * Resets the batch and drops the poll timer without stopping the service. The next
     * startUploading therefore fetches a fresh batch and creates a new timer.
     */
    private void disconnectAllThreads() {
        _upload_Counter = 0;
        if (pictures != null) {
            pictures.clear();
        }
        timer.cancel();
        timer.purge();
        timer = null;
        thread_background = null;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected) {
            startUploading();
        }
    }
}
