/*
 * Checks that activity.onResume, reading the activity from UnityPlayer.currentActivity, sets
 * sticky immersive mode on that activity's content view.
 */
package pl.draletec.plugins.immersivemode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class activityTest {
    @Test
    public void onResumeSetsStickyImmersiveModeOnTheUnityActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.onResume();
        // The comparison is exact, so any extra flag left on the content view also fails it.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                UnityPlayer.currentActivity.findViewById(android.R.id.content).getSystemUiVisibility());
    }
}
