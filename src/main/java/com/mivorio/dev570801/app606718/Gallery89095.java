/*
 * An activity that shows photo thumbnails from the app's assets and offers tap and long-press
 * actions on them. onCreate sizes the thumbnails from the display width and builds a PhotoAdapter.
 * Its view holders report a tap back through onItemClick, which opens the detail activity, and
 * they add context-menu entries to set a photo as wallpaper or share it. Setting a wallpaper first
 * needs write-storage permission, so the chosen position waits in pendingPosition until
 * setAsWallpaper either streams the asset to WallpaperManager or copies it to the Pictures folder
 * and offers it to a chooser. wallpaperInFlight connects those calls to WallpaperReceiver, which
 * confirms the change with a toast.
 */
package com.mivorio.dev570801.app606718;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery89095 extends MivorioActivity implements ItemClickListener {
    /**
     * Created in onCreate only when the layout has a recycler view; it stays null otherwise.
     */
    PhotoAdapter adapter;

    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code for the storage permission request; it is set to ACTION_SET_AS_WALLPAPER before
     * asking, so onRequestPermissionsResult can route the answer.
     */
    int pendingAction;
    /**
     * Photo position waiting on the permission answer. It must be set before the request, because
     * onRequestPermissionsResult reads it back.
     */
    private int pendingPosition;
    private int selectedIndex = -1;

    @Override
    public final void onItemClick(int i) {
        try {
            // The detail activity is looked up by name at run time, so if the class can't be found
            // the tap does nothing.
            final Class<?> clz = Class.forName("com.mivorio.dev570801.app606718.Gallery89095_Content");
            final Intent intent = new Intent(this, clz);

            // If the detail activity is already in the task, the activities above it are cleared
            // rather than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Passes the tapped adapter position under the key index_position.
            intent.putExtra("index_position", i);
            IntentLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignore) {
        }

    }

    /**
     * -1 means not resolved yet; onCreate resolves the theme only in that case.
     */
    int themeId = -1;

    /**
     * Set just before this activity hands a stream to WallpaperManager. It is cleared on failure
     * or by WallpaperReceiver when the change arrives.
     */
    private boolean wallpaperInFlight = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();

    /**
     * Both values are computed in onCreate from the display size; the adapter sizes every
     * thumbnail cell from thumbSize.
     */
    private int thumbSize = 0;
    private int spanCount = 0;

    /**
     * These are static so the nested static PhotoViewHolder can read them when it builds its
     * context menu; they are shared by every instance of the activity.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    private static FeatureChecker featureChecker = new FeatureChecker();

    /**
     * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    /**
     * Copies the asset at index into the public Pictures folder under a name not yet taken and
     * returns its file URI, or null when the index has no file. For a wallpaper, the name becomes
     * wallpaper plus the asset's extension, such as wallpaper.jpg, then wallpaper1.jpg if that is
     * taken; otherwise the asset's own name is kept. On a copy error, the URI is still returned
     * after the partial file has been deleted.
     */
    private Uri copyPhotoToPictures(int index, boolean wallpaper) {
        String photo = getPhotoAssetPath(index);
        Uri retVal = null;
        File imageDir = null;
        if (photo != "") {
            Uri resource = Uri.parse(photo);
            if (resource != null) {

                String fileName = "";
                String ext = "";
                String fname = "";
                File file = null;
                String filePath;

                fileName = resource.getLastPathSegment();
                // The extension keeps its dot, so a.jpg gives .jpg.
                ext = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fname = "wallpaper";
                    } else {
                        fname = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        fname = fileName;
                    } else {
                        fname = "image";
                        ext = ".jpg";
                    }
                }

                // Before FROYO there is no public-directory call, so the same Pictures subfolder
                // path is built by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lonely Girl Wallpaper");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lonely Girl Wallpaper");
                }

                if (!imageDir.exists()) {
                    // The mkdirs result is not checked. If the folder is missing, the copy below
                    // throws, and the IOException is logged and shown as a failure toast.
                    imageDir.mkdirs();
                }
                filePath = imageDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUri(filePath, fname, ext);
                    if (filePath != null) {
                        retVal = Uri.parse(filePath);
                        if (retVal != null) {
                            file = new File(retVal.getPath());
                        }
                    }
                }

                // Copy one file to another
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photo), file);
                        // Tell the media scanner about the new file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Drop a partial copy, so that it is not offered as the wallpaper.
                        file.delete();
                        Toast.makeText(Gallery89095.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return retVal;
    }

    private static String uniqueFileUri(String path, String name, String ext) {
        String retVal = name + ext;
        File file = new File(path, retVal);
        int counter = 0;
        while (file.exists()) {
            ++counter;
            retVal = name + String.valueOf(counter) + ext;
            file = new File(path, retVal);
        }
        retVal = "file://" + path + File.separator + retVal;
        return retVal;
    }

    /**
     * Streams the asset into dst in 8 KB chunks. Any read, write or close error is printed and
     * rethrown, so the caller can delete the partial file. Closing the buffered output flushes its
     * last chunk, so the copy is complete only after the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ee) {
                ee.printStackTrace();
                throw ee;
            }
        }
    }

    /**
     * Maps an index into the photo_files array to a path under the gallery asset folder. An empty
     * entry gives the empty string, which every caller checks for before use.
     */
    private String getPhotoAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery89095_photo_files);
        return (!"".equals(files[index]) ? "Gallery89095/gallery_606718_570801_89095/" + files[index] : "");
    }

    /**
     * Sets the photo at position as wallpaper. On old devices the asset goes straight to
     * WallpaperManager. Otherwise it is copied to Pictures, given a MediaStore content URI and
     * offered through an ACTION_ATTACH_DATA chooser. If no app can handle the chooser, the system
     * wallpaper picker or a direct WallpaperManager call is used instead.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            Uri uriForShare;
            // On older devices set the wallpaper directly via the WallpaperManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperSupport.isChooserPreferred() == false) {
                String photo = getPhotoAssetPath(position);
                if (photo != "") {
                    try {
                        // The flag is set before setStream, so the broadcast that setStream
                        // triggers finds it set.
                        wallpaperInFlight = true;
                        InputStream in = getResources().getAssets().open(photo);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperInFlight = false;
                        Toast.makeText(Gallery89095.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here keeps old devices off the copy-and-chooser path below.
                return;
            }
            // Otherwise make this an ACTION_ATTACH_DATA intent to the wallpaper picker choose dialog.
            // We need to copy the given file to the pictures storage first.
            if (wallpaperEnabled) {
                String photo = getPhotoAssetPath(position);
                if (photo != "") {
                    // Store file to pictures directory.
                    Uri shareUri = copyPhotoToPictures(position, wallpaperEnabled);
                    File imageFile = new File(shareUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    // Look for file and return the URI
                    Cursor c = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int rowId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = Uri.parse("content://media/external/images/media");
                        uriForShare = Uri.withAppendedPath(baseUri, "" + rowId);
                    } else if (imageFile.exists()) {
                        // If the file exists but isn't indexed yet, a row is inserted by hand so
                        // the chooser still gets a content URI instead of a file path.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uriForShare = Gallery89095.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uriForShare = null;
                    }
                    if (c != null) c.close();
                    if (uriForShare != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(uriForShare, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the receiving app open the media URI.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // The chooser starts in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Try to open the default Wallpaper picker
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                                return;
                            }
                            // If unsuccessful attempting the intent, then
                            // Attempt to set via the WallpaperManager.
                            // This is not guaranteed to be supported on a given device.
                            try {
                                if (photo != "") {
                                    try {
                                        wallpaperInFlight = true;
                                        InputStream in = getResources().getAssets().open(photo);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperInFlight = false;
                                        Toast.makeText(Gallery89095.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the title to be used for analytics reporting.
     *
     * @return Analytics title
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        // The activity's title string serves as its analytics name.
        return getString(R.string.Gallery89095_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Returns true if this activity handles custom window color styles.
     *
     * @return Handle custom color properties.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns an array of String objects which contain the full class names of the
     * activities from which this activity can be reached.
     *
     * @return The array of fully qualified classNames of the activities
     * that could be the next level in the up navigation.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the "material" feature check passes.
        return featureChecker.isEnabled(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the int position of the selected photo.
        int menuItemId = item.getItemId();

        if (menuItemId != -1) {
            // Based on the groupId property set in the context menu, handle the
            // selected action. If the group id is not known
            // then super.onContextItemSelected(item) will be called.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any permission request, because the
                        // permission callback resumes from them.
                        pendingAction = Gallery89095.ACTION_SET_AS_WALLPAPER;
                        pendingPosition = menuItemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = this.getString(R.string.file_save_permission_request);
                                // Only the positive button asks for the permission; cancelling
                                // leaves the pending position unused.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // pendingAction equals ACTION_SET_AS_WALLPAPER, so
                                                // the answer reaches the wallpaper case of
                                                // onRequestPermissionsResult.
                                                ActivityCompat.requestPermissions(Gallery89095.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_SET_AS_WALLPAPER);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set right away.
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case ACTION_SHARE:
                    if (shareEnabled) {
                        Intent chooser = getShareContextIntent(menuItemId);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Returns a share chooser for the photo at id, or null when sharing is off or the entry is
     * empty, in which case the caller starts nothing.
     */
    private Intent getShareContextIntent(int id) {
        Intent sendIntent = null;
        Uri shareUri;
        if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String photo = getPhotoAssetPath(id);
            if (photo != "") {
                // The stream URI is the provider authority followed by the asset path;
                // FileAssetProvider strips the leading slash of the URI path to get the asset path
                // back.
                shareUri = Uri.parse("content://com.mivorio.dev570801.app606718.provider.FileAssetProvider" + "/" + photo);
                sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            } else {
                // No photo asset to share so null out the intent.
                sendIntent = null;
            }
        }
        return sendIntent;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything can start a wallpaper change, so the confirmation toast can't
        // be missed.
        registerReceiver(wallpaperChangeReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery89095_activity_title);

        // Find the RecyclerView in the layout.
        recycler = findViewById(R.id.recycler);
        if (recycler != null) {
            

            // Get the size of the physical display device.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // On a 1080x1920 display: thumbSize = min(360, 640) = 360, spanCount = 3, and
            // thumbSize stays 360. On 1920x1080: thumbSize = 360, spanCount = 1920/360 = 5, then
            // rounded up to 6, giving thumbSize = 320.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;
            // Adds a column when the width doesn't divide evenly, then shrinks the cells so whole
            // columns fill the width.
            if (spanCount < (double) display.getWidth() / thumbSize) {
                spanCount += 1;
            }
            thumbSize = display.getWidth() / spanCount;
            // Item changes don't resize the recycler, so layout can skip measuring it again.
            recycler.setHasFixedSize(true);
            
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
           
            recycler.setLayoutManager(layoutManager);
            // Data set for RecyclerView
            adapter = new PhotoAdapter(this, thumbSize, this);
            // The 4.0f spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                SpacingItemDecoration decoration = new SpacingItemDecoration(this, 4.0f);
                recycler.addItemDecoration(decoration);
            }
            recycler.setAdapter(adapter);
        }

            // The ad loads whether or not the recycler was found.
            final LinearLayout target = findViewById(R.id.contentAdLayout);
            AdLoader.load(this, target);
    }

    /**
     * ACTION_SET_AS_WALLPAPER is also the permission request code; ACTION_SHARE is the
     * context-menu group id for sharing.
     */
    private static final int ACTION_SET_AS_WALLPAPER = 2;
    private static final int ACTION_SHARE = 3;

    /**
     * Called to have the activity inflate its content view.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same container as onCreate does.
        final LinearLayout target = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, target);
    }

    /**
     * Called to perform final cleanup before the Activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called as part of the Activity lifecycle when an activity is about to go into
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case ACTION_SET_AS_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the position saved before the request. A denial or a cancelled
                    // request, which gives empty arrays, does nothing.
                    setAsWallpaper(pendingPosition);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called as part of the Activity lifecycle when an activity is going into the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called as part of the Activity lifecycle when an activity is going to become visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called as part of the Activity lifecycle when an activity is going into the background
     * and is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds the entries of photo_index_files to square thumbnail cells; the wallpaper and share
     * actions read photo_files by the same position. The class is static, so it gets the thumbnail
     * size and click listener through its constructor.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoAdapter.PhotoViewHolder viewHolder = (PhotoAdapter.PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The view is tagged with its asset path before the cache is asked. On a hit the
                // drawable is set at once and the tag cleared; on a miss the tag stays and the
                // load task has been given the view.
                final String asset = "Gallery89095/gallery_606718_570801_89095/" + photoFiles[position];
                final PhotoLoadTask loadTask = new PhotoLoadTask(viewHolder.thumbnail, asset);
                viewHolder.thumbnail.setTag(asset);
                BitmapDrawable cachedImage = imageCache.get(asset, loadTask);
                if (cachedImage != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedImage);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the adapter's thumbnail size and the activity as its listener.
            return new PhotoAdapter.PhotoViewHolder(view, thumbSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            @Override
            public final void onClick(View v) {
                int pos;
                if (listener != null) {
                    // getAdapterPosition gives -1 while the holder is being removed; that value is
                    // passed on unchanged.
                    pos = getAdapterPosition();
                    listener.onItemClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(android.view.ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry carries its action as the group id and the photo position as the item
                // id, which onContextItemSelected decodes.
                final int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Put the action in the group parameter and the int position in the
                // item id so we can handle this entry when the item is selected.
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(ACTION_SHARE, pos, 0, R.string.photo_context_menu_share);
                }
            }

            ImageView thumbnail = null;

            private ItemClickListener listener;

            /**
             * Makes the cell clickable. It attaches the context-menu listener only when at least
             * one menu action is enabled, and sizes the thumbnail to thumbSize by thumbSize.
             */
            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // Set up a context menu Listener
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }
        }

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        String[] photoFiles;
        /**
         * Thumbnail list resource; it is read once in the constructor.
         */
        int arrayResId = R.array.Gallery89095_photo_index_files;
        Resources resources;
        private int thumbSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The array is read once, so getItemCount is fixed for the adapter's life.
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }
    }

    /**
     * Shows a confirmation once a wallpaper set by this activity has been applied.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by this activity shows the toast; clearing the flag keeps
            // later changes from elsewhere silent.
            if (wallpaperInFlight) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInFlight = false;
            }
        }
    }

}
