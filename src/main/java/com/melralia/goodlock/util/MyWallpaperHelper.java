/*
 * Runs the add-or-replace flow for a user's own wallpaper or widget photo, and mirrors server save
 * and delete results into the local database and files. showPopup opens a chooser activity. Its
 * result leads either to the camera or to the gallery picker, and either path ends in a crop
 * activity. Results only come back if the host forwards onActivityResult here, because imageUri
 * and imageFile carry the working image from one request code to the next. After cropping, the
 * file goes to the listener. In MyWallpaper mode it is also saved as a new or updated wallpaper
 * row, and onResponse applies network replies the same way.
 */
package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.DeleteMyWallpaperRequest;
import com.melralia.goodlock.net.data.DeleteMyWallpapersRequest;
import com.melralia.goodlock.net.data.MyWallpaperListRequest;
import com.melralia.goodlock.net.data.SaveMyWallpaperRequest;
import com.melralia.goodlock.store.AddMyWalpaperDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyWallpaperHelper extends BaseNetworkObject {
	private static final String LOG_TAG = MyWallpaperHelper.class.getSimpleName();

	private static final int REQ_CAMERA_TAKE_PHOTO = 1066;
	private static final int REQ_MODIFY_CAMERA_TAKE_PHOTO = 1067;
	private static final int REQ_CAMERA_IMAGE_EDITER = 1069;
	private static final int REQ_CROP_IMAGE_EDITER = 1070;
	private static final int REQ_GALLERY_PICK = 1071;

	// Result codes returned by AddMyWalpaperDialogActivity
	private static final int RESULT_TAKE_PHOTO_FROM_CAMERA = 1015;
	private static final int RESULT_TAKE_PHOTO_FROM_ALBUM = 1016;
	
	/**
	 * Callbacks fire on the thread that reaches them. onResultFile always comes before
	 * onAddedAndUpdatedWallpaper for the same crop.
	 */
	public interface OnResultListener {
		void onResultFile(File imgFile);
		void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaperData);
		void onDeletedWallpaper(WallpaperDBData wallpaperData);
		void onDeletedWallpaperList(ArrayList<WallpaperDBData> wallpaperList);
	}
	
	/**
	 * MyWallpaper crops to the screen's aspect ratio and saves to the database. WidgetPhoto crops
	 * to the widget dimensions and only hands the file to the listener.
	 */
	public enum Type {
		MyWallpaper,
		WidgetPhoto
	}

	private Context context;
	private Fragment fragment;
	private FragmentActivity activity;
	private long memberId;

	private Type type = Type.MyWallpaper;
	
	/**
	 * Set by the camera or gallery step and read by the crop step in a later onActivityResult
	 * call, so one helper instance must live across those calls.
	 */
	private Uri imageUri;
	/**
	 * Output file shared by capture and crop. saveWallpaper later stores its absolute path.
	 */
	private File imageFile;

	/**
	 * When non-null, the flow edits this row in place; otherwise saveWallpaper creates it, and
	 * delete requests act on it.
	 */
	private WallpaperDBData wallpaperData;
	private ArrayList<WallpaperDBData> wallpaperList;

	private OnResultListener listener;

	/**
	 * Only the base class gets the context. This class's fields stay unset, so the
	 * activity-launching and saving methods have no host to work with.
	 */
	public MyWallpaperHelper(Context context) {
		super(context);
	}
	
	public MyWallpaperHelper(Fragment fragment) {
		this(fragment, Type.MyWallpaper);
	}
	
	public MyWallpaperHelper(Fragment fragment, Type type) {
		super(fragment.getActivity());
		
		this.fragment = fragment;
		this.context = fragment.getContext();
		this.memberId = AppDataMgr.getInstance().getLoginMemberId();

		this.type = type;
	}
	
	public MyWallpaperHelper(BaseFragment fragment, WallpaperDBData wallpaperData) {
		super(fragment.getActivity());
		
		this.fragment = fragment;
		this.context = fragment.getContext();
		this.wallpaperData = wallpaperData;
		this.memberId = AppDataMgr.getInstance().getLoginMemberId();
	}
	
	public MyWallpaperHelper(FragmentActivity activity, WallpaperDBData wallpaperData) {
		this(activity, wallpaperData, Type.MyWallpaper);
	}
	
	public MyWallpaperHelper(FragmentActivity activity, WallpaperDBData wallpaperData, Type type) {
		super(activity);
		
		this.activity = activity;
		this.context = activity;
		this.wallpaperData = wallpaperData;
		this.memberId = AppDataMgr.getInstance().getLoginMemberId();

		this.type = type;
	}
	
	public MyWallpaperHelper(FragmentActivity activity, Type type) {
		super(activity);
		
		this.activity = activity;
		this.context = activity;
		this.memberId = AppDataMgr.getInstance().getLoginMemberId();

		this.type = type;
	}

	/**
	 * Prefers the activity over the fragment. It returns null when neither was given, and callers
	 * such as requestDeleteMyWallpaper dereference the result directly.
	 */
	private Activity resolveActivity() {
		if (activity != null) {
			return activity;
		}

		if (fragment != null) {
			return fragment.getActivity();
		}

		return null;
	}

	/**
	 * For WidgetPhoto, each dimension resource's pixel size goes through Utils.getDipValue.
	 * Otherwise the screen-shaped default is used.
	 */
	private int[] getCropSize() {
		if (type == Type.WidgetPhoto) {
			int[] sizeInfo = new int[2];
			sizeInfo[0] = Utils.getDipValue(context, context.getResources().getDimensionPixelSize(R.dimen.widget_photo_slogan_width));
			sizeInfo[1] = Utils.getDipValue(context, context.getResources().getDimensionPixelSize(R.dimen.widget_photo_slogan_height));
			return sizeInfo;
		}

		return getDefaultCropSize();
	}

	/**
	 * Width is fixed at 1080, and height keeps the display's height-to-width ratio with integer
	 * division. For example, a 1080x2340 display gives 1080x2340, and 720x1280 gives 1080*1280/720
	 * = 1920.
	 */
	private int[] getDefaultCropSize() {
		int[] displayInfo = Utils.getDisplayInfo(context);
		int width = 1080;
		int height = 1080 * displayInfo[1] / displayInfo[0];
		return new int[] { width, height };
	}
	
	/**
	 * The name is a type prefix, the login member id and the current millis. createTempFile then
	 * adds its own unique suffix before ".jpg". Any exception is swallowed and null is returned.
	 */
	private File createImageFile() {
		File imgFile = null;
		try {
			File imgDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (! imgDir.exists() ) {
				imgDir.mkdirs();
			}
			
			String imgFileName;

			if (type == Type.WidgetPhoto) {
				imgFileName = "widget_photo_" + AppDataMgr.getInstance().getLoginMemberId() + "_" + Calendar.getInstance().getTimeInMillis();
			} else {
				imgFileName = "myWallpaper_" + AppDataMgr.getInstance().getLoginMemberId() + "_" + Calendar.getInstance().getTimeInMillis();
			}

			imgFile = File.createTempFile(imgFileName, ".jpg", imgDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgFile;
	}

	/**
	 * Dispatches the steps of the chain: chooser result, then camera or gallery, then crop, then
	 * save. Request codes it does not know are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CAMERA_TAKE_PHOTO:
			case REQ_MODIFY_CAMERA_TAKE_PHOTO:
				// Same handling for add and edit. Whether wallpaperData exists is what decides add
				// versus update later.
				if (resultCode == RESULT_TAKE_PHOTO_FROM_CAMERA) {
					// 카메라 화면 실행.
					startCameraIntent();
				} else if (resultCode == RESULT_TAKE_PHOTO_FROM_ALBUM) {
					takePhotoFromAlbum();
				}

				break;
			case REQ_CAMERA_IMAGE_EDITER:
				if (resultCode == Activity.RESULT_OK) {
					// The toast is only a prompt; cropping starts regardless.
					if (Utils.isLockScreen(context)) {
						ToastMsgUtils.showCustom(resolveActivity(), R.string.fist_release_lock);
					}
					
					int[] cropSize = getCropSize();
					startCropAction(imageUri, imageFile, cropSize[0], cropSize[1]);
				}

				break;
			case REQ_CROP_IMAGE_EDITER:
				if (resultCode == Activity.RESULT_OK) {
					if (imageFile == null || !imageFile.exists()) {
						Logger.e(LOG_TAG, "File not exist~");
						return;
					}

					Logger.d(LOG_TAG, "File path: " + imageFile.getAbsolutePath());

					// Resizes in place before anyone reads the file, so the listener and the
					// database see the adjusted image.
					BitmapUtils.checkImageFileAndResizing(imageFile, 2097152L);

					if (listener != null) {
						listener.onResultFile(imageFile);
					}

					// Saves locally with no server wallpaper, so the row gets wallpaper id 0 and
					// an empty image URL.
					if (type == Type.MyWallpaper && saveWallpaper(null)) {
						ToastMsgUtils.showCustom(resolveActivity(), R.string.saved_msg);

						if (listener != null) {
							listener.onAddedAndUpdatedWallpaper(wallpaperData);
						}
					}
				}

				break;
			case REQ_GALLERY_PICK:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				// A fresh output file is made for every pick, so earlier crops are not
				// overwritten.
				imageFile = createImageFile();

				// From Android 10 on, the picked content is decoded and re-saved into the app
				// cache. It is then exposed through the app's FileProvider so the crop app can
				// read it. The cache file name is fixed, so each pick replaces the last.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Uri uri = data.getData();
					Bitmap bitmap = BitmapUtils.getBitmapFromUri(context, uri);
					File saveFile = new File(context.getCacheDir() + "/gallery_pick_img.jpg");
					boolean isSave = BitmapUtils.saveBitmapInFile(bitmap, saveFile);
					Logger.d(LOG_TAG, "Is save pick image file? " + isSave);
					if (isSave) {
						String authority = "com.melralia.goodlock.provider";
						imageUri = FileProvider.getUriForFile(context, authority, saveFile);
						int[] cropSize = getCropSize();
						startCropAction(imageUri, imageFile, cropSize[0], cropSize[1]);
					}
				} else {
					// On older versions the picked URI goes straight to the crop step.
					imageUri = data.getData();
					int[] cropSize = getCropSize();
					startCropAction(imageUri, imageFile, cropSize[0], cropSize[1]);
				}

				break;
		}
	}
	
	@Override
	public <T> void onResponse(int tag, T response) {
		if (response instanceof SaveMyWallpaperRequest) {
			final SaveMyWallpaperRequest request = (SaveMyWallpaperRequest)response;
			// A save reply with no result data changes nothing locally.
			if (request.getResultData() != null) {
				final MyWallpaperListRequest.Wallpaper wallpaper = request.getResultData().getWallpaper();
				Logger.d(LOG_TAG, "Wallpaper seq: " + wallpaper.getWallpaperSeq());
				
				final Activity hostActivity = resolveActivity();
				// saveWallpaper touches the database and shows a toast, so it runs on the UI
				// thread. Without a host activity the reply is dropped.
				if (hostActivity != null) hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (saveWallpaper(wallpaper)) {
							ToastMsgUtils.showCustom(hostActivity, R.string.saved_msg);

							if (listener != null) {
								listener.onAddedAndUpdatedWallpaper(wallpaperData);
							}
						}
					}
				});
			}
		} else if (response instanceof DeleteMyWallpaperRequest) {
			// Only when the row deletion succeeds are the image file and the random-wallpaper
			// entries removed and the listener told. getDeletedItems(memberId) chooses which
			// random entries go.
			if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperData)) {
				FileUtils.deleteFile(wallpaperData.getWallpaperImgPath());

				ArrayList<RandomWallpaperData> randomDataList =  DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getDeletedItems(memberId);
				DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(randomDataList);
				WallpaperRandomHelper.deleteRandomFiles(randomDataList);

				if (listener != null) {
					listener.onDeletedWallpaper(wallpaperData);
				}
			}
		} else if (response instanceof DeleteMyWallpapersRequest) {
			// Repeats the cleanup of requestDeleteMyWallpapers for the list last given to that
			// method.
			if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItems(wallpaperList)) {
				for (WallpaperDBData oldData : wallpaperList) {
					FileUtils.deleteFile(oldData.getWallpaperImgPath());
				}

				ArrayList<RandomWallpaperData> randomDataList =  DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getDeletedItems(memberId);
				DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(randomDataList);
				WallpaperRandomHelper.deleteRandomFiles(randomDataList);

				if (listener != null) {
					listener.onDeletedWallpaperList(wallpaperList);
				}
			}
		}

		super.onResponse(tag, response);
	}
	
	@Override
	public void showDialog(String msg) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setButtonTxtString(new int[] {R.string.ok_txt});
		builder.setMessage(msg);
		if (activity != null) {
			builder.showDialog(activity.getSupportFragmentManager(), "network_alert_dialog");
		} else if (fragment != null) {
			builder.showDialog(fragment.getActivity().getSupportFragmentManager(), "network_alert_dialog");
		}
	}
	
	private boolean hasWallpaperData() {
		return wallpaperData != null;
	}

	public void showPopup() {
		startAddWallpaperActivity(hasWallpaperData());
	}

	/**
	 * The is_edit extra and the request code both carry the add-or-edit choice to the chooser
	 * activity.
	 */
	private void startAddWallpaperActivity(boolean isEdit) {
		Intent intent = new Intent(context, AddMyWalpaperDialogActivity.class);
		intent.putExtra("is_edit", isEdit);

		if (activity != null) {
			startComponentActivityForResult(activity, intent, isEdit ? REQ_MODIFY_CAMERA_TAKE_PHOTO : REQ_CAMERA_TAKE_PHOTO);
		} else if (fragment != null) {
			startFragmentForResult(fragment, intent, isEdit ? REQ_MODIFY_CAMERA_TAKE_PHOTO : REQ_CAMERA_TAKE_PHOTO);
		}
	}

	public void takePhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

		if (activity != null) {
			startComponentActivityForResult(activity, intent, REQ_GALLERY_PICK);
		} else if (fragment != null) {
			startFragmentForResult(fragment, intent, REQ_GALLERY_PICK);
		}
	}

	/**
	 * The output file and URI are set only when some camera app can handle the intent.
	 * FileProvider URIs are used from Android N on, and plain file URIs before that. Any exception
	 * is printed and nothing is launched.
	 */
	public void startCameraIntent() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				imageFile = createImageFile();

				if (OSVersion.isAfterN()) {
					String authority = "com.melralia.goodlock.provider";
					imageUri = FileProvider.getUriForFile(context, authority, imageFile);
				} else {
					imageUri = Uri.fromFile(imageFile);
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}

			if (activity != null) {
				startComponentActivityForResult(activity, intent, REQ_CAMERA_IMAGE_EDITER);
			} else if (fragment != null) {
				startFragmentForResult(fragment, intent, REQ_CAMERA_IMAGE_EDITER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getProperUri may return null, and then nothing happens. The crop result is written to
	 * savePathFile through the FileProvider URI. Because aspect and output are both set from the
	 * same numbers, 1080x2340 asks for a 1080:2340 ratio at exactly that size.
	 */
	public void startCropAction(Uri pathUri, File savePathFile, int cropImageWidth, int cropImageHeight) {
		Uri uri = ImageFromGalleryUtils.getProperUri(context, pathUri);
		
		if (uri == null) {return;}

		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(uri, "image/*");
			
			// Only the first matching crop activity is used. Targeting it explicitly means it
			// needs a direct grant on the output URI, so the grant is given to its package before
			// launch.
			List<ResolveInfo> cropList = context.getPackageManager().queryIntentActivities(cropIntent, 0);
			int cropListSize = cropList.size();
			
			if (cropListSize > 0) {
				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
				cropIntent.putExtra("crop", "false");
				cropIntent.putExtra("scale", "true");
				
				cropIntent.putExtra("aspectX", cropImageWidth);
				cropIntent.putExtra("aspectY", cropImageHeight);
				cropIntent.putExtra("outputX", cropImageWidth);
				cropIntent.putExtra("outputY", cropImageHeight);
				
				cropIntent.putExtra("return-data", false);
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				cropIntent.putExtra("noFaceDetection", true);
				
				String authority = "com.melralia.goodlock.provider";
				Uri saveUri = FileProvider.getUriForFile(context, authority, savePathFile);
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
				
				Intent i = new Intent(cropIntent);
				ResolveInfo res = cropList.get(0);
				
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.grantUriPermission(res.activityInfo.packageName, saveUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

				if (activity != null) {
					startComponentActivityForResult(activity, i, REQ_CROP_IMAGE_EDITER);
				} else if (fragment != null) {
					startFragmentForResult(fragment, i, REQ_CROP_IMAGE_EDITER);
				}
			} else {
				Logger.e(LOG_TAG, "Can not crop.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Edit path: deletes the old image file, then points the row at imageFile with the server's
	 * seq and URL, using 0 and "" when wallpaper is null. New path: builds a "my_wallpaper" row
	 * for the login member and inserts it. The return value is the database result.
	 */
	private boolean saveWallpaper(MyWallpaperListRequest.Wallpaper wallpaper) {
		boolean isSave;
		if (hasWallpaperData()) {
			File oldFile = new File(wallpaperData.getWallpaperImgPath());
			if (oldFile.exists()) {
				oldFile.delete();
			}
			
			wallpaperData.setWallpaperId(wallpaper != null ? wallpaper.getWallpaperSeq() : 0);
			wallpaperData.setWallpaperImgPath(imageFile.getAbsolutePath());
			wallpaperData.setWallpaperImgUrl(wallpaper != null ? WallpaperUtils.getWallpaperImageUrl(wallpaper.getWallpaperUrl()) : "");
			isSave = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().updateItem(wallpaperData);

			// If the updated row is the currently applied wallpaper, the filtered output is
			// rebuilt with the stored filter and home-screen flags. The new paths are saved to
			// preferences, and a "changed_wallpaper" broadcast is sent.
			if (isSave && (wallpaperData.getType().equals(AppDataMgr.getInstance().getAppliedWallpaperType()) && wallpaperData.getId() == AppDataMgr.getInstance().getAppliedWallpaperId())) {
				FileUtils.deleteDirectory(WallpaperUtils.getWallpaperDirPath("my_wallpaper") + "/select");

				String filterType = AppDataMgr.getInstance().getAppliedFilterType();
				boolean isAppliedHomeScreen = AppDataMgr.getInstance().isAppliedHomeScreen();
				boolean isAppliedClearHomeScreen = AppDataMgr.getInstance().isAppliedClearInHomeScreen();

				String[] outputPath = WallpaperUtils.createWallpaperAppliedFilterAndApplyHomescreen(context, wallpaperData, filterType, isAppliedHomeScreen, isAppliedClearHomeScreen);
				SharedpreferenceUtils.getInstance().setValue("my_photo_file", outputPath[0]);
				SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", outputPath[1]);

				BroadcastUtils.sendBroadcast(context, "changed_wallpaper");
			}

			// Runs on every edit, whether or not the update succeeded. Off the calling thread, any
			// random-wallpaper entry for this row is regenerated with its own filter and its paths
			// updated.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RandomWallpaperData randomWallpaper = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItem(wallpaperData.getId(), memberId);
					if (randomWallpaper != null) {
						WallpaperRandomHelper.deleteRandomFile(randomWallpaper);

						String[] outputPath = WallpaperUtils.createRandomWallpaperAppliedFilterAndApplyHomescreen(context, wallpaperData, randomWallpaper.getFilter());
						randomWallpaper.setImagePath(outputPath[0]);
						randomWallpaper.setBlurImagePath(outputPath[1]);

						DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateItem(randomWallpaper);
					}
				}
			}).start();
		} else {
			wallpaperData = new WallpaperDBData();
			wallpaperData.setType("my_wallpaper");
			wallpaperData.setWallpaperId(wallpaper != null ? wallpaper.getWallpaperSeq() : 0);
			wallpaperData.setWallpaperImgPath(imageFile.getAbsolutePath());
			wallpaperData.setWallpaperImgUrl(wallpaper != null ? WallpaperUtils.getWallpaperImageUrl(wallpaper.getWallpaperUrl()) : "");
			wallpaperData.setMemberId(AppDataMgr.getInstance().getLoginMemberId());
			wallpaperData.setCreateTime(Calendar.getInstance().getTimeInMillis());
			isSave = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(wallpaperData);
		}
		
		return isSave;
	}
	
	/**
	 * Needs wallpaperData and a host activity. The endpoint URL, carrying the row's wallpaper id
	 * as backgroundSeq, is registered on the application under the request's class name before the
	 * request is sent. The reply arrives in onResponse.
	 */
	public void requestDeleteMyWallpaper() {
		NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
		GoodLockApplication app = (GoodLockApplication)resolveActivity().getApplication();
		app.updateServerInfo(DeleteMyWallpaperRequest.class.getCanonicalName(), 3, serverConfig.DELETE_MY_WALLPAPER_URL + "?backgroundSeq=" + wallpaperData.getWallpaperId());
		
		DeleteMyWallpaperRequest request = new DeleteMyWallpaperRequest();
		super.requestData(request);
	}

	/**
	 * Null or empty lists do nothing. The deletion runs locally right away, with no network
	 * request from this method, and the list is kept for the list-delete reply branch in
	 * onResponse.
	 */
	public void requestDeleteMyWallpapers(ArrayList<WallpaperDBData> wallpaperList) {
		if (Utils.isEmpty(wallpaperList)) {
			return;
		}

		this.wallpaperList = wallpaperList;

		if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItems(wallpaperList)) {
			for (WallpaperDBData oldData : this.wallpaperList) {
				FileUtils.deleteFile(oldData.getWallpaperImgPath());
			}

			ArrayList<RandomWallpaperData> randomDataList =  DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getDeletedItems(memberId);
			DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(randomDataList);
			WallpaperRandomHelper.deleteRandomFiles(randomDataList);

			if (listener != null) {
				listener.onDeletedWallpaperList(this.wallpaperList);
			}
		}
	}
	
	public void setListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * A null intent is ignored. The request code goes to the host, which must forward the result
	 * to onActivityResult here.
	 */
	public static void startComponentActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) return;
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) return;
		fragment.startActivityForResult(intent, requestCode);
	}

}
