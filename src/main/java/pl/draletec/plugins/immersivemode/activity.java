/*
 * Puts the current Unity activity into sticky immersive mode when onResume is called, hiding the
 * navigation and status bars. It does this only on API 19 and above; older versions are left
 * unchanged.
 */
package pl.draletec.plugins.immersivemode;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class activity {
    public static void onResume() {
        Log.d("OverrideActivity", "onResume called!");

        // Hide navigation bar and status bar (sticky immersive mode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View contentView = UnityPlayer.currentActivity.findViewById(android.R.id.content);
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
