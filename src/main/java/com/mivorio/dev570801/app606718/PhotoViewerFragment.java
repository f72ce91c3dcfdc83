/*
 * Each page keeps its asset, title, caption and starting caption state in its arguments, so they
 * survive recreation, while the ImageCache is passed in directly and fetched again when missing.
 * onCreateView shows a cached photo at once or lets a PhotoLoadTask fill the view later, matched
 * by the view's tag.
 */
package com.mivorio.dev570801.app606718;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET = "asset";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_SHOWN = "captionsShown";

    private ImageCache cache;
    private boolean captionsShown;
    private TextView title;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String asset, String title, String caption,
                                                  boolean captionsShown, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET, asset);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        // Kept in a field, not the Bundle, so a page the system recreates from its arguments has
        // none.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the value given to newInstance: later toggles change the field, not the arguments.
        captionsShown = getArguments().getBoolean(ARG_CAPTIONS_SHOWN);
        if (cache == null) {
            // A page restored after recreation was not handed a cache.
            cache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        String asset = getArguments().getString(ARG_ASSET);
        ImageView photo = view.findViewById(R.id.photo);
        // Tagged before the lookup because a miss starts the load there, and PhotoLoadTask shows
        // its result only while the tag still names this asset.
        photo.setTag(asset);
        BitmapDrawable cached = cache.get(asset, new PhotoLoadTask(photo, asset));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // A hit clears the tag, as a finished load does, so a filled view carries no pending
            // asset.
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        title = view.findViewById(R.id.title);
        title.setText(getArguments().getString(ARG_TITLE));
        caption = view.findViewById(R.id.caption);
        caption.setText(getArguments().getString(ARG_CAPTION));
        // No fade: a page opens already in its caption state.
        setCaptionsShown(captionsShown, false);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set.
     */
    public void setCaptionsShown(boolean shown, boolean animate) {
        captionsShown = shown;
        for (View view : new View[]{title, caption}) {
            // Skips null views (before onCreateView) and views already in the wanted state, so
            // repeated calls never rerun the fade; the field still records the choice.
            if (view != null && view.getVisibility() != (shown ? View.VISIBLE : View.GONE)) {
                if (animate) {
                    // Showing fades 0 to 1, hiding 1 to 0; visibility changes at once and the
                    // animation only draws the fade.
                    AlphaAnimation fade = new AlphaAnimation(shown ? 0f : 1f, shown ? 1f : 0f);
                    fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                    view.startAnimation(fade);
                }
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
