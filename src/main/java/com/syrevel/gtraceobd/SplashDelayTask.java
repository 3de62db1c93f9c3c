/*
 * Waits out the splash delay in 100 ms sleeps, then calls launchNextScreen; it blocks its thread
 * for the whole wait.
 */
package com.syrevel.gtraceobd;

class SplashDelayTask implements Runnable {
    final ActivitySplash splash;

    SplashDelayTask(final ActivitySplash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        // Realiza um aguardo não persistente
        try {
            int timeLeft = 0;
            // timeLeft counts elapsed ms, so a delay of 250 sleeps at 0, 100 and 200, waiting 300
            // ms; an interrupt ends the wait early but the next screen still launches.
            while (timeLeft < ActivitySplash.splashDelayMs) {
                Thread.sleep(100);
                timeLeft += 100;
            }
        } catch (Exception e) {
        }
        // Tempo acabou, substitui por outra Activity
        this.splash.launchNextScreen();
    }
}
