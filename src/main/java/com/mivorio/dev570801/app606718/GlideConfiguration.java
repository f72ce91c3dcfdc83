/*
 * A Glide module that asks Glide to decode images in ARGB_8888 and registers no extra components.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decode images in full ARGB_8888 quality
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
      }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
