/*
 * Lets the user pick which home launcher opens after unlock. onCreate reads the currently chosen
 * package, sets up the list and starts LoadLaunchersTask. The task queries the activities that
 * handle the HOME intent on a worker thread, skips this app and the settings FallbackHome, and
 * fills launcherItems. onPostExecute then attaches LauncherAdapter to the list. Tapping a row
 * returns the launcher's label, package and activity names with RESULT_OK, while tapping the
 * surrounding layout closes the dialog without a result.
 */
package com.melralia.goodlock.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;

import java.util.ArrayList;
import java.util.List;

public class SelectHomeAfterUnlockLauncherDialogActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private static final String TAG = "SelectHomeAfterUnlockLauncherDialogActivity";
	
	/**
	 * Filled by LoadLaunchersTask on a worker thread, and read by LauncherAdapter only after the
	 * adapter is set in onPostExecute.
	 */
	private ArrayList<LauncherItem> launcherItems = new ArrayList<LauncherItem>();
	private ListView listView;
	
	/**
	 * Package of the launcher already chosen, used only to turn on its row's radio; it may be
	 * null.
	 */
	private String launcherPackageName;
	
	private View createEmptyHeaderView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the same layout serves as both the header spacer and the
		// footer spacer.
		View emptyHeaderView = inflater.inflate(R.layout.list_header_empty_view, null);
		emptyHeaderView.setOnClickListener(null);	
		return emptyHeaderView;
	}
	
	private void loadLaunchers(){
		// From HoneyComb on, plain execute runs tasks one at a time, so the thread pool executor
		// is named explicitly; older versions use execute.
		if(OSVersion.isAfterHoneyComb()){
			LoadLaunchersTask loadLaunchersTask = new LoadLaunchersTask();
			loadLaunchersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new LoadLaunchersTask().execute();
		}
	}
	
	private void setLauncherAdapter(){
		LauncherAdapter launcherAdapter = new LauncherAdapter(this);
		listView.setAdapter(launcherAdapter);
	}
	
	private void initListener(){
		// mMainLayout is set by BaseDialogActivity.initView, so initView must run first; a tap on
		// it closes the dialog.
		mMainLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	
	private void initValue(){
		launcherPackageName = getIntent().getStringExtra("use_launcher_package_name_after_release_lock");
	}
	
	@Override
	protected void initView() {
		super.initView();
		listView = (ListView)findViewById(R.id.listView);
		// The header shifts list positions by one, which parent.getItemAtPosition in onItemClick
		// accounts for.
		listView.addHeaderView(createEmptyHeaderView());
		listView.addFooterView(createEmptyHeaderView());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_home_after_unlock_launcher_dialog);
		initValue();
		initView();
		initListener();
		loadLaunchers();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A null item, such as a header or footer row, skips setResult and only finishes.
			LauncherItem launcherItem = (LauncherItem) parent.getItemAtPosition(position);
			
			if (launcherItem != null) {

				String packageName = launcherItem.packageName;
				// A row with no package name or no activity name closes the dialog without a
				// result.
				if (packageName == null || packageName.isEmpty()) {
					finish();
					return;
				}

				String activityName = launcherItem.activityName;
				if (activityName == null || activityName.isEmpty()) {
					finish();
					return;
				}

				Logger.d(TAG, "Selected package name: " + launcherItem.packageName
						+ " , activity name: " + launcherItem.activityName);

				Intent intent = new Intent();

				// USE_LAUNCHER_APP_NAME_AFTER_RELEASE_LOCK
				intent.putExtra("use_launcher_app_name_after_release_lock", launcherItem.label);

				// USE_LAUNCHER_PACKAGE_NAME_AFTER_RELEASE_LOCK
				intent.putExtra("use_launcher_package_name_after_release_lock", launcherItem.packageName);

				// USE_LAUNCHER_ACTIVITY_NAME_AFTER_RELEASE_LOCK
				intent.putExtra("use_launcher_activity_name_after_release_lock", launcherItem.activityName);

				// The package extra uses the same key that initValue reads, so the returned choice
				// matches the one this dialog marks as selected.
				setResult(RESULT_OK, intent);

			}

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	class LoadLaunchersTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... voids) {
			
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Flag 0 applies no default-only filter, so every activity declaring the HOME category
			// is returned.
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
			
			if(resolveInfos != null && resolveInfos.size() != 0){
				
				Logger.d(TAG, "resolveInfos size: " +resolveInfos.size());
				
				LauncherItem launcherItem;
				for (ResolveInfo resolveInfo : resolveInfos) {
					
					String packageName = resolveInfo.activityInfo.packageName;
					String activityName = resolveInfo.activityInfo.name;
					
					Logger.d(TAG, "package name: " + packageName);
					Logger.d(TAG, "activity name: " + activityName);
					
					// Skip this app itself and the system's fallback home
					if(getPackageName().equals(packageName) || (packageName.equals("com.android.settings") && activityName.equals("com.android.settings.FallbackHome"))){
						continue;
					}
					
					// Label and icon are loaded here on the worker thread, so getView only binds
					// them.
					launcherItem = new LauncherItem();
					launcherItem.packageName = packageName;
					launcherItem.activityName = activityName;
					launcherItem.label = resolveInfo.loadLabel(packageManager);
					launcherItem.icon = resolveInfo.activityInfo.loadIcon(packageManager);
					
					launcherItems.add(launcherItem);
				}
			}else{
				Log.e(TAG, "Home launcher is null of zero size~");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setLauncherAdapter();
		}
	}
	
	class LauncherItem{
		Drawable icon;
		CharSequence label;
		String packageName, activityName;
	}
	
	class LauncherAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;

		public LauncherAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports only the items the task has added so far.
			return launcherItems == null ? 0 : launcherItems.size();
		}

		@Override
		public Object getItem(int position) {
			return launcherItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick resolves the item by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			// Rows are inflated once and then reused, with a ViewHolder in the tag caching the
			// child views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.launcer_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_img);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_txt);
				viewHolder.radioView = (ImageView) convertView.findViewById(R.id.radio_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			LauncherItem launcherItem = (LauncherItem)getItem(position);
			
			viewHolder.iconView.setImageDrawable(launcherItem.icon);
			viewHolder.nameView.setText(launcherItem.label);
			
			// The radio compares the package only, so two home activities from the same package
			// would both show as on; a null chosen package leaves every radio off.
			if(launcherPackageName != null){
				if(launcherPackageName.equals(launcherItem.packageName)){
					viewHolder.radioView.setImageResource(R.drawable.radio_on);
				}else{
					viewHolder.radioView.setImageResource(R.drawable.radio_off);
				}
			}else{
				viewHolder.radioView.setImageResource(R.drawable.radio_off);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Cached child views of one launcher row.
	 */
	class ViewHolder {
		ImageView iconView, radioView;
		TextView nameView;
	}
	
}
