/*
 * Keeps mutable values in static fields that screens and background code read and write directly,
 * with no accessors, so each value lasts until the process ends or some code overwrites it.
 */
package app.bluetooth;

/**
 * Process-wide state shared by the screens, the service and the OBD session, kept in static
 * fields so that every part reads the same values.
 */
public class AppState {
    public static boolean appStarted;
    /**
     * True while the dashboard is in front; connection toasts show only then.
     */
    public static boolean inForeground;
    public static boolean autoStart;
    /**
     * Network type found at registration (SystemUtils.getNetworkType); 0 means no network.
     */
    public static int networkType;

    /**
     * Odometer in metres and engine running time in seconds.
     */
    public static double hodometer;
    public static double secondsMeter;

    /**
     * Battery readings as SystemUtils.getBatteryStatusString leaves them. Level and scale start at
     * -1 (unknown); chargingFlag is 1 while charging or full.
     */
    public static int batteryLevel = -1, batteryScale = -1;
    public static int batteryTemp, batteryVoltage, batteryStatus, batteryPlugged, batteryPercent;
    public static int chargingFlag;
    public static boolean isCharging, isAcPlugged, isUsbPlugged;
}
