/*
 * Reads all trips from the database in the background and builds the HTML and plain-text share
 * reports on the activity. It then hands the trips to the list adapter. On completion it blocks
 * drawing of the list, swaps in the data, and posts a ScrollToLastRunnable that restores drawing
 * and jumps to the last row. This keeps the user from seeing the list at its old position before
 * it jumps.
 */
package com.syrevel.gtraceobd;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import app.bluetooth.Trip;

import java.util.ArrayList;
import java.util.List;

class TripLoadTask extends AsyncTask<Void,Void,List>
{
	ArrayList trips;
	boolean deleting;
	private final ProgressDialog progressDialog;
	final ActivityTripRecords activity;
	View firstVisibleView;
	int count;
	int firstVisibleTop;
	int firstVisiblePosition;
	
	TripLoadTask(ActivityTripRecords act)
	{
		activity = act;
		progressDialog = new ProgressDialog(activity);
		deleting = false;
		trips = new ArrayList();
		
		// These values are read on the UI thread in the constructor, before the task runs.
		this.count = activity.tripsAdapter.getCount();
		this.firstVisiblePosition = activity.tripsList.getFirstVisiblePosition();
		this.firstVisibleView = activity.tripsList.getChildAt(0);
		// With no visible rows, getChildAt(0) is null and the offset defaults to 0.
		this.firstVisibleTop = firstVisibleView != null? firstVisibleView.getTop() : 0;
	}
	
	@Override
	protected void onPreExecute()
	{
	}
	
	@Override
	protected List doInBackground(Void... params) 
	{
		return loadTrips(params);
	}
	
	@Override
	protected void onPostExecute(List data) 
	{
		this.onTripsLoaded(data);
	}
	
	protected List loadTrips(Void... p)
	{
		// loadTrips runs inside doInBackground, on the background thread.
		List data = activity.database.getAllTrips();
		
		Integer size = data.size();	
		
		// Both strings are reset first, so with zero trips they stay empty and TripShareListener
		// shows its "no trips" toast.
		activity.shareHtml = "";
		activity.shareText = "";
		
		StringBuilder shareBuilderHTML = new StringBuilder();
		StringBuilder shareBuilderText = new StringBuilder();
		
		// The header and footer are added only when at least one trip exists.
		if(size >= 1)
		{
			activity.shareHtml = "Registro de viagens Gtrace OBD<br><br>\n\n";
			activity.shareText = "Registro de viagens Gtrace OBD\n\n";
			
			for(int i = 0; i < size; i++)
			{
				// Each loaded trip is handed on as the report.
				Trip report = ((Trip)data.get(i));
				
				shareBuilderHTML.append(activity.formatTripText(report, "HTML"));
				shareBuilderText.append(activity.formatTripText(report, "Text"));
				// The adapter receives this trips list, filled in database order. The returned
				// data list is passed to onPostExecute.
				trips.add(report);				
			}				
			
			activity.shareHtml += shareBuilderHTML.toString();
			activity.shareHtml += "Acme Sistemas - www.acme.example<br><br>\n\n";
			activity.shareText += shareBuilderText.toString();
			activity.shareText += "Acme Sistemas - www.acme.example\n\n";
		}	
		
		return data;
	}
	
	protected void onTripsLoaded(List result) 
	{
        if (progressDialog.isShowing()) 
		{
            progressDialog.dismiss();
        }
		
		// Drawing is blocked before the data changes, so the list is not drawn at its old scroll
		// position.
		final TripListPreDrawListener listener = new TripListPreDrawListener(activity, activity.tripsList);
		listener.register();
		activity.tripsAdapter.setTrips(this.trips);
		activity.tripsAdapter.notifyDataSetChanged();
		// post queues the scroll behind pending UI work, so it runs after the adapter change has
		// been handled.
		activity.tripsList.post(new ScrollToLastRunnable(this, listener));		
	}	
}
