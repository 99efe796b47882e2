/*
 * Runs one cycle of a repeating promotional notification. When an alarm fires, it builds a request
 * URL from the device's country code and Android ID and queues a JSON GET. It parses the reply
 * into a NotificationModel, then loads the model's image. Once the image arrives, it shows a
 * big-picture notification and sets the next alarm, so each cycle schedules the one after it. A
 * partial wake lock is held from the start of the cycle until one of its ends releases it.
 */
package com.albelio.new_wallpapers4k;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.albelio.new_wallpapers4k.model.NotificationModel;
import com.albelio.new_wallpapers4k.utils.LogUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        LogUtils.d("AlarmManagerBroadcastReceiver", "onReceive");

        // Both placeholders are filled in by plain text replacement, so a template without them is
        // used as it is; for example, with an en_US default locale "[JEZYK]" becomes "US".
        final String url = Config.INSTANCE.getNotificationAddress().replace("[JEZYK]", Locale.getDefault().getCountry()).replace("[GID]",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        @SuppressLint("InvalidWakeLockTag") final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        try {
            // The wake lock covers the request and the image load, until the notification is shown
            // or the cycle ends; it is released at once if this setup throws.
            wl.acquire();


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Gson gson = new Gson();
                            // The whole JSON reply is re-serialised and mapped field by field onto
                            // NotificationModel by Gson.
                            final NotificationModel model = gson.fromJson(response.toString(), NotificationModel.class);

                            // A null model has nothing to show or schedule, so the lock is
                            // released and no next alarm is set.
                            if (model != null) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                // The loader is set up with the default configuration for this
                                // context before each load.
                                imageLoader.init(ImageLoaderConfiguration.createDefault(context));

                                imageLoader.loadImage(model.zdjecie,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                // Failure, cancel and success each release the lock,
                                                // because only one of them ends a given load.
                                                wl.release();
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                                // The third model field is passed on as the delay,
                                                // in minutes, before the next alarm.
                                                createNotification(loadedImage, model.tresc, context, model.nastepne_zapytanie_za);
                                                wl.release();

                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                wl.release();
                                            }
                                        });

                            } else {
                                wl.release();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or parse error ends the cycle without scheduling another
                            // alarm.
                            LogUtils.e("onErrorResponse: prepareExitPrompt ", error.toString());
                            wl.release();
                        }
                    });

            // onReceive returns right after queuing; the response and the image load arrive later
            // on callbacks.
            RequestSingleton.getInstance(context).addToRequestQue(jsonObjectRequest);


        } catch (RuntimeException e) {
            wl.release();
            // The lock is released before the exception is passed on, so a failed setup does not
            // keep the CPU awake.
            throw e;
        }

    }

    /**
     * Shows the notification and then arms the next alarm. Both steps happen only when the
     * matching system service is present, and the alarm is set only if the notification step got
     * that far.
     */
    @SuppressWarnings("deprecation")
    final void createNotification(final Bitmap bitmap, final String msg, final Context context, final int time) {
        //On click of the notification it opens MainActivity
        final Intent intent = new Intent(context, MainActivity.class);

        // If MainActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
        final Notification.Builder builder = new Notification.Builder(context).setContentTitle("Wallpapers 4k")
                .setContentText(msg).setContentIntent(activity);

        builder.setSmallIcon(R.drawable.ic_download_notification);

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);

        builder.setStyle(bigPictureStyle);

        final Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        //to get the Notification manager object
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) return;
        //show the notification
        notificationManager.notify(0, notification);

        // time is in minutes; for example, 30 gives 30 * 60 * 1000 = 1,800,000 ms after now.
        final long timeMillis = Calendar.getInstance().getTimeInMillis() + (time * 60 * 1000);

        Intent myIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) return;
        // The same request code and intent give the same PendingIntent each time, so setting it
        // replaces any earlier pending alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at that wall-clock time, so onReceive runs even while the
        // device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        LogUtils.d("setted Alarm after displaying notification");
    }
}
