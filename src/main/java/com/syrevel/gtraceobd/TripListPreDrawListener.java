/*
 * Hides intermediate frames of a view. onPreDraw returns false, which cancels each draw pass while
 * the listener is attached. register and unregister use the listening flag so the listener is
 * added or removed at most once. A repeated register, or an unregister that was never matched by a
 * register, does nothing.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.view.ViewTreeObserver;

class TripListPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	final ActivityTripRecords activity;
	private View view;
	private boolean listening;

	TripListPreDrawListener(ActivityTripRecords act, View view)
	{
		this.activity = act;
		this.view = view;
	}

	public void register()
	{
		if (!listening)
		{
			this.listening = true;
			view.getViewTreeObserver().addOnPreDrawListener(this);
		}
	}

	public void unregister()
	{
		if (listening)
		{			
			this.listening = false;
			view.getViewTreeObserver().removeOnPreDrawListener(this);
		}
	}

	// Suppresses drawing while registered
	@Override 
	public boolean onPreDraw()
	{
		return false;
	} 
}
