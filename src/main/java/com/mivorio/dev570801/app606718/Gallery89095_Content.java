/*
 * Shows the gallery's photos in a full-screen swipeable pager and lets the user share a photo,
 * toggle captions or set a photo as wallpaper. A FragmentStatePagerAdapter builds one
 * PhotoViewerFragment per entry of the photo-files string array, and onCreate opens the pager at
 * the "index_position" intent extra. Caption visibility is kept in captionsShown, pushed to the
 * live fragments, and saved in the instance-state bundle so it survives recreation. Setting a
 * wallpaper first passes a storage-permission check. Then either the asset is streamed straight to
 * WallpaperManager, or it is copied to the public pictures folder, added to the media store and
 * offered through an attach-data chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while wallpaperPending is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev570801.app606718.ads.AdSlot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity class for the Photo Gallery.
 * 
 */
public class Gallery89095_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static and shared by every instance of this activity; isParentReachable uses it to test the
	 * "material" feature.
	 */
	private static MivorioActivity.FeatureChecker featureChecker = new MivorioActivity.FeatureChecker();

	int currentIndex = -1;

	private boolean restoreIndexFromIntent = true;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu items, the context menu
	 * entry and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceSupport.isRestricted();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Set to 2 just before the rationale dialog can request the permission, so the result reaches
	 * the case 2 branch of onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	/**
	 * Copies the photo at the given position from the application assets into
	 * the public pictures directory and returns the file URI of the copy.
	 */
	private Uri exportPhotoToPictures(int position, boolean wallpaper) {
		String fileUri;
		Uri imageUri = null;
		File absoluteImageFile = null;

		// An empty path means the index is out of range or its array entry is blank, so there is
		// nothing to copy.
		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "") {
			return null;
		}

		Uri assetUri = Uri.parse(assetPath);

		if (assetUri != null) {
			String fileName = assetUri.getLastPathSegment();
			String prefix;
			// The extension keeps its dot: a segment "photo_3.jpg" gives ".jpg".
			String extension = fileName.substring(fileName.lastIndexOf("."));

			// For wallpaper the copy is named after "wallpaper" plus the original extension, so
			// files become wallpaper.jpg, wallpaper1.jpg and so on. Otherwise the whole file name
			// is the prefix and uniqueFileUri still appends the extension after it.
			if (wallpaper) {
				prefix = "wallpaper";
				if (fileName != null && !"".equals(fileName)) {
					extension = fileName.substring(fileName.lastIndexOf("."));
				} else {
					extension = ".jpg";
				}
			} else if (fileName == null || "".equals(fileName)) {
				prefix = "image";
				extension = ".jpg";
			} else {
				prefix = fileName;
			}
			File imageDir;
			// From API 8 the platform's public pictures directory is used; older builds put
			// together the same path under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Lonely Girl Wallpaper");
			} else {
				imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
						+ File.separator + "Lonely Girl Wallpaper");
			}

			// The folder is created on the first export, so that uniqueFileUri and the file stream
			// have a parent directory to write into.
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}

			String dir = imageDir.getAbsolutePath();

			if (dir != null) {
				fileUri = uniqueFileUri(dir, prefix,
						extension);
			} else {
				fileUri = null;
			}

			if (fileUri != null) {
				imageUri = Uri.parse(fileUri);
				if (imageUri != null) {
					absoluteImageFile = new File(imageUri.getPath());
				}
			}

			if (absoluteImageFile != null) {
				try {
					// AssetManager.openFd throws an IOException for assets stored compressed in
					// the package, which lands in the catch below.
					copyAssetToFile(getResources().getAssets().openFd(assetPath), absoluteImageFile);
					// Asks the media scanner to index the new file so that gallery apps can see
					// it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					return imageUri;
				} catch (IOException e) {
					e.printStackTrace();
					// Drop a partial copy, so that it is not offered as the wallpaper.
					absoluteImageFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			// Reached after a failed copy; the URI is still returned, and setAsWallpaper then
			// finds no media-store row and no file, so it starts no chooser.
			return imageUri;
		}
		return null;
	}

	/**
	 * Builds a file URI in the given directory whose file name does not
	 * collide with an existing file, appending a counter to the prefix if
	 * needed.
	 */
	private static String uniqueFileUri(String dir, String prefix, String ext) {
		// Tries the plain name first and then numbered names until one is free. For prefix
		// "wallpaper" and ".jpg", if wallpaper.jpg and wallpaper1.jpg exist, the result ends in
		// wallpaper2.jpg.
		String fileName = prefix + ext;
		File file = new File(dir, fileName);
		int c = 0;
		while (file.exists()) {
			c++;
			fileName = prefix + c + ext;
			file = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}

	@Override
	public final void onPageScrollStateChanged(int position) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Both the page being left and the next one are updated, so the incoming page already
		// shows the right caption state while it slides in. A position past the last page is
		// filtered out by the bounds check in updateFragmentCaption.
		updateFragmentCaption(position, captionsShown, false);
		updateFragmentCaption(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Drops any pageChangeCallback still set on the pager once a page has settled.
		pager.pageChangeCallback = null;
		updateFragmentCaption(position, captionsShown, false);

	}

	private void updateFragmentCaption(int position, boolean showCaptions, boolean useAnimation) {
		// Guards against negative positions and against position + 1 on the last page.
		// instantiateItem returns the fragment the adapter already holds or creates one.
		if (position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionsShown(showCaptions, useAnimation);
			}
		}
	}

	private void setAsWallpaper(int index) {

		if (!wallpaperEnabled) {
			return;
		}

		// Before API 9, unless the chooser is preferred, the asset bytes go straight to
		// WallpaperManager and no file copy or media-store entry is made.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.isChooserPreferred())) {
			String assetPath = getPhotoAssetPath(index);

			if (assetPath != "") {
				try {
					
					// Set before setStream, so that the ACTION_WALLPAPER_CHANGED broadcast finds
					// it true and shows the success toast; the catch clears it again.
					wallpaperPending = true;

					InputStream in = getResources().getAssets().open(assetPath);

					WallpaperManager wpManager = WallpaperManager.getInstance(this);
					try {
						wpManager.setStream(in);
					} finally {
						in.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException ex) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}

			return;
		}

		if (!wallpaperEnabled) {
			return;
		}

		Uri imageUri = null;
		Uri uriForFile = null;

		String assetPath = getPhotoAssetPath(index);

		if (assetPath == "") {
			return;
		}

		// wallpaperEnabled is true on this path, so the exported copy gets the "wallpaper" file
		// name.
		imageUri = exportPhotoToPictures(index, wallpaperEnabled);

		File file = new File(imageUri.getPath());
		String filePath = file.getAbsolutePath();
		// Looks for a media-store row whose DATA column equals the copy's absolute path, to reuse
		// its _ID; if there is none and the file exists, a new row is inserted.
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			uriForFile = Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, filePath);
			uriForFile = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

		}
		// Closed after both branches, whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}

		if (uriForFile != null) {
			// ATTACH_DATA with an image type lets the user pick an app to use the photo, for
			// example as wallpaper. The grant flags pass URI access on to the chosen activity.
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(uriForFile, "image/*");
			intent.putExtra("mimeType", "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivityTitleForAnalytics();
			try {
				startActivity(chooser);
			} catch (ActivityNotFoundException ex) {
				// If no activity handles the chooser, the system wallpaper picker is opened when
				// one exists; otherwise the asset is streamed to WallpaperManager as on the
				// pre-API-9 path.
				if (WallpaperSupport.hasWallpaperPicker()) {
					WallpaperSupport.openWallpaperPicker(this);
				} else {
					try {
						if (assetPath != "") {
							try {
								wallpaperPending = true;
								InputStream in = getResources().getAssets().open(assetPath);
								WallpaperManager wpManager = WallpaperManager.getInstance(this);
								try {
									wpManager.setStream(in);
								} finally {
									in.close();
								}
								getActivityTitleForAnalytics();
							} catch (IOException ex2) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					} catch (NullPointerException npe) {
						// Do nothing
					}
				}
			}

		}

	}

	/**
	 * Copies the asset's bytes into destFile and rethrows any IOException after printing it, so
	 * exportPhotoToPictures can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int b;
			byte[] buffer = new byte[8192];

			// read returns the count of bytes filled or -1 at the end, and only that count is
			// written, so the last short chunk is not padded.
			while ((b = in.read(buffer)) != -1) {
				out.write(buffer, 0, b);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					// Closing the buffered output stream flushes its remaining bytes to the file,
					// so a failure while flushing also comes out as an IOException.
					out.close();
				}
			} catch (IOException ioe2) {
				ioe2.printStackTrace();
				throw ioe2;
			}
		}

	}

	/**
	 * One cache, shared by every PhotoViewerFragment that the adapter creates.
	 */
	private ImageCache imageCache = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery89095_activity_title);

		// A saved state wins, with true as its default; a fresh start uses captionsEnabled.
		captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean(BUNDLE_KEY_CAPTION_STATE, true) : captionsEnabled;

		imageCache = ImageCache.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// A 16 dp gap between pages converted to pixels: at density 2.0 this is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (restoreIndexFromIntent) {
			Bundle extras = getIntent().getExtras();
			int indexFromIntent = -1;
			if (extras != null) {
				indexFromIntent = extras.getInt("index_position", -1);
			}
			// -1 means the extra is absent, and the pager stays on page 0; false jumps to the page
			// without a scroll animation.
			if (indexFromIntent != -1) {
				pager.setCurrentItem(indexFromIntent, false);
			}
		}
		LinearLayout contentAdSlot = findViewById(R.id.contentAdLayout);
		// The same banner load runs again in onDelayedAdLoad.
		AdLoader.loadBannerAd(this, contentAdSlot, AdSlot.CONTENT);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Puts back the caption state from the bundle, with true as the default when the key
			// is absent.
			captionsShown = savedInstanceState.getBoolean(BUNDLE_KEY_CAPTION_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(BUNDLE_KEY_CAPTION_STATE, captionsShown);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private String getPhotoAssetPath(int index) {
		String[] assetFiles = getResources().getStringArray(R.array.Gallery89095_photo_files);

		// Returns "" for an out-of-range index or a blank entry; callers test for "" before using
		// the path.
		if ((index >= 0 && index < assetFiles.length) && !"".equals(assetFiles[index])) {

			// An entry "p1.jpg" becomes "Gallery89095/gallery_606718_570801_89095/p1.jpg", the
			// same prefix the pager adapter uses.
			return "Gallery89095/gallery_606718_570801_89095/" + assetFiles[index];
		} else {
			return "";
		}

	}

	/**
	 * Returns null when sharing is off or the index has no asset. Otherwise it returns a chooser
	 * around an ACTION_SEND image/jpeg intent, whose stream is a content URI of the app's asset
	 * provider with the asset path appended.
	 */
	private Intent createShareIntent(int index) {
		if (!shareEnabled) {
			return null;
		}

		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			String assetPath = getPhotoAssetPath(index);

			if (assetPath != "") {
				shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("content://com.mivorio.dev570801.app606718.provider.FileAssetProvider/" + assetPath));
			} else {
				shareIntent = null;
			}
		}

		Intent chooserIntent = null;
		if (shareIntent != null) {
			chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return chooserIntent;

	}

	/**
	 * Java runs field initializers in the order they are written, and captionsEnabled is set
	 * earlier, so this starts as true; onCreate then sets it again.
	 */
	private boolean captionsShown = captionsEnabled;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Removes the inflated caption and wallpaper items when their flags are off. The share
		// item is added in code, always shown as an action with an icon.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);

			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}

		}

		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// This local shadows the currentIndex field; each branch that needs it reads the pager's
		// current item.
		int currentIndex;

		switch (item.getItemId()) {
		
		case R.id.set_as_wallpaper:
			checkStoragePermissionAndSet();
			return true;

		case R.id.share:
			currentIndex = pager.getCurrentItem();
			Intent shareIntent = createShareIntent(currentIndex);
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;

		case R.id.captions:
			// The visible page changes with animation; the loop below changes the other live pages
			// without animation.
			captionsShown = !captionsShown;
			currentIndex = pager.getCurrentItem();
			updateFragmentCaption(currentIndex, captionsShown, true);

			// Only fragments that are still alive are updated; others pick up the state when created
			for (int i = 0; i < adapter.getCount(); i++) {
				Fragment fragment = null;
				// Pages that were never built have no entry, and destroyed pages have a cleared
				// reference, so both give a null fragment here.
				WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
				if (ref != null) {
					fragment = ref.get();
				}
				PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
				if (currentIndex != i && frag != null) {
					frag.setCaptionsShown(captionsShown, false);
				}

			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * If the permission is already granted, the current page is set as wallpaper at once.
	 * Otherwise the user either sees a rationale dialog whose OK button asks for the permission,
	 * or is asked directly. The answer arrives in onRequestPermissionsResult with code 2. Cancel
	 * in the dialog matches no case and does nothing.
	 */
	private void checkStoragePermissionAndSet() {	
		permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                	final DialogInterface.OnClickListener onPermissionButtonClickListener = new DialogInterface.OnClickListener() {
	                		@Override
	                		public void onClick(DialogInterface dialog, int which) {
	                			switch (which) {
	                       			case DialogInterface.BUTTON_POSITIVE:
	                       				ActivityCompat.requestPermissions(Gallery89095_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                       						permissionRequestCode);
	                       					break;
	                			}
	                		}
	                	};
	                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                	builder.setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, onPermissionButtonClickListener).setNegativeButton(android.R.string.cancel, onPermissionButtonClickListener).create()
	                			.show();
	        } else {
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	            		2);
	        }
	    } else {
	    	setAsWallpaper(pager.getCurrentItem());
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // The results array is empty when the request was interrupted, so the length check
	            // comes before reading index 0.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	               setAsWallpaper(pager.getCurrentItem());
	            } 
	            return;
	        }

	        default: {
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        	break;
	        }
	    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Both entries use item id 0, so onContextItemSelected tells them apart by group id
			// alone.
			menu.add(CONTEXT_MENU_WALLPAPER_GROUP, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(CONTEXT_MENU_SHARE_GROUP, 0, 0, R.string.photo_context_menu_share);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			switch (item.getGroupId()) {
			case CONTEXT_MENU_WALLPAPER_GROUP:
				if (wallpaperEnabled) {
					checkStoragePermissionAndSet();
				}
				return true;

			// Group 2 is consumed without any action.
			case 2:
				return true;

			case CONTEXT_MENU_SHARE_GROUP:
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(currentItem);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;
			}

		}
		return super.onContextItemSelected(item);

	}

	/**
	 * Set just before a wallpaper is applied and cleared by the receiver, so the success toast
	 * appears once per request and not for wallpaper changes made elsewhere.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {		
			if (wallpaperPending) {			
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		
		return getString(R.string.Gallery89095_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		
		return "Photo";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);

	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned form and leaves any other style unchanged.
		int styleId = super.getDetailOverridesResId();
		if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(styleId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		} else {
			return styleId;
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return featureChecker.isEnabled(this, "material");
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdSlot = findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, contentAdSlot, AdSlot.CONTENT);
	}


	private static final String BUNDLE_KEY_CAPTION_STATE = "CaptionState";

	private static final int CONTEXT_MENU_WALLPAPER_GROUP = 1;
	private static final int CONTEXT_MENU_SHARE_GROUP = 3;

	/**
	 * Keeps weak references to the fragments it builds, keyed by position, so the caption toggle
	 * can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int i)

		{
			Resources res = getResources();
			if (res != null) {

				// The three arrays are read as parallel lists: titles and captions must have at
				// least as many entries as files, or index i fails.
				final String[] photoFilesList = res.getStringArray(R.array.Gallery89095_photo_files);

				final String[] photoTitlesList = res.getStringArray(R.array.Gallery89095_photo_titles);

				final String[] photoCaptionsList = res.getStringArray(R.array.Gallery89095_photo_captions);

				if (photoFilesList != null && photoTitlesList != null && photoCaptionsList != null) {

					String assetPath = "Gallery89095/gallery_606718_570801_89095/" + photoFilesList[i];

					return PhotoViewerFragment.newInstance(assetPath, photoTitlesList[i], photoCaptionsList[i],
							captionsShown, imageCache);

				}
			}
			// Reached only when resources are unavailable or an array lookup gives null.
			return null;

		}

		@Override
		public int getCount() {

			// The array is read again on each call, so the page count always matches the current
			// resources.
			return getResources().getStringArray(R.array.Gallery89095_photo_files).length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays in place but its reference is cleared, so later lookups get null
			// from ref.get().
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already held for this position or a new one from getItem;
			// any older reference for the position is cleared and replaced.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}

}
