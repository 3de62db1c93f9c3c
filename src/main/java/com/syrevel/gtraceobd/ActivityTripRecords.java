/*
 * Lists saved trips and formats them for sharing. onCreate connects the send-by-text,
 * send-by-email and delete buttons to their listeners and gets the TripDatabase through
 * getInstance. It then puts a TripListAdapter over the shared static trips list. Each onResume
 * starts a fresh TripLoadTask with deleting set, and the options menu reuses the delete and email
 * buttons by clicking them. formatTripText turns one Trip into an HTML or plain-text block: its
 * period, durations, distance, meter readings, averages, maxima and alert counts.
 */
package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.bluetooth.SystemUtils;
import app.bluetooth.Trip;
import app.bluetooth.Trip;
import app.bluetooth.TripDatabase;
import app.bluetooth.TripListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityTripRecords extends Activity {

	final private boolean sendingByText = false;
	final private boolean sendingByEmail = false;

	private Context context = null;
	TripDatabase database = null;
	TripLoadTask loadTask = null;

	/**
	 * Static and created only when null, so its contents outlive this activity instance, and every
	 * new adapter wraps the same list. The views and the adapter are this instance's own.
	 */
	public static ArrayList trips = null;
	TripListAdapter tripsAdapter = null;
	ListView tripsList = null;
	Button sendByTextButton = null;
	Button sendByEmailButton = null;
	Button deleteTripsButton = null;

	String shareHtml = "Vazio";
	String shareText = "Vazio";

	/**
	 * Returns an empty string for a null trip. Stored times are parsed as year-month-day and
	 * written out again as day/month/year. If parsing throws, the exception is swallowed and the
	 * side that failed stays empty.
	 */
	final String formatTripText(Trip trip, String format) {
		String result = "";

		DateFormat longDateyyFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat displayDateyyFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		if (null == trip) {
			return result;
		}

		String start = "";
		String end = "";
		try {
			start = displayDateyyFmt.format(longDateyyFmt.parse(trip.startTime));
			// If only the end fails to parse, end is empty, so the dates never match and the
			// period ends in " - ".
			end = displayDateyyFmt.format(longDateyyFmt.parse(trip.endTime));
		} catch (Exception ex) {
		}

		// A trip within a single day shows the date once, followed by both times
		String[] startSplitted = start.split(" ");
		String[] endSplitted = end.split(" ");
		String period;
		// When the two dates are equal the result reads "dd/MM/yyyy (start time - end time)";
		// otherwise, or when the dates could not be read, both full timestamps are joined with " - ".
		if (startSplitted.length > 1 && startSplitted[0].compareTo(endSplitted[0]) == 0) {
			period = startSplitted[0] + " (" + startSplitted[1] + " - " + endSplitted[1] + ")";
		} else {
			period = start + " - " + end;
		}

		// The HTML and Text branches carry the same fields in the same order, so a field added to
		// one must also be added to the other to keep both outputs alike.
		if (format == "HTML") {
			result = period;
			result += "<br>\n";
			result += "<b>Duração:</b> " + SystemUtils.formatDuration(trip.duration);
			result += " - <b>Parado:</b> " + SystemUtils.formatDuration(trip.stoppedTime);

			result += "<br>\n";
			// Distance is stored in metres, so 12345 becomes "12.345 km ", with the decimal mark
			// of the default locale.
			result += "<b>Distância:</b> " + String.format("%.3f", (double) trip.distance / 1000) + " km ";

			result += "<br>\n";
			// Readings are printed as start / end, with no unit after the hour meter values and km
			// after the odometer values.
			result += "<b>Horimetro:</b> " + String.valueOf(trip.hourMeterStart) + " / " + String.valueOf(trip.hourMeterEnd);

			result += "<br>\n";
			result += "<b>Hodômetro:</b> " + String.valueOf(trip.odometerStart) + " km / " + String.valueOf(trip.odometerEnd) + " km ";

			result += "<br>\n";
			result += "<b>Vel. média:</b> " + String.valueOf(trip.avgSpeed) + " km/h" + " / máx: " + String.valueOf(trip.maxSpeed) + " km/h ";

			result += "<br>\n";
			result += "<b>RPM média:</b> " + String.valueOf(trip.avgRpm) + " / máx: " + String.valueOf(trip.maxRpm);

			result += "<br>\n";
			result += "<b>Alertas:</b> " + String.valueOf(trip.speedAlerts) + " (vel.) - " +
					String.valueOf(trip.rpmAlerts) + " (RPM) - " + String.valueOf(trip.stopAlerts) + " (paradas) ";

			result += "<br>\n";
			result += "<hr>";
			result += "<br><br>\n\n";
		} else if (format == "Text") {
			result = period;
			result += "\nDuração: " + SystemUtils.formatDuration(trip.duration);
			result += " - Parado: " + SystemUtils.formatDuration(trip.stoppedTime);

			result += "\nDistância: " + String.format("%.3f", (double) trip.distance / 1000) + " km ";

			result += "\nHorimetro: " + String.valueOf(trip.hourMeterStart) + " / " + String.valueOf(trip.hourMeterEnd);

			result += "\nHodômetro: " + String.valueOf(trip.odometerStart) + " km / " + String.valueOf(trip.odometerEnd) + " km ";

			result += "\nVel. média: " + String.valueOf(trip.avgSpeed) + " km/h" + " / máx: " + String.valueOf(trip.maxSpeed) + " km/h ";
			result += "\nRPM média: " + String.valueOf(trip.avgRpm) + " / máx: " + String.valueOf(trip.maxRpm);

			result += "\nAlertas: " + String.valueOf(trip.speedAlerts) + " (vel.) - " +
					String.valueOf(trip.rpmAlerts) + " (RPM) - " + String.valueOf(trip.stopAlerts) + " (paradas) ";

			result += "\n=================================\n" + "\n";
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trip_records);

		context = getApplicationContext();

		sendByTextButton = findViewById(R.id.m_btnSendTripsByText);
		// The text-sharing listener is reached only through this button; the options menu handler
		// below routes no item to it.
		sendByTextButton.setOnClickListener(new TripShareClick(this));		

		sendByEmailButton = findViewById(R.id.m_btnSendTripsByEmail);
		sendByEmailButton.setOnClickListener(new TripShareListener(this));

		deleteTripsButton = findViewById(R.id.m_btnDeleteTrips);
		deleteTripsButton.setOnClickListener(new DeleteClickListener(this));

		database = TripDatabase.getInstance(this);
		tripsList = findViewById(R.id.m_ltvTrips);
		if (trips == null) {
			trips = new ArrayList();
		}
		tripsAdapter = new TripListAdapter(this, trips);
		tripsList.setAdapter(tripsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_trip_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A menu item works by clicking its matching button, so it runs the same listener as the
		// on-screen button. Ids other than delete and send-by-email fall through to the default
		// handling.
		int id = item.getItemId();
		View button;
		if (id == R.id.item_menu_delete_trips) {
			button = deleteTripsButton;
		} else {
			switch (id) {
				case R.id.item_menu_send_trips_by_email:
					button = sendByEmailButton;
					break;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		button.performClick();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task is made on every resume, so the list is reloaded each time the activity
		// returns to the foreground. deleting is set before execute so the task has it from the
		// start.
		loadTask = new TripLoadTask(this);
		loadTask.deleting = true;
		loadTask.execute();
		tripsList.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
