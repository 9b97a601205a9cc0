/*
 * Shows a two-digit hour or minute value with increase and decrease buttons and an editable text
 * field, and keeps an int value in step with that field. setTimeType must run first: it sets
 * minValue and maxValue (0 and 99 for Hour, 1 and 59 for Minute), which otherwise both stay 0, and
 * fills the unit label. Button clicks change value and write it to the field through
 * updateValueText. Typed text flows the other way, through the text watcher, which parses it,
 * wraps and clamps it, and may rewrite the field. getCurrentValue reads the result.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class TimeSettingView extends LinearLayout implements View.OnClickListener {
    public static enum TimeType {
        Hour,
        Minute
    }

    private static final String TAG = TimeSettingView.class.getName();
    private Context context;

    private TimeType timeType = TimeType.Hour;

    private EditText valueEditText;
    private TextView unitTextView;
    private ImageButton incrementButton;
    private ImageButton decrementButton;

    /**
     * The buttons and the text watcher keep this within minValue..maxValue, but setValue stores it
     * unchecked until the watcher runs on the written text.
     */
    private int value;
    private int minValue;
    private int maxValue;

    public TimeSettingView(Context context) {
        this(context, null);
    }

    public TimeSettingView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;

        initViews();
        initListeners();
    }

    private int getDividerValue(){
        if(timeType == TimeType.Hour){
            return 100;
        }else if(timeType == TimeType.Minute){
            return 60;
        }
        return -1;
    }

    private int getMinValue(){
        if(timeType == TimeType.Hour){
            return 0;
        }else if(timeType == TimeType.Minute){
            return 1;
        }
        return 0;
    }

    /**
     * Returns the unit string id for the current type, or -1 if timeType is neither Hour nor
     * Minute.
     */
    private int getUnitTxtResId(){
       if(Utils.isKorean(context)){
           if(timeType == TimeType.Hour){
                   return R.string.time_unit_hour_txt;
           }else if(timeType == TimeType.Minute){
               return R.string.time_unit_minute_txt;
           }
       }else{
           if(timeType == TimeType.Hour){
               return R.string.time_unit_hour_txt;
           }else if(timeType == TimeType.Minute){
               return R.string.time_unit_minute_txt;
           }
       }

       return -1;
    }

    private void initListeners(){
        incrementButton.setOnClickListener(this);
        decrementButton.setOnClickListener(this);

        // On finger lift the cursor is shown again, since button clicks hide it, and the field
        // takes focus; returning false lets the EditText still handle the touch itself.
        valueEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Logger.d(TAG, "onTouch: " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        valueEditText.setCursorVisible(true);
                        valueEditText.requestFocus();
                        break;
                }
                return false;
            }
        });

        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String curValueString = s.toString();
                if(!curValueString.isEmpty()){
                    value = Integer.parseInt(curValueString);
                    // Input that is too large or too long wraps to its last two digits and is then
                    // clamped. For Minute, typing "125" gives 125 > 59, so 125 % 100 = 25 and the
                    // field becomes "25"; "075" is three characters, 75 % 100 = 75 > 59, so it
                    // becomes "59".
                    if(value > maxValue || s.length() > 2) {
                        value = value % 100; // 마지막 2자리만 남김
                        if(value > maxValue) value = maxValue;
                        // setText fires this watcher again, but the rewritten text has two digits
                        // and is within maxValue, so the second pass changes nothing; setSelection
                        // puts the cursor back at the end.
                        valueEditText.setText(String.format("%02d", value));
                        valueEditText.setSelection(valueEditText.getText().toString().length());
                    }
                }else{
                    // An empty field counts as 0, even for Minute, where minValue is 1.
                    value = 0;
                }

                if(!Utils.isKorean(context)){
                    unitTextView.setText(getUnitTxtResId());
                }
            }
        });
    }

    private void initViews() {
        inflate(context, R.layout.lock_time_setting_view, this);

        incrementButton = findViewById(R.id.time_increase_btn);
        decrementButton = findViewById(R.id.time_decrease_btn);
        valueEditText = findViewById(R.id.time_value_et_txt);
        unitTextView = findViewById(R.id.time_unit_txt);
    }

    /**
     * Writes value zero-padded to two digits; this also triggers the text watcher, which applies
     * the wrap and clamp to values set directly.
     */
    private void updateValueText(){
        try{
            valueEditText.setText(String.format("%02d", value));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getCurrentValue(){
        return value;
    }

    public int getMaxValue(){
        if(timeType == TimeType.Hour){
            return 99;
        }else if(timeType == TimeType.Minute){
            return 59;
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.time_increase_btn:
                value += 1;

                // Increment is clamped here to 99 for Hour or 59 for Minute.
                if(value > maxValue){
                    value = maxValue;
                }

                updateValueText();
                valueEditText.setCursorVisible(false);
                Utils.hideKeypad(getContext(), valueEditText);
                break;
            case R.id.time_decrease_btn:
                // Decrement stops at minValue, 0 for Hour and 1 for Minute; like increment, it
                // then hides the cursor and the soft keyboard.
                value -= 1;

                if(value < minValue){
                    value = minValue;
                }

                updateValueText();
                valueEditText.setCursorVisible(false);
                Utils.hideKeypad(getContext(), valueEditText);
                break;
            case R.id.time_value_et_txt:
                valueEditText.setCursorVisible(true);
                valueEditText.requestFocus();
                break;
        }

    }

    /**
     * Must be called before any edit or click, since this is the only place minValue and maxValue
     * are set.
     */
    public void setTimeType(TimeType timeType){
        this.timeType = timeType;

        minValue = getMinValue();
        maxValue = getMaxValue();

        unitTextView.setText(getUnitTxtResId());
    }

    /**
     * The value is not clamped here, but the watcher clamps it when the text is written:
     * setValue(150) for Hour writes "150", which is three characters, so it becomes 150 % 100 =
     * 50.
     */
    public void setValue(int value){
        this.value = value;
        updateValueText();
    }
}
