/*
 * Appends timestamped lines to a per-day log file on the device's primary shared storage. writeLog
 * builds the line and the dated file name and passes them to appendToFile. appendToFile resolves
 * the folder, deletes an oversized file at most once per process, and appends the line. Because
 * writeLog is static and synchronized, all writers are serialized on the class.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    /**
     * Cleared on the first write that finds the day's file already present, so the size check runs
     * at most once per process.
     */
    private static boolean checkSizeOnce = true;

    synchronized public static String writeLog(Context context, char type, String fileName, String content)
    {
        // DD/MM/YYYY (HH:MM:SS)
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy (HH:mm:ss)");
        String format = s.format(new Date());

        content = format+": "+content;

        s = new SimpleDateFormat("yyyy_MM_dd");
        format = s.format(new Date());
        format = "GtraceOBD_"+format+".log";

        // The fileName argument only prefixes the written line. The actual file is the dated name
        // built above, so each calendar day gets its own file.
        return appendToFile(context, fileName + " " + content, "/data/com.example.gtraceobd", format);
    }

    @SuppressLint("NewApi")
    private static String appendToFile(Context context, String message, String folderPath, String fileName) {
        FileWriter fileWriter;
        File file = null;
        String filePath = fileName;

        boolean externalStorageAvailable = false;
        boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state)) {
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            // something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }

        int currentApiVersion = Build.VERSION.SDK_INT;

        try {
            // From API 30 the primary storage volume's directory is used when a context is
            // available; otherwise the external storage directory is used.
            if (currentApiVersion >= 30 && context != null) {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume volume = sm.getPrimaryStorageVolume();

                file = new File(volume.getDirectory(), folderPath);
            } else {
                file = new File(Environment.getExternalStorageDirectory(), folderPath);
            }

            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            // Any failure resolving or creating the folder skips writing, and the bare file name
            // is returned instead of a full path.
            file = null;
        }

        if (file != null) {
            try {
                file.setExecutable(true);
                file.setReadable(true);
                file.setWritable(true);

                File txtFile = new File(file.getAbsolutePath() + "/" + fileName);
                txtFile.setExecutable(true);
                txtFile.setReadable(true);
                txtFile.setWritable(true);
                filePath = txtFile.getPath();
                if (checkSizeOnce && txtFile.exists()) {
                    checkSizeOnce = false;

                    // Size is compared in whole kilobytes: 1,049,600 bytes is 1025 KB and is
                    // deleted, while 1,048,576 bytes is exactly 1024 KB and is kept.
                    long szFile = txtFile.length() / 1024;
                    if (szFile > 1024) {
                        Log.d("MyLogger", "DELETING FILE " + filePath);
                        txtFile.delete();
                    }
                }

                // The writer opens in append mode and each message is preceded by a newline, so a
                // new file begins with an empty line.
                fileWriter = new FileWriter(txtFile, true);

                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.newLine();
                    bufferedWriter.write(message);
                    bufferedWriter.flush();
                }
            } catch (Exception e) {

            }
        }

        return filePath;
    }
}
