/*
 * Builds, reads and rewrites the JSON option strings that lock-screen widgets carry, and maps
 * widget names, legacy slot numbers and class names to class names, thumbnail images, info text
 * and server image URLs. Every option helper parses the incoming string into a fresh JSONObject,
 * changes or reads one key, and returns the result; bad JSON falls back to an empty object or a
 * default value instead of throwing. getWidgetOption chains these helpers to seed each widget
 * type's default options, and updateWidgetOptionScheduleShowType migrates the legacy week-schedule
 * flag to the newer schedule type. Static fields hold the store, applied-widget and per-category
 * widget lists that callers set and read across the process. updateClockBgImg loads an analog
 * clock's background with Glide and resizes the view and Clock when the load succeeds or fails.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.arbelkilani.clock.Clock;
import com.arbelkilani.clock.enumeration.ClockDegreeStep;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.fragment.minihome.MiniHomeAppFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeBusFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeMemoFragment;
import com.melralia.goodlock.fragment.widget.WidgetCalendarFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockBigFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockBrownFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockNeonFragment;
import com.melralia.goodlock.fragment.widget.WidgetEmptyFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.fragment.widget.WidgetGuidePageFragment;
import com.melralia.goodlock.fragment.widget.WidgetMonthCalendarFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerFragment;
import com.melralia.goodlock.fragment.widget.WidgetNoPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetTimeNotiFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockVerticalFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalTimeFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalWeeklyScheduleFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.ImageFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the cached lists below are one shared copy for the whole process, not
 * per instance.
 */
public class WidgetUtils {

	/**
	 * Tag passed to Logger.d in the clock background success callback.
	 */
	private static final String logTag = WidgetUtils.class.getSimpleName();

	// option json의 key.
	// style 관련 key.
	public static final String OPTION_NAME_IS_MY_PHOTO = "isMyPhoto";

	/**
	 * Keys used by the photo-and-slogan widget; getWidgetOption writes all four when it seeds that
	 * widget's defaults.
	 */
	public static final String OPTION_NAME_PHOTO = "photo";
	public static final String OPTION_NAME_SLOGAN = "slogan";
	public static final String OPTION_NAME_IS_PHOTO = "isPhoto";
	public static final String OPTION_NAME_IS_SLOGAN = "isSlogan";

	public static final String OPTION_NAME_IS_BOLD = "isBold";

	// 달력 옵션
	public static final String OPTION_NAME_START_DAY_OF_WEEK = "startDayOfWeek";

	// 날씨 또는 슬로건 표시 여부 옵션
	public static final String OPTION_NAME_IS_SHOW_WEATHER_OR_SLOGAN = "isShowWeatherOrSlogan";

	// 오늘 일정 표시 옵션
	public static final String OPTION_NAME_ENABLE_TODAY_SCHEDULE = "isEnableTodaySchedule";

	// 주간 일정 숨김 옵션
	@Deprecated
	public static final String OPTION_NAME_HIDE_WEEK_SCHEDULE = "isHideWeekSchedule";

	// 설정 썸네일 표시 여부
	public static final String OPTION_NAME_IS_SHOW_SETTING_THUMB = "isShowSettingThumb";
	// 세로형 위젯의 위치 키
	public static final String OPTION_NAME_POSITION = "position";

	// 시계 및 사진액자형의 배경 관련 key.
	@Deprecated
	public static final String OPTION_NAME_DARK_BG = "isDarkBg";
	// 시계 및 사진액자형의 배경 값에 대한 key.
	public static final String OPTION_NAME_DARK_BG_VALUE = "darkBgValue";

	// Clock 위젯의 일정을 표기하는 타입의 옵션.
	public static final String OPTION_NAME_SCHEDULE_SHOW_TYPE = "scheduleShowType";

	// 일정 표기 타입 값
	public static final int NOT_SHOW_CALENDAR = -1;
	/**
	 * Values stored under OPTION_NAME_SCHEDULE_SHOW_TYPE, together with NOT_SHOW_CALENDAR above;
	 * updateWidgetOptionScheduleShowType maps the legacy hide flag to SHOW_TODAY_CALENDAR when
	 * true and SHOW_WEEKLY_CALENDAR when false.
	 */
	public static final int SHOW_TODAY_CALENDAR = 0;
	public static final int SHOW_WEEKLY_CALENDAR = 1;

	// 세로형 위젯의 시간 폰트
	public static final String OPTION_NAME_VERTICAL_TIME_FONT = "vertical_time_font";
	// 세로형 위젯의 일정 글자 크기
	public static final String OPTION_NAME_FONT_SIZE_OF_VERTICAL_SCHEDULE = "font_size_of_vertical_schedule";

	// 아날로그 시계 위젯의 배경 이미지 url
	public static String getAnalogClockBgImgUrl(String widgetClassName) {
		// Matches on the exact simple class name string, so a renamed fragment class stops
		// matching here; each branch appends a fixed upload path to the current server URL.
		if ("WidgetClockNeonFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_neon_sauce.png";
		} else if ("WidgetClockBrownFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_brown_sauce.png";
		} else if ("WidgetClockTreeFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_wood_sauce.png";
		} else if ("WidgetClockFancyFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_bignum_sauce.png";
		} else if ("WidgetClockTransparentFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_glass_sauce.png";
		} else if ("WidgetClockRubyFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_ruby_sauce.png";
		} else if ("WidgetClockLuxuryFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_luxury_sauce.png";
		} else if ("WidgetClockLuxury2Fragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_luxury2_sauce.png";
		} else if ("WidgetClockAntiqueFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_antique_sauce.png";
		} else if ("WidgetClockSquareLuxuryFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/square_clock_1_sauce.png";
		} else if ("WidgetClockSquareJewelryFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/square_clock_2_sauce.png";
		} else if ("WidgetClockBigFragment".equals(widgetClassName)) {
			return NetworkConstants.getServerUrl()
					+ "/upload/admin/res/clock/clock_big_2_bg.png";
		}

		// An unmatched class name gives an empty string, which updateClockBgImg still hands to
		// Glide as the load model.
		return "";
	}

