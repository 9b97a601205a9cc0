/*
 * Shows a header that switches between a category label with a search button and a search text
 * field. Clicking the label (when the categoryClickable attribute is true) or the button enters
 * search mode, which shows the field, focuses it and opens the soft keyboard. Each changed keyword
 * is then passed to OnSearchListener. The back key clears the field and leaves search mode. Each
 * keyboard show or hide made here is reported through showKeypad so the host can follow the
 * keyboard state, and setSearchMode keeps the searchMode flag in step with the visible views.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

/**
 * 카테고리명, 검색에 대한 정보를 표시하는 View, 상단에 표시됨.
 * Search Header
 */
public class SearchCategoryHeaderView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = SearchCategoryHeaderView.class.getSimpleName();

    private Context context;
    private TextView categoryTxt;
    private EditText searchEditText;
    private ImageButton searchImgBtn;
    private OnSearchListener listener;
    private boolean searchMode = false;
    /**
     * Read once from the categoryClickable attribute in the constructor, before bindListeners
     * runs. When it is false, the category label gets no click listener.
     */
    private boolean categoryClickable = false;
    private boolean plusBtnMode = false;

    private void bindListeners() {
        searchImgBtn.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        if (categoryClickable) {
            categoryTxt.setOnClickListener(this);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            // Holds the text from before the current edit, saved in beforeTextChanged so
            // afterTextChanged can skip edits that leave the text unchanged, such as setText("")
            // on an already empty field.
            String previousKeyword;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.d(TAG, "kht beforeTextChanged() " + charSequence.toString());
                previousKeyword = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.d(TAG, "kht onTextChanged() " + charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.d(TAG, "kht afterTextChanged() " + editable.toString());
                if (previousKeyword.equals(editable.toString())) {
                    Logger.d(TAG, "Keyword is same previous keyword.");
                    return;
                }
                if (listener != null) {
                    listener.onSearchTextChanged(editable.toString());
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.d(TAG, "onEditorAction()");
                // Only the Done action hides the keyboard. Returning false lets the editor still
                // run its default handling for every action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeypad();
                }
                return false;
            }
        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_category_header_layout, this);
        categoryTxt = (TextView) findViewById(R.id.category_txt);
        searchEditText = (EditText) findViewById(R.id.search_et_txt);
        searchImgBtn = (ImageButton) findViewById(R.id.search_img_btn);

        categoryTxt.setTextColor(Utils.getColor(context, R.color.txt_base_color));
        // Runs before bindListeners adds the TextWatcher, so clearing the field here reports
        // nothing.
        searchEditText.setText("");
    }

    private void onSearchModeChanged(boolean isNormalMode) {
    }

    public SearchCategoryHeaderView(Context context) {
        this(context, null);
    }

    public SearchCategoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchCategoryHeaderView);
        categoryClickable = ta.getBoolean(R.styleable.SearchCategoryHeaderView_categoryClickable, false);
        ta.recycle();
        initViews();
        bindListeners();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d(TAG, "dispatchKeyEvent " + event.getKeyCode());
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                break;
            // Back is acted on when the key is released. In search mode the field is cleared,
            // which reports an empty keyword if text was present; then search mode ends and the
            // event is consumed. Outside search mode the key passes on as usual.
            case KeyEvent.ACTION_UP:
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (searchMode) {
                        searchEditText.setText("");
                        setSearchMode(false);
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (listener != null) {
                    listener.showKeypad(false);
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void hideKeypad() {
        Utils.hideKeypad(context, searchEditText);
    }

    /**
     * With an empty field, search mode ends entirely. With text, the keyword stays and only the
     * keyboard is hidden and reported as hidden.
     */
    public void hideKeypadOrNoneSearchMode() {
        int len = searchEditText.getText().length();
        if (len <= 0) {
            setSearchMode(false);
        } else {
            hideKeypad();
            if (listener != null) {
                listener.showKeypad(false);
            }
        }
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The label and the search button share one toggle: they enter search mode, or leave it
        // only when the field is empty. With text typed, a click does nothing.
        if (id == R.id.category_txt || id == R.id.search_img_btn) {
            if (!searchMode) {
                setSearchMode(true);
            } else {
                int len = searchEditText.getText().length();
                if (len <= 0) {
                    setSearchMode(false);
                }
            }

        } else if (id == R.id.search_et_txt) {
            Logger.d(TAG, "Search et txt click~");
            if (listener != null) {
                listener.showKeypad(true);
            }
        }
    }

    public void requestFocuseOfSearchEtTxt() {
        searchEditText.requestFocus();
    }

    public void setCategoryColor(int textColorResId) {
        categoryTxt.setTextColor(Utils.getColor(context, textColorResId));
    }

    public void setCategoryTxt(String categoryTxt) {
        this.categoryTxt.setText(categoryTxt);
    }

    public void setCategoryTxtSize(float categoryTxtSize) {
        this.categoryTxt.setTextSize(categoryTxtSize);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void setPlusBtnMode() {
        plusBtnMode = true;

        onSearchModeChanged(true);
    }

    /**
     * When entering, the field is made visible and focused before Utils.showKeypad is called, so
     * the keyboard attaches to it. The listener hears showKeypad(true) or showKeypad(false) in
     * either case, and the flag is updated only after the views are switched.
     */
    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            categoryTxt.setVisibility(View.GONE);
            searchImgBtn.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            Utils.showKeypad(context, searchEditText);
            if (listener != null) {
                listener.showKeypad(true);
            }
        } else {

            categoryTxt.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            searchImgBtn.setVisibility(View.VISIBLE);
            Utils.hideKeypad(context, searchEditText);
            if (listener != null) {
                listener.showKeypad(false);
            }

        }
        this.searchMode = searchMode;
        onSearchModeChanged(!searchMode);
    }

    public void showSearchBtn(boolean show) {
        searchImgBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Implemented by the host: onSearchTextChanged receives each new keyword, and showKeypad
     * follows the keyboard state.
     */
    public interface OnSearchListener {
        void onSearchTextChanged(String keyword);

        void showKeypad(boolean show);

        void onClickPlusBtn();
    }
}
