/*
 * Edits a single memo, either a new one or one loaded from the memo database through the "memo_id"
 * extra, and saves it when the save text is tapped or when the activity pauses. memoId of -1 marks
 * an unsaved memo; saveMemo inserts it, then sets memoId, memoData and the
 * originalTitle/originalContent baseline that updateSaveButtonState compares against. The display
 * action links the memo to a viewer record and starts WallpaperRandomProgressActivity to apply it,
 * or removes that record again. A more-menu dialog offers share, copy, font size, delete and
 * manage actions, and a global layout listener toggles the ad banner as the keyboard appears and
 * disappears.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;

import java.util.Calendar;

public class MemoInputActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MemoInputActivity.class.getSimpleName();
	private DialogFragment dialogFragment;
	private LinearLayout mainLayout;
	private LinearLayout titleLayout;
	private EditText titleEt;
	private EditText contentEt;
	private TextView displayTxt;
	private TextView saveTxt;
	private ImageButton moreBtn;
	private String initialTitle;
	private MemoData memoData;
	/**
	 * -1 means the memo is not yet in the database; saveMemo and updateSaveButtonState branch on
	 * it, and a successful insert replaces it with the new row id.
	 */
	private long memoId = -1;
	private int colorType = 1;
	/**
	 * Read from the "memo_index" extra, where it defaults to 0, and passed to
	 * MemoUtils.setMemoIndex only after a new memo is inserted with a toast.
	 */
	private int memoIndex = -1;
	/**
	 * Title and content as last stored; when the edit fields equal them there is nothing to save.
	 * They stay null for a new memo until its first insert.
	 */
	private String originalTitle;
	private String originalContent;
	/**
	 * On the lock screen the first onPause is skipped and only later pauses save.
	 */
	private boolean isFirstPause = true;
	/**
	 * Set after share or manage so that the next toast-showing save stays silent; that save resets
	 * it to false.
	 */
	private boolean skipSaveToast = false;
	private boolean isLayoutListenerAdded = false;
	/**
	 * Set by the save button so the onPause that follows its finish() does not save a second time.
	 */
	private boolean isSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_memo_input);
		
		// initValue must run before initView, which reads memoData, colorType and initialTitle to
		// fill the views.
		initValue();
		initView();
		initListener();
		updateDisplayButtonText();
		applyMemoTextSize();
		updateSaveButtonState();
		if(Utils.isLockScreen(this)) {
			ToastMsgUtils.showCustom(this, R.string.goodlock_viewer_feature_limit_txt);
		}
	}
	@Override
	protected void initView() {
		super.initView();
		
		mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		displayTxt = (TextView)findViewById(R.id.memo_display_txt);
		saveTxt = (TextView)findViewById(R.id.memo_save_txt);
		moreBtn = (ImageButton)findViewById(R.id.more_btn);
		titleEt = (EditText)findViewById(R.id.memo_title_et_txt);
		contentEt = (EditText)findViewById(R.id.memo_content_et_txt);
		
		titleLayout.setBackgroundColor(MemoUtils.getTitleColor(this, colorType));
		
		if(memoData != null) {
			if(!TextUtils.isEmpty(memoData.getTitle())) {
				titleEt.setText(memoData.getTitle());
			}else {
				titleEt.setHint(R.string.none_title_txt);
			}
			contentEt.setText(memoData.getContent());
			displayTxt.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.VISIBLE);
		}else {
			displayTxt.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(initialTitle)) {
				titleEt.setText(initialTitle);
			}
		}
	}
	private void applyMemoTextSize() {
		int memoTxtSize = AppDataMgr.getInstance().getMemoTxtSize();
		contentEt.setTextSize(memoTxtSize);
	}
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.more_btn).setOnClickListener(this);
		displayTxt.setOnClickListener(this);
		saveTxt.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		titleEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					contentEt.requestFocus();
				}
				return false;
			}
		});
		titleEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				boolean emptyContent = TextUtils.isEmpty(content);
				displayTxt.setVisibility(emptyContent ? View.GONE : View.VISIBLE);
				updateSaveButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	private void updateSaveButtonState() {
		boolean hasChanges;
		if (memoId == -1) {
			// New memo - enable if content is not empty
			hasChanges = !isContentEmpty();
		} else {
			// Existing memo - enable only if changed
			String title = titleEt.getText().toString();
			String content = contentEt.getText().toString();
			hasChanges = !originalTitle.equals(title) || !originalContent.equals(content);
		}
		
		// A disabled button is drawn at 40% alpha. Example: for an existing memo titled "A",
		// changing the title to "B" enables it, and changing it back to "A" disables it again.
		saveTxt.setEnabled(hasChanges);
		saveTxt.setAlpha(hasChanges ? 1.0f : 0.4f);
	}
	private void initValue() {
		memoId = getIntent().getLongExtra("memo_id", -1);
		colorType = getIntent().getIntExtra("color_type", 1);
		memoIndex = getIntent().getIntExtra("memo_index", 0);
		
		initialTitle = getIntent().getStringExtra("memo_title");
		
		if(memoId != -1) {
			memoData = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItem(memoId);
			if(memoData != null) {
				originalTitle = memoData.getTitle();
				originalContent = memoData.getContent();
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.memo_display_txt:
			if(memoData == null) {
				// The memo has to be saved before it can be displayed on the lockscreen
				this.memoData = saveMemo(false);
				// saveMemo returns null when the content is blank or saving throws, so the tap
				// then does nothing.
				if(memoData == null) break;
				// Adopting the saved id and baseline makes later saves update this row instead of
				// inserting another.
				memoId = memoData.getId();
				originalTitle = memoData.getTitle();
				originalContent = memoData.getContent();
				displayTxt.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.VISIBLE);
				updateSaveButtonState();
			}
			
			// A memo already linked to a viewer record while the viewer feature is on gets
			// unlinked, either at once if the user opted out of the confirmation popup, or after
			// confirming in it.
			if(AppDataMgr.getInstance().isEnableGoodLockViewer() && memoData.isViewer()) {
				if(AppDataMgr.getInstance().isDoNotShowMemoDisplayCancelPopup()) {
					cancelDisplayOnLockscreen();
					
				}else {
					showPopup("memo_display_cancel");
					
				}
			}else {
				// Otherwise the viewer feature is switched on. An existing link is reapplied as
				// is, and a memo without one gets a new viewer record built by ViewerUtils, whose
				// id is stored on the memo before applying.
				AppDataMgr.getInstance().setEnableGoodLockViewer(true);
				if(memoData.isViewer()) {
					updateDisplayButtonText();
					applyViewerMemo(memoData.getViewerId());
					
				}else {
					ViewerData viewerData = ViewerUtils.createViewerData(memoData);
					boolean success = DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(viewerData);
					if(success) {
						memoData.setViewerId(viewerData.getId());
						updateDisplayButtonText();
						applyViewerMemo(viewerData.getId());
					}
				}
			}
			break;
		case R.id.memo_save_txt:
			// isSaved is set before finish() so the onPause that follows skips its own save; this
			// explicit save shows the toast.
			isSaved = true;
			saveMemo(true);
			finish();
			break;
		case R.id.more_btn:
			// Saved silently first so the menu actions work on the stored data.
			saveMemo(false);
			showPopup("memo_more");
			break;
		case R.id.dm_memo_share_layout:
			dialogFragment.dismiss();
			shareMemo();
			// The flag makes a save on the next pause, caused by the share screen opening, show no
			// toast.
			skipSaveToast = true;
			break;
		case R.id.dm_memo_copy_layout:
			dialogFragment.dismiss();
			boolean ret = Utils.copyClipboard(this, memoData.getContent());
			if(ret) {
				ToastMsgUtils.showCustom(this, R.string.clipboard_copy_success_msg);
			}
			break;
		// Each check box and its row layout in the more dialog share one handler per size: 12, 14
		// or 28 is stored and applied to the content field at once.
		case R.id.font_size_small_chk:
		case R.id.dm_memo_font_small_layout:
			dialogFragment.dismiss();
			AppDataMgr.getInstance().setMemoTxtSize(12);
			applyMemoTextSize();
			break;
		case R.id.font_size_normal_chk:
		case R.id.dm_memo_font_normal_layout:
			dialogFragment.dismiss();
			AppDataMgr.getInstance().setMemoTxtSize(14);
			applyMemoTextSize();
			break;
		case R.id.font_size_big_chk:
		case R.id.dm_memo_font_big_layout:
			dialogFragment.dismiss();
			AppDataMgr.getInstance().setMemoTxtSize(28);
			applyMemoTextSize();
			break;
		case R.id.dm_memo_delete_layout:
			dialogFragment.dismiss();
			// Button index 1 of this dialog is delete, which onEtcButtonClick handles under the
			// "delete_memo" tag.
			showDialog(new String[] {getString(R.string.music_play_delete_dialog_txt), getString(R.string.memo_delete_popup_description_txt)},
					new int[] {R.string.cancel_txt, R.string.delete_txt}, "delete_memo");
			break;
		case R.id.dm_memo_manage_layout:
			dialogFragment.dismiss();
			openMemoManage();
			// Set before finish() so the save in the coming onPause shows no toast while the
			// manage screen opens.
			skipSaveToast = true;
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.d(TAG, "[Life-cycle] onResume()");
		
		addLayoutListener();
	}
	@Override
	protected void onPause() {
		// Every pause saves with a toast unless the save button already did, except the first
		// pause on the lock screen. saveMemo itself skips unchanged memos and blank new ones.
		super.onPause();
		
		Logger.d(TAG, "[Life-cycle] onPause()");
		
		removeLayoutListener();
		
		if(Utils.isLockScreen(this)) {
			if(isFirstPause) {
				isFirstPause = false;
			}else {
				if(!isSaved) {
					saveMemo(true);
				}
			}
		}else {
			if(!isSaved) {
				saveMemo(true);
			}
		}
	}
	private boolean isContentEmpty() {
		String content = contentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the new or updated MemoData, or null when there is nothing to save: a new memo with
	 * blank content, an existing memo with unchanged text, or an exception. For a new memo the
	 * object is returned even if addItem reports failure, and memoId then stays -1.
	 */
	private MemoData saveMemo(boolean displayToast) {
		// Blank means empty after trimming, so content made only of spaces counts as empty. An
		// existing memo can still be saved with empty content.
		if(memoId == -1 && isContentEmpty()) {
			Logger.d(TAG, "[Memo] All empty");
			return null;
		}
		
		try {
			String title = titleEt.getText().toString();
			String content = contentEt.getText().toString();
			if (memoId == -1) {
				MemoData memoData = new MemoData();
				memoData.setTitle(title);
				memoData.setContent(content);
				memoData.setColorType(colorType);
				// A fresh memo gets its order index from MemoUtils, the current time as creation
				// time, and 0 as update time.
				memoData.setOrderIndex(MemoUtils.getNewOrderIndex());
				memoData.setCreateTime(Calendar.getInstance().getTimeInMillis());
				memoData.setUpdateTime(0);
				
				boolean success = DBMgr.getInstance().getDBConnector().getMemoDBConnector().addItem(memoData);
				if(success) {
					memoId = memoData.getId();
					this.memoData = memoData;
					originalTitle = title;
					originalContent = content;
					if(displayToast) {
						MemoUtils.setMemoIndex(memoIndex);
						if(!skipSaveToast) {
							ToastMsgUtils.showCustom(this, R.string.saved_msg_2);
						}else {
							skipSaveToast = false;
						}
					}
				}
				return memoData;
			}else {
				if(title.equals(originalTitle) && content.equals(originalContent)) {
					// 내용 변경 없으면 처리하지 않음
					Logger.d(TAG, "Memo info is equal.");
					return null;
				}
				memoData.setTitle(title);
				memoData.setContent(content);
				memoData.setUpdateTime(Calendar.getInstance().getTimeInMillis());
				boolean success = DBMgr.getInstance().getDBConnector().getMemoDBConnector().updateItem(memoData);
				if(success) {
					originalTitle = title;
					originalContent = content;
					// For a memo shown by the viewer, its viewer record is looked up by the "memo"
					// type and memo id, then updated with the title as title and the content as
					// subtitle.
					if(memoData.isViewer()) {
						ViewerData viewerData = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("memo", memoData.getId());
						viewerData.setTitle(memoData.getTitle());
						viewerData.setSubtitle(memoData.getContent());
						DBMgr.getInstance().getDBConnector().getViewerDBConnector().updateItem(viewerData);
					}
					if(displayToast) {
						if(!skipSaveToast) {
							ToastMsgUtils.showCustom(this, R.string.saved_msg_2);
						}else {
							skipSaveToast = false;
						}
					}
				}
				return memoData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
		super.onCompleteInflateCustomDialog(view, dialogFragment);
		
		this.dialogFragment = dialogFragment;
		
		String tag = dialogFragment.getTag();
		if("memo_display_cancel".equals(tag)) {
			CheckBox doNotShowChk = (CheckBox)view.findViewById(R.id.do_not_show_chk);
			TextView cancelDisplayBtnTxt = (TextView)view.findViewById(R.id.display_cancel_btn_txt);
			cancelDisplayBtnTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					cancelDisplayOnLockscreen();
					// The check box choice is stored only when the cancel button is pressed, so
					// closing the dialog any other way keeps the previous setting.
					AppDataMgr.getInstance().setDoNotShowMemoDisplayCancelPopup(doNotShowChk.isChecked());
					dialogFragment.dismiss();
				}
			});
			
		}else if("memo_more".equals(tag)) {
			setupFontSizeChecks(view);
			view.findViewById(R.id.dm_memo_share_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_copy_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_font_small_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_font_normal_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_font_big_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_delete_layout).setOnClickListener(this);
			view.findViewById(R.id.dm_memo_manage_layout).setOnClickListener(this);
		}
	}
	/**
	 * Marks the box that matches the stored size; a size other than 12, 14 or 28 leaves the boxes
	 * as the layout defines them.
	 */
	private void setupFontSizeChecks(View view) {
		CheckBox smallChk = (CheckBox) view.findViewById(R.id.font_size_small_chk);
		CheckBox normalChk = (CheckBox) view.findViewById(R.id.font_size_normal_chk);
		CheckBox bigChk = (CheckBox) view.findViewById(R.id.font_size_big_chk);
		
		int memoTxtSize = AppDataMgr.getInstance().getMemoTxtSize();
		if(memoTxtSize == 12) {
			smallChk.setChecked(true);
			normalChk.setChecked(false);
			bigChk.setChecked(false);
		}else if(memoTxtSize == 14) {
			smallChk.setChecked(false);
			normalChk.setChecked(true);
			bigChk.setChecked(false);
		}else if(memoTxtSize == 28) {
			smallChk.setChecked(false);
			normalChk.setChecked(false);
			bigChk.setChecked(true);
		}
		
		smallChk.setOnClickListener(this);
		normalChk.setOnClickListener(this);
		bigChk.setOnClickListener(this);
	}
	@Override
	public void onEtcButtonClick(int which, DialogFragment dialogFragment) {
		super.onEtcButtonClick(which, dialogFragment);
		
		String tag = dialogFragment.getTag();
		if("delete_memo".equals(tag)) {
			dialogFragment.dismiss();
			// Index 1 is the delete button: the memo is removed through MemoUtils and the screen
			// closes. With no saved memo nothing happens.
			if(which == 1) {
				if(memoData != null) {
					MemoUtils.deleteMemoData(memoData);
					finish();
				}
			}
		}
	}
	private void showPopup(String type) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		
		if ("memo_display_cancel".equals(type)) {
			builder.setCustomContentId(R.layout.dialog_memo_display_cancel);
			
		}else if("memo_more".equals(type)) {
			builder.setCustomContentId(R.layout.dialog_memo_more);
		}
		
		builder.showDialog(getSupportFragmentManager(), type);
	}
	/**
	 * Deletes the viewer record by its id, using a ViewerData rebuilt from the memo, then clears
	 * the memo's viewer id and resets the button text. With no memo, or a memo without a viewer
	 * link, nothing changes.
	 */
	private void cancelDisplayOnLockscreen() {
		if(memoData == null) {
			return;
		}
		
		if(memoData.isViewer()) {
			ViewerData viewerData = new ViewerData();
			viewerData.setId(memoData.getViewerId());
			viewerData.setContentType("memo");
			viewerData.setContentId(memoData.getId());
			viewerData.setTitle(memoData.getTitle());
			viewerData.setSubtitle(memoData.getContent());
			
			boolean success = DBMgr.getInstance().getDBConnector().getViewerDBConnector().deleteItem(viewerData);
			if(success) {
				memoData.setViewerId(0);
				updateDisplayButtonText();
				ToastMsgUtils.showCustom(this, R.string.memo_applied_display_cancel_msg);
			}
		}
	}
	/**
	 * The text offers cancelling only when the viewer feature is on and the memo is linked;
	 * otherwise it offers displaying.
	 */
	private void updateDisplayButtonText() {
		if(memoData == null) return;
		
		if(AppDataMgr.getInstance().isEnableGoodLockViewer() && memoData.isViewer()) {
			displayTxt.setText(R.string.memo_cancel_display_on_lockscreen_txt);
			
		}else {
			displayTxt.setText(R.string.memo_display_on_lockscreen_txt);
		}
	}
	private void applyViewerMemo(long viewerId) {
		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The "ApplyAddViewerMemo" screen type together with the viewer id tells the progress
		// screen which record to apply; it is started for a result with request code 1076.
		intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ApplyAddViewerMemo);
		intent.putExtra("viewer_id", viewerId);
		startActivityForResult(intent, 1076);
	}
	private void openMemoManage() {
		Intent intent = new Intent(this, MemoManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	private void shareMemo() {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("title_txt", memoData.getTitle());
		intent.putExtra("content_txt", memoData.getContent());
		startActivity(intent);
	}
	private void addLayoutListener() {
		// The flag keeps the listener from being added twice across resumes, and onPause removes
		// it so it does not run while the screen is in the background.
		if(isLayoutListenerAdded) return;
		
		contentEt.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		isLayoutListenerAdded = true;
	}
	private void removeLayoutListener() {
		if(isLayoutListenerAdded) {
			contentEt.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
			isLayoutListenerAdded = false;
		}
	}
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Compares how much shorter the main layout is than the root view with four times the
			// top inset of the visible frame. Example: root 2000, layout 1900 and top 60 give 100
			// ≤ 240, so the keyboard counts as hidden; a layout of 1100 gives 900 > 240, so it
			// counts as shown.
			int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
			Rect r = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(r);

			if (heightDiff <= r.top * 4) {
				onHideKeyboard();
			} else {
				onShowKeyboard();
			}
		}
	};
	private void onHideKeyboard() {
		Logger.d(TAG, "[Memo] onHideKeyboard()");
		setAdBannerVisible(true);
	}

	private void onShowKeyboard() {
		Logger.d(TAG, "[Memo] onShowKeyboard()");
		setAdBannerVisible(false);
	}
	private void setAdBannerVisible(boolean isVisible) {
		// Posted through runOnUiThread. Hiding uses GONE, so the banner container also gives up
		// its space in the layout.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.ad_banner_container).setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
