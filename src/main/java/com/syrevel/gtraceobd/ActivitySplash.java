/*
 * Decides the startup path of the app. onCreate reads the launch option from the intent extras and
 * checks an expiry cutoff. It then loads the first-run and registration flags from preferences
 * and, on API 23 and later, builds a version-dependent permission list. Missing permissions are
 * requested with code 911, and the result callback continues to startApp only if every permission
 * was granted. startApp either shows the splash with a delay task or goes straight to
 * launchNextScreen, which picks the registration or dashboard screen.
 */
package com.syrevel.gtraceobd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.bluetooth.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ActivitySplash
    extends Activity
{
	private final boolean initialized = false;
	
	static int	splashDelayMs = 5000;
	
	Context	appContext = null;
	
	SharedPreferences prefs = null;
	
	Boolean firstRun = true;
	Boolean shortcutCreated = false;	
	/**
	 * Registration state read from preferences: 0 or 1 leads to the profile registration screen, 2
	 * to the dashboard.
	 */
	Integer regValidation = 0;

	/**
	 * Holds the "OPTION" extra, or stays empty; a value containing "BOOT" skips the splash screen.
	 */
	String launchOption = "";
	
	/**
	 * Permission name strings filled in onCreate according to the API level.
	 */
	private final ArrayList permissionsToRequest = new ArrayList();

	public ActivitySplash() {
		super();
	}
	
	/**
	 * Keeps only the permissions not yet granted and asks the system for them with code 911. If
	 * all are already granted, it builds an all-granted result and calls the callback directly, so
	 * both cases reach startApp by the same path.
	 */
	@SuppressLint("NewApi")
	protected void requestPermissions() {
	    final List permissionsList = new ArrayList();
	    String[] permissions = (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
	
	    for (String permission : permissions) {
	    	Log.d("D", "Checking Permissions 1: " +permission);
	    	if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	            permissionsList.add(permission);
	    	}
	    }
	
	    if (!permissionsList.isEmpty()) {
	    	permissions = (String[]) permissionsList.toArray(new String[permissionsList.size()]);
			Log.d("D", "Checking Permissions 2: " + Arrays.toString(permissions));
	        requestPermissions(permissions, 911);
	        
	    } else {
	    	// Example: if all three requested permissions are granted, grantResults has three
	    	// GRANTED entries and the callback calls startApp.
	    	int[] grantResults = new int[permissions.length];
	        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
	        
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        	onRequestPermissionsResult(911, permissions, grantResults);
	        }
	    }
	}	
	
	/**
	 * Shows the dialog with one neutral OK button, whose handler is ExitDialogClick.
	 */
	public void showMessageDialog(String pTitle, String pBodyText) 
	{  
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		dialogBuilder.setTitle(pTitle);
		dialogBuilder.setMessage(pBodyText);
		dialogBuilder.setNeutralButton("OK", new ExitDialogClick(this));				
		dialogBuilder.show();
	}

	/**
	 * A user who is not on the first run and whose regValidation is 2 or more goes to the
	 * dashboard; otherwise the switch decides. For example, firstRun true with regValidation 3 or
	 * a negative value matches no case, nextScreen stays null, and the splash stays open.
	 */
	protected void launchNextScreen()
    {
        Intent nextScreen = null;

    	if (!firstRun && regValidation >= 2) {
    		nextScreen = new Intent(appContext, ActivityOBDDashboard.class);
        }
    	else {
    		switch(regValidation)
    		{
	    		case 0 : 
	    			nextScreen = new Intent(appContext, ActivityRegisterProfile.class);
	    			break;
	    	    	
	    		case 1 : 
	    			nextScreen = new Intent(appContext, ActivityRegisterProfile.class);
	    			break;
	    			
	    		case 2 : 
	    			nextScreen = new Intent(appContext, ActivityOBDDashboard.class);
	    			break;
    		}
    	}
    	
    	if (nextScreen != null) {

    		startActivity(nextScreen);
			// Finishing removes the splash from the back stack once the next screen starts.
			finish();
    	}
    }
	
	/**
	 * AppState.appStarted is static, so the splash and crash handler are set up once per process.
	 * A boot launch, or any later launch in the same process, goes straight to launchNextScreen.
	 */
	protected void startApp()
    {
		// The splash runs only once and not when launched at boot
		if (!AppState.appStarted) {
			if (launchOption == null || TextUtils.isEmpty(launchOption) || !launchOption.contains("BOOT")) {
				AppState.appStarted = true;		
				Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		        // The new handler is built with the previous default handler.
		        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, defaultUEH));
		        
				showSplashLayout();
			
				// The delay task runs on its own thread, and the return keeps launchNextScreen
				// from being called here as well.
				Thread splashScreenTimeoutTask = new Thread(new SplashDelayTask(this));
				splashScreenTimeoutTask.start();
				return;
			}
		}
		
		launchNextScreen();
    }

    protected void showSplashLayout() 
    {
		setContentView(R.layout.activity_splash);
    }

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
		appContext = getApplicationContext();
    	
		try {    		
	    	Intent launcherIntent = getIntent();
	    	
	    	if (launcherIntent != null) {
	    		Bundle extraBundle = launcherIntent.getExtras();
	    	
	    		if (extraBundle != null) {
	    			launchOption = extraBundle.getString("OPTION", "");
	    		}
	    	}
		}
		catch(Exception exx) {}

    	DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    	Date today = new Date();
    	Date deadline = null;
    	 
    	try {
    		deadline = df.parse("31/05/2025");
    	}
    	catch(Exception dateParsingException) {;}
    	 
    	if (!today.after(deadline))   // if the deadline has not passed
    	{
			prefs = getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);

			firstRun = prefs.getBoolean("first_run", true);
			shortcutCreated = prefs.getBoolean("shortcut", false);
			regValidation = prefs.getInt("reg_validation", 0);

			// Runtime permissions apply from API 23 on; older devices start the app without
			// requesting any.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				showSplashLayout();
			    
				permissionsToRequest.add(Manifest.permission.GET_ACCOUNTS);
				permissionsToRequest.add(Manifest.permission.READ_CONTACTS);				
				permissionsToRequest.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
			    
				// Storage and alarm permissions are requested only below API 30.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				{
					permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);					
					permissionsToRequest.add("com.android.alarm.permission.SET_ALARM");
				}				
				
				// The exact-alarm permission is requested only on API 31 and 32.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
				{
					permissionsToRequest.add(Manifest.permission.SCHEDULE_EXACT_ALARM);
				}
				
				// The Bluetooth permissions are passed as plain strings for API 31 and later.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				{
					permissionsToRequest.add("android.permission.BLUETOOTH_ADVERTISE");
					permissionsToRequest.add("android.permission.BLUETOOTH_CONNECT");
					permissionsToRequest.add("android.permission.BLUETOOTH_SCAN");
				}
				
				requestPermissions();
			} 
			else 
			{
				startApp();
			}
    	}
    	else
    	{
			// Past the cutoff the app shows the expiry message and finishes without reading
			// preferences or requesting permissions.
			showSplashLayout();
    		showMessageDialog("Expirado!!!", "Este aplicativo está expirado!\nFavor atualizar. Obrigado.");
    		finish();
    	}
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }	
	
	/**
	 * Only code 911 is handled. The first permission found denied is named in a toast and the
	 * activity finishes without calling startApp. For example, with GET_ACCOUNTS granted and
	 * READ_CONTACTS denied, the toast names READ_CONTACTS.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] pPermissions, int[] pGrantResults)
    {
    	if (requestCode == 911)
    	{
    		for (int index = 0; index <= pPermissions.length -1; index++)
    		{
    			if (pGrantResults[index] != PackageManager.PERMISSION_GRANTED)
    			{
					Toast.makeText(this, "Falta de permissões: " + pPermissions[index] + "!!!", Toast.LENGTH_LONG).show();
    				finish();
    				return;
    			}
    		}
    		
    		startApp();
    	}
    }
}
