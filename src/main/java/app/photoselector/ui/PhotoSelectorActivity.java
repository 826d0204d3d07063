/*
 * Abstract single-choice photo picker screen; subclasses supply the handling for a chosen Uri, a
 * captured photo, missing storage and a missing picture. onCreate inflates the layout, wires the
 * back, title and folder listeners, and starts a PhotoLoader. That loader's DataLoadedListener
 * calls showPhotos, which puts the first folder into a PhotoGridFragment. The title toggles the
 * folder list built by showFolders, and picking a folder refills the same fragment. takePhoto
 * stores its target path in PhotoPathHolder, and onActivityResult reads that path back to report
 * the capture.
 */
package app.photoselector.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.view.PhotoItemView;
import org.obvivex.sysutillib.media.MediaItemRes;

import base.BaseActivity;
import folder.FolderAdapter;
import loader.LoadRequest;
import loader.LoadResult;
import loader.LoadRunnable;
import loader.PhotoLoader;
import app.cutout.ui.ScreenUtil;

/**
 * 图片选择界面,只显示图片,两个界面,相册选择与图片显示界面
 */
public abstract class PhotoSelectorActivity extends BaseActivity implements
		PhotoGridFragment.PhotoFragmentCallback {
	
	public ImageView titleArrow;
	public PhotoGridFragment photoFragment;
	
	public ListView folderList;
	public FolderAdapter folderAdapter;
	public TextView titleText;
	
	/**
	 * Index of the folder last picked in the list; it stays -1 until a folder is chosen.
	 */
	public int selectedFolderIndex;
	/**
	 * Chooses between two title modes: when true the arrow icon flips between drop_up and
	 * drop_down, and when false the whole title layout is hidden while the folder list is open.
	 */
	public boolean arrowUp;
	/**
	 * True from the moment the title opens the folder list until the list is closed from the title
	 * or by picking a folder.
	 */
	public boolean folderListShown;
	/**
	 * Grid column count, 4 by default, passed to each PhotoGridFragment this screen creates.
	 */
	public int columns;
	/**
	 * Both spacings stay 0 until onCreate sets them to 3 dp converted to pixels.
	 */
	public int horizontalSpacing;
	public int verticalSpacing;
	
	public PhotoSelectorActivity() {
		photoFragment = null;
		selectedFolderIndex = -1;
		arrowUp = false;
		folderListShown = false;
		columns = 4;
		horizontalSpacing = 0;
		verticalSpacing = 0;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        super.onActivityResult(requestCode, resultCode, data);
        // The path comes from the static holder set in takePhoto; a process restart clears it,
        // and the empty-path branch covers that case.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (TextUtils.isEmpty(PhotoPathHolder.photoPath)) {
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(PhotoSelectorActivity.this, "Photo disappeared,please take another photo", Toast.LENGTH_SHORT).show();
					}
				});
                return;
            }
            // The Uri reported is a file Uri built from the stored path, even when the camera was
            // handed a FileProvider Uri.
            File photoFile = new File(PhotoPathHolder.photoPath);
            Uri fromFile = Uri.fromFile(photoFile);
            if (photoFile.exists()) {
                onPhotoCaptured(fromFile);
            } else {
                getResources().getString(R.string.pic_not_exist);
                onStorageUnavailable();
            }
        }
    
    }
	
	public abstract void onPhotoCaptured(Uri fromFile);

	public abstract void onStorageUnavailable();

	public abstract void onPictureMissing();
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	protected static final int REQUEST_CODE_TAKE_PHOTO = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ps_single_selector);
		// Both spacings share the same 3 dp value, converted to pixels by ScreenUtil.
		verticalSpacing = horizontalSpacing = ScreenUtil.dip2px(this, 3f);
		if (folderList != null) {
			folderList.removeAllViewsInLayout();
		}
		folderList = null;
		folderList = findViewById(R.id.listView1);
		titleText = findViewById(R.id.tx_title);
		
		findViewById(R.id.btBack).setOnClickListener(new BackClickListener(this));

		titleArrow = findViewById(R.id.iv_title);
		findViewById(R.id.top_title_layout).setOnClickListener(new TitleClickListener(this));
		folderList.setOnItemClickListener(new FolderItemClickListener(this));

		// The DataLoadedListener callback is attached before the load task is submitted, so it is
		// in place to receive the result and call showPhotos.
		PhotoLoader.init(this, new LoadRequest());
		PhotoLoader photoLoader;
		photoLoader = PhotoLoader.instance;
		photoLoader.callback = new DataLoadedListener(this);
		photoLoader.executor.submit(new LoadRunnable(photoLoader));
		
		// These apply only when a fragment already exists; a fragment made later by showPhotos
		// gets the same values there.
		if (photoFragment != null) {
			photoFragment.setColumns(columns);
		}
		if (photoFragment != null) {
			photoFragment.setSpacing(horizontalSpacing,
					verticalSpacing);
		}
	}

	/**
	 * Builds a fresh FolderAdapter around the load result and opens the folder list with the
	 * appear animation. A null result only hides progress and shows a toast. The adapter is stored
	 * even when folderList is null, so later title taps take the branch that reuses it instead of
	 * loading again.
	 */
	public static void showFolders(PhotoSelectorActivity activity, LoadResult loadresult) {
		if( loadresult!=null )
		{
			//更新ui
			activity.hideProgress();
			List data = loadresult.getFolderList();
			activity.folderAdapter = new FolderAdapter(activity);
			if (activity.folderList != null) {
				activity.folderAdapter.result = loadresult;
				activity.folderAdapter.folders = data;
				activity.folderList.setAdapter(activity.folderAdapter);
				activity.folderList.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.container).setVisibility(View.VISIBLE);
				// Same arrowUp rule as the hide path: either flip the arrow, or hide the title
				// layout while the list covers it.
				if (activity.arrowUp) {
					activity.titleArrow
							.setImageResource(R.drawable.drop_up);
				} else {
					activity.findViewById(R.id.top_title_layout)
							.setVisibility(View.INVISIBLE);
				}
				
				Animation animation = AnimationUtils
						.loadAnimation(
								activity,
								R.anim.appear);
				activity.folderList.startAnimation(animation);
				animation.setAnimationListener(new EmptyAnimationListener());
			}
		}else 
		{
			activity.hideProgress();
			Toast.makeText(activity, "No picture!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		// Each cell recorded by the adapter has its image cleared, then folder thumbnails are
		// released; after that the references are dropped and super runs.
		if (photoFragment != null) {
			if (photoFragment.adapter != null) {
				Iterator<PhotoItemView> iterator = photoFragment.adapter.views
						.keySet().iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					PhotoItemView view = iterator
							.next();
					view.clearImage();
				} while (true);
			}
			photoFragment = null;
		}
		if (folderList != null) {
			folderList.removeAllViewsInLayout();
		}
		folderList = null;
		if (folderAdapter != null) {
			for (int i = 0; i < folderAdapter.viewHolders.size(); i++) {
				((FolderAdapter.FolderViewHolder) folderAdapter.viewHolders
						.get(i)).imageView.setImageBitmap(null);
			}
		}
		folderAdapter = null;
		super.onDestroy();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity; other keys return false even after super handles
		// them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return false;
		}
	}

	@Override
	public void onPause() {
		// hideProgress runs on every pause, so a load still running when the screen leaves the
		// foreground no longer shows its indicator.
		hideProgress();
		super.onPause();
	}

	/**
	 * Shows the first folder of the load result in a new PhotoGridFragment, with a camera entry at
	 * the front. The folder list is cast to ArrayList and read at index 0, so an empty result or
	 * another list type falls into the catch and shows a toast instead. An empty first folder gets
	 * no camera entry but is still shown. The fragment gets a quarter of the screen width, for
	 * example 270 for 1080 px.
	 */
	public final void showPhotos(LoadResult result) {
		if (result != null) {
			List<List<ImageMediaItem>> data = result.getFolderList();
			try {
				ArrayList<List<ImageMediaItem>> folders = (ArrayList) data;
				// 首位插入拍照入口
				if (folders.get(0).size() > 0 && !folders.get(0).get(0).isVideo) {
					MediaItemRes cameraItem = new ImageMediaItem();
					cameraItem.isVideo = true;
					((List) folders.get(0)).add(0, cameraItem);
				}
				photoFragment = PhotoGridFragment.newInstance(ScreenUtil.getScreenWidth(this) / 4);
				photoFragment.setSpacing(horizontalSpacing, verticalSpacing);
				photoFragment.setColumns(columns);
				PhotoGridFragment fragment = photoFragment;
				fragment.singleChoice = true;
				fragment.activity = this;
				fragment.callback = this;
				fragment.setItems(folders.get(0));
				// commitAllowingStateLoss lets the add go through even if the load callback
				// arrives after the activity has saved its state.
				getSupportFragmentManager().beginTransaction().add(R.id.container, photoFragment).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "No picture!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	public abstract void onPhotoSelected(Uri result);
	
	/**
	 * Starts the system camera only when external storage reports "mounted"; otherwise
	 * onStorageUnavailable is called instead.
	 */
	public void takePhoto() {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			File destFile = null;
	    	Uri uri = null;
	    	// 目录创建失败时不传入输出地址
	    	createUri: {
				try {
					// The target sits in a Pictures folder under the app's external cache dir. It
					// is named IMG_ plus the current time in milliseconds, with a .jpg suffix. A
					// null cache dir throws here and is caught the same way as a failed mkdirs.
					File dir = new File(getExternalCacheDir().getAbsolutePath() + File.separator + "Pictures");
			        if (!dir.exists() && !dir.mkdirs()) {
			            break createUri;
			        }
			        destFile = new File(dir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
			        // The path is stored before the Uri is built, so onActivityResult can find the
			        // file the camera writes.
			        PhotoPathHolder.photoPath = destFile.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					break createUri;
				}
				
		    	// From API level N, file Uris may not be handed to other apps, so a FileProvider
		    	// content Uri under the package's .fileprovider authority is used instead.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    		uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", destFile);
		    	}else {
		    		uri = Uri.fromFile(destFile);
				}
	    	}
        	cameraIntent.putExtra("output", uri);
        	// The write grant lets the camera app write to the content Uri.
        	cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);
		}else {
			getResources().getString(R.string.sd_not_exist);
			this.onStorageUnavailable();
		}
	}
}
