package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;
import com.melralia.goodlock.data.StoreWidgetInfoByLang;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Models the store's paged wallpaper catalogue. The reply's "data" holds StoreWallpaper entries,
 * the category list and a moreYn flag. Each StoreWallpaper carries one ImageFile, per-store Price
 * entries that wrap an InAppPrice, and per-language StoreWidgetInfoByLang text.
 */
public class StoreWallpaperListRequest extends GoodLockBaseRequest {

	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * Filled either from the "categoryCdAllList" JSON or built directly through the constructor.
	 */
	public static class Category {
		@SerializedName("ccId")
		private String categoryId;
		@SerializedName("nameKr")
		private String categoryNameKr;
		@SerializedName("nameEn")
		private String categoryNameEn;

		/**
		 * Takes the id and the Korean and English names in that order, matching the field order.
		 */
		public Category(String id, String nameKr, String nameEn) {
			categoryId = id;
			categoryNameKr = nameKr;
			categoryNameEn = nameEn;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public String getCategoryNameEn() {
			return categoryNameEn;
		}

		public String getCategoryNameKr() {
			return categoryNameKr;
		}
	}

	/**
	 * The per-store purchase data: a price and the store's own product id under "storeUniqueId".
	 */
	public static class InAppPrice {
		@SerializedName("storeCd")
		private String storeCd;
		@SerializedName("price")
		private long price;
		@SerializedName("storeUniqueId")
		private String storeUid;

		public long getPrice() {
			return price;
		}

		public String getStoreCd() {
			return storeCd;
		}

		public String getStoreUid() {
			return storeUid;
		}
	}

	/**
	 * Ties a storeCd to its InAppPrice; getPrice on StoreWallpaper matches on this storeCd.
	 */
	public static class Price {
		@SerializedName("storeCd")
		private String storeCd;
		@SerializedName("inappPrice")
		private InAppPrice inAppPrice;

		public InAppPrice getInAppPrice() {
			return inAppPrice;
		}

		public String getStoreCd() {
			return storeCd;
		}
	}

	/**
	 * The Y/N fields freeYn, defaultImageYn, dispYn and offerYn are kept as raw strings with no
	 * conversion.
	 */
	public static class StoreWallpaper {
		@SerializedName("bgSeq")
		private long bgSeq;
		@SerializedName("bgName")
		private String bgName;
		@SerializedName("freeYn")
		private String freeYn;
		@SerializedName("defaultImageYn")
		private String defaultYn;
		@SerializedName("dispYn")
		private String displayYn;
		@SerializedName("imageFile")
		private ImageFile imageFile;
		@SerializedName("buyCount")
		private long buyCount;
		@SerializedName("offerYn")
		private String offerYn;
		@SerializedName("priceList")
		private ArrayList<Price> priceList;
		@SerializedName("widgetContLangDtlList")
		private ArrayList<StoreWidgetInfoByLang> widgetInfoByLangList;

		public String getBgName() {
			return bgName;
		}

		public long getBgSeq() {
			return bgSeq;
		}

		public long getBuyCount() {
			return buyCount;
		}

		public String getDefaultYn() {
			return defaultYn;
		}

		public String getDisplayYn() {
			return displayYn;
		}

		/**
		 * Returns 0 when the image is missing, so a size of 0 can mean either no image or an empty
		 * file.
		 */
		public long getFileSize() {
			try {
				if (imageFile != null) {
					return imageFile.getFileSize();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		public String getFreeYn() {
			return freeYn;
		}

		public ImageFile getImageFile() {
			return imageFile;
		}

		public String getOfferYn() {
			return offerYn;
		}

		/**
		 * Scans priceList in order and returns the first entry whose storeCd equals the argument.
		 * For example, with entries "A" and "B", asking for "B" returns the second, and asking for
		 * "C" returns null; if two entries share a code, the first one wins. A null argument
		 * matches nothing, but an entry whose own storeCd is null makes the equals call throw.
		 */
		public Price getPrice(final String storeCd) {
			if (!Utils.isEmpty(priceList)) {
				for (Price price : priceList) {
					if (price.storeCd.equals(storeCd)) {
						return price;
					}
				}
			}
			return null;
		}

		public ArrayList<Price> getPriceList() {
			return priceList;
		}

		/**
		 * Gives "" when there is no ImageFile, so callers never receive null for a missing image.
		 */
		public String getWallpaperUrl() {
			try {
				if (imageFile != null) {
					return imageFile.getFileUrl();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		public ArrayList<StoreWidgetInfoByLang> getWidgetInfoByLangList() {
			return widgetInfoByLangList;
		}
	}

	/**
	 * Inner class holding the reply's "data"; moreYn stays a string and the two lists may be
	 * absent, in which case their getters return null.
	 */
	public class ResultData {
		@SerializedName("moreYn")
		private String moreYn;
		@SerializedName("backgroundImageList")
		private ArrayList<StoreWallpaper> wallpaperList;
		@SerializedName("categoryCdAllList")
		private ArrayList<Category> categoryList;

		public ArrayList<Category> getCategoryList() {
			return categoryList;
		}

		public String getMoreYn() {
			return moreYn;
		}

		public ArrayList<StoreWallpaper> getWallpaperList() {
			return wallpaperList;
		}

	}

}
