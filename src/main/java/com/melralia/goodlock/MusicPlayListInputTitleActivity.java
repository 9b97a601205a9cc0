/*
 * Lets the user type a playlist title and then either renames an existing playlist or creates a
 * new one. onCreate reads the id and title extras, fills the text field, and wires the cancel and
 * OK buttons. OK requires at least two non-blank characters. With an existing id and title, the
 * title is updated in the database and the screen closes with RESULT_OK. Otherwise a new playlist
 * row is added, the detail screen opens for a result, and that result is relayed back when it
 * returns.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;

/**
 * 재생목록 신규 만들기 화면 <br>
 * 타이틀 입력
 */
public class MusicPlayListInputTitleActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "MusicPlayListInputTitleActivity";

    private EditText titleEditText;
    private long playListId;
    private String playListTitle;

    /**
     * Both conditions must hold, so an id of 5 with a null title is still handled as a new
     * playlist.
     */
    private boolean hasExistingPlayList() {
        return playListId > 0L && playListTitle != null;
    }

    private void openPlayListDetail(long playListId) {

        // An id of -1 is logged and no detail screen opens, so this screen stays open with the
        // title field unchanged.
        if (playListId == -1L) {
            Logger.e(TAG, "playListId error~");
            return;
        }

        Intent intent = new Intent(this, MusicPlayListDetailActivity.class);
        intent.putExtra("play_list_id", playListId);
        // Carries the caller's origin flags and widget class name on to the detail screen; missing
        // boolean flags become false.
        intent.putExtra("is_from_setting", getIntent().getBooleanExtra("is_from_setting", false));
        intent.putExtra("is_from_notification", getIntent().getBooleanExtra("is_from_notification", false));
        intent.putExtra("is_from_lockscreen", getIntent().getBooleanExtra("is_from_lockscreen", false));
        intent.putExtra("music_widget_class_name", getIntent().getStringExtra("music_widget_class_name"));
        // Request code 1010 is matched in onActivityResult, which relays the detail screen's data
        // and closes this screen.
        startActivityForResult(intent, 1010);
    }

    private void fillTitleText() {
        if (playListTitle != null) {
            titleEditText.setText(playListTitle);
            // Places the cursor after the last character of the passed-in title.
            titleEditText.setSelection(playListTitle.length());
        } else {
            titleEditText.setText(R.string.music_play_list_default_title_txt);
        }
    }

    private void initListener()
    {
        int ids[] = {R.id.cancel_btn, R.id.ok_btn};
        for(int id : ids)
        {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initValue()
    {
        Intent intent = getIntent();
        // -1 means no playlist id was passed; hasExistingPlayList then reports a new playlist.
        playListId = intent.getLongExtra("play_list_id", -1L);
        playListTitle = intent.getStringExtra("play_list_title");
    }

    @Override
    protected void initView()
    {
        super.initView();
        titleEditText = (EditText)findViewById(R.id.input_title_et);

        fillTitleText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1010: //신규재생목록 생성 - 음악 추가
                // Whatever result code the detail screen returns, the caller receives RESULT_OK
                // together with the detail screen's data intent.
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch(view.getId())
        {
            case R.id.cancel_btn:
                finish();
                break;

            case R.id.ok_btn:
                // Uses the trimmed length, so " a " (length 1 after trimming) shows the toast
                // while "ab" passes; the untrimmed text is what gets saved.
                if(titleEditText.getText().toString().trim().length() <= 1)//최소 2글자인 경우 저장할 수 있다.
                {
                    ToastMsgUtils.showMsg(getBaseContext(), getString(R.string.music_play_input_title_dialog_txt));
                }
                else
                {
                    if (hasExistingPlayList()) {
                        DBMgr.getInstance().updateTitleOfPlayList(playListId, titleEditText.getText().toString());
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        PlayListData playListData = new PlayListData();
                        playListData.setTitle(titleEditText.getText().toString());

                        // This local id shadows the field and is used only to open the detail
                        // screen.
                        long playListId = DBMgr.getInstance().addPlayList(playListData);
                        openPlayListDetail(playListId);
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list_input_title);

        // initValue must run before initView because fillTitleText reads playListTitle.
        initValue();
        initView();
        initListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the title field is active whenever the screen
        // returns.
        titleEditText.requestFocus();
    }
}
