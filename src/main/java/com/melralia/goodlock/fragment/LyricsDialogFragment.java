/*
 * Shows song lyrics in a full-screen, undimmed dialog pinned to the bottom of the screen, with one
 * banner ad placed in a container inside its layout. getInstance packs the lyrics into the
 * arguments, and onCreateDialog builds the view from them. onCreateView then styles the window,
 * picks the ad network, loads its banner and starts listening for the screen turning off. Tapping
 * the close button or the background layout dismisses the dialog, and so does the screen-off
 * broadcast. onDestroyView unregisters the receiver and destroys whichever banners were created.
 */
package com.melralia.goodlock.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

public class LyricsDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String logTag = LyricsDialogFragment.class.getSimpleName();
    private FrameLayout adBannerContainer;
    protected MaxAdView mApplovinBanner;
    protected BannerAdView mAdfitBanner;
    protected AdView mAdViewForFacebook;
    /**
     * Network whose banner showAd loads; initValue resets it to Applovin each time the view is
     * created, so this initial value is overwritten before it is read.
     */
    private Constants.ADType primaryAdType = Constants.ADType.Applovin;
    private Constants.ADType secondaryAdType = Constants.ADType.Facebook;
    /**
     * Created in registerReceiver and handed back in unregisterReceiver, so both calls refer to
     * the same instance.
     */
    private LyricsDialogFragment.ScreenOffReceiver screenOffReceiver;

    /**
     * AdFit unit id: the development unit when AppDataMgr reports dev mode, otherwise the 320x50
     * bottom banner unit.
     */
    protected String getAdFitClientId() {
        return getString(AppDataMgr.getInstance().isDevMode() ?
                R.string.adfit_dev_bottom_banner_id :
                R.string.adfit_bottom_banner_id_320x50);
    }

    /**
     * The lyrics travel in the arguments Bundle under "lyrics", which onCreateDialog reads back;
     * arguments are kept when the system recreates the fragment.
     */
    public static LyricsDialogFragment getInstance(String lyrics) {
        LyricsDialogFragment lyricsDialogFragment = new LyricsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lyrics", lyrics);
        lyricsDialogFragment.setArguments(bundle);

        return lyricsDialogFragment;
    }

    private void loadAdFitBanner() {
        // Does nothing until onCreateDialog has looked up the container.
        if (adBannerContainer == null) return;

        mAdfitBanner = new BannerAdView(getActivity());
        mAdfitBanner.setClientId(getAdFitClientId());
        mAdfitBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
               Logger.d(logTag, "[AdFit] onAdClicked()");
            }

            @Override
            public void onAdFailed(int errorCode) {
                Logger.d(logTag, "[ADTest AdFit] onAdFailed() " + errorCode);
            }

            @Override
            public void onAdLoaded() {
               Logger.d(logTag, "[AdFit] onAdLoaded()");
            }

        });

        // The banner is attached to the container and then asked to load; the listener only logs,
        // so a failed load leaves an empty banner view in place.
        adBannerContainer.addView(mAdfitBanner);
        mAdfitBanner.loadAd();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both the close button and the background layout end the dialog; clicks with any other id
        // are ignored.
        if ( id == R.id.lyrics_close_btn) {
            dismiss();
        } else if ( id == R.id.main_layout) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Logger.d(logTag, "onCreateDialog()");

        // Inflated without a parent because the AlertDialog supplies the window; the container
        // found here is what the banner loaders later add to.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.lyrics_dialog_fragment, null);
        FrameLayout mainLayout = dialogView.findViewById(R.id.main_layout);
        ImageButton lyricsCloseBtn = dialogView.findViewById(R.id.lyrics_close_btn);
        TextView lyricsTxt = dialogView.findViewById(R.id.lyrics_txt);
        adBannerContainer = dialogView.findViewById(R.id.ad_banner_container);

        // An empty or missing lyrics string shows as blank text.
        String lyrics = getArguments().getString("lyrics");
        lyricsTxt.setText(TextUtils.isEmpty(lyrics) ? "" : lyrics);

        mainLayout.setOnClickListener(this);
        lyricsCloseBtn.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(logTag, "onCreateView()");

        // The dialog already exists here, since DialogFragment builds it before onCreateView. Its
        // window gets a transparent background and no title, fills the full width and height, sits
        // at the bottom, and has dimming turned off.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity( Gravity.BOTTOM );

        getDialog().getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT );
        getDialog().getWindow().setDimAmount( 0f );

        // initValue has to set primaryAdType before showAd reads it; registering here gives
        // onDestroyView a matching registration to undo.
        initValue();
        showAd();
        registerReceiver();

        // The dialog's content comes from onCreateDialog; the base implementation's result is
        // returned unchanged.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.d(logTag, "onDestroyView()");
        unregisterReceiver();

        // Only banners that showAd actually created are non-null here.
        if (mApplovinBanner != null) {
            mApplovinBanner.destroy();
        }
        if (mAdViewForFacebook != null) {
            mAdViewForFacebook.destroy();
        }
        if (mAdfitBanner != null) {
            mAdfitBanner.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(logTag, "onPause()");

        // Only the AdFit banner is paused and resumed with the fragment.
        if (mAdfitBanner != null) {
            mAdfitBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(logTag, "onResume()");

        // The transparent background is reapplied on each resume as well as in onCreateView.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (mAdfitBanner != null) {
            mAdfitBanner.resume();
        }
    }

    private void initValue() {
        primaryAdType = Constants.ADType.Applovin;
        secondaryAdType = Constants.ADType.Facebook;
    }

    private void showApplovinBanner() {
        if (adBannerContainer == null) return;

        // The banner spans the container width. Its height is 90 dp on tablets and 50 dp on
        // phones, converted to pixels; for example, 50 dp at density 3.0 gives 150 px.
        mApplovinBanner = new MaxAdView( getActivity().getString( R.string.applovin_placement_id_for_banner), getActivity() );
        // Full width; height depends on phone or tablet
        boolean isTablet = AppLovinSdkUtils.isTablet(getActivity());
        int height = AppLovinSdkUtils.dpToPx( getActivity(), isTablet ? 90 : 50 );
        Logger.d(logTag,"[ADTest Applovin] showApplovinBanner() " + height);
        mApplovinBanner.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, height) );

        mApplovinBanner.setBackgroundColor(Color.BLACK);

        adBannerContainer.addView( mApplovinBanner );

        // Load the ad
        mApplovinBanner.loadAd();
    }

    private void showFacebookAd() {
    }

    /**
     * Only the primary network is used; an ADType not matched below loads no banner.
     */
    private void showAd() {
        Logger.d(logTag,"[ADTest] showAd() " + primaryAdType);
        if (primaryAdType == Constants.ADType.Applovin) {
            showApplovinBanner();
        } else if (primaryAdType == Constants.ADType.Facebook) {
            showFacebookAd();
        } else if (primaryAdType == Constants.ADType.Adfit) {
            loadAdFitBanner();
        }
    }

    protected AdSize getFacebookAdSize() {
        return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
    }

    protected String getFacebookPlaceId() {
        return getString(R.string.audience_network_placement_id_for_banner);
    }

    private void registerReceiver() {
        // The screen-off broadcast is registered on the activity for as long as the view exists.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        getActivity().registerReceiver(screenOffReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // so the rest of the view teardown continues.
        try {
            getActivity().unregisterReceiver(screenOffReceiver);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog when the screen turns off.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive after the fragment has left its activity.
            if (getActivity() == null || !isAdded()) return;

            // dismissAllowingStateLoss is used because the screen can go off after the activity
            // has saved its state, when a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
