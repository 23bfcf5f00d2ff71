/*
 * Bridges a Unity game to Android for vibration, logcat capture and a check for installed launcher
 * apps. Call instance(activity) first: it stores the activity in a shared singleton and refreshes
 * the static vibrator and hasVibrator flag that the other methods read. Each public method posts
 * its work to the activity's UI thread and returns at once. Logcat and app-check results go back
 * to the Unity object "SystemToolsManager" through UnitySendMessage callbacks.
 */
package pl.draletec.unity.vibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class VibrationBinding 
{
	private static VibrationBinding 	_instance;
	private static Vibrator 			_vibrator;
	/**
	 * Stays false when the system returns no vibrator service, so the vibrate and cancel calls
	 * then do nothing.
	 */
	private static boolean				hasVibrator;
	
	Context context;
	private Activity _activity;
	
	/**
	 * Direct construction also replaces the shared singleton.
	 */
	public VibrationBinding()
	{
		_instance = this;
	}
	
	public static VibrationBinding instance(Activity activity)
	{
		if(_instance == null)
		{
			_instance = new VibrationBinding();
		}
		
		// Fetched again on every call, so the service and flag always come from the most recent
		// activity.
		_vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		if(_vibrator != null)
		{
			hasVibrator = _vibrator.hasVibrator();
		}
		
		_instance._activity = activity;
		
		return _instance;
	}
	
	
	
	public void vibrate(final float fTime)
	{
		_activity.runOnUiThread(new Runnable()
		{
		    @Override
		    // time - in seconds
		    public void run() 
		    {
		    	if(hasVibrator)
		    	{
		    		// The cast truncates: 0.0015 s becomes 1.5 and then 1 ms.
		    		long time = (long)(fTime * 1000); // to Milliseconds
		        	_vibrator.vibrate(time);
		    	}
		    }
		});
	}
	
	/**
	 * Uses the Android pattern form: alternating off and on durations in milliseconds, with repeat
	 * as the index to loop from, or -1 to play once.
	 */
	public void vibrate(final long[] pattern, final int repeat)
	{
		_activity.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run() 
		    {
		    	if(hasVibrator)
		    	{
		    		_vibrator.vibrate(pattern, repeat);
		    	}
		    }
		});
	}

	
	public void cancel()
	{
		_activity.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run() 
		    {
		    	if(hasVibrator)
		    	{
		    		_vibrator.cancel();
		    	}
		    }
		});
	}
	
	
	public void getLogcat(final String strParams)
	{
		_activity.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run() 
		    {
		    	Process process;
				try {
					// -d dumps the log and exits; without it logcat streams and readLine never ends.
					process = Runtime.getRuntime().exec("logcat -d "+strParams);
					InputStreamReader reader = new InputStreamReader(process.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(reader);
					String line = "";
					String output = "";
				    while ((line = bufferedReader.readLine()) != null)
				    {
				    	// Lines are joined with no separator, so Unity receives one string without
				    	// line breaks.
				    	output += line;
				    }

				    bufferedReader.close();
				    reader.close();
				    // Clears the log buffer, so the next call returns only newer entries.
				    Runtime.getRuntime().exec("logcat -c");
				    
				    try
				    {
						UnityPlayer.UnitySendMessage("SystemToolsManager", "OnLogcatFinished", output);
				    }
					catch(java.lang.Exception e)
					{
						e.printStackTrace();
					}
					catch(java.lang.Error e)
					{
						e.printStackTrace();
					}
				} catch (IOException e){
					try
					{
						UnityPlayer.UnitySendMessage("SystemToolsManager", "OnLogcatFailed", e.getMessage());
					}
					catch(java.lang.Exception error)
					{
						error.printStackTrace();
					}
					catch(java.lang.Error error)
					{
						error.printStackTrace();
					}
				}
		    }
		});
	}
	public void checkInstalledApp(final String strBundleName) 
	{
		_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Intent intent = new Intent(Intent.ACTION_MAIN, null);
			    intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    
			    final PackageManager pm	= _instance._activity.getPackageManager();
			    List<ResolveInfo> appList 	= pm.queryIntentActivities(intent, 0);
			    String packageName 		= "";
			    boolean isAppInstalled 	= false;
			    for(ResolveInfo info: appList)
			    {
			    	packageName = info.activityInfo.applicationInfo.packageName;
			    	// Substring match: "foo" matches "com.foo.bar". The first match is reported,
			    	// and if nothing matches, Unity gets no callback at all.
			    	if(packageName.contains(strBundleName))
			    	{
			    		isAppInstalled = true;
			    		break;
			    	}
			    }
			    
			    if(isAppInstalled)
				{
					try
					{
						UnityPlayer.UnitySendMessage("SystemToolsManager", "OnCheckAppSucceeded", packageName);
					}
					catch(java.lang.Exception e)
					{
						e.printStackTrace();
					}
					catch(java.lang.Error e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
