/*
 * Custom Glide target that both bounds and receives the decode: Glide asks getSize, then passes
 * the bitmap to onResourceReady, which always caches it. The view shows it only if its tag still
 * equals the asset, so a reassigned view ignores an earlier asset's result.
 */
package com.mivorio.dev570801.app606718;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Decodes a photo asset through Glide, at most at the view's size (or within BitmapLimits when the
 * view has no fixed size), and stores it in the ImageCache. The view shows it only while its tag
 * still names that asset.
 */
public class PhotoLoadTask extends BaseTarget<Bitmap> {
    private final ImageView view;
    private final String asset;

    public PhotoLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
    }

    /**
     * Starts the decoding; the result arrives on the main thread.
     */
    public void execute() {
        // Uses the application context, so the request follows the app's lifecycle, not the view's
        // activity.
        Glide.with(view.getContext().getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + asset)).asBitmap().atMost().into(this);
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only positive sizes count: MATCH_PARENT (-1) or WRAP_CONTENT (-2) fall back, so a 200 x
        // 150 view asks for 200 x 150, a wrap_content one 2048 x 2048 by default.
        boolean sized = params != null && params.width > 0 && params.height > 0;
        callback.onSizeReady(sized ? params.width : BitmapLimits.maxWidth, sized ? params.height : BitmapLimits.maxHeight);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        ImageCache.getInstance(view.getContext()).put(asset, drawable);
        if (asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view filled; a later result for this asset no longer
            // replaces the drawable.
            view.setTag(null);
        }
    }
}
