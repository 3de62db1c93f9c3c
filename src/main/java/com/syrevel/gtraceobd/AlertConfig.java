/*
 * Keeps the whole OBD session in static fields and runs the text-command exchange with the
 * adapter. nextCommand picks the next request from a phase and step machine held in initPhase and
 * initStep. parseResponse must then receive the reply to that request, because it reads initStep,
 * already advanced past the request, to know what was asked. parseResponse decodes reply hex,
 * passes mode 01 data bytes to the set… converters, fills the fault-code lists and VIN, and in
 * phase 2 decides whether the engine runs so trip time and distance can grow. readValue formats
 * stored values for display, and saveTrip writes the finished trip through the database that init
 * provides.
 */
package com.syrevel.gtraceobd;

import android.content.Context;
import android.text.TextUtils;

import app.bluetooth.AppState;
import app.bluetooth.SystemUtils;
import app.bluetooth.Trip;
import app.bluetooth.TripDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so the poller, the parser and any reader of values share one set of
 * fields and one phase machine.
 */
public class AlertConfig {
    private static Context ctx;
    /**
     * Counts consecutive replies that held no recognisable OBD data. It grows in parseResponse's
     * no-data path and returns to 0 on any reply that yields hex data, and resetConnectionState
     * also zeroes it.
     */
    public static int noDataStreak;
    /**
     * Stays null until init runs. While it is null, saveTrip builds the Trip but skips the insert,
     * and it still clears every trip counter.
     */
    private static TripDatabase DB;

    /**
     * Six alert groups follow one pattern: a limit (two bounds for voltage), a text, five int
     * settings and a time. Within this class only stopAlerts writes to them, and it clears just
     * the *Active flag of each group.
     */
    public static float speedLimit;
    public static String speedAlertText = "";
    public static int speedAlertType, speedAlertRepeats, speedAlertOffTime, speedAlertSpan, speedAlertActive;
    public static long speedAlertTime;
    public static float rpmLimit;
    public static String rpmAlertText = "";
    public static int rpmAlertType, rpmAlertRepeats, rpmAlertOffTime, rpmAlertSpan, rpmAlertActive;
    public static long rpmAlertTime;
    public static float driveHoursLimit;
    public static String driveAlertText = "";
    public static int driveAlertType, driveAlertRepeats, driveAlertOffTime, driveAlertSpan, driveAlertActive;
    public static long driveAlertTime;
    public static float engineHoursLimit;
    public static String engineHoursAlertText = "";
    public static int engineHoursAlertType, engineHoursAlertRepeats, engineHoursAlertOffTime, engineHoursAlertSpan, engineHoursAlertActive;
    public static long engineHoursAlertTime;
    public static double minVoltage, maxVoltage;
    public static String voltageAlertText = "";
    public static int voltageAlertType, voltageAlertRepeats, voltageAlertOffTime, voltageAlertSpan, voltageAlertActive;
    public static long voltageAlertTime;
    public static float coolantLimit;
    public static String coolantAlertText = "";
    public static int coolantAlertType, coolantAlertRepeats, coolantAlertOffTime, coolantAlertSpan, coolantAlertActive;
    public static long coolantAlertTime;

    /**
     * Cleared by resetConnectionState; no other method in this class sets it.
     */
    public static boolean monitorEnabled;
    /**
     * While this is false, nextCommand returns an empty string at once and leaves initPhase and
     * initStep as they are, so polling resumes where it stopped.
     */
    public static boolean sessionActive = true;
    /**
     * pidsPolled turns false when phase 1 starts a reset and true once phase 4 sends its first
     * PID. clearCodesRequested is read and cleared once at the end of phase 5. stateChanged is
     * false at the start of every parseResponse call and becomes true only when that call's engine
     * check changes lastEngineOn.
     */
    public static boolean pidsPolled, clearCodesRequested, stateChanged;

    //Trip
    public static int speedAlertCount, rpmAlertCount, stopAlertCount;
    /**
     * odometerStart and odometerEnd hold AppState.hodometer values, which parseResponse grows in
     * metres. hourMeterStart and hourMeterEnd hold engine hours.
     */
    public static double odometerStart, odometerEnd, hourMeterStart, hourMeterEnd;
    /**
     * rpmSampleCount and rpmSum count only non-zero RPM replies, and averageRpm is their quotient,
     * so readings of 800 and 1200 average to 1000. distanceMetres is the trip's own distance, kept
     * apart from the shared AppState.hodometer.
     */
    public static int rpmSampleCount;
    public static double averageRpm, maxRpm, rpmSum, distanceMetres;
    /**
     * Boxed Longs where 0 means unset. startTime != 0 marks an open trip and stopTime != 0 marks
     * one already saved. lastStepMillis is the wall time of the previous engine-on check, from
     * which trip seconds are added.
     */
    public static Long startTime = 0L, stopTime = 0L, lastStepMillis = 0L;
    /**
     * Seconds with the engine judged on, added in parseResponse's engine check. It is the divisor
     * of averageSpeed, so averageSpeed stays 0 until at least one interval has passed.
     */
    public static double tripSecondsTotal;
    /**
     * Holds 0 while not idling, otherwise the time of the latest idle speed reply. idleSeconds
     * covers the current stop only and is cleared on pulling away. idleSecondsTotal covers the
     * whole trip and is saved as the trip's stopped time.
     */
    public static Long idleStartMillis = 0L;
    public static double idleSeconds, idleSecondsTotal;
    /**
     * Both hold 1 or 0. lastEngineOn is the latest engine decision and lastEngineRunning the one
     * before it, so a 0 then 1 pair marks a start and a 1 then 0 pair marks a stop. The speed case
     * reads lastEngineOn to tell idling from being parked.
     */
    public static int lastEngineRunning, lastEngineOn;
    /**
     * lastSpeedKmh keeps the speed reading before the current one, for the distance average and
     * for detecting a pull-away from 0.
     */
    public static double averageSpeed, maxSpeed, lastSpeedKmh;
    /**
     * lastTimestamp1 and lastTimestamp2 are the times of the previous and current speed replies;
     * their difference is the interval for the distance step. lastCommandMillis records when phase
     * 5 finishes its last fault-code request.
     */
    public static Long lastTimestamp1 = 0L, lastTimestamp2 = 0L, lastCommandMillis = 0L;
    /**
     * Set from the first number in the AT RV reply. It becomes 0 when the reply has no number or
     * reports no data, and that 0 then takes no part in the engine-on voltage test.
     */
    public static double lastVoltageValue;
    /**
     * Set to 0 at the start of each parseResponse call and filled from the reply's first two
     * bytes. They stay 0 when the reply held no hex data, and readValue then returns an empty
     * string for them.
     */
    public static int lastModeByte, lastPidByte;

    //PID mode 0x01
    public static String pidsSupported = "";
    public static int milStatus, dtcCount;
    public static String freezeFrameCode = "";
    public static int fuelSystem1Status, fuelSystem2Status;
    /**
     * Converted values from mode 01 replies. Each set… method overwrites only its own fields and
     * readValue formats them. Single-byte formulas bound the range, for example coolantTemp runs
     * from -40 for byte 0 to 215 for byte 255.
     */
    public static float engineLoadRaw, coolantTemp, shortFuelTrimBank1, longFuelTrimBank1;
    public static float shortFuelTrimBank2, longFuelTrimBank2, fuelPressureKpa, intakeMapRaw, engineRpmRaw, speedRaw, timingRaw;
    public static float intakeTempRaw, mafRaw, throttleRaw;
    public static int secondaryAirStatus;
    public static int o2SensorsBank1Flag1, o2SensorsBank1Flag2, o2SensorsBank1Flag3, o2SensorsBank1Flag4, o2SensorsBank2Flag1, o2SensorsBank2Flag2;
    public static int o2SensorsBank2Flag3, o2SensorsBank2Flag4;
    public static float o2Bank1Sensor1Voltage, o2Bank1Sensor1Trim, o2Bank1Sensor2Voltage, o2Bank1Sensor2Trim;
    public static float o2Bank1Sensor3Voltage, o2Bank1Sensor3Trim, o2Bank1Sensor4Voltage, o2Bank1Sensor4Trim;
    public static float o2Bank2Sensor1Voltage, o2Bank2Sensor1Trim, o2Bank2Sensor2Voltage, o2Bank2Sensor2Trim;
    public static float o2Bank2Sensor3Voltage, o2Bank2Sensor3Trim, o2Bank2Sensor4Voltage, o2Bank2Sensor4Trim;
    public static int obdStandard;
    /**
     * Masked bits from PID 1D, one per byte bit. As with the O2 flags, a set bit keeps its value
     * (0x20 for obdFlags6), so only zero versus non-zero matters.
     */
    public static int obdFlags1, obdFlags2, obdFlags3, obdFlags4, obdFlags5, obdFlags6, obdFlags7, obdFlags8;
    public static int auxInputStatus;
    public static float runtimeSinceStart;
    public static String pidsSupported21 = "";
    public static float distanceWithMilKm, fuelRailPressureRelative, fuelRailPressureAbs;
    public static float lambdaEquivB1S1, o2VoltageB1S1Wide, lambdaEquivB1S2, o2VoltageB1S2Wide;
    public static float lambdaEquivB1S3, o2VoltageB1S3Wide, lambdaEquivB1S4, o2VoltageB1S4Wide;
    public static float lambdaEquivB2S1, o2VoltageB2S1Wide, lambdaEquivB2S2, o2VoltageB2S2Wide;
    public static float lambdaEquivB2S3, o2VoltageB2S3Wide, lambdaEquivB2S4, o2VoltageB2S4Wide;
    public static float egrCommanded, egrError, evapPurgeCommanded, fuelLevelRaw, warmupsSinceClear, distanceSinceClearKm;
    public static float fuelRailAbsPressure, fuelRailGaugePressure;
    public static float commandedEvapPressure, evapPressureTrim, absEvapPressure, evapPressureTrim2;
    public static float commandedEquivB1S1, currentB1S1Trim, commandedEquivB1S2, currentB1S2Trim;
    public static float commandedEquivB2S1, currentB2S1Trim, commandedEquivB2S2, currentB2S2Trim;
    public static float commandedEquivB3S1, currentB3S1Trim, commandedEquivB3S2, currentB3S2Trim;
    /**
     * Degrees Celsius from the two-byte catalyst temperature PIDs 3C to 3F, computed in whole
     * degrees by the setters below.
     */
    public static float catalystTempB1S1, catalystTempB1S2, catalystTempB2S1, catalystTempB2S2;
    public static String pidsSupported41 = "";
    public static int emissionStandard;
    public static int componentSimFlag, componentSimStatus, fuelComponentFlag, fuelComponentStatus;
    public static int egrComponentFlag, egrComponentStatus, secondaryAirFlag, secondaryAirStatusFlag;
    public static int fuelSysComponentFlag, fuelSysComponentStatus, exhaustSensorFlag, exhaustSensorStatus;
    public static int acComponentFlag, acComponentStatus, evapComponentFlag, evapComponentStatus;
    public static int catalystHeatFlag, catalystHeatStatus, noxMonitorFlag, noxMonitorStatus;
    public static int catalystFlag, catalystStatus;
    public static float controlModuleVoltage, absoluteLoad, commandedEquivRatio, relativeThrottle, ambientAirTemp;
    public static float absoluteThrottleB, absoluteThrottleC, acceleratorPedalD, acceleratorPedalE, acceleratorPedalF;
    public static float commandedThrottleActuator;
    public static float timeWithMilMin, timeSinceClearMin;
    public static float engineOilVoltage, engineOilVoltagePed, engineOilAmpere, engineOilPressurePsi;
    public static float mafRateMax;
    public static int fuelTypeCode;
    public static float ethanolPercent, evapVaporPressureAbsPsi, evapVaporPressurePsi;
    public static float fuelInjectionTimingDeg, fuelInjectionTimingDeg2;
    public static float injectionPressureA, injectionPressureB, injectionPressureC, injectionPressureD;
    public static float injectionPressureE, injectionPressureF;
    public static float railPressureKpaA, partTrimA, partTrimB, oilTempC, turboSpeedDegrees, fuelRateLph, engineTorqueRaw;
    public static String pidsSupported61 = "";
    public static float engineTorqueKm, engineTorqueKmL, engineTorqueNmValue;
    public static float pid64Value, pid65Value, pid66Value, pid67Value, pid68Value, pid69Value, pid6AValue, pid6BValue;
    public static float pid6CValue, pid6DValue, pid6EValue, pid6FValue, pid70Value, pid71Value, pid72Value, pid73Value;
    public static float pid74Value, pid75Value, pid76Value, pid77Value, pid78Value, pid79Value, pid7AValue, pid7BValue;
    public static float pid7CValue, pid7DValue, pid7EValue, pid7FValue;
    public static String pidsSupported81 = "";
    public static float pid81Value, pid82Value, pid83Value, pid84Value, pid85Value, pid86Value, pid87Value, pid88Value;
    public static float pid89Value, pid8AValue, pid8BValue, pid8CValue, pid8DValue, pid8EValue, pid8FValue, pid90Value;
    public static float pid91Value, pid92Value, pid93Value, pid94Value, pid95Value, pid96Value, pid97Value, pid98Value;
    public static float pid99Value, pid9AValue, pid9BValue, pid9CValue, pid9DValue, pid9EValue, pid9FValue;
    public static String pidsSupportedA1 = "";
    public static float pidA1Value, pidA2Value, pidA3Value, pidA4Value, pidA5Value, pidA6Value, pidA7Value, pidA8Value;
    public static float pidA9Value, pidAAValue, pidABValue, pidACValue, pidADValue, pidAEValue, pidAFValue, pidB0Value;
    public static float pidB1Value, pidB2Value, pidB3Value, pidB4Value, pidB5Value, pidB6Value, pidB7Value, pidB8Value;
    public static float pidB9Value, pidBAValue, pidBBValue, pidBCValue, pidBDValue, pidBEValue, pidBFValue;

