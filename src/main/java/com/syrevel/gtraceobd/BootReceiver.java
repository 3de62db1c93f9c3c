/*
 * Starts MyService with OPTION set to BOOT after a boot, quick power-on or user-unlock broadcast,
 * but only when the auto_start preference is true. onReceive copies that preference into
 * AppState.autoStart, so after any such broadcast the shared flag matches the stored setting.
 * Failures are caught and logged through a BootReceiverRunnable posted to a Handler made in
 * onReceive.
 */
package com.syrevel.gtraceobd;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.bluetooth.AppState;

public class BootReceiver extends BroadcastReceiver {
	
	final private boolean registered = false;
	final private boolean sending = false;
	private Context context = null;
	private Intent startIntent = null;
	private Intent serviceIntent = null;	
	private Handler handler = null;
	private AlarmManager alarmManager = null;	
		
	final void logWithLevel(String logText, int logLevel)
	{		
	}
	
	private void logMessage(String logText)
	{
		postLog(handler, logText, 0);
	}
	
	public void postLog(Handler handler, String msg, int level)
	{
		if (handler != null)
			handler.post(new BootReceiverRunnable(this, msg, level));		
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		
		String action = "";
		
		handler = new Handler();
		
		this.context = context;		
		
		try
		{		
			
			if (null != intent)
				action = intent.getAction();
		
			// A null intent or an intent without an action ends here, with nothing logged.
			if (TextUtils.isEmpty(action))
				return;
			
			// Several boot-like actions are accepted, vendor variants included, so the service
			// starts on whichever one the device sends; any other action does nothing.
			if ("android.intent.action.ACTION_BOOT_COMPLETED".equals(action) || 
					"android.intent.action.LOCKED_BOOT_COMPLETED".equals(action) ||
					"android.intent.action.BOOT_COMPLETED".equals(action) ||
					"android.intent.action.QUICKBOOT_POWERON".equals(action) ||
					"com.htc.intent.action.QUICKBOOT_POWERON".equals(action) ||
					"android.intent.action.USER_UNLOCKED".equals(action) ) {	
				
				SharedPreferences settings = this.context.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);								
				
				// A missing key reads as false, so auto start stays off until the preference has
				// been saved as true.
				AppState.autoStart = settings.getBoolean("auto_start", false); 
				
				// startIntent is assigned only here, so one receiver object starts the service at
				// most once even if it gets several of these actions.
				if (AppState.autoStart && startIntent == null)
				{
					alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);	
					
					startIntent = new Intent(this.context.getApplicationContext(), MyService.class);
					startIntent.putExtra("OPTION", "BOOT");

					// From Android O, a background service start has to use
					// startForegroundService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						this.context.startForegroundService(startIntent);
					else				
						this.context.startService(startIntent);
				}
				
			}
			
		} catch (Exception ex) {

			logMessage("BootReceiver: FAULT!!! " + ex.getMessage());
			
		}	
		
	}
}
