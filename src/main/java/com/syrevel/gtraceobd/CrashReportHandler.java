/*
 * Records an uncaught exception to the app's log file, then lets normal crash handling go on. The
 * handler is built with the previously installed default handler. It formats one text report
 * holding a timestamp, the exception and its stack, its direct cause, and device and firmware
 * fields. It writes the report through FileLogger and then passes the same thread and exception to
 * that saved handler.
 */
package com.syrevel.gtraceobd;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.bluetooth.FileLogger;

class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    final ActivitySplash splash;
    /**
     * The handler in place before this one; it is called unconditionally at the end, so it must
     * not be null.
     */
    final Thread.UncaughtExceptionHandler defaultHandler;

    CrashReportHandler(final ActivitySplash splash, final Thread.UncaughtExceptionHandler _handler) {
        this.splash         = splash;
        this.defaultHandler = _handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String logContent;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // Obtem o stack trace completo da exceção
        StackTraceElement[] arr = ex.getStackTrace();
        logContent  = sdf.format(new Date()) + "\n";
        logContent += "Error: " + ex.toString() + "\n";
        logContent += "--------- Stack trace ---------\n";
        for (StackTraceElement anArr : arr)
            logContent += "    " + anArr.toString() + "\n";
        logContent += "------------ Cause ------------\n";

        // Verifica se há causa (inner exception)
        Throwable cause = ex.getCause();
        // Only the direct cause is written, not a cause of the cause; the Cause header above
        // appears even when there is none.
        if (cause != null) {
            logContent += cause.toString() + "\n";
            arr = cause.getStackTrace();
            for (StackTraceElement anArr : arr) {
                logContent += "    " + anArr.toString() + "\n";
            }
        }

        // Obtem dados relevantes do equipamento (device)
        logContent += "------------ Device -----------\n";
        logContent += "Brand: " + Build.BRAND + "\n";
        logContent += "Device: " + Build.DEVICE + "\n";
        logContent += "Model: " + Build.MODEL + "\n";
        logContent += "Id: " + Build.ID + "\n";
        logContent += "Product: " + Build.PRODUCT + "\n";
        logContent += "----------- Firmware ----------\n";
        logContent += "SDK: " + Build.VERSION.SDK + "\n";
        logContent += "Release: " + Build.VERSION.RELEASE + "\n";
        logContent += "Incremental: " + Build.VERSION.INCREMENTAL + "\n";
        logContent += "================================\n";

        // The log is written before delegating because the default handler usually ends the
        // process, after which nothing more runs.
        FileLogger.writeLog(this.splash.appContext, 'F', "FATAL", logContent);
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
