/*
 * Stateless helpers for hex conversion, duration text, dp-to-pixel scaling, network type, alert
 * tones, service lookup and a battery summary. Most are pure functions. getBatteryStatusString
 * differs: it writes the latest battery readings into AppState fields and then formats its result
 * from those fields.
 */
package app.bluetooth;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

public class SystemUtils {

    /**
     * Codes returned by getNetworkType; noNetworkType also covers any active network that is
     * neither Wi-Fi nor mobile.
     */
    public static int wifiType = 1;
    public static int mobileType = 2;
    public static int noNetworkType = 0;

    public static String toHexString(byte[] ba)
    {
        StringBuilder str = new StringBuilder();

        for (int i = 0; i < ba.length; i++) {
            // Masking turns a signed byte into 0..255, so -1 becomes FF. Values under 16 get a
            // leading zero, e.g. {0x0A, -1} gives "0AFF".
            int c = ba[i] & 0xff;
            if (c < 16) {
                str.append("0");
            }
            str.append(Integer.toHexString(c).toUpperCase());
        }

        return str.toString();
    }

    /**
     * Input is in seconds and each field is two-digit with a trailing space: 3725 becomes "01 h 02
     * min 05 s " and 90061 becomes "01 d 01 h 01 min 01 s ". The day count is not capped at two
     * digits, and negative input falls into the seconds branch.
     */
    public static String formatDuration(long elapsedTime)
    {
        String text = "";

        int secondsPerMinute = 60;
        int secondsPerHour = secondsPerMinute * 60;
        int secondsPerDay = secondsPerHour * 24;

        if (elapsedTime < secondsPerMinute) {
            text += String.format("%02d", elapsedTime);
            text += " s ";
        } else if (elapsedTime < secondsPerHour) {
            text += String.format("%02d", (elapsedTime / secondsPerMinute));
            text += " min ";
            text += String.format("%02d", (elapsedTime % secondsPerMinute));
            text += " s ";
        } else if (elapsedTime < secondsPerDay) {
            text += String.format("%02d", (elapsedTime / secondsPerHour));
            text += " h ";
            text += String.format("%02d", (((elapsedTime % secondsPerHour) / secondsPerMinute)));
            text += " min ";
            text += String.format("%02d", (((elapsedTime % secondsPerHour) % secondsPerMinute) % secondsPerMinute));
            text += " s ";
        } else  {
            text += String.format("%02d", (elapsedTime / secondsPerDay));
            text += " d ";
            text += String.format("%02d", (((elapsedTime % secondsPerDay) / secondsPerHour)));
            text += " h ";
            text += String.format("%02d", ((((elapsedTime % secondsPerDay) % secondsPerHour) / secondsPerMinute)));
            text += " min ";
            text += String.format("%02d", (((((elapsedTime % secondsPerDay) % secondsPerHour) % secondsPerMinute) % secondsPerMinute)));
            text += " s ";
        }

        return text;
    }

    public static float dpToPx(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by display density: 130 dp at density 2.0 gives 260.0 px.
        float px = (float)dp * (displayMetrics.density);
        return px;
    }

