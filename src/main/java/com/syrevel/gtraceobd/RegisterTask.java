/*
 * Sends the registration fields to a server as a URL-encoded form POST, then marks registration as
 * done and returns to the settings screen. onPreExecute shows the activity's progress indicator on
 * the UI thread. doInBackground performs the upload. onPostExecute dismisses the dialog and
 * replaces the form with ActivitySettings. The task depends on RegisterClickListener having filled
 * savedName, savedEmail, savedCity and prefs first.
 */
package com.syrevel.gtraceobd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class RegisterTask extends AsyncTask<Void,Void,Void>
{
	String message;
	final ActivityRegisterProfile profile;

	RegisterTask(ActivityRegisterProfile act)
	{
		profile = act;
		message = "";
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		profile.showProgress();
	}	
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		HttpURLConnection con = null;
		try 
		{
			URL url = new URL("https://www.acme.example/gtraceobdreg.pl");
			con = (HttpURLConnection) url.openConnection();
			// Both timeouts are 60 * 1000 = 60000 milliseconds, one minute each.
			con.setReadTimeout(60 * 1000);
			con.setConnectTimeout(60 * 1000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);

			// Uri.Builder is used only to percent-encode the pairs. getEncodedQuery yields a body
			// such as "name=Ana%20Lima&email1=...&cell=&city=...".
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("name", profile.savedName)
					.appendQueryParameter("email1", profile.savedEmail)
					.appendQueryParameter("email2", profile.googleAccountName)
					.appendQueryParameter("cell", "")
					.appendQueryParameter("city", profile.savedCity);

			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

			writer.write(query);
			writer.flush();
			writer.close();
			os.close();
			con.connect();

			// The response body is never read; on HTTP 200 the stream is only opened and closed.
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				reader.close();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if(con != null)
			{
				try 
				{
					con.disconnect();
				}
				catch(Exception ignored)
				{
				}
				
				// Registration is marked as done whether or not the upload succeeded
				SharedPreferences.Editor editor = profile.prefs.edit();
				if(editor != null)
				{
					editor.putBoolean("first_run", false);
					// The value 2 is the threshold at which RegisterClickListener stops
					// overwriting the stored profile.
					editor.putInt("reg_validation", 2);
					editor.apply();
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		this.onRegistrationDone(result);
	}

	protected void onRegistrationDone(Void result)
	{
		try
		{
			// Any exception from checking or dismissing the dialog is ignored, so navigation to
			// settings still happens.
			if(profile.progressDialog != null && profile.progressDialog.isShowing())
			{
				profile.progressDialog.dismiss();
			}
		}
		catch (Exception ignored)
		{
		}

		Intent reload = new Intent(profile.getApplicationContext(), ActivitySettings.class);
		// CLEAR_TOP reuses an existing settings activity and removes any activities stacked above
		// it.
		reload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		profile.startActivity(reload);
		// The registration form closes so Back does not return to it.
		profile.finish();
	}
}
