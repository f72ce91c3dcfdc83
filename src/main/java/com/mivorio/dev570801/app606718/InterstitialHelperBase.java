/*
 * Base for interstitial ad helpers. showAd stores an action and runs it at the point getAdState
 * picks: at once, when the ad shows, or when the ad closes, with or without also running it on
 * failure. It then reports the interstitial as done to AdLoader. Subclasses supply readiness and
 * loading and call onAdClosed or onAdFailed. The class also holds static audio-playback state that
 * a broadcast receiver updates.
 */
package com.mivorio.dev570801.app606718;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

	boolean adLoadedFlag = true;
	
	protected void onAdSetup() {
		
	}

	private Runnable pendingAction;

	/**
	 * The action is cleared after it runs, so it runs at most once for each showAd call even if
	 * more callbacks follow.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean isAdReady();

	protected abstract boolean canShowAdFrom(Activity activityToEnter);

	protected abstract boolean canShowAd();

	protected abstract void loadAd();

	protected abstract int getAdState();

	protected abstract boolean isLoading();

	public final boolean showAd(Runnable action) {

		pendingAction = action;

		if (getAdState() == ActionTiming.IMMEDIATE) {
			runPendingAction();
			AdLoader.onInterstitialDone();
		}

		boolean willShowAd = canShowAd();

		// When no ad will show, the action runs now so the caller is not left waiting; the ON_SHOW
		// timing also runs it here.
		if (!willShowAd || getAdState() == ActionTiming.ON_SHOW) {
			runPendingAction();
			AdLoader.onInterstitialDone();
		}
		return willShowAd;

	}

	protected final void onAdClosed() {
		if (getAdState() == ActionTiming.ON_CLOSE
				|| getAdState() == ActionTiming.ON_CLOSE_OR_FAIL) {
			runPendingAction();
		}

		AdLoader.onInterstitialDone();
	}

	protected final void onAdFailed() {
		if (getAdState() == ActionTiming.ON_CLOSE_OR_FAIL) {
			runPendingAction();
		}

		AdLoader.onInterstitialDone();
		
	}
	
	static boolean audioPlaybackActive = false;
	
	static AudioItem pendingAudioItem = null;
	
	public static class AudioServiceReceiver extends BroadcastReceiver {
		 
		 
		 @Override
		 public void onReceive(Context c, Intent intent) {
		  if (intent != null) {   
		   if ("".equals(intent.getAction())) {
		    String currentState = intent.getStringExtra("");
		    // Only the Paused state does anything: if playback was marked active, the intent's
		    // parcelable item is kept in pendingAudioItem and the flag is cleared. Every other
		    // state is ignored.
		    switch (AudioService.State.valueOf(currentState)) {

		     case Paused:
		      if (audioPlaybackActive) {
		       pendingAudioItem = intent.getParcelableExtra("");
		       audioPlaybackActive = false;
		      }
		      break;

		     case Preparing:

		     case Playing:

		     case Stopped:

		     default:

		      break;
		    }
		   }
		  }
		 }

		}

    static AudioServiceReceiver audioServiceReceiver = null;

	
	static Context appContext;
}
