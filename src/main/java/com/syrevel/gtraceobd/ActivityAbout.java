/*
 * Shows an about screen with no title and a hidden action bar. One label gets a fixed HTML
 * description with a tappable link, and another gets the installed package's version name, both
 * filled once in onCreate.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class ActivityAbout extends Activity {
	
	private Context appContext = null;
	TextView		descriptionView	;
	TextView		versionView		;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the action bar is requested
		// here and then hidden just below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		ActionBar	actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.hide();
		}
		setContentView(R.layout.activity_about);
		
		appContext		= getApplicationContext();

		//obtem descricao
		descriptionView		= findViewById(R.id.m_lblField1);
		if(descriptionView != null)
		{
			String	descBuilder	= 
				"<p align=center><big>Aplicativo desenvolvido por<br /><b>Acme Sistemas</b></big>.</p>" +
				"<p>Desde <b>2001</b> criando soluções para <b>Gestão de Equipes, Gestão de Frotas, Rastreamento, Logística, Agtech, Telemetria e IoT</b>.</p>" +
				"<p>Visite nosso site:<br /><a href=http://www.vendor.example>www.vendor.example</font></a></p>"
				;
			
			// Html.fromHtml turns the markup into styled text, and the link movement method on the
			// next line makes the anchor open when tapped.
			descriptionView.setText(Html.fromHtml(descBuilder));
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		//obtem versao
		versionView		= findViewById(R.id.m_lblField2);
		if(versionView != null)
		{
			PackageInfo	packageInfo = null;
			String		versionName		= "";
			// Looks up this app's own package with no extra flags; any failure leaves the label
			// showing just the prefix with an empty version.
			try {
				packageInfo = 
					getPackageManager().getPackageInfo(
						getPackageName(),
						0
					);

				versionName		= packageInfo.versionName;
			} catch (Exception e) {
				versionName		= "";
			}
			String strVersion = "Versão: "+versionName;
			versionView.setText(strVersion);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
