/*
 * Opens a chooser to send the trip report as an e-mail, using the report that TripLoadTask built
 * on the activity. When shareText is empty, as loadTrips leaves it when there are no trips, a
 * short toast is shown instead.
 */
package com.syrevel.gtraceobd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class TripShareListener implements View.OnClickListener
{
	final ActivityTripRecords activity;
	
	TripShareListener(ActivityTripRecords act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(!TextUtils.isEmpty(activity.shareText))
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle e-mail messages.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Registro de viagens Gtrace OBD");
			// The body comes from the HTML report through Html.fromHtml, so shareText serves only
			// for the emptiness check.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(activity.shareHtml));
			try 
			{
				// If no app can handle the intent, the exception is ignored and nothing is shown.
				activity.startActivity(Intent.createChooser(emailIntent, "Como enviar este e-mail?"));
			} 
			catch (ActivityNotFoundException ex) 
			{
			}
		}
		else
		{
			Toast.makeText(activity, "Sem registro de viagens!", Toast.LENGTH_SHORT).show();
		}			
	}
}
