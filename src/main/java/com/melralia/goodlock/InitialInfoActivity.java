/*
 * Runs a first-launch walkthrough in a ViewPager. onCreate builds a fixed list of five PageInfo
 * entries and passes it to InfoPagerAdapter, which creates one PageFragment per page; the pager is
 * linked to a ViewPagerNavigation indicator. The middle pages show resource texts and images with
 * a hard-coded coloured character range. The last page shows a start button that calls back into
 * the activity to start the lock service and finish. A second route enables component aliases,
 * opens the home chooser with request code 1100, and in onActivityResult keeps or disables those
 * components depending on which launcher is now the default.
 */
package com.melralia.goodlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerNavigation;

import java.util.ArrayList;

public class InitialInfoActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = InitialInfoActivity.class.getSimpleName();
	
	private ViewPager viewPager;
	private ViewPagerNavigation viewPagerNavigation;
	private InfoPagerAdapter adapter;
	private FrameLayout mainLayout;
	/**
	 * Filled by initPageData and handed as the same list object to the adapter, so it must exist
	 * before initAdapter runs.
	 */
	private ArrayList<PageInfo> pageInfoList;
	
	/**
	 * Set by startGoodLockAfterLauncherSetting to the default launcher's activity before the
	 * chooser opens; onActivityResult reads it back as the previous launcher to remember.
	 */
	private ActivityInfo launcherActivityInfo;
	
	/**
	 * Resource ids for one page. It is Parcelable so it can travel in a fragment's argument Bundle
	 * and be rebuilt when the fragment is recreated.
	 */
	static class PageInfo implements Parcelable {
		int[] imageResIds;
		int[] textResIds;
		public PageInfo(int[] imageResIds, int[] textResIds) {
			this.imageResIds = imageResIds;
			this.textResIds = textResIds;
		}
		
	    private void readFromParcel(Parcel in) {
	    	// Must read in the same order writeToParcel writes, images then texts. A null array
	    	// written there comes back null here, as for the fifth page, whose arrays are never
	    	// filled.
	    	imageResIds = in.createIntArray();
	    	textResIds = in.createIntArray();
	    }
	    
		@Override
	    public int describeContents() {
	        return 0;
	    }
	    
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	dest.writeIntArray(imageResIds);
	    	dest.writeIntArray(textResIds);
	    }
	    
	    // This is used to reconstruct the object from the parcel
	    public PageInfo(Parcel in) {
	        readFromParcel(in);
	    }
	    
	    /**
	     * Android finds this static field by name when unparcelling, for example in getParcelable
	     * inside PageFragment.onCreate.
	     */
	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        @Override
	        public PageInfo createFromParcel(Parcel in) {
	            return new PageInfo(in);
	        }

	        @Override
	        public PageInfo[] newArray(int size) {
	            return new PageInfo[size];
	        }

	    };
	}
	
	/**
	 * Static so the framework can recreate it through the no-argument constructor; all per-page
	 * state comes back from the arguments set in newInstance.
	 */
	public static class PageFragment extends Fragment {
		private static final String TAG = PageFragment.class.getSimpleName();
		ViewGroup rootView;
		private int position;
		private PageInfo pageInfo;
		private boolean isLast = false;
		
		/**
		 * Appends one ImageView of the fixed dimen size with the drawable as its background, so a
		 * page with two image ids gets two views in array order.
		 */
		private void addImage(LinearLayout infoImgLayout, int imgResId) {
			int width = getResources().getDimensionPixelSize(R.dimen.initial_info_img_with);
			int height = getResources().getDimensionPixelSize(R.dimen.initial_info_img_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			
			ImageView imgView = new ImageView(getActivity());
			imgView.setBackgroundResource(imgResId);
			infoImgLayout.addView(imgView, params);
		}
		
		/**
		 * Colours a fixed character range of the page text, chosen by page position and by
		 * Utils.isKorean. For example, page 0 in Korean colours characters 4 to 9 (end 10 is
		 * exclusive), and page 1 in another language colours 6 to 16 (4+2 up to 10+7). Positions
		 * other than 0 to 3 leave both indices at 0, which gives an empty span. The numbers are
		 * tied to the current string texts: setSpan throws if endIdx is past the text length, so
		 * changing a string means checking these values.
		 */
		private void highlightText(int position, final TextView view) {
			String text = view.getText().toString();
			SpannableStringBuilder spannable = new SpannableStringBuilder(text);
			int ko_startIdx=4;
			int ko_endIdx=10;
			int en_startIdx=10;
			int en_endIdx=21;
			
			int startIdx=0;
			int endIdx=0;
			
			if (position == 0) {
				if (Utils.isKorean(getActivity())) {
					startIdx = ko_startIdx;
					endIdx = ko_endIdx;					
				} else {
					startIdx = en_startIdx;
					endIdx = en_endIdx;
				}

			} else if (position == 1) {
				if (Utils.isKorean(getActivity())) {
					startIdx = ko_startIdx;
					endIdx = ko_endIdx;
				} else {
					startIdx = ko_startIdx+2;
					endIdx = ko_endIdx+7;
				}
			} else if (position == 2) {
				if (Utils.isKorean(getActivity())) {
					startIdx = 3;
					endIdx = ko_endIdx;
				} else {
					startIdx = startIdx;
					endIdx = ko_endIdx+5;
				}
			} else if (position == 3) {
				if (Utils.isKorean(getActivity())) {
					startIdx = 0;
					endIdx = ko_endIdx-1;
				} else {
					startIdx = 0;
					endIdx = ko_endIdx-2;
				}
			}

		
			spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.initial_info_green_color)), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(spannable);
		}
		
		/**
		 * Passes data through the arguments Bundle rather than fields so the values survive
		 * recreation by the framework; onCreate reads back the same three keys.
		 */
		public static PageFragment newInstance(int page, PageInfo pageInfo, boolean isLast) {
			PageFragment fragment = new PageFragment();
			Bundle args = new Bundle();
		   	args.putInt("position", page);
		   	args.putParcelable("info_data", pageInfo);
		   	args.putBoolean("is_last", isLast);
		   
		    fragment.setArguments(args);
		    
		    return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			position = getArguments().getInt("position");
			pageInfo = getArguments().getParcelable("info_data");
			isLast = getArguments().getBoolean("is_last", false);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			int resId;
			LinearLayout okBtnLayout;
			TextView info_1_txt, info_2_txt;
			
			Logger.d(TAG, "onCreateView() ");
			// The last page uses its own layout and never reads pageInfo, which is why the fifth
			// entry can carry null arrays.
			if (isLast) {
				resId = R.layout.initial_info_last_pager_item;
				rootView = (ViewGroup) inflater.inflate(resId, container, false);
				
				okBtnLayout = (LinearLayout) rootView.findViewById(R.id.android_pie_previous_version_layout);
				LinearLayout androidPieVersonLayout = (LinearLayout) rootView.findViewById(R.id.android_pie_version_layout);
				TextView Info_Txt = (TextView) rootView.findViewById(R.id.start_info_txt);
				Button startBtn = (Button) rootView.findViewById(R.id.start_btn);
				androidPieVersonLayout.setVisibility(View.VISIBLE);
				okBtnLayout.setVisibility(View.GONE);

				String info = Info_Txt.getText().toString();
				SpannableStringBuilder spannable = new SpannableStringBuilder(info);
				// Fixed ranges of start_info_txt to colour, end-exclusive: characters 12 to 19 in
				// Korean, 22 to 44 otherwise. They must match the string resource's wording.
				int ko_startIdx=12;
				int ko_endIdx=20;
				int en_startIdx=22;
				int en_endIdx=45;

				if (Utils.isKorean(getActivity())) {
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd544")), ko_startIdx, ko_endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd544")), en_startIdx, en_endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				Info_Txt.setText(spannable);

				startBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Casts the host activity, so this fragment only works inside
						// InitialInfoActivity.
						InitialInfoActivity activity = (InitialInfoActivity)getActivity();
						activity.startGoodLockAfterLightTypeSetting();
					}
				});
			} else {
				resId = R.layout.initial_info_pager_item;
				rootView = (ViewGroup) inflater.inflate(resId, container, false);
				info_1_txt = (TextView) rootView.findViewById(R.id.info_txt);
				info_2_txt = (TextView) rootView.findViewById(R.id.info_2_txt);
				LinearLayout infoImgLayout = (LinearLayout) rootView.findViewById(R.id.info_img_layout);
				// Only one or two text ids are applied; any other length leaves both TextViews
				// with their layout text.
				if(pageInfo.textResIds.length == 1) {
					info_1_txt.setText(pageInfo.textResIds[0]);
				} else if(pageInfo.textResIds.length == 2) {
					info_1_txt.setText(pageInfo.textResIds[0]);
					info_2_txt.setText(pageInfo.textResIds[1]);
				}
				
				for (int res : pageInfo.imageResIds) {
					addImage(infoImgLayout, res);
				}
	
				// Runs after setText so the span covers the resource text just set; only the first
				// TextView is highlighted.
				highlightText(position, info_1_txt);
			}

			return rootView;
		}
	}
	
	/**
	 * Besides what FragmentStatePagerAdapter manages, it keeps every fragment it creates in a
	 * SparseArray keyed by position so getFragment can return it. It saves and restores that map
	 * itself.
	 */
	private class InfoPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PageInfo> pageList;
		private FragmentManager fragmentManager;
		private SparseArray<Fragment> fragments = null;
		
		public InfoPagerAdapter(FragmentManager fm, ArrayList<PageInfo> l) {
			super(fm);
			fragmentManager = fm;
			pageList = l;
			fragments = new SparseArray<Fragment>();
		}

		@Override
		public int getCount() {
			if (pageList == null) {
				return 0;
			}
			return pageList.size();
		}
		
		public Fragment getFragment(int position) {
			// Returns null when the map is missing or position is not below its entry count;
			// otherwise SparseArray.get yields null for an absent key.
			if(fragments == null || position > (fragments.size()-1)) {
				return null;
			}
			
			return fragments.get(position);
		}
		
	    @Override
	    public Fragment getItem(int position) {
	    	// Only the final position gets isLast true; with five pages, position 4 becomes the
	    	// start-button page.
	    	Fragment fragment = PageFragment.newInstance(position, pageList.get(position), (position == pageList.size()-1));
	    	fragments.put(position, fragment);
	        return fragment;
	    }
	    
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	        super.restoreState(state, loader);
	        Bundle bundle = (Bundle) state;

	        // Looks for keys of the form f<position>, as saveState writes them, and puts each
	        // restored fragment back at that position. A key starting with f but not followed by a
	        // number makes parseInt throw.
	        Iterable<String> keys = bundle.keySet();
	        int i = 0;
	        for (String key : keys) {
	            if (key.startsWith("f")) {
	            	i = Integer.parseInt(key.substring(1));
	            	Fragment f = fragmentManager.getFragment(bundle, key);
	                fragments.put(i, f);
	            }
	        }
	    }
	    
	    @Override
	    public Parcelable saveState() {
	        // Reuses the superclass Bundle, or a new one when that is null, and adds each tracked
	        // fragment under "f" plus its position. A failing putFragment is printed and skipped
	        // so the remaining fragments are still saved.
	        Bundle bundle = (Bundle) super.saveState();
	        if(bundle == null) {
	        	bundle = new Bundle();
	        }
	        
	        for (int i = 0; i < fragments.size(); i++) {
	            int key = fragments.keyAt(i);
	            Fragment f = fragments.get(key);
	            try {
	                fragmentManager.putFragment(bundle, "f" + key, f);
	              } catch (Exception e) {
	                e.printStackTrace();
	              }
	        }
	        
	        return bundle;
	    }	
	}
	
	/**
	 * Pages 0 to 3 each get one text id and one or two image ids. For i equal to 4 no branch
	 * matches, so the fifth entry holds null arrays; it becomes the last page, which does not use
	 * them.
	 */
	private void initPageData() {
		pageInfoList = new ArrayList<PageInfo>();
		
		for(int i = 0; i < 5; i++) {
			int[] textResIds = null, imageResIds = null;
			if(i == 0) {
				textResIds = new int[] {R.string.initial_info_txt1};
				imageResIds = new int[] { R.drawable.intro_img_1 };
			} else if(i == 1) {
				textResIds = new int[] {R.string.initial_info_txt2};
				imageResIds = new int[] { R.drawable.intro_img_2 };
			} else if(i == 2) {
				textResIds = new int[] {R.string.initial_info_txt3};
				imageResIds = new int[] { R.drawable.intro_img_3 };
			} else if(i == 3) {
				textResIds = new int[] {R.string.initial_info_txt4};
				imageResIds = new int[] { R.drawable.intro_img_4, R.drawable.intro_img_4_2 };
			}
			
			PageInfo pageInfo = new PageInfo(imageResIds, textResIds);
			pageInfoList.add(pageInfo);
		}
	}
	
	private void initAdapter() {
		// Uses the list built by initPageData and the viewPager found in initView, so onCreate
		// must call both first.
		adapter = new InfoPagerAdapter(getSupportFragmentManager(), pageInfoList);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Enables FakeHome and FakeLockScreen, then opens the home chooser for a result with request
	 * code 1100. startActivityForResult returns at once, so FakeHome is disabled right after the
	 * chooser is launched, while FakeLockScreen stays enabled until onActivityResult decides.
	 * DONT_KILL_APP keeps this process running through the component changes.
	 */
	private void launchHomeChooser() {
		PackageManager pm = getPackageManager();
		ComponentName fakeHome = new ComponentName(this, FakeHome.class);
		ComponentName fakeLockScreen = new ComponentName(this, FakeLockScreen.class);
		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(fakeLockScreen, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(this, intent,
				1100);

		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
		
		// Set after super.onCreate but before setContentView so the layout inflates with this
		// theme.
		setTheme(R.style.Theme_Lockscreen_v2);
		setContentView(R.layout.activity_initial_info);

		initPageData();
		
		initView();
		initListener();
		
		initAdapter();

		applyTransparentTheme();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy()");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(TAG, "onNewIntent()");
	}
	
	@Override
	protected void initView() {
		super.initView();

		mainLayout = (FrameLayout) findViewById(R.id.main_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerNavigation = (ViewPagerNavigation) findViewById(R.id.view_pager_navigation);

		// Keeps up to three pages on each side of the current one created; from the middle of the
		// five pages, all five stay alive.
		viewPager.setOffscreenPageLimit(3);
		viewPagerNavigation.setNaviDimen(getResources().getDimensionPixelSize(R.dimen.navi_indicator_width));
		viewPagerNavigation.setMargin(getResources().getDimensionPixelSize(R.dimen.navi_indicator_margin));
		viewPagerNavigation.setViewPager(viewPager);

		mainLayout.setBackgroundResource(R.drawable.default_wallpaper);
	}

	private void initListener() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Zero animation ids turn off the exit transition.
		overridePendingTransition(0,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, " onActivityResult() requestCode: " + requestCode +
					  " , resultCode: " + resultCode);

		// Only the chooser opened by launchHomeChooser uses 1100. If this app is now the default
		// launcher, the launcher saved earlier is stored under three preference keys and the lock
		// service starts. Otherwise FakeLockScreen, left enabled by launchHomeChooser, is
		// disabled. Either way the first run is marked as seen and the activity finishes with
		// RESULT_OK.
		if (requestCode == 1100) {
			String sysDefLauncherPkgName = Utils.getLauncherPackage(this);
			Logger.d(TAG, " onActivityResult() launcherPackage: " + sysDefLauncherPkgName);
			if (sysDefLauncherPkgName != null && sysDefLauncherPkgName.equals(getPackageName())) {
				// Null when Utils.getLauncherActivityInfo found no launcher; the service still
				// starts, but no previous launcher is stored.
				if (launcherActivityInfo != null) {
					String appName = getPackageManager().getApplicationLabel(launcherActivityInfo.applicationInfo).toString();
					String packageName = launcherActivityInfo.packageName;
					String activityName = launcherActivityInfo.name;

					Logger.d(TAG, " previous launcher appname: " + appName);
					Logger.d(TAG, " previous launcher package: " + packageName);
					Logger.d(TAG, " previous launcher activity name: " + activityName);

					SharedpreferenceUtils.getInstance().setValue("use_launcher_app_name_after_release_lock", appName);
					SharedpreferenceUtils.getInstance().setValue("use_launcher_package_name_after_release_lock", packageName);
					SharedpreferenceUtils.getInstance().setValue("use_launcher_activity_name_after_release_lock", activityName);

				}

				LockScreenUtil.getInstance().startGoodLockService(this);
			} else {
				PackageManager pm = getPackageManager();
				ComponentName fakeLockScreen = new ComponentName(this, FakeLockScreen.class);
				pm.setComponentEnabledSetting(fakeLockScreen, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}

			SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int itemId = v.getId();
		
		switch(itemId) {
		case R.id.close_btn:
			SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * If the current default launcher already belongs to this package, starts the service and
	 * finishes at once. Otherwise, including when no launcher info is found, it opens the chooser,
	 * and the launcher kept in launcherActivityInfo is handled when the result arrives.
	 */
	public void startGoodLockAfterLauncherSetting() {
		boolean isGoodSolution = false;
		launcherActivityInfo = Utils.getLauncherActivityInfo(this);
		if (launcherActivityInfo != null) {
			if (launcherActivityInfo.packageName.equals(getPackageName())) {
				isGoodSolution = true;
				LockScreenUtil.getInstance().startGoodLockService(this);

				SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
				setResult(RESULT_OK);
				finish();
			}
		}

		if(!isGoodSolution) {
			launchHomeChooser();
		}
	}

	/**
	 * Reached from the last page's start button. The NormalType run type is stored in its string
	 * form, and setResult comes before finish so the caller receives RESULT_OK.
	 */
	public void startGoodLockAfterLightTypeSetting() {
		LockScreenUtil.getInstance().startGoodLockService(this);
		AppDataMgr.getInstance().setLockscreenRunType(Constants.LockScreenState.NormalType.toString());

		SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request 1103 it checks each permission again through PermissionUtil rather than
		// grantResults, shows a message once per permission still denied, and then reruns
		// BaseActivity's checkPermission.
		if (requestCode == 1103) {
			for (String permission : permissions) {
				if (!PermissionUtil.isGrantedPermission(this, permission)) {
					ToastMsgUtils.showCustom(this, R.string.permission_disallow_msg);
				}
			}
			super.checkPermission();
		}
	}

	/**
	 * Logs the call, returns without starting anything for a null intent, and otherwise starts the
	 * activity for a result; launchHomeChooser passes request code 1100 through it.
	 */
	public static void safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(ComponentActivity componentActivity, Intent intent,int requestCode){
			com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
			if(intent==null)
				return;
			componentActivity.startActivityForResult(intent, requestCode);
	}
}
