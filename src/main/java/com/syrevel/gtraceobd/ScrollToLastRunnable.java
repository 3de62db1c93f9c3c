/*
 * Runs once the trip list has been refilled. It removes the listener that blocks drawing and
 * selects the last row, so the list appears already scrolled to its final trip.
 */
package com.syrevel.gtraceobd;

class ScrollToLastRunnable implements Runnable 
{
	final TripListPreDrawListener listener;	
	final TripLoadTask task;
	
	ScrollToLastRunnable(TripLoadTask task, TripListPreDrawListener listener)
	{
		this.task = task;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		this.listener.unregister();
		task.activity.tripsList.setSelection(task.activity.tripsAdapter.getCount() - 1);
	}
}
