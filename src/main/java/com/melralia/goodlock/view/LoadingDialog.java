/*
 * Shows a full-screen loading dialog that cannot be cancelled, with a frame animation and a line
 * of text, in one of two color schemes chosen by the theme argument. The animation starts while
 * the dialog is built, and show() and dismiss() catch and print any exception from the base
 * dialog.
 */
package com.melralia.goodlock.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class LoadingDialog extends Dialog {

    private RelativeLayout mainLayout;
    private View loadingImage;
    private TextView loadingText;

    public LoadingDialog(Context context) {
        this(context, -1);
    } // end of constructor

    /**
     * The window style is always translucent with no title; the theme argument only picks colors.
     * -1, the one-argument default, gives a transparent window and the dialog text color, 1 gives
     * a colored layout background with white text, and any other value keeps the layout's own
     * colors.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.loading);

        initViews();

        if (theme == -1) {  // transparent window background
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_txt_color));
        } else if (theme == 1) {  // colored layout background with white text
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.dialog_bg3_color));
            loadingText.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Back presses do not close the dialog, so callers must call dismiss().
        setCancelable(false);


    } // end of constructor

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        loadingImage = findViewById(R.id.loading_img);
        loadingText = (TextView)findViewById(R.id.loading_txt);

        // The drawable must be an AnimationDrawable for the cast below to succeed; it is started
        // here, so it runs as soon as the dialog is built.
        loadingImage.setBackgroundResource(R.drawable.loading_anim);

        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
    } // end of initViews()

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    } // end of dismiss

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end of show


} // end of class
