package com.melralia.goodlock.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.melralia.goodlock.R;

/**
 * Warns when the text exceeds maxLines and cuts it to maxBytes measured in EUC-KR.
 */
public class MyTextWatcher implements TextWatcher {
    private static final String TAG = "MyTextWatcher";
    private Context context;
    private TextView textView;
    private int maxLines = 2;
    private int maxBytes = 90;

    private OnChangedTextListener listener;
    public MyTextWatcher(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public void setListener(OnChangedTextListener listener) {
        this.listener = listener;
    }

    public interface OnChangedTextListener {
        void afterTextChanged(String inputStr);
    }

    public void setMaxByte(int maxByte) {
        this.maxBytes = maxByte;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String inputStr = s.toString();

        // The listener sees the raw input, including empty text, before any truncation.
        if(listener != null) listener.afterTextChanged(inputStr);

        if (TextUtils.isEmpty(inputStr)) {
            return;
        }
        try {
            int lineCount = textView.getLineCount();
            Logger.d(TAG, "line count: " + lineCount);
            // Too many lines only shows a toast; the text is left as is.
            if(lineCount > maxLines) {
                ToastMsgUtils.showCustom(context, context.getString(R.string.setting_slogan_max_line_txt, 2));
            }
            // In EUC-KR, ASCII takes one byte and Hangul two, so the default 90 bytes fits 45
            // Hangul characters.
            byte[] b = inputStr.getBytes("euc-kr");
            Logger.d(TAG, "inputStr byte length: " + b.length);
            if (b.length > maxBytes) {
                // Newlines become spaces, both one byte, so the cut text is a single line of the
                // same byte length.
                byte[] bytes = inputStr.replaceAll("\\n", " ").getBytes("euc-kr");
                byte[] bytes2 = new byte[maxBytes];
                System.arraycopy(bytes, 0, bytes2, 0, maxBytes);
                String fixedStr = new String(bytes2, "euc-kr");
                Logger.d(TAG, "bytes2 length: " + fixedStr);
                // drop a trailing replacement char left by a cut multi-byte character
                if (fixedStr.charAt(fixedStr.length() - 1) == 65533) {
                    fixedStr = fixedStr.substring(0, fixedStr.length() - 1);
                }
                // setText triggers this watcher again, which stops because the new text is within
                // maxBytes.
                textView.setText(fixedStr);
                if (textView instanceof EditText) {
                    ((EditText) textView).setSelection(fixedStr.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