	/**
	 * Set and read by direct reference through the setters and getters below, so callers share the
	 * same list object.
	 */
	private static ArrayList<StoreWidget> storeWidgetDataList;
	private static ArrayList<StoreWidget> myItemWidgetDataList;

	/**
	 * Created lazily by setStoreWidgetDataByCategory and reset to null by
	 * initStoreWidgetDataListByCategory; the getter copes with the null state.
	 */
	private static HashMap<String, ArrayList<StoreWidget>> storeWidgetDataByCategory;

	// option Json스트링을 파싱해서 원하는 Value값을 Boolean 값으로 변환하여 전달한다.
	// 해당 값이 없을 시 false값을 디폴트로 전달.
	public static boolean getCurrentValue(String optionJsonStr,
			String optionName) {

		// An empty option string or key name skips parsing and yields false.
		if (!TextUtils.isEmpty(optionJsonStr)
				&& !TextUtils.isEmpty(optionName)) {
			try {
				JSONObject optionJsonObj = new JSONObject(optionJsonStr);

				// The key must hold a JSON boolean for the cast to succeed; only JSONException is
				// caught here.
				if (optionJsonObj.has(optionName))
					return (Boolean) optionJsonObj.get(optionName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached when the input is empty, the JSON does not parse, or the key is absent, so
		// callers cannot tell a stored false from a missing key.
		return false;
	}

	// option Json스트링을 파싱해서 원하는 Value값을 Int 값으로 변환하여 전달한다.
	// 해당 값이 없을 시 Integer.MIN_VALUE값을 디폴트로 전달.
	public static int getCurrentIntValue(String optionJsonStr, String optionName) {

		// Same flow as getCurrentValue, but the stored value must be a JSON integer for the cast.
		if (!TextUtils.isEmpty(optionJsonStr)
				&& !TextUtils.isEmpty(optionName)) {
			try {
				JSONObject optionJsonObj = new JSONObject(optionJsonStr);

				if (optionJsonObj.has(optionName))
					return (Integer) optionJsonObj.get(optionName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Integer.MIN_VALUE is the missing-value sentinel; getStartDayOfWeek tests for it and
		// substitutes Calendar.SUNDAY.
		return Integer.MIN_VALUE;
	}

	// option Json스트링을 파싱해서 원하는 Value값을 String값으로 변환하여
	// 전달한다.
	// 해당 값이 없을 시 빈 문자열을 디폴트로 전달.
	public static String getCurrentStringValue(String optionJsonStr,
			String optionName) {

		// Same flow as getCurrentValue, but the stored value must be a JSON string for the cast.
		if (!TextUtils.isEmpty(optionJsonStr)
				&& !TextUtils.isEmpty(optionName)) {
			try {
				JSONObject optionJsonObj = new JSONObject(optionJsonStr);

				if (optionJsonObj.has(optionName))
					return (String) optionJsonObj.get(optionName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Empty input, a parse failure, or an absent key all return an empty string.
		return "";
	}

	// 현재 option 문자열과 새로 추가할 boolean option 이름, option value값을 전달하면 json String 값을
	// 생성해서 전달한다.
	// 기존에 사용하던 option이면 기존값을 이용해서 전달.
	public static String applyBoolenaOption(String currentOptionStr,
			boolean value, String optionName) {

		// Stays null when the current string is empty or malformed, so a malformed option string
		// is discarded and rebuilt with only the new key.
		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Starting from an empty object means the result always contains at least the key being
		// applied, provided the put succeeds.
		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			// An existing key is overwritten; other keys already in the string are kept unchanged.
			optionJsonObj.put(optionName, value);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	// 현재 option 문자열과 새로 추가할 String option 이름, option value값을 전달하면 json String 값을
	// 생성해서 전달한다.
	// 기존에 사용하던 option이면 기존값을 이용해서 전달.
	public static String applyStringOption(String currentOptionStr,
			String value, String optionName) {

		// Same parse-or-start-fresh flow as applyBoolenaOption, but stores a string value.
		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A malformed current string is dropped here, so earlier keys are lost and only the new
		// string key survives.
		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			optionJsonObj.put(optionName, value);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	/**
	 * Tests only for the key's presence, whatever its value type; empty or malformed JSON counts
	 * as absent.
	 */
	private static boolean hasOptionKey(String jsonOptionStr, String key) {
		if (TextUtils.isEmpty(jsonOptionStr)) {
			return false;
		}

		try {
			// Used by updateWidgetOptionScheduleShowType so that widgets without the legacy key
			// are skipped instead of being read as false.
			return new JSONObject(jsonOptionStr).has(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 기존의 위젯 위치값을 위젯 name값으로 바꿔준다.
	public static String getOldWidgetName(int oldPhotoPosition) {
		// Converts a legacy numeric slot into a widget name; e.g. slot 2 gives
		// "WidgetMonthCalendarFragment" and slot 6 gives "WidgetEmptyFragment".
		String oldWidgetName = "";

		// Slots outside 0 to 6 match no case and return the empty string set above.
		switch (oldPhotoPosition) {
		case 0:
			oldWidgetName = "widget_musicplayer";
			break;

		case 1:
			oldWidgetName = "flip_clock";
			break;

		case 2:
			oldWidgetName = WidgetMonthCalendarFragment.class.getSimpleName();
			break;

		case 3:
			oldWidgetName = "widget_time";
			break;

		case 4:
			oldWidgetName = WidgetClockBrownFragment.class.getSimpleName();
			break;

		case 5:
			oldWidgetName = WidgetTypoClockLineBoxFragment.class
					.getSimpleName();
			break;

		case 6:
			oldWidgetName = "WidgetEmptyFragment";
			break;
		}

		return oldWidgetName;
	}

	/**
	 * Legacy mini-home slots 0 to 4 map to the mini_home_widget_* names that getMinihomeClassName
	 * and getMiniHomeWidgetInfo accept; any other slot gives an empty string.
	 */
	public static String getOldMinihomeWidgetName(int oldMinihomePosition) {
		String oldWidgetName = "";

		switch (oldMinihomePosition) {
		case 0:
			oldWidgetName = "mini_home_widget_bus";
			break;

		case 1:
			oldWidgetName = "mini_home_widget_contact";
			break;

		case 2:
			oldWidgetName = "mini_home_widget_application";
			break;

		case 3:
			oldWidgetName = "mini_home_widget_memo";
			break;

		case 4:
			oldWidgetName = "mini_home_widget_favorite";
			break;
		}

		return oldWidgetName;
	}

	// 위젯 name에 해당하는 위젯의 className을 전달.
	public static String getClassName(String name) {

		// Accepts both legacy lowercase names, such as "flip_clock", and simple class names, which
		// map to themselves; e.g. "flip_clock" becomes "WidgetFlipClockFragment".
		if ("widget_time".equals(name))
			return WidgetTimeNotiFragment.class.getSimpleName();
		else if ("widget_calendar".equals(name))
			return WidgetCalendarFragment.class.getSimpleName();
		else if ("flip_clock".equals(name))
			return WidgetFlipClockFragment.class.getSimpleName();
		else if ("widget_musicplayer".equals(name))
			return WidgetMusicPlayerFragment.class.getSimpleName();
		else if ("vertical_clock".equals(name))
			return WidgetVerticalTimeFragment.class.getSimpleName();
		else if ("widget_guide_page".equals(name))
			return WidgetGuidePageFragment.class.getSimpleName();
		else if ("WidgetClockNeonFragment".equals(name))
			return WidgetClockNeonFragment.class.getSimpleName();
		else if (WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(name)) // 라인박스.
			return WidgetTypoClockLineBoxFragment.class.getSimpleName();
		else if (WidgetClockBrownFragment.class.getSimpleName().equals(name)) // 브라운
			return WidgetClockBrownFragment.class.getSimpleName();
		else if (WidgetMonthCalendarFragment.class.getSimpleName().equals(name))
			return WidgetMonthCalendarFragment.class.getSimpleName();
		else if (WidgetPhotoSloganFragment.class.getSimpleName().equals(name))
			return WidgetPhotoSloganFragment.class.getSimpleName();
		else if ("WidgetEmptyFragment".equals(name)) // 위젯없음
			return WidgetEmptyFragment.class.getSimpleName();

		// Names with no branch yield an empty string rather than null.
		return "";
	}

	public static WidgetData createData(StoreWidget storeWidget) {
		// Without an explicit order the widget gets Integer.MAX_VALUE, the largest possible order
		// value.
		return createData(storeWidget, Integer.MAX_VALUE);
	}

	/**
	 * Copies the store widget's id, texts, first thumbnail URLs, class name and version into a new
	 * WidgetData; the option string is not set here.
	 */
	public static WidgetData createData(StoreWidget storeWidget, int order) {

		WidgetData data = new WidgetData();
		data.setWidgetId(storeWidget.getId());
		data.setName(storeWidget.getWidgetNameFullStr());
		data.setDescription(storeWidget.getWidgetDescriptionFullStr());
		// Index 0 selects the first thumbnail of each kind offered by the store widget.
		data.setThumbImgUrl(storeWidget.getThumbImgUrl(0));
		data.setThumbImgUrl2(storeWidget.getThumbImgUrl2(0));
		data.setClassName(storeWidget.getWidgetClassName());
		data.setVersion(storeWidget.getVersion());
		data.setOrder(order);

		return data;
	}

	//widgetClassName에 해당하는 minihome thumbnail 값을 전달.
	public static int getMiniHomeWidgetThumbnailImg(String widgetClassName) {
		// Starts from the contact thumbnail, so unmatched class names also get that image.
		int thumbnailImgId = R.drawable.setting_mini_thu_1;

		if (MiniHomeContactFragment.class.getSimpleName().equals(widgetClassName))
			thumbnailImgId = R.drawable.setting_mini_thu_1;
		else if (MiniHomeAppFragment.class.getSimpleName().equals(widgetClassName))
			thumbnailImgId = R.drawable.setting_mini_thu_2;
		else if (MiniHomeFavoriteSiteFragment.class.getSimpleName().equals(widgetClassName))
			thumbnailImgId = R.drawable.setting_mini_thu_3;
		else if (MiniHomeMemoFragment.class.getSimpleName().equals(widgetClassName))
			thumbnailImgId = R.drawable.setting_mini_thu_9;
		else if (MiniHomeBusFragment.class.getSimpleName().equals(widgetClassName))
			thumbnailImgId = R.drawable.bus_thu_minihome;

		return thumbnailImgId;
	}

	//widgetName에 해당하는 widget의 className을 전달.
	public static String getMinihomeClassName(String widgetName) {
		// Unknown names return an empty class name.
		String className = "";
		if ("mini_home_widget_contact".equals(widgetName))
			className = MiniHomeContactFragment.class.getSimpleName();
		else if ("mini_home_widget_application".equals(widgetName))
			className = MiniHomeAppFragment.class.getSimpleName();
		else if ("mini_home_widget_favorite".equals(widgetName))
			className = MiniHomeFavoriteSiteFragment.class.getSimpleName();
		else if ("mini_home_widget_memo".equals(widgetName))
			className = MiniHomeMemoFragment.class.getSimpleName();
		else if ("mini_home_widget_bus".equals(widgetName))
			className = MiniHomeBusFragment.class.getSimpleName();

		return className;
	}
	
	/**
	 * Builds a widget type's default option string from its class name; the branches are tested in
	 * order and the first match wins.
	 */
	public static String getWidgetOption(WidgetData widgetData) {
		String className = widgetData.getClassName();
		String option = null;
		
		// Every class name beginning with "WidgetClock" takes this branch, including
		// WidgetClockBigFragment, which then also gets a dark background value of 60.
		if(isClockWidget(className)) {
			option = WidgetUtils.getOptionAppliedScheduleShowType(widgetData.getOption(), WidgetUtils.NOT_SHOW_CALENDAR);
			// This check only runs inside the clock branch, after the schedule type has already
			// been applied to the option string.
			if(WidgetClockBigFragment.class.getSimpleName().equals(className)) {
				option = WidgetUtils.getOptionAppliedDarkBgValue(option, 60);
			}
		} else if(WidgetFlipClockFragment.class.getSimpleName().equals(className)||
				WidgetTypoClockRedBoxFragment.class.getSimpleName().equals(className)||
				WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(className)) {
			// These three clock styles default to today's schedule, unlike the WidgetClock
			// prefixed ones, which default to hiding it.
			option = WidgetUtils.getOptionAppliedScheduleShowType(widgetData.getOption(), WidgetUtils.SHOW_TODAY_CALENDAR);
		} else if(WidgetPhotoSloganFragment.class.getSimpleName().equals(className)) {
			// Each step feeds the previous result forward, so the keys accumulate on top of the
			// widget's existing option string.
			option = WidgetUtils.applyBoolenaOption(widgetData.getOption(), true, WidgetUtils.OPTION_NAME_IS_PHOTO);
			option = WidgetUtils.applyBoolenaOption(option, true, WidgetUtils.OPTION_NAME_IS_SLOGAN);
			option = WidgetUtils.applyBoolenaOption(option, false, WidgetUtils.OPTION_NAME_IS_MY_PHOTO);
			// Stores -10 as the schedule show type, a value outside the three named schedule
			// constants.
			option = WidgetUtils.getOptionAppliedScheduleShowType(option, -10);
			option = WidgetUtils.applyStringOption(option, "drawable://" + R.drawable.bg_sloganedit1, WidgetUtils.OPTION_NAME_PHOTO);
			AppDataMgr appDataMgr = AppDataMgr.getInstance();
			option = WidgetUtils.getOptionAppliedSlogan(option, appDataMgr.getSlogan());
		} else if(WidgetNoPhotoSloganFragment.class.getSimpleName().equals(className)) {
			// Starts from null instead of the widget's current option, so any existing keys are
			// discarded for this widget type.
			option = WidgetUtils.applyBoolenaOption(null, true, WidgetUtils.OPTION_NAME_IS_SLOGAN);
			option = WidgetUtils.applyBoolenaOption(option, true, WidgetUtils.OPTION_NAME_IS_BOLD);
			option = WidgetUtils.getOptionAppliedScheduleShowType(option, WidgetUtils.NOT_SHOW_CALENDAR);
			AppDataMgr appDataMgr = AppDataMgr.getInstance();
			option = WidgetUtils.getOptionAppliedSlogan(option, appDataMgr.getSlogan());
		} else if(WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(className)) {
			// The boolean overload of getOptionAfterApply is chosen here, so the value is stored
			// as a JSON boolean.
			option = WidgetUtils.getOptionAfterApply(widgetData.getOption(),
					WidgetUtils.OPTION_NAME_ENABLE_TODAY_SCHEDULE, true);
			option = WidgetUtils.getOptionAppliedDarkBgValue(option, 10);
		} else if(WidgetVerticalTimeFragment.class.getSimpleName().equals(className)||
				WidgetTypoClockLineBandVFragment.class.getSimpleName().equals(className)||
				WidgetTypoClockRedBandVFragment.class.getSimpleName().equals(className)) {
			// OV_ANGLED_FONT is a String, so this resolves to the Object overload and stores the
			// JSON string "angled".
			option = WidgetUtils.getOptionAfterApply(widgetData.getOption(),
					WidgetUtils.OPTION_NAME_VERTICAL_TIME_FONT, WidgetUtils.OV_ANGLED_FONT);
			
			option = WidgetUtils.getOptionAfterApply(
					option, WidgetUtils.OPTION_NAME_IS_SHOW_WEATHER_OR_SLOGAN,
					false);
			
			option = WidgetUtils.getOptionAfterApply(
					option, WidgetUtils.OPTION_NAME_IS_SHOW_SETTING_THUMB,
					false);
		} else if (WidgetTypoClockVerticalFragment.class.getSimpleName().equals(className)) {
			// OV_POSITION_TOP is an int, so the int overload stores the number 1.
			option = WidgetUtils.getOptionAfterApply(widgetData.getOption(),
					WidgetUtils.OPTION_NAME_POSITION,
					WidgetUtils.OV_POSITION_TOP);
		}
		
		// Class names matching no branch return null, not the widget's existing option.
		return option;
	}

	@Deprecated
	public static String[] getWidgetInfo(Context context, String widgetName) {

		// A null name returns null; any other unmatched name returns a two-element array whose
		// entries are both null.
		if (widgetName == null) {
			return null;
		}

		// Slot 0 holds the title and slot 1 the description, each written as "en:" text, then
		// "###", then "ko:" text.
		String[] infoArray = new String[2];
		if ("flip_clock".equals(widgetName)) {
			infoArray[0] = "en:Watch(Flip) + Today schedule###ko:시계(플립) + 오늘일정";
			infoArray[1] = "en:Along with a stylish watch, \ntoday's schedule is displayed.###ko:스타일리쉬한 시계와 함께,\n오늘의 일정이 표시됩니다.";
		}

		else if ("widget_musicplayer".equals(widgetName)) {
			infoArray[0] = "en:Music Player (Basic)###ko:뮤직플레이어(기본)";
			infoArray[1] = "en:Instantly play and manage \nyour music on the lock screen.###ko:잠금화면에서 음악을 \n바로바로 실행하고 관리합니다.";
		}

		else if ("WidgetClockNeonFragment".equals(widgetName)) {
			infoArray[0] = "en:Watch(Neon) + Calendar(Week)###ko:시계(네온) + 주간달력(일정)";
			infoArray[1] = "en:Along with a stylish watch, \nyou can instantly see the weekly dates \nand schedules.\n(Weekly calendar can be hidden.)###ko:스타일리쉬한 시계와 함께, \n한 주간의 날짜와 일정을 바로 확인합니다.\n(주간달력을 숨길 수 있습니다.)";
		}

		else if ("widget_time".equals(widgetName)) {
			infoArray[0] = "en:Text Watch###ko:타이포 시계";
			infoArray[1] = "en:Along with a stylish watch, \ntoday's schedule is displayed.###ko:스타일리쉬한 시계와 함께,\n오늘의 일정이 표시됩니다.";
		}

		else if ("vertical_clock".equals(widgetName)) {
			infoArray[0] = "en:Watch(Portrait)###ko:시계(세로형)";
			infoArray[1] = "en:As a stylish vertical watch,\nPerfect style to complete.###ko:스타일리쉬한 세로형 시계로써,\n더욱 멋진 스타일을 완성합니다.";
		}

		else if (WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(
				widgetName)) {
			infoArray[0] = "en:Watch(Line-Box) + Calendar(Week)###ko:시계(라인박스) + 주간달력(일정)";
			infoArray[1] = "en:Along with a stylish watch, \nyou can instantly see the weekly dates \nand schedules.\n(Weekly calendar can be hidden.)###ko:스타일리쉬한 시계와 함께, \n한 주간의 날짜와 일정을 바로 확인합니다.\n(주간달력을 숨길 수 있습니다.)";
		}

		else if (WidgetClockBrownFragment.class.getSimpleName().equals(
				widgetName)) {
			infoArray[0] = "en:Watch(Brown) + Calendar(Week)###ko:시계(브라운) + 주간달력(일정)";
			infoArray[1] = "en:Along with a stylish watch,\nyou can instantly see the weekly dates\nand schedules.\n(Weekly calendar can be hidden)###ko:스타일리쉬한 시계와 함께,\n한 주간의 날짜와 일정을 바로 확인합니다.\n(주간달력을 숨길 수 있습니다)";
		}

		else if (WidgetMonthCalendarFragment.class.getSimpleName().equals(
				widgetName)) {
			infoArray[0] = "en:Monthly Calendar(Schedules)###ko:월간 달력(일정)";
			infoArray[1] = "en:Quickly view monthly calendars and \nevents on the lock screen.\n(Calendar is connected with your Google account)###ko:잠금화면에서 월간 달력과 일정을\n한눈에 바로 확인합니다.\n(일정은 구글계정과 연동됩니다)";
		}

		else if (WidgetPhotoSloganFragment.class.getSimpleName().equals(
				widgetName)) {
			infoArray[0] = "en:Picture frame (feat.Slogan)###ko:사진액자(feat 슬로건)";
			infoArray[1] = "en:Photo frame and slogan combination gives you a magazine feel\n- You can edit your photos and slogans in 'Widget Management> Options‘.\n- You can set the 'Today Schedule‘.\n- Schedule is connected with your Google account.###ko:내 사진을 등록하는 사진 액자와 \n직접 작성하는 슬로건 문구의 조합으로\n매거진 느낌의 스타일까지 완성합니다.\n- 위젯관리 > 옵션에서 사진과 슬로건을 수정할 수 있습니다.\n- 오늘의 일정을 보이게 설정할 수 있습니다.\n- 일정은 구글계정과 연동됩니다.";
		}

		else if (WidgetEmptyFragment.class.getSimpleName().equals(widgetName)) {
			infoArray[0] = "en:no widget###ko:위젯 없음";
			infoArray[1] = "en:no widget###ko:위젯 없음";
		}

		// The context parameter is not read by this method.
		return infoArray;
	}

	// 위젯의 name값을 받으면
	// infoArray[0] = widget name과 infoArray[1] = 설명값의 배열 값을 전달한다.
	public static String[] getMiniHomeWidgetInfo(Context context,
			String widgetName) {

		// An empty name returns null; an unmatched name returns a two-element array of nulls.
		if (TextUtils.isEmpty(widgetName)) {
			return null;
		}

		// Uses the same layout as getWidgetInfo: title in slot 0, description in slot 1, each in
		// the "en:...###ko:..." form.
		String[] infoArray = new String[2];
		if ("mini_home_widget_contact".equals(widgetName)) {
			infoArray[0] = "en:Contacts###ko:연락처";
			infoArray[1] = "en:Frequently contacted contacts###ko:자주 사용하는 연락처";
		}

		else if ("mini_home_widget_application".equals(widgetName)) {
			infoArray[0] = "en:Applications###ko:어플리케이션";
			infoArray[1] = "en:Frequently used apps###ko:자주 사용하는 어플리케이션";
		}

		else if ("mini_home_widget_favorite".equals(widgetName)) {
			infoArray[0] = "en:Bookmarks###ko:북마크";
			infoArray[1] = "en:Frequently used websites###ko:자주 방문하시는 사이트모음";
		}

		else if ("mini_home_widget_memo".equals(widgetName)) {
			infoArray[0] = "en:Notepad###ko:메모장";
			infoArray[1] = "en:Notepad management###ko:메모장 관리";
		}

		else if ("mini_home_widget_bus".equals(widgetName)) {
			infoArray[0] = "en:Bus arrival time###ko:버스 도착시간";
			infoArray[1] = "en:Bus arrival time###ko:버스 도착시간";
		}

		return infoArray;
	}

	public static String getWidgetThumbImgUrl2(String widgetName) {

		// The server URL is read once and reused by every branch below.
		String serverUrl = NetworkConstants.getServerUrl();

		if (WidgetTimeNotiFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl	+ "/upload/admin/res/widget/clock_typo_thu.png";
		} else if (WidgetVerticalTimeFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl	+ "/upload/admin/res/widget/clock_vertical_thu.png";
		} else if (WidgetFlipClockFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl	+ "/upload/admin/res/widget/clock_flip_thu.png";
		} else if (WidgetMusicPlayerFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/res/widget/music_basic_thu.png";
		} else if (WidgetCalendarFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/res/widget/schedule_basic_thu.png";
		} else if (WidgetClockNeonFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/res/widget/clock_neon_thu.png";
		} else if (WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/widget_image/13/2019061819274688833890254107674.png";
		} else if (WidgetClockBrownFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/widget_image/12/2019061819261988833803692213963.png";
		} else if (WidgetMonthCalendarFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/widget_image/21/2019071717531091333814511993025.png";
		} else if (WidgetPhotoSloganFragment.class.getSimpleName().equals(widgetName)) {
			return serverUrl + "/upload/admin/widget_image/25/2019082111294694334810162110102.png";
		} else if (WidgetEmptyFragment.class.getSimpleName().equals(widgetName)) {
			// The empty widget uses a bundled drawable reference instead of a server path;
			// unmatched names return an empty string.
			return "drawable://" + R.drawable.widget_thu_default;
		}
		return "";
	}

	// 스토어 widget 목록들을 저장해놓음.
	public static void setStoreWidgetDataList(
			ArrayList<StoreWidget> storeWidgetDataList) {
		// Stores the caller's list reference as is, so later changes to that list show through
		// getStoreWidgetDataList.
		WidgetUtils.storeWidgetDataList = storeWidgetDataList;
	}

	public static ArrayList<StoreWidget> getStoreWidgetDataList() {
		return WidgetUtils.storeWidgetDataList;
	}

	// 사용자가 적용한 위젯의 목록들을 저장해논다.
	public static void setMyItemWidgetDataList(
			ArrayList<StoreWidget> myItemWidgetDataList) {
		// Also kept by reference, like the store list above.
		WidgetUtils.myItemWidgetDataList = myItemWidgetDataList;
	}

	public static ArrayList<StoreWidget> getMyItemWidgetDataList() {
		return WidgetUtils.myItemWidgetDataList;
	}

	// 카테고리별 위젯 목록들을 저장해 놓음.
	public static void setStoreWidgetDataByCategory(String category,
			ArrayList<StoreWidget> value) {

		// The map is created on the first put after startup or after
		// initStoreWidgetDataListByCategory sets it back to null.
		if (WidgetUtils.storeWidgetDataByCategory == null) {
			WidgetUtils.storeWidgetDataByCategory = new HashMap<String, ArrayList<StoreWidget>>();
		}

		// ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list do
		// not reach the cache, but the StoreWidget objects are shared.
		WidgetUtils.storeWidgetDataByCategory.put(category,
				(ArrayList<StoreWidget>) value.clone());
	}

	// 해당 카테고리에 저장되어 있는 위젯의 목록들을 전달한다.
	public static ArrayList<StoreWidget> getStoreWidgetDataByCategory(
			String category) {

		// Before any category is stored this returns a new empty list.
		if (WidgetUtils.storeWidgetDataByCategory == null)
			return new ArrayList<StoreWidget>();

		// Once the map exists, an unknown category returns null from HashMap.get, not an empty
		// list.
		return WidgetUtils.storeWidgetDataByCategory.get(category);
	}

	// 대분류별 데이터 다 초기화시킴.
	public static void initStoreWidgetDataListByCategory() {

		if (WidgetUtils.storeWidgetDataByCategory != null)
			WidgetUtils.storeWidgetDataByCategory.clear();

		// Setting the field to null after clearing makes the next setStoreWidgetDataByCategory
		// create a fresh map.
		WidgetUtils.storeWidgetDataByCategory = null;
	}

	/**
	 * Results of getDownloadState: free and not yet applied, free and applied, paid but not
	 * bought, bought and not yet applied, bought and applied.
	 */
	public static final int DOWN_STATE_FREE_NO_DOWN = 1;
	public static final int DOWN_STATE_FREE_COMPLETE_DOWN = 2;
	public static final int DOWN_STATE_NO_PAID = 3;
	public static final int DOWN_STATE_PAID_NO_DOWN = 4;
	public static final int DOWN_STATE_PAID_COMPLETE_DOWN = 5;

	public static int getDownloadState(StoreWidget storeWidget,
			ArrayList<WidgetData> myItemWidgetDataList) {

		// 사용자가 적용중인 위젯 목록에 해당 위젯이 있는지 비교하기 위한 데이터.
		WidgetData widgetData = new WidgetData(
				storeWidget.getWidgetClassName());
		widgetData.setWidgetId(storeWidget.getId());

		// The probe built above has only the class name and id set; whether indexOf finds it
		// depends on WidgetData's equals.
		if (storeWidget.isFree()) {

			// 이쪽으로 들어온 위젯들은 이용권을 안사도 된다.
			if (!Utils.isEmpty(myItemWidgetDataList)
					&& myItemWidgetDataList.indexOf(widgetData) != -1) {
				return WidgetUtils.DOWN_STATE_FREE_COMPLETE_DOWN;
			}

			return WidgetUtils.DOWN_STATE_FREE_NO_DOWN;
		}
		// 이용권이 있는 유저일 경우 / 이용권이 없는 유저일 경우
		else	if (storeWidget.isBuy()) {
			
			// A bought widget gets the same membership check as a free one, but yields the paid
			// constants.
			if (!Utils.isEmpty(myItemWidgetDataList)
					&& myItemWidgetDataList.indexOf(widgetData) != -1) {
				return WidgetUtils.DOWN_STATE_PAID_COMPLETE_DOWN;
			}

			return WidgetUtils.DOWN_STATE_PAID_NO_DOWN;
		}

		// A widget that is neither free nor bought gives DOWN_STATE_NO_PAID, and the applied list
		// is not consulted.
		return WidgetUtils.DOWN_STATE_NO_PAID;
	}

	/**
	 * Values stored under OPTION_NAME_VERTICAL_TIME_FONT.
	 */
	public static final String OV_ANGLED_FONT = "angled";
	public static final String OV_OS_FONT = "os";

	/**
	 * Values stored under OPTION_NAME_POSITION; getWidgetOption seeds the typo vertical clock with
	 * OV_POSITION_TOP.
	 */
	public static final int OV_POSITION_TOP = 1;
	public static final int OV_POSITION_CENTER = 2;

	/**
	 * Size steps, likely meant for OPTION_NAME_FONT_SIZE_OF_VERTICAL_SCHEDULE; they are not
	 * referenced within this class.
	 */
	public static final int FONT_SIZE_NORMAL = 1;
	public static final int FONT_SIZE_MEDIUM = 2;
	public static final int FONT_SIZE_LARGE = 3;

	/**
	 * Three overloads share one body and differ only in value type, which sets how the value is
	 * serialized: a JSON boolean, number or other value.
	 */
	public static String getOptionAfterApply(String currentOptionStr,
			String optionName, boolean value) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// An empty or malformed current string leaves the object null, so the result then holds
		// only the applied key.
		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			optionJsonObj.put(optionName, value);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	/**
	 * Called by getOptionAppliedScheduleShowType and the schedule migration, so schedule types are
	 * stored as JSON numbers.
	 */
	public static String getOptionAfterApply(String currentOptionStr,
			String optionName, int value) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			optionJsonObj.put(optionName, value);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	/**
	 * Non-primitive values such as strings go through this overload.
	 */
	public static String getOptionAfterApply(String currentOptionStr,
			String optionName, Object value) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			// In Android's org.json, putting a null value removes the key instead of storing null,
			// and a NaN or infinite Double throws JSONException, giving an empty result.
			optionJsonObj.put(optionName, value);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	/**
	 * Removes the key if present and returns the rest re-serialized; an absent key returns the
	 * input re-serialized unchanged.
	 */
	public static String getOptionAfterRemove(String currentOptionStr,
			String optionName) {

		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				JSONObject optionJsonObj = new JSONObject(currentOptionStr);

				if (optionJsonObj.has(optionName))
					optionJsonObj.remove(optionName);

				// Unlike the apply helpers, this does not start from an empty object when the
				// input is bad.
				return optionJsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both empty input and malformed JSON end here and give an empty string.
		return "";
	}

	// scheduleShowType 옵션을 적용한 option 문자열을 전달한다.
	public static String getOptionAppliedScheduleShowType(
			String currentOptionStr, int isShowCalendar) {
		// Passing NOT_SHOW_CALENDAR, SHOW_TODAY_CALENDAR or SHOW_WEEKLY_CALENDAR stores -1, 0 or 1
		// under scheduleShowType.
		return getOptionAfterApply(currentOptionStr,
				WidgetUtils.OPTION_NAME_SCHEDULE_SHOW_TYPE, isShowCalendar);
	}

	@Deprecated
	public static boolean isHideSchedule(String optionjsonStr) {
		if (TextUtils.isEmpty(optionjsonStr)) {
			return false;
		}

		try {
			JSONObject optionJsonObj = new JSONObject(optionjsonStr);
			// JSONObject.get throws JSONException for a missing key, which the catch turns into
			// false; a present key must hold a boolean for the cast.
			return (Boolean) optionJsonObj
					.get(WidgetUtils.OPTION_NAME_HIDE_WEEK_SCHEDULE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 공통으로 사용하고 있는 dark bg의 값이 있냐 없냐 판단함.
	public static boolean isDarkBgValueMethod(String optionjsonStr) {
		if (TextUtils.isEmpty(optionjsonStr)) {
			return false;
		}

		try {
			JSONObject optionJsonObj = new JSONObject(optionjsonStr);
			// Reports only whether darkBgValue is present, not what value it holds; empty or
			// malformed JSON gives false.
			return optionJsonObj
					.has(WidgetUtils.OPTION_NAME_DARK_BG_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 공통으로 사용하고 있는 dark bg의 값.
	public static String getOptionAppliedDarkBgValue(String currentOptionStr,
			int darkValue) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			// Always writes the number under darkBgValue; e.g. getWidgetOption stores 60 for the
			// big clock and 10 for the vertical weekly schedule.
			optionJsonObj.put(WidgetUtils.OPTION_NAME_DARK_BG_VALUE, darkValue);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	// 사진 option 값을 적용한다.
	public static String getOptionAppliedPhoto(String currentOptionStr,
			String photo) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			optionJsonObj.put(WidgetUtils.OPTION_NAME_PHOTO, photo);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	// 슬로건 option 값을 적용한다.
	public static String getOptionAppliedSlogan(String currentOptionStr,
			String slogan) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			// getWidgetOption calls this last for both slogan widgets, so the slogan from
			// AppDataMgr is the final key added.
			optionJsonObj.put(WidgetUtils.OPTION_NAME_SLOGAN, slogan);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	public static boolean isDarkBg(String optionjsonStr) {
		if (TextUtils.isEmpty(optionjsonStr)) {
			return false;
		}

		try {
			JSONObject optionJsonObj = new JSONObject(optionjsonStr);
			// Reads the legacy isDarkBg boolean; a missing key throws inside get and ends as
			// false.
			return (Boolean) optionJsonObj.get(WidgetUtils.OPTION_NAME_DARK_BG);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String getOptionAppliedHideSchedule(
			String currentOptionStr, boolean isHide) {

		JSONObject optionJsonObj = null;
		if (!TextUtils.isEmpty(currentOptionStr)) {

			try {
				optionJsonObj = new JSONObject(currentOptionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionJsonObj == null)
			optionJsonObj = new JSONObject();

		try {
			// Writes the legacy isHideWeekSchedule key; updateWidgetOptionScheduleShowType later
			// converts that key into a schedule show type.
			optionJsonObj.put(WidgetUtils.OPTION_NAME_HIDE_WEEK_SCHEDULE, isHide);

			return optionJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WidgetData 값을 업데이트 하는데 option값에 문제가 있을 시 빈 option 값으로 처리하도록 한다.
		return "";
	}

	public static boolean isEnableTodaySchedule(String optionjsonStr) {
		if (TextUtils.isEmpty(optionjsonStr)) {
			return false;
		}

		try {
			JSONObject optionJsonObj = new JSONObject(optionjsonStr);
			// A missing key makes get throw, so absence reads as false, the same as an explicit
			// false.
			return (Boolean) optionJsonObj
					.get(WidgetUtils.OPTION_NAME_ENABLE_TODAY_SCHEDULE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static int getStartDayOfWeek(String jsonOptionStr) {
		// Falls back through getCurrentIntValue, which returns Integer.MIN_VALUE when the key is
		// absent or the JSON is unreadable.
		int startDay = WidgetUtils.getCurrentIntValue(jsonOptionStr,
				WidgetUtils.OPTION_NAME_START_DAY_OF_WEEK);

		// Any stored integer other than the sentinel is returned as is, without checking that it
		// is a valid Calendar day constant.
		if (startDay == Integer.MIN_VALUE) {
			startDay = Calendar.SUNDAY;
		}

		return startDay;
	}

	public static String[] getWidetDetailImgUrls(ArrayList<ImageFile> imgFileList) {
	
		// An empty image list returns null rather than an empty array.
		if(Utils.isEmpty(imgFileList))
			return null;
		
		String[] imgUrls = new String[imgFileList.size()];
	
		// The index walks in step with the list order, so imgUrls[k] matches the k-th ImageFile.
		int i=0;
		for(ImageFile imgFile : imgFileList) {
			// Each file URL is passed through WallpaperUtils.getWallpaperImageUrl before it is
			// stored.
			imgUrls[i++] = WallpaperUtils.getWallpaperImageUrl(imgFile.getFileUrl());
		}
	
		return imgUrls;
	}

	public static boolean isNeedUpdateAppForApplyWidget(Context context,
			String requireVer) {

		// A widget with no required version never asks for an app update.
		if (TextUtils.isEmpty(requireVer)) {
			return false;
		}

		int curVer = Utils.getVersionCode(context);
		// Only the last dot-separated part is compared with the app version code; e.g. "1.2.35"
		// gives 35, so version code 34 needs an update and 35 does not.
		String[] splitRequireVer = requireVer.split("\\.");
		int targetVer = -1;
		try {
			// A last part that is not an integer, such as "1.2.b", throws NumberFormatException,
			// which the catch below turns into no update needed.
			targetVer = Integer.parseInt(splitRequireVer[splitRequireVer.length
					- 1]);

			// An equal or higher installed version code falls through to false.
			if (curVer < targetVer)
				return true;
		} catch (Exception e) {
			// 파싱에러가 나면 업데이트가 필요하지 않은 것으로 처리한다.
			e.printStackTrace();
		}

		return false;
	}

	// className을 이용해 clock widget인지 구분하기 위해 사용.
	public static boolean isClockWidget(String className) {

		if(TextUtils.isEmpty(className)) {
			return false;
		}

		// A prefix test: "WidgetClockBigFragment" is a clock widget here, but
		// "WidgetFlipClockFragment" is not, because it does not begin with "WidgetClock".
		if(className.startsWith("WidgetClock")) {
			return true;
		}

		return false;
	}
	
	//기존 주간일정 숨김 option을 일정 표기 타입 option으로 변경한다.
	//ex) 숨김 true -> 오늘 일정, 숨김 false -> 주간 일정
	public static boolean updateWidgetOptionScheduleShowType(ArrayList<WidgetData> widgetData) {
		// An empty list returns false; any non-empty list returns true, even when no entry had the
		// legacy key.
		if(Utils.isEmpty(widgetData))
			return false;
		
		for(WidgetData data : widgetData) {
			// Entries without isHideWeekSchedule keep their option string untouched.
			if(!WidgetUtils.hasOptionKey(data.getOption(), WidgetUtils.OPTION_NAME_HIDE_WEEK_SCHEDULE)) {
				continue;
			}
			// If the legacy value is not a boolean, the cast in getCurrentValue throws
			// ClassCastException, which is not caught here.
			boolean isHide = WidgetUtils.getCurrentValue(data.getOption(), WidgetUtils.OPTION_NAME_HIDE_WEEK_SCHEDULE);
			
			// e.g. a stored isHideWeekSchedule of true becomes scheduleShowType 0, and false
			// becomes 1.
			int scheduleShowType = isHide? WidgetUtils.SHOW_TODAY_CALENDAR:WidgetUtils.SHOW_WEEKLY_CALENDAR;
			
			// Rewrites the option in place on the caller's WidgetData; the legacy key stays in the
			// string next to the new scheduleShowType.
			data.setOption(WidgetUtils.getOptionAfterApply(data.getOption(), OPTION_NAME_SCHEDULE_SHOW_TYPE, scheduleShowType));
		}
			
		// The updated entries are the same objects the caller passed in, so there is nothing to
		// return but the flag.
		return true;
	}
	
	public static void updateClockBgImg(final Context context, String widgetClassName, final ImageView imageView, final Clock clock) {
		// The URL comes from getAnalogClockBgImgUrl, so class names it does not know load an empty
		// string.
		Glide.with(context).load(WidgetUtils.getAnalogClockBgImgUrl(widgetClassName))
		.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				// The ImageView must sit in a FrameLayout, since its layout params are cast to
				// FrameLayout.LayoutParams.
				FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();

				frameLayoutParams.width = Utils.getDipValue(context, 240);
				frameLayoutParams.height = Utils.getDipValue(context, 240);
				imageView.setLayoutParams(frameLayoutParams);
				// On failure the clock gets a fixed 240 by 240 dip frame with a bundled default
				// background.
				imageView.setImageResource(R.drawable.radius_default_clock_bg);
				// The default background shows no marks, so the Clock draws its own degree marks
				// in twelve steps and is redrawn.
				clock.setShowDegrees(true);
				clock.setClockDegreeStep(ClockDegreeStep.twelve);
				clock.invalidate();
				// Returning false lets Glide continue with its normal failure handling on the
				// ImageView target.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				// Only a BitmapDrawable result resizes the view; other drawable types keep the
				// current layout and degree settings.
				if(resource instanceof BitmapDrawable) {
					Bitmap wallpaperBitmap = ((BitmapDrawable) resource).getBitmap();
					Logger.d(logTag, "Bitmap width: " + wallpaperBitmap.getWidth() + ", height: " + wallpaperBitmap.getHeight());

					// These are the ImageView's own params object, so the width and height set
					// below change it directly.
					FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();

					//시계 배경은 이미지 크기의 3분의 1 크기로 표시합니다.
					frameLayoutParams.width = Utils.getDipValue(context, wallpaperBitmap.getWidth()/3);
					// e.g. a 720 by 720 pixel bitmap gives 240, which getDipValue then converts
					// for this screen, matching the 240 dip fallback size.
					frameLayoutParams.height = Utils.getDipValue(context, wallpaperBitmap.getHeight()/3);
					// The loaded background supplies its own dial, so the Clock stops drawing
					// degree marks.
					clock.setShowDegrees(false);
					clock.invalidate();
				}
				// Returning false lets Glide go on to put the drawable into the ImageView.
				return false;
			}
		})
		.into(imageView);
	}

}
