/*
 * Posted by MainActivity.updateState one second after the CONNECTED state, it fades the Lottie
 * view in and replaces the running animation with the loginvpn one.
 */
package com.talbelor.cvpn;

class ConnectedAnimationRunnable implements Runnable {

    final MainActivity mainActivity;

    ConnectedAnimationRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void run() {
        mainActivity.startAnimation(mainActivity, R.id.la_animation, R.anim.fade_in_1000, true);
        mainActivity.la_animation.cancelAnimation();
        mainActivity.la_animation.setAnimation(R.raw.loginvpn);
        mainActivity.la_animation.playAnimation();
    }
}
