/*
 * Runnable that refreshes the trip views, skipping that run whenever the trip screen's updating
 * flag is set.
 */
package com.syrevel.gtraceobd;

class TripPendingTask implements Runnable {
    final ActivityTrip trip;

    TripPendingTask(final ActivityTrip trip) {
        this.trip = trip;
    }

    @Override
    public void run() {
        // Atualiza interface
        if (this.trip.updating == false)
            this.trip.refreshViews();
    }
}
