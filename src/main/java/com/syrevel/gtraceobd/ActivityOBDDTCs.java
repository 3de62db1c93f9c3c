/*
 * Shows three lists of OBD trouble codes (recent, pending and permanent), read from arrays in
 * AlertConfig, each code paired with a description from AlertConfig's lookup map. onCreate binds
 * the views into static fields and calls refreshLists. refreshLists builds each list with
 * buildDtcList, attaches a new adapter, stretches each ListView to its rows' total height and
 * writes the counts into the labels. buildDtcList also keeps plain-text copies of the lists in
 * static strings, which the menu's e-mail action sends. The menu's refresh and clear items just
 * click the matching buttons, whose listeners come from other classes.
 */
package com.syrevel.gtraceobd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.DtcAdapter;
import app.bluetooth.DtcItem;

public class ActivityOBDDTCs extends Activity {
	
	/**
	 * Views, adapters and texts are static so that the static refreshLists can reach them;
	 * onCreate must set them before refreshLists runs, or it dereferences null views.
	 */
	static Context			appContext;
	static Activity			activity;

	static Button			refreshButton, clearButton;
	static TextView			currentLabel, pendingLabel, permanentLabel;
	static ListView			currentList,  pendingList,  permanentList;

	static DtcAdapter		currentAdapter, pendingAdapter, permanentAdapter;

	/**
	 * Plain-text copies of the three lists, one "code-description" line per code, used as the
	 * e-mail body.
	 */
	static String			currentText = "", pendingText = "", permanentText = "";
	
	Handler handler = new Handler();
	
	/**
	 * Builds one list for the kind named in type, matched by substring in the order CURRENT,
	 * PENDING, PERMANENT, and rewrites that kind's text field as it goes. If the matching array is
	 * null, the result is empty and the text keeps its old value. A code missing from the
	 * description map gets "Desconhecido": for one stored code P0300 with no entry, currentText
	 * becomes "P0300-Desconhecido\n" and the list holds one item.
	 */
	private static List buildDtcList(String type) 
	{
		int i;
		List newOrderList = new ArrayList();

		if (type.contains("CURRENT") && AlertConfig.storedDtcList != null) {
			currentText = "";
			for (i = 0; i < AlertConfig.storedDtcList.length; i++) {
				String dtcCode = AlertConfig.storedDtcList[i];
				String dtcDsc = "Desconhecido";
				if (AlertConfig.dtcDescriptions.containsKey(dtcCode)) {
					dtcDsc = (String) AlertConfig.dtcDescriptions.get(dtcCode);
				}
				currentText += dtcCode + "-" + dtcDsc + "\n";
				newOrderList.add(new DtcItem(dtcCode, dtcDsc, true));
			}
		} else if (type.contains("PENDING") && AlertConfig.pendingDtcList != null) {
			pendingText = "";
			for (i = 0; i < AlertConfig.pendingDtcList.length; i++) {
				String dtcCode = AlertConfig.pendingDtcList[i];
				String dtcDsc = "Desconhecido";
				if (AlertConfig.dtcDescriptions.containsKey(dtcCode)) {
					dtcDsc = (String) AlertConfig.dtcDescriptions.get(dtcCode);
				}
				pendingText += dtcCode + "-" + dtcDsc + "\n";
				newOrderList.add(new DtcItem(dtcCode, dtcDsc, true));
			}
		} else if (type.contains("PERMANENT") && AlertConfig.permanentDtcList != null) {
			permanentText = "";
			for (i = 0; i < AlertConfig.permanentDtcList.length; i++) {
				String dtcCode = AlertConfig.permanentDtcList[i];
				String dtcDsc = "Desconhecido";
				if (AlertConfig.dtcDescriptions.containsKey(dtcCode)) {
					dtcDsc = (String) AlertConfig.dtcDescriptions.get(dtcCode);
				}
				permanentText += dtcCode + "-" + dtcDsc + "\n";
				newOrderList.add(new DtcItem(dtcCode, dtcDsc, true));
			}
		}

		return newOrderList;
	}

