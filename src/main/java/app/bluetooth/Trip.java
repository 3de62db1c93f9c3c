/*
 * Plain data holder with public mutable fields and no behaviour. Callers fill and read the fields
 * directly, so units and date format hold only by convention, never by checks.
 */
package app.bluetooth;

/**
 * One trip, as a row of the trips table. Dates are "yyyy-MM-dd HH:mm:ss" text; duration and
 * stoppedTime are seconds, distance metres, odometers km and hour meters hours.
 */
public class Trip {
    public long tripId;
    public String createdAt, startTime, endTime, name;
    public long duration, distance, stoppedTime;
    public long avgSpeed, maxSpeed, avgRpm, maxRpm;
    public long speedAlerts, rpmAlerts, stopAlerts;
    public long odometerStart, odometerEnd, hourMeterStart, hourMeterEnd;
}
