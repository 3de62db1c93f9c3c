/*
 * Turns battery and power broadcasts into commands for MyService, but only when the power state
 * worked out from the action differs from the last one seen. onReceive refreshes battery data
 * through SystemUtils and logs the action with the battery percentage. It then maps the action to
 * a state code and option name and starts the service with that option. Log lines are posted as
 * BatteryReceiverRunnable objects to a Handler made in onReceive.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.bluetooth.AppState;
import app.bluetooth.SystemUtils;

public class BatteryReceiver extends BroadcastReceiver {
	final private boolean registered = false;
	final private boolean sending = false;
	private Context context;
	private boolean firstEvent = true;
	/**
	 * Static, so the last state lasts across receiver objects for the life of the process; -1
	 * means no state yet.
	 */
	private static int lastPowerState = -1;

	private Handler handler = null;

	final void logWithLevel(String logText, int logLevel) {
	}

	private void logMessage(String logText) {
		postLog(handler, logText, 0);
	}

	public void postLog(Handler handler, String msg, int level) {
		if (handler != null)
			handler.post(new BatteryReceiverRunnable(this, msg, level));
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = "";
		handler = new Handler();
		this.context = context;

		try {
			if (null != intent)
				action = intent.getAction();

			// A broadcast with no action is ignored before any logging or service start.
			if (TextUtils.isEmpty(action))
				return;

			if (firstEvent)
				firstEvent = false;

			// Called before the log line below reads AppState.batteryPercent.
			SystemUtils.getBatteryStatusString(this.context);

			logMessage(action + " " + String.valueOf(AppState.batteryPercent) + "%");

			Intent i = new Intent(context.getApplicationContext(), MyService.class);

			// State codes: 0 power disconnected, 1 connected, 2 battery low, 3 battery okay; any
			// other action keeps -1 and an empty option.
			int powerState = -1;
			String strOption = "";
			if (action.contains("BATTERY_LOW")) {
				powerState = 2;
				strOption = "BATTERY_LOW";
			} else if (action.contains("BATTERY_OKAY")) {
				powerState = 3;
				strOption = "BATTERY_OKAY";
			} else if (action.contains("POWER_DISCONNECTED")) {
				strOption = "POWER_DISCONNECTED";
				powerState = 0;
			} else if (action.contains("POWER_CONNECTED")) {
				strOption = "POWER_CONNECTED";
				powerState = 1;
			}

			// The service is only notified when the power state changes
			if (!TextUtils.isEmpty(strOption) && (powerState != lastPowerState)) {

				i.putExtra("OPTION", strOption);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					this.context.startForegroundService(i);
				else
					this.context.startService(i);
			}

			// Stored even for unmatched actions. An unrelated broadcast therefore resets the state
			// to -1, and the next matching one is passed on even if it repeats the earlier state.
			// Example: two POWER_CONNECTED in a row start the service once.
			lastPowerState = powerState;

		} catch (Exception ex) {

			logMessage("BatteryReceiver: FAULT!!! " + ex.getMessage());

		}

	}

}
