/*
 * Keeps ActivitySettings.stoppedBeep and the visibility of stoppedAlertMessageField in step with
 * the stopped spinner's selection, including the initial selection Android reports.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.AdapterView;

class StoppedBeepSelectListener implements AdapterView.OnItemSelectedListener
{
	final ActivitySettings settings;
	
	StoppedBeepSelectListener(ActivitySettings sets)
	{
		this.settings = sets;
	}
	
	@Override 
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
	{
		// The spinner position is stored directly, and only position 11 shows the custom message
		// field.
		settings.stoppedBeep = position;
		settings.stoppedAlertMessageField.setVisibility((settings.stoppedBeep == 11)? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Left empty, so stoppedBeep keeps the last selected position.
	 */
	public void onNothingSelected(AdapterView<?> parent){}        
}
