/*
 * Shows a registration form with name, email and city fields. It attaches RegisterClickListener to
 * the OK button and fills the fields from values saved in private SharedPreferences under
 * reg_name, reg_email and reg_city. It also looks up the first Google account name when the email
 * field exists. showProgress and showMessageDialog give other code a non-cancelable wait dialog
 * and a simple OK message box.
 */
package com.syrevel.gtraceobd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

public class ActivityRegisterProfile extends Activity 
{
	static Context appContext = null;
	
	   public static final Pattern EMAIL_PATTERN = Pattern.compile(
		        "^[\\w\\.-]+@([\\w\\-]+\\.)+[a-zA-Z0-9]{2,4}$");
		
	private final boolean canDetectLandscape = false;
	private final boolean reverseLandscape = false;
    boolean sending = false;
    ProgressDialog progressDialog = null;
    SharedPreferences prefs = null;
    Button okButton = null;
    TextView messageLabel = null;
    EditText unusedEdit = null;
    EditText nameEdit = null;
    EditText emailEdit = null;
    EditText cityEdit = null;
    String savedName = "";
    String savedEmail = "";
    String googleAccountName = "";
    String savedCity = "";
    Integer pendingValue = 0;
    
	/**
	 * Each call creates a new dialog and stores it in progressDialog, which is the handle for
	 * dismissing it. It cannot be cancelled by the user.
	 */
	final void showProgress() 
	{
		progressDialog = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Enviando dados");
		progressDialog.setMessage("Por favor aguarde!\n" +
								  "Enviando dados para Internet!");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	    
	/**
	 * Returns null when no account of type com.google exists or when the lookup throws.
	 */
	public String getGoogleAccountName() 
	{
	    String retValue = null;
	    
	    try
	    {
		    Account[] accounts = AccountManager.get(this.getBaseContext()).getAccountsByType("com.google");
		    
		    Account account = accounts.length > 0 ? accounts[0] : null;
		    retValue = account != null ? account.name : null;
	    }
	    catch(Exception localException)
	    {   	
	    }
    	
	    return retValue;
	}
    
    public void showMessageDialog(String title, String message)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
    	builder.setTitle(title);
		builder.setMessage(message);
    	builder.setNeutralButton("OK", null);
    	builder.show();
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_profile);
        appContext = this.getApplicationContext();

	    nameEdit = findViewById(R.id.m_edtName);
	    emailEdit = findViewById(R.id.m_edtEmail);
	    // googleAccountName is only fetched when the email field exists, and it may then be null.
	    if (emailEdit != null)
	    {
	    	googleAccountName = getGoogleAccountName();
	    }
	    cityEdit = findViewById(R.id.m_edtCity);
	    okButton = findViewById(R.id.m_btnOk);
	    if(okButton!=null)
	    {
	    	okButton.setOnClickListener(new RegisterClickListener(this));
	    }
	
	    try
	    {
	    	prefs = getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
	    	if(prefs!=null)
	    	{
	    		// Each key falls back to the empty string when it was never saved. Any exception
	    		// during loading is swallowed, so the fields stay blank.
	    		savedName = prefs.getString("reg_name", "");
	    		savedEmail = prefs.getString("reg_email", "");
	    		savedCity = prefs.getString("reg_city", "");
	    		if(nameEdit!=null)
	    		{
	    			nameEdit.setText(savedName);
	    		}
	    		if(emailEdit!=null)
	    		{
	    			emailEdit.setText(savedEmail);
	    		}
	    		if(cityEdit!=null)
	    		{
	    			cityEdit.setText(savedCity);
	    		}
	    	}
	    }
	    catch(Exception e)
	    {
	    }
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) 
    {
        return super.onKeyDown(keyCode, key);
    }    
}
