/*
 * Handles the confirm button of the delete dialog. It deletes every stored trip, then reloads the
 * trip list from the database, which is now empty.
 */
package com.syrevel.gtraceobd;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final DeleteClickListener owner;
	
	DeleteConfirmListener(DeleteClickListener DeleteListenerParam)
	{
		owner = DeleteListenerParam;
	}
	
	@Override 
	public void onClick(DialogInterface dialog, int which)  
	{
		owner.activity.database.deleteAllTrips();
		// A new task is built each time because an AsyncTask instance can be executed only once.
		owner.activity.loadTask = new TripLoadTask(owner.activity);
		owner.activity.loadTask.deleting = true;
		owner.activity.loadTask.execute();					
	}	
}
