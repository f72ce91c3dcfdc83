/*
 * Drives the photo viewer, Gallery89095_Content, through the paths a user takes: opening it from a
 * grid tap, swiping between pages, toggling captions, setting a wallpaper, sharing, long-pressing
 * a photo and going Up. It also checks that the first hardware-accelerated draw records the canvas
 * size limits that later photo decodes must fit within. The helpers open the viewer with the exact
 * intent a grid tap sends, and they reach pages through the adapter's fragment references. The
 * image cache, the bitmap limits and Glide are all static, so they are reset around each test to
 * keep one test's decodes from leaking into the next.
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
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** Opens the viewer as a tap on the grid's cell does. */
    static ActivityController<Gallery89095_Content> openFromGrid(int position) {
        // The cell click only records a start request. Its intent, together with the extras the
        // grid adds, is what builds the viewer.
        Gallery89095 grid = Robolectric.setupActivity(Gallery89095.class);
        GalleryTest.cell(grid, position).performClick();
        return Robolectric.buildActivity(Gallery89095_Content.class, shadowOf(grid).getNextStartedActivity()).setup();
    }

    static View page(Gallery89095_Content viewer, int position) {
        // This works only for positions whose fragment the pager has already created and still
        // keeps.
        return viewer.adapter.fragmentRefs.get(position).get().getView();
    }

    static View current(Gallery89095_Content viewer) {
        return page(viewer, viewer.pager.getCurrentItem());
    }

    static boolean captionsShown(View page) {
        int title = page.findViewById(R.id.title).getVisibility();
        // Title and caption must always share one visibility, which is checked on every call so
        // that callers can rely on a single boolean.
        assertEquals(title, page.findViewById(R.id.caption).getVisibility());
        return title == View.VISIBLE;
    }

    static Menu optionsMenu(Gallery89095_Content viewer) {
        // PopupMenu serves only as a source of an empty Menu. The viewer's own onCreateOptionsMenu
        // then fills it, as the action bar would.
        Menu menu = new PopupMenu(viewer, viewer.pager).getMenu();
        viewer.onCreateOptionsMenu(menu);
        return menu;
    }

    static Uri sharedUri(Gallery89095_Content viewer) {
        // The chooser wraps the real send intent under EXTRA_INTENT. getNextStartedActivity
        // consumes each start, so successive calls see successive shares.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static Uri photoUri(String photo) {
        // The expected URI is the provider authority, the photo folder and the file name, joined
        // as they stand.
        return Uri.parse(FileAssetProviderTest.AUTHORITY + GalleryTest.PHOTOS + photo);
    }

    @Before
    public void emptyImageCache() throws Exception {
        // Clearing the cache singleton makes each test decode its photos afresh, so no bitmap
        // decoded under another test's limits gets reused.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void reset() throws Exception {
        // One test lowers these static limits, so the defaults are put back for the tests that
        // follow.
        BitmapLimits.maxWidth = 2048;
        BitmapLimits.maxHeight = 2048;
        new GalleryTest().resetGlide();
    }

    @Test
    public void tapOpensTheViewerOnThatPhotoAndSwipingMovesOn() throws Exception {
        final Gallery89095_Content viewer = openFromGrid(2).get();
        assertEquals(2, viewer.pager.getCurrentItem());
        // The margin is in pixels. Doubling it and dividing by the density gives 32, which means a
        // 16dp gap on each side.
        assertEquals(32, viewer.pager.getPageMargin() * 2 / (int) viewer.getResources().getDisplayMetrics().density);
        assertEquals("Blue", ((TextView) current(viewer).findViewById(R.id.title)).getText());
        assertEquals("A plain blue placeholder photo.", ((TextView) current(viewer).findViewById(R.id.caption)).getText());
        final ImageView photo = (ImageView) current(viewer).findViewById(R.id.photo);
        GalleryTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo is decoded off the main thread, so the drawable shows up only after
                // idling.
                return photo.getDrawable() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Under the default limits the decoded bitmap is 640 pixels wide and keeps full ARGB_8888
        // colour.
        assertEquals(640, bitmap.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

        viewer.pager.setCurrentItem(3);
        assertEquals("Amber", ((TextView) current(viewer).findViewById(R.id.title)).getText());
        // A fresh tap on position 0 opens on Red, so each viewer takes its start page from its own
        // intent.
        assertEquals("Red", ((TextView) current(openFromGrid(0).get()).findViewById(R.id.title)).getText());
        // An intent without a position starts the pager at the first photo.
        Gallery89095_Content plain = Robolectric.buildActivity(Gallery89095_Content.class).setup().get();
        assertEquals(0, plain.pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        ActivityController<Gallery89095_Content> controller = openFromGrid(1);
        Gallery89095_Content viewer = controller.get();
        assertTrue(captionsShown(current(viewer)));
        // Hiding captions reaches page 1 and both of its neighbours, since the pager keeps the
        // adjacent pages alive.
        viewer.onOptionsItemSelected(optionsMenu(viewer).findItem(R.id.captions));
        assertFalse(captionsShown(page(viewer, 0)));
        assertFalse(captionsShown(page(viewer, 1)));
        assertFalse(captionsShown(page(viewer, 2)));

        // After recreation the hidden state still holds, both on the restored page and on page 3,
        // which is built only later.
        viewer = controller.recreate().get();
        assertFalse(captionsShown(current(viewer)));
        viewer.pager.setCurrentItem(3);
        assertFalse(captionsShown(current(viewer)));
        // Toggling again shows the captions on the current page and on its kept neighbour as well.
        viewer.onOptionsItemSelected(optionsMenu(viewer).findItem(R.id.captions));
        assertTrue(captionsShown(current(viewer)));
        assertTrue(captionsShown(page(viewer, 2)));
    }

    @Test
    public void optionsSetTheCurrentPhotoAsWallpaperAndShareIt() throws Exception {
        Gallery89095_Content viewer = openFromGrid(1).get();
        // With the permission granted in advance, the wallpaper goes ahead without a request.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Menu menu = optionsMenu(viewer);
        assertEquals(R.drawable.ic_share_black_24dp, shadowOf(menu.findItem(R.id.share).getIcon()).getCreatedFromResId());

        viewer.onOptionsItemSelected(menu.findItem(R.id.set_as_wallpaper));
        // The wallpaper action copies the current photo's asset byte for byte into wallpaper.jpg,
        // then offers it through an ACTION_ATTACH_DATA chooser.
        assertArrayEquals(GalleryTest.asset(viewer, GalleryTest.PHOTOS + "green.jpg"),
                Files.readAllBytes(GalleryTest.wallpaperCopy("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        viewer.onOptionsItemSelected(menu.findItem(R.id.share));
        // Share sends the current page's provider URI and follows the pager when it moves to page
        // 3.
        assertEquals(photoUri("green.jpg"), sharedUri(viewer));
        viewer.pager.setCurrentItem(3);
        viewer.onOptionsItemSelected(menu.findItem(R.id.share));
        assertEquals(photoUri("amber.jpg"), sharedUri(viewer));
        // An empty entry has no photo to share.
        GalleryTest.blankPhotoEntry(viewer, 3);
        viewer.onOptionsItemSelected(menu.findItem(R.id.share));
        // With the photo entry blanked, share starts no activity at all.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndGoesOnOnlyWhenGranted() throws Exception {
        Gallery89095_Content viewer = openFromGrid(3).get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        viewer.onOptionsItemSelected(optionsMenu(viewer).findItem(R.id.set_as_wallpaper));
        // Without the permission the action only asks for it, using request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Earlier starts are cleared so that the check below sees only what the permission results
        // cause.
        shadowOf(viewer).clearNextStartedActivities();
        viewer.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array, as a cancelled request gives, is treated like a denial and starts
        // nothing.
        viewer.onRequestPermissionsResult(2, storage, new int[0]);
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // The grant completes the wallpaper that was left pending, for the photo on page 3.
        viewer.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(GalleryTest.asset(viewer, GalleryTest.PHOTOS + "amber.jpg"),
                Files.readAllBytes(GalleryTest.wallpaperCopy("wallpaper.jpg").toPath()));

        // When a rationale is due, the viewer shows a dialog first and asks only after the
        // positive button.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        Gallery89095_Content second = openFromGrid(0).get();
        second.onOptionsItemSelected(optionsMenu(second).findItem(R.id.set_as_wallpaper));
        assertNull(shadowOf(second).getLastRequestedPermission());
        GalleryTest.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutChooserTheWallpaperIsSetAndToastedOnce() {
        Gallery89095_Content viewer = openFromGrid(2).get();
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes a start fail when no activity resolves it, so the chooser cannot
        // open and the viewer falls back to setting the wallpaper itself.
        shadowOf(viewer.getApplication()).checkActivities(true);
        viewer.onOptionsItemSelected(optionsMenu(viewer).findItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Each broadcast is delivered by idling the main looper. Two changes still give one toast,
        // so the viewer toasts only once per wallpaper it sets.
        for (int i = 0; i < 2; i++) {
            viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        Gallery89095_Content viewer = openFromGrid(2).get();
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View photo = current(viewer).findViewById(R.id.photo);

        // In the long-press menu, item 3 shares and item 1 sets the wallpaper, both for the photo
        // that was pressed.
        viewer.onContextItemSelected(GalleryTest.item(GalleryTest.contextMenu(photo), 3));
        assertEquals(photoUri("blue.jpg"), sharedUri(viewer));
        viewer.onContextItemSelected(GalleryTest.item(GalleryTest.contextMenu(photo), 1));
        assertArrayEquals(GalleryTest.asset(viewer, GalleryTest.PHOTOS + "blue.jpg"),
                Files.readAllBytes(GalleryTest.wallpaperCopy("wallpaper.jpg").toPath()));
    }

    @Test
    public void upReturnsToTheGalleryWhichHasNoUp() {
        Gallery89095 grid = Robolectric.setupActivity(Gallery89095.class);
        // The grid is the top screen, so its action bar leaves home-as-up off.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Gallery89095_Content viewer = openFromGrid(1).get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The viewer's pinned detail style keeps its content below the action bar.
        assertFalse(viewer.obtainStyledAttributes(new int[]{R.attr.windowActionBarOverlay}).getBoolean(0, true));

        Menu menu = new PopupMenu(viewer, viewer.pager).getMenu();
        // The home item is handled: it starts the grid with CLEAR_TOP so that an existing grid is
        // reused, and it finishes the viewer.
        assertTrue(viewer.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up")));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery89095.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }

    /** A canvas as a hardware-accelerated window gives it. */
    static class HardwareCanvas extends Canvas {
        HardwareCanvas() {
            super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean isHardwareAccelerated() {
            return true;
        }

        @Override
        public int getMaximumBitmapWidth() {
            return 320;
        }

        @Override
        public int getMaximumBitmapHeight() {
            return 200;
        }
    }

    @Test
    public void firstAcceleratedDrawRecordsTheLimitsThatPhotosKeepWithin() throws Exception {
        Gallery89095 grid = Robolectric.setupActivity(Gallery89095.class);
        View software = LayoutInflater.from(grid).inflate(R.layout.photo_index_main, null);
        // A software canvas has no texture limit, so drawing on it leaves the defaults unchanged.
        software.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(2048, BitmapLimits.maxWidth);

        View root = LayoutInflater.from(grid).inflate(R.layout.photo_index_main, null);
        // The layout's root must be the view that reads the canvas limits when it draws.
        assertTrue(root instanceof MaxTextureSizeLinearLayout);
        root.draw(new HardwareCanvas());
        // The first accelerated draw copies the canvas's 320x200 maximum into BitmapLimits.
        assertEquals(320, BitmapLimits.maxWidth);
        assertEquals(200, BitmapLimits.maxHeight);

        final ImageView photo = (ImageView) current(openFromGrid(0).get()).findViewById(R.id.photo);
        GalleryTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A photo opened after that is decoded to fit within 320x200. This relies on the cache
        // having been emptied before the test.
        assertTrue(bitmap.getWidth() <= 320 && bitmap.getHeight() <= 200);
    }
}
