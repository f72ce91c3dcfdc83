/*
 * ViewPager with one public listener field that the pager itself never reads or clears.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * A page change callback that the viewer drops once a page is selected.
     */
    public OnPageChangeListener pageChangeCallback;

    /**
     * The attribute-set constructor lets layouts inflate it.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
