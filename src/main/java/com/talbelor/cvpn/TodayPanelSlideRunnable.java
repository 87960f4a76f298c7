/*
 * The refresh thread posts this on its first pass when not connected, and it makes the today panel
 * visible and slides it up.
 */
package com.talbelor.cvpn;

class TodayPanelSlideRunnable implements Runnable {

    final StatusRefreshThread statusRefreshThread;

    TodayPanelSlideRunnable(StatusRefreshThread statusRefreshThread) {
        this.statusRefreshThread = statusRefreshThread;
    }
    @Override
    public void run() {
        statusRefreshThread.mainActivity.startAnimation(statusRefreshThread.mainActivity, R.id.ll_main_today, R.anim.slide_up_800, true);
    }
}
