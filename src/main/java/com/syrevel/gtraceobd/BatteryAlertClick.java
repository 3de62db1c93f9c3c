/*
 * Plays the battery alert as a test, using the batteryBeep value that BatteryBeepSelectListener
 * stores, through either ActivitySettings.startPolling or SpeechManager.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class BatteryAlertClick implements View.OnClickListener
{
	final ActivitySettings settings;
	
	BatteryAlertClick(ActivitySettings sets)
	{
		settings = sets;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Values 1 to 10 start the polling beep, and 11 speaks the typed message. Any other value
		// does nothing.
		if(settings.batteryBeep >= 1 && settings.batteryBeep <= 10)
		{
			settings.startPolling(settings.batteryBeep, 5, 100, 2500);
		}
		else if(settings.batteryBeep == 11)
		{
			// The text is stored first, so a test click also updates batteryMessage.
			settings.batteryMessage = settings.batteryAlertMessageField.getText().toString();
			SpeechManager.speak(settings.batteryMessage);
		}
	}
}
