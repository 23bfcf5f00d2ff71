/*
 * Receives the broadcasts that NotificationBinding's alarms send when they fire. It reads the
 * notification id and the prebuilt Notification from the intent extras and passes them to
 * NotificationBinding.Notify, which posts the notification and removes the stored alarm entry.
 */
package pl.draletec.unity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";



    public NotificationBroadcastReceiver()
    {
        NotificationBinding.Log("--> NotificationBroadcastReceiver!");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            NotificationBinding.Log("-> onReceive!");
            // A missing id extra falls back to 0.
            NotificationBinding.Notify(context, intent.getIntExtra(NOTIFICATION_ID, 0), intent.getParcelableExtra(NOTIFICATION));
        }
        catch(Exception e)
        {
            NotificationBinding.Log("Error: " + e.getMessage());
            e.printStackTrace();
        }
        catch(Error e)
        {
            NotificationBinding.Log("Error: " + e.getMessage());
            e.printStackTrace();
        }

    }
}
