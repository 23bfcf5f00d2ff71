/*
 * Schedules local notifications for a Unity game. Each scheduler builds a Notification on the UI
 * thread, packs it with its id into a broadcast Intent, and arms an AlarmManager alarm that fires
 * NotificationBroadcastReceiver after the given delay. The receiver calls Notify, which posts the
 * notification and drops the id's entry from the shared static map. That map, _activity and the
 * two manager fields are static state shared by all methods. instance(Activity) has to run first,
 * because most other methods read _activity or the managers it sets.
 */
package pl.draletec.unity.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class NotificationBinding {
    /**
     * Set by instance() and used to arm and cancel the alarms.
     */
    private static AlarmManager mAlarmManager;
    private static NotificationManager mNotificationManager;
    /**
     * Maps a notification id to the broadcast PendingIntent of its pending alarm, so that id can
     * be cancelled later. Scheduling an id again replaces its entry, so each id has at most one.
     * The map lives only in memory.
     */
    private static Map<Integer, PendingIntent> mNotificationsDictionary = new HashMap<>();
    /**
     * Set by instance(). Its context, package name and UI thread are used by all three schedulers
     * and both cancel methods.
     */
    public static Activity _activity;
    Context context;

    /**
     * The constructor stores each new object here, so a direct new replaces what instance()
     * returns.
     */
    private static NotificationBinding _instance = null;

    /**
     * Created once in instance(). The alarm intents below address the receiver by its class, not
     * through this object.
     */
    private static NotificationBroadcastReceiver mNotificationBroadcastReceiver = null;

    /**
     * Writes a debug line under the NotificationBinding tag; the receiver logs through it too.
     */
    public static void Log(String strMessage)
    {
        android.util.Log.d("NotificationBinding", strMessage);
    }

    public NotificationBinding ()
    {
        _instance = this;
    }

    /**
     * Stores the activity and fetches the notification and alarm managers from it. The instance
     * and the receiver object are created only on the first call, but each call replaces _activity
     * and both managers. Exceptions and errors are printed and swallowed. With a null activity,
     * _activity becomes null before the service lookup throws, so the managers from any earlier
     * call are kept and the instance is still returned.
     */
    public static NotificationBinding instance(Activity activity)
    {
        try
        {
            if (_instance == null)
            {
                _instance = new NotificationBinding ();
            }
            if (mNotificationBroadcastReceiver == null )
            {
                mNotificationBroadcastReceiver = new NotificationBroadcastReceiver();
            }
            _activity = activity;
            mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mAlarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Error e)
        {
            e.printStackTrace();
        }

        return _instance;
    }

    /**
     * Queues channel creation on the UI thread, so the channel may not exist yet when this
     * returns. The channel id is the package name, a dot and strChannelId, the same form the
     * schedulers build; for example, package a.b with id v4 gives a.b.v4. The vibration flag also
     * picks the importance: true gives IMPORTANCE_DEFAULT and false gives IMPORTANCE_LOW.
     */
    public static void CreateChannel(String strChannelId, String strChannelName, String strChannelDesc, boolean bEnableVibration) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String channelId = _activity.getPackageName() + "." + strChannelId;
                    int importance = bEnableVibration ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, strChannelName, importance);
                    notificationChannel.enableVibration(bEnableVibration);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setName(strChannelName);

                    // A null or empty description is skipped, so the channel is left without one.
                    if (strChannelDesc != null && !strChannelDesc.isEmpty()) {
                        notificationChannel.setDescription(strChannelDesc);
                    }

                    Log("-> channelId: " + channelId);
                    Log("-> strChannelName: " + strChannelName);
                    Log("-> strChannelDesc: " + strChannelDesc);
                    Log("-> importance: " + importance);
                    Log("-> bEnableVibration: " + bEnableVibration);

                    // Calling this again with an existing id does not create a second channel.
                    mNotificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log(e.getMessage());
                } catch (Error e) {
                    e.printStackTrace();
                    Log(e.getMessage());
                }
            }
        });
    }

    /**
     * Called by the receiver when an alarm fires. It takes the notification manager from the given
     * context rather than from instance(), and stores it in the shared field. Posting under an id
     * that is already shown replaces that notification. ClearNotification then removes the id's
     * map entry, since its alarm has already fired.
     */
    public static void Notify(Context context, int nNotificationId, Notification notification)
    {
        try
        {
            Log("-> Notify! - " + nNotificationId);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(nNotificationId, notification);
            ClearNotification(nNotificationId);
        }
        catch(Exception e)
        {
            Log("Error: " + e.getMessage());
            e.printStackTrace();
        }
        catch(Error e)
        {
            Log("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. It removes every shown notification of the app, then cancels each
     * alarm recorded in the map and empties it. Only alarms recorded in the in-memory map are
     * cancelled.
     */
    public static void CancelAllNotifications() {
    _activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            try
            {

                Log("-> Cancel All");
                mNotificationManager.cancelAll();



                // The map is cleared only after this loop, because removing entries while
                // iterating keySet would throw ConcurrentModificationException.
                for (int i : mNotificationsDictionary.keySet())
                {
                    mAlarmManager.cancel(mNotificationsDictionary.get(i));
                }

                mNotificationsDictionary.clear();

            }
            catch(Exception e)
            {
                Log("Error: " + e.getMessage());
                e.printStackTrace();
            }
            catch(Error e)
            {
                Log("Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    });
    }

    /**
     * Hides the notification with this id if it is shown and, through ClearNotification, cancels
     * its pending alarm so it will not appear later either. An id that is neither shown nor
     * scheduled changes nothing.
     */
    public static void CancelNotification(int nNotificationId) {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Log("-> Cancel" + nNotificationId);
                    mNotificationManager.cancel(nNotificationId);
                    ClearNotification(nNotificationId);
                }
                catch(Exception e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Cancels the stored alarm for the id and removes its map entry; an unknown id does nothing.
     * Unlike the public wrappers, it runs on the caller's thread.
     */
    public static void ClearNotification(int nNotificationId)
    {
        try
        {
            if (mNotificationsDictionary.containsKey(nNotificationId))
            {
                // The PendingIntent is read before the entry is removed because cancel needs it.
                mAlarmManager.cancel(mNotificationsDictionary.get(nNotificationId));
                mNotificationsDictionary.remove(nNotificationId);
            }
        }
        catch(Exception e)
        {
            Log("Error: " + e.getMessage());
            e.printStackTrace();
        }
        catch(Error e)
        {
            Log("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the body through a custom layout. The layout notify_custom_view gets strBody in
     * notification_content and the ic_notify drawable in notification_img, and is wrapped in
     * DecoratedCustomViewStyle; the status-bar icon is small_icon. The scheduling steps match the
     * other two schedulers.
     */
    public static void ScheduleNotificationNew(final String strChannelId, final int nNotificationId, final String strTitle, final String strBody, final float fDelay) {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {

                mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);


                Resources res = _activity.getResources();

                String channelId = _activity.getPackageName() + "." + strChannelId;

                // Resources are found by name at run time, and getIdentifier returns 0 for a name
                // the package lacks.
                int smallImg = res.getIdentifier("ic_notify", "drawable", _activity.getPackageName());

                int iconId = res.getIdentifier("small_icon", "drawable", _activity.getPackageName());

                int customTemplate = res.getIdentifier("notify_custom_view", "layout", _activity.getPackageName());
                int msg = res.getIdentifier("notification_content", "id", _activity.getPackageName());
                int photo = res.getIdentifier("notification_img","id",_activity.getPackageName());

                RemoteViews mRemoteViews = new RemoteViews(_activity.getPackageName(),customTemplate);
                mRemoteViews.setImageViewResource(photo,smallImg);
                mRemoteViews.setTextViewText(msg,strBody);
                // Tapping relaunches the activity with its current intent. Every notification uses
                // request code 0, so equal launch intents map to one shared content PendingIntent.
                PendingIntent intent = PendingIntent.getActivity(_activity,0 , _activity.getIntent() ,PendingIntent.FLAG_IMMUTABLE );

                Notification.Builder builder = new Notification.Builder(_activity,channelId).setContentText(strBody)
                        .setChannelId(channelId)
                        .setSmallIcon(iconId)
                        .setCustomContentView(mRemoteViews)
                        .setCustomBigContentView(mRemoteViews)
                        .setStyle(new Notification.DecoratedCustomViewStyle())
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        ;

               Log("-> strTitle: " + strTitle);
               Log("-> strBody: " + strBody);
               Log("-> channelId: " + channelId);
               Log("-> iconId: " + iconId);
               Log("-> fDelay: " + fDelay);
               Log("-> nNotificationId: " + nNotificationId);

                Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
                notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
                // The built Notification is Parcelable and travels as an extra, so the receiver
                // posts it without rebuilding it.
                notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION,builder.build());


                // The delay is in seconds on the elapsed-realtime clock the alarm uses, so
                // wall-clock changes don't move it. For example, fDelay 2.5 gives now + 2500 ms.
                // The cast drops fractions of a millisecond. A zero or negative delay gives a
                // trigger time that has already passed, so the alarm fires right away.
                long futureInMillis = SystemClock.elapsedRealtime() + (long)(fDelay * 1000);
                // The request code is the notification id, so each id owns one PendingIntent;
                // FLAG_UPDATE_CURRENT puts the new extras into it. From Android 12 every
                // PendingIntent must say whether it is mutable; these are not.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // An id already in the map has its old alarm cancelled and its entry removed
                // before the new PendingIntent is stored. Rescheduling an id therefore replaces
                // the old one rather than adding a second.
                if (mNotificationsDictionary.containsKey(nNotificationId))
                {
                    ClearNotification(nNotificationId);
                }
                mNotificationsDictionary.put(nNotificationId, pendingIntent);

                    // ELAPSED_REALTIME_WAKEUP wakes the device when the alarm triggers. Since API
                    // 19, set() is inexact, so delivery may come somewhat after the trigger time.
                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
                    
                }
                catch(Exception e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Follows the same scheduling path as ScheduleNotificationNew but uses the standard layout.
     * strBody is the only text set, the small icon is ic_stat_small_icon and the colour is fixed.
     */
    public static void ScheduleNotification(final String strChannelId, final int nNotificationId, final String strTitle, final String strBody, final float fDelay) {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {

                mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);

                Resources res = _activity.getResources();

                String channelId = _activity.getPackageName() + "." + strChannelId;

                int iconId = res.getIdentifier("ic_stat_small_icon", "drawable", _activity.getPackageName());

                PendingIntent intent = PendingIntent.getActivity(_activity,0 , _activity.getIntent() ,PendingIntent.FLAG_IMMUTABLE );

                Notification.Builder builder = new Notification.Builder(_activity,channelId).setContentText(strBody)
                        .setChannelId(channelId)
                        .setSmallIcon(iconId)
                        .setColorized(false)
                        .setColor(0x39b247)
                        .setAutoCancel(true)
                        .setContentIntent(intent);
                                                
               Log("-> strTitle: " + strTitle);
               Log("-> strBody: " + strBody);
               Log("-> channelId: " + channelId);
               Log("-> iconId: " + iconId);
               Log("-> fDelay: " + fDelay);
               Log("-> nNotificationId: " + nNotificationId);

                Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
                notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
                notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION,builder.build());

                long futureInMillis = SystemClock.elapsedRealtime() + (long)(fDelay * 1000);
                // The id is the request code here as in the other schedulers, so a later call for
                // the same id from any of them replaces this alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (mNotificationsDictionary.containsKey(nNotificationId))
                {
                    ClearNotification(nNotificationId);
                }
                mNotificationsDictionary.put(nNotificationId, pendingIntent);

                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

		    }

	                catch(Exception e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Posts through a channel of its own, one that vibrates and one that doesn't, since a channel's
     * settings replace the builder's sound and pattern. Unlike the other schedulers, it sets the
     * title and takes the colour from the caller.
     */
    public static void ScheduleNotification_v4(final int nNotificationId, final String strTitle, final String strBody, final float fDelay, final int nColor, final boolean bVibrate) {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {

                    mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);

                    Resources res = _activity.getResources();

                    int iconId = res.getIdentifier("small_icon", "drawable", _activity.getPackageName());

                    // The vibrate flag chooses one of two fixed channels, v4 or v4_silent.
                    String strChannelId = bVibrate ? "v4" : "v4_silent";
                    // This code already runs on the UI thread, so CreateChannel's queued work runs
                    // after this run() returns. The channel is needed only when Notify posts the
                    // notification, not here when it is built.
                    CreateChannel(strChannelId, bVibrate ? "Notifications" : "Silent notifications", null, bVibrate);
                    PendingIntent intent = PendingIntent.getActivity(_activity,0 , _activity.getIntent() ,PendingIntent.FLAG_IMMUTABLE );

                    // This id must match the one CreateChannel builds: package name, a dot, then
                    // strChannelId.
                    Notification.Builder builder = new Notification.Builder(_activity, _activity.getPackageName() + "." + strChannelId).setContentTitle(strTitle)
                            .setContentText(strBody)
                            .setSmallIcon(iconId)
                            .setColor(nColor)
                            .setAutoCancel(true)
                            .setContentIntent(intent);


                    if (bVibrate)
                    {
                        // The pattern is 1000 ms off, then 1000 ms on.
                        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                               .setVibrate(new long[]{ 1000, 1000});
                    }


                    Log("-> strTitle: " + strTitle);
                    Log("-> strBody: " + strBody);
                    Log("-> iconId: " + iconId);
                    Log("-> fDelay: " + fDelay);
                    Log("-> nNotificationId: " + nNotificationId);

                    Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
                    notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION,builder.build());


                    long futureInMillis = SystemClock.elapsedRealtime() + (long)(fDelay * 1000);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (mNotificationsDictionary.containsKey(nNotificationId))
                    {
                        ClearNotification(nNotificationId);
                    }
                    mNotificationsDictionary.put(nNotificationId, pendingIntent);

                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

                }

                catch(Exception e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Opens the app's store page through the market: scheme. If no activity handles that scheme,
     * startActivity throws ActivityNotFoundException, which is caught and logged.
     */
    public static void RateApp()
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log ("RateApp!");
                try {
                    _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+_activity.getPackageName())));
                }
                catch(Exception e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    Log("Error: " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Unlike the other methods this is an instance method, but it reads the static _activity, so
     * instance() must have run. On API 23 and above it returns true only when the active network
     * reports the validated capability, and null capabilities give false. Below API 23 it returns
     * true without checking.
     */
    public boolean IsInternetConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        }
        else
        {
            return true;
        }
    }



}
