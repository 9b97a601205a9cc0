/*
 * Builds the footer shown at the end of a store list: a container for one ad banner, an initially
 * hidden "more see" button, and three links that open a terms page, a privacy page or an email
 * composer. The constructor picks a primary and a fallback ad source. showAd() attaches the
 * primary banner view, and once a banner is attached, onScroll() makes the first load when the end
 * of the list first comes into view. Load failures switch currentAdType to the fallback and attach
 * its view, and the first successful load from any source is reported once to
 * OnClickMoreSeeListener. The host forwards onPause, onResume and onDestroy.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

/**
 * Term and condition footer in store listView
 */
public class ListFooterTerm extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ListFooterTerm";

    private Context context;
    private LayoutInflater inflater;

    private FrameLayout adContainer;

    protected AdView mAdViewForFacebook;
    protected MaxAdView mApplovinBanner;
    private BannerAdView adFitBanner;
    private Button moreSeeButton;
    private View footerDivider;
    /**
     * Source whose view showAd() attaches and onScroll() loads; initAdTypes() overwrites this
     * starting value in the constructor, and load failures replace it with mFirstTryAdType.
     */
    private Constants.ADType currentAdType = Constants.ADType.Applovin;
    /**
     * initAdTypes() also overwrites this starting value and always sets it to Adfit or Applovin.
     */
    protected Constants.ADType mFirstTryAdType = Constants.ADType.Facebook; // fallback ad source when the current one fails

    private OnClickMoreSeeListener moreSeeListener;

    private boolean endReached = false;  // whether the end of the list is currently reached in a scroll process
    private boolean adViewAttached = false;  // whether if an ad view is added to footer's adContainer

    /**
     * Set once onScroll() has issued the first load. Afterwards, reaching the end only resumes an
     * AdFit banner, and the Applovin failure path uses this flag to decide whether to load an
     * AdFit fallback itself.
     */
    private boolean initialAdLoaded = false;
    /**
     * Keeps onLoadedFirstAd() to at most one call across all three listeners, so a source switched
     * in after a failure does not notify again.
     */
    private boolean firstAdNotified = false;

    // Applovin AdListener
    private MaxAdViewAdListener applovinAdListener = new MaxAdViewAdListener() {

        @Override
        public void onAdExpanded(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdExpanded()");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdCollapsed()");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoaded()");

            // Only the first successful load from any source reaches the listener; later loads are
            // logged and otherwise ignored.
            if (firstAdNotified == false) {
                if (moreSeeListener != null) {
                    moreSeeListener.onLoadedFirstAd();
                }

                firstAdNotified = true;
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayed()");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdHidden()");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdClicked()");

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoadFailed() " + error.getCode() + ", " + error.getMessage());

            if (error.getCode() != -1000 && error.getCode() != -1001 && error.getCode() != -1009) {
                // other error -> try another ad source
                currentAdType = mFirstTryAdType;
                // showAd() attaches the fallback view, and an AdFit fallback is loaded here, as
                // onScroll has already made its one first load. The add methods return early
                // when their view exists, so a second failure attaches nothing new: with Applovin
                // first and AdFit as fallback, an AdFit failure sets AdFit again and
                // addAdFitBanner() returns.
                showAd();
                // The initialAdLoaded check limits this extra load to the time after onScroll has
                // made its first load; before that, the fallback is loaded by onScroll under the
                // new currentAdType.
                if (currentAdType == Constants.ADType.Adfit && initialAdLoaded && adFitBanner != null) {
                    adFitBanner.loadAd();
                }
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayFailed()");

        }
    };

    // Facebook AdListener
    AdListener facebookAdListener  = new AdListener () {

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "[Audience-Network] onAdLoaded()");

            if (firstAdNotified == false) {
                if (moreSeeListener != null) {
                    moreSeeListener.onLoadedFirstAd();
                }
                firstAdNotified = true;
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Failures here are only logged; unlike the Applovin and AdFit listeners, this one
            // does not switch to the fallback source.
            Logger.d(TAG, "[Audience-Network] onError() " + adError.getErrorCode() + ": " + adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Delegates with null attributes, so code-built and XML-built footers run the same setup.
     */
    public ListFooterTerm(Context context) {
        this(context, null);
    } // end of constructor()

    public ListFooterTerm(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setClickable(true);
        // initAdTypes() runs before any showAd() call can pick a view by type, and inflateLayout()
        // must precede bindClickListeners(), which looks up the inflated children.
        initAdTypes();
        inflateLayout();
        bindClickListeners();
    } // end of constructor()


    /**
     * Creates the MREC MaxAdView once, sized 300x250 dp converted to pixels (at a density of 2.0
     * that is 600x500 px), adds it to adContainer and sets adViewAttached, which enables onScroll,
     * onPause, onResume and onDestroy. A repeated call returns at once, so switching back to
     * Applovin reuses the existing view.
     */
    private void addApplovinBanner() {
        if (mApplovinBanner != null) {
            return;  // already added
        }
        mApplovinBanner = new MaxAdView(context.getString(R.string.applovin_placement_id_for_mrec), MaxAdFormat.MREC, context);
        mApplovinBanner.setListener(this.applovinAdListener);

        int width = AppLovinSdkUtils.dpToPx(context, 300);
        int height = AppLovinSdkUtils.dpToPx(context, 250);

        // Set the layout params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mApplovinBanner.setLayoutParams(layoutParams);

        mApplovinBanner.setBackgroundColor(Color.WHITE);

        adContainer.addView(mApplovinBanner);
        adContainer.setVisibility(VISIBLE);
        adViewAttached = true;
    } // end of addApplovinBanner()


    private AdSize getFacebookAdSize() {
        return AdSize.RECTANGLE_HEIGHT_250;
    } // end of getFacebookAdSize()

    private String getFacebookPlaceId() {
        return context.getString(R.string.audience_network_placement_id_for_big_banner);
    } //end of getFacebookPlaceId()

    private void addFacebookBanner() {
    }

    /**
     * Picks the dev or release AdFit client id resource according to AppDataMgr's dev mode.
     */
    protected String getAdFitClientId() {
        return context.getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_top_banner_id : R.string.adfit_top_banner_id);
    } // end of getAdFitClientId()

    /**
     * add adfit banner
     */
    private void addAdFitBanner() {
        // Creates the AdFit banner at most once; later calls return here without adding a second
        // view to the container.
        if (adFitBanner != null) {
            return;
        }

        Logger.d(TAG, "[ADTest AdFit] addViewAdFit()");

        adFitBanner = new BannerAdView(context);
        adFitBanner.setClientId(getAdFitClientId());
        adFitBanner.setAdListener(new com.kakao.adfit.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[ADTest AdFit] onAdLoaded()");

                if (firstAdNotified == false) {
                    if (moreSeeListener != null) {
                        moreSeeListener.onLoadedFirstAd();
                    }
                }

                // Set outside the check, unlike in the other listeners, but with the same effect:
                // only the first load is reported.
                firstAdNotified = true;
            }

            @Override
            public void onAdFailed(int errCode) {
                Logger.d(TAG, "[ADTest AdFit] onAdFailed() " + errCode);

                // Switches to the fallback (Applovin when AdFit was primary) and attaches its view
                // through showAd(), without starting a load on it here.
                currentAdType = mFirstTryAdType;
                showAd();
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[AdFit] onAdClicked()");
            }
        });


        adContainer.addView(adFitBanner);
        adContainer.setVisibility(VISIBLE);
        adViewAttached = true;
    } // end of addAdFitBanner()


    /**
     * All four targets go to onClick(), which tells them apart by view id.
     */
    private void bindClickListeners() {
        moreSeeButton.setOnClickListener(this);
        findViewById(R.id.footer_txt1).setOnClickListener(this);
        findViewById(R.id.footer_txt2).setOnClickListener(this);
        findViewById(R.id.footer_txt3).setOnClickListener(this);

    } // end of bindClickListeners()


    /**
     * When Utils.isKorean(context) is true, AdFit is tried first with Applovin as fallback;
     * otherwise the order is reversed. Facebook is never chosen here.
     */
    private void initAdTypes() {
        if (Utils.isKorean(context)) {
            currentAdType = Constants.ADType.Adfit;
            mFirstTryAdType = Constants.ADType.Applovin;
        } else {
            currentAdType = Constants.ADType.Applovin;

            mFirstTryAdType = Constants.ADType.Adfit;
        }
    } // end of initAdTypes()


    /**
     * Inflates with this view as root, then caches the button, the ad container and the divider.
     * The "more see" row stays hidden until a caller passes true to showMoreSeeBtn().
     */
    private void inflateLayout() {
        inflater.inflate(R.layout.list_footer_term, this);
        moreSeeButton = (Button) findViewById(R.id.more_see_btn);
        adContainer = (FrameLayout) findViewById(R.id.ad_banner_container_of_footer);
        footerDivider = findViewById(R.id.footer_h_divider);
        showMoreSeeBtn(false);// 배너 더보기 버튼 
    } // end of inflateLayout() 


    /**
     * The button forwards to the registered listener, if any. The text links open the terms URL or
     * the privacy URL, or start an email to the public address through Utils.startEmail. Other ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_see_btn:

                if (moreSeeListener != null) {
                    moreSeeListener.onClickMoreSee();
                }
                break;
            case R.id.footer_txt1:
                Utils.startWeb(context, context.getString(R.string.setting_footer_url_txt));
                break;
            case R.id.footer_txt2:
                Utils.startWeb(context, context.getString(R.string.goodlock_privacy_url));
                break;
            case R.id.footer_txt3:
                Utils.startEmail(context, context.getString(R.string.public_email)
                        , context.getString(R.string.store_all_footer_txt2)
                        , ""
                        , context.getString(R.string.store_all_footer_txt2));
                break;
        }
    } // end of onClick()


    /**
     * Destroys each banner that was created; the adViewAttached guard skips everything when no add
     * method has run.
     */
    public void onDestroy() {
        if (adViewAttached) {
            if (mApplovinBanner != null) {
                mApplovinBanner.destroy();
            }
            if (mAdViewForFacebook != null) {
                mAdViewForFacebook.destroy();
            }
            if (adFitBanner != null) {
                adFitBanner.destroy();
            }
        }
    } // end of onDestroy()


    /**
     * Only the AdFit banner is paused here and resumed in onResume(); Applovin and Facebook views
     * are not touched.
     */
    public void onPause() {
        if (adViewAttached) {
            if (adFitBanner != null) {
                adFitBanner.pause();
            }
        }
    } // end of onPause()

    /**
     * 파라미터에 false값 입력 시 광고배너 더보기 메뉴가 사라집니다
     */
    public void showMoreSeeBtn(boolean show) {
        findViewById(R.id.more_see_layout).setVisibility(show ? VISIBLE : GONE);
    } // end of showMoreSeeBtn()

    public void showBottomLayout(boolean show) {
        findViewById(R.id.footer_bottom_layout).setVisibility(show ? VISIBLE : GONE);
    } // end of showBottomLayout()

    public void onResume() {
        if (adViewAttached) {
            if (adFitBanner != null) {
                adFitBanner.resume();
            }
        }
    } // end of onResume()

    /**
     * Acts only when the list crosses into or out of its end: firstVisibleItem + visibleItemCount
     * >= totalItemCount (e.g. 18 + 3 >= 21) counts as the end. The first entry makes the first
     * load for currentAdType, later entries resume an AdFit banner, and leaving the end pauses it.
     * endReached filters repeated callbacks while the position stays on the same side.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The all-zero callback is ignored and does not change endReached.
        if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
            return;  // does not care
        }

        Logger.d(TAG, "kht onScroll() firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);

        // No banner has been attached yet, so nothing is loaded and endReached keeps its value.
        if (adViewAttached == false) {
            Logger.d(TAG, "Not enable footer status.");
            return; // don't care
        }

        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (endReached == false) {
                endReached = true;

                if (initialAdLoaded == false) {
                    if (currentAdType == Constants.ADType.Applovin) {
                        mApplovinBanner.loadAd();
                    } else if (currentAdType == Constants.ADType.Facebook) {
                        mAdViewForFacebook.loadAd(mAdViewForFacebook.buildLoadAdConfig().withAdListener(facebookAdListener).build());
                    } else if (currentAdType == Constants.ADType.Adfit) {
                        adFitBanner.loadAd();
                    }
                    // Set even when currentAdType matches no branch, so this first-load block runs
                    // at most once.
                    initialAdLoaded = true;
                } else {
                    if (currentAdType == Constants.ADType.Adfit) {
                        if (adFitBanner != null) {
                            adFitBanner.resume();
                        }
                    }
                }

            }
        } else {
            if (endReached) {
                endReached = false;

                // Pauses AdFit while the end of the list is out of view; the next entry into the
                // end resumes it above.
                if (currentAdType == Constants.ADType.Adfit) {
                    if (adFitBanner != null) {
                        adFitBanner.pause();
                    }
                }
            }
        }
    }// end of onScroll()


    public void setAdBackgroundColor(int color) {
        adContainer.setBackgroundColor(color);
    } // end of setAdBackgroundColor()

    public void setFooterHDividerColor(@IdRes int id) {
        footerDivider.setBackgroundColor(ContextCompat.getColor(context, id));
    } // end of setFooterHDividerColor()

    /**
     * Sets a pixel height only when layout params already exist, that is, once a parent or a
     * caller has given the footer params; otherwise the call does nothing.
     */
    public void setHeight(int height) {
        Logger.d(TAG, "Footer setHeight: " + getParent());

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    } // end of setHeight()

    public void setOnClickMoreSeeListener(OnClickMoreSeeListener listener) {
        moreSeeListener = listener;

    } // end of setOnClickMoreSeeListener()

    /**
     * Shows the container and attaches the view for the current source if it is missing.
     */
    public void showAd() {
        showAd(true);
    }

    /**
     * Attaches the banner for the current source and loads it at once, without waiting for
     * onScroll. Applovin has no branch here, so for it nothing happens, and initialAdLoaded is
     * left unchanged.
     */
    public void showAdAndLoad() {
        if (adContainer == null) {
            return;
        }

        if (currentAdType == Constants.ADType.Facebook) {
            addFacebookBanner();
            mAdViewForFacebook.loadAd();
        } else if (currentAdType == Constants.ADType.Adfit) {
            addAdFitBanner();
            adFitBanner.loadAd();
        }
    } // end of showAdAndLoad

    /**
     * Passing false only hides the container and keeps every created banner; passing true shows it
     * and creates the current source's view when missing. It does nothing when no container was
     * found.
     */
    public void showAd(boolean isResume) {
        if (adContainer == null) {
            return;
        }

        if (isResume) {
            adContainer.setVisibility(VISIBLE);
            if (currentAdType == Constants.ADType.Applovin) {
                addApplovinBanner();
            } else if (currentAdType == Constants.ADType.Facebook) {
                addFacebookBanner();
            } else if (currentAdType == Constants.ADType.Adfit) {
                addAdFitBanner();
            }
        } else {
            adContainer.setVisibility(GONE);
        }

    } // end of showAd()

    /**
     * Receives a tap on the "more see" button, and the first successful ad load from any source,
     * which is reported once.
     */
    public interface OnClickMoreSeeListener {
        void onClickMoreSee();

        void onLoadedFirstAd();
    }

} // end of ListFooterTerm class
