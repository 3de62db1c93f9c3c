/*
 * Shows live figures for the current trip, read from static fields of AlertConfig and from
 * AppState.hodometer, in text labels. onCreate inflates the layout, looks up each label, then
 * hands a TripPendingTask to a new TripHandler with a delay argument of 100. refreshViews formats
 * every value and writes it to its label. It skips any label that was not found and shows a
 * placeholder where the source value is unset.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.bluetooth.AppState;
import app.bluetooth.SystemUtils;
import app.bluetooth.TripHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityTrip extends Activity {

	private Context context = null;  
	
	TextView dtIgnOnView = null;
	TextView dtIgnOffView = null;		
	TextView durationView = null;
	TextView distanceView = null;
	TextView stoppedPartialView = null;
	TextView stoppedTotalView = null;		
	TextView speedAvrView = null;
	TextView speedMaxView = null;
	TextView rpmAvrView = null;
	TextView rpmMaxView = null;
	TextView hodometerView = null;
	TextView alertsSpeedCountView = null;
	TextView alertsRpmCountView = null;
	TextView alertsStopsCountView = null;
	/**
	 * True only while refreshViews is writing labels; the finally block clears it even if a format
	 * call throws.
	 */
	boolean updating = false;
	
	final void refreshViews()
	{
		String durationText = "00 s";
		String distText = "";
		String startText = "-";
		String endText = "-";
		
		try {

			// Built on each call; turns epoch milliseconds into day/month/year with 24-hour time
			// for the ignition on and off labels.
			DateFormat longDateyyFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");							
			
			updating = true;
			
			if (durationView != null) {
				long currentTime = System.currentTimeMillis();
				// Elapsed time is counted only while lastEngineOn is 1 and a start is recorded;
				// otherwise the label keeps "00 s". Example: a startTime 90,000 ms before now
				// passes 90 seconds to formatDuration.
				if ((AlertConfig.lastEngineOn == 1) && (AlertConfig.startTime > 0)) {
					durationText = SystemUtils.formatDuration((currentTime - AlertConfig.startTime) / 1000L);
				}
				durationView.setText(durationText);
			}
			
			if (distanceView != null) {				
				// Metres become kilometres with three decimals, so 12345 metres shows "12.345 km
				// "; String.format uses the default locale, so the decimal mark follows the device
				// language.
				distText = String.format("%.3f", (AlertConfig.distanceMetres / 1000D)) + " km ";						
				distanceView.setText(distText);
			}
			
			if (dtIgnOnView != null) {
				startText = "-";
				// A start time of zero or less counts as not recorded and shows "-"; the stop time
				// below follows the same rule.
				if (AlertConfig.startTime > 0) {
					startText = longDateyyFmt.format(new Date(AlertConfig.startTime));
				}
				dtIgnOnView.setText(startText);
			}
			
			if (dtIgnOffView != null) {
				endText = "-";
				if (AlertConfig.stopTime > 0) {
					endText = longDateyyFmt.format(new Date(AlertConfig.stopTime));
				}
				dtIgnOffView.setText(endText);
			}
			
			if (stoppedPartialView != null) {
				// The idle counters are already in seconds, so they are only cast to long, with no
				// division.
				String stoppedText = SystemUtils.formatDuration((long)AlertConfig.idleSeconds);
				stoppedPartialView.setText(stoppedText);
			}
			
			if (stoppedTotalView != null) {
				String stoppedText = SystemUtils.formatDuration((long)AlertConfig.idleSecondsTotal);
				stoppedTotalView.setText(stoppedText);
			}		
			
			if (speedAvrView != null) {
				// %.0f rounds to a whole number, so an average of 42.6 shows "43 km/h"; the
				// maximum and RPM labels round the same way.
				String avgText = String.format("%.0f", AlertConfig.averageSpeed) + " km/h";
				speedAvrView.setText(avgText);
			}		
			
			if (speedMaxView != null) {
				String avgText = String.format("%.0f", AlertConfig.maxSpeed) + " km/h";
				speedMaxView.setText(avgText);
			}	
			
			if (rpmAvrView != null) {
				String avgText = String.format("%.0f", AlertConfig.averageRpm);
				rpmAvrView.setText(avgText);
			}				

			if (rpmMaxView != null) {
				String maxText = String.format("%.0f", AlertConfig.maxRpm);
				rpmMaxView.setText(maxText);
			}		
			
			if (alertsSpeedCountView != null) {
				alertsSpeedCountView.setText(String.valueOf(AlertConfig.speedAlertCount));
			}
			
			if (alertsRpmCountView != null) {
				alertsRpmCountView.setText(String.valueOf(AlertConfig.rpmAlertCount));
			}
			
			if (alertsStopsCountView != null) {
				alertsStopsCountView.setText(String.valueOf(AlertConfig.stopAlertCount));
			}	
			
			if (hodometerView != null) {				
				// Odometer metres are shown as whole kilometres: 12345678 metres rounds to "12346
				// km".
				distText = String.format("%.0f", (AppState.hodometer / 1000D)) + " km";						
				hodometerView.setText(distText);
			}				
			
		} finally {
			updating = false;
		}		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_trip);		
		
		context = getApplicationContext();
		
		// findViewById returns null when the layout has no view with that id, which is why
		// refreshViews checks every label before writing to it.
		durationView = findViewById(R.id.m_lblDuration);
		distanceView = findViewById(R.id.m_lblDist);
		dtIgnOnView = findViewById(R.id.m_lblDtIgnOn);
		dtIgnOffView = findViewById(R.id.m_lblDtIgnOff);
		stoppedPartialView = findViewById(R.id.m_lblStoppedPartial);
		stoppedTotalView = findViewById(R.id.m_lblStoppedTotal);				
		speedAvrView = findViewById(R.id.m_lblSpeedAvr);
		speedMaxView = findViewById(R.id.m_lblSpeedMax);
		rpmAvrView = findViewById(R.id.m_lblRPMAvr);
		rpmMaxView = findViewById(R.id.m_lblRPMMax);
		alertsSpeedCountView = findViewById(R.id.m_lblCountAlertsSpeed);
		alertsRpmCountView = findViewById(R.id.m_lblCountAlertsRPM);
		alertsStopsCountView = findViewById(R.id.m_lblCountAlertsStops);
		hodometerView = findViewById(R.id.m_lblHodometer);			
		
		// Queued last, after every label field has been assigned.
		new TripHandler(this).schedule(new TripPendingTask(this), 100L);			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