    //DTC modes 0x03, 0x07, 0x0A and mode 0x09
    public static String storedDtcs = "", pendingDtcs = "", permanentDtcs = "", vinNumber = "";
    /**
     * Each array holds the same codes as the matching storedDtcs, pendingDtcs or permanentDtcs
     * string, one code per element. A no-data reply to that request in phase 2 replaces the array
     * with an empty one and the string with "".
     */
    static String[] storedDtcList, pendingDtcList, permanentDtcList;
    static int[] obdModes = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Ascending PID numbers merged from every supported-range reply by rebuildSupportedPidList. It
     * is null from a phase 1 reset until the first 01 00 reply. While it is null, phase 2 hands
     * over to discovery in phase 3 instead of polling in phase 4.
     */
    static int[] supportedPidList;
    /**
     * Phase 1 resets the adapter, 2 runs the short poll, 3 discovers ranges and the VIN, 4 polls
     * every supported PID, 5 reads the fault-code lists, 6 clears codes and 7 sends AT PC.
     * initStep is the position within the phase. With initPhase 0, no branch of nextCommand
     * matches and it returns an empty string.
     */
    public static int initPhase, initStep;
    private static String[] initCommandsText = {
            "Supported PIDs",
            "VIN Count",
            "Vehicle ID Number",
            "Cal ID Count",
            "Calibration ID",
            "Cal Version Count",
            "Cal Version",
            "IPT Count",
            "IPT",
            "Control System count",
            "Control System ID"
    };
    /**
     * readValue looks these maps up with int codes, which autobox to Integer.
     */
    public static HashMap fuelSystemStatusDesc = new FuelSystemStatusMap();
    public static HashMap secondaryAirStatusDesc = new SecondaryAirStatusMap();
    public static HashMap obdStandardDesc = new ObdStandardMap();
    public static HashMap fuelTypeDesc = new FuelTypeMap();
    public static HashMap dtcDescriptions = new StatusNameMap();


