/*
 * Shows the current wallpaper as a background image above five category buttons, each labelled
 * with a "#" prefix. Tapping the image or any button stores a category index in selectedIndex,
 * which onClick then hands to startWallpaperActivity to open WallpaperActivity for a result. The
 * register and unregister hooks inherited from the base fragment add and remove a
 * WallpaperChangeReceiver for the "changed_wallpaper" action. Each such broadcast redraws the
 * background through updateWallpaperBg, the same method onCreateView calls once after inflation.
 */
package com.melralia.goodlock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.WallpaperActivity;
import com.melralia.goodlock.data.WallpaperFactory;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.WallpaperUtils;

public class MiniHomeWallpaperFragment extends BaseMiniHomeFragment implements View.OnClickListener{

	private static final String TAG = "MiniHomeWallpaperFragment";
	
	protected View mMainView;
	private Button colorButton;
	private Button sensitiveButton;
	private Button imageButton;
	private Button personButton;
	private Button myPhotoButton;
	
	private ImageView bgImage;
	
	private WallpaperChangeReceiver receiver;
	
	/**
	 * Set by onClick just before startWallpaperActivity reads it; -1 stands for no category.
	 */
	private int selectedIndex;
	
	public MiniHomeWallpaperFragment(){
		
	}
	
	// Opens the wallpaper picker; -1 means no category is preselected
	private void startWallpaperActivity(int wallpaperIndex){
		Intent intent = new Intent(getActivity(), WallpaperActivity.class);
		// Set to true on every launch, whichever view was tapped.
		intent.putExtra("is_from_lockscreen", true);
		
		if(wallpaperIndex != -1){
			intent.putExtra("selected_wallpaper_index", wallpaperIndex);
		}
		// Request code 1005 identifies this launch in any result callback.
		startActivityForResult(intent, 1005);
	}
	
	private void initViews(){
		bgImage = (ImageView)mMainView.findViewById(R.id.wallpaper_bg_img);
		colorButton = (Button)mMainView.findViewById(R.id.wallpaper_type_color_btn);
		sensitiveButton = (Button)mMainView.findViewById(R.id.wallpaper_type_sensitive_btn);
		imageButton = (Button)mMainView.findViewById(R.id.wallpaper_type_image_btn);
		personButton = (Button)mMainView.findViewById(R.id.wallpaper_type_person_btn);
		myPhotoButton = (Button)mMainView.findViewById(R.id.wallpaper_type_myphoto_btn);

		// Each label is the category string with "#" in front, so a string "X" shows as "#X".
		colorButton.setText("#" + getString(R.string.wallpaper_category_colorful));
		sensitiveButton.setText("#" + getString(R.string.wallpaper_category_sensitive));
		imageButton.setText("#" + getString(R.string.wallpaper_category_image));
		personButton.setText("#" + getString(R.string.wallpaper_category_person));
		myPhotoButton.setText("#" + getString(R.string.wallpaper_category_myphoto));
	
	}
	
	private void initListeners(){
		
		// The image and all five buttons share this fragment as listener, so onClick tells them
		// apart by view id.
		bgImage.setOnClickListener(this);
		
		colorButton.setOnClickListener(this);
		sensitiveButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		personButton.setOnClickListener(this);
		myPhotoButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.wallpaper_bg_img:
				Logger.d(TAG, "wallpaper_bg_img click~");
				// A value of -1 makes startWallpaperActivity leave out the
				// selected_wallpaper_index extra.
				selectedIndex = -1;
				
				break;
			case R.id.wallpaper_type_color_btn:
				Logger.d(TAG, "wallpaper_type_color_btn click~");
				// The index comes from the WallpaperFactory singleton's lookup for this type, not
				// from the button's position.
				selectedIndex = WallpaperFactory.getInstance().getTypeIndex(
						WallpaperFactory.WallpaperType.Color);
				
				break;
			case R.id.wallpaper_type_sensitive_btn:
				Logger.d(TAG, "wallpaper_type_sensitive_btn click~");
				selectedIndex = WallpaperFactory.getInstance().getTypeIndex(
						WallpaperFactory.WallpaperType.Sensitive);
				break;
			
			case R.id.wallpaper_type_image_btn:
				Logger.d(TAG, "wallpaper_type_image_btn click~");
				selectedIndex = WallpaperFactory.getInstance().getTypeIndex(
						WallpaperFactory.WallpaperType.Image);
				break;
			case R.id.wallpaper_type_person_btn:
				Logger.d(TAG, "wallpaper_type_person_btn click~");
				selectedIndex = WallpaperFactory.getInstance().getTypeIndex(
						WallpaperFactory.WallpaperType.Person);
				break;
			case R.id.wallpaper_type_myphoto_btn:
				Logger.d(TAG, "wallpaper_type_myphoto_btn click~");
				selectedIndex = WallpaperFactory.getInstance().getTypeIndex(
						WallpaperFactory.WallpaperType.MyPhoto);
				break;
			
		}
		
		
		// Reached after every case, so tapping the background also opens the picker.
		startWallpaperActivity(selectedIndex);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mMainView = inflater.inflate(R.layout.minihome_wallpaper_fragment, container, false);
		
		// Must run first: initListeners and updateWallpaperBg both use the view fields it assigns.
		initViews();
		initListeners();
		updateWallpaperBg();
		

		return mMainView;
	}
	
	@Override
	protected void registerReceiver(){
		super.registerReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"changed_wallpaper");
		// A new receiver is created on each registration; unregisterReceiver removes whatever
		// instance this field holds.
		receiver = new WallpaperChangeReceiver();
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
		getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	protected void unregisterReceiver(){
		super.unregisterReceiver();
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		getActivity().unregisterReceiver(receiver);
	}
	
	
	
	public void updateWallpaperBg(){
        // In dev mode with the applied type "random", the background is left as it is and not
        // reloaded.
        if(AppDataMgr.getInstance().isDevMode() && "random".equals(
                AppDataMgr.getInstance().getAppliedWallpaperType())){
            return;
        }
		WallpaperUtils.setWallpaperImg(getActivity(), bgImage, null, null);
	}
	
	/**
	 * Non-static inner class, so onReceive can call the enclosing fragment's updateWallpaperBg.
	 * Registered without a handler, it runs on the main thread.
	 */
	class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateWallpaperBg();
		}

	}
}
