/*
 * Shows a four-digit PIN entry screen inflated from pin_number_view, with a keypad, four indicator
 * dots, an info text and a close button. Keypad taps arrive in onClick(int), which edits the
 * shared inputNumber buffer and repaints the dots from its length. About 300 ms later it hands a
 * complete four-digit string to the OnPinNumberListener. Taps on the close button or on the
 * background both reach the listener as onClickBack. colorType is read from the pinColorType
 * attribute in the constructor before the views are built, and it picks the dot drawables and the
 * text color; updateColorType switches it later.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

public class PinNumberView extends FrameLayout implements View.OnClickListener, KeypadLayout.OnClickKeypadListener {

    private Context context;
    private ImageButton closeButton;
    private FrameLayout mainLayout;
    private TextView infoText;

    private View inputPw1View;
    private View inputPw2View;
    private View inputPw3View;
    private View inputPw4View;
    private KeypadLayout keypad;

    /**
     * Holds the digits typed so far, at most four, and its length drives the indicator dots.
     * initInputNumber replaces it with an empty buffer, so callers can use that to clear the entry
     * after a result.
     */
    private StringBuffer inputNumber;
    private Constants.ColorType colorType = Constants.ColorType.White;

    private OnPinNumberListener listener;

    /**
     * The constructor calls this after initViews because all three views must already be found.
     * The view itself handles both the clicks and the keypad taps.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        keypad.setOnClickKeypadListener(this);
    }

    private void initViews() {
        View.inflate(context, R.layout.pin_number_view, this);
        closeButton = (ImageButton) findViewById(R.id.close_btn);
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        infoText = (TextView) findViewById(R.id.pin_number_info_txt);

        inputPw1View = findViewById(R.id.input_pw_1_view);
        inputPw2View = findViewById(R.id.input_pw_2_view);
        inputPw3View = findViewById(R.id.input_pw_3_view);
        inputPw4View = findViewById(R.id.input_pw_4_view);

        keypad = (KeypadLayout) findViewById(R.id.keypad);
        // The keypad and the info text take the color type chosen in the constructor, so colorType
        // must be set before this runs.
        keypad.updateColorType(colorType);
        infoText.setText(R.string.please_pin_number_txt);
        infoText.setTextColor(Utils.getColor(context, colorType == Constants.ColorType.White ? R.color.white : R.color.black));

        applyStatusBarMargin();

        // Starts with an empty buffer and all dots off, so later code can read
        // inputNumber.length() without a null check.
        initInputNumber();
    }

    private void applyStatusBarMargin() {
        // When OSVersion.isAfterKikat() holds, the close button's top margin is set to the status
        // bar height so the button sits below the status bar. Otherwise the margin stays as
        // inflated.
        if (OSVersion.isAfterKikat()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
            lp.topMargin = Utils.getStatusBarHeight(context);
            closeButton.setLayoutParams(lp);
        }
    }

    /**
     * Lights the first count dots and dims the rest. Black uses lock_input_on and lock_input_off,
     * and any other type uses circle_white and circle_white_30. For example, count 2 lights dots 1
     * and 2 and dims dots 3 and 4. A count outside 0 to 4 matches no branch and leaves the dots
     * unchanged.
     */
    private void updateInputIndicators(int count) {
        if (colorType == Constants.ColorType.Black) {
            if (count == 0) {
                inputPw1View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw2View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw3View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw4View.setBackgroundResource(R.drawable.lock_input_off);
            } else if (count == 1) {
                inputPw1View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw2View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw3View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw4View.setBackgroundResource(R.drawable.lock_input_off);
            } else if (count == 2) {
                inputPw1View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw2View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw3View.setBackgroundResource(R.drawable.lock_input_off);
                inputPw4View.setBackgroundResource(R.drawable.lock_input_off);
            } else if (count == 3) {
                inputPw1View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw2View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw3View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw4View.setBackgroundResource(R.drawable.lock_input_off);
            } else if (count == 4) {
                inputPw1View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw2View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw3View.setBackgroundResource(R.drawable.lock_input_on);
                inputPw4View.setBackgroundResource(R.drawable.lock_input_on);
            }
        } else {
            if (count == 0) {
                inputPw1View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw2View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw3View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw4View.setBackgroundResource(R.drawable.circle_white_30);
            } else if (count == 1) {
                inputPw1View.setBackgroundResource(R.drawable.circle_white);
                inputPw2View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw3View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw4View.setBackgroundResource(R.drawable.circle_white_30);
            } else if (count == 2) {
                inputPw1View.setBackgroundResource(R.drawable.circle_white);
                inputPw2View.setBackgroundResource(R.drawable.circle_white);
                inputPw3View.setBackgroundResource(R.drawable.circle_white_30);
                inputPw4View.setBackgroundResource(R.drawable.circle_white_30);
            } else if (count == 3) {
                inputPw1View.setBackgroundResource(R.drawable.circle_white);
                inputPw2View.setBackgroundResource(R.drawable.circle_white);
                inputPw3View.setBackgroundResource(R.drawable.circle_white);
                inputPw4View.setBackgroundResource(R.drawable.circle_white_30);
            } else if (count == 4) {
                inputPw1View.setBackgroundResource(R.drawable.circle_white);
                inputPw2View.setBackgroundResource(R.drawable.circle_white);
                inputPw3View.setBackgroundResource(R.drawable.circle_white);
                inputPw4View.setBackgroundResource(R.drawable.circle_white);
            }
        }
    }

    public PinNumberView(Context context) {
        this(context, null);
    }

    public PinNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PinNumberView, 0, 0);
        // A pinColorType of 0, which is also the default when the attribute is absent, means
        // White; any other value means Black.
        int type = ta.getInt(R.styleable.PinNumberView_pinColorType, 0);
        ta.recycle();

        if (type == 0) {
            colorType = Constants.ColorType.White;
        } else {
            colorType = Constants.ColorType.Black;
        }

        initViews();
        bindListeners();
    }

    public void initInputNumber() {
        inputNumber = new StringBuffer();
        updateInputIndicators(0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button and the background layout both report onClickBack. With no listener
        // set, the click does nothing.
        if (id == R.id.close_btn) {
            if (listener != null) {
                listener.onClickBack();
            }
        } else if (id == R.id.main_layout) {
            if (listener != null) {
                listener.onClickBack();
            }
        }
    }

    /**
     * Receives keypad taps: -1 deletes the last digit, and any other value is appended as its
     * decimal text while fewer than four digits are held, so a fifth digit is dropped.
     */
    @Override
    public void onClick(int number) {
        if (inputNumber == null) {
            inputNumber = new StringBuffer();
        }
        try {
            // Deleting from an empty buffer throws StringIndexOutOfBoundsException, which the
            // catch below prints, so the length simply stays 0.
            if (number == -1) {
                inputNumber.deleteCharAt(inputNumber.length() - 1);
            } else {
                if (inputNumber.length() < 4) {
                    inputNumber.append(number);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateInputIndicators(inputNumber.length());
        // The length is captured now and checked again when the delayed task runs, so a delete
        // tapped within the 300 ms brings the length under four and no result is sent. Example:
        // the digits 1, 2, 3, 4 give tappedLength 4 and, if nothing else is tapped,
        // onResultNumber("1234") after 300 ms.
        final int tappedLength = inputNumber.length();
        // The Handler is bound to the calling thread's Looper, so the result is delivered on the
        // same thread as the tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tappedLength >= 4 && inputNumber.length() >= 4) {
                    if (listener != null) {
                        listener.onResultNumber(inputNumber.toString());
                    }
                }
            }
        }, 300);
    }

    public void setPinNumberInfoTxt(@IdRes int stringId) {
        infoText.setText(stringId);
    }

    public void setPinNumberInfoTxtAlpha(float alpha) {
        infoText.setAlpha(alpha);
    }

    public void setPinNumberInfoTxtColor(@ColorRes int colorId){
        infoText.setTextColor(Utils.getColor(context, colorId));
    }

    public void setPinNumberListener(OnPinNumberListener listener) {
        this.listener = listener;
    }

    public void showCloseBtn(boolean show) {
        if (show) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-themes the keypad and redraws the dots at their current fill. inputNumber is never null
     * here because the constructor creates it. For Black the info text is also set to black.
     */
    public void updateColorType(Constants.ColorType colorType) {
        this.colorType = colorType;
        keypad.updateColorType(colorType);
        updateInputIndicators(inputNumber.length());
        if (colorType == Constants.ColorType.Black) {
            infoText.setTextColor(Utils.getColor(context, R.color.black));
        }
    }

    /**
     * Implemented by the screen hosting this view: onClickBack is called for close or background
     * taps, and onResultNumber receives the four digits.
     */
    public interface OnPinNumberListener {
        void onClickBack();
        void onResultNumber(String pinNumberTxt);
    }
}
