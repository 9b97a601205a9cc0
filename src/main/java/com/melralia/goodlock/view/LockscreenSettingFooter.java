package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;

/**
 * Footer in setting layout of lock screen
 */
public class LockscreenSettingFooter extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;

    public LockscreenSettingFooter(Context context) {
        this(context, null);
    } // end of constructor()

    public LockscreenSettingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setClickable(true);
        inflateLayout();
        bindClickListeners();
    } // end of constructor()


    private void bindClickListeners() {
        findViewById(R.id.footer_txt1).setOnClickListener(this);
        findViewById(R.id.footer_txt2).setOnClickListener(this);
        findViewById(R.id.footer_txt3).setOnClickListener(this);

    } // end of bindClickListeners()


    private void inflateLayout() {
        inflater.inflate(R.layout.lockscreen_setting_footer, this);
    } // end of inflateLayout()


    /**
     * Uses GONE when hiding, so the block gives up its space instead of leaving a gap.
     */
    public void showCopyrightAndLine(boolean show) {
        findViewById(R.id.copyright_and_line_layout).setVisibility(show? VISIBLE : GONE);

    } // end of showCopyrightAndLine()

    /**
     * Same targets and arguments as the links in ListFooterTerm; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

} // end of LockscreenSettingFooter class
