/*
 * Static helpers shared by the app's screens and services: device and system queries (network,
 * locale, launcher, running services, permissions), contact and media lookups, launching other
 * apps and web pages, lenient string and JSON parsing, and boolean flags stored through
 * SharedpreferenceUtils. Methods that open another screen build an Intent and hand it to
 * safeStartActivity, so a null intent is skipped in one place. Flag getters and setters read and
 * write the same preference keys, so a getter reflects only what the matching setter stored
 * earlier; for example isFirstRun stays true until setFirstRun has run. The only mutable static
 * state is audioPfd, which getFileDescriptor replaces on each successful open.
 */
package com.melralia.goodlock.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.melralia.goodlock.FakeLockScreen;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.service.GoodLockCheckService;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.service.NotificationService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String logTag = Utils.class.getSimpleName();
	/**
	 * Holds the ParcelFileDescriptor most recently opened by getFileDescriptor. It is shared by
	 * all callers and overwritten on each successful open.
	 */
	private static ParcelFileDescriptor audioPfd;

	/**
	 * Resolves the activity that would handle a plain HOME intent. It returns null when the
	 * package manager finds no match. Both getLauncherActivityInfo and getLauncherPackage use it.
	 */
	private static ResolveInfo findHomeResolveInfo(Context context) {
		 PackageManager packageManager = context.getPackageManager();
		 Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		 homeIntent.addCategory(Intent.CATEGORY_HOME);
		 return packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
	}
	
	/**
	 * Copies the app database file byte by byte to
	 * <DIR_GOOD_LOCK_ROOT>/Db/<dbname>_<yyyyMMdd_HHmm>, creating the directory when needed.
	 * Because the name stops at minutes, a second backup in the same minute deletes and replaces
	 * the first. Returns false on any IOException, for example when the database file does not
	 * exist.
	 */
	public static boolean backupDB(Context context, String dbname) {
		Logger.d(logTag, "DB file path: "+context.getDatabasePath(dbname));
		
		// isSdcardMounted always returns true, so this guard never ends the method early.
		if (!isSdcardMounted())
			return false;
		
		
		
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm");
			String dateString = format.format(new Date(calendar.getTimeInMillis()));
			
			String destPath = Constants.File.DIR_GOOD_LOCK_ROOT+"/Db/";
			File destDir = new File(destPath);
			
			if (!destDir.exists())
				destDir.mkdirs();
			
			String destFilePath = destPath + dbname + "_" + dateString;
			File destFile = new File(destFilePath);
			
			if (destFile.exists())
				destFile.delete();
			
			
			// Both streams are closed by try-with-resources, also when a read or write throws. The
			// IOException then reaches the outer catch, which returns false.
			try (FileInputStream fis = new FileInputStream(context.getDatabasePath(dbname));
				 FileOutputStream fos = new FileOutputStream(destFile)) {
			
			while(true) {
				int read = fis.read();
				if (read == -1)
					break;
				
				fos.write(read);				
			}
			
			}
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Closes this activity and all activities below it in the same task affinity. The dialog and
	 * button index are received from the click listener but not used.
	 */
	private static void finishAllActivities(Activity activity, DialogInterface dialogInterface, int dialogBtIdx) {
		activity.finishAffinity();
	}

	/**
	 * Logs heap limits. Dividing byte counts by 1024 gives kilobytes, which is why the log lines
	 * say KB. The native heap size is logged under the "Use Memory" label.
	 */
	public static void checkMemory() {
		final float MB = 1024F;
		 
		double maxMemory = Runtime.getRuntime().maxMemory() / MB;
		double dalvikMemory = Debug.getNativeHeapAllocatedSize() / MB;
		double freeMemory = Runtime.getRuntime().freeMemory() / MB;
		 
		Logger.d(logTag, "Max Memory : " + maxMemory + "KB ");
		Logger.d(logTag, "Use Memory : " + dalvikMemory + "KB ");
		Logger.d(logTag, "Free Memory : " + freeMemory + "KB ");
	 }

	/**
	 * Returns false for null or empty text and leaves the clipboard untouched; otherwise it
	 * replaces the primary clip with a plain-text clip labelled "GoodLock".
	 */
	public static boolean copyClipboard(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		else {
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(ClipData.newPlainText("GoodLock", text));
			return true;
		}
	}

	/**
	 * Shuffles the list in place. Null and single-item lists are left as they are; an empty list
	 * goes through the shuffle, whose loop then runs zero times.
	 */
	public static void createSuffleList(ArrayList<MusicData> playList) {
		if(playList == null || playList.size() == 1) {
			return;
		}

		shuffleMusicList(playList);
	}

	/**
	 * Fisher–Yates shuffle: position i is swapped with a random index in [i, size). For size 3,
	 * i=0 picks from 0..2, i=1 from 1..2 and i=2 only from 2, so every order is equally likely.
	 * The first nextInt result is drawn and thrown away.
	 */
	private static void shuffleMusicList(List<MusicData> musicList) {
		int size = musicList.size();
		Random random = new Random();
		random.nextInt();

		for (int i = 0; i < size; i++) {
			int change = i + random.nextInt(size - i);
			swapMusicData(musicList, i, change);
		}
	}

	//전달된 리스트에서 exclPath 를 제외한 파일 삭제.
	public static void deleteFile(ArrayList<String> filePathList, String exclPath) {
		// A null or empty list is a no-op. Null or empty entries are skipped, the entry equal to
		// exclPath is kept, and missing files are only logged. Failures on one file are caught so
		// the rest of the list is still processed.
		if (filePathList == null || filePathList.size() == 0) {
			return;
		}

		for (String filePath : filePathList) {
			if (filePath != null && !filePath.isEmpty()) {

				if (filePath.equals(exclPath)) {
					Logger.d(logTag, "Exclude file: " + filePath);
					continue;
				}

				try {
					File file = new File(filePath);
					if (file.exists()) {
						boolean isDeleted = file.delete();
						Logger.d(logTag, "isDeleted: " + isDeleted);
					} else {
						Logger.e(logTag, "File not exist~");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Exchanges the items at the two positions through a temporary. When index equals change, the
	 * list is left unchanged.
	 */
	private static void swapMusicData(List<MusicData> musicList, int index, int change) {
		MusicData temp = musicList.get(index);
		musicList.set(index, musicList.get(change));
		musicList.set(change, temp);
	}

	/**
	 * Checks the connected state of the mobile, Wi-Fi and WiMAX network types; a type with no
	 * NetworkInfo counts as disconnected. Both branches below come to true exactly when at least
	 * one of the three is connected.
	 */
	public static boolean enableNetwork(Context context) {
		boolean isMobile = false;
		boolean isWiFi = false;
		boolean isWiMAX = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobile = (activeNetwork==null)? false : activeNetwork.isConnected();

		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWiFi = (activeNetwork==null)? false : activeNetwork.isConnected();

		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		isWiMAX = (activeNetwork==null)? false : activeNetwork.isConnected();

		boolean enableNetwork;
		
		if (isMobile) // 모바일 네트워크
    	{
			enableNetwork = isMobile || isWiFi || isWiMAX;
    	}
    	else
    	{
    		enableNetwork = isWiFi || isWiMAX;
    	}
		
		return enableNetwork;
	}
	
	/**
	 * Keeps digits only and then replaces a leading 82 with 0. For example "+82-10-0000-0000"
	 * becomes "821000000000" and then "01000000000". Null or empty input yields "".
	 */
	public static String filteringPhoneNumber(String phoneNumber) {
		if(!TextUtils.isEmpty(phoneNumber)) {
			// 숫자만 추출 (마이너스, 플러스 모두 제거)
			phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
			// 국가번호 앞 0 으로 변환
			phoneNumber = phoneNumber.replaceAll("^82", "0");
		} else {
			phoneNumber = "";
		}

		return phoneNumber;
	}
	
	/**
	 * Brings GoodLockActivity to the top of its task. CLEAR_TOP with SINGLE_TOP reuses the
	 * existing instance and removes activities above it, and the "finish_good_lock" extra tells
	 * that activity to close itself.
	 */
	public static void finishGoodLock(Context context) {
		Intent intent = new Intent(context, GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| 
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("finish_good_lock", true);

		Utils.safeStartActivity(context, intent);
	}

	/**
	 * Reads the saved knock apps for all three knock types (0, 1 and 2), holding 1, 2 and 4
	 * entries. Each entry comes from the preference keys "knock_app_package_name_<type>_<index>"
	 * and "knock_app_class_name_<type>_<index>"; for type 2, slot 3 uses suffix "_2_3". The result
	 * is keyed by type.
	 */
	public static SparseArray<AppInfo[]> getAllKnockAppData() {
		SparseArray<AppInfo[]> appInfoArray = new SparseArray<>();

		for(int typeIndex = 0; typeIndex < 3; typeIndex++) {
			int knockCount = getKnockTypeCount(typeIndex);
			AppInfo[] appInfos = new AppInfo[knockCount];

			for(int knockIndex = 0; knockIndex < knockCount; knockIndex++) {
				String packageName = SharedpreferenceUtils.getInstance().getStringValue("knock_app_package_name_"+typeIndex+"_"+knockIndex);
				String className = SharedpreferenceUtils.getInstance().getStringValue("knock_app_class_name_"+typeIndex+"_"+knockIndex);
				appInfos[knockIndex] = new AppInfo(packageName, className);
			}

			appInfoArray.put(typeIndex, appInfos);
		}

		return appInfoArray;
	}

	/**
	 * Returns the installed app's icon, or the app's own launcher icon when the package is missing
	 * or the lookup fails, so callers never get null.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		Drawable icon = null;
		try {
			icon = context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(icon == null) {
			icon = context.getResources().getDrawable(R.drawable.ic_launcher);
		}

		return icon;
	}

	/**
	 * Returns the installed app's display label, or null when the package is not installed.
	 */
	public static CharSequence getAppLabel(PackageManager packageManager, String packageName) {
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			return packageManager.getApplicationLabel(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reverse-geocodes one result for the coordinates in the device locale and returns a two-item
	 * array: country name and administrative area. Either item can be null if the geocoder did not
	 * provide it. Returns null when no address is found; an IOException is printed and rethrown to
	 * the caller.
	 */
	public static String[] getCityByLatLon(Context context, double latitude, double longitude) throws IOException {
		Geocoder geocoder = new Geocoder(context, getLocale(context));

		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder addressBuilder = new StringBuilder();

				// Joins the address lines into a builder that is never read afterwards.
				for (int index = 0, indexMax = address.getMaxAddressLineIndex(); index < indexMax; index++) {
					addressBuilder.append(address.getAddressLine(index));
				}

				String countryName = address.getCountryName();
				String cityName = address.getLocality();

				String subLocality = new StringBuilder().append(address.getSubLocality()).append(" ").toString();
				String thoroughfare = address.getThoroughfare();
				String featureName = address.getFeatureName();

				// countryName 국가
				// city 시
				// subLocality 세부지역 추정
				// thoroughfare 길이름 주소 추정
				// featureName 상세 주소 추정

				Logger.d(logTag, "City name: "+cityName);

				String[] areaArray = new String[2];
				areaArray[0] = countryName;
				areaArray[1] = address.getAdminArea();

				return areaArray;
			}
		}  catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return null;
	}

	/**
	 * Uses the theme-aware getColor(int, Theme) overload on Marshmallow and later, and the older
	 * single-argument form before that.
	 */
	public static int getColor(Context context, int colorRes) {
		if (OSVersion.isAfterMarshMallow()) {
			return context.getResources().getColor(colorRes, null);
		} else {
			return context.getResources().getColor(colorRes);
		}
	}

	/**
	 * Returns the ids of up to four contacts from the list that have a photo id of zero or more,
	 * ordered by display name. Returns null for an empty list or when no row matches. The array
	 * length follows the cursor, so it can be shorter than the input list.
	 */
	public static long[] getContactIdsWithPhoto(Context context, ArrayList<ContactData> datas) {
		long[] result = null;
		Cursor cursor = null;

		if (datas == null || datas.size() == 0) {
			return result;
		}

		String selectQuery = null;
		String[] selectValues = new String[datas.size()];

		int loop = 0;
		// Builds one placeholder per contact. For three items the selection becomes "(_id=? OR
		// _id=? OR _id=?) AND photo_id >= 0", with selectValues holding the three ids in the same
		// order.
		for (ContactData data : datas) {
			if (loop == 0) {
				selectQuery = "(";
			}

			selectQuery += ContactsContract.CommonDataKinds.Phone._ID+"=?";

			if (loop != datas.size()-1) {
				selectQuery += " OR ";
			} else {
				selectQuery += ")";
				selectQuery += " AND " + ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " >= 0";
			}

			selectValues[loop] = String.valueOf(data.getContactId());

			loop++;
		}

		Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
		String[] proj = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID };

		// The sort order carries " limit 4", so the provider is asked for at most four rows,
		// sorted by display name.
		cursor = context.getContentResolver().query(
				CONTACT_URI,
				proj,
				selectQuery,
				selectValues,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" limit "+ 4);

		if(cursor != null  && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new long[cursor.getCount()];

			int count = 0;

			do {
				long contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				Logger.d(logTag, "Contacts ID: "+contactsId+" , name: "+contactName+" , photoId: "+photoId);
				result[count] = contactsId;
				count++;
			} while(cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	/**
	 * Same photo query as getContactIdsWithPhoto, but it first checks read-contacts permission.
	 * Without permission, no query runs: the first four contact ids are copied into a fixed
	 * four-slot array. With two input items the result is {id1, id2, 0, 0}; with six items the
	 * loop stops after the fourth.
	 */
	@Deprecated
	public static long[] getContactIdsWithPhotoV2(Context context, ArrayList<OrgContactChildData> datas) {
		long[] result = null;
		Cursor cursor = null;

		if (datas == null || datas.size() == 0) {
			return result;
		}

		int loop = 0;
		boolean isAllow = PermissionUtil.isGrantedReadContact(context);
		if (!isAllow) {
			result = new long[4];

			for (OrgContactChildData data : datas) {
				result[loop] = data.getContactId();

				// Stops after filling index 3, so at most four ids are copied.
				if (loop == 4 - 1) {
					break;
				} else {
					loop++;
				}
			}
		} else {
			String selectQuery = null;
			String[] selectValues = new String[datas.size()];

			for (OrgContactChildData data : datas) {
				if (loop == 0) {
					selectQuery = "(";
				}

				selectQuery += ContactsContract.CommonDataKinds.Phone._ID + "=?";

				if (loop != datas.size() - 1) {
					selectQuery += " OR ";
				} else {
					selectQuery += ")";
					selectQuery += " AND " + ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " >= 0";
				}

				selectValues[loop] = String.valueOf(data.getContactId());

				loop++;
			}

			Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
			String[] proj = new String[]{
					ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID};

			cursor = context.getContentResolver().query(
					CONTACT_URI,
					proj,
					selectQuery,
					selectValues,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " limit " + 4);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new long[cursor.getCount()];

				int count = 0;

				do {
					long contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
					long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
					String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					Logger.d(logTag, "Contacts ID: " + contactsId + " , name: " + contactName + " , photoId: " + photoId);
					result[count] = contactsId;
					count++;
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Like getContactIdsWithPhotoV2, but returns the matching input objects instead of raw ids.
	 * Without read-contacts permission it returns the first four items of the list. With
	 * permission, each returned row is matched back to the list, and null slots are left for rows
	 * with no match.
	 */
	public static OrgContactChildData[] getContactIdsWithPhotoV3(Context context, long parentId, ArrayList<OrgContactChildData> datas) {
		OrgContactChildData[] result = null;
		Cursor cursor = null;

		if (datas == null || datas.size() == 0) {
			return result;
		}

		int loop = 0;
		boolean isAllow = PermissionUtil.isGrantedReadContact(context);

		if (!isAllow) {
			// Four slots are always allocated, so a shorter input list leaves trailing null
			// entries.
			result = new OrgContactChildData[4];

			for (OrgContactChildData data : datas) {

				result[loop] = data;

				if (loop == 4 - 1) {
					break;
				} else {
					loop++;
				}
			}
		} else {
			String selectQuery = null;
			String[] selectValues = new String[datas.size()];

			for (OrgContactChildData data : datas) {
				if (loop == 0) {
					selectQuery = "(";
				}

				selectQuery += ContactsContract.CommonDataKinds.Phone._ID + "=?";

				if (loop != datas.size() - 1) {
					selectQuery += " OR ";
				} else {
					selectQuery += ")";
					selectQuery += " AND " + ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " >= 0";
				}

				selectValues[loop] = String.valueOf(data.getContactId());

				loop++;
			}

			Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
			String[] proj = new String[]{
					ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID};

			cursor = context.getContentResolver().query(
					CONTACT_URI,
					proj,
					selectQuery,
					selectValues,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " limit " + 4);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new OrgContactChildData[cursor.getCount()];

				int count = 0;

				do {
					long contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
					long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
					String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					Logger.d(logTag, "Contacts ID: " + contactsId + " , name: " + contactName + " , photoId: " + photoId);
					// Builds a probe with this group id and contact id so indexOf can find the
					// matching list item through OrgContactChildData equality.
					OrgContactChildData childData = new OrgContactChildData();
					childData.setGroupId(parentId);
					childData.setContactId(contactsId);

					int findIdx = datas.indexOf(childData);

					// count still advances when no match is found, so the slot for that row stays
					// null instead of being filled by the next row.
					if (findIdx != -1) {
						childData = datas.get(findIdx);
						result[count] = childData;
					}

					count++;
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public static String getCountry(Context context) {
		return getLocale(context).getCountry();
	}

	/**
	 * Converts density-independent pixels to pixels and truncates toward zero. At density 1.5, a
	 * value of 10 gives 15, and 7 gives 10.5, which becomes 10. Returns 0 if the conversion
	 * throws.
	 */
	public static int getDipValue(Context context, int intValue) {
		int result;

		try {
			result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) intValue,
					context.getResources()
							.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	/**
	 * Returns {width, height} in pixels from the default display metrics.
	 */
	public static int[] getDisplayInfo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/**
	 * Parses a double leniently: null, empty or unparsable text yields 0.
	 */
	public static double getDouble(String str) {
		double result;

		if (TextUtils.isEmpty(str)) {
			result = 0;
		} else {
			try {
				result = Double.parseDouble(str);
			} catch (Exception e) {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Builds a device summary for support mail. It starts with blank lines and a separator, then
	 * "<manufacturer> <model>", then "Android <release> (API <level>) / <COUNTRY>-<language>".
	 * Returns "" if any step throws.
	 */
	public static String getEmailBaseString(Context context) {
		String content = "";
		
		try {
			int apiVirsion = android.os.Build.VERSION.SDK_INT;
			String release = android.os.Build.VERSION.RELEASE;
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;

			Locale currentLocale = getLocale(context);

			Logger.d(logTag, "apiVirsion: "+apiVirsion);
			Logger.d(logTag, "release: "+release);
			Logger.d(logTag, "manufacturer: "+manufacturer);
			Logger.d(logTag, "model: "+model);
			Logger.d(logTag, "country: "+currentLocale.getCountry());
			Logger.d(logTag, "language: "+currentLocale.getLanguage());

			content = "\n\n\n=====================\n";
			content += String.format("%s %s", manufacturer, model);
			content += String.format("\nAndroid %s (API %d)", release, apiVirsion);
			content += String.format(" / %s-%s", currentLocale.getCountry(), currentLocale.getLanguage());

			Logger.d(logTag, "result: "+content);
		} catch (Exception e) {
			e.printStackTrace();
			content = "";
		}

		return content;
	}

	/**
	 * Lists up to 50 starred contacts, ordered by display name, each with a random display color.
	 * Returns null, not an empty list, when the cursor is null or has no rows.
	 */
	public static ArrayList<OrgContactData> getFavoriteContacts(Context context) {
		ArrayList<OrgContactData> selectedContacts = null;

		Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;

		String[] proj = {
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.STARRED };

		String strSelector = ContactsContract.CommonDataKinds.Phone.STARRED+"=?";
		String[] selectArgs = {String.valueOf(1)};
		Cursor cursor = context.getContentResolver().query(CONTACT_URI, proj, strSelector, selectArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

		if (cursor != null && cursor.getCount() > 0) {
			Logger.d(logTag, "dev 즐겨찾기 연락처 개수: " + cursor.getCount());

			selectedContacts = new ArrayList<OrgContactData>();
			cursor.moveToFirst();

			do {
				Long contactsId = (Long) cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				Long photoId = (Long) cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				Long starred = (Long) cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
				String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				Logger.d(logTag, "Contacts ID: " + contactsId + " , name: " + contactName + " , photoId: " + photoId+" , starred: "+starred);

				OrgContactData favoriteContactData = new OrgContactData();
				favoriteContactData.setContactId(contactsId);
				favoriteContactData.setName(contactName);
				favoriteContactData.setGroup(false);
				favoriteContactData.setRandomColor(getRandomColor());

				selectedContacts.add(favoriteContactData);
			}while (selectedContacts.size() < 50 && cursor.moveToNext());
		} else {
			Logger.e(logTag, "Contact cursor is null~");
		}

		if (cursor != null) {
			cursor.close();
		}

		return selectedContacts;
	}

	/**
	 * Opens the media-store audio item with this id for reading and returns its descriptor.
	 * Returns null for a negative id, a missing row or an open failure.
	 */
	public static FileDescriptor getFileDescriptor(Context context, long audioId){        
    	if (audioId < 0) {
    		return null;
    	}
    	
	    FileDescriptor fd = null;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] cursor_cols = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE };
		String selection = MediaStore.Audio.Media._ID + "=?";
		String[] selection_args = new String[]{ String.valueOf(audioId) };

		Cursor cursor = context.getContentResolver().query(uri, cursor_cols, selection, selection_args, null);     
		if ((cursor != null) && cursor.moveToFirst()) {
		    // The track uri is the audio collection uri with the row's _ID appended; column 0 is
		    // _ID because it comes first in cursor_cols.
		    Uri trackUri = Uri.withAppendedPath(uri, cursor.getString(0));
		    try 
		    {
		        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(trackUri, "r");
		        fd = pfd.getFileDescriptor();
		        // Held so the returned descriptor stays open while the caller uses it.
		        audioPfd = pfd;
		    }
		    catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		else {
		    Log.e("TAG", "cursor null or cursor is empty");
		}
		if (cursor != null) {
			cursor.close();
		}
		return fd;
	}

	/**
	 * byte를 Mb로 변환.
	 */
	public static double getFileSizeMb(long bytes, int point) {
		// Rounds a byte count to point*10 steps per megabyte. For 1,234,567 bytes (about 1.1774
		// MB): with point 1 it computes 11.77, rounds to 12 and returns 1.2; with point 10 it
		// computes 117.74, rounds to 118 and returns 1.18. Do not pass 0 for point, because the
		// last step divides by point*10.
		double mbytes = bytes/1024.0/1024.0 * 10.0 * point;

		return Math.round(mbytes) / (point * 10.0);
	}
	
	/**
	 * Uses the flag-taking fromHtml on API 24 and later, where the one-argument form is
	 * deprecated.
	 */
	public static Spanned getHtml(String text) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
		}
		return Html.fromHtml(text);
	}
	
	/**
	 * Appends the file path to the server base url. A positive width adds a thumbnail suffix: path
	 * "/a.jpg" with width 200 gives "<server>/a.jpg.thumb_200". A width of 0 or less returns the
	 * plain url.
	 */
	public static String getImgUrl(String filePath, int width) {
		StringBuilder sb = new StringBuilder();
		sb.append( NetworkConstants.getServerUrl());
		sb.append(filePath);
		
		if (width > 0) {
			sb.append(".thumb_");
			sb.append(width);
		}
		
		return sb.toString();
	}
	
	/**
	 * Parses an int; null, empty or unparsable text yields 0 after printing the exception.
	 */
	public static int getInt(String str) {
		
		int result;
		
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		
		return result;
	}

	/*
		Casts long to int; some values may be negative.
	*/
	public static int getIntValue(long longValue) {
		// The cast binds before %, so the long is narrowed to int first and the modulo then runs
		// on an int. For 5,000,000,000 the narrowed value is 705,032,704, which stays the same
		// after % Integer.MAX_VALUE.
		return (int) longValue % Integer.MAX_VALUE;
	}

	/**
	 * Reads the saved apps for one knock type, using the same preference keys as
	 * getAllKnockAppData. A type other than 0, 1 or 2 gives an empty array.
	 */
	public static AppInfo[] getKnockAppData(int knockType) {
		int knockCount = getKnockTypeCount(knockType);
		AppInfo[] appInfoArray = new AppInfo[knockCount];

		for(int index = 0; index < knockCount; index++) {
			String packageName = SharedpreferenceUtils.getInstance().getStringValue("knock_app_package_name_"+knockType+"_"+index);
			String className = SharedpreferenceUtils.getInstance().getStringValue("knock_app_class_name_"+knockType+"_"+index);
			appInfoArray[index] = new AppInfo(packageName, className);
		}

		return appInfoArray;
	}

	public static int getKnockType() {
		return SharedpreferenceUtils.getInstance().getIntValue("knock_type");
	}

	/**
	 * Maps knock type 0, 1 and 2 to 1, 2 and 4 app slots. Any other value gives 0.
	 */
	public static int getKnockTypeCount(int knockType) {
		int knockCount = 0;

		if(knockType == 0) {
			knockCount = 1;
		} else if(knockType == 1) {
			knockCount = 2;
		} else if(knockType == 2) {
			knockCount = 4;
		}

		return knockCount;
	}

	/**
	 * Returns the default home activity. Returns null when none resolves, or when the result is in
	 * the "android" package, which is treated as having no default home.
	 */
	public static ActivityInfo getLauncherActivityInfo(Context context) {
		ResolveInfo info = findHomeResolveInfo(context);

		if(info != null && !info.activityInfo.packageName.equals("android")) {
			return info.activityInfo;
		}

		return null;
	}

	/**
	 * Returns the package of the default home app, under the same null rules as
	 * getLauncherActivityInfo.
	 */
	public static String getLauncherPackage(Context context) {
		ResolveInfo resolveInfo = findHomeResolveInfo(context);
		
		if (resolveInfo == null)
			return null;

		String currentHomePackage = resolveInfo.activityInfo.packageName;
		Logger.d(logTag, "currentHomePackage: "+currentHomePackage);
		
		if(resolveInfo.activityInfo.packageName.equals("android")) {
			return null;
		}

		return currentHomePackage;
	}

	/**
	 * Reads the primary locale from the resource configuration; the country, language and geocoder
	 * helpers here all use it.
	 */
	public static Locale getLocale(Context context)   {
		return context.getResources().getConfiguration().locale;
	}
	
	/**
	 * Parses a long leniently: null, empty or unparsable text yields 0.
	 */
	public static long getLong(String str) {
		
		long result;
		
		if (TextUtils.isEmpty(str)) {
			result = 0;
		} else {
			try {
				result = Long.parseLong(str);
			} catch (Exception e) {
				result = 0;
			}
		}
		
		return result;
	}

	public static long getLongFromJson(JSONObject jObject, String key) {

		long result;

		if (jObject == null) {
			return 0;
		}

		try {
			if (jObject.has(key)) {
				// Any number is read as long. Any other type, a missing key or a null object
				// yields 0.
				result =  ((Number) jObject.get(key)).longValue();
			} else {
				result = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	/**
	 * Returns the SIM line number after filteringPhoneNumber. Returns null when the number is
	 * empty or unavailable, or when the telephony call throws, for example for a missing phone
	 * permission.
	 */
	public static String getPhoneNumber(Context context) {
		String result = null;

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String phoneNum = telephonyManager.getLine1Number();
			Logger.d(logTag, "phoneNum: "+phoneNum);

			if(TextUtils.isEmpty(phoneNum)) {
				result = null;
			} else {
				result = filteringPhoneNumber(phoneNum);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Picks the best enabled location provider for low power and coarse accuracy. The result may
	 * be null when no enabled provider fits.
	 */
	public static String getProvider(Context context) {
		LocationManager loc = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String provider = loc.getBestProvider(criteria,true);

		Logger.d(logTag, "dev Best provider: "+provider);

		return provider;
	}

	/**
	 * 숫자만 표시되도록.
	 */
	public static String getPureNumber(String str)
	{
		// Keeps only ASCII digits; unlike filteringPhoneNumber, it does not rewrite a leading 82.
		// Null or empty input yields "".
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		int len = str.length();
        char c;
        StringBuffer sb = new StringBuffer();

        for (int i=0;i<len;i++)
        {
        	c = str.charAt(i);

            if(c >= '0' && c <= '9')
                sb.append(c);
        }

        return sb.toString();
	}

	/**
	 * Picks one of nine fixed color codes; getRandomNum(0, 8) returns 0 through 8 inclusive, so
	 * every branch can be reached.
	 */
	public static String getRandomColor() {
		String mRandomColorCode = null;

		int result = getRandomNum(0, 8);

		if(result == 0) {
			mRandomColorCode = "#a78de3";
		} else if(result == 1) {
			mRandomColorCode = "#9590f3";
		} else if(result == 2) {
			mRandomColorCode = "#85a2f4";
		} else if(result == 3) {
			mRandomColorCode = "#70aeee";
		} else if(result == 4) {
			mRandomColorCode = "#68c5e0";
		} else if(result == 5) {
			mRandomColorCode = "#41cfc7";
		} else if(result == 6) {
			mRandomColorCode = "#3ed697";
		} else if(result == 7) {
			mRandomColorCode = "#63cb60";
		} else if(result == 8) {
			mRandomColorCode = "#80be3e";
		}

		return mRandomColorCode;
	}

	/*
	* min ~ max 값 범위 내에서 난수를 반환한다.
	*/
	public static int getRandomNum(int min, int max) {
		// Equal bounds return 0, not min, so getRandomNum(5, 5) gives 0.
		if (min == max)
			return 0;

		//랜덤한 수를 추출
		int generated = (int) (min + Math.random() * ((max-min) + 1));

		// The value is min plus the truncated product over max-min+1 slots, so both bounds are
		// reachable. For (0, 8), a random value of 0.999 gives 8.99, truncated to 8.
		Logger.d(logTag, "Random Num: "+generated);

		return generated;
	}

	/**
	 * Builds a solid rectangle with the same radius on all four corners.
	 */
	public static Drawable getRectDrawable(int color, float corner) {

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(corner);

		return drawable;
	}

	/**
	 * Looks up a drawable by name in this app's package. Returns 0 when no drawable has that name.
	 */
	public static int getResourceId(Context context, String imgName) {
		return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
	}

	public static String getResourceName(Context context, int resId) {
		return context.getResources().getResourceEntryName(resId);
	}
	
	/**
	 * Parses text as a double and rounds half up: "2.5" gives 3, "-2.5" gives -2, and unparsable
	 * or null text gives 0.
	 */
	public static long getRoundedDouble(String str) {
		long result = 0;
		
		try {
			double dValue = Double.parseDouble(str);
			result = Math.round(dValue);
		} catch (Exception e) {
			result = 0;
		}
		
		return result;
	}

	/**
	 * Reads the platform's status_bar_height dimension. Returns 0 when that resource id cannot be
	 * found.
	 */
	public static int getStatusBarHeight(Context context) {
		//상태바 높이
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int result = 0;

		if(resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}

		Logger.d(logTag, "StatusBarHeight: "+result);

		return result;
	}

	public static String getString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Returns the value only when it is a JSON string. Numbers, booleans, nested objects, a
	 * missing key or a null object all give null.
	 */
	public static String getStringFromJson(JSONObject jObject, String key) {

		String result;

		if (jObject == null) {
			return null;
		}

		try {
			if (jObject.has(key)) {

				Object obj = jObject.get(key);

				if (obj instanceof String) {
					result =  (String) jObject.get(key);
				} else {
					result = null;
				}
			} else {
				result = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static String getSystemLanguage(Context context) {
		Locale currentLocale = getLocale(context);
		return currentLocale.getLanguage();
	}

	/**
	 * 현재 보이는 어플리케이션 가져오기.
	 */
	public static String getTopPackageName(Context context) {
		// The branch depends on whether a usage-access settings screen resolves, not on whether
		// usage access has been granted.
		String topPackageName = "";
		if (hasAccessSettingsActivity(context)) {
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();

			// The query covers the last 1,000,000 ms, about 16.7 minutes. Stats are keyed by
			// last-used time, so the newest entry wins. Two entries with the same timestamp
			// overwrite each other in the map.
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
			if (appList != null && appList.size() > 0) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(),
							usageStats);
				}
				if (!mySortedMap.isEmpty()) {
					topPackageName =  mySortedMap.get(
							mySortedMap.lastKey()).getPackageName();
				}
			}
		} else {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();

			// Falls back to the first running process that hosts exactly one package. Processes
			// shared by several packages are skipped.
			for(ActivityManager.RunningAppProcessInfo appProcess: appList) {
				String[] activityNames = appProcess.pkgList;

				if(activityNames.length == 1) {
					topPackageName = activityNames[0];
					break;
				}
			}
		}

		return topPackageName;
	}

	/**
	 * 글자에 밑줄 그어 주기.
	 */
	public static SpannableString getUnderlineStr(String str) {
		// Underlines the whole string with one span from index 0 to its length.
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
		return spannableString;
	}

	/**
	 * Returns this app's versionCode, or 0 when its own package info cannot be read.
	 */
	public static int getVersionCode(Context context) {

		int versionCode;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionCode;

			Logger.d(logTag, "VersionCode: "+versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 0;
		}

		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName;

		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}

		return versionName;
	}

	/**
	 * Maps weather condition codes 0–47 and 3200 to localized strings. Any other code returns "".
	 */
	public static String getWeatherText(Context context, int code) {
		switch(code) {
			case 0: return context.getString(R.string.yweather_code0_txt);
			case 1: return context.getString(R.string.yweather_code1_txt);
			case 2: return context.getString(R.string.yweather_code2_txt);
			case 3: return context.getString(R.string.yweather_code3_txt);
			case 4: return context.getString(R.string.yweather_code4_txt);
			case 5: return context.getString(R.string.yweather_code5_txt);
			case 6: return context.getString(R.string.yweather_code6_txt);
			case 7: return context.getString(R.string.yweather_code7_txt);
			case 8: return context.getString(R.string.yweather_code8_txt);
			case 9: return context.getString(R.string.yweather_code9_txt);
			case 10: return context.getString(R.string.yweather_code10_txt);
			case 11: return context.getString(R.string.yweather_code11_txt);
			case 12: return context.getString(R.string.yweather_code12_txt);
			case 13: return context.getString(R.string.yweather_code13_txt);
			case 14: return context.getString(R.string.yweather_code14_txt);
			case 15: return context.getString(R.string.yweather_code15_txt);
			case 16: return context.getString(R.string.yweather_code16_txt);
			case 17: return context.getString(R.string.yweather_code17_txt);
			case 18: return context.getString(R.string.yweather_code18_txt);
			case 19: return context.getString(R.string.yweather_code19_txt);
			case 20: return context.getString(R.string.yweather_code20_txt);
			case 21: return context.getString(R.string.yweather_code21_txt);
			case 22: return context.getString(R.string.yweather_code22_txt);
			case 23: return context.getString(R.string.yweather_code23_txt);
			case 24: return context.getString(R.string.yweather_code24_txt);
			case 25: return context.getString(R.string.yweather_code25_txt);
			case 26: return context.getString(R.string.yweather_code26_txt);
			case 27: return context.getString(R.string.yweather_code27_txt);
			case 28: return context.getString(R.string.yweather_code28_txt);
			case 29: return context.getString(R.string.yweather_code29_txt);
			case 30: return context.getString(R.string.yweather_code30_txt);
			case 31: return context.getString(R.string.yweather_code31_txt);
			case 32: return context.getString(R.string.yweather_code32_txt);
			case 33: return context.getString(R.string.yweather_code33_txt);
			case 34: return context.getString(R.string.yweather_code34_txt);
			case 35: return context.getString(R.string.yweather_code35_txt);
			case 36: return context.getString(R.string.yweather_code36_txt);
			case 37: return context.getString(R.string.yweather_code37_txt);
			case 38: return context.getString(R.string.yweather_code38_txt);
			case 39: return context.getString(R.string.yweather_code39_txt);
			case 40: return context.getString(R.string.yweather_code40_txt);
			case 41: return context.getString(R.string.yweather_code41_txt);
			case 42: return context.getString(R.string.yweather_code42_txt);
			case 43: return context.getString(R.string.yweather_code43_txt);
			case 44: return context.getString(R.string.yweather_code44_txt);
			case 45: return context.getString(R.string.yweather_code45_txt);
			case 46: return context.getString(R.string.yweather_code46_txt);
			case 47: return context.getString(R.string.yweather_code47_txt);
			case 3200: return context.getString(R.string.yweather_code3200_txt);
		}
		return "";
	}

	/**
	 * Opens the home screen, using CLEAR_TOP and SINGLE_TOP to reuse an existing instance of the
	 * home activity.
	 */
	public static void goHomeLauncher(Context context) {
		Intent intentLauncher = new Intent(Intent.ACTION_MAIN);
        intentLauncher.addCategory(Intent.CATEGORY_HOME);
        intentLauncher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentLauncher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Utils.safeStartActivity(context, intentLauncher);

	}

	/**
	 * When the configured market type is "oneStore", a fixed product id is opened and packageName
	 * is not used. Otherwise the market details page for packageName is opened.
	 */
	public static void  goMarket(Context context, String packageName) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			if (AppDataMgr.getInstance().getMarketType().equals("oneStore"))
			{
				intent.setData(Uri.parse("onestore://common/product/" + "0000732625"));
			}
			else
			{
				intent.setData(Uri.parse("market://details?id=" + packageName));
			}

			Utils.safeStartActivity(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when some activity can handle the usage-access settings action. This only shows the
	 * screen exists, not that access was granted; isGrantedUsageState checks the grant.
	 */
	public static boolean hasAccessSettingsActivity(Context context) {
		Intent accessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(accessIntent, 0);
		return (list != null && !list.isEmpty());
	}
	
	public static void hideKeypad(Context context, EditText editText) { 
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * True only for the exact language code "zh"; the region is ignored.
	 */
	public static boolean isChinese(Context context) {
		String language = getSystemLanguage(context);

		if(language.equals("zh")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDisplayOn(Context context) {
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		return powerManager.isInteractive();
	}

	/**
	 * True for a null or empty list.
	 */
	public static boolean isEmpty(List list) {
		return list == null ? true : list.isEmpty() ? true : false;
	}

	/**
	 * True only when the allowed-providers setting names both gps and network. A setting holding
	 * only one of them gives false.
	 */
	public static boolean isEnableGPS(Context context) {
		String gpsStatus = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if(gpsStatus.matches(".*gps.*") && gpsStatus.matches(".*network.*")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same checks as enableNetwork, plus a debug log when no network is connected.
	 */
	public static boolean isEnableNetwork(Context context) {
		boolean isMobile = false;
		boolean isWiFi = false;
		boolean isWiMAX = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork;

		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobile = (activeNetwork==null)? false : activeNetwork.isConnected();

		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWiFi = (activeNetwork==null)? false : activeNetwork.isConnected();

		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		isWiMAX = (activeNetwork==null)? false : activeNetwork.isConnected();

		boolean enableNetwork;
		
		if (isMobile) // 모바일 네트워크
    	{
			enableNetwork = isMobile || isWiFi || isWiMAX;
    	}
    	else
    	{
    		enableNetwork = isWiFi || isWiMAX;
    	}
		
		if (!enableNetwork) {
			Logger.d(logTag, "dev isEnableNetwork -> false");
		}

		return enableNetwork;
	}

	/**
	 * Searches the enabled-listener setting for both this package name and the NotificationService
	 * simple name. Both must appear as substrings; a null setting gives false.
	 */
	public static boolean isEnableNotificationListener(Context context) {

		String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");

		Logger.d(logTag, "enabled Listeners: "+enabledListeners);

		if(enabledListeners != null && enabledListeners.contains(context.getPackageName()) &&
				enabledListeners.contains(NotificationService.class.getSimpleName())) {
			return true;
		}

		return false;
	}

	public static boolean isEnglish(Context context) {
		String language = getSystemLanguage(context);

		if(language.equals("en")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * IS_FIRST_LAUNCH is stored as true by setFirstRun, so this stays true until that call and
	 * false afterwards.
	 */
	public static boolean isFirstRun() {
		return !SharedpreferenceUtils.getInstance().getBooleanValue("IS_FIRST_LAUNCH");
	}

	/**
	 * Before Marshmallow, runtime permissions do not exist and this returns true. After that, it
	 * reflects the camera permission check, and returns false if the check throws.
	 */
	public static boolean isGrantedCamera(Context context) {

		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted;
				int cameraResult = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);

				if(cameraResult == PackageManager.PERMISSION_GRANTED ) {
					granted = true;
				} else {
					granted = false;
				}

				Log.i(logTag, "Camera granted2? "+granted);
				return granted;
			}  catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * On Marshmallow and later, fine location counts as granted only when the app-op mode is
	 * allowed and the runtime permission is granted. Any other mode or an exception gives false.
	 */
	public static boolean isGrantedFindLocation(Context context) {
		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted = false;
				final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), context.getPackageName());
				if (mode == AppOpsManager.MODE_ALLOWED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				}

				Log.i(logTag, "granted : " + granted);

				return granted;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Same two-part check as isGrantedFindLocation, applied to the call-phone op and permission.
	 */
	@Deprecated
	public static boolean isGrantedGallPhone(Context context) {
		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted = false;
				final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_CALL_PHONE, android.os.Process.myUid(), context.getPackageName());
				if (mode == AppOpsManager.MODE_ALLOWED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				}

				Log.i(logTag, "granted : " + granted);

				return granted;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Checks READ_PHONE_STATE on every API level. Unlike the other permission checks here, it has
	 * no pre-Marshmallow shortcut and no app-op check.
	 */
	public static boolean isGrantedPhone(Context context) {

		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		Log.i(logTag, "Is granted READ_PHONE_STATE: " + result);
		return result;
	}


	/**
	 * Same two-part check as isGrantedFindLocation, applied to the read-calendar op and
	 * permission.
	 */
	public static boolean isGrantedReadCalendar(Context context) {
		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted = false;
				final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_READ_CALENDAR, android.os.Process.myUid(), context.getPackageName());
				if (mode == AppOpsManager.MODE_ALLOWED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				}

				Log.i(logTag, "granted : " + granted);

				return granted;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Same two-part check as isGrantedFindLocation, applied to the read-contacts op and
	 * permission.
	 */
	public static boolean isGrantedReadContact(Context context) {
		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted = false;
				final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_READ_CONTACTS, Process.myUid(), context.getPackageName());
				if (mode == AppOpsManager.MODE_ALLOWED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				}

				Log.i(logTag, "granted : " + granted);

				return granted;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Usage access is granted through Settings as an app op, not as a runtime permission, so only
	 * the op mode is checked, and on every API level.
	 */
	public static boolean isGrantedUsageState(Context context) {
		try {
			boolean granted = false;
			final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
			if (mode == AppOpsManager.MODE_ALLOWED) {
				granted = true;
			}

			Log.i(logTag, "granted : " + granted);

			return granted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only the app-op mode is checked here, not the runtime storage permission.
	 */
	public static boolean isGrantedWriteExStorage(Context context) {
		if(!OSVersion.isAfterMarshMallow()) {
			return true;
		} else {
			try {
				boolean granted = false;
				final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
				if (mode == AppOpsManager.MODE_ALLOWED) {
					granted = true;
				}

				Log.i(logTag, "granted : " + granted);

				return granted;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public static boolean isJapanese(Context context) {
		String language = getSystemLanguage(context);

		if(language.equals("ja")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decided from the system language only; it returns the same value as isKorean.
	 */
	public static boolean isKoreaLocation(Context context) {
		if (Utils.isKorean(context)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isKorean(Context context) {
		String language = getSystemLanguage(context);

		Logger.d(logTag, "isKorean? " + language);

		if(language.equals("ko")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLaunchMusicNoti() {
		return SharedpreferenceUtils.getInstance().getBooleanValue("is_launch_music_noti");
	}

	public static boolean isLockScreen(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLock = keyguardManager.inKeyguardRestrictedInputMode();

		Logger.d(logTag, "dev Is screen lock? "+isLock);
		return isLock;
	}
	
	/**
	 * Reflects the "is_complete_lock_setting" flag written by setEnableLockSetting; an unset flag
	 * reads as false.
	 */
	public static boolean isLockSetting(Context context) {
		
		boolean result;
		
		if (SharedpreferenceUtils.getInstance().
				getBooleanValue("is_complete_lock_setting")) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Lists the preferred activities registered for the HOME and DEFAULT filter. An empty list
	 * counts as this app being the default. Otherwise the result is true only if one entry belongs
	 * to this package.
	 */
	public static boolean isMyLauncherDefault(Context context) {

		final IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_MAIN);
		mHomeFilter.addCategory(Intent.CATEGORY_HOME);
		mHomeFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		List<IntentFilter> intentList = new ArrayList<IntentFilter>();
		intentList.add(mHomeFilter);
		
		final String myPackageName = context.getPackageName();
		List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
		context.getPackageManager().getPreferredActivities(intentList, preferredActivities, null);

		if(preferredActivities.size() == 0) {
			return true;
		} else {
			for ( ComponentName cn : preferredActivities )
			{
				if ( myPackageName.equals(cn.getPackageName()))
					return true;
			}
		}
		
		return false;
	}

	public static boolean isNotStatusBar() {
		return false;
	}

	/**
	 * Dev mode always returns true. Otherwise the locale country is upper-cased and looked up in
	 * the code set, so "in" and "IN" give the same result. The set is rebuilt on each call.
	 */
	public static boolean isNotSupportCountry(Context context) {

		if (AppDataMgr.getInstance().isDevMode())
		{
			return true;
		}

		final Set<String> ISO3166alpha2 = new HashSet<String>(Arrays.asList(

				"DO","VA","LC","KN","AG","VG","KY","CG","CD","TC","GH","GA","GM","GT","GD","GN","GW","NA",
		        "NP","NI","DM","LA","LR","LV","LB","LU","RW","LY","LT","ML","MC","MA","MU","MZ","MD","MV","MM", "FM","VU",
		        "BS","BD","BM","BJ","VE","BY","BZ","BA","BW","BO","BF","MK","WS","SM","SN","RS","SC",
		        "SO","SB","SD","SR","LK","SL","AW","AM","AR","HT","AZ","AL","DZ","AO","ER",
		        "EC","SV","YE","HN","JO","UG","UY","UZ","UA","IQ","IR","EG","IN","JM","ZM","GE","CN","DJ","GI","ZW","TD","CZ","CM",
		        "KZ","KE","KM","CR","CI","CO","CU","CW","KG","CY","TJ","TZ","TG","TO","TM","TN","TT","PA","PY","PK","PG","FJ", "HU"
				));
		
		String countryCode = Utils.getCountry(context);
		
		boolean isExist = ISO3166alpha2.contains(countryCode.toUpperCase());
		
		Logger.d(logTag, " isNotSupportCountry() "+isExist+", countrycode: "+countryCode);
		
		return isExist;
	}

	public static boolean isNotWeather() {
		return SharedpreferenceUtils.getInstance().getBooleanValue("is_not_weather");
	}

	/**
	 * True when any service of this package is running in the foreground. Services of other
	 * packages are ignored.
	 */
	public static boolean isRunForeground(Context context){

		Logger.d(logTag, "dev isRunForeground()");

		boolean isForeground = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs= am.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : rs) {
			Logger.d(logTag, "dev Running service name: "+serviceInfo.service.getClassName());

			if (serviceInfo.service.getPackageName().equals(context.getPackageName())) {
				if (serviceInfo.foreground) {
					isForeground = true;
					Logger.d(logTag, "dev Already running foreground service.");
					break;
				}
			}
		}

		if(!isForeground) {
			Logger.d(logTag, "dev Not running foreground service.");
		}

		return isForeground;
	}

	/**
	 * Matches the running-service class name against the class's canonical name and stops at the
	 * first match.
	 */
	public static boolean isRunningService(Context context, Class<?> serviceClass){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs= am.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : rs) {
			if (serviceClass.getCanonicalName().equals(serviceInfo.service.getClassName())) {
				Logger.d(logTag, serviceClass.getSimpleName()+" running~");
				return true;
			}
		}

		return false;
	}

	public static boolean isSdcardMounted() {
		// The storage state is queried, but storage is always treated as mounted.
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		return true;
	}

	/**
	 * True once the first-launch flag has been stored and the delete-B-type flag has not yet been
	 * stored. setFirstRunDeleteBTypeVersion turns the result false from then on.
	 */
	public static boolean isUpdateToDeleteBTypeVersion() {
		boolean isNotFirstLaunch = SharedpreferenceUtils.getInstance().getBooleanValue("IS_FIRST_LAUNCH");
		boolean firstLaunchDeleteBTypeVersion = SharedpreferenceUtils.getInstance().getBooleanValue("is_first_launch_delete_b_type_version");

		boolean result;

		if(isNotFirstLaunch && !firstLaunchDeleteBTypeVersion) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Validates with the commons-validator EmailValidator; the true argument allows local
	 * addresses.
	 */
	public static boolean isValidEmail(String email)
	{
		EmailValidator validator = EmailValidator.getInstance(true);
		boolean isValid = validator.isValid(email);

		Logger.d(logTag, "email valid: "+isValid);

		return isValid;
	}

	/**
	 * Accepts only http and https urls; other schemes fail validation.
	 */
	public static boolean isValidUrl(String url)
	{
		String[] schemes = {"http", "https"};
		UrlValidator urlValidator = new UrlValidator(schemes);
		boolean isValid = urlValidator.isValid(url);

		Logger.d(logTag, "url valid: "+isValid);

		return isValid;
	}
	
	/**
	 * When this app is the current default home, it disables the FakeLockScreen component, and
	 * DONT_KILL_APP keeps the process running. Otherwise nothing changes.
	 */
	public static void releaseLauncher(Context context) {
		String launcherPacakge = getLauncherPackage(context);

		if (launcherPacakge != null && (launcherPacakge.equals(context.getPackageName()))) {
			ComponentName componentname = new ComponentName(context, FakeLockScreen.class);
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting(componentname, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
	
	public static void satrtMusicPlayService(Context context) {
		Intent i = new Intent(context, MusicPlayService.class);
		context.startService(i);
	}
	
	/**
	 * path and fileName are concatenated directly, so path must end with a separator. An existing
	 * file is deleted and rewritten as a JPEG at quality 100. Any exception gives false.
	 */
	public static boolean saveBitmapFile(Bitmap bmp, String path, String fileName) {
		
		if (!isSdcardMounted()) {
			return false;
		}
		
		File f = new File(path);
		
		try {
			if(!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(path + fileName);
			
			if (f.exists())
			{
				f.delete();
			}
			
			f.createNewFile();

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Both preference writes run under the Utils class lock, so concurrent calls of this method
	 * cannot interleave the flag and the password.
	 */
	public static synchronized void setEnableLockSetting(boolean isCompleted, String password) {
		SharedpreferenceUtils.getInstance().setValue("is_complete_lock_setting", isCompleted);
		SharedpreferenceUtils.getInstance().setValue("lock_screen_pw", password);
	}

	/**
	 * After this call, isFirstRun returns false, and isUpdateToDeleteBTypeVersion can return true.
	 */
	public static void setFirstRun() {
		SharedpreferenceUtils.getInstance().setValue("IS_FIRST_LAUNCH", Boolean.TRUE);
	}

	public static void setFirstRunDeleteBTypeVersion() {
		SharedpreferenceUtils.getInstance().setValue("is_first_launch_delete_b_type_version", Boolean.TRUE);
	}

	public static void setLaunchMusicNoti(boolean isLaunch) {
		SharedpreferenceUtils.getInstance().setValue("is_launch_music_noti", isLaunch);
	}

	public static void setNotStatusBar(boolean isHide) {
		SharedpreferenceUtils.getInstance().setValue("is_not_status_bar", isHide);
	}

	public static void setNotWeather(boolean isNotWeather) {
		SharedpreferenceUtils.getInstance().setValue("is_not_weather", isNotWeather);
	}
	
	/**
	 * Shows a dialog that cannot be cancelled. Its only button closes every activity in the task
	 * affinity through finishAllActivities.
	 */
	public static void showBlockedDialog(Activity activity) {
		new AlertDialog.Builder(activity)
        .setTitle("국가제한")
        .setMessage("해당 국가에서는 사용이 불가합니다.")
        .setCancelable(false)
        .setPositiveButton("Exit", (dialogInterface, dialogBtIdx) -> {
        	finishAllActivities(activity, dialogInterface, dialogBtIdx);
        })
        .show();
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example with
	 * hideKeypad.
	 */
	public static void showKeypad(Context context, EditText editText) {
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns at once when either name is null or empty. Otherwise the app is started from its
	 * launch intent, and className is not used in that intent.
	 */
	public static void startApp(Context context, String packageName, String className) {
		Logger.d(logTag, "startApp() packageName: "+packageName+" , class name: "+className);

		if (packageName == null || packageName.isEmpty() ||
				className == null || className.isEmpty()) {
			return;
		}

		try {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// For this app's own package, NEW_TASK with CLEAR_TASK restarts it in a fresh task.
			if (context.getPackageName().equals(packageName)) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			// An app with no launch intent, such as one not installed, is opened in the market
			// instead.
			if (i != null) {
				Utils.safeStartActivity(context, i);
			} else {
				goMarket(context, packageName);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void startAppLink(Context context, String url) {
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setData(Uri.parse(url));

			Utils.safeStartActivity(context, intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void startBrowser(Context context, String url) {
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setData(Uri.parse(url));

			Utils.safeStartActivity(context, intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns only for an empty subject; a null subject still opens the chooser. The address comes
	 * from the public_email string resource.
	 */
	public static void startEmail(Context context, String subject) {

		if(subject != null) {
			if(subject.isEmpty()) {
				return;
			}
		}

		try
		{
			final Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + context.getString(R.string.public_email)));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);

			String title = subject;

			Utils.safeStartActivity(context, Intent.createChooser(intent, title));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * When the Facebook app is installed, versions at or above the threshold get a facewebmodal
	 * link and lower versions a page link. When it is not installed, the web page url is used.
	 */
	public static void startFacebookPage(Context context, String pageId) {

		PackageManager packageManager = context.getPackageManager();
		String url = null;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);

			long versionCode = 0;
			if(OSVersion.isAfterP()) {
				versionCode = packageInfo.getLongVersionCode();
			} else {
				versionCode = packageInfo.versionCode;
			}

			if (versionCode >= 3002850) {
				url = "fb://facewebmodal/f?href=" + "https://www.facebook.com/"+pageId;
			} else {
				url = "fb://page/" + pageId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			url = "http://www.facebook.com/"+pageId;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(url));
		} catch (Exception e) {
			intent.setData(Uri.parse("http://www.facebook.com/"+pageId));
		}

		try {
			Utils.safeStartActivity(context, intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void startGooglePlay(Context context, String packageName) {
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setData(Uri.parse("market://details?id=" + packageName));

			Utils.safeStartActivity(context, intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	//설치된 어플리케이션 디테일 창 열기.
	public static void startInstalledAppDetailsActivity(Context context) {
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + context.getPackageName()));

		Utils.safeStartActivity(context, i);
	}

	/**
	 * Opens the notification-listener settings screen by its action string.
	 */
	public static void startSettingNotificationListener(Context context) {
		Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

		Utils.safeStartActivity(context, intent);
	}

	public static void startWeb(Context context, String url) {

		if (TextUtils.isEmpty(url)) {
			Logger.d(logTag, "Url is empty.");
			return;
		}

		if(!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://"+url;
		}

		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setData(Uri.parse(url));

			Utils.safeStartActivity(context, intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to draw the status bar color
	 * set on the next line.
	 */
	public static final void updateStatusBarColor(Activity activity, int colorId) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
	}


	/**
	 * Parses msg as a JSON object and returns the value under keyValue, or "" for empty arguments,
	 * a missing key or a JSON parse error.
	 */
	public static String getString(String msg, String keyValue)
	{
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(keyValue))
			return "";

		try {
			JSONObject jsonMsg = new JSONObject(msg);

			if (jsonMsg.has(keyValue)) {
				return (String)jsonMsg.get(keyValue);
			}
			else {
				return "";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True for a null or empty sparse array.
	 */
	public static boolean isEmpty(SparseArray array) {
		return array == null ? true : array.size() > 0 ? false : true;
	}

	public static boolean isEmpty(String[] strArray) {
		return strArray == null ? true : strArray.length == 0 ? true : false;
	}
	
	/**
	 * corners takes eight values, an x and y radius for each corner in top-left, top-right,
	 * bottom-right, bottom-left order.
	 */
	public static Drawable getRectDrawable(int color, float[] corners)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(corners);

		return drawable;
	}

	/**
	 * A subject or body is attached only when not empty. The chooser uses titleStr as its title.
	 */
	public static void startEmail(Context context, String email, String subject, String desc, String titleStr) {

		try {
			final Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + email));

			if (!TextUtils.isEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			if (!TextUtils.isEmpty(desc)) {
				intent.putExtra(Intent.EXTRA_TEXT, desc);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			Utils.safeStartActivity(context, Intent.createChooser(intent, titleStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first mobile-type number for the contact id. Returns null for an id of zero or
	 * less, no mobile number, or a query error. The cursor is closed in finally, also after an
	 * exception.
	 */
	public static String getPhoneNumber(Context context, long id) {

		if (id <= 0) {
			return null;
		}

		String phoneNumber = null;
		String[] selectedProjection = {
				ContactsContract.Data._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};

		String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					selectedProjection,
					ContactsContract.Data.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' And " + ContactsContract.CommonDataKinds.Phone.DATA2 + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + " And " + ContactsContract.Data.CONTACT_ID + "=?",
					selectionArgs,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				long contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return phoneNumber;
	}

	/**
	 * Starts the activity for the given intent; does nothing if the intent is null.
	 */
	public static void safeStartActivity(Context context, Intent intent) {
		// The call is logged first. A null intent is skipped, but failures from startActivity,
		// such as ActivityNotFoundException, reach the caller; that is why most launch helpers
		// wrap this call in try.
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
			return;

		context.startActivity(intent);
	}

	public static boolean isKnockEnable() {
		return AppDataMgr.isKnockEnable();
	}

	/**
	 * Starts GoodLockCheckService, which watches boot and screen events for the app lock.
	 */
	public static void launchGoodLockCheck(Context context) {
		context.startService(new Intent(context, GoodLockCheckService.class));
	}

	/**
	 * Stops the GoodLockCheckService started by launchGoodLockCheck.
	 */
	public static void stopGoodLockCheck(Context context) {
		context.stopService(new Intent(context, GoodLockCheckService.class));
	}

	/**
	 * Drops the image loader's memory and disk cache entries of the given uri, so the next load
	 * reads the file again.
	 */
	public static void deleteCache(String uri) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Before the image loader is initialised there is no cache to clear, so the call does
		// nothing.
		if (imageLoader.isInited()) {
			MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
		}
	}
}
