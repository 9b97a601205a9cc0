/*
 * Lists the apps that accept plain-text shares and sends the caller's text to the one the user
 * taps. onCreate reads the subject and texts from the launching intent, builds the list with an ad
 * header and footer, and starts LoadAppsTask, which queries targets off the main thread, then
 * binds AppInfoListAdapter and decides which ads to show. A tap goes through shareWith: most
 * targets get an explicit ACTION_SEND wrapped in a chooser, while the Facebook app triggers the
 * login button, whose callback posts a link through ShareDialog. Pause, resume, destroy and scroll
 * events are passed on to the header, footer and adapter once they exist.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListBannerView;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = ShareActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private ListView listView;
    /**
     * Filled by LoadAppsTask on its background thread and then handed, as the same list object, to
     * the adapter in setupAdapter, so the adapter must not be created before the task finishes.
     */
    private ArrayList<ShareItem> shareItems = new ArrayList<>();
    private AppInfoListAdapter adapter;
    private ShareItem selectedItem;
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    private LoadingDialog loadingDialog;
    private String subjectText;
    private String shareText;
    private String emailText;
    private ListAdHeader headerAd;
    private ListFooterTerm footerTerm;

    /**
     * Builds the list footer with every part hidden at first; showAdAfterCheckListCount turns the
     * ad and bottom layout on later if enough share targets load.
     */
    private View createFooterView() {
        footerTerm = new ListFooterTerm(this);
        footerTerm.showBottomLayout(false);
        footerTerm.showMoreSeeBtn(false);
        footerTerm.showAd(false);
        footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {

            @Override
            public void onClickMoreSee() {
            }

            // Fires when the footer's first ad arrives; the footer height is recomputed from the
            // three flags because the ad now takes space, and the adapter is refreshed so the list
            // lays out again.
            @Override
            public void onLoadedFirstAd() {
                mIsCompleteFirstLoadAd = true;
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return footerTerm;
    }

    private View createHeaderView() {
        headerAd = new ListAdHeader(this);
        headerAd.showAd(false);
        // Pads the header 20dp above and 35dp below, converted to pixels for the current screen
        // density.
        headerAd.setPadding(0, Utils.getDipValue(getBaseContext(), 20), 0, Utils.getDipValue(getBaseContext(), 35));
        return headerAd;
    }

    /**
     * Orders targets by label with String.compareTo, which compares code points and is
     * case-sensitive, so "Zebra" sorts before "apple".
     */
    private Comparator<ShareItem> appComparator = new Comparator<ShareItem>() {
        @Override
        public int compare(ShareItem a, ShareItem b) {
            return a.label.toString().compareTo(b.label.toString());
        }
    };


    /**
     * One row of the list: either an installed share target, with the package and activity names
     * needed to address it explicitly, or a banner row that carries no app data.
     */
    class ShareItem {
        private Drawable icon;
        private CharSequence label;
        private String packageName;
        private String activityName;
        boolean isBanner = false;

        /**
         * Banner rows leave icon, label and names null; getView returns before reading the label
         * for them.
         */
        public ShareItem(boolean isBanner) {
            this.isBanner = isBanner;
        }

        public ShareItem(Drawable icon, CharSequence label, String packageName, String activityName) {
            super();
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    public class AppInfoListAdapter extends BaseAdAdapter {
        private ArrayList<ShareItem> items = new ArrayList<>();

        /**
         * The cast keeps the same list object that was passed in, so later changes to shareItems
         * show up after notifyDataSetChanged.
         */
        public AppInfoListAdapter(Context context, List<ShareItem> objects) {
            mContext = context;
            items = (ArrayList<ShareItem>) objects;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored as the view's tag, so the
         * findViewById lookups run only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_layout, null);
                holder.mIcon = (ImageView) view.findViewById(R.id.image);
                holder.mName = (TextView) view.findViewById(R.id.title);
                holder.mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                holder.mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
                holder.mListBannerView = (ListBannerView) view.findViewById(R.id.list_banner_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ShareItem info = items.get(position);

            // A banner row hides the app content, shows the banner and records the banner view in
            // the adapter's inherited field before returning early.
            if (info.isBanner) {
                holder.mContentLayout.setVisibility(View.GONE);
                holder.mListBannerView.setVisibility(View.VISIBLE);
                holder.mListBannerView.showBanner();

                mListBannerView = holder.mListBannerView;
                return view;
            }

            holder.mContentLayout.setVisibility(View.VISIBLE);
            holder.mListBannerView.setVisibility(View.GONE);

            // The check box is hidden and made non-focusable; a focusable child inside a ListView
            // row would take focus and stop the row's item clicks from reaching onItemClick.
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mCheckBox.setFocusable(false);

            if (info.icon != null) {
                holder.mIcon.setImageDrawable(info.icon);
            }
            holder.mName.setText(info.label.toString());
            return view;
        }

        private class ViewHolder {
            public ImageView mIcon;
            public TextView mName;
            public CheckBox mCheckBox;
            public LinearLayout mContentLayout;
            public ListBannerView mListBannerView;
        }

    }

    /**
     * Runs the package-manager query off the main thread; onPreExecute and onPostExecute run on
     * the main thread, so the loading dialog and all list and footer changes happen there.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(ShareActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            queryShareTargets();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Order matters: the adapter must exist before the footer height refresh in
            // showMoreSeeBtn calls notifyDataSetChanged, and the ad decision needs the finished
            // list count.
            setupAdapter();
            showAdAfterCheckListCount();
            loadingDialog.dismiss();
            mIsMore = false;
            showMoreSeeBtn();
        }

        /**
         * Asks the package manager for every activity that handles ACTION_SEND with text/plain,
         * makes a ShareItem from each one's label, icon, package and activity name, then sorts the
         * list by label.
         */
        private void queryShareTargets() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("text/plain");

            // Gather share targets
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);

            Logger.d(TAG, "Share activity size: " + matches.size());

            PackageManager pm = getPackageManager();
            for (ResolveInfo info : matches) {
                Logger.d(TAG, "App name: " + info.loadLabel(pm));
                Logger.d(TAG, "App name: " + info.loadIcon(pm));

                ActivityInfo activityInfo = info.activityInfo;
                final ShareItem shareItem = new ShareItem(info.loadIcon(pm), info.loadLabel(pm), activityInfo.packageName, activityInfo.name);
                shareItems.add(shareItem);
            }

            // Sort share targets
            Collections.sort(shareItems, appComparator);
        }

    }

    protected enum PendingAction {
        NONE, POST_STATUS_UPDATE
    }

    protected final String PENDING_ACTION_BUNDLE_KEY = "com.brandom.petbook.MainActivity:PendingAction";
    protected PendingAction pendingAction = PendingAction.NONE;
    protected final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    protected final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    protected boolean pendingPublishReauthorization = false;
    /**
     * These three flags together set the footer height through GLUtils.getFooterHeight;
     * mIsEnableAd becomes true only when more than ten targets load, and mIsCompleteFirstLoadAd
     * becomes true when the footer's first ad arrives.
     */
    protected boolean mIsMore = false, mIsEnableAd = false, mIsCompleteFirstLoadAd = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized and the callback manager created before initView,
        // because initView registers the login callback with this manager.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_share);
        // initValue runs first so the share texts are ready; initView must come before
        // initListener, which uses backLayout and listView, and before loadShareApps, whose
        // completion uses listView and footerTerm.
        initValue();
        initView();
        initListener();
        loadShareApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headerAd != null) {
            headerAd.onDestroy();
        }
        if (footerTerm != null) {
            footerTerm.onDestroy();
        }
        // The adapter is null until LoadAppsTask finishes, so every lifecycle forward checks it
        // first.
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onEtcButtonClick(int buttonId, DialogFragment fragment) {
        super.onEtcButtonClick(buttonId, fragment);
        String tag = fragment.getTag();
        // For the dialog tagged first_release_lockscreen, button 0 finishes the app through
        // Utils.finishGoodLock; other buttons and tags do nothing here.
        if ("first_release_lockscreen".equals(tag)) {
            if (buttonId == 0) {
                Utils.finishGoodLock(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toast only informs the user; the share below still goes ahead.
        if (Utils.isLockScreen(ShareActivity.this))  {
            ToastMsgUtils.showCustom(ShareActivity.this, R.string.fist_release_lock);
        }

        // Header and footer were added without data, so tapping them yields null from
        // getItemAtPosition and the method returns without sharing.
        ShareItem info = (ShareItem) parent.getItemAtPosition(position);
        if (info == null) {
            return;
        }
        selectedItem = info;
        shareWith(info);
        logShareEvent(info.label);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerAd != null) {
            headerAd.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (footerTerm != null) {
            footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the callback manager deliver the Facebook login outcome to
        // the callback registered in initView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (headerAd != null) {
            headerAd.onPause();
        }
        if (footerTerm != null) {
            footerTerm.onPause();
        }
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerAd != null) {
            headerAd.onResume();
        }
        if (footerTerm != null) {
            footerTerm.onResume();
        }
        if (adapter != null) {
            adapter.onResume();
        }
    }

    private void shareWith(ShareItem info) {
        try {
            // The Facebook route needs both the exact label "Facebook" and a package containing
            // com.facebook; any other target, including other Facebook apps with different labels,
            // takes the plain intent path.
            if (info.label.equals("Facebook")
                    && info.packageName.contains("com.facebook")) {
                facebookLoginButton.callOnClick();
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

                String mailSubject = "";
                String textToShare = shareText;
                // Mail apps get the subject and, if non-empty, the email-specific text; for
                // example a Gmail target with no email text sends subjectText as subject and
                // shareText as body. All other targets get an empty subject.
                if (info.packageName.contains("com.google.android.gm") || info.packageName.contains("com.android.email")) {
                    mailSubject = subjectText;
                    if (! TextUtils.isEmpty(emailText)) {
                        textToShare = emailText;
                    }
                }
                // Setting the class name makes the intent explicit, so it reaches exactly the
                // activity the user picked from the list.
                sendIntent.setClassName(info.packageName, info.activityName);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                sendIntent.putExtra(Intent.EXTRA_TITLE, "");

                sendIntent.setType("text/plain");
                startActivitySafely(ShareActivity.this, Intent.createChooser(sendIntent, "Share"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadShareApps() {
        LoadAppsTask task = new LoadAppsTask();
        task.execute();
    }

    private void setupAdapter() {
        // Called only from onPostExecute, after shareItems is fully filled and sorted.
        adapter = new AppInfoListAdapter(this, shareItems);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        super.initView();
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        listView = (ListView) findViewById(R.id.list_view);
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_btn);
        // Only the email read permission is requested; onSuccess below then opens the share
        // dialog.
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        //register the callback
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.e(TAG, "onSuccess: " + loginResult);

                publishFeed();
            }

            @Override
            public void onCancel() {
                Logger.e(TAG, "Facebook cancel");

            }

            @Override
            public void onError(FacebookException exception) {
                Logger.e(TAG, "Facebook error msg: " + exception.getMessage());
            }
        });
    }

    private void initValue() {
        subjectText = getIntent().getStringExtra("title_txt");
        shareText = getIntent().getStringExtra("content_txt");
        emailText = getIntent().getStringExtra("content_txt_for_email");
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Builds a link post from string resources, shows it in the Facebook share dialog, and then
     * logs the user out of Facebook right away.
     */
    private void publishFeed() {
        Logger.d(TAG, "publishFeedDialog()");

        getString(R.string.app_name);
        String subject = getString(R.string.share_subject_msg);
        String description = getString(R.string.share_text_msg);
        String linkUrl = getString(R.string.share_link_url);
        String imgUrl = getString(R.string.share_picture_url);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(subject)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(linkUrl))
                .setImageUrl(Uri.parse(imgUrl))
                .build();
        new ShareDialog(this).show(content);

        LoginManager.getInstance().logOut();
    }

    /**
     * Logs a Firebase share event whose method is the tapped app's label, or "none" for an empty
     * label; any error is printed rather than thrown, so analytics never blocks sharing.
     */
    private void logShareEvent(CharSequence method) {
        try {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "none");
            params.putString(FirebaseAnalytics.Param.METHOD, (TextUtils.isEmpty(method)) ? "none" : method.toString());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With more than ten targets, for example 12, the footer ad and bottom layout are shown and
     * mIsEnableAd is set; with 1 to 10 targets only the header ad is shown.
     */
    private void  showAdAfterCheckListCount() {
        if (! Utils.isEmpty(shareItems) && shareItems.size() > 10) {
            footerTerm.showAd(true);
            footerTerm.showBottomLayout(true);
            mIsEnableAd = true;
        }
        if (! Utils.isEmpty(shareItems) && shareItems.size() > 0) {
            if (headerAd != null) {
                headerAd.showAd();
            }
        }
    }

    /**
     * The height update is posted to run after the footer's current layout pass, then the adapter
     * is refreshed so the list picks up the new footer size.
     */
    protected void showMoreSeeBtn() {
        footerTerm.showMoreSeeBtn(mIsMore);
        footerTerm.post(new Runnable() {
            @Override
            public void run() {
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns without doing anything for a null intent; otherwise starts it directly, so any
     * exception from startActivity reaches the caller, which in shareWith is caught.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
