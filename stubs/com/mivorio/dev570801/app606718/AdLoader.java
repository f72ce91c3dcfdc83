/*
 * Stand-in for the app's ad service, which is not rebuilt here: there is no ad network behind it.
 * Banner requests get no fill, so their slots stay empty, and the interstitial is never ready, so
 * an action handed to it runs at once.
 */
package com.mivorio.dev570801.app606718;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev570801.app606718.ads.AdSlot;

public final class AdLoader {
    private static final InterstitialHelperBase INTERSTITIAL = new InterstitialHelperBase() {
        @Override
        protected boolean isAdReady() {
            return false;
        }

        @Override
        protected boolean canShowAdFrom(Activity activityToEnter) {
            return false;
        }

        @Override
        protected boolean canShowAd() {
            return false;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected int getAdState() {
            return ActionTiming.ON_CLOSE_OR_FAIL;
        }

        @Override
        protected boolean isLoading() {
            return false;
        }
    };

    private AdLoader() {
    }

    /**
     * Requests a banner for the screen's content slot: no fill, the slot stays empty.
     */
    public static void load(Activity activity, LinearLayout target) {
        loadBannerAd(activity, target, AdSlot.CONTENT);
    }

    public static void loadBannerAd(Activity activity, LinearLayout target, AdSlot slot) {
    }

    public static InterstitialHelperBase getInterstitial() {
        return INTERSTITIAL;
    }

    public static void onInterstitialDone() {
    }
}
