/*
 * Loads saved OBD, odometer, auto-start and alert settings from the app's shared preferences and
 * shows them on the settings screen's text fields, checkbox and six sound spinners. onCreate also
 * attaches click handlers for the four section titles, the OK button and the six play-sound
 * buttons, and each handler is given this activity. onResume then attaches one selection listener
 * to each spinner. startPolling plays a preview tone on its own background thread through
 * TonePlayerTask.
 */
package com.syrevel.gtraceobd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.bluetooth.SpeechManager;
import app.bluetooth.SystemUtils;

public class ActivitySettings extends Activity
{
	private final boolean	enabled = false;
	private final boolean	loaded = false;
	
	/**
	 * Static, so every instance shares one value; each onCreate overwrites it with the application
	 * context.
	 */
	static Context appContext;
	
	/**
	 * Opened in onCreate under the same preferences name that the splash screen reads.
	 */
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	
	Button okButton = null;
	
	LinearLayout obdTitleLayout = null;
	LinearLayout obdContentLayout = null;
	LinearLayout vehicleInfoTitleLayout = null;
	LinearLayout vehicleInfoContentLayout = null;
	LinearLayout generalTitleLayout = null;
	LinearLayout generalContentLayout = null;
	LinearLayout alertsTitleLayout = null;
	LinearLayout alertsContentLayout = null;

	EditText obdNameField = null;
	EditText obdPidField = null;
	EditText hodometerField = null;
	EditText speedAlertField = null;
	EditText rpmAlertField = null;
	EditText directionAlertField = null;
	EditText stoppedAlertField = null;
	EditText batteryAlert1Field = null;
	EditText batteryAlert2Field = null;
	EditText temperatureAlertField = null;
	EditText speedAlertMessageField = null;
	EditText rpmAlertMessageField = null;
	EditText stoppedAlertMessageField = null;
	EditText directionAlertMessageField = null;
	EditText batteryAlertMessageField = null;
	EditText temperatureAlertMessageField = null;
	Spinner speedAlertSoundSpinner = null;
	Spinner rpmAlertSoundSpinner = null;
	Spinner directionAlertSoundSpinner = null;
	Spinner stoppedAlertSoundSpinner = null;
	Spinner batteryAlertSoundSpinner = null;
	Spinner temperatureAlertSoundSpinner = null;
	ImageButton playSpeedAlertButton = null;
	ImageButton playRpmAlertButton = null;
	ImageButton playDirectionAlertButton = null;
	ImageButton playStoppedAlertButton = null;
	ImageButton playBatteryAlertButton = null;
	ImageButton playTemperatureAlertButton = null;
	CheckBox autoStartCheckBox = null;
	
	/**
	 * Loaded values with their initial fallbacks; a field keeps its initializer if loading stops
	 * before reaching it.
	 */
	String obdName = "";
	String obdPin = "";
	/**
	 * Holds the stored odometer value divided by 1000 once onCreate has loaded it.
	 */
	double hodometer = 0;
	
	/**
	 * Alert thresholds, stored in preferences as strings and parsed into numbers when loaded.
	 */
	Integer maxSpeed = 0;
	Integer maxRpm = 0;
	Integer maxDirection = 0;
	Integer maxStopped = 0;
	Integer maxTemperature = 0;
	/**
	 * Each beep value is a position in the 12-entry sound list built in onCreate: 0 is no sound, 1
	 * to 10 are tones, 11 is a spoken message.
	 */
	Integer speedBeep = 0;
	Integer rpmBeep = 0;
	Integer directionBeep = 0;
	Integer stoppedBeep = 0;
	Integer batteryBeep = 0;
	Integer temperatureBeep = 0;
	String speedMessage = "";
	String rpmMessage = "";
	String directionMessage = "";
	String stoppedMessage = "";
	String batteryMessage = "";
	String temperatureMessage = "";	
	double maxBattery1 = 0;
	double maxBattery2 = 0;
	boolean autoStart = false;
	
	public ActivitySettings()
	{
		super();
	}

