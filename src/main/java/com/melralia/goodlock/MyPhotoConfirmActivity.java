/*
 * Confirmation screen that applies the wallpaper passed in the wallpaper extra when one of two
 * images is tapped: one for the lock screen only, one for both screens. The work runs in an
 * AsyncTask behind a loading dialog. Basic wallpapers are recorded as resource ids in preferences.
 * My-photo wallpapers are renamed from temp_ names to a fixed per-slot pair and saved under slot
 * keys, and other files in the background folder are deleted. For both screens the system
 * wallpaper is also set, and bitmaps decoded on the way are kept in a shared list and recycled in
 * onDestroy.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.Wallpaper;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyPhotoConfirmActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MyPhotoConfirmActivity.class.getSimpleName();

	private LinearLayout mMainLayout;
	private ImageView mOnlyLockscreenImg;
	private ImageView mBothLockscreenImg;

	/**
	 * Set from the wallpaper extra in onCreate and read when an image is tapped; a missing extra
	 * leaves it null.
	 */
	private Wallpaper mWallpaper;

	/**
	 * Holds the bitmaps decoded in the background task so onDestroy can recycle them. Access is
	 * synchronized because the task and onDestroy run on different threads.
	 */
	private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * The eight file names that deleteUnusedBackgrounds keeps: a plain and a blur name for each of
	 * the four my-photo slots. These match the names that temp_ files are renamed to.
	 */
	private String[] mFilterFileNames = { "myPhotoFileter1.png", "blur_myPhotoFileter1.png", "myPhotoFileter2.png",
			"blur_myPhotoFileter2.png", "myPhotoFileter3.png", "blur_myPhotoFileter3.png", "myPhotoFileter4.png",
			"blur_myPhotoFileter4.png" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_photo_confirm_dialog);

		bindViews();
		setClickListeners();

		loadWallpaperFromIntent();
	}

	private void loadWallpaperFromIntent() {
		Intent intent = getIntent();
		mWallpaper = intent.getParcelableExtra("wallpaper");
	}

	private void bindViews() {
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mOnlyLockscreenImg = (ImageView) findViewById(R.id.only_lockscreen_img);
		mBothLockscreenImg = (ImageView) findViewById(R.id.both_lockscreen_img);
	}

	private void setClickListeners() {
		mMainLayout.setOnClickListener(this);
		mOnlyLockscreenImg.setOnClickListener(this);
		mBothLockscreenImg.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling after super.onDestroy frees every bitmap still held, including those the task
		// added.
		recycleBitmaps();
	}

	private void recycleBitmaps() {
		synchronized (mBitmaps) {
		// Null and already-recycled entries are skipped, so a second call does nothing to them.
		if (mBitmaps != null && mBitmaps.size() > 0) {
			for (Bitmap b : mBitmaps) {
				if (b != null && !b.isRecycled()) {
					Logger.d(TAG, "Bitmap recycle~");
					b.recycle();
				}
			}
		}
		}
	}
	
	private boolean checkExternalStorage(){
		boolean state=true;
		
		String ext= Environment.getExternalStorageState();
		if(ext.equals(Environment.MEDIA_MOUNTED)){
			
		}
		return state;
	}

	@Override
	public void onClick(View v) {
		boolean isDefault = false;
		switch (v.getId()) {
		case R.id.main_layout:
			MyPhotoConfirmActivity.this.finish();
			break;

		// The both-screens image sets isDefault to true and falls through into the lock-screen
		// case, so one call serves both. The flag arrives in applyWallpaper as bBoth.
		case R.id.both_lockscreen_img:
			isDefault = true;
		case R.id.only_lockscreen_img:
			applyWallpaper(isDefault, mWallpaper);
			break;
		}
	}

	private void applyWallpaper(final boolean bBoth, final Wallpaper wallpaper) {

		// Shown in onPreExecute and dismissed in onPostExecute, around the background work.
		final LoadingDialog loadingDialog = new LoadingDialog(MyPhotoConfirmActivity.this,
				1);

		class ApplyTask extends AsyncTask<Void, Void, Void> {

			/**
			 * Stays true unless a step throws or an input check rejects the wallpaper. It decides
			 * only whether the applied toast is shown.
			 */
			private boolean success = true;

			@Override
			protected void onPreExecute() {
				loadingDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				WallpaperManager manager = WallpaperManager.getInstance(MyPhotoConfirmActivity.this);
				int[] screenInfo = Utils.getDisplayInfo(MyPhotoConfirmActivity.this);
				// The desired wallpaper size is taken from the first two entries of the array that
				// Utils.getDisplayInfo returns.
				manager.suggestDesiredDimensions(screenInfo[0], screenInfo[1]);

				// The applied type and id in AppDataMgr are cleared before either branch runs.
				AppDataMgr.getInstance().setAppliedWallpaperType("");
				AppDataMgr.getInstance().setAppliedWallpaperId(-1L);

				// 기본형 배경화면
				if ("wallpaper_basic_type".equals(wallpaper.getType())) {

					// Basic branch: stores the image and blur resource ids and their resource
					// names, and clears all three my-photo keys. The system wallpaper is set only
					// in the both-screens case, and it uses the blur resource.
					int resId = wallpaper.getImgRes();
					int blurresId = wallpaper.getBlurImgRes();
					SharedpreferenceUtils.getInstance().setValue("default_bg_res_id", resId);
					SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id", blurresId);
					SharedpreferenceUtils.getInstance().setValue("default_bg_res_id_name",
							Utils.getResourceName(getBaseContext(), resId));
					SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id_name",
							Utils.getResourceName(getBaseContext(), blurresId));
					SharedpreferenceUtils.getInstance().setValue("my_photo_file","");
					SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", "");
                    SharedpreferenceUtils.getInstance().setValue("sel_my_photo_type", "");

					try {
						if (bBoth) {
							manager.setResource(blurresId);
						}
					} catch (IOException e) {
						e.printStackTrace();
						success = false;

					}

				} else {

					// 마이포토 배경화면
					if (wallpaper.hasBgImg()) {
						String cropBgPath = wallpaper.getMyPhotoFilePath();
						String cropBlurBgPath = wallpaper.getMyPhotoBlurFilePath();
						String sel_my_photo_type = wallpaper.getType();
						Logger.d(TAG, "crop file path: " + cropBgPath);
						Logger.d(TAG, "crop blur file path: " + cropBlurBgPath);
						Logger.d(TAG, "wallpaper type: " + sel_my_photo_type);
						// Missing paths or type stop the task with success false. onPostExecute
						// still runs, sets RESULT_OK and finishes, but shows no toast.
						if (TextUtils.isEmpty(cropBgPath) || TextUtils.isEmpty(cropBlurBgPath)) {
							success = false;
							return null;
						}
						
						if (TextUtils.isEmpty(sel_my_photo_type)) {
							success = false;
							return null;
						}
						
						// Clears the basic-wallpaper keys so the preferences point at the my-photo
						// files.
						SharedpreferenceUtils.getInstance().setValue("default_bg_res_id", -1);
						SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id", -1);
						SharedpreferenceUtils.getInstance().setValue("default_bg_res_id_name", "");
						SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id_name", "");
						
						SharedpreferenceUtils.getInstance().setValue("sel_my_photo_type",sel_my_photo_type);

						// Each slot type renames temp_ files to its fixed pair of names and saves
						// the paths under its own keys. Slot 1 uses my_photo_file; the others
						// append the slot number, so my_photo_type3 writes my_photo_file3 and
						// my_photo_blur_file3. An unknown type stores no paths.
						if (sel_my_photo_type.equals("my_photo_type1")) {

							if (FileUtils.getFilename(cropBgPath).startsWith("temp_")) {
								cropBgPath = FileUtils.changeFilename(new File(cropBgPath),"myPhotoFileter1.png");
								cropBlurBgPath = FileUtils.changeFilename(new File(cropBlurBgPath),"blur_myPhotoFileter1.png");
							}
							SharedpreferenceUtils.getInstance().setValue("my_photo_file", cropBgPath);
							SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", cropBlurBgPath);

						} else if (sel_my_photo_type.equals("my_photo_type2")) {

							if (FileUtils.getFilename(cropBgPath).startsWith("temp_")) {
								cropBgPath = FileUtils.changeFilename(new File(cropBgPath),"myPhotoFileter2.png");
								cropBlurBgPath = FileUtils.changeFilename(new File(cropBlurBgPath),"blur_myPhotoFileter2.png");
							}
							SharedpreferenceUtils.getInstance().setValue("my_photo_file2", cropBgPath);
							SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file2", cropBlurBgPath);

						} else if (sel_my_photo_type.equals("my_photo_type3")) {

							if (FileUtils.getFilename(cropBgPath).startsWith("temp_")) {
								cropBgPath = FileUtils.changeFilename(new File(cropBgPath),"myPhotoFileter3.png");
								cropBlurBgPath = FileUtils.changeFilename(new File(cropBlurBgPath),"blur_myPhotoFileter3.png");
							}
							SharedpreferenceUtils.getInstance().setValue("my_photo_file3", cropBgPath);
							SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file3", cropBlurBgPath);

						} else if (sel_my_photo_type.equals("my_photo_type4")) {
							
							if (FileUtils.getFilename(cropBgPath).startsWith("temp_")) {
								cropBgPath = FileUtils.changeFilename(new File(cropBgPath),"myPhotoFileter4.png");
								cropBlurBgPath = FileUtils.changeFilename(new File(cropBlurBgPath),"blur_myPhotoFileter4.png");
							}
							SharedpreferenceUtils.getInstance().setValue("my_photo_file4", cropBgPath);
							SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file4", cropBlurBgPath);

						}
				
						String uriString = Uri.fromFile(new File(cropBgPath)).toString();

						Utils.deleteCache(uriString);

						String blurUriString = Uri.fromFile(new File(cropBlurBgPath)).toString();
						Utils.deleteCache(blurUriString);
						
						// Runs after renaming, so the new names are among those kept while other
						// files in the background folder are removed.
						deleteUnusedBackgrounds(mFilterFileNames);

						// Only the both-screens case changes the system wallpaper; the
						// lock-screen-only case ends with the saved preferences.
						if (bBoth) {
							if (new File(cropBlurBgPath).exists()) {

                                synchronized (mBitmaps) {
                                // The decoded blur image is added to mBitmaps even when decoding
                                // returns null; recycleBitmaps skips nulls.
                                Bitmap bitmap = BitmapFactory.decodeFile(cropBlurBgPath);
                                mBitmaps.add(bitmap);

								if (bitmap != null) {
									// 블러 이미지 위에 덧씌울 이미지를 합성함
									Drawable tempDrawable;

									try {
										// Activity.getDrawable(int) needs Lollipop; older versions
										// go through ResourcesCompat with no theme.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											tempDrawable = getDrawable(wallpaper.getBlurAboveImgRes());
										} else {
											tempDrawable =
													ResourcesCompat.getDrawable(
															getResources(), wallpaper.getBlurAboveImgRes(), null);
										}

										// The overlay drawable is stretched across an ARGB_8888
										// bitmap the size of the blur image. For example, a
										// 1080x1920 blur image gives a 1080x1920 overlay, which is
										// then combined with the blur image and set as the system
										// wallpaper.
										Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
												Bitmap.Config.ARGB_8888);

										Canvas canvas = new Canvas(bitmap2);
										tempDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
										tempDrawable.draw(canvas);

										Bitmap combined = BitmapUtils.getCombineBitmap(bitmap, bitmap2, 0);

										mBitmaps.add(bitmap2);

										manager.setBitmap(combined);

									} catch (IOException e) {
										e.printStackTrace();
										success = false;
									}
								}
								}
							}

						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// RESULT_OK is returned and the screen is closed on every path, success or not.
				// The toast uses the base context because the activity is already finishing.
				loadingDialog.dismiss();
				Intent intent = new Intent();
			
				setResult(Activity.RESULT_OK, intent);
				MyPhotoConfirmActivity.this.finish();

				if (success) {
					ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
				}

			}
		}

		new ApplyTask().execute();

	}
	
	/**
	 * Lists Constants.File.BG_FOLDER and deletes each entry whose name is not in filterFileNames;
	 * for example, temp_a.png is deleted while blur_myPhotoFileter2.png is kept. A missing folder
	 * gives a null list and nothing happens, and exceptions are printed and ignored.
	 */
	private void deleteUnusedBackgrounds(String[] filterFileNames){
		try {
			if (checkExternalStorage()) {
				File targetDir = new File(Constants.File.BG_FOLDER);
				String[] files = targetDir.list();

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						String filename = files[i];
						boolean delete = true;

						for (String fliterName : filterFileNames) {
							if (fliterName.equals(filename)) {
								delete = false;
								break;
							}
						}

						if (delete) {
							File targetfile = new File(targetDir.getPath() + File.separator + filename);
							if (targetfile.exists()) {
								targetfile.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
