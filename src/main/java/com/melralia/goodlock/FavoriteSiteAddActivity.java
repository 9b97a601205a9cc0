/*
 * Takes a name and an address, completes and checks the address, then either inserts a new site
 * after the given order index or updates the passed-in site in place. Each close goes through
 * finish, which hides the keypad.
 */
package com.melralia.goodlock;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

/**
 * Adds a favourite site, or edits one. Extra "favorite_site_data" (a FavoriteSite) means edit;
 * otherwise "group_last_order_index" is the order index of the last site and the new one goes
 * after it. Saving writes through the favourite-site DB connector and returns RESULT_OK.
 */
public class FavoriteSiteAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FavoriteSiteAddActivity.class.getSimpleName();

    private EditText nameEt;
    private EditText urlEt;

    private FavoriteSite favoriteSite;
    private int lastOrderIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_site_add);

        initValue();
        initView();
        initListener();
    }

    private void initValue() {
        favoriteSite = getIntent().getParcelableExtra("favorite_site_data");
        // The default of -1 applies when the extra is absent, so a new site then gets order index
        // 0.
        lastOrderIndex = getIntent().getIntExtra("group_last_order_index", -1);
    }

    @Override
    protected void initView() {
        super.initView();

        nameEt = (EditText) findViewById(R.id.favorite_site_name_et);
        urlEt = (EditText) findViewById(R.id.favorite_site_url_et);
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);

        if (favoriteSite != null) {
            titleTxt.setText(R.string.favorite_site_edit_title_txt);
            nameEt.setText(Utils.getString(favoriteSite.getName()));
            urlEt.setText(Utils.getString(favoriteSite.getUrl()));
        } else {
            titleTxt.setText(R.string.favorite_site_add_title_txt);
            // A new site starts with the scheme already filled in. setSelection then puts the
            // cursor after the text in both modes.
            urlEt.setText("http://");
        }
        urlEt.setSelection(urlEt.length());
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.right_btn_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.right_btn_txt:
                save();
                break;
        }
    }

    /**
     * "example.com" is saved as "http://example.com". A site without a name is named after its
     * host.
     */
    private void save() {
        String url = urlEt.getText().toString().trim();
        // Only text with no "://" gets the prefix, so an address that already carries any scheme
        // is kept as typed.
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host) || !Patterns.WEB_URL.matcher(url).matches()) {
            ToastMsgUtils.showCustom(this, R.string.favorite_site_invalid_url_msg);
            return;
        }

        String name = nameEt.getText().toString().trim();
        if (name.isEmpty()) {
            name = host;
        }

        if (favoriteSite == null) {
            FavoriteSite site = new FavoriteSite(name, url);
            // Example: with the last site at index 4, the new one gets 5; with no extra, -1 + 1
            // gives 0.
            site.setOrderIndex(lastOrderIndex + 1);
            DBMgr.getInstance().addFavoriteSite(site);
            Logger.d(TAG, "added site id: " + site.getId());
        } else {
            // The site passed in is changed in place and written with updateItem. Its order index
            // stays as it was.
            favoriteSite.setName(name);
            favoriteSite.setUrl(url);
            DBMgr.getInstance().getFavoriteSiteDBConnector().updateItem(favoriteSite);
        }

        ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        Utils.hideKeypad(getBaseContext(), urlEt);
        super.finish();
    }
}
