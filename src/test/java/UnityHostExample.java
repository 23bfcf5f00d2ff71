/*
 * Drives the plug-ins end to end inside one Robolectric activity, in the order a game would,
 * printing what the Android shadows recorded after each step. It sets the activity handed to
 * plug-ins and turns on immersive mode. It then creates a channel, schedules three notifications
 * and moves the clock so their alarms fire. Last it exercises the store link, connectivity,
 * vibration, app lookup and logcat. UnityPlayer.currentActivity and
 * NotificationBinding.instance(game) are set first, because the static calls that follow are given
 * no activity of their own.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

import pl.draletec.plugins.immersivemode.activity;
import pl.draletec.unity.notification.NotificationBinding;
import pl.draletec.unity.vibration.VibrationBinding;

/**
 * The start: plays the host's part (Android and the Unity game's activity, under Robolectric)
 * and calls the plug-ins as the game's scripts would, printing what the host saw.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // activity.onResume takes no argument; activityTest shows it applies its flags to the
        // activity held in this field.
        UnityPlayer.currentActivity = game;
        activity.onResume();
        // Prints the content view's system UI visibility in hex; activityTest expects exactly the
        // immersive sticky, hide navigation and fullscreen flags there.
        System.out.println("immersive flags: 0x" + Integer.toHexString(game.findViewById(android.R.id.content).getSystemUiVisibility()));

        // The returned object is kept for IsInternetConnection, an instance method, while channel,
        // scheduling and cancel calls are static.
        NotificationBinding notifications = NotificationBinding.instance(game);
        NotificationManager manager = game.getSystemService(NotificationManager.class);
        NotificationBinding.CreateChannel("daily", "Daily", "Daily rewards", true);
        // The printed id carries the package prefix the binding adds to "daily", since
        // NotificationBindingTest finds the channel as packageName + ".daily".
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            System.out.println("channel: " + channel.getId() + ", importance " + channel.getImportance() + ", " + channel.getDescription());
        }

        // With auto-schedule on, the shadow sends an alarm's PendingIntent once the clock passes
        // its trigger time, so the broadcast receiver posts the notification without a real alarm
        // service.
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationBinding.ScheduleNotification("daily", 1, "Plain", "Your reward is ready", 5);
        NotificationBinding.ScheduleNotificationNew("daily", 2, "Custom", "Come back and play", 10);
        // The v4 call takes no channel id; its last two arguments are a colour and whether the
        // notification sounds and vibrates.
        NotificationBinding.ScheduleNotification_v4(3, "Version 4", "The event starts", 15, 0xff3366, true);
        // Delays are in seconds (5, 10 and 15), so advancing 20 seconds passes all three. Idling
        // the main looper then runs the queued broadcasts, so notifications 1 to 3 exist for the
        // loop below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 1; id <= 3; id++) {
            Notification posted = shadowOf(manager).getNotification(id);
            // getNotification returns null for an id that was never posted, so this line throws if
            // any alarm had not fired.
            System.out.println("notification " + id + ": channel " + posted.getChannelId() + ", text \"" + posted.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "\", icon " + game.getResources().getResourceEntryName(posted.getSmallIcon().getResId()));
        }
        NotificationBinding.CancelNotification(1);
        // Notifications 2 and 3 remain after id 1 is cancelled, so this should print 2.
        System.out.println("after CancelNotification(1): " + shadowOf(manager).size() + " shown");

        NotificationBinding.RateApp();
        System.out.println("opened: " + shadowOf(game).getNextStartedActivity().getData());

        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // IsInternetConnection counts only an active network with NET_CAPABILITY_VALIDATED, so the
        // capability is added before being attached to the active network.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        System.out.println("internet: " + notifications.IsInternetConnection());

        VibrationBinding vibration = VibrationBinding.instance(game);
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        // The argument is seconds, so 0.5 becomes 500 ms on the shadow.
        vibration.vibrate(0.5f);
        System.out.println("vibrating: " + vibrator.isVibrating() + ", " + vibrator.getMilliseconds() + " ms");
        // The pattern is alternating off and on durations in milliseconds; repeat -1 plays it
        // once.
        vibration.vibrate(new long[] {0, 200, 100, 200}, -1);
        System.out.println("pattern: " + Arrays.toString(vibrator.getPattern()) + ", repeat " + vibrator.getRepeat());
        vibration.cancel();
        System.out.println("after cancel, vibrating: " + vibrator.isVibrating());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        launcher.activityInfo.applicationInfo.packageName = "com.example.chat";
        // Registers one launcher app whose package name contains "example.chat". This lets the
        // call below match it; its result is printed through UnityPlayer.UnitySendMessage.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        vibration.checkInstalledApp("example.chat");
        // Empty parameters hold no -d flag, yet the call returns, as
        // getLogcatEndsWhenTheParametersLackTheDumpFlag checks, and the output goes to
        // OnLogcatFinished.
        vibration.getLogcat("");
    }
}
