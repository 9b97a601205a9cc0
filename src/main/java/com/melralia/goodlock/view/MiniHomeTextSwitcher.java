/*
 * Shows short status text as centered white fake-bold TextViews at 15sp, fading new text in over
 * 300 ms. The old text disappears at once, and an update whose key matches the last one shown is
 * skipped.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melralia.goodlock.R;

public class MiniHomeTextSwitcher extends TextSwitcher {
    private Context context;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private int currentTextResId = -1;

    /**
     * Sets no factory and no animations; only the attribute constructor configures them.
     */
    public MiniHomeTextSwitcher(Context context) {
        super(context);
    } // end of constructor()

    public MiniHomeTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation.setDuration(300);
        // A zero-length fade-out, and setText(int, int) sets no out animation anyway, so the old
        // text vanishes at once while the new one fades in.
        fadeOutAnimation.setDuration(0);

        this.setFactory(new ViewSwitcher.ViewFactory() {
             @Override
             public View makeView() {
                 TextView textView = new TextView(MiniHomeTextSwitcher.this.context);
                 textView.setGravity(Gravity.CENTER);
                 textView.setTextSize(15f);
                 textView.setTextColor(getResources().getColor(R.color.white));
                 textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                 return textView;
             }
         });
    } // end of constructor()

    /**
     * resId is only the change key, and text is the string resource shown. For example, setText(A,
     * X) followed by setText(A, Y) keeps X on screen because key A repeats. The starting key of -1
     * lets the first call through unless a caller passes -1 as the key.
     */
    public void setText(int resId, int text) {
        if (currentTextResId == resId) {
            return;
        }

        setInAnimation(fadeInAnimation);
        setOutAnimation(null);

        this.setText(getResources().getString(text));
        currentTextResId = resId;
    } // end of setText()

} // end of MiniHomeTextSwitcher class
