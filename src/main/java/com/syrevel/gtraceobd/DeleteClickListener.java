/*
 * Asks for confirmation before all trips are deleted. Only the positive button gets a listener,
 * DeleteConfirmListener, so the negative button just closes the dialog.
 */
package com.syrevel.gtraceobd;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener
{
	final ActivityTripRecords activity;
	
	DeleteClickListener(ActivityTripRecords act)
	{ 
		activity = act;
	}
	
	@Override
	public void onClick(View v) 
	{
		new AlertDialog.Builder(activity)
		.setTitle("Excluir Viagens!")
		.setMessage("Você tem certeza que deseja prosseguir?")
		.setPositiveButton("Sim", new DeleteConfirmListener(this))
		.setNegativeButton("Não", null)
		.show();					
	}				
}