    public static int getNetworkType(ConnectivityManager connectivityManager)
    {
        if (connectivityManager!=null) {
            // Only the active network is checked. A null manager, no active network or another
            // transport type all give noNetworkType.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return SystemUtils.wifiType; //WIFI
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return SystemUtils.mobileType; // MOBILE
                }
            }
        }

        return SystemUtils.noNetworkType; //No Network
    }

    /**
     * Maps an alert's beep type 1 to 10 onto a ToneGenerator tone. Any other input gives 0, and a
     * null input throws when unboxed by the switch.
     */
    public static Integer alertTone(Integer beepType) {
        Integer value = 0;

        switch (beepType) {
            case 1:
                value = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD;
                break;
            case 2:
                value = ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE;
                break;
            case 3:
                value = ToneGenerator.TONE_CDMA_ABBR_ALERT;
                break;
            case 4:
                value = ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE;
                break;
            case 5:
                value = ToneGenerator.TONE_CDMA_MED_S_X4;
                break;
            case 6:
                value = ToneGenerator.TONE_CDMA_CALLDROP_LITE;
                break;
            case 7:
                value = ToneGenerator.TONE_CDMA_HIGH_PBX_SLS;
                break;
            case 8:
                value = ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP;
                break;
            case 9:
                value = ToneGenerator.TONE_CDMA_MED_SSL;
                break;
            case 10:
                value = ToneGenerator.TONE_CDMA_LOW_PBX_SLS;
                break;
        }

        return value;
    }

    public static byte[] hexStringToBytes(String s) {
        byte[] bs = null;
        int length;
        // All whitespace, including newlines and carriage returns, is removed first, so "0A FF" is
        // read as "0AFF".
        s = s.replaceAll("\\s*|\\n*|\\r*", "");

        // Empty or odd-length input returns null rather than an array; "0AFF" gives two bytes,
        // 0x0A then 0xFF.
        if ((length = s.length()) > 0 && length % 2 == 0) {
            bs = new byte[length / 2];
            for (int i = 0; i < length; i += 2) {
                // The first character gives the high nibble, shifted left by four, and the second
                // adds the low nibble; the byte cast keeps the low eight bits.
                bs[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
        }
        return bs;
    }

    public static boolean isServiceRunning(Class serviceClass, Context context)
    {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by fully qualified class name among running services; a null context gives
            // false.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getBatteryStatusString(Context context)
    {
        Intent batteryIntent = null;
        boolean isCharging = false;
        boolean isUSBCharger = false;
        boolean isACCharger = false;
        double voltage = 0,temperature = 0;
        int percent = 0;

        // Registering a null receiver for the sticky battery broadcast returns its last value
        // without keeping any registration.
        batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int current_battery_level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (current_battery_level != -1) {
                // Each reading overwrites AppState only when its extra is present, so a missing
                // extra keeps the previously stored value.
                AppState.batteryLevel = current_battery_level;
            }

            int battery_scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (battery_scale != -1) {
                AppState.batteryScale = battery_scale;
            }

            int battery_temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            if (battery_temperature != -1) {
                AppState.batteryTemp = battery_temperature;
            }

            int battery_voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            if (battery_voltage != -1) {
                AppState.batteryVoltage = battery_voltage;
            }

            int battery_status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (battery_status != -1) {
                AppState.batteryStatus = battery_status;
            }

            int battery_plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (battery_plugged != -1) {
                AppState.batteryPlugged = battery_plugged;
            }

            if (AppState.batteryLevel != -1 && AppState.batteryScale != -1) {
                try {
                    // Percent uses integer division: level 45 of scale 50 gives 90. A scale of 0
                    // throws, and the catch sets the percent to 0.
                    percent = (AppState.batteryLevel * 100) / AppState.batteryScale;
                    AppState.batteryPercent = percent;
                } catch (Exception e) {
                    AppState.batteryPercent = 0;
                }
            }

            // A full battery counts as charging, as does one that is actively charging.
            if  (AppState.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    AppState.batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            }

            isACCharger = (AppState.batteryPlugged == BatteryManager.BATTERY_PLUGGED_AC);
            isUSBCharger = (AppState.batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB);

            AppState.isCharging = isCharging;
            AppState.isAcPlugged = isACCharger;
            AppState.isUsbPlugged = isUSBCharger;

        } else {
            // Without the battery intent only the charging state is reset. Other AppState readings
            // keep their earlier values and still feed the result.
            isCharging = false;
            AppState.isCharging = isCharging;
        }

        if (isCharging) {
            AppState.chargingFlag = 1;
        } else {
            AppState.chargingFlag = 0;
        }

        try {
            // BatteryManager reports voltage in millivolts and temperature in tenths of a degree
            // Celsius, so 4200 and 305 become 4.20 and 30.50.
            voltage = AppState.batteryVoltage / 1000.0;
            temperature = AppState.batteryTemp / 10.0;
        } catch (Exception e) {
            voltage = 0;
            temperature = 0;
        }

        // The result is percent;chargingFlag;voltage;temperature, e.g. "90;1;4.20;30.50".
        // String.format uses the default locale, so the decimal separator can differ.
        return (
            Integer.toString(AppState.batteryPercent) + ";" +
            Integer.toString(AppState.chargingFlag) + ";" +
            String.format("%.02f", voltage) + ";" +
            String.format("%.02f", temperature)
        );
    }
}
