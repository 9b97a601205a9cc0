/*
 * Same behavior as LyricsView, but inflates the lyrics_view_v2 layout, which must provide the same
 * four ids with the same view types. The overlay starts hidden, showLyrics() shows non-empty text
 * and hides the overlay on null or empty text, and a tap on the background or the close button
 * hides it and scrolls back to the top.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class LyricsViewV2 extends FrameLayout implements View.OnClickListener {

    private Context context;
    private FrameLayout lyricsLayout;
    private ScrollView lyricsScroll;
    private TextView lyricsText;
    private ImageButton closeButton;

    public LyricsViewV2(Context context) {
        this(context, null);
    } // end of constructor()

    public LyricsViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initPlaceholder();
        inflateLayout();
        bindClickListeners();
    } // end of constructor

    private void initPlaceholder() {

    } // end of initPlaceholder()


    private void bindClickListeners() {
        lyricsLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    } // end of bindClickListeners()

    private void inflateLayout() {
        // Inflates with this view as parent, so the casts below depend on lyrics_view_v2 declaring
        // a FrameLayout, a ScrollView, a TextView and an ImageButton under these ids.
        View.inflate(context, R.layout.lyrics_view_v2, this);

        lyricsLayout = (FrameLayout)findViewById(R.id.lyrics_layout);
        lyricsScroll = (ScrollView)findViewById(R.id.lyrics_scroll);
        lyricsText = (TextView)findViewById(R.id.lyrics_txt);
        closeButton = (ImageButton)findViewById(R.id.lyrics_close_btn);

        hideLyrics();
    } // end of inflateLayout()

    private void hideLyrics() {
        setVisibility(GONE);
        // Resets the scroll position so that reopening starts at the first line.
        lyricsScroll.setScrollY(0);

    } // end of hideLyrics()

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyrics_close_btn:
            case R.id.lyrics_layout:
                hideLyrics();

                break;
        }

    } // end of onClick()


    /**
     * When empty input hides the view, the previous text and scroll position are kept; they change
     * only through a later non-empty call or a tap.
     */
    public void showLyrics(String lyrics) {
        if (TextUtils.isEmpty(lyrics)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            lyricsText.setText(lyrics);
        }
    } // end of showLyrics()

} // end of LyricsViewV2 class
