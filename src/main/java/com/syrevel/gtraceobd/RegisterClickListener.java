/*
 * Validates the profile form when the register button is clicked. Name, e-mail and city are
 * checked in that order, and only the first field that fails gets an error and focus. When all
 * three pass, the cleaned values are saved in private preferences and a RegisterTask is started.
 * The values stay in fields on the activity, and RegisterTask reads them from there for the
 * upload. Registration only starts if the network check reports a connection.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import app.bluetooth.AppState;
import app.bluetooth.SystemUtils;

class RegisterClickListener implements View.OnClickListener 
{
	final ActivityRegisterProfile profile;

	RegisterClickListener(ActivityRegisterProfile act)
	{
		profile = act;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		profile.savedName = profile.nameEdit.getText().toString();
		// Trimming removes only leading and trailing spaces, so a name such as "  Ana  " becomes
		// "Ana" before the length check.
		profile.savedName = profile.savedName.trim();
		profile.savedEmail = profile.emailEdit.getText().toString();
		profile.savedEmail = profile.savedEmail.replaceAll("\\s", "");
		profile.savedCity = profile.cityEdit.getText().toString();
		profile.savedCity = profile.savedCity.trim();
		
		View focusView;
		
		// Lengths are measured after cleaning, so a 3-character name such as "Ana" is rejected.
		if (TextUtils.isEmpty(profile.savedName) || profile.savedName.length() < 4)
		{
			profile.nameEdit.setError("Nome muito pequeno ou inválido!");
			focusView = profile.nameEdit;
			focusView.requestFocus();
		}
		else if (TextUtils.isEmpty(profile.savedEmail) || profile.savedEmail.length() < 4 || !Patterns.EMAIL_ADDRESS.matcher(profile.savedEmail).matches())
		{
			// This branch runs when the address is shorter than 4 characters or fails the platform
			// e-mail pattern.
			profile.emailEdit.setError("E-mail inválido ou erro no preenchimento automático!");
			focusView = profile.emailEdit;
			focusView.requestFocus();
		}
		else if (TextUtils.isEmpty(profile.savedCity) || profile.savedCity.length() < 4)
		{
			profile.cityEdit.setError("Cidade muito pequena ou inválida!");
			focusView = profile.cityEdit;
			focusView.requestFocus();
		}	
		else
		{
			// The preferences are kept on the activity because RegisterTask later writes the
			// completion flags through profile.prefs.
			profile.prefs = profile.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
			if(profile.prefs != null)
			{
				// A missing key reads as 0. RegisterTask sets it to 2 when it finishes.
				profile.pendingValue = profile.prefs.getInt("reg_validation", 0);
				
				// Once the value reaches 2, the stored profile is left unchanged, but the upload
				// below still runs with the new form values.
				if(profile.pendingValue < 2)
				{
					SharedPreferences.Editor editor = profile.prefs.edit();
					editor.putString("reg_name", profile.savedName);
					editor.putString("reg_email", profile.savedEmail);
					editor.putString("reg_email_detected", profile.googleAccountName);
					editor.putString("reg_celphone", "");
					editor.putString("reg_city", profile.savedCity);
					// apply writes to disk asynchronously and does not report failure.
					editor.apply();
				}
				
				ConnectivityManager cm = (ConnectivityManager) profile.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if(cm != null)
				{
					AppState.networkType = SystemUtils.getNetworkType(cm);
				}
					
				// A value of 0 or below counts as offline. If cm is null, the earlier
				// networkType value decides.
				if(AppState.networkType <= 0)
				{
					profile.showMessageDialog("Erro", "Falha de conexão com internet!");
				}
				else
				{
					// The button is disabled so a second click cannot start another registration
					// while this one is running.
					profile.okButton.setEnabled(false);
					new RegisterTask(profile).execute();
				}
			}			
		}			
	}		
}
