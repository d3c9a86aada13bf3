/*
 * Compound input for an SMS verification code, with a button that requests the code and then
 * counts down before it can be pressed again. A click calls sendVerifyCode, which reads the phone
 * number from the PhoneInputCallback, checks it, and sends the request on an IO thread with
 * results delivered on the main thread. A successful reply starts a 60-second countdown, driven by
 * countdownHandler re-posting tickRunnable each second; tick re-enables the button at zero. The
 * callback must be set first, or clicks do nothing.
 */
package com.minoto.appbase.common.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.network.service.SendPhoneMessage;
import com.minoto.network.service.SendPhoneMessageLogon;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.widget.ASBaseEditText;
import com.minoto.uilib.widget.ASBaseSignEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCheckCodeEditText extends ASBaseSignEditText {

    /**
     * False by default; when true, the request goes through SendPhoneMessageLogon instead of
     * SendPhoneMessage.
     */
    boolean logonMode;

    public interface PhoneInputCallback {
        String getPhone();

        void showMessage(CharSequence message);
    }

    /**
     * Supplies the phone number and shows all user messages; while it is null, sendVerifyCode
     * returns at once.
     */
    private PhoneInputCallback callback;

    public void setPhoneInputCallback(PhoneInputCallback callback) {
        this.callback = callback;
    }

    private TextView getCodeButton;
    private ASBaseEditText codeInput;
    /**
     * Passed as is to the request, so it is null if setMessageType was never called.
     */
    private SendPhoneMessage.MessageType messageType;

    public void setMessageType(SendPhoneMessage.MessageType messageType) {
        this.messageType = messageType;
    }

    public PhoneCheckCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoneCheckCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_phone_check_code_edit_text, this);
        codeInput = (ASBaseEditText) findViewById(R.id.abet_verifyCode);

        getCodeButton = (TextView) findViewById(R.id.ztv_ben_get_verifyCode);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    private boolean isValidPhone(String phone) {
        // Accepts one of the listed prefixes followed by exactly eight digits; the ^ and $ anchors
        // make find() require the whole string to match.
        String reg = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$";
        Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(phone);
        return m.find();
    }

    @Override
    public ASBaseEditText getEditText() {
        return codeInput;
    }

    public void sendVerifyCode() {
        if (callback == null) {
            return;
        }
        String phone = callback.getPhone();
        // An empty number and a bad format get separate messages, and neither case sends a
        // request.
        if (TextUtils.isEmpty(phone)) {
            callback.showMessage(getContext().getText(R.string.message_phone_empty));
            return;
        }
        if (!isValidPhone(phone)) {
            callback.showMessage(getContext().getText(R.string.message_phone_format_error));
            return;
        }
        DisposableObserver<SendPhoneMessage.Result> observer = new DisposableObserver<SendPhoneMessage.Result>() {

            @Override
            public void onNext(SendPhoneMessage.Result o) {
                handleResult(o);
            }

            public void handleResult(SendPhoneMessage.Result data) {
                callback.showMessage(getContext().getText(R.string.phone_check_code_has_sent));
                countdownSeconds = 60;
                getCodeButton.setClickable(false);
                // Drops any pending tick first, so a second success during a countdown restarts it
                // at 60 instead of running two tick chains at once.
                countdownHandler.removeCallbacks(tickRunnable);
                startCountdown();
            }

            @Override
            public void onError(Throwable e) {
                CharSequence message = e.getMessage();
                // Failed server responses get a fixed message; other errors show their own
                // message, which Throwable allows to be null.
                if (e instanceof ResponseNotSuccessfulException) {
                    message = getContext().getText(R.string.phone_check_code_sent_failed);
                }
                callback.showMessage(message);
                ErrorLogger.log(e);
            }

            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
        };
        TokenRedirectObserver tokenRedirectObserver = new TokenRedirectObserver<>(observer);
        if (logonMode) {
            // subscribeOn(Schedulers.io()) keeps the network call off the main thread, and
            // observeOn(mainThread) brings results back to the thread where the views may be
            // changed.
            new SendPhoneMessageLogon(phone, messageType).async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tokenRedirectObserver);
        } else {
            new SendPhoneMessage(phone, messageType).async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tokenRedirectObserver);
        }
    }

    private int countdownSeconds;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this view.
     */
    private final Handler countdownHandler = new Handler();

    // Shows the remaining seconds and schedules the next tick one second later
    private void startCountdown() {
        updateCountdownText();
        countdownHandler.postDelayed(tickRunnable, 1000L);
    }

    private void tick() {
        // Example: starting at 60, the first tick one second after sending shows 59; the sixtieth
        // tick reaches 0, so the button becomes clickable again and shows the resend text.
        --countdownSeconds;
        if (countdownSeconds > 0) {
            startCountdown();
        } else {
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新发送");
        }
    }

    /**
     * Kept in a field so that removeCallbacks and postDelayed work on the same Runnable instance;
     * a new lambda each time could not be removed.
     */
    private Runnable tickRunnable = PhoneCheckCodeEditText.this::tick;

    private void updateCountdownText() {
        // The remaining seconds are passed as the format argument of the count-down string
        // resource.
        getCodeButton.setText(getContext().getString(R.string.send_message_count_down, countdownSeconds));
    }
}