	/**
	 * Replaces each non-positive pause, volume or duration with a default before starting the
	 * tone. For example, startPolling(3, 0, -5, 0) plays with pause 1, volume 100 and duration
	 * 2500. The Integer parameters are unboxed in the comparisons, so a null argument throws.
	 */
	final void startPolling(Integer pCount, Integer pPause, Integer pVolume, Integer pDuration)
	{	
		if (pPause <= 0) {
			pPause = 1;
		}
		
		if (pVolume <= 0) {
			pVolume = 100;
		}
		
		if (pDuration <= 0) {
			pDuration = 2500;
		}
		
		// pCount is passed through alertTone before it reaches the tone task, so callers
		// pass the spinner-style index, not the final value.
		Integer sound = SystemUtils.alertTone(pCount);		
		// Each call starts a separate thread, and nothing here waits for or stops a thread from an
		// earlier call.
		Thread pollingThread = new Thread(new TonePlayerTask(this, pVolume, pPause, sound, pDuration));
		pollingThread.start();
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
		
		setContentView(R.layout.activity_settings);

		appContext = getApplicationContext();
		
		// The contextSet flag makes the speech manager receive a context only once, however many
		// times this screen is created.
		if (!SpeechManager.contextSet) {
			SpeechManager.setContext(getApplicationContext());
		}		
	
		// Any exception other than a parse failure, such as a ClassCastException when a key was
		// stored with another type, skips every setting after it, and those fields keep their
		// initializer values.
		try {
			prefs = getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
			
			obdName = prefs.getString("bt_dev4_name", "OBD");
			obdPin = prefs.getString("bt_dev4_pin", "1234");
			// Numeric settings are stored as strings and parsed here. A malformed value gives that
			// field its getString default, and the later settings still load.
			try { hodometer = Double.parseDouble(prefs.getString("can_hodometer", "0")); } catch (NumberFormatException e) { hodometer = 0; }
			
			// Only auto_start is stored as a boolean and the beep indices as ints; the other
			// numeric settings are strings.
			autoStart = prefs.getBoolean("auto_start", false);
			
			try { maxSpeed = Integer.parseInt(prefs.getString("max_speed", "60")); } catch (NumberFormatException e) { maxSpeed = 60; }
			speedBeep = prefs.getInt("max_speed_beep", 0);
			speedMessage = prefs.getString("max_speed_msg", "Velocidade máxima");
			
			try { maxRpm = Integer.parseInt(prefs.getString("max_rpm", "4000")); } catch (NumberFormatException e) { maxRpm = 4000; }
			rpmBeep = prefs.getInt("max_rpm_beep", 0);
			rpmMessage = prefs.getString("max_rpm_msg", "RPM elevado");
			
			try { maxDirection = Integer.parseInt(prefs.getString("max_dir", "4")); } catch (NumberFormatException e) { maxDirection = 4; }
			directionBeep = prefs.getInt("max_dir_beep", 0);
			directionMessage = prefs.getString("max_dir_msg", "Tempo de direção máxima");
			
			try { maxStopped = Integer.parseInt(prefs.getString("max_stop", "10")); } catch (NumberFormatException e) { maxStopped = 10; }
			stoppedBeep = prefs.getInt("max_stop_beep", 0);
			stoppedMessage = prefs.getString("max_stop_msg", "Tempo parado máximo");
			
			// The two battery thresholds are parsed separately, so a bad first value does not stop
			// the second from loading; the defaults are 11.0 and 14.5.
			try { maxBattery1 = Double.parseDouble(prefs.getString("max_bat1", "11.0")); } catch (NumberFormatException e) { maxBattery1 = 11.0; }
			try { maxBattery2 = Double.parseDouble(prefs.getString("max_bat2", "14.5")); } catch (NumberFormatException e) { maxBattery2 = 14.5; }
			batteryBeep = (int) prefs.getInt("max_bat_beep", 0);
			batteryMessage = prefs.getString("max_bat_msg", "Problema tensão Bateria");
			
			try { maxTemperature = Integer.parseInt(prefs.getString("max_temp", "100")); } catch (NumberFormatException e) { maxTemperature = 100; }
			temperatureBeep = prefs.getInt("max_temp_beep", 0);
			temperatureMessage = prefs.getString("max_temp_msg", "Superaquecimento");
		}
		catch (Exception ex) {}
		
		// Scales the stored value down for display: a stored "152000" becomes 152.0. A zero or
		// negative value is left unchanged.
		if (hodometer > 0) hodometer = hodometer / 1000;
		
		// Each section has a title layout and a content layout; only the titles get click
		// listeners.
		obdTitleLayout = findViewById(R.id.m_lnrOBDTitle);
		obdContentLayout = findViewById(R.id.m_lnrOBDContent);
		
		vehicleInfoTitleLayout = findViewById(R.id.m_lnrVehicleInfoTitle);
		vehicleInfoContentLayout = findViewById(R.id.m_lnrVehicleInfoContent);
		
		generalTitleLayout = findViewById(R.id.m_lnrGeneralTitle);
		generalContentLayout = findViewById(R.id.m_lnrGeneralContent);
		
		alertsTitleLayout = findViewById(R.id.m_lnrAlertsTitle);
		alertsContentLayout = findViewById(R.id.m_lnrAlertsContent);
		
		// The null checks let the screen load with a layout that lacks any of these views.
		if (obdTitleLayout != null)
			obdTitleLayout.setOnClickListener(new ObdToggleClickListener(this));
		
		if (vehicleInfoTitleLayout != null)
			vehicleInfoTitleLayout.setOnClickListener(new VehicleInfoToggleClickListener(this));
		
		if (generalTitleLayout != null)
			generalTitleLayout.setOnClickListener(new GeneralToggleClickListener(this));

		if (alertsTitleLayout != null)
			alertsTitleLayout.setOnClickListener(new AlertsToggleClickListener(this));
		
		okButton = findViewById(R.id.m_btnOk);
		
		if (okButton != null)
			okButton.setOnClickListener(new SaveSettingsClick(this));
		
		// Any exception during view setup silently skips the remaining fields, spinners and
		// buttons, and those view fields stay null.
		try {
			obdNameField = findViewById(R.id.m_edtOBDName);
			if (obdNameField != null) obdNameField.setText(obdName);

			obdPidField = findViewById(R.id.m_edtOBDPID);
			if (obdPidField != null) obdPidField.setText(obdPin);

			hodometerField = findViewById(R.id.m_edtHodometer);
			// The "%.0f" format rounds to a whole number, so 152.6 is shown as "153".
			if (hodometerField != null) hodometerField.setText(String.format("%.0f", hodometer));

			autoStartCheckBox = findViewById(R.id.m_cbxAutoStart);
			if (autoStartCheckBox != null) {
				autoStartCheckBox.setChecked(autoStart);
			}
			

			speedAlertField = findViewById(R.id.m_edtSpeedAlert);
			if (speedAlertField != null) speedAlertField.setText(String.valueOf(maxSpeed));

			rpmAlertField = findViewById(R.id.m_edtRPMAlert);
			if (rpmAlertField != null) rpmAlertField.setText(String.valueOf(maxRpm));

			directionAlertField = findViewById(R.id.m_edtDirectionAlert);
			if (directionAlertField != null) directionAlertField.setText(String.valueOf(maxDirection));

			stoppedAlertField = findViewById(R.id.m_edtStoppedAlert);
			if (stoppedAlertField != null) stoppedAlertField.setText(String.valueOf(maxStopped));

			batteryAlert1Field = findViewById(R.id.m_edtBatteryAlert1);
			// String.valueOf on a double always shows a decimal part, so 11 is shown as "11.0".
			if (batteryAlert1Field != null) batteryAlert1Field.setText(String.valueOf(maxBattery1));
			
			batteryAlert2Field = findViewById(R.id.m_edtBatteryAlert2);
			if (batteryAlert2Field != null) batteryAlert2Field.setText(String.valueOf(maxBattery2));

			temperatureAlertField = findViewById(R.id.m_edtTemperatureAlert);
			if (temperatureAlertField != null) temperatureAlertField.setText(String.valueOf(maxTemperature));

			speedAlertMessageField = findViewById(R.id.m_edtSpeedAlertMessage);
			if (speedAlertMessageField != null) speedAlertMessageField.setText(speedMessage);
			
			rpmAlertMessageField = findViewById(R.id.m_edtRPMAlertMessage);
			if (rpmAlertMessageField != null) rpmAlertMessageField.setText(rpmMessage);
			
			stoppedAlertMessageField = findViewById(R.id.m_edtStoppedAlertMessage);
			if (stoppedAlertMessageField != null) stoppedAlertMessageField.setText(stoppedMessage);
			
			directionAlertMessageField = findViewById(R.id.m_edtDirectionAlertMessage);
			if (directionAlertMessageField != null) directionAlertMessageField.setText(directionMessage);
			
			batteryAlertMessageField = findViewById(R.id.m_edtBatteryAlertMessage);
			if (batteryAlertMessageField != null) batteryAlertMessageField.setText(batteryMessage);
			
			temperatureAlertMessageField = findViewById(R.id.m_edtTemperatureAlertMessage);
			if (temperatureAlertMessageField != null) temperatureAlertMessageField.setText(temperatureMessage);
			
			// The position of each entry is the index stored under the *_beep keys, so the order
			// must not change.
			String[] spinnerOptions = new String[12];
			
			spinnerOptions[0] = "SEM SOM";
			spinnerOptions[1] = "SOM 1";
			spinnerOptions[2] = "SOM 2";
			spinnerOptions[3] = "SOM 3";
			spinnerOptions[4] = "SOM 4";
			spinnerOptions[5] = "SOM 5";
			spinnerOptions[6] = "SOM 6";
			spinnerOptions[7] = "SOM 7";
			spinnerOptions[8] = "SOM 8";
			spinnerOptions[9] = "SOM 9";
			spinnerOptions[10] = "SOM 10";
			spinnerOptions[11] = "MENSAGEM FALADA";
			
			// One adapter is shared by all six spinners, because they all offer the same 12
			// choices.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, spinnerOptions);
			dataAdapter.setDropDownViewResource(R.layout.spinner_layout);

			speedAlertSoundSpinner = findViewById(R.id.m_spnSpeedAlertSound);
			rpmAlertSoundSpinner = findViewById(R.id.m_spnRPMAlertSound);
			directionAlertSoundSpinner = findViewById(R.id.m_spnDirectionAlertSound);
			stoppedAlertSoundSpinner = findViewById(R.id.m_spnStoppedAlertSound);
			batteryAlertSoundSpinner = findViewById(R.id.m_spnBatteryAlertSound);
			temperatureAlertSoundSpinner = findViewById(R.id.m_spnTemperatureAlertSound);
			
			// setSelection restores the stored index, so the spinner shows the saved choice before
			// any listener is attached.
			if (speedAlertSoundSpinner != null){
				speedAlertSoundSpinner.setAdapter(dataAdapter);
				speedAlertSoundSpinner.setSelection(speedBeep);
			}
			
			if (rpmAlertSoundSpinner != null){
				rpmAlertSoundSpinner.setAdapter(dataAdapter);
				rpmAlertSoundSpinner.setSelection(rpmBeep);
			}
			
			if (directionAlertSoundSpinner != null){
				directionAlertSoundSpinner.setAdapter(dataAdapter);
				directionAlertSoundSpinner.setSelection(directionBeep);
			}
			
			if (stoppedAlertSoundSpinner != null){
				stoppedAlertSoundSpinner.setAdapter(dataAdapter);
				stoppedAlertSoundSpinner.setSelection(stoppedBeep);
			}
			
			if (batteryAlertSoundSpinner != null){
				batteryAlertSoundSpinner.setAdapter(dataAdapter);
				batteryAlertSoundSpinner.setSelection(batteryBeep);
			}
			
			if (temperatureAlertSoundSpinner != null){
				temperatureAlertSoundSpinner.setAdapter(dataAdapter);
				temperatureAlertSoundSpinner.setSelection(temperatureBeep);
			}
			
			// Each play button gets its own handler object, built with this activity.
			playSpeedAlertButton = findViewById(R.id.m_btnPlaySpeedAlertSound);
			if (playSpeedAlertButton != null) playSpeedAlertButton.setOnClickListener(new SpeedAlertClick(this));
			
			playRpmAlertButton = findViewById(R.id.m_btnPlayRPMAlertSound);
			if (playRpmAlertButton != null) playRpmAlertButton.setOnClickListener(new RpmAlertClick(this));
			
			playStoppedAlertButton = findViewById(R.id.m_btnPlayStoppedAlertSound);
			if (playStoppedAlertButton != null) playStoppedAlertButton.setOnClickListener(new DirectionAlertClick(this));
			
			playDirectionAlertButton = findViewById(R.id.m_btnPlayDirectionAlertSound);
			if (playDirectionAlertButton != null) playDirectionAlertButton.setOnClickListener(new StopAlertClick(this));
			
			playBatteryAlertButton = findViewById(R.id.m_btnPlayBatteryAlertSound);
			if (playBatteryAlertButton != null) playBatteryAlertButton.setOnClickListener(new BatteryAlertClick(this));
			
			playTemperatureAlertButton = findViewById(R.id.m_btnPlayTemperatureAlertSound);
			if (playTemperatureAlertButton != null) playTemperatureAlertButton.setOnClickListener(new TemperatureAlertClick((this)));
			
		}
		catch (Exception ex) {}		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new selection listener is attached on every resume and replaces the previous one. A
	 * spinner that stayed null because view setup failed gets no listener.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (speedAlertSoundSpinner != null)
		{
			speedAlertSoundSpinner.setOnItemSelectedListener(new SpeedBeepSelectListener(this));
		}
		
		if (rpmAlertSoundSpinner != null)
		{
			rpmAlertSoundSpinner.setOnItemSelectedListener(new RpmBeepSelectListener(this));
		}
		
		if (directionAlertSoundSpinner != null)
		{
			directionAlertSoundSpinner.setOnItemSelectedListener(new DirectionBeepSelectListener(this));
		}
				
		if (stoppedAlertSoundSpinner != null)
		{
			stoppedAlertSoundSpinner.setOnItemSelectedListener(new StoppedBeepSelectListener(this));
		}
		
		if (batteryAlertSoundSpinner != null)
		{
			batteryAlertSoundSpinner.setOnItemSelectedListener(new BatteryBeepSelectListener(this));
			
		}
		
		if (temperatureAlertSoundSpinner != null)
		{
			temperatureAlertSoundSpinner.setOnItemSelectedListener(new TemperatureBeepSelectListener(this));
			
		}		
	}
}
