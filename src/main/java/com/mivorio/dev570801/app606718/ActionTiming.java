/*
 * Int codes 0 to 3 for when a pending action runs: at once, on show, on close, or on close or
 * fail.
 */
package com.mivorio.dev570801.app606718;

/**
 * When InterstitialHelperBase runs its pending action.
 */
public final class ActionTiming {
    public static final int IMMEDIATE = 0;
    public static final int ON_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_CLOSE_OR_FAIL = 3;

    private ActionTiming() {
    }
}
