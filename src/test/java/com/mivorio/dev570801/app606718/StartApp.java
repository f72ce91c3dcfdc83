/*
 * Launches whichever activity the manifest names as the launcher, on a simulated 360x640dp screen
 * with native graphics. It waits until every laid-out grid cell shows a thumbnail, then prints the
 * title and the listed photos and draws the whole window into a PNG. The grid's view ids and the
 * photo list resource are the only app details it relies on.
 */
package com.mivorio.dev570801.app606718;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app in its host, Robolectric, as Android's launcher would: prints the title and the
 * grid's photos and writes a screenshot to target/gallery.png. Not part of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launch intent is resolved through the package manager, so the activity class is
        // never named in the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views are laid out before the grid is read.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Thumbnails load asynchronously, so the test waits on this condition before anything is
        // printed or drawn.
        GalleryTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
                // An empty grid counts as not ready, so the wait cannot end before any cell
                // exists.
                return grid.getChildCount() > 0;
            }
        });

        System.out.println("Title: " + activity.getTitle());
        // The photo names come from the string array resource, not from what the grid happens to
        // show.
        for (String photo : activity.getResources().getStringArray(R.array.Gallery89095_photo_index_files)) {
            System.out.println("Photo: " + photo);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // window, action bar included.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/gallery.png");
    }
}
