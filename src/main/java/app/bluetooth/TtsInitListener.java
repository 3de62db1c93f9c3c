/*
 * Init callback for a newly built TextToSpeech engine. On success it picks Brazilian Portuguese,
 * or failing that plain Portuguese, marks SpeechManager ready unless language data is missing or
 * unsupported, and then speaks the text it was given. On error it shuts the engine down.
 */
package app.bluetooth;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final String text;

    TtsInitListener(String text) {
        this.text = text;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The Brazilian locale is tried first; any of the three available results sets it.
            int result = SpeechManager.tts.isLanguageAvailable(SpeechManager.brazilLocale);
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                // The fallback query's result replaces the first one, so the readiness check below
                // judges the plain Portuguese result.
                result = SpeechManager.tts.isLanguageAvailable(SpeechManager.portugueseLocale);
                if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                    SpeechManager.tts.setLanguage(SpeechManager.portugueseLocale);
                }
            } else {
                SpeechManager.tts.setLanguage(SpeechManager.brazilLocale);
            }
            // A result of missing data or not supported leaves ready false, so a later speak call
            // builds a new engine.
            if ((result != TextToSpeech.LANG_MISSING_DATA) && (result != TextToSpeech.LANG_NOT_SUPPORTED)) {
                SpeechManager.ready = true;
                if (!TextUtils.isEmpty(text)) {
                    // speak now sees ready and a non-null engine, so it starts a SpeakTask thread
                    // rather than building another engine.
                    SpeechManager.speak(text);
                }
            }
        } else if (status == TextToSpeech.ERROR) {
            SpeechManager.shutdown();
        }
    }
}
