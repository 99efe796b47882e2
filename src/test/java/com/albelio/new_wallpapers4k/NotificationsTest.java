/*
 * Checks the twelve-hour reminder. Destroying the main screen schedules one RTC_WAKEUP alarm for
 * AlarmManagerBroadcastReceiver. When that alarm fires, the receiver fetches the backend's
 * notification, posts it, releases its wake lock and schedules the next alarm. A failed fetch
 * posts nothing and schedules nothing. Two helpers return the shadow alarm manager and the
 * notification manager.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class NotificationsTest extends AppTest {

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void stoppingTheAppSetsOneAlarmTwelveHoursAhead() {
        MainActivity activity = startMain();
        long before = System.currentTimeMillis();
        destroyActivities();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // INTERVAL_HALF_DAY after the moment before destroy, allowing one minute of slack.
        assertTrue(Math.abs(alarm.triggerAtTime - before - AlarmManager.INTERVAL_HALF_DAY) < 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(), intent.getComponent().getClassName());

        // A second full lifecycle still leaves a single alarm, so repeated stops do not add
        // alarms.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theAlarmShowsTheBackendsNotificationAndSetsTheNext() throws Exception {
        startMain();
        destroyActivities();
        long before = System.currentTimeMillis();
        // The oldest devices the app runs on (API level 21) get the notification with its icon too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 21 only while the alarm runs. The finally block restores it even if
        // the wait fails, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            // Firing the saved PendingIntent runs the receiver just as the alarm would.
            alarms().getNextScheduledAlarm().operation.send();
            waitFor("the notification", () -> shadowOf(notifications()).size() == 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertNotNull(notification.getSmallIcon());
        assertEquals("New wallpapers are waiting for you", shadowOf(notification).getContentText());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(backend.requests.contains("powiadomienie.php?jezyk=US&gid=device-1"));

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        // 720 minutes is twelve hours: 720 * 60 * 1000 = 43,200,000 ms, again within a minute.
        assertTrue(Math.abs(next.triggerAtTime - before - 720 * 60 * 1000L) < 60000);
    }

    @Test
    public void aFailedRequestShowsNothingAndSetsNoAlarm() {
        startMain();
        backend.stop();
        // The receiver is called directly, with an empty intent and the backend stopped.
        new AlarmManagerBroadcastReceiver().onReceive(context(), new Intent());
        // The device stays awake until the request has its answer.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        long start = System.currentTimeMillis();
        // Allows 1.5 s for the request to fail before checking that the wake lock was released.
        waitFor("the request to fail", () -> System.currentTimeMillis() - start > 1500);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(alarms().getNextScheduledAlarm());
    }
}
