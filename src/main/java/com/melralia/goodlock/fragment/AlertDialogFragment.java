/*
 * Shows a configurable alert dialog whose messages, button labels and optional custom layout reach
 * the fragment only through its arguments Bundle. Builder collects the settings, newInstance packs
 * them under fixed keys, and showDialog adds the fragment to a FragmentManager. onCreateView reads
 * them back in initValue, then either builds message and button TextViews or inflates the custom
 * layout and hands it to a BaseActivity host. Button clicks are routed to that host by view id. A
 * screen-off receiver, registered in onCreateView and removed in onDestroyView, dismisses the
 * dialog while the lock screen is enabled.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AlertDialogFragment";

    /**
     * Fluent collector for the dialog settings; each setter returns the same Builder and nothing
     * is created until showDialog. Defaults: buttonType 1, the built-in layout, and both cancel
     * flags true.
     */
    public static class Builder {

        /**
         * String resource ids for the button labels, in display order; left null, no buttons are
         * created.
         */
        private int[] buttonTxtStrings;

        private String[] messages = null;
        private int[] messageIds = null;
        private int buttonType = 1;
        /**
         * -1 selects the built-in fragment_dialog_base layout; any other value is inflated as the
         * whole dialog content.
         */
        private int customContentId = -1;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;


        public Builder setButtonTxtString(int[] buttonTxtStrings) {
            this.buttonTxtStrings = buttonTxtStrings;
            return this;
        }

        public Builder setButtonType(int buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCustomContentId(int customContentId) {
            this.customContentId = customContentId;
            return this;
        }

        /**
         * Replaces any earlier message array with a one-element array, so this single message gets
         * the heading style given to the first message.
         */
        public Builder setMessage(String message) {
            this.messages = new String[1];
            this.messages[0] = message;
            return this;
        }

        /**
         * Every dialog shown through this overload uses the same tag, "dialog", which is also
         * returned.
         */
        public String showDialog(FragmentManager fragmentManager) {
            final String tag = "dialog";
            return showDialog(fragmentManager, tag);
        }

        /**
         * A String array set here takes precedence over messageIds, because initValue resolves ids
         * only when this array is null.
         */
        public Builder setMessage(String[] messages) {
            this.messages = messages;
            return this;
        }

        /**
         * Any exception from creating or showing is printed and swallowed, and the tag is returned
         * either way, so the return value does not confirm that the dialog appeared.
         */
        public String showDialog(FragmentManager fragmentManager, String tag) {
            try {
                (AlertDialogFragment.newInstance(messages, messageIds, buttonType, buttonTxtStrings, customContentId, canceledOnTouchOutside, cancelable)).show(fragmentManager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return tag;
        }
        /**
         * Ids set here are ignored if a String message array is also set.
         */
        public Builder setMessage(int[] messageIds) {
            this.messageIds = messageIds;
            return this;
        }
    }

    /**
     * Signature of the callback made after a custom content layout is inflated; onCreateView calls
     * a method of this name on a BaseActivity host so it can fill or wire that view.
     */
    public interface OnCustomDialogCompleteInflateListener {

        void onCompleteInflateCustomDialog(View mainView, DialogFragment dialogFragment);
    }

    /**
     * Button callbacks that match the three id groups from getButtonId: positive (2000), negative
     * (2001), and other buttons, which receive their index.
     */
    public interface OnDialogButtonClickListener {
        void onEtcButtonClick(int index, DialogFragment dialogFragment);

        void onNagativeButtonClick(View view, DialogFragment dialogFragment);

        void onPositiveButtonClick(View view, DialogFragment dialogFragment);
    }
    private View mMainView;
    /**
     * Host captured in onCreateView and logged in onDismiss.
     */
    private Activity activity;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Dismisses the dialog on SCREEN_OFF only while the lock screen is enabled; exceptions from
     * dismiss are printed and ignored.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (LockScreenUtil.getInstance().isEnableLockScreen()) {
                try {
                    AlertDialogFragment.this.dismiss();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }
    }

    private LinearLayout messageContainer, buttonContainer;
    private TextView[] messageViews, buttonViews;
    /**
     * Pixel sizes loaded from dimension resources in initValue, before any views are built.
     */
    private int msgGap, btnGap, btnPaddingHorizontal, btnPaddingVertical, contentWidth;
    private int customContentId;
    private int buttonType;
    private String[] messages;
    private int[] messageIds;
    private int[] buttonTxtStrings;

    public View getMainView() {
        return mMainView;
    }

    /**
     * Adds one TextView per label id to buttonContainer, in order. Each view gets its id from
     * getButtonId so that onClick can route it. For example, labels {cancel_txt, ok_txt} give ids
     * 2001 and 2000, and the second view gets a left margin of btnGap.
     */
    private void createButtons() {
        if (buttonTxtStrings == null)
            return;

        buttonViews = new TextView[buttonTxtStrings.length];
        int idx = 0;

        for (int buttonTxtString : buttonTxtStrings) {
            buttonViews[idx] = new TextView(getActivity());

            buttonViews[idx].setId(getButtonId(buttonTxtString, idx));
            buttonViews[idx].setBackgroundResource(R.drawable.base_selector_light);
            buttonViews[idx].setPadding(btnPaddingHorizontal, btnPaddingVertical, btnPaddingHorizontal, btnPaddingVertical);

            // setText(int) treats the value as a string resource id, so every entry must be a
            // valid resource id.
            buttonViews[idx].setText(buttonTxtString);
            buttonViews[idx].setTextColor(Utils.getColor(getActivity(), R.color.dialog_btn_txt_color));
            // The dimension is already in pixels, so COMPLEX_UNIT_PX is used instead of the
            // default sp.
            buttonViews[idx].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dialog_btn_txt_size));

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            {
                // Margins go only between buttons; the first button has no left margin.
                if (idx != 0) {
                    btnLayoutParams.leftMargin = btnGap;
                }
            }


            buttonViews[idx].setLayoutParams(btnLayoutParams);
            buttonContainer.addView(buttonViews[idx]);
            idx++;
        }
    }

    /**
     * Adds one TextView per message to messageContainer. The first is an 18sp heading in the base
     * text color; the rest are 13sp descriptions, each separated from the one above by msgGap.
     * View ids start at 1000, which keeps them apart from the 2000+ button ids.
     */
    private void createMessages() {
        if (messages == null)
            return;
        messageViews = new TextView[messages.length];
        int idx = 0;

        for (String mMessage : messages) {
            messageViews[idx] = new TextView(getActivity());
            messageViews[idx].setId(idx + 1000);
            // Adds 2dp between lines and leaves the multiplier unchanged.
            messageViews[idx].setLineSpacing(Utils.getDipValue(getActivity(), 2), 1.0F);

            if (idx == 0) {
                messageViews[idx].setTextSize(18);
                messageViews[idx].setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
            } else {
                messageViews[idx].setTextSize(13);
                messageViews[idx].setTextColor(Utils.getColor(getActivity(), R.color.dialog_description_txt_color));
            }

            // These dialogs show HTML-formatted messages
            if ((((getTag() == "invalid_session") || (getTag() == "app_update")))) {
                {
                    messageViews[idx].setText(Utils.getHtml(mMessage));
                }
            } else {
                messageViews[idx].setText(mMessage);
            }
            {
                LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (idx != 0) {
                    msgLayoutParams.topMargin = msgGap;
                }
                messageViews[idx].setLayoutParams(msgLayoutParams);
                messageContainer.addView(messageViews[idx]);

                idx++;
            }

        }
    }

    /**
     * Must run after createButtons; with no buttons there is nothing to wire. Custom-layout
     * dialogs skip this step, so the host handles their clicks.
     */
    private void initListener() {
        if (buttonViews == null)
            return;
        for (TextView mButtonView : buttonViews)
            mButtonView.setOnClickListener(this);
    }

    /**
     * Reads every size and setting back out of the arguments Bundle. When only messageIds were
     * given, each id is resolved with getString into messages, keeping the order; ids {a, b}
     * become {getString(a), getString(b)}.
     */
    private void initValue() {
        btnPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding_horizontal);
        btnPaddingVertical = getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding_vertical);
        contentWidth = getResources().getDimensionPixelSize(R.dimen.dialog_content_width);
        msgGap = getResources().getDimensionPixelSize(R.dimen.dialog_msg_gap);
        btnGap = getResources().getDimensionPixelSize(R.dimen.dialog_btn_gap);
        // Missing keys fall back to -1, which for the content id means the built-in layout.
        customContentId = getArguments().getInt("dialog_custom_content_id", -1);
        buttonType = getArguments().getInt("dialog_button_type", -1);
        messages = getArguments().getStringArray("dialog_message");
        messageIds = getArguments().getIntArray("dialog_message_id");
        buttonTxtStrings = getArguments().getIntArray("dialog_button_txt_strings");

        if ((this.messages == null) && (this.messageIds != null)) {
            this.messages = new String[this.messageIds.length];
            int idx = 0;
            int[] arrayOfInt = this.messageIds;
            int i = arrayOfInt.length;
            for (int j = 0; j < i; j++) {
                this.messages[idx++] = getString(arrayOfInt[j]);
            }
        }
    }

    /**
     * Requires mMainView to be the built-in layout, which holds both containers. Messages are
     * added before buttons.
     */
    private void initView() {
        messageContainer = mMainView.findViewById(R.id.message_container_layout);
        buttonContainer = mMainView.findViewById(R.id.button_container_layout);
        createMessages();
        createButtons();
    }

    // Positive buttons get 2000, negative 2001, others 2002 + their index
    private int getButtonId(int txtStringRes, int buttonIndex) {
        int ID;

        // Any label other than the four known ones counts as an extra button. For example, a
        // custom label at index 2 gets id 2004, and onClick passes back 2004 - 2002 = 2.
        switch (txtStringRes) {
            case R.string.ok_txt:
            case R.string.yes_txt:
                ID = 2000;
                break;
            case R.string.cancel_txt:
            case R.string.no_txt:
                ID = 2001;
                break;
            default:
                ID = 2002 + buttonIndex;
        }

        return ID;
    }

    /**
     * Stores every setting in the arguments Bundle so that initValue can read it back. A null
     * array is stored as null and read back as null.
     */
    public static AlertDialogFragment newInstance(String[] messages, int messageIds[], int buttonType, int buttonTxtStrings[], int customContentId, boolean canceledOnTouchOutside, boolean cancelable) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("dialog_message", messages);
        args.putIntArray("dialog_message_id", messageIds);
        args.putInt("dialog_button_type", buttonType);
        args.putInt("dialog_custom_content_id", customContentId);
        args.putIntArray("dialog_button_txt_strings", buttonTxtStrings);
        args.putBoolean("dialog_canceled_on_touch_outside", canceledOnTouchOutside);
        args.putBoolean("dialog_cancelable", cancelable);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Registers on the hosting Activity each time the view is created; unregisterReceiver in
     * onDestroyView undoes it.
     */
    private void registerReceiver() {
        this.screenOffReceiver = new ScreenOffReceiver();
        IntentFilter localIntentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        getActivity().registerReceiver(this.screenOffReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Failures, such as a receiver that was never registered, are printed instead of thrown.
     */
    private void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(this.screenOffReceiver);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Routes by view id to the host and does nothing if the host is not a BaseActivity. The
     * default branch turns an extra button's id back into its index by subtracting 2002. The
     * dialog is not dismissed here, so closing it is up to the host.
     */
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                if ((getActivity() instanceof BaseActivity))
                    ((BaseActivity) getActivity()).onEtcButtonClick(paramView.getId() - 2002, this);
                break;
            case 2000:
                if ((getActivity() instanceof BaseActivity)) {
                    ((BaseActivity) getActivity()).onPositiveButtonClick(paramView, this);
                }
                break;
            case 2001:
                if ((getActivity() instanceof BaseActivity)) {
                    ((BaseActivity) getActivity()).onNagativeButtonClick(paramView, this);
                }
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");
        if (savedInstanceState != null) {
            // A restored dialog is not shown again
            dismiss();
        }
    }

    /**
     * Sets up the dialog window before returning content: transparent background, 80% dim, no
     * title, and both cancel flags from the arguments. The no-title feature is requested here
     * because a window feature must be requested before the dialog's content is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView() " + getActivity());
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setDimAmount(0.8f);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getArguments().getBoolean("dialog_canceled_on_touch_outside", true));
        setCancelable(getArguments().getBoolean("dialog_cancelable", true));
        initValue();

        // With the built-in layout, the fragment builds messages and buttons itself. With a custom
        // layout, nothing is built here and the host receives the inflated view to populate.
        // Errors the host throws are printed, and the view is still returned.
        if (customContentId == -1) {
            mMainView = inflater.inflate(R.layout.fragment_dialog_base, container, false);
            initView();
            initListener();
        } else {
            mMainView = inflater.inflate(customContentId, container, false);
            try {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onCompleteInflateCustomDialog(mMainView, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.d(TAG, "onCreateView() mMainView: " + mMainView);
        this.activity = getActivity();
        registerReceiver();
        return mMainView;
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "kht onDestroy()");
    }

    /**
     * Removes the receiver registered in onCreateView, so each created view has exactly one
     * registration.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "kht onDestroyView()");
        unregisterReceiver();
    }

    public void onDismiss(DialogInterface paramDialogInterface) {
        super.onDismiss(paramDialogInterface);
        Logger.d(TAG, "kht onDismiss() " + this.activity);
    }

    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        Logger.d(TAG, "onSaveInstanceState() bundle: " + paramBundle);
    }
}
