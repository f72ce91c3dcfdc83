/*
 * Robolectric tests of the photo gallery grid: thumbnails, spacing, taps, long presses, wallpaper
 * copies with the storage permission flow, the chooser and picker fallbacks, and adapter release
 * on destroy. Static helpers drive the grid as a user would: cell finds a laid-out item,
 * contextMenu builds what a long press shows, and choose selects an item by group through
 * onContextItemSelected. Glide loads finish on the main looper, so tests that need decoded images
 * idle it with idleUntil, and resetGlide tears Glide down after each test so the next one starts
 * without leftover requests.
 */
package com.mivorio.dev570801.app606718;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the photos; share URIs and asset reads both append file names to it.
     */
    static final String PHOTOS = "Gallery89095/gallery_606718_570801_89095/";

    /** Idles the main looper, where Glide completes its loads, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 s, leaving Glide's worker
        // threads time to decode; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static byte[] asset(Activity activity, String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** The context menu a long press on the view builds. */
    static ContextMenuBuilder contextMenu(View view) {
        // createContextMenu runs the view's context menu listener, so no real long press is
        // needed.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem item(ContextMenuBuilder menu, int group) {
        // The first item in the group wins; null when the group has none.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static View cell(Gallery89095 activity, int position) {
        // Throws NullPointerException for a position that is not laid out, since
        // findViewHolderForAdapterPosition then gives null.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the cell and picks the menu item of the group: 1 wallpaper, 3 share. */
    static void choose(Gallery89095 activity, int position, int group) {
        activity.onContextItemSelected(item(contextMenu(cell(activity, position)), group));
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so work the click posts has run before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File wallpaperCopy(String name) {
        // Copies land in this folder under public Pictures, e.g. wallpaper.jpg and then
        // wallpaper1.jpg.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Lonely Girl Wallpaper"), name);
    }

    /** Gives the activity resources whose photo list has an empty entry, as an empty item reads, at the position. */
    static void blankPhotoEntry(AppCompatActivity activity, final int position) {
        final Resources real = activity.getResources();
        // Replaces AppCompatActivity's private resources field, so the activity's later
        // getResources calls see the edited array; other arrays pass through unchanged.
        ReflectionHelpers.setField(AppCompatActivity.class, activity, "mResources",
                new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] entries = real.getStringArray(id);
                        if (id == R.array.Gallery89095_photo_files) {
                            entries[position] = new String();
                        }
                        return entries;
                    }
                });
    }

    @After
    public void resetGlide() throws Exception {
        // tearDown is private, hence reflection; it drops the Glide singleton so the next test
        // builds a new one.
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The application's RequestManager keeps the Glide it was made with, and that Glide's loads that a
        // looper reset left unfinished.
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
    }

    @Test
    public void launchShowsOneDecodedThumbnailPerPhoto() throws Exception {
        final Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        assertEquals("Photo Gallery", activity.getSupportActionBar().getTitle());
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Four photos in the list, so four cells.
        assertEquals(4, recycler.getAdapter().getItemCount());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < 4; i++) {
                    RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
                    // Waits until every position has a holder and a drawable, not just the first.
                    if (holder == null || ((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Decoded from the thumbnail (160 x 120), at most at the cell's size.
        ImageView thumbnail = (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
        int size = thumbnail.getLayoutParams().width;
        // The decode was bounded by the cell, so its width is at most the smaller of the cell
        // width and 160; the tag is cleared once the view is filled.
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() <= Math.min(size, 160));
        assertNull(thumbnail.getTag());
        // 4 dp between cells (density 1 here).
        RecyclerView.LayoutManager grid = recycler.getLayoutManager();
        // Right offset of cell 0 plus left offset of cell 1: 2 + 2 = 4 px.
        assertEquals(4, grid.getRightDecorationWidth(cell(activity, 0)) + grid.getLeftDecorationWidth(cell(activity, 1)));
    }

    @Test
    public void tapStartsViewerAtTappedPosition() {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        // Two positions, so an extra left over from one tap cannot pass for the other.
        for (int position : new int[]{1, 3}) {
            cell(activity, position).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Gallery89095_Content.class.getName(), started.getComponent().getClassName());
            // Default -1, so a missing extra fails the check.
            assertEquals(position, started.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        ContextMenuBuilder menu = contextMenu(cell(activity, 2));
        // A header and two entries; the group id picks the action and the item id carries the
        // adapter position, 2 here.
        assertEquals("Photo", menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", item(menu, 1).getTitle());
        assertEquals(2, item(menu, 1).getItemId());
        assertEquals("Share", item(menu, 3).getTitle());
        assertEquals(2, item(menu, 3).getItemId());
    }

    @Test
    public void wallpaperIsCopiedWithoutOverwritingAndOfferedToChooser() throws Exception {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        // Granted up front, so choose copies at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        choose(activity, 0, 1);
        // The second copy gets suffix 1 rather than replacing the first: red.jpg from position 0,
        // blue.jpg from position 2.
        choose(activity, 2, 1);

        assertArrayEquals(asset(activity, PHOTOS + "red.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        assertArrayEquals(asset(activity, PHOTOS + "blue.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper1.jpg").toPath()));
        // The first broadcast is the media scan of the first copy.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(wallpaperCopy("wallpaper.jpg").getPath(), scan.getData().getPath());
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // Each chooser wraps ACTION_ATTACH_DATA for a MediaStore images row, not the file
            // path.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        }
        // The second MediaStore insert records the second copy's path.
        assertEquals(wallpaperCopy("wallpaper1.jpg").getPath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndGoesOnOnlyWhenGranted() throws Exception {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        choose(activity, 1, 1);
        // Request code 2 ties the later result to this wallpaper request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // A denial and an empty result, as from a cancelled request, both leave nothing started
        // and no file copied.
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, storage, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());

        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant resumes the pending wallpaper for position 1, green.jpg.
        assertArrayEquals(asset(activity, PHOTOS + "green.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // After a denial the user is told why first; only the dialog's positive button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // A new activity, so its last requested permission starts null.
        Gallery89095 second = Robolectric.setupActivity(Gallery89095.class);
        choose(second, 3, 1);
        assertNull(shadowOf(second).getLastRequestedPermission());
        // The negative button closes the rationale without a request.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(second).getLastRequestedPermission());
        choose(second, 3, 1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutChooserThePickerOpensElseTheWallpaperIsSetAndToastedOnce() {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes starting an unresolvable intent throw, so the chooser cannot
        // start and the fallback runs.
        shadowOf(activity.getApplication()).checkActivities(true);

        choose(activity, 0, 1);
        // With no picker resolvable either, the wallpaper is set straight through
        // WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast until the system reports the change.
        assertEquals(0, ShadowToast.shownToastCount());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second change broadcast leaves the count at 1, so the success toast shows once.
        assertEquals(1, ShadowToast.shownToastCount());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Once a picker resolves, the same failure opens it instead of setting the wallpaper.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        choose(activity, 1, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingTheWindowDropsTheGridAdapter() {
        ActivityController<Gallery89095> controller = Robolectric.buildActivity(Gallery89095.class).setup();
        RecyclerView recycler = (RecyclerView) controller.get().findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        // Pausing, stopping and destroying detach the window; the adapter must be gone by then.
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }
}