	// sizes the list to the summed height of all its rows
	public static void fitListViewHeight(ListView list) 
	{
		Adapter listAdapter = list.getAdapter();
		if (listAdapter == null) return;
		
		int count = listAdapter.getCount();
		int totalHeight = 0;
		// Each row is measured with no size limit in either direction, so rows report their
		// natural height.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < count; i++) 
		{
			// Passing null as the recycled view makes the adapter create a fresh row for each
			// measurement.
			listItem = listAdapter.getView(i, null, list);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Setting the summed height makes the list show every row at once instead of scrolling its
		// own content.
		params.height = totalHeight;
		list.setLayoutParams(params);
		list.requestLayout();
	}

	/**
	 * Rebuilds all three lists from AlertConfig on every call. Each label shows its list's size; for
	 * example, 3 current codes gives "3 Códigos Recentes".
	 */
	public static void refreshLists() {
		List sourCurrentList = buildDtcList("CURRENT");
		List sourPendingList = buildDtcList("PENDING");
		List sourPermanentList = buildDtcList("PERMANENT");
		currentAdapter = new DtcAdapter(activity, sourCurrentList);
		pendingAdapter = new DtcAdapter(activity, sourPendingList);
		permanentAdapter = new DtcAdapter(activity, sourPermanentList);

		currentList.setAdapter(currentAdapter);
		pendingList.setAdapter(pendingAdapter);
		permanentList.setAdapter(permanentAdapter);
		fitListViewHeight(currentList);
		fitListViewHeight(pendingList);
		fitListViewHeight(permanentList);

		// The counts come from the built lists, so a null array shows 0.
		int cont = sourCurrentList.size();
		currentLabel.setText(String.valueOf(cont)+" Códigos Recentes");
		cont = sourPendingList.size();
		pendingLabel.setText(String.valueOf(cont)+" Códigos Anteriores");
		cont = sourPermanentList.size();
		permanentLabel.setText(String.valueOf(cont)+" Códigos Permanentes");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_obd_dtcs);
		
		appContext	= getApplicationContext();
		// Stored statically so refreshLists can hand it to the new adapters.
		activity		= this;
		
		currentLabel	= findViewById(R.id.m_lblCurrent);
		pendingLabel		= findViewById(R.id.m_lblPending);
		permanentLabel	= findViewById(R.id.m_lblPermanent);

		currentList		= findViewById(R.id.m_ltvCurrent);
		pendingList		= findViewById(R.id.m_ltvPending);
		permanentList	= findViewById(R.id.m_ltvPermanent);

		refreshButton = findViewById(R.id.m_btnRefresh);
		refreshButton.setOnClickListener(new DtcRequestClickListener(this));

		clearButton = findViewById(R.id.m_btnClearDTCCodes);
		clearButton.setOnClickListener(new CommandSendClickListener(this));
		
		// Fills the lists once at start from whatever AlertConfig holds now.
		refreshLists();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_obd_dtcs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch(item.getItemId())
		{
			case R.id.item_menu_refresh:
			{
				// Menu actions reuse the buttons' listeners through performClick, so both paths
				// run the same code.
				refreshButton.performClick();
				return true;
			}
			case R.id.item_menu_clear_dtc_codes:
			{
				clearButton.performClick();
				return true;
			}
			case R.id.item_menu_send_by_email:
			{
				// launch an e-mail intent
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The MIME type for a mail message steers the chooser toward e-mail apps.
				emailIntent.setType("message/rfc822");

				// set the subject and body text
				emailIntent.putExtra(
					Intent.EXTRA_SUBJECT, "Códigos de Erro OBD"
				);
				// The body is parsed as HTML, so the newline separators inside each text become
				// plain whitespace and only the <br> tags start new lines.
				emailIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(
						"Registro de códigos de Erros OBD<br><br>\n\n" +
						"Códigos Recentes: " + currentText + "<br><br>\n\n" +
						"Códigos Pendentes: " + pendingText + "<br><br>\n\n" +
						"Códigos Permanentes: " + permanentText + "<br><br>\n\n"
					)
				);

				// If no app can handle the intent, the exception is dropped and the item still
				// counts as handled.
				try {
					// start the e-mail choser activity
					startActivity(
						Intent.createChooser(
							emailIntent, "Como enviar este e-mail?"
						)
					);
				}
				catch (ActivityNotFoundException ex) {
				}
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
}
