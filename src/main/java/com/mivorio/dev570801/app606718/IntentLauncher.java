/*
 * Defers an activity start behind the interstitial: the activity and intent are captured in a
 * Runnable that starts the activity only when the interstitial runs it.
 */
package com.mivorio.dev570801.app606718;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities through the app's interstitial, which runs the start when its ad timing allows.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        AdLoader.getInterstitial().showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
