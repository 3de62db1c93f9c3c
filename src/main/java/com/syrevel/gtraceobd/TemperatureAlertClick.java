/*
 * Plays the temperature alert as a test, using the temperatureBeep value that
 * TemperatureBeepSelectListener stores. It passes 6 where BatteryAlertClick passes 5 to
 * startPolling.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class TemperatureAlertClick implements View.OnClickListener
{
	final ActivitySettings settings;
	
	TemperatureAlertClick(ActivitySettings sets)
	{
		settings = sets;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Values 1 to 10 start the polling beep, and 11 speaks the typed message. Any other value
		// does nothing.
		if(settings.temperatureBeep >= 1 && settings.temperatureBeep <= 10)
		{
			settings.startPolling(settings.temperatureBeep, 6, 100, 2500);
		}
		else if(settings.temperatureBeep == 11)
		{
			// The text is stored first, so a test click also updates temperatureMessage.
			settings.temperatureMessage = settings.temperatureAlertMessageField.getText().toString();
			SpeechManager.speak(settings.temperatureMessage);
		}
	}
}
