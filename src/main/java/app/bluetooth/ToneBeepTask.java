package app.bluetooth;

import android.media.AudioManager;
import android.media.ToneGenerator;

// Reproduce one or several beeps
class ToneBeepTask implements Runnable {

    final BluetoothConnectionThread connection;
    final Integer volume;
    final Integer beepCount;
    final Integer toneType;
    final Integer duration;

    ToneBeepTask(BluetoothConnectionThread connection, Integer volume, Integer beepCount, Integer toneType, Integer duration) {
        this.connection = connection;
        this.volume = volume;
        this.beepCount = beepCount;
        this.toneType = toneType;
        this.duration = duration;
    }

    @Override
    public void run() {
        ToneGenerator toneG = null;
        try {
            toneG = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
            // Sleeping for the tone's duration after each start stops the next beep from cutting
            // it short. For example, 3 beeps of 200 ms take about 600 ms.
            for (int i = 0; i < beepCount; i++) {
                toneG.startTone(toneType, duration);
                if (i < beepCount)
                    Thread.sleep(duration);
            }
        } catch (Exception ignored) {
        } finally {
            // Cleared even when the tone or the sleep fails, so the connection can raise another
            // alert. The generator is released once its last tone has played.
            if (toneG != null)
                toneG.release();
            connection.alerting = false;
        }
    }
}
