/*
 * Tests the vibration plug-in through Robolectric's vibrator and package-manager shadows, and by
 * capturing standard output, where UnityPlayer.UnitySendMessage prints each message sent to the
 * game. bind() swaps System.out for an in-memory stream before each test, and restoreOut() puts
 * the original back, so string checks see only that test's messages. The logcat tests run logcat
 * in child processes, so they poll for or stop those processes.
 */
package pl.draletec.unity.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import pl.draletec.unity.notification.NotificationBinding;

@RunWith(RobolectricTestRunner.class)
public class VibrationBindingTest {
    /**
     * Kept so restoreOut can reinstate the JVM's stream; otherwise later output would keep going
     * into this test's buffer.
     */
    private final PrintStream standardOut = System.out;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private Activity activity;
    private ShadowVibrator vibrator;

    @Before
    public void bind() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // Autoflush is on, so each println reaches sent at once.
        System.setOut(new PrintStream(sent, true));
    }

    @After
    public void restoreOut() {
        System.setOut(standardOut);
    }

    /**
     * Each call adds another resolve entry for the MAIN/LAUNCHER intent, so calls accumulate in
     * the order made.
     */
    private void installLauncherApp(String packageName) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        launcher.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void vibrateRunsForTheGivenSeconds() {
        VibrationBinding.instance(activity).vibrate(0.25f);
        assertTrue(vibrator.isVibrating());
        // Seconds are converted to milliseconds: 0.25 becomes 250.
        assertEquals(250, vibrator.getMilliseconds());
    }

    @Test
    public void vibrateDoesNothingWithoutAVibrator() {
        // With no vibrator reported, the binding must not start vibrating at all.
        vibrator.setHasVibrator(false);
        VibrationBinding.instance(activity).vibrate(1);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void patternPlaysUntilCancelled() {
        VibrationBinding binding = VibrationBinding.instance(activity);
        // Repeat 1 loops the pattern from index 1, so it keeps playing until cancel.
        binding.vibrate(new long[] {0, 200, 100, 200}, 1);
        assertArrayEquals(new long[] {0, 200, 100, 200}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        binding.cancel();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void checkInstalledAppSendsTheFirstMatchingLauncherApp() {
        installLauncherApp("com.example.chat");
        // Both names contain "example.chat", but the expected output holds one message, for the
        // first registered.
        installLauncherApp("com.example.chatpro");
        VibrationBinding.instance(activity).checkInstalledApp("example.chat");
        assertEquals("UnitySendMessage SystemToolsManager.OnCheckAppSucceeded: com.example.chat\n", sent.toString());
    }

    @Test
    public void checkInstalledAppSendsNothingWhenNoneMatches() {
        installLauncherApp("com.example.chat");
        VibrationBinding.instance(activity).checkInstalledApp("org.other");
        // When no package matches, no message is sent at all, not even a failure one.
        assertEquals("", sent.toString());
    }

    @Test
    public void getLogcatSendsThePluginsLinesThenClearsThem() {
        VibrationBinding binding = VibrationBinding.instance(activity);
        // The line logged here must show up in the -d dump that follows.
        NotificationBinding.Log("-> Notify! - 42");
        binding.getLogcat("-d");
        assertTrue(sent.toString(), sent.toString().matches("UnitySendMessage SystemToolsManager.OnLogcatFinished: .*-> Notify! - 42.*\\n"));
        // The clear runs in its own process, which getLogcat doesn't wait for.
        long deadline = System.currentTimeMillis() + 10000;
        // Reruns the dump for up to ten seconds until the line disappears, because the clear
        // finishes whenever its own process does.
        do {
            sent.reset();
            binding.getLogcat("-d");
        } while (sent.toString().contains("-> Notify! - 42") && System.currentTimeMillis() < deadline);
        assertTrue(sent.toString().startsWith("UnitySendMessage SystemToolsManager.OnLogcatFinished: "));
        assertFalse(sent.toString().contains("-> Notify! - 42"));
    }

    @Test
    public void getLogcatEndsWhenTheParametersLackTheDumpFlag() {
        // Without -d, logcat streams until it is stopped; here it is stopped after ten seconds.
        CompletableFuture<Void> stop = CompletableFuture.runAsync(() -> ProcessHandle.current().descendants().forEach(ProcessHandle::destroy),
                CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
        // If this kept streaming, it would block until the delayed task destroyed this JVM's child
        // processes after ten seconds, leaving stop done.
        VibrationBinding.instance(activity).getLogcat("");
        assertFalse("logcat was still streaming", stop.isDone());
        // Cancels the pending stop so it cannot destroy processes started by later tests.
        stop.cancel(false);
        assertTrue(sent.toString().startsWith("UnitySendMessage SystemToolsManager.OnLogcatFinished: "));
    }
}
