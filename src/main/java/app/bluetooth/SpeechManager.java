/*
 * Static wrapper around one shared TextToSpeech engine. speak plays text directly once the engine
 * is ready; otherwise it builds a new engine whose TtsInitListener sets the language, marks the
 * engine ready and then speaks the pending text. setContext should come first, because engine
 * construction uses the stored context.
 */
package app.bluetooth;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.Locale;

public class SpeechManager {
    /**
     * Shared with SpeakTask and TtsInitListener, which read and set these fields directly.
     */
    static TextToSpeech tts;
    static boolean ready = false;
    static Locale brazilLocale = new Locale("pt", "br");
    static Locale portugueseLocale = new Locale("pt");
    private static Context appContext = null;
    public static boolean contextSet = false;

    public static void initAndSpeak(String text) {
        // When not ready, a new engine is built, and the text waits in the init listener until
        // initialization completes. An engine still initializing is shut down first.
        if (!ready || tts == null) {
            shutdown();
            try {
                // If construction throws, tts stays null and ready stays false, so the next speak
                // call tries again.
                tts = new TextToSpeech(appContext, new TtsInitListener(text));
            } catch (Exception ignored) { }
        }
    }

    public static void setContext(Context context) {
        contextSet = true;
        appContext = context;
    }

    /**
     * Errors from stopping are swallowed. The reference and the flag are cleared in any case, and
     * ready is cleared even when there was no engine.
     */
    public static void shutdown() {
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (Exception ignored) {
            } finally {
                tts = null;
                ready = false;
            }
        }
        ready = false;
    }

    public static void speak(String text) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            if (ready && tts != null) {
                // A new thread is started for each utterance, so this call does not block on the
                // engine.
                Thread thread = new Thread(new SpeakTask(text));
                thread.start();
            } else {
                initAndSpeak(text);
            }
        }
    }
}
