/*
 * The refresh thread posts this on its first pass when the status is already connected, and it
 * slides the data-usage panel up into view.
 */
package com.talbelor.cvpn;

class DataPanelSlideRunnable implements Runnable {

    final StatusRefreshThread statusRefreshThread;

    DataPanelSlideRunnable(StatusRefreshThread statusRefreshThread) {
        this.statusRefreshThread = statusRefreshThread;
    }
    @Override
    public void run() {
        statusRefreshThread.mainActivity.startAnimation(statusRefreshThread.mainActivity, R.id.ll_main_data, R.anim.slide_up_800, true);
    }
}
