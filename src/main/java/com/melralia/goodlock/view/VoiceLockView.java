/*
 * Runs one speech-recognition attempt at a time and turns its outcome into lock events.
 * onAttachedToWindow and mic taps call startListening, which creates a new SpeechRecognizer with a
 * language extra and attaches recognitionListener. The listener's callbacks switch the mic view's
 * pulse and decide success or failure. Cancel, detach, errors and results all go through
 * stopListening, which tears the recognizer down. The shared listening flag gates mic taps and
 * recognizer errors.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AllLockUtil;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice unlock: once shown, it listens through Android's SpeechRecognizer in the language the
 * phrase was registered in (see RegisterVoiceStepActivity) and compares what was heard with the
 * registered phrase (case and spaces aside). A match reports onSuccess, anything else onFail;
 * the cancel button reports onClickBack. When the system language has changed since the phrase
 * was registered, it does not listen and says so.
 */
public class VoiceLockView extends FrameLayout implements View.OnClickListener, VoiceMicView.OnVoiceMicListener {

    private static final String TAG = VoiceLockView.class.getSimpleName();

    /**
     * onFail follows an error, a non-matching result or a recognizer that could not start;
     * onSuccess follows only a matching result.
     */
    public interface OnVoiceLockListener {
        void onClickBack();

        void onFail();

        void onSuccess();
    }

    private Context context;
    private TextView infoTxt;
    private TextView infoTxt2;
    private VoiceMicView micView;
    private Button cancelBtn;

    private SpeechRecognizer speechRecognizer;
    /**
     * Set just before the recognizer starts and cleared by stopListening.
     */
    private boolean listening = false;
    private Constants.ColorType colorType = Constants.ColorType.White;

    private OnVoiceLockListener listener;

    public VoiceLockView(Context context) {
        this(context, null);
    }

    public VoiceLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View.inflate(context, R.layout.voice_lock_view, this);
        infoTxt = (TextView) findViewById(R.id.voice_lock_info_txt);
        infoTxt2 = (TextView) findViewById(R.id.voice_lock_info_txt_2);
        micView = (VoiceMicView) findViewById(R.id.voice_lock_mic_view);
        cancelBtn = (Button) findViewById(R.id.voice_lock_cancel_btn);

        micView.setListener(this);
        cancelBtn.setOnClickListener(this);

        // When this check is true the mic is hidden, and neither onAttachedToWindow nor
        // onClickMicBtn starts listening.
        if (AllLockUtil.isChangeVoiceLangCode()) {
            infoTxt.setText(R.string.voice_lang_changed_info_txt);
            infoTxt2.setText("");
            micView.setVisibility(View.GONE);
        } else {
            infoTxt.setText(R.string.voice_step_2_info_txt);
            infoTxt2.setText(R.string.voice_step_2_info_txt2);
        }
        updateColorType(colorType);
    }

    public void setListener(OnVoiceLockListener listener) {
        this.listener = listener;
    }

    /**
     * Black: black text on white. White and White_trans: white text on the lock screen.
     */
    public void updateColorType(Constants.ColorType colorType) {
        this.colorType = colorType;
        int textColor = Utils.getColor(context, colorType == Constants.ColorType.Black ? R.color.black : R.color.white);
        infoTxt.setTextColor(textColor);
        infoTxt2.setTextColor(textColor);
        // infoTxt2 is always drawn at 40 percent opacity as secondary text, whatever the color.
        infoTxt2.setAlpha(0.4f);
        cancelBtn.setTextColor(textColor);
        micView.updateColorType(colorType);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts on every attach, and onDetachedFromWindow tears the recognizer down, so
        // leaving the screen stops it.
        if (!AllLockUtil.isChangeVoiceLangCode()) {
            startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopListening();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_lock_cancel_btn) {
            // Stopping first cancels the recognizer before onClickBack is reported.
            stopListening();
            if (listener != null) {
                listener.onClickBack();
            }
        }
    }

    @Override
    public void onClickMicBtn() {
        // A tap while idle listens again.
        if (!listening && !AllLockUtil.isChangeVoiceLangCode()) {
            startListening();
        }
    }

    private void startListening() {
        // Any earlier recognizer is cancelled and destroyed first, so only one exists at a time.
        stopListening();
        try {
            // The phrase's own language (e.g. ko-KR); the system one when none was stored.
            String language = AppDataMgr.getInstance().getLockValueVoiceLangCode();
            if (TextUtils.isEmpty(language)) {
                language = Utils.getSystemLanguage(context) + "-" + Utils.getCountry(context);
            }

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(recognitionListener);
            // Set before startListening so that callbacks arriving during or after that call see
            // an active attempt.
            listening = true;
            speechRecognizer.startListening(intent);
        } catch (Exception e) {
            e.printStackTrace();
            listening = false;
            // A recognizer that cannot be created or started is reported like a wrong phrase,
            // through onFail.
            fail();
        }
    }

    private void stopListening() {
        listening = false;
        // Ends the mic pulse even when no recognizer exists.
        micView.setListeningMode(false);
        if (speechRecognizer != null) {
            try {
                // Both calls are guarded together; the field is nulled afterwards, so a later
                // stopListening skips this block.
                speechRecognizer.cancel();
                speechRecognizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            speechRecognizer = null;
        }
    }

    /**
     * Stops before reporting, so the listener is told only after the recognizer has been released.
     */
    private void fail() {
        stopListening();
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Case, spaces and end punctuation do not count: "Open door." matches "open door".
     */
    private static String normalize(String text) {
        // The pattern removes whitespace and . , ! ? anywhere in the text, not only at the end, so
        // "Open, door!" becomes "opendoor". Locale.ROOT makes the lowercasing independent of the
        // device locale.
        return text == null ? "" : text.replaceAll("[\\s.,!?]", "").toLowerCase(Locale.ROOT);
    }

    private boolean matchesRegisteredPhrase(ArrayList<String> candidates) {
        // An empty or missing registered phrase never matches, so with nothing registered every
        // attempt fails.
        String phrase = normalize(AppDataMgr.getInstance().getLockValueVoice());
        if (TextUtils.isEmpty(phrase) || candidates == null) {
            return false;
        }
        // A match with any one of the recognizer's candidates is enough.
        for (String candidate : candidates) {
            if (phrase.equals(normalize(candidate))) {
                return true;
            }
        }
        return false;
    }

    private RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Logger.d(TAG, "[stt] onReadyForSpeech()");
            // The mic pulses only once the recognizer reports that it is ready, not when
            // startListening is called.
            micView.setListeningMode(true);
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            Logger.d(TAG, "[stt] onEndOfSpeech()");
        }

        @Override
        public void onError(int error) {
            Logger.d(TAG, "[stt] onError() " + error);
            // Errors that arrive after stopListening has cleared the flag are ignored, so a
            // cancelled attempt is not reported as a failure.
            if (listening) {
                fail();
            }
        }

        @Override
        public void onResults(Bundle results) {
            // A missing list gives null, which matchesRegisteredPhrase treats as no match.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Logger.d(TAG, "[stt] onResults() " + matches);
            // The match is decided before stopListening runs, and the recognizer is released
            // before either outcome is reported.
            boolean success = matchesRegisteredPhrase(matches);
            stopListening();
            if (success) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                fail();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };
}
