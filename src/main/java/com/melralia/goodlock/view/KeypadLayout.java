/*
 * A numeric keypad built from ten digit TextViews and one backspace ImageView inflated from
 * widget_keypad. A click is matched by view id and reported through OnClickKeypadListener as an
 * int: each digit key as its own value from 0 to 9, and backspace as -1. updateColorType restyles
 * every key in one of two themes, Black or the white variant used for any other color type.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Utils;

public class KeypadLayout extends LinearLayout implements View.OnClickListener {

    private Context context;

    /**
     * One field per digit key; each is assigned in findViews and then shares this class as its
     * click listener.
     */
    private TextView number1Text,
    number2Text,
    number3Text,
    number4Text,
    number5Text,
    number6Text,
    number7Text,
    number8Text,
    number9Text,
    number0Text;

    private ImageView backspaceIcon;

    /**
     * At most one listener; a new call to setOnClickKeypadListener replaces the old one.
     */
    private OnClickKeypadListener listener;

    /**
     * The only constructor takes an AttributeSet, the signature the layout inflater uses when
     * creating the view from XML.
     */
    public KeypadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // findViews must run first, because every key field is null until the layout is inflated
        // and searched.
        findViews();
        setClickListeners();
    }

    private void setClickListeners() {
        number1Text.setOnClickListener(this);
        number2Text.setOnClickListener(this);
        number3Text.setOnClickListener(this);
        number4Text.setOnClickListener(this);
        number5Text.setOnClickListener(this);
        number6Text.setOnClickListener(this);
        number7Text.setOnClickListener(this);
        number8Text.setOnClickListener(this);
        number9Text.setOnClickListener(this);
        number0Text.setOnClickListener(this);
        backspaceIcon.setOnClickListener(this);
    }

    private void findViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the widget_keypad children directly under this
        // LinearLayout, so findViewById below can find them.
        inflater.inflate(R.layout.widget_keypad, this);

        number1Text = findViewById(R.id.number_1);
        number2Text = findViewById(R.id.number_2);
        number3Text = findViewById(R.id.number_3);
        number4Text = findViewById(R.id.number_4);
        number5Text = findViewById(R.id.number_5);
        number6Text = findViewById(R.id.number_6);
        number7Text = findViewById(R.id.number_7);
        number8Text = findViewById(R.id.number_8);
        number9Text = findViewById(R.id.number_9);
        number0Text = findViewById(R.id.number_0);

        backspaceIcon = findViewById(R.id.number_back);
    }

    /**
     * Each case checks listener at click time, so clicks before a listener is set are dropped; a
     * view whose id matches no case is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The value sent is the digit itself, not the view id, so a receiver can append it
            // directly; for example, tapping 1, 2 and 3 sends 1, then 2, then 3.
            case R.id.number_1: {
                if (listener != null) {
                    listener.onClick(1);
                }
                break;
            }

            case R.id.number_2: {
                if (listener != null) {
                    listener.onClick(2);
                }
                break;
            }

            case R.id.number_3: {
                if (listener != null) {
                    listener.onClick(3);
                }
                break;
            }

            case R.id.number_4: {
                if (listener != null) {
                    listener.onClick(4);
                }
                break;
            }

            case R.id.number_5: {
                if (listener != null) {
                    listener.onClick(5);
                }
                break;
            }

            case R.id.number_6: {
                if (listener != null) {
                    listener.onClick(6);
                }
                break;
            }

            case R.id.number_7: {
                if (listener != null) {
                    listener.onClick(7);
                }
                break;
            }

            case R.id.number_8: {
                if (listener != null) {
                    listener.onClick(8);
                }
                break;
            }

            case R.id.number_9: {
                if (listener != null) {
                    listener.onClick(9);
                }
                break;
            }

            // Zero is sent as 0, so receivers must not treat 0 as "no key".
            case R.id.number_0: {
                if (listener != null) {
                    listener.onClick(0);
                }
                break;
            }

            case R.id.number_back: {
                if (listener != null) {
                    // -1 marks backspace, which keeps it apart from every digit value from 0 to 9;
                    // a receiver should treat any negative value as a delete.
                    listener.onClick(-1);
                }
                break;
            }
        }
    }

    /**
     * Can be called at any time; clicks are routed to the listener set most recently.
     */
    public void setOnClickKeypadListener(OnClickKeypadListener l) {
        this.listener = l;
    }

    /**
     * Changes text color, backspace icon and key background together, so the digits and backspace
     * always share the same theme.
     */
    public void updateColorType(Constants.ColorType colorType) {
        // Only ColorType.Black takes this branch; every other value, including null, falls into
        // the white branch.
        if (colorType == Constants.ColorType.Black) {

            number1Text.setTextColor(Utils.getColor(context, R.color.black));
            number2Text.setTextColor(Utils.getColor(context, R.color.black));
            number3Text.setTextColor(Utils.getColor(context, R.color.black));
            number4Text.setTextColor(Utils.getColor(context, R.color.black));
            number5Text.setTextColor(Utils.getColor(context, R.color.black));
            number6Text.setTextColor(Utils.getColor(context, R.color.black));
            number7Text.setTextColor(Utils.getColor(context, R.color.black));
            number8Text.setTextColor(Utils.getColor(context, R.color.black));
            number9Text.setTextColor(Utils.getColor(context, R.color.black));
            number0Text.setTextColor(Utils.getColor(context, R.color.black));

            // The dark backspace icon goes with black digits in this branch.
            backspaceIcon.setImageResource(R.drawable.lock_dete);

            number1Text.setBackgroundResource(R.drawable.circle_selector);
            number2Text.setBackgroundResource(R.drawable.circle_selector);
            number3Text.setBackgroundResource(R.drawable.circle_selector);
            number4Text.setBackgroundResource(R.drawable.circle_selector);
            number5Text.setBackgroundResource(R.drawable.circle_selector);
            number6Text.setBackgroundResource(R.drawable.circle_selector);
            number7Text.setBackgroundResource(R.drawable.circle_selector);
            number8Text.setBackgroundResource(R.drawable.circle_selector);
            number9Text.setBackgroundResource(R.drawable.circle_selector);
            number0Text.setBackgroundResource(R.drawable.circle_selector);

            backspaceIcon.setBackgroundResource(R.drawable.circle_selector);

        } else {
            // White text, the white backspace icon and the white_30 circle backgrounds are applied
            // together for every non-Black color type.
            number1Text.setTextColor(Utils.getColor(context, R.color.white));
            number2Text.setTextColor(Utils.getColor(context, R.color.white));
            number3Text.setTextColor(Utils.getColor(context, R.color.white));
            number4Text.setTextColor(Utils.getColor(context, R.color.white));
            number5Text.setTextColor(Utils.getColor(context, R.color.white));
            number6Text.setTextColor(Utils.getColor(context, R.color.white));
            number7Text.setTextColor(Utils.getColor(context, R.color.white));
            number8Text.setTextColor(Utils.getColor(context, R.color.white));
            number9Text.setTextColor(Utils.getColor(context, R.color.white));
            number0Text.setTextColor(Utils.getColor(context, R.color.white));

            // Swapped together with the digit colors so the backspace icon always matches the
            // digit text.
            backspaceIcon.setImageResource(R.drawable.lock_dete_white);

            number1Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number2Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number3Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number4Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number5Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number6Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number7Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number8Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number9Text.setBackgroundResource(R.drawable.circle_white_30_selector);
            number0Text.setBackgroundResource(R.drawable.circle_white_30_selector);

            backspaceIcon.setBackgroundResource(R.drawable.circle_white_30_selector);
        }
    }

    /**
     * The id parameter carries the key value (0–9, or -1 for backspace), not an Android view id.
     */
    public interface OnClickKeypadListener {
        void onClick(int id);
    }
}
