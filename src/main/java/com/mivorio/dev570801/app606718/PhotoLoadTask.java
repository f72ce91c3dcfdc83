package com.mivorio.dev570801.app606718;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Decodes a photo asset through Glide, at most at the view's size (or within BitmapLimits when the
 * view has no fixed size), and stores it in the ImageCache. The view shows it only while its tag
 * still names that asset.
 */
public class PhotoLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String asset;
    private final int width;
    private final int height;

    public PhotoLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        boolean sized = params != null && params.width > 0 && params.height > 0;
        width = sized ? params.width : BitmapLimits.maxWidth;
        height = sized ? params.height : BitmapLimits.maxHeight;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            Bitmap bitmap = Glide.with(view.getContext().getApplicationContext())
                    .load(Uri.parse("file:///android_asset/" + asset)).asBitmap().atMost()
                    .into(width, height).get();
            return new BitmapDrawable(view.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        ImageCache.getInstance(view.getContext()).put(asset, drawable);
        if (asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
