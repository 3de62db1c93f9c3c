/*
 * Keeps ActivitySettings.rpmBeep and the visibility of rpmAlertMessageField in step with the RPM
 * spinner, including the initial selection Android reports.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.AdapterView;

class RpmBeepSelectListener implements AdapterView.OnItemSelectedListener
{	
	final ActivitySettings settings;
	
	RpmBeepSelectListener(ActivitySettings sets)
	{
		this.settings = sets;
	}
	
	@Override 
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
	{
		// The spinner position is stored directly, and position 11 alone shows the custom message
		// field.
		settings.rpmBeep = position;
		settings.rpmAlertMessageField.setVisibility((settings.rpmBeep == 11)? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Left empty, so rpmBeep keeps the last selected position.
	 */
	public void onNothingSelected(AdapterView<?> parent){}        
}