    /**
     * Each setSupportedPids… method stores its range text, then rebuilds the merged list. The last
     * bit of this reply marks PID 0x20, and that bit is what lets phase 3 ask for the next range.
     */
    public static void setSupportedPids01(int b0, int b1, int b2, int b3){
        pidsSupported = formatSupportedPids(0x01, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }
    public static void setMilAndDtcCount(int b0, int b1, int b2, int b3){
        // b0 is 0-255, so the shift leaves bit 7 as 0 or 1 and the mask keeps the low seven bits:
        // 0x83 gives 1 and 3. readValue shows these as the lamp state and the problem count.
        milStatus = b0 >> 7; //View 7th bit
        dtcCount = b0 & 0x7F; //View rest 7 numbers
    }
    /**
     * Decodes the two bytes the same way the fault-code lists are decoded in parseResponse, so
     * freezeFrameCode reads like any other code.
     */
    public static void setFreezeFrameDtc(int b0, int b1){
        String first = String.format("%02X", b0);
        String second = String.format("%02X", b1);

        int code = Integer.parseInt(first+second, 16);

        String prefix;
        // The top two bits of the 16-bit code pick the system letter. The value never exceeds
        // 0xFFFF, so the shift yields only 0 to 3.
        int i = code >> 14;
        switch (i) {
            case 0:
                prefix = "P";
                break;
            case 1:
                prefix = "C";
                break;
            case 2:
                prefix = "B";
                break;
            case 3:
                prefix = "U";
                break;
            default:
                prefix = "P";
                break;
        }
        // The remaining 14 bits print as four hex digits. 0x0133 gives P0133, and 0xC123 gives U
        // followed by 0123.
        code = code & 0x3FFF;
        prefix += String.format("%04X", code);
        freezeFrameCode = prefix;
    }
    public static void setFuelSystemStatus(int b0, int b1){
        fuelSystem1Status = b0;
        fuelSystem2Status = b1;
    }
    /**
     * Integer arithmetic runs before the float store, so the fraction is dropped: 200 * 100 / 255
     * = 78, not 78.43. Byte 255 gives exactly 100.
     */
    public static void setEngineLoad(int b0){
        engineLoadRaw = b0 * 100 / 255;
    }
    /**
     * The byte is offset by 40, so 130 becomes 90 °C and 0 becomes -40 °C.
     */
    public static void setCoolantTemp(int b0){
        coolantTemp = b0 - 40;
    }
    /**
     * 128 is the zero point: 128 gives 0, 0 gives -100 and 255 gives 25500 / 128 = 199, minus 100
     * = 99. The integer division truncates before the subtraction, as in the other three trim
     * setters.
     */
    public static void setShortFuelTrimBank1(int b0){
        shortFuelTrimBank1 = b0 * 100 / 128 - 100;
    }
    public static void setLongFuelTrimBank1(int b0){
        longFuelTrimBank1 = b0 * 100 / 128 - 100;
    }
    public static void setShortFuelTrimBank2(int b0){
        shortFuelTrimBank2 = b0 * 100 / 128 - 100;
    }
    public static void setLongFuelTrimBank2(int b0){
        longFuelTrimBank2 = b0 * 100 / 128 - 100;
    }
    /**
     * Each unit of the byte is 3 kPa, converted to psi before storing. Byte 100 gives 300 kPa,
     * which is about 43.51 psi, and readValue prints it with " psi".
     */
    public static void setFuelPressure(int b0){
        double value = b0 * 3;
        fuelPressureKpa = kpaToPsi(value);
    }
    /**
     * The byte is taken as kPa and stored as psi, so 101 gives about 14.65 psi.
     */
    public static void setIntakeManifoldPressure(int b0){
        intakeMapRaw = kpaToPsi(b0);
    }
    /**
     * The two bytes form one 16-bit value in quarter-rpm steps, computed in integers. 0x1A and
     * 0xF8 give (6656 + 248) / 4 = 1726 rpm.
     */
    public static void setEngineRpm(int b0, int b1){
        engineRpmRaw = (256 * b0 + b1) / 4;
    }
    /**
     * The byte is km/h as is. The speed case in parseResponse copies the old value to lastSpeedKmh
     * before this overwrite.
     */
    public static void setVehicleSpeed(int b0){
        speedRaw = b0;
    }
    /**
     * Half-degree steps offset by 64, with integer halving. Byte 140 gives 70 - 64 = 6 degrees,
     * and an odd byte loses its half degree.
     */
    public static void setTimingAdvance(int b0){
        timingRaw = b0 / 2 - 64;
    }
    public static void setIntakeAirTemp(int b0){
        intakeTempRaw = b0 - 40;
    }
    /**
     * Hundredths of a gram per second, divided in integers. 0x01 and 0xF4 give 500 / 100 = 5 g/s,
     * and 0x01F3 also gives 4 because the fraction is dropped.
     */
    public static void setMafRate(int b0, int b1){
        mafRaw = (256 * b0 + b1) / 100;
    }
    public static void setThrottlePosition(int b0){
        throttleRaw = b0 * 100 / 255;
    }
    public static void setSecondaryAirStatus(int b0){
        secondaryAirStatus = b0;
    }
    /**
     * Each flag keeps its masked bit value rather than 0 or 1, so bit 2 gives 4. Only zero versus
     * non-zero counts, and readValue tests != 0.
     */
    public static void setO2SensorFlags(int b0){
        o2SensorsBank1Flag1 = b0 & 0x01;
        o2SensorsBank1Flag2 = b0 & 0x02;
        o2SensorsBank1Flag3 = b0 & 0x04;
        o2SensorsBank1Flag4 = b0 & 0x08;
        o2SensorsBank2Flag1 = b0 & 0x10;
        o2SensorsBank2Flag2 = b0 & 0x20;
        o2SensorsBank2Flag3 = b0 & 0x40;
        o2SensorsBank2Flag4 = b0 & 0x80;
    }
    public static void setBank1Sensor1(int b0, int b1){
        // Byte A is in 5 mV steps, divided as a float so the fraction stays: 90 gives 0.45 V. Byte
        // B uses the fuel-trim formula, and the seven setters below repeat both formulas for the
        // other sensors.
        o2Bank1Sensor1Voltage = b0 / 200f;
        o2Bank1Sensor1Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank1Sensor2(int b0, int b1){
        o2Bank1Sensor2Voltage = b0 / 200f;
        o2Bank1Sensor2Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank1Sensor3(int b0, int b1){
        o2Bank1Sensor3Voltage = b0 / 200f;
        o2Bank1Sensor3Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank1Sensor4(int b0, int b1){
        o2Bank1Sensor4Voltage = b0 / 200f;
        o2Bank1Sensor4Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank2Sensor1(int b0, int b1){
        o2Bank2Sensor1Voltage = b0 / 200f;
        o2Bank2Sensor1Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank2Sensor2(int b0, int b1){
        o2Bank2Sensor2Voltage = b0 / 200f;
        o2Bank2Sensor2Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank2Sensor3(int b0, int b1){
        o2Bank2Sensor3Voltage = b0 / 200f;
        o2Bank2Sensor3Trim = b1 * 100 / 128 - 100;
    }
    public static void setBank2Sensor4(int b0, int b1){
        o2Bank2Sensor4Voltage = b0 / 200f;
        o2Bank2Sensor4Trim = b1 * 100 / 128 - 100;
    }
    /**
     * Stored as the raw code. readValue looks it up in obdStandardDesc, and a code missing from
     * that map shows as an empty string.
     */
    public static void setObdStandard(int b0){
        obdStandard = b0;
    }
    /**
     * Same masked-bit rule as setO2SensorFlags: a set bit keeps its value, and readValue only
     * tests for non-zero.
     */
    public static void setObdFlags(int b0){
        obdFlags1 = b0 & 0x01;
        obdFlags2 = b0 & 0x02;
        obdFlags3 = b0 & 0x04;
        obdFlags4 = b0 & 0x08;
        obdFlags5 = b0 & 0x10;
        obdFlags6 = b0 & 0x20;
        obdFlags7 = b0 & 0x40;
        obdFlags8 = b0 & 0x80;
    }
    public static void setAuxInputStatus(int b0){
        // Only bit 0 is kept, so the field is 0 or 1, and readValue prints that digit.
        auxInputStatus = b0 & 0x01;
    }
    public static void setRuntimeSinceStart(int b0, int b1){
        // Seconds as one 16-bit value: 0x01 and 0x2C give 300 s.
        runtimeSinceStart = 256 * b0 + b1;
    }
    /**
     * Bit 31 of this reply marks PID 0x40, which phase 3 tests before asking for the next range.
     */
    public static void setSupportedPids21(int b0, int b1, int b2, int b3){
        pidsSupported21 = formatSupportedPids(0x21, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }
    public static void setDistanceWithMil(int b0, int b1){
        // Kilometres as one 16-bit value, so the range is 0 to 65535 km.
        distanceWithMilKm = 256 * b0 + b1;
    }
    public static void setFuelRailPressureRelative(int b0, int b1){
        // Each unit is 0.079 kPa, converted to psi: a raw 1000 gives 79 kPa, which is about 11.46
        // psi.
        double value = 256 * b0 + b1;
        fuelRailPressureRelative = kpaToPsi(value * 0.079);
    }
    public static void setFuelRailPressureAbs(int b0, int b1){
        // Units of 10 kPa, converted to psi: a raw 100 gives 1000 kPa, about 145.04 psi.
        fuelRailPressureAbs = kpaToPsi((256 * b0 + b1) * 10);
    }
    public static void setO2VoltageA(int b0, int b1, int b2, int b3){
        lambdaEquivB1S1 = (256 * b0 + b1) * 0;
        o2VoltageB1S1Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageB(int b0, int b1, int b2, int b3){
        lambdaEquivB1S2 = (256 * b0 + b1) * 0;
        o2VoltageB1S2Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageC(int b0, int b1, int b2, int b3){
        lambdaEquivB1S3 = (256 * b0 + b1) * 0;
        o2VoltageB1S3Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageD(int b0, int b1, int b2, int b3){
        lambdaEquivB1S4 = (256 * b0 + b1) * 0;
        o2VoltageB1S4Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageE(int b0, int b1, int b2, int b3){
        lambdaEquivB2S1 = (256 * b0 + b1) * 0;
        o2VoltageB2S1Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageF(int b0, int b1, int b2, int b3){
        lambdaEquivB2S2 = (256 * b0 + b1) * 0;
        o2VoltageB2S2Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageG(int b0, int b1, int b2, int b3){
        lambdaEquivB2S3 = (256 * b0 + b1) * 0;
        o2VoltageB2S3Wide = (256 * b2 + b3) * 0;
    }
    public static void setO2VoltageH(int b0, int b1, int b2, int b3){
        lambdaEquivB2S4 = (256 * b0 + b1) * 0;
        o2VoltageB2S4Wide = (256 * b2 + b3) * 0;
    }
    public static void setEgrCommanded(int b0){
        // Same 0-255 to 0-100 percent scale as engine load, truncated in integers.
        egrCommanded = b0 * 100 / 255;
    }
    public static void setEgrError(int b0){
        // Uses the fuel-trim formula, so 128 means 0 % and the range is -100 to 99.
        egrError = b0 * 100 / 128 - 100;
    }
    public static void setEvapPurgeCommanded(int b0){
        evapPurgeCommanded = b0 * 100 / 255;
    }
    public static void setFuelLevelRaw(int b0){
        // Percent of a full tank on the 0-255 scale, so 128 gives 50.
        fuelLevelRaw = b0 * 100 / 255;
    }
    public static void setWarmupsSinceClear(int b0){
        warmupsSinceClear = b0;
    }
    public static void setDistanceSinceClear(int b0, int b1){
        // Kilometres since the codes were last cleared, as one 16-bit value.
        distanceSinceClearKm = 256 * b0 + b1;
    }
    public static void setFuelRailAbsPressure(int b0, int b1){
        // Subtracting 128 from the high byte makes the value signed around 0x8000, in
        // quarter-pascal steps, before the pascal to psi conversion. 0x80 and 0x40 give 64 / 4 =
        // 16 Pa, about 0.0023 psi. The integer division truncates toward zero for negative values
        // too.
        fuelRailAbsPressure = paToPsi((256 * (b0 - 128) + b1) / 4);
    }
    public static void setFuelRailGaugePressure(int b0){
        // The byte is taken as kPa and stored as psi.
        fuelRailGaugePressure = kpaToPsi(b0);
    }
    public static void setEvapPressure(int b0, int b1, int b2, int b3){
        commandedEvapPressure = (256 * b0 + b1) * 0;
        // Integer division by 256 drops b3, so this equals b2 - 128: 0x85 gives 5. The other five
        // 4-byte setters below compute their second value the same way.
        evapPressureTrim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setAbsEvapPressure(int b0, int b1, int b2, int b3){
        absEvapPressure = (256 * b0 + b1) * 0;
        evapPressureTrim2 = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB1S1(int b0, int b1, int b2, int b3){
        commandedEquivB1S1 = (256 * b0 + b1) * 0;
        currentB1S1Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB1S2(int b0, int b1, int b2, int b3){
        commandedEquivB1S2 = (256 * b0 + b1) * 0;
        currentB1S2Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB2S1(int b0, int b1, int b2, int b3){
        commandedEquivB2S1 = (256 * b0 + b1) * 0;
        currentB2S1Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB2S2(int b0, int b1, int b2, int b3){
        commandedEquivB2S2 = (256 * b0 + b1) * 0;
        currentB2S2Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB3S1(int b0, int b1, int b2, int b3){
        commandedEquivB3S1 = (256 * b0 + b1) * 0;
        currentB3S1Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCommandedEquivB3S2(int b0, int b1, int b2, int b3){
        commandedEquivB3S2 = (256 * b0 + b1) * 0;
        currentB3S2Trim = (256 * b2 + b3) / 256 - 128;
    }
    public static void setCatalystTempB1S1(int b0, int b1){
        // Tenths of a degree offset by 40, in integers: 0x10 and 0x00 give 4096 / 10 - 40 = 369
        // °C.
        catalystTempB1S1 = (256 * b0 + b1) / 10 - 40;
    }
    public static void setCatalystTempB1S2(int b0, int b1){
        catalystTempB1S2 = (256 * b0 + b1) / 10 - 40;
    }
    public static void setCatalystTempB2S1(int b0, int b1){
        catalystTempB2S1 = (256 * b0 + b1) / 10 - 40;
    }
    public static void setCatalystTempB2S2(int b0, int b1){
        catalystTempB2S2 = (256 * b0 + b1) / 10 - 40;
    }
    /**
     * Bit 31 of this reply marks PID 0x60 for phase 3.
     */
    public static void setSupportedPids41(int b0, int b1, int b2, int b3){
        pidsSupported41 = formatSupportedPids(0x41, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }
    public static void setComponentFlags(int b0, int b1, int b2, int b3){
        // In b1, bit 7 picks the label set used by readValue. Bits 0-2 of b1 and every bit of b2
        // mark a test as available, and b1 bits 4-6 and b3 hold its status, shown as OK when zero.
        // Values keep the masked bit, so only zero versus non-zero counts.
        emissionStandard = (b1 & 0x80);
        componentSimFlag = (b1 & 4);
        componentSimStatus = (b1 & 0x40);
        fuelComponentFlag = (b1 & 2);
        fuelComponentStatus = (b1 & 0x20);
        egrComponentFlag = (b1 & 1);
        egrComponentStatus = (b1 & 0x10);
        secondaryAirFlag = (b2 & 0x80);
        secondaryAirStatusFlag = (b3 & 0x80);
        fuelSysComponentFlag = (b2 & 0x40);
        fuelSysComponentStatus = (b3 & 0x40);
        exhaustSensorFlag = (b2 & 0x20);
        exhaustSensorStatus = (b3 & 0x20);
        acComponentFlag = (b2 & 0x10);
        acComponentStatus = (b3 & 0x10);
        evapComponentFlag = (b2 & 8);
        evapComponentStatus = (b3 & 8);
        catalystHeatFlag = (b2 & 4);
        catalystHeatStatus = (b3 & 4);
        noxMonitorFlag = (b2 & 2);
        noxMonitorStatus = (b3 & 2);
        catalystFlag = (b2 & 1);
        catalystStatus = (b3 & 1);
    }
    public static void setControlModuleVoltage(int b0, int b1){
        // Millivolts as one 16-bit value, divided as a float: 0x37 and 0x8C give 14220, so 14.22
        // V.
        controlModuleVoltage = (256 * b0 + b1) / 1000f;
    }
    public static void setAbsoluteLoad(int b0, int b1){
        absoluteLoad = (256 * b0 + b1) * 0;
    }
    public static void setCommandedEquivRatio(int b0, int b1){
        commandedEquivRatio = (256 * b0 + b1) * 0;
    }
    public static void setRelativeThrottle(int b0){
        // The throttle, pedal and actuator setters that follow share the 0-255 to 0-100 percent
        // scale, truncated in integers.
        relativeThrottle = b0 * 100 / 255;
    }
    public static void setAmbientAirTemp(int b0){
        ambientAirTemp = b0 - 40;
    }
    public static void setAbsoluteThrottleB(int b0){
        absoluteThrottleB = b0 * 100 / 255;
    }
    public static void setAbsoluteThrottleC(int b0){
        absoluteThrottleC = b0 * 100 / 255;
    }
    public static void setAcceleratorPedalD(int b0){
        acceleratorPedalD = b0 * 100 / 255;
    }
    public static void setAcceleratorPedalE(int b0){
        acceleratorPedalE = b0 * 100 / 255;
    }
    public static void setAcceleratorPedalF(int b0){
        acceleratorPedalF = b0 * 100 / 255;
    }
    public static void setCommandedThrottleActuator(int b0){
        commandedThrottleActuator = b0 * 100 / 255;
    }
    public static void setTimeWithMil(int b0, int b1){
        // Minutes as one 16-bit value; setTimeSinceClear uses the same form.
        timeWithMilMin = 256 * b0 + b1;
    }
    public static void setTimeSinceClear(int b0, int b1){
        timeSinceClearMin = 256 * b0 + b1;
    }
    public static void setEngineOil(int b0, int b1, int b2, int b3){
        // The first three bytes are stored unscaled. The fourth counts 10 kPa steps and is stored
        // as psi, so 20 gives 200 kPa, about 29.01 psi.
        engineOilVoltage = b0;
        engineOilVoltagePed = b1;
        engineOilAmpere = b2;
        engineOilPressurePsi = kpaToPsi(b3 * 10);
    }
    public static void setMaxMafRate(int b0, int b1, int b2, int b3){
        // Only the first byte is read, in 10 g/s steps: 25 gives 250 g/s.
        mafRateMax = b0 * 10;
    }
    public static void setFuelTypeCode(int b0){
        // Stored as the raw code and resolved through fuelTypeDesc in readValue; a code not in the
        // map shows as an empty string.
        fuelTypeCode = b0;
    }
    public static void setEthanolFuelPercent(int b0){
        // Percent on the 0-255 scale, truncated in integers.
        ethanolPercent = b0 * 100 / 255;
    }
    public static void setAbsoluteEvapPsi(int b0, int b1){
        // The 16-bit value is divided by 200 in integers before the kPa to psi step: 20000 gives
        // 100 kPa, about 14.50 psi.
        evapVaporPressureAbsPsi = kpaToPsi((256 * b0 + b1) / 200);
    }
    public static void setEvapPressurePsi(int b0, int b1){
        // Pascals centred on 32767, so 0x80 and 0x00 (32768) give 1 Pa, and values below 0x7FFF
        // are negative.
        evapVaporPressurePsi = paToPsi(256 * b0 + b1 - 32767);
    }
    public static void setFuelInjectionTiming(int b0, int b1){
        fuelInjectionTimingDeg = b0 * 0 - 100;
        fuelInjectionTimingDeg2 = b1 * 0 - 100;
    }
    public static void setInjectionPressureAB(int b0, int b1){
        injectionPressureA = b0 * 0 - 100;
        injectionPressureB = b1 * 0 - 100;
    }
    public static void setInjectionPressureCD(int b0, int b1){
        injectionPressureC = b0 * 0 - 100;
        injectionPressureD = b1 * 0 - 100;
    }
    public static void setInjectionPressureEF(int b0, int b1){
        injectionPressureE = b0 * 0 - 100;
        injectionPressureF = b1 * 0 - 100;
    }
    public static void setRailPressureKpaA(int b0, int b1){
        // Same 10 kPa step and psi conversion as setFuelRailPressureAbs.
        railPressureKpaA = kpaToPsi((256 * b0 + b1) * 10);
    }
    public static void setPartTrimA(int b0){
        partTrimA = b0 * 100 / 255;
    }
    public static void setPartTrimB(int b0){
        partTrimB = b0 * 100 / 255;
    }
    public static void setOilTempC(int b0){
        // Byte offset by 40, as for coolant: 130 gives 90 °C.
        oilTempC = b0 - 40;
    }
    public static void setTurboSpeedDegrees(int b0, int b1){
        // The 16-bit value is divided by 128 in integers and offset by 210: 0x6C00 = 27648 gives
        // 216 - 210 = 6.
        turboSpeedDegrees = (256 * b0 + b1) / 128 - 210;
    }
    public static void setFuelRateLph(int b0, int b1){
        // Twentieths of a litre per hour, divided in integers: 0x01 and 0x90 (400) give 20 L/h.
        fuelRateLph = (256 * b0 + b1) / 20;
    }
    public static void clearEngineTorqueRaw(int b0){
        engineTorqueRaw = 0;
    }
    /**
     * Bit 31 of this reply marks PID 0x80 for phase 3.
     */
    public static void setSupportedPids61(int b0, int b1, int b2, int b3){
        pidsSupported61 = formatSupportedPids(0x61, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }
    public static void setEngineTorqueValue(int b0){
        // The byte is offset by 125, so 200 gives 75 % and 0 gives -125 %.
        // setEngineTorqueSecondary works the same way.
        engineTorqueKm = b0 - 125;
    }
    public static void setEngineTorqueSecondary(int b0){
        engineTorqueKmL = b0 - 125;
    }
    public static void setEngineTorqueTertiary(int b0, int b1){
        // The 16-bit value is taken as newton-metres and stored in kgf·m: 300 gives about 30.59.
        engineTorqueNmValue = nmToKgfm(256 * b0 + b1);
    }
    public static void setSupportedPids81(int b0, int b1, int b2, int b3){
        // Bit 31 of this reply marks PID 0xA0 for phase 3.
        pidsSupported81 = formatSupportedPids(0x81, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }
    public static void setSupportedPidsA1(int b0, int b1, int b2, int b3){
        pidsSupportedA1 = formatSupportedPids(0xA1, b0, b1, b2, b3);
        rebuildSupportedPidList();
    }

    /**
     * Builds a unified supported PID list from all supported PID responses
     */
    public static void rebuildSupportedPidList(){
        // Each range string ends in a space, so plain concatenation yields one list such as "01 03
        // ... 20 21 ...". Ranges are joined in ascending order, so phase 4 polls PIDs from lowest
        // to highest.
        String allSupportedPids = pidsSupported;
        allSupportedPids += pidsSupported21;
        allSupportedPids += pidsSupported41;
        allSupportedPids += pidsSupported61;
        allSupportedPids += pidsSupported81;
        allSupportedPids += pidsSupportedA1;

        // If every range string is empty, the existing array is kept unchanged. Phase 1 sets
        // supportedPidList to null itself before discovery starts again.
        if (allSupportedPids.length() > 0) {
            // String.split drops the trailing empty entry left by the final space, so the array
            // holds only PID texts.
            String[] pidListTemp = allSupportedPids.split(" ");
            int pidListLength = pidListTemp.length;
            supportedPidList = null;
            if (pidListLength > 0){
                supportedPidList = new int[pidListLength];
                for (int cnt = 0; cnt < pidListLength; cnt++) {
                    // Entries come from formatSupportedPids as two hex digits, so parsing them in
                    // base 16 cannot fail on that input.
                    supportedPidList[cnt] = Integer.parseInt(pidListTemp[cnt], 16);
                }
            }
        }
    }
    /**
     * Returns a boolean indicating whether the specified PID is supported.
     */
    public static boolean isPidSupported(int pid) {
        boolean found = false;
        // Work on a copy of the list
        try {
            // The field is read once into a local, so the scan stays on one array even if a
            // rebuild assigns a new one meanwhile. The lookup is a linear scan, and a null list,
            // an empty list or any exception all give false.
            int[] pidList = supportedPidList;
            if (pidList != null && pidList.length > 0) {
                int[] listCopy = pidList.clone();
                if (listCopy.length > 0) {
                    for (int supportedPid : listCopy) {
                        if (supportedPid == pid) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return found;
    }


    /**
     * Returns one command ending in a carriage return, or an empty string when nothing is due.
     * Each call sends at most one command and moves initStep past it. The phase blocks run in
     * order, and process stays true only when a phase hands over without sending, so the next
     * phase can send in that same call.
     */
    public static String nextCommand() {
        String cmd = null;
        if (!sessionActive)
            return "";
        boolean process = true;
        if (initPhase == 1) {
            // The reset step also clears every supported range and the merged list, so phase 3
            // rediscovers them after the reset instead of trusting old data.
            if (initStep == 0) {
                cmd = "AT Z";
                pidsPolled = false;
                pidsSupported = "";
                pidsSupported21 = "";
                pidsSupported41 = "";
                pidsSupported61 = "";
                pidsSupported81 = "";
                pidsSupportedA1 = "";
                supportedPidList = null;
            } else if (initStep == 1)
                cmd = "AT D";
            else if (initStep == 2)
                cmd = "AT E0";
            else if (initStep == 3)
                cmd = "AT SP 0";
            // The four reset commands take four calls. The call that sends step 3 also switches to
            // phase 2, so polling starts on the next call.
            if (initStep < 3) {
                initStep++;
            } else {
                initPhase = 2;
                initStep = 0;
            }
            process = false;
        }
        // Request voltage, RPM, speed and the DTC lists
        if (process && initPhase == 2) {
            // increment is false only on the handover at step 6. That leaves process true so phase
            // 3 or phase 4 can send in this call.
            boolean increment = true;
            // Step 0 sends AT RV, 1 RPM (01 0C), 2 speed (01 0D), and 3 to 5 the stored, pending
            // and permanent code requests. After sending, initStep is one higher, and that is the
            // step parseResponse sees with the reply.
            if (initStep == 0)
                cmd = "AT RV";
            else if (initStep == 1)
                cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x0C);
            else if (initStep == 2)
                cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x0D);
            else if (initStep == 3)
                cmd = String.format("%02X", 0x03);
            else if (initStep == 4)
                cmd = String.format("%02X", 0x07);
            else if (initStep == 5)
                cmd = String.format("%02X", 0x0A);
            else if (initStep == 6){
                // Step 6 sends nothing once the engine was judged on: with no supported list it
                // moves to discovery in phase 3, otherwise to full polling in phase 4. With the
                // engine off it loops back instead: AT RV goes out and the increment below leaves
                // initStep at 1, so the short poll repeats.
                if (lastEngineOn == 1) {
                    if (supportedPidList == null)
                        initPhase = 3;
                    else
                        initPhase = 4;
                    initStep = 0;
                    increment = false;
                } else {
                    cmd = "AT RV";
                    initStep = 0;
                }
            }

            if (increment) {
                process = false;
                // The cap keeps step 6 reachable exactly once per round, after the permanent-code
                // request at step 5.
                if (initStep < 6)
                    initStep++;
            }
        }
        // Request the supported PID ranges and the VIN
        if (process && initPhase == 3) {
            // Each later step asks for the next range only if the previous range reply marked it.
            // Otherwise the step is bumped and the next if tests the following range in the same
            // call. Example: with 0x20 marked but 0x40 not, step 1 sends 01 20; on the next call
            // steps 2 to 5 are skipped and the VIN request goes out.
            if (initStep == 0) {
                cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x00);
            } else if (initStep == 1) {
                if (isPidSupported(0x20))
                    cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x20);
                else
                    initStep = 2;
            }
            if (initStep == 2) {
                if (isPidSupported(0x40))
                    cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x40);
                else
                    initStep = 3;
            }
            if (initStep == 3) {
                if (isPidSupported(0x60))
                    cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x60);
                else
                    initStep = 4;
            }
            if (initStep == 4) {
                if (isPidSupported(0x80))
                    cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0x80);
                else
                    initStep = 5;
            }
            if (initStep == 5) {
                if (isPidSupported(0xA0))
                    cmd = String.format("%02X", 0x01) + " " + String.format("%02X", 0xA0);
                else
                    initStep = 6;
            }
            if (initStep == 6) {
                // Request the VIN number
                cmd = String.format("%02X", 0x09) + " " + String.format("%02X", 0x02);
            }
            // Every range request advances the step by one. The VIN request at step 6 closes the
            // phase and moves straight to polling.
            if (initStep < 6) {
                initStep++;
            } else {
                initPhase = 4;
                initStep = 0;
            }
            process = false;
        }
        // Poll each supported PID once
        if (process && initPhase == 4) {
            // Sends 01 plus each listed PID, one per call, in list order, including the range PIDs
            // 20, 40 and so on. initStep indexes the list. The call that sends the last entry
            // moves to phase 5, and a null or empty list moves there without a command, so phase
            // 5's first request goes out in the same call.
            int[] pidList = supportedPidList;
            boolean finished;
            if (pidList != null && pidList.length > 0) {
                // The last valid index. With three PIDs, steps 0 and 1 advance and step 2 sends
                // the final one and ends the phase.
                int listLen = pidList.length - 1;
                pidsPolled = true;
                int currentPid = pidList[initStep];
                cmd = String.format("%02X", 0x01) + " " + String.format("%02X", currentPid);
                if (initStep < listLen) {
                    initStep++;
                    finished = false;
                } else {
                    finished = true;
                }
                process = false;
            } else {
                finished = true;
            }
            if (finished) {
                initPhase = 5;
                initStep = 0;
            }
        }
        // Request the stored, pending and permanent DTCs
        if (process && initPhase == 5) {
            // Asks for the stored, pending and permanent code lists on three calls. The third call
            // also picks the next phase.
            if (initStep == 0)
                cmd = String.format("%02X", 0x03);
            else if (initStep == 1)
                cmd = String.format("%02X", 0x07);
            else if (initStep == 2)
                cmd = String.format("%02X", 0x0A);
            if (initStep < 2) {
                initStep++;
                process = false;
            } else {
                // Stamped only on the call that sends the last of the three requests, marking the
                // end of a full poll round.
                lastCommandMillis = System.currentTimeMillis();
                // clearCodesRequested is consumed once: 0A goes out in this call, phase 6 sends 04
                // in the next one, then polling resumes at phase 2.
                if (clearCodesRequested) {
                    clearCodesRequested = false;
                    initPhase = 6;
                    initStep = 0;
                    process = false;
                } else {
                    initPhase = 2;
                    initStep = 0;
                    process = false;
                }
            }
        }
        // Send Clear Faults command
        if (process && initPhase == 6) {
            // Sends the clear request once and returns to the short poll, so the next round's code
            // requests show the lists after clearing.
            cmd = String.format("%02X", 0x04);
            initPhase = 2;
            initStep = 0;
            process = false;
        }
        // Send the PowerControl command ("AT PC")
        if (process && initPhase == 7) {
            // Phase 7 sends AT PC on every call, and nothing in this method leaves phase 7.
            cmd = "AT PC";
        }
        // Every non-empty command gets a carriage return appended; a null command becomes "".
        if (cmd != null && !TextUtils.isEmpty(cmd)) {
            cmd += "\r";
        } else {
            cmd = "";
        }
        return cmd;
    }
    /**
     * Decodes one adapter reply and returns true when it held something usable. lastModeByte,
     * lastPidByte and stateChanged are reset first, so after the call they describe only this
     * reply.
     */
    public static boolean parseResponse(byte[] responseBytes) {
        int engineOn = 0;
        lastModeByte = 0;
        lastPidByte = 0;
        stateChanged = false;
        String inputSrc;
        if (responseBytes != null) {
            try {
                // A null array or a decoding failure leaves an empty string. That takes the
                // no-data path below and counts toward noDataStreak.
                inputSrc = new String(responseBytes, "UTF-8");
            } catch (Exception e) {
                inputSrc = "";
            }
        } else {
            inputSrc = "";
        }
        boolean valid = false;
        // Remove the prompt and split into lines
        inputSrc = inputSrc.replace(">", "");
        String[] inputLines = inputSrc.split("\\r");
        if (inputLines.length > 0) {
            String input;
            String inputLow;
            int icount;

            StringBuilder inputTemp = new StringBuilder();
            for (String line2 : inputLines) {
                // Removes all whitespace in the line, so "41 0C 1A F8" becomes "410C1AF8".
                input = line2.replaceAll("\\s*|\\n*|\\r*", "").trim();
                if (input.length() > 0) {
                    // For lines with a colon, the text after the first colon is kept. Such lines
                    // are appended in order, so a reply split over several lines is rebuilt as one
                    // hex string.
                    icount = input.indexOf(":");
                    if (icount >= 0) {
                        input = input.substring(icount + 1);
                        inputTemp.append(input);
                    } else if (input.startsWith("41")
                            || input.startsWith("42")
                            || input.startsWith("43")
                            || input.startsWith("45")
                            || input.startsWith("46")
                            || input.startsWith("47")
                            || input.startsWith("48")
                            || input.startsWith("49")
                            || input.startsWith("4A")) {
                        // Lines without a colon count only when they start with one of the listed
                        // response-mode bytes. Other lines, such as a NO DATA message, are dropped
                        // here.
                        inputTemp.append(input);
                    }
                }
            }
            input = inputTemp.toString();
            // No hex data survived filtering, so the raw text is searched for a voltage or an
            // error word.
            if (input.length() <= 0) {

                // No OBD response: search the raw text instead
                noDataStreak++;
                // The builder is still empty, so it now collects the original lines, unstripped
                // and joined by spaces.
                for (String line2 : inputLines) {
                    inputTemp.append(line2 + " ");
                }
                if (inputTemp.length() > 0) {
                    input = inputTemp.toString();
                    inputLow = input.toUpperCase();
                    // Only phase 2 acts on this text. initStep is one past the command, so step 1
                    // is the AT RV reply, 2 RPM, 3 speed, and 4 to 6 the three code lists.
                    if (initPhase == 2) {

                        if (initStep == 1) {
                            // Read the battery voltage returned by "AT RV"
                            try {
                                // The first signed or decimal number in the reply is the voltage,
                                // so "12.6V" gives 12.6. A reply with no number sets 0 and keeps
                                // valid false.
                                Pattern p = Pattern.compile("([-+]?(\\d*\\.)?\\d+)");
                                Matcher m = p.matcher(inputLow);
                                if (m.find()) {
                                    lastVoltageValue = Float.parseFloat(m.group());
                                    valid = true;
                                } else {
                                    lastVoltageValue = 0;
                                }
                            } catch (Exception e) {
                                lastVoltageValue = 0;
                            }
                        }

                        // Spaces are still in this text, so both spellings are tested. A failed
                        // RPM or speed request zeroes that value, which also stops it from keeping
                        // the engine counted as running in the check at the end.
                        if (inputLow.contains("NODATA") || inputLow.contains("NO DATA") || inputLow.contains("UNABLE") || inputLow.contains("ERR")) {
                            if (initStep == 1) {
                                // Reset battery voltage
                                lastVoltageValue = 0;
                                valid = true;
                            } else if (initStep == 2) {
                                // Reset engine rpm
                                engineRpmRaw = 0;
                                valid = true;
                            } else if (initStep == 3) {
                                // Reset vehicle speed
                                speedRaw = 0;
                                valid = true;
                            } else if (initStep == 4) {
                                // Reset stored DTCs
                                storedDtcs = "";
                                storedDtcList = new String[0];
                                valid = true;
                            } else if (initStep == 5) {
                                // Reset pending DTCs
                                pendingDtcs = "";
                                pendingDtcList = new String[0];
                                valid = true;
                            } else if (initStep == 6) {
                                // Reset permanent DTCs
                                permanentDtcs = "";
                                permanentDtcList = new String[0];
                                valid = true;
                            }
                        }

                    }
                }
            } else {
                // Valid response; reset invalid response counter
                noDataStreak = 0;
                // At least a mode byte and one more byte are needed; a shorter result leaves valid
                // false.
                byte[] resultBytes = SystemUtils.hexStringToBytes(input);
                if (resultBytes != null && resultBytes.length > 1) {
                    // Can use the first byte to check command mode
                    lastModeByte = (resultBytes[0] & 0xFF);
                    valid = true;
                    if (lastModeByte == 0x41 || lastModeByte == 0x42) {
                        // Mode 01 response
                        int byteA = 0, byteB = 0, byteC = 0, byteD = 0;
                        // Byte 1 is the PID that was answered, and the switch below picks its
                        // converter by that byte.
                        lastPidByte = (resultBytes[1] & 0xFF);
                        // Parse the PID packet
                        if (resultBytes.length == 3) {
                            byteA = (resultBytes[2] & 0xFF);
                        } else if (resultBytes.length == 4) {
                            byteA = (resultBytes[2] & 0xFF);
                            byteB = (resultBytes[3] & 0xFF);
                        } else if (resultBytes.length == 5) {
                            byteA = (resultBytes[2] & 0xFF);
                            byteB = (resultBytes[3] & 0xFF);
                            byteC = (resultBytes[4] & 0xFF);
                        } else if (resultBytes.length >= 6) {
                            byteA = (resultBytes[2] & 0xFF);
                            byteB = (resultBytes[3] & 0xFF);
                            byteC = (resultBytes[4] & 0xFF);
                            byteD = (resultBytes[5] & 0xFF);
                        }
                        // Determine the PID type
                        switch (lastPidByte) {
                            case 0x00: // 0 - Supported PIDs
                                setSupportedPids01(byteA, byteB, byteC, byteD);
                                break;
                            case 0x01: // 1 - DTC Count
                              setMilAndDtcCount(byteA, byteB, byteC, byteD);
                                break;
                            case 0x02: // 2 - Freeze DTC
                               setFreezeFrameDtc(byteA, byteB);
                                break;
                            case 0x03: // 3 - Fuel System Status
                               setFuelSystemStatus(byteA, byteB);
                                break;
                            case 0x04: // 4 - Calculated Engine Load Value (%)
                               setEngineLoad(byteA);
                                break;
                            case 0x05: // 5 - Engine Coolant Temperature
                               setCoolantTemp(byteA);
                                break;
                            case 0x06: // 6 - Short Term Fuel % Trim - Bank 1
                               setShortFuelTrimBank1(byteA);
                                break;
                            case 0x07: // 7 - Long Term Fuel % Trim - Bank 1
                               setLongFuelTrimBank1(byteA);
                                break;
                            case 0x08: // 8 - Short Term Fuel % Trim - Bank 2
                               setShortFuelTrimBank2(byteA);
                                break;
                            case 0x09: // 9 - Long Term Fuel % Trim - Bank 2
                               setLongFuelTrimBank2(byteA);
                                break;
                            case 0x0A: // 10 - Fuel Pressure (kPa)
                                   setFuelPressure(byteA);
                                break;
                            case 0x0B: // 11 - Intake Manifold Pressure (kPa)
                                   setIntakeManifoldPressure(byteA);
                                break;
                            // Zero RPM readings are not counted in the trip's RPM average and
                            // maximum.
                            case 0x0C: { // 12 - Engine RPM
                                // Runs the converter first, then reads its result for the trip
                                // statistics.
                                setEngineRpm(byteA, byteB);
                                float rpm = engineRpmRaw;
                                if (rpm > 0) {
                                    rpmSampleCount++;
                                    if (rpm > maxRpm)
                                        maxRpm = rpm;
                                    rpmSum += rpm;
                                    averageRpm = rpmSum / rpmSampleCount;
                                }
                                break;
                            }
                            case 0x0D: { // 13 - Vehicle Speed (km/h)
                                // Each speed reply provides one interval for distance and idle
                                // time, so the spacing of these replies sets the step size.
                                long timestamp = System.currentTimeMillis();
                                // Moves the previous reply time down one slot before storing the
                                // new one.
                                lastTimestamp1 = lastTimestamp2;
                                lastTimestamp2 = timestamp;
                                // Saved before the setter overwrites speedRaw, so it holds the
                                // previous reading.
                                lastSpeedKmh = speedRaw;

                                setVehicleSpeed(byteA);

                                if (speedRaw > maxSpeed)
                                    maxSpeed = speedRaw;
                                // Distance uses the average of the previous and current speed,
                                // counted while either is above zero. Example: 40 then 60 km/h,
                                // 2 s apart, gives (40 + 60) / 2 = 50 km/h = 13.89 m/s, adding
                                // 27.8 m. The step goes into distanceMetres and the shared
                                // AppState.hodometer.
                                if (lastTimestamp1 > 0) {
                                    // Get distance over time
                                    long elapsedTime = (lastTimestamp2 - lastTimestamp1);
                                    // lastTimestamp1 is 0 for the first speed reply after startup
                                    // or after saveTrip, so that reply adds no distance.
                                    double duration = elapsedTime / 1000.0;
                                    double lastSpeedMax = speedRaw;
                                    if (lastSpeedKmh > lastSpeedMax)
                                        lastSpeedMax = lastSpeedKmh;
                                    // Counting while either speed is above zero covers the
                                    // slowdown into a stop: 30 then 0 km/h, 2 s apart, averages 15
                                    // km/h, about 4.17 m/s, adding 8.33 m. Two zero readings add
                                    // nothing.
                                    if (lastSpeedMax > 0) {
                                        double avgKmh = ((lastSpeedKmh + ((double) speedRaw)) / 2d);
                                        double avgMs = (avgKmh / 3.6);
                                        double distanceM = avgMs * duration;
                                        distanceMetres += distanceM;
                                        // Chained assignment: the shared total is updated first,
                                        // then copied into odometerEnd.
                                        odometerEnd = AppState.hodometer += distanceM;
                                    }
                                }
                                // Is idling if engine is on and speed = 0
                                if (lastEngineOn == 1 && speedRaw == 0){
                                    // Each idle reply adds the time since the previous idle reply,
                                    // then restamps it, and the first idle reply only starts the
                                    // clock. Replies 3 s apart while stopped add 3 s to both
                                    // counters. lastEngineOn here comes from the last engine
                                    // check, not from this reply.
                                    if (idleStartMillis > 0) {
                                        double idleTime = timestamp - idleStartMillis;
                                        idleSeconds += idleTime / 1000.0;
                                        idleSecondsTotal += idleTime / 1000.0;
                                    }
                                    idleStartMillis = timestamp;
                                }
                                // Stopped idling if speed > 0
                                if (lastSpeedKmh == 0 && speedRaw > 0){
                                    // Pulling away ends the current stop, but idleSecondsTotal
                                    // keeps the time already added for the trip.
                                    idleStartMillis = 0L;
                                    idleSeconds = 0;
                                }
                                // Average over the distance and engine time of the trip
                                double distanceTraveled = (distanceMetres / 1000); // km
                                double tripTotalHours = tripSecondsTotal / 3600d;
                                if (distanceTraveled > 0 && tripTotalHours > 0) {
                                    averageSpeed = distanceTraveled / tripTotalHours;
                                }
                                break;
                            }
                            case 0x0E: // 14 - Timing Advance (degrees)
                               setTimingAdvance(byteA);
                                break;
                            case 0x0F: // 15 - Intake Air Temperature (C)
                               setIntakeAirTemp(byteA);
                                break;
                            case 0x10: // 16 - MAF Air Flow Rate (grams/sec)
                               setMafRate(byteA, byteB);
                                break;
                            case 0x11: // 17 - Throttle Position (%)
                              setThrottlePosition(byteA);
                                break;
                            case 0x12: // 18 - Commanded Secondary Air Status
                              setSecondaryAirStatus(byteA);
                                break;
                            case 0x13: // 19 - O2 Sensors Present (2 banks)
                              setO2SensorFlags(byteA);
                                break;
                            case 0x14: // 20 - Bank 1 - Sensor 1: Oxygen sensor voltage, Short term fuel trim
                              setBank1Sensor1(byteA, byteB);
                                break;
                            case 0x15: // 21 - Bank 1 - Sensor 2: Oxygen sensor voltage, Short term fuel trim
                              setBank1Sensor2(byteA, byteB);
                                break;
                            case 0x16: // 22 - Bank 1 - Sensor 3: Oxygen sensor voltage, Short term fuel trim
                              setBank1Sensor3(byteA, byteB);
                                break;
                            case 0x17: // 23 - Bank 1 - Sensor 4: Oxygen sensor voltage, Short term fuel trim
                              setBank1Sensor4(byteA, byteB);
                                break;
                            case 0x18: // 24 - Bank 2 - Sensor 1: Oxygen sensor voltage, Short term fuel trim	percent
                              setBank2Sensor1(byteA, byteB);
                                break;
                            case 0x19: // 25 - Bank 2 - Sensor 2: Oxygen sensor voltage, Short term fuel trim
                              setBank2Sensor2(byteA, byteB);
                                break;
                            case 0x1A: // 26 - Bank 2 - Sensor 3: Oxygen sensor voltage, Short term fuel trim
                              setBank2Sensor3(byteA, byteB);
                                break;
                            case 0x1B: // 27 - Bank 2 - Sensor 4: Oxygen sensor voltage, Short term fuel trim
                              setBank2Sensor4(byteA, byteB);
                                break;
                            case 0x1C: // 28 - OBD Standards This Vehicle Conforms To
                              setObdStandard(byteA);
                                break;
                            case 0x1D: // 29 - O2 Sensors Present (4 banks)
                              setObdFlags(byteA);
                                break;
                            case 0x1E: // 30 - Auxiliary input status
                             setAuxInputStatus(byteA);
                                break;
                            case 0x1F: // 31 - Runtime Since Engine Start
                             setRuntimeSinceStart(byteA, byteB);
                                break;
                            case 0x20: // 32 - Supported PIDs (21-40)
                                setSupportedPids21(byteA, byteB, byteC, byteD);
                                break;
                            case 0x21: // 33 - Distance Traveled with MIL on
                             setDistanceWithMil(byteA, byteB);
                                break;
                            case 0x22: // 34 - Fuel Rail Pressure
                             setFuelRailPressureRelative(byteA, byteB);
                                break;
                            case 0x23: // 35 - Fuel Rail Guage Pressure
                            setFuelRailPressureAbs(byteA, byteB);
                                break;
                            case 0x24: // 36
                                setO2VoltageA(byteA, byteB, byteC, byteD);
                                break;
                            case 0x25: // 37
                                setO2VoltageB(byteA, byteB, byteC, byteD);
                                break;
                            case 0x26: // 38
                                setO2VoltageC(byteA, byteB, byteC, byteD);
                                break;
                            case 0x27: // 39
                                setO2VoltageD(byteA, byteB, byteC, byteD);
                                break;
                            case 0x28: // 40
                                setO2VoltageE(byteA, byteB, byteC, byteD);
                                break;
                            case 0x29: // 41
                                setO2VoltageF(byteA, byteB, byteC, byteD);
                                break;
                            case 0x2A: // 42
                                setO2VoltageG(byteA, byteB, byteC, byteD);
                                break;
                            case 0x2B: // 43
                                setO2VoltageH(byteA, byteB, byteC, byteD);
                                break;
                            case 0x2C: // 44 - commandedEGR
                               setEgrCommanded(byteA);
                                break;
                            case 0x2D: // 45 - EGRError
                              setEgrError(byteA);
                                break;
                            case 0x2E: // 46 - Commanded Evaporative Purge
                               setEvapPurgeCommanded(byteA);
                                break;
                            case 0x2F: // 47 - Fuel level input
                               setFuelLevelRaw(byteA);
                                break;
                            case 0x30: // 48 - Number of warm-ups since DTC cleared
                               setWarmupsSinceClear(byteA);
                                break;
                            case 0x31: // 49 - Distance traveled since DTC cleared
                                setDistanceSinceClear(byteA, byteB);
                                break;
                            case 0x32: // 50 - Evap. System Vapor Pressure
                                setFuelRailAbsPressure(byteA, byteB);
                                break;
                            case 0x33: // 51
                              setFuelRailGaugePressure(byteA);
                                break;
                            case 0x34: // 52
                                setEvapPressure(byteA, byteB, byteC, byteD);
                                break;
                            case 0x35: // 53
                                setAbsEvapPressure(byteA, byteB, byteC, byteD);
                                break;
                            case 0x36: // 54
                               setCommandedEquivB1S1(byteA, byteB, byteC, byteD);
                                break;
                            case 0x37: // 55
                                setCommandedEquivB1S2(byteA, byteB, byteC, byteD);
                                break;
                            case 0x38: // 56
                                setCommandedEquivB2S1(byteA, byteB, byteC, byteD);
                                break;
                            case 0x39: // 57
                                setCommandedEquivB2S2(byteA, byteB, byteC, byteD);
                                break;
                            case 0x3A: // 58
                                setCommandedEquivB3S1(byteA, byteB, byteC, byteD);
                                break;
                            case 0x3B: // 59
                                setCommandedEquivB3S2(byteA, byteB, byteC, byteD);
                                break;
                            case 0x3C: // 60 - Catalyst Temperature
                                setCatalystTempB1S1(byteA, byteB);
                                break;
                            case 0x3D: // 61 - Catalyst Temperature
                                setCatalystTempB1S2(byteA, byteB);
                                break;
                            case 0x3E: // 62 - Catalyst Temperature
                                setCatalystTempB2S1(byteA, byteB);
                                break;
                            case 0x3F: // 63 - Catalyst Temperature
                                setCatalystTempB2S2(byteA, byteB);
                                break;
                            case 0x40: // 64 - Supported PIDs (41-60)
                                setSupportedPids41(byteA, byteB, byteC, byteD);
                                break;
                            case 0x41: // 65  - Components Testing
                                setComponentFlags(byteA, byteB, byteC, byteD);
                                break;
                            case 0x42: // 66
                               setControlModuleVoltage(byteA, byteB);
                                break;
                            case 0x43: // 67
                                setAbsoluteLoad(byteA, byteB);
                                break;
                            case 0x44: // 68
                                setCommandedEquivRatio(byteA, byteB);
                                break;
                            case 0x45: // 69
                                setRelativeThrottle(byteA);
                                break;
                            case 0x46: // 70
                                setAmbientAirTemp(byteA);
                                break;
                            case 0x47: // 71
                                setAbsoluteThrottleB(byteA);
                                break;
                            case 0x48: // 72
                                setAbsoluteThrottleC(byteA);
                                break;
                            case 0x49: // 73
                                setAcceleratorPedalD(byteA);
                                break;
                            case 0x4A: // 74
                                setAcceleratorPedalE(byteA);
                                break;
                            case 0x4B: // 75
                                setAcceleratorPedalF(byteA);
                                break;
                            case 0x4C: // 76
                                setCommandedThrottleActuator(byteA);
                                break;
                            case 0x4D: // 77
                                setTimeWithMil(byteA, byteB);
                                break;
                            case 0x4E: // 78
                                setTimeSinceClear(byteA, byteB);
                                break;
                            case 0x4F: // 79
                                setEngineOil(byteA, byteB, byteC, byteD);
                                break;
                            case 0x50: // 80
                                setMaxMafRate(byteA, byteB, byteC, byteD);
                                break;
                            case 0x51: // 81 - Fuel Type code
                               setFuelTypeCode(byteA);
                                break;
                            case 0x52: // 82
                                setEthanolFuelPercent(byteA);
                                break;
                            case 0x53: // 83
                                setAbsoluteEvapPsi(byteA, byteB);
                                break;
                            case 0x54: // 84
                                setEvapPressurePsi(byteA, byteB);
                                break;
                            case 0x55: // 85
                                setFuelInjectionTiming(byteA, byteB);
                                break;
                            case 0x56: // 86
                                setInjectionPressureAB(byteA, byteB);
                                break;
                            case 0x57: // 87
                                setInjectionPressureCD(byteA, byteB);
                                break;
                            case 0x58: // 88
                                setInjectionPressureEF(byteA, byteB);
                                break;
                            case 0x59: // 89
                                setRailPressureKpaA(byteA, byteB);
                                break;
                            case 0x5A: // 90
                                setPartTrimA(byteA);
                                break;
                            case 0x5B: // 91
                                setPartTrimB(byteA);
                                break;
                            case 0x5C: // 92
                                setOilTempC(byteA);
                                break;
                            case 0x5D: // 93
                                setTurboSpeedDegrees(byteA, byteB);
                                break;
                            case 0x5E: // 94
                                setFuelRateLph(byteA, byteB);
                                break;
                            case 0x5F: // 95
                                clearEngineTorqueRaw(byteA);
                                break;
                            case 0x60: // 96 - Supported PIDs (61-80)
                                setSupportedPids61(byteA, byteB, byteC, byteD);
                                break;
                            case 0x61: // 97
                                setEngineTorqueValue(byteA);
                                break;
                            case 0x62: // 98
                                setEngineTorqueSecondary(byteA);
                                break;
                            case 0x63: // 99
                                setEngineTorqueTertiary(byteA, byteB);
                                break;
                            case 0x80: // 128 - Supported PIDs (81-A0)
                                setSupportedPids81(byteA, byteB, byteC, byteD);
                                break;
                            case 0xA0: // 160 - Supported PIDs (A1-C0)
                                setSupportedPidsA1(byteA, byteB, byteC, byteD);
                                break;
                            default:
                                break;
                        }
                    } else if (lastModeByte == 0x42) {
                        // Mode 02 response
                        lastPidByte = (resultBytes[1] & 0xFF);
                    } else if (lastModeByte == 0x43 || lastModeByte == 0x47 || lastModeByte == 0x4A) {
                        // Modes 03 (stored), 07 (pending), 0A (permanent)
                        StringBuilder hexCodeA = new StringBuilder();
                        // Read DTC's from packet, two bytes each
                        for (int i = 2; i < resultBytes.length - 1; i += 2) {
                            // Pairs start at index 2, so byte 1 is not treated as code data. The
                            // loop bound stops before a lone trailing byte, so an odd length
                            // ignores the last byte.
                            String byteOne = String.format("%02X", resultBytes[i] & 0xFF);
                            String byteTwo = String.format("%02X", resultBytes[i + 1] & 0xFF);
                            int code = Integer.parseInt(byteOne + byteTwo, 16);

                            String prefix;
                            int ii = code >> 14;
                            switch (ii) {
                                case 0:
                                    prefix = "P";
                                    break;
                                case 1:
                                    prefix = "C";
                                    break;
                                case 2:
                                    prefix = "B";
                                    break;
                                case 3:
                                    prefix = "U";
                                    break;
                                default:
                                    prefix = "P";
                                    break;
                            }
                            code = code & 0x3FFF;
                            prefix += String.format("%04X", code);

                            // An all-zero pair decodes to P0000 and is skipped, so zero padding
                            // never shows as a code.
                            if (!prefix.equals("P0000"))
                                hexCodeA.append(prefix + " ");
                        }

                        String dtcText = hexCodeA.toString();
                        // When no code remains, nothing is assigned, and the previous string and
                        // array for that mode stay as they were.
                        if (dtcText.length() > 0) {
                            String[] temp = dtcText.split(" ");
                            int elem = temp.length;

                            // The space-separated string returned by readValue and the matching
                            // array are replaced together for the mode that answered.
                            if (lastModeByte == 0x43) {
                                storedDtcs = dtcText;
                                storedDtcList = new String[elem];
                            } else if (lastModeByte == 0x47) {
                                pendingDtcs = dtcText;
                                pendingDtcList = new String[elem];
                            } else if (lastModeByte == 0x4A) {
                                permanentDtcs = dtcText;
                                permanentDtcList = new String[elem];
                            }

                            // Save it into array
                            if (elem > 0) {
                                // temp has exactly elem entries, so each array is filled
                                // completely.
                                for (int x = 0; x < elem; x++) {
                                    if (lastModeByte == 0x43)
                                        storedDtcList[x] = temp[x];
                                    else if (lastModeByte == 0x47)
                                        pendingDtcList[x] = temp[x];
                                    else if (lastModeByte == 0x4A)
                                        permanentDtcList[x] = temp[x];
                                }
                            }
                        }
                    } else if (lastModeByte == 0x45) {
                        lastPidByte = (resultBytes[1] & 0xFF);
                    } else if (lastModeByte == 0x49){
                        // Only PID 02 of this mode is decoded. Other mode 09 replies just record
                        // their PID byte.
                        lastPidByte = (resultBytes[1] & 0xFF);
                        if (lastPidByte == 0x02){
                            StringBuilder ascii = new StringBuilder();
                            // Bytes below 32 are dropped, so control bytes and zero padding among
                            // the data leave only printable characters in vinNumber.
                            for (int pp = 2; pp < resultBytes.length; pp++) {
                                int chCode = (resultBytes[pp] & 0xFF);
                                if (chCode >= 32)
                                    ascii.append((char) chCode);
                            }
                            vinNumber = ascii.toString();
                        }
                    } else if (lastModeByte != 0x44 && lastModeByte != 0x46 && lastModeByte != 0x48) {
                        // Any other mode byte marks the reply as unusable. Modes 44, 46 and 48 are
                        // accepted as valid without decoding.
                        valid = false;
                    }
                }
            }

        }
        // The engine check runs after every reply while in phase 2, including no-data replies,
        // because it uses the stored voltage, RPM and speed rather than this reply alone.
        if (initPhase == 2) {
            int step = initStep;
            // Steps 2 and 3 follow the RPM and speed replies, so the decision is made twice per
            // short-poll round.
            if (step == 2 || step == 3) {
                // The chained assignment copies the old decision into both previous and
                // lastEngineRunning before the new one is made.
                int previous = lastEngineRunning = lastEngineOn;
                // Example: 13.9 V counts as running even with RPM and speed at 0. 12.4 V counts
                // only if RPM or speed is non-zero. The voltage comes from the last AT RV reply.
                double voltage = lastVoltageValue;
                // Engine counts as running on a charging voltage (12 V or 24 V system) or reported RPM/speed
                if (voltage >= 12.8 && voltage <= 16.0 || voltage >= 25.0 && voltage <= 28.0 || engineRpmRaw != 0 || speedRaw != 0) {
                    engineOn = 1;
                }
                lastEngineOn = engineOn;
                // stateChanged flags only a change between this call's decision and the last one.
                if (previous != engineOn) {
                    stateChanged = true;
                }
                if (engineOn == 1) {
                    long now = System.currentTimeMillis();
                    // A trip opens only on an off-to-on change with no trip already open. stopTime
                    // is cleared, the clocks start now, and the odometer and hour meter are taken
                    // from the shared AppState totals.
                    if (startTime == 0 && lastEngineRunning == 0) {
                        startTime = now;
                        stopTime = 0L;
                        lastStepMillis = now;
                        odometerStart = AppState.hodometer;
                        // secondsMeter holds seconds, so 7200 s gives 2.0 engine hours.
                        hourMeterStart = AppState.secondsMeter / 3600.0;
                        odometerEnd = odometerStart;
                    }
                    // The first pass after a start adds 0 s, since lastStepMillis was just set to
                    // now. Later passes add the wall time between checks to both the trip and the
                    // shared AppState.secondsMeter; checks 1.5 s apart add 1.5 s.
                    if (lastStepMillis > 0) {
                        double elapsed = (now - lastStepMillis) / 1000.0;
                        tripSecondsTotal += elapsed;
                        hourMeterEnd = (AppState.secondsMeter += elapsed) / 3600.0;
                    }
                    lastStepMillis = now;
                } else if (stopTime == 0 && lastEngineRunning == 1) {
                    // An on-to-off change with the trip not yet saved closes it. saveTrip also
                    // requires startTime to be set.
                    saveTrip();
                }
            }
        }
        return valid;
    }
    /**
     * Keeps the context and fetches the TripDatabase instance. Until this runs, DB is null and
     * saveTrip stores nothing.
     */
    public static void init(Context context) {
        ctx = context;
        DB = TripDatabase.getInstance(context);
    }
    /**
     * The poller gave up on the adapter: polling starts again from the beginning on the next
     * session, and OBD counts as not active.
     */
    public static void resetConnectionState() {
        initPhase = 0;
        initStep = 0;
        noDataStreak = 0;
        monitorEnabled = false;
    }
    /**
     * Clears every alert's active flag, so no alert stays active once the adapter is disabled.
     */
    public static void stopAlerts() {
        speedAlertActive = 0;
        rpmAlertActive = 0;
        driveAlertActive = 0;
        engineHoursAlertActive = 0;
        voltageAlertActive = 0;
        coolantAlertActive = 0;
    }
    /**
     * Formats a stored value for display. Both the request mode (01, 03…) and the response mode
     * (41, 43…) are accepted, so lastModeByte and lastPidByte from parseResponse can be passed
     * straight in. For modes 01 and 02, a case either returns its text or breaks to return what it
     * built in key, which is empty when a lookup finds nothing.
     */
    public static String readValue(int modeByte, int pidByte) {
        StringBuilder key = new StringBuilder();
        if (modeByte == 0x01 || modeByte == 0x41 || modeByte == 0x02 || modeByte == 0x42) {
            switch (pidByte) {
                case 0x00: // 0 - Supported PIDs
                    return pidsSupported;
                case 0x01: // 1 - DTC Count
                    // milStatus 1 picks the first label and any other value the second.
                    key.append((milStatus == 1)
                            ? "LIM ligada. "
                            : "LIM desligada. ");
                    // A count of 0 adds no count text, so only the lamp label is returned.
                    if (dtcCount > 1){
                        key.append(dtcCount + " problem"+((dtcCount>1) ? "as" : "")+".");
                    } else if (dtcCount == 1) {
                        key.append("1 problema.");
                    }
                    break;

                case 0x02: // 2 - Freeze DTC
                    return freezeFrameCode;

                case 0x03: // 3 - Fuel System Status
                    // fuelSystem1Status and fuelSystem2Status autobox to Integer keys, and a code
                    // with no entry adds nothing.
                    if (fuelSystemStatusDesc.containsKey(fuelSystem1Status))
                        key.append((String) fuelSystemStatusDesc.get(fuelSystem1Status));
                    if (fuelSystemStatusDesc.containsKey(fuelSystem2Status))
                        key.append((String) fuelSystemStatusDesc.get(fuelSystem2Status));
                    break;

                case 0x04: // 4 - Calculated Engine Load Value (%)
                    // "%.0f" prints whole numbers. Most of these fields already hold whole values
                    // because their setters use integer arithmetic.
                    return String.format("%.0f", engineLoadRaw) + "%";

                case 0x05: // 5 - Engine Coolant Temperature
                    return String.format("%.0f", coolantTemp) + " °C";

                case 0x06: // 6 - Short Term Fuel % Trim - Bank 1
                    return String.format("%.0f", shortFuelTrimBank1) + "%";

                case 0x07: // 7 - Long Term Fuel % Trim - Bank 1
                    return String.format("%.0f", longFuelTrimBank1) + "%";

                case 0x08: // 8 - Short Term Fuel % Trim - Bank 2
                    return String.format("%.0f", shortFuelTrimBank2) + "%";

                case 0x09: // 9 - Long Term Fuel % Trim - Bank 2
                    return String.format("%.0f", longFuelTrimBank2) + "%";

                case 0x0A: // 10 - Fuel Pressure
                    return String.format("%.2f", fuelPressureKpa) + " psi";

                case 0x0B: // 11 - Intake Manifold Pressure
                    return String.format("%.2f", intakeMapRaw) + " psi";

                case 0x0C: // 12 - Engine RPM
                    return String.format("%.0f", engineRpmRaw) + " rpm";

                case 0x0D: // 13 - Vehicle Speed (km/h)
                    return String.format("%.0f", speedRaw) + " km/h";

                case 0x0E: // 14 - Timing Advance (degrees)
                    return String.format("%.0f", timingRaw) + "º";

                case 0x0F: // 15 - Intake Air Temperature (C)
                    return String.format("%.0f", intakeTempRaw) + " °C";

                case 0x10: // 16 - MAF Air Flow Rate (grams/sec)
                    return String.format("%.0f", mafRaw) + " g/s";

                case 0x11: // 17 - Throttle Position (%)
                    return String.format("%.0f", throttleRaw) + "%";

                case 0x12: // 18 - Commanded Secondary Air Status
                    if (secondaryAirStatusDesc.containsKey(secondaryAirStatus))
                        return (String) secondaryAirStatusDesc.get(secondaryAirStatus);
                    break;

                // Labels are added in bit order. Both exits return the same text, and the last bit
                // only adds its own label, so a byte of 0x03 gives "B1S1. B1S2. ".
                case 0x13: // 19 - O2 Sensors Present (2 banks)
                    if (o2SensorsBank1Flag1 != 0) {key.append("B1S1. ");}
                    if (o2SensorsBank1Flag2 != 0) {key.append("B1S2. ");}
                    if (o2SensorsBank1Flag3 != 0) {key.append("B1S3. ");}
                    if (o2SensorsBank1Flag4 != 0) {key.append("B1S4. ");}
                    if (o2SensorsBank2Flag1 != 0) {key.append("B2S1. ");}
                    if (o2SensorsBank2Flag2 != 0) {key.append("B2S2. ");}
                    if (o2SensorsBank2Flag3 != 0) {key.append("B2S3. ");}
                    if (o2SensorsBank2Flag4 != 0) {
                        return(key.toString() + "B2S4. ");
                    }
                    break;

                case 0x14: // 20 - Bank 1 - Sensor 1: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank1Sensor1Voltage) + " V" + " / " + String.format("%.0f", o2Bank1Sensor1Trim) + "%";

                case 0x15: // 21 - Bank 1 - Sensor 2: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank1Sensor2Voltage) + " V" + " / " + String.format("%.0f", o2Bank1Sensor2Trim) + "%";

                case 0x16: // 22 - Bank 1 - Sensor 3: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank1Sensor3Voltage) + " V" + " / " + String.format("%.0f", o2Bank1Sensor3Trim) + "%";

                case 0x17: // 23 - Bank 1 - Sensor 4: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank1Sensor4Voltage) + " V" + " / " + String.format("%.0f", o2Bank1Sensor4Trim) + "%";

                case 0x18: // 24 - Bank 2 - Sensor 1: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank2Sensor1Voltage) + " V" + " / " + String.format("%.0f", o2Bank2Sensor1Trim) + "%";

                case 0x19: // 25 - Bank 2 - Sensor 2: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank2Sensor2Voltage) + " V" + " / " + String.format("%.0f", o2Bank2Sensor2Trim) + "%";

                case 0x1A: // 26 - Bank 2 - Sensor 3: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank2Sensor3Voltage) + " V" + " / " + String.format("%.0f", o2Bank2Sensor3Trim) + "%";

                case 0x1B: // 27 - Bank 2 - Sensor 4: Oxygen sensor voltage, Short term fuel trim
                    return String.format("%.2f", o2Bank2Sensor4Voltage) + " V" + " / " + String.format("%.0f", o2Bank2Sensor4Trim) + "%";

                case 0x1C: // 28 - OBD Standards This Vehicle Conforms To
                    if (obdStandardDesc.containsKey(obdStandard))
                        return (String) obdStandardDesc.get(obdStandard);
                    break;

                // Same pattern as PID 13, with the labels running from B1S1 to B4S2 in bit order.
                case 0x1D: // 29 - O2 Sensors Present (4 banks)
                    if (obdFlags1 != 0) {key.append("B1S1. ");}
                    if (obdFlags2 != 0) {key.append("B1S2. ");}
                    if (obdFlags3 != 0) {key.append("B2S1. ");}
                    if (obdFlags4 != 0) {key.append("B2S2. ");}
                    if (obdFlags5 != 0) {key.append("B3S1. ");}
                    if (obdFlags6 != 0) {key.append("B3S2. ");}
                    if (obdFlags7 != 0) {key.append("B4S1. ");}
                    if (obdFlags8 != 0) {
                        return(key.toString() + "B4S2. ");
                    }
                    break;

                case 0x1E: // 30 - Auxiliary input status
                    // Prints the digit 0 or 1 left by setAuxInputStatus.
                    return String.valueOf(auxInputStatus);
                case 0x1F: // 31 - Run time since engine start
                    return String.format("%.0f", runtimeSinceStart) + " s";
                case 0x20: // 32 - PIDs supported (21-40)
                    return pidsSupported21;

                case 0x21: // 33 - Distance traveled with malfunction indicator lamp (MIL) on
                    return String.format("%.0f", distanceWithMilKm) + " km";

                case 0x22: // 34 - Fuel Rail Pressure (relative to manifold vacuum)
                    return String.format("%.2f", fuelRailPressureRelative) + " psi";

                case 0x23: // 35 - Fuel Rail Guage Pressure (diesel, or gasoline direct injection)
                    return String.format("%.2f", fuelRailPressureAbs) + " psi";

                case 0x24: // 36
                    return String.format("%.2f", lambdaEquivB1S1) + " / " + String.format("%.0f", o2VoltageB1S1Wide) + "V";

                case 0x25: // 37
                    return String.format("%.2f", lambdaEquivB1S2) + " / " + String.format("%.0f", o2VoltageB1S2Wide) + "V";

                case 0x26: // 38
                    return String.format("%.2f", lambdaEquivB1S3) + " / " + String.format("%.0f", o2VoltageB1S3Wide) + "V";

                case 0x27: // 39
                    return String.format("%.2f", lambdaEquivB1S4) + " / " + String.format("%.0f", o2VoltageB1S4Wide) + "V";

                case 0x28: // 40
                    return String.format("%.2f", lambdaEquivB2S1) + " / " + String.format("%.0f", o2VoltageB2S1Wide) + "V";

                case 0x29: // 41
                    return String.format("%.2f", lambdaEquivB2S2) + " / " + String.format("%.0f", o2VoltageB2S2Wide) + "V";

                case 0x2A: // 42
                    return String.format("%.2f", lambdaEquivB2S3) + " / " + String.format("%.0f", o2VoltageB2S3Wide) + "V";

                case 0x2B: // 43
                    return String.format("%.2f", lambdaEquivB2S4) + " / " + String.format("%.0f", o2VoltageB2S4Wide) + "V";

                case 0x2C: // 44
                    return String.format("%.0f", egrCommanded) + "%";

                case 0x2D: // 45
                    return String.format("%.0f", egrError) + "%";

                case 0x2E: // 46
                    return String.format("%.0f", evapPurgeCommanded) + "%";

                case 0x2F: // 47
                    return String.format("%.0f", fuelLevelRaw) + "%";

                case 0x30: // 48
                    return String.format("%.0f", warmupsSinceClear);

                case 0x31: // 49
                    return String.format("%.0f", distanceSinceClearKm) + " km";

                case 0x32: // 50
                    return String.format("%.2f", fuelRailAbsPressure) + " psi";

                case 0x33: // 51
                    return String.format("%.2f", fuelRailGaugePressure) + " psi";

                case 0x34: // 52
                    return String.format("%.2f", commandedEvapPressure) + " / " + String.format("%.0f", evapPressureTrim) + " mA";

                case 0x35: // 53
                    return String.format("%.2f", absEvapPressure) + " / " + String.format("%.0f", evapPressureTrim2) + " mA";

                case 0x36: // 54
                    return String.format("%.2f", commandedEquivB1S1) + " / " + String.format("%.0f", currentB1S1Trim) + " mA";

                case 0x37: // 55
                    return String.format("%.2f", commandedEquivB1S2) + " / " + String.format("%.0f", currentB1S2Trim) + " mA";

                case 0x38: // 56
                    return String.format("%.2f", commandedEquivB2S1) + " / " + String.format("%.0f", currentB2S1Trim) + " mA";

                case 0x39: // 57
                    return String.format("%.2f", commandedEquivB2S2) + " / " + String.format("%.0f", currentB2S2Trim) + " mA";

                case 0x3A: // 58
                    return String.format("%.2f", commandedEquivB3S1) + " / " + String.format("%.0f", currentB3S1Trim) + " mA";

                case 0x3B: // 59
                    return String.format("%.2f", commandedEquivB3S2) + " / " + String.format("%.0f", currentB3S2Trim) + " mA";

                case 0x3C: // 60 - Catalyst Temperature
                    return String.format("%.0f", catalystTempB1S1) + " °C";

                case 0x3D: // 61 - Catalyst Temperature
                    return String.format("%.0f", catalystTempB1S2) + " °C";

                case 0x3E: // 62 - Catalyst Temperature
                    return String.format("%.0f", catalystTempB2S1) + " °C";

                case 0x3F: // 63 - Catalyst Temperature
                    return String.format("%.0f", catalystTempB2S2) + " °C";

                case 0x40: // 64
                    return pidsSupported41;
                case 0x41: // 65
                    key.append("Componentes: ");
                    if (componentSimFlag != 0) {
                        key.append("SIM; ");
                        key.append((componentSimStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append("Combust\u00edvel: ");
                    if (fuelComponentFlag != 0) {
                        key.append("SIM; ");
                        key.append((fuelComponentStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append(": ");
                    if (egrComponentFlag != 0) {
                        key.append("SIM; ");
                        key.append((egrComponentStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    // emissionStandard, bit 7 of byte B, picks between the two label sets used
                    // from here to the end of this case.
                    key.append((emissionStandard == 0)
                            ? "EGR: " : "EGR e VVT: ");
                    if (secondaryAirFlag != 0) {
                        key.append("SIM; ");
                        key.append(
                                (secondaryAirStatusFlag == 0) ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Aquecedor SO2: " : "Filtro PM: ");
                    if (fuelSysComponentFlag != 0) {
                        key.append("SIM; ");
                        key.append(
                                (fuelSysComponentStatus == 0) ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "SO2: " : "Sensor escape: ");
                    if (exhaustSensorFlag != 0) {
                        key.append("SIM; ");
                        key.append((exhaustSensorStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Ar Cond.: " : "- Reservado -: ");
                    if (acComponentFlag != 0) {
                        key.append("SIM; ");
                        key.append(
                                (acComponentStatus == 0) ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Ar Secund\u00e1rio: " : "Press\u00e3o Impulso: ");
                    if (evapComponentFlag != 0) {
                        key.append("SIM; ");
                        key.append(
                                (evapComponentStatus == 0) ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Sistema Evaporativo: " : "- Reservado -: ");
                    if (catalystHeatFlag != 0) {
                        key.append("SIM; ");
                        key.append(
                                (catalystHeatStatus == 0) ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Catalizador aquecido: " : "Monitor NOx/SCR: ");
                    if (noxMonitorFlag != 0) {
                        key.append("SIM; ");
                        key.append((noxMonitorStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    key.append((emissionStandard == 0)
                            ? "Catalisador: " : "Catalisador (NMHC): ");
                    if (catalystFlag != 0) {
                        key.append("SIM; ");
                        key.append((catalystStatus == 0)
                                ? "OK. " : "ocupado. ");
                    } else {key.append("n\u00e3o. ");}
                    break;
                case 0x42: // 66
                    return String.format("%.1f", controlModuleVoltage) + " V";

                case 0x43: // 67
                    return String.format("%.0f", absoluteLoad) + "%";

                case 0x44: // 68
                    return String.format("%.0f", commandedEquivRatio);

                case 0x45: // 69
                    return String.format("%.0f", relativeThrottle) + "%";

                case 0x46: // 70
                    return String.format("%.0f", ambientAirTemp) + " °C";

                case 0x47: // 71
                    return String.format("%.0f", absoluteThrottleB) + "%";

                case 0x48: // 72
                    return String.format("%.0f", absoluteThrottleC) + "%";

                case 0x49: // 73
                    return String.format("%.0f", acceleratorPedalD) + "%";

                case 0x4A: // 74
                    return String.format("%.0f", acceleratorPedalE) + "%";

                case 0x4B: // 75
                    return String.format("%.0f", acceleratorPedalF) + "%";

                case 0x4C: // 76
                    return String.format("%.0f", commandedThrottleActuator) + "%";
                case 0x4D: // 77
                    return String.format("%.0f", timeWithMilMin) + " min.";

                case 0x4E: // 78
                    return String.format("%.0f", timeSinceClearMin) + " min.";

                case 0x4F: // 79
                    return String.format("%.0f", engineOilVoltage) + " / " + String.format("%.0f", engineOilVoltagePed) + " V / " + String.format("%.0f", engineOilAmpere) + " mA / " + String.format("%.2f", engineOilPressurePsi) + " psi";

                case 0x50: // 80
                    return String.format("%.0f", mafRateMax) + " g/s";

                case 0x51: // 81
                    if (fuelTypeDesc.containsKey(fuelTypeCode))
                        return (String) fuelTypeDesc.get(fuelTypeCode);
                    break;

                case 0x52: // 82
                    return String.format("%.0f", ethanolPercent) + "%";

                case 0x53: // 83
                    return String.format("%.2f", evapVaporPressureAbsPsi) + " psi";

                case 0x54: // 84
                    return String.format("%.2f", evapVaporPressurePsi) + " psi";

                case 0x55: // 85
                    return String.format("%.0f", fuelInjectionTimingDeg) + "%";

                case 0x56: // 86
                    return String.format("%.0f", injectionPressureA) + "%";

                case 0x57: // 87
                    return String.format("%.0f", injectionPressureC) + "%";

                case 0x58: // 88
                    return String.format("%.0f", injectionPressureE) + "%";

                case 0x59: // 89
                    return String.format("%.2f", railPressureKpaA) + " psi";

                case 0x5A: // 90
                    return String.format("%.0f", partTrimA) + "%";

                case 0x5B: // 91
                    return String.format("%.0f", partTrimB) + "%";
                case 0x5C: // 92
                    return String.format("%.0f", oilTempC) + " °C";

                case 0x5D: // 93
                    return String.format("%.0f", turboSpeedDegrees) + " °";

                case 0x5E: // 94
                    return String.format("%.0f", fuelRateLph) + " L/h";

                case 0x5F: // 95
                    return String.format("%.0f", engineTorqueRaw);
                case 0x60: // 96
                    return pidsSupported61;
                case 0x61: // 97
                    return String.format("%.0f", engineTorqueKm) + "%";
                case 0x62: // 98
                    return String.format("%.0f", engineTorqueKmL) + "%";
                case 0x63: // 99
                    return String.format("%.0f", engineTorqueNmValue) + " kgfm";
                case 0x80: // 128 - Supported PIDs (81-A0)
                    return pidsSupported81;
                case 0xA0: // 160 - Supported PIDs (A1-C0)
                    return pidsSupportedA1;
                // Any PID without a case gives an empty string.
                default: // No valid PID given
                    return "";
            }
            return key.toString();
        } else if ((modeByte == 0x03) || (modeByte == 0x43)) { // 03
            // Stored Diagnostic Trouble Codes
            return storedDtcs;
        } else if ((modeByte == 0x07) || (modeByte == 0x47)) { // 07
            // Pending DTC's
            return pendingDtcs;
        } else if ((modeByte == 0x0A) || (modeByte == 0x4A)) { // 0A
            // Permanent Diagnostic Trouble Codes
            return permanentDtcs;
        } else if ((modeByte == 0x09) || (modeByte == 0x49)) { // 09
            // Mode 09 returns the VIN whatever PID is passed.
            return vinNumber;
        }
        // Any other mode gives an empty string.
        return "";
    }
    /**
     * Turns the running counters into one Trip row and clears them. It needs an open trip
     * (startTime set) that is not yet closed (stopTime 0). It sets stopTime, which stays set until
     * parseResponse opens the next trip, so repeated calls between trips do nothing.
     */
    public static void saveTrip() {
        if (startTime != 0 && stopTime == 0) {
            stopTime = System.currentTimeMillis();

            // Start and end are stored as text in local time, such as 2000-01-31 08:05:00 for the
            // pattern below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Trip trip = new Trip();
            trip.name = "";
            trip.startTime = dateFormat.format(new Date(startTime));
            trip.endTime = dateFormat.format(new Date(stopTime));
            // Whole seconds: 1,800,500 ms between start and stop gives 1800.
            trip.duration = (stopTime - startTime) / 1000;
            // The odometer fields below divide their metre totals by 1000, so 1234567 m gives
            // 1234 km.
            trip.distance = (long)distanceMetres;
            trip.stoppedTime = (long)idleSecondsTotal;
            // The speed and RPM figures are cut to whole numbers, so 47.9 km/h is stored as 47.
            trip.avgSpeed = (long)averageSpeed;
            trip.maxSpeed = (long)maxSpeed;
            trip.avgRpm = (long)averageRpm;
            trip.maxRpm = (long)maxRpm;
            trip.speedAlerts = speedAlertCount;
            trip.rpmAlerts = rpmAlertCount;
            trip.stopAlerts = stopAlertCount;
            trip.odometerStart = (long)(odometerStart / 1000d);
            trip.odometerEnd = (long)(odometerEnd / 1000d);
            // Engine hours are AppState.secondsMeter / 3600, taken at trip start
            // (hourMeterStart) and at the last check (hourMeterEnd). The cast drops the fraction.
            trip.hourMeterStart = (long)hourMeterStart;
            trip.hourMeterEnd = (long)hourMeterEnd;

            // Reads the field once into a local, and skips the insert when init has not run.
            TripDatabase db = DB;
            if (db != null) {
                db.insertTrip(trip);
            }
            // Reset counters
            odometerStart = 0;
            // Counters are cleared whether or not a row was inserted. AppState.hodometer and
            // AppState.secondsMeter are left alone, so they keep running totals across trips.
            odometerEnd = 0;
            hourMeterStart = 0;
            hourMeterEnd = 0;
            speedAlertCount = 0;
            rpmAlertCount = 0;
            stopAlertCount = 0;
            rpmSampleCount = 0;
            averageRpm = 0;
            maxRpm = 0;
            rpmSum = 0;
            distanceMetres = 0;
            // startTime back at 0 lets the next off-to-on change open a new trip; stopTime stays
            // set until then.
            startTime = 0L;
            lastStepMillis = 0L;
            tripSecondsTotal = 0;
            idleStartMillis = 0L;
            idleSeconds = 0;
            idleSecondsTotal = 0;
            // Clearing both engine states makes the next running reading count as an off-to-on
            // change.
            lastEngineOn = 0;
            lastEngineRunning = 0;
            averageSpeed = 0;
            maxSpeed = 0;
            lastSpeedKmh = 0;
            // With no previous speed time, the next trip's first speed reply adds no distance.
            lastTimestamp1 = 0L;
            lastTimestamp2 = 0L;
        }
    }
    /**
     * Lists the PIDs whose bits are set, reading the four bytes left to right with the top bit of
     * b0 first, as PID start. Example with start 0x01: b0 = 0xBE (10111110) gives "01 03 04 05 06
     * 07 ". Each entry ends with a space. Bit 31 maps to start + 31, which is 0x20 for the first
     * range.
     */
    private static String formatSupportedPids(int start, int b0, int b1, int b2, int b3){
        StringBuilder supportStr;
        String temp;
        // Integer.toBinaryString gives no leading zeros, so each byte is left-padded to eight
        // digits. That keeps every bit at its fixed offset in the 32-character string.
        String varBinary = String.format("%8s", Integer.toBinaryString(b0)).replace(' ', '0');
        temp = String.format("%8s", Integer.toBinaryString(b1)).replace(' ', '0');
        varBinary += temp;
        temp = String.format("%8s", Integer.toBinaryString(b2)).replace(' ', '0');
        varBinary += temp;
        temp = String.format("%8s", Integer.toBinaryString(b3)).replace(' ', '0');
        varBinary += temp;

        supportStr = new StringBuilder();
        for (int iY = 0, len = varBinary.length(); iY < len; iY++) {
            if (varBinary.charAt(iY) == '1') {
                int PIDn = iY + start;
                supportStr.append(String.format("%02X", PIDn) + " ");
            }
        }
        return supportStr.toString();
    }
    private static float kpaToPsi(double kpa){
        // One kPa is about 0.145 psi, so 100 kPa gives about 14.50 psi.
        return (float) (kpa * 0.14503773773020923);
    }
    private static float paToPsi(double pa){
        // The pascal factor is the kPa factor divided by 1000, so 1000 Pa gives about 0.145 psi.
        return (float) (pa * 0.00014503773773020924);
    }
    private static float nmToKgfm(double input){
        // One newton-metre is about 0.102 kgf·m, so 100 N·m gives about 10.20.
        return (float) (input * 0.101972);
    }

}
