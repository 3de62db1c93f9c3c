/*
 * Queues its text on the shared SpeechManager engine after any speech already queued;
 * SpeechManager.speak runs it on a new thread.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.UUID;

class SpeakTask implements Runnable {
    final String text;

    SpeakTask(String text) {
        this.text = text;
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        try {
            // From API 21 the overload that takes an utterance id is used, with a fresh random id
            // each time; older devices use the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String utteranceId = UUID.randomUUID().toString();
                SpeechManager.tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
            } else {
                SpeechManager.tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        } catch (Exception e) {
            // Any failure, including a null engine, shuts the shared engine down, so the next
            // speak call rebuilds it.
            SpeechManager.shutdown();
        }
    }
}
