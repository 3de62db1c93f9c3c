package com.syrevel.gtraceobd;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Job que reproduz o alerta sonoro repetitivamente.
 *
 * Os parâmetros definem volume, quantidade de vezes, tom e duração.
 */
class TonePlayerTask implements Runnable {
    private final ActivitySettings activitySettings;
    private final Integer volume;
    private final Integer repeatCount;
    private final Integer toneId;
    private final Integer duration;

    /**
     * Cria a tarefa com todos os parâmetros do beep.
     */
    TonePlayerTask(ActivitySettings activitySettings, Integer volume, Integer repeatCount, Integer toneId, Integer duration) {
        this.activitySettings = activitySettings;
        this.volume = volume;
        this.repeatCount = repeatCount;
        this.toneId = toneId;
        this.duration = duration;
    }

    /**
     * Invoca o ToneGenerator e aguarda o tempo necessário entre repetições.
     */
    @Override
    public void run() {
        // Any failure, including creating the ToneGenerator, unboxing a null parameter or an
        // interrupt, ends the sequence silently. The generator is released either way.
        ToneGenerator toneG = null;
        try{
            // Plays on the alarm stream. The volume is a percentage, 0 to 100, of that stream's
            // level.
            toneG = new ToneGenerator(AudioManager.STREAM_ALARM, this.volume);
            for (int i = 0; i < this.repeatCount; i++) {
                toneG.startTone(this.toneId, this.duration);
                if (i < this.repeatCount) {
                    // Sleeping one duration per tone keeps the tones from overlapping. This blocks
                    // the calling thread for repeatCount * duration ms, for example 3 * 200 = 600
                    // ms.
                    Thread.sleep(this.duration);
                }
            }
        } catch (Exception e){
            // Do nothing
        } finally {
            if (toneG != null)
                toneG.release();
        }
    }

}
