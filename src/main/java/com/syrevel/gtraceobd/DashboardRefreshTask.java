/*
 * Runnable that calls the dashboard's refreshInfoBoxes once per run; whoever posts it sets the
 * timing.
 */
package com.syrevel.gtraceobd;

class DashboardRefreshTask implements Runnable {
    final ActivityOBDDashboard dashboard;

    DashboardRefreshTask(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void run() {
        this.dashboard.refreshInfoBoxes();
    }
}
