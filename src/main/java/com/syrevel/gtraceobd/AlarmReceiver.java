/*
 * Reacts to the app's own alarm broadcast by starting MyService with OPTION set to ALARM_RECEIVER.
 * Each log line passes through postLog, which wraps the message in an AlarmReceiverRunnable and
 * posts it to the Handler made at the start of onReceive. Messages sent before that Handler exists
 * are dropped. Exceptions during handling are caught and logged rather than passed on.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;

public class AlarmReceiver extends BroadcastReceiver {
	
	final private boolean registered = false;
	final private boolean sending = false;
	private Context context;	
	private Handler handler = null;
		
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
			handler.post(new AlarmReceiverRunnable(this, msg, level));		
	}	
	
	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {		
		
		String action = "";
		
		// Created before any logging so that postLog has a target; the no-argument Handler binds
		// to the looper of the thread running onReceive.
		handler = new Handler();
		
		this.context = context;		
		
		try
		{		
			if (null != intent)
				action = intent.getAction();
			
			logMessage("AlarmReceiver: Alarm Running...  " + action + " " + DateFormat.format("dd/MM/yyyy HH:mm:ss", System.currentTimeMillis()));								
			
			// A null intent leaves action empty, so no service is started.
			if (action.equals("com.syrevel.gtraceobd.BrdRcvr")) {
				
				Intent i = new Intent(this.context.getApplicationContext(), MyService.class);
				i.putExtra("OPTION", "ALARM_RECEIVER");
				i.putExtra("iAlarmReceiver", "Alarm Broadcast Receiver!");						

				// From Android O, a service started from the background has to go through
				// startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					this.context.startForegroundService(i);
				else				
					this.context.startService(i);				
			}
			
		} catch (Exception ex) {

			logMessage("AlarmReceiver: FAULT!!! " + ex.getMessage());
			
		}	
		
	}
}
