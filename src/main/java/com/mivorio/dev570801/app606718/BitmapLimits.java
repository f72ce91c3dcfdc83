/*
 * Mutable static fields shared app-wide; PhotoLoadTask uses them as the decode bound for unsized
 * views.
 */
package com.mivorio.dev570801.app606718;

/**
 * The largest bitmap a hardware-accelerated canvas draws, recorded by MaxTextureSizeLinearLayout.
 * Until then, 2048 x 2048, which every such canvas supports.
 */
public final class BitmapLimits {
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;

    private BitmapLimits() {
    }
}
