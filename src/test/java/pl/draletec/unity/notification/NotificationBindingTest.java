/*
 * Tests the notification plug-in against Robolectric's notification, alarm, connectivity and
 * activity shadows. Each test gets a fresh activity from bind(), and alarms fire by themselves
 * once the main looper's clock passes them. A test schedules through the static binding calls,
 * moves time with passSeconds, then reads what the broadcast receiver posted. Checks cover channel
 * naming and importance, the three notification builders, immutable PendingIntents, replacing and
 * cancelling by id, the store link and the connectivity rule.
 */
package pl.draletec.unity.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NotificationBindingTest {
    private Activity activity;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void bind() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = activity.getSystemService(NotificationManager.class);
        alarms = activity.getSystemService(AlarmManager.class);
        // Without auto-schedule the shadow only records alarms; with it, passSeconds makes them
        // fire and post notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        // Binds the static API to this test's activity; the returned object is dropped because
        // most calls under test are static.
        NotificationBinding.instance(activity);
    }

    private void passSeconds(int seconds) {
        // idleFor advances the paused main looper's clock and runs whatever falls due, so alarm
        // delivery and the receiver's onReceive both happen inside this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String iconName(Notification notification) {
        // Maps the small icon's resource id back to its entry name, which tells ic_stat_small_icon
        // from small_icon.
        return activity.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    @Test
    public void channelIsCreatedUnderThePackage() {
        NotificationBinding.CreateChannel("daily", "Daily", "Daily rewards", true);
        // Channels are stored under package name + "." + the given id, so the bare "daily" is not
        // the stored id.
        NotificationChannel channel = notifications.getNotificationChannel(activity.getPackageName() + ".daily");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertEquals("Daily rewards", channel.getDescription());
    }

    @Test
    public void channelWithoutVibrationIsLowAndAnEmptyDescriptionIsLeftOut() {
        // Passing vibrate false gives IMPORTANCE_LOW instead of DEFAULT, and an empty description
        // is not set, so getDescription stays null.
        NotificationBinding.CreateChannel("quiet", "Quiet", "", false);
        NotificationChannel channel = notifications.getNotificationChannel(activity.getPackageName() + ".quiet");
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.shouldVibrate());
        assertNull(channel.getDescription());
    }

    @Test
    public void scheduledNotificationIsPostedByTheReceiverWhenItsAlarmFires() {
        NotificationBinding.ScheduleNotification("daily", 7, "Title", "Your reward is ready", 5);
        // The alarm's operation PendingIntent must be immutable, as must the notification's
        // contentIntent checked below.
        assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isImmutable());
        // Timing for a 5-second delay: at 4 seconds nothing is posted under 7, and two more
        // seconds (6 in total) pass the trigger.
        passSeconds(4);
        assertNull(shadowOf(notifications).getNotification(7));
        passSeconds(2);
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals(activity.getPackageName() + ".daily", posted.getChannelId());
        assertEquals("Your reward is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("ic_stat_small_icon", iconName(posted));
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        // The alarm is one-shot, so firing leaves the schedule empty.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void customNotificationShowsTheBodyBesideTheNotifyImage() {
        NotificationBinding.ScheduleNotificationNew("daily", 8, "Title", "Come back", 1);
        assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isImmutable());
        passSeconds(2);
        Notification posted = shadowOf(notifications).getNotification(8);
        // This custom-layout path uses small_icon, while ScheduleNotification uses
        // ic_stat_small_icon.
        assertEquals("small_icon", iconName(posted));
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        FrameLayout parent = new FrameLayout(activity);
        // RemoteViews become real views only when applied. Adding them to a parent lets
        // findViewById find notification_content and notification_img, looked up by name through
        // getIdentifier.
        parent.addView(posted.contentView.apply(activity, parent));
        TextView content = parent.findViewById(activity.getResources().getIdentifier("notification_content", "id", activity.getPackageName()));
        ImageView image = parent.findViewById(activity.getResources().getIdentifier("notification_img", "id", activity.getPackageName()));
        assertEquals("Come back", content.getText().toString());
        // getCreatedFromResId compares the image's drawable with the ic_notify resource id,
        // showing the layout displays that image.
        assertEquals(activity.getResources().getIdentifier("ic_notify", "drawable", activity.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void v4NotificationHasTitleColourAndSoundAndPatternOnlyWithVibrate() {
        NotificationBinding.ScheduleNotification_v4(9, "Event", "It starts", 1, 0xffff3366, true);
        assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isImmutable());
        // Both alarms use a 1-second delay, so a single passSeconds(2) posts both. This one has
        // vibrate false, to check that sound and pattern stay unset and its channel does not
        // vibrate.
        NotificationBinding.ScheduleNotification_v4(10, "Event", "It ends", 1, 0x3366ff, false);
        passSeconds(2);
        Notification loud = shadowOf(notifications).getNotification(9);
        assertEquals("Event", loud.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The colour comes through unchanged, alpha byte included.
        assertEquals(0xffff3366, loud.color);
        assertEquals("small_icon", iconName(loud));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, loud.sound);
        // With vibrate true the pattern is {1000, 1000} and the sound is the default notification
        // URI.
        assertArrayEquals(new long[] {1000, 1000}, loud.vibrate);
        assertTrue(shadowOf(loud.contentIntent).isImmutable());
        assertTrue(notifications.getNotificationChannel(loud.getChannelId()).shouldVibrate());
        Notification quiet = shadowOf(notifications).getNotification(10);
        assertNull(quiet.sound);
        assertNull(quiet.vibrate);
        assertFalse(notifications.getNotificationChannel(quiet.getChannelId()).shouldVibrate());
    }

    @Test
    public void schedulingAnIdAgainReplacesItsAlarm() {
        NotificationBinding.ScheduleNotification("daily", 11, "Title", "First", 5);
        // Reusing id 11 with a 50-second delay replaces the 5-second alarm, leaving one scheduled;
        // after 60 seconds the shown text is "Second".
        NotificationBinding.ScheduleNotification("daily", 11, "Title", "Second", 50);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        passSeconds(60);
        assertEquals("Second", shadowOf(notifications).getNotification(11).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void receiverPostsUnderZeroWhenTheIdIsMissing() {
        // Built directly to test the receiver alone: the intent carries the notification extra but
        // no id extra.
        Notification notification = new Notification.Builder(activity, "any").setContentText("No id").build();
        new NotificationBroadcastReceiver().onReceive(activity, new Intent().putExtra(NotificationBroadcastReceiver.NOTIFICATION, notification));
        // With no id extra the receiver posts under 0.
        assertEquals("No id", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelNotificationRemovesTheShownOneAndItsPendingAlarm() {
        // Id 12 is shown after 2 seconds while 13 is still pending at 30 seconds; cancelling must
        // clear both the shown notification and the future alarm.
        NotificationBinding.ScheduleNotification("daily", 12, "Title", "Shown", 1);
        passSeconds(2);
        NotificationBinding.ScheduleNotification("daily", 13, "Title", "Pending", 30);
        NotificationBinding.CancelNotification(12);
        NotificationBinding.CancelNotification(13);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancelAllRemovesEveryShownNotificationAndPendingAlarm() {
        NotificationBinding.ScheduleNotification("daily", 14, "Title", "Shown", 1);
        passSeconds(2);
        NotificationBinding.ScheduleNotification("daily", 15, "Title", "Pending", 30);
        // Includes a v4-scheduled alarm so cancel-all is checked on that path as well.
        NotificationBinding.ScheduleNotification_v4(16, "Title", "Pending", 30, 0, false);
        NotificationBinding.CancelAllNotifications();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rateAppOpensTheStorePage() {
        NotificationBinding.RateApp();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void internetCountsOnlyAValidatedActiveNetwork() {
        NotificationBinding binding = NotificationBinding.instance(activity);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Attaches capabilities without the validated flag, so the first check is false. Adding
        // the flag to the same object afterwards turns it true without re-attaching, since the
        // shadow holds this object.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertFalse(binding.IsInternetConnection());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(binding.IsInternetConnection());
    }
}
