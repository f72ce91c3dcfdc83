/*
 * Checks that InterstitialHelperBase runs the action passed to showAd exactly once, at the moment
 * the ad's timing names, and that its audio receiver leaves the shared static audio state alone
 * for broadcasts other than a pause during playback. The nested Interstitial fixes both the timing
 * and the answer to every readiness check. runs() drives showAd and then a scripted series of
 * close and fail events, and reads the counter after each step.
 */
package com.mivorio.dev570801.app606718;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An interstitial whose timing and readiness the test sets. */
    static class Interstitial extends InterstitialHelperBase {
        /**
         * Returned as getAdState, so it picks which ActionTiming rule showAd and the later events
         * follow.
         */
        final int timing;
        /**
         * Answers all three readiness checks at once, so the ad either can show in every respect
         * or in none.
         */
        final boolean shows;

        Interstitial(int timing, boolean shows) {
            this.timing = timing;
            this.shows = shows;
        }

        @Override
        protected boolean isAdReady() {
            return shows;
        }

        @Override
        protected boolean canShowAdFrom(Activity activityToEnter) {
            return shows;
        }

        @Override
        protected boolean canShowAd() {
            return shows;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected int getAdState() {
            return timing;
        }

        @Override
        protected boolean isLoading() {
            return false;
        }
    }

    static class Counter implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    /** Runs showAd, then the given ad events, and returns how often the action ran after each step. */
    static String runs(Interstitial ad, String events) {
        Counter action = new Counter();
        StringBuilder seen = new StringBuilder();
        // showAd must report whether the ad was shown, which here is exactly the shows flag.
        assertEquals(ad.shows, ad.showAd(action));
        // The first digit is the count straight after showAd, before any event has been fed in.
        seen.append(action.runs);
        for (char event : events.toCharArray()) {
            // 'c' stands for a close; any other character stands for a failure.
            if (event == 'c') {
                ad.onAdClosed();
            } else {
                ad.onAdFailed();
            }
            // One digit per step, so "0011" means none after showAd, none after a fail, one after
            // a close, and still one after a second close.
            seen.append(action.runs);
        }
        return seen.toString();
    }

    @Test
    public void actionRunsOnceWhenItsTimingSays() {
        // IMMEDIATE and ON_SHOW both run the action inside showAd, and a later close or fail must
        // not run it again.
        assertEquals("111", runs(new Interstitial(ActionTiming.IMMEDIATE, true), "cf"));
        assertEquals("111", runs(new Interstitial(ActionTiming.ON_SHOW, true), "cf"));
        assertEquals("0011", runs(new Interstitial(ActionTiming.ON_CLOSE, true), "fcc"));
        // With ON_CLOSE_OR_FAIL the first fail runs the action, and the close that follows does
        // not repeat it.
        assertEquals("011", runs(new Interstitial(ActionTiming.ON_CLOSE_OR_FAIL, true), "fc"));
        // An ad that cannot show runs the action at once, even when its timing says to wait for
        // the close.
        assertEquals("111", runs(new Interstitial(ActionTiming.ON_CLOSE, false), "cf"));
    }

    @Test
    public void audioReceiverLeavesStatesOtherThanAPauseDuringPlaybackAlone() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // These fields are static and shared with every other test, so they are reset before the
        // receiver is exercised.
        InterstitialHelperBase.pendingAudioItem = null;
        InterstitialHelperBase.audioPlaybackActive = false;
        // A pause while nothing is playing is not a pause during playback, so nothing may become
        // pending.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", AudioService.State.Paused.name()));
        assertNull(InterstitialHelperBase.pendingAudioItem);

        // During playback a Playing state must neither clear the flag nor queue an item.
        InterstitialHelperBase.audioPlaybackActive = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", AudioService.State.Playing.name()));
        assertTrue(InterstitialHelperBase.audioPlaybackActive);
        assertNull(InterstitialHelperBase.pendingAudioItem);
    }
}
