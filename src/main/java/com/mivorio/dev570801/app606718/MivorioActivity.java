/*
 * Template for screens: subclasses answer the abstract questions (content view, toolbar, parent,
 * detail) and onCreate and the Up handler act on the answers. Both the Up arrow and its handling
 * go through getParentClassName, so they always agree.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: inflates the screen's content view, sets up the action bar (title,
 * visibility, Up to the parent activity) and applies the detail style overrides.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a named feature is on for this device. "material" is on from API 21.
     */
    public static class FeatureChecker {
        public boolean isEnabled(Context context, String feature) {
            // Any other feature name is off on every device.
            return "material".equals(feature) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Forced so the override's values replace the theme's, and done before super.onCreate
            // and setContentView so every view inflated afterwards resolves them.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            // The Up arrow shows exactly when onOptionsItemSelected would handle it.
            actionBar.setDisplayHomeAsUpEnabled(getParentClassName() != null);
        }
    }

    /**
     * The first parent named by getParentClassNamesArray, or null when Up is not offered: the
     * parent is not reachable, or this activity is itself the parent.
     */
    private String getParentClassName() {
        String[] parents = getParentClassNamesArray();
        // Example: parents {"a.Main"} seen from a.Main gives null, so Up never relaunches the same
        // screen; from a.Detail it gives a.Main.
        if (!isParentReachable() || parents == null || parents.length == 0
                || Arrays.asList(parents).contains(getClass().getName())) {
            return null;
        }
        return parents[0];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = getParentClassName();
        if (item.getItemId() == android.R.id.home && parent != null) {
            // CLEAR_TOP brings an existing parent in the task forward and removes the activities
            // above it; finish() then drops this screen even when no such instance exists.
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // No-op on screens without an action bar.
            actionBar.setTitle(resId);
        }
    }

    /**
     * The style applied over the theme of detail activities.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when a banner ad is to be loaded late.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Inflates the screen's content view.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
