/*
 * A TextWatcher that caps a TextView's text at a byte budget measured in EUC-KR and warns when the
 * view shows too many lines. After each edit, the raw text goes first to the optional listener.
 * The line count is then checked, which only shows a toast and leaves the text alone, followed by
 * the byte length. Over the byte budget, the text is replaced by a truncated single-line version,
 * and an EditText gets its cursor moved to the end. The limits default to 2 lines and 90 bytes and
 * can be changed through the setters.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.melralia.goodlock.R;

import java.io.UnsupportedEncodingException;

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

        // The listener sees the text before any truncation, including empty text.
        if(listener != null) listener.afterTextChanged(inputStr);

        if (TextUtils.isEmpty(inputStr)) {
            return;
        }
        try {
            int lineCount = textView.getLineCount();
            Logger.d(TAG, "line count: " + lineCount);
            if(lineCount > maxLines) {
                ToastMsgUtils.showCustom(context, context.getString(R.string.setting_slogan_max_line_txt, maxLines));
            }
            // In EUC-KR, ASCII characters take one byte and Hangul syllables take two. With the
            // default of 90, 45 Hangul syllables fit, and a 46th makes 92 bytes and triggers a
            // cut.
            byte[] b = inputStr.getBytes("euc-kr");
            Logger.d(TAG, "inputStr byte length: " + b.length);
            if (b.length > maxBytes) {
                // Newlines become spaces, both one byte, so the cut text is a single line of at
                // most maxBytes, cut between characters.
                String fixedStr = truncateToBytes(inputStr.replaceAll("\\n", " "), maxBytes);
                Logger.d(TAG, "bytes2 length: " + fixedStr);
                // If this watcher is attached to textView, setText calls afterTextChanged again.
                // The cut text is already within maxBytes, so that second pass changes nothing.
                textView.setText(fixedStr);
                if (textView instanceof EditText) {
                    ((EditText) textView).setSelection(fixedStr.length());
                }
            }
        } catch (Exception e) {
            // Encoding or view errors are only logged, and the text stays as the user typed it.
            e.printStackTrace();
        }
    }

    /**
     * Steps one code point at a time so surrogate pairs stay whole, adding each character's EUC-KR
     * length until the next one would pass maxBytes. With maxBytes 5, "ab가나" counts 1+1+2 = 4, and
     * 나 would make 6, so the result is "ab가".
     */
    private static String truncateToBytes(String str, int maxBytes) throws UnsupportedEncodingException {
        int end = 0;
        int used = 0;
        while (end < str.length()) {
            int next = str.offsetByCodePoints(end, 1);
            int len = str.substring(end, next).getBytes("euc-kr").length;
            if (used + len > maxBytes) break;
            used += len;
            end = next;
        }
        return str.substring(0, end);
    }
}
