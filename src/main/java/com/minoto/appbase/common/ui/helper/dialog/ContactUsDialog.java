/*
 * Feedback form that collects a feature request, a bug report, a question and a contact address,
 * then posts them as a single Feedback. show() inflates the views and builds the dialog, and every
 * other method reads the EditText fields it sets, so show() must run first. Submitting checks
 * connectivity, then content, then the contact field. A `submitting` flag and a loading indicator
 * cover the network request until it succeeds or fails.
 */
package com.minoto.appbase.common.ui.helper.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.UserFeedback;
import com.minoto.network.service.UserFeedback.Feedback;
import com.minoto.network.service.UserFeedback.Result;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.dialog.ToastBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Contact dialog
 */

public class ContactUsDialog {

    private Context context;
    private EditText requestInput;
    private EditText bugInput;
    private EditText questionInput;
    private EditText contactInput;
    private AlertDialog dialog;
    private TextView bugLabel;
    private TextView emailLabel;
    private TextView featureLabel;
    private TextView questionLabel;

    public ContactUsDialog(Context context) {
        this.context = context;
    }

    /**
     * A repeat call while the dialog is visible does nothing. Otherwise the views are inflated
     * again and all view fields are replaced.
     */
    public void show() {
        if (dialog != null && dialog.isShowing()) return;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dailog_contact_us, null);
        questionInput = (EditText) contentView.findViewById(R.id.edit_question);
        requestInput = (EditText) contentView.findViewById(R.id.edit_request);
        bugInput = (EditText) contentView.findViewById(R.id.edit_bug);
        contactInput = (EditText) contentView.findViewById(R.id.edit_your_contact);

        // init labels
        bugLabel = (TextView) contentView.findViewById(R.id.ztv_contact_us_bug);
        emailLabel = (TextView) contentView.findViewById(R.id.ztv_contact_us_email);
        featureLabel = (TextView) contentView.findViewById(R.id.ztv_contact_us_feature_request);
        questionLabel = (TextView) contentView.findViewById(R.id.ztv_contact_us_question);
        bugLabel.setText(StringResources.getString2(R.string.contact_us_report_bug));
        emailLabel.setText(StringResources.getString2(R.string.contact_us_contact_title));
        featureLabel.setText(StringResources.getString2(R.string.contact_us_request_feature));
        questionLabel.setText(StringResources.getString2(R.string.contact_us_question));

        //autofill your contact with your email
        if (UserSession.isLoggedIn()) {
            contactInput.setText(UserSession.getEmail());
        }

        //binding validation on contact text change
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateContact();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog = new AlertDialogs.AlertDialogBuilder(context)
                .setTitle(StringResources.getString2(R.string.contact_us))
                .setContentView(contentView)
                .setCancelable(false)
                .setPositiveButton(R.string.submit, (View.OnClickListener) null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The button's own listener replaces the null listener given to the builder, so a tap runs
        // submit().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });

    }

    /**
     * The checks run cheapest first and stop at the first failure, each with its own toast.
     * Example: only the bug field filled and a contact present passes all three checks and sends.
     */
    private void submit() {
        if (!NetworkUtils.isConnected(context)) {
            showToast(context.getString(R.string.offline_error_message));
            return;
        }

        boolean contentAvailable = !TextUtils.isEmpty(getRequestText())
                || !TextUtils.isEmpty(getQuestionText())
                || !TextUtils.isEmpty(getBugText());
        if (!contentAvailable) {
            showToast(context.getString(R.string.contact_us_invalid_content));
            return;
        }

        if (!validateContact()) return;

        //send feedback
        sendFeedback();
    }

    private String getUserId() {
        return UserSession.getCustomerId();
    }

    private String getRequestText() {
        return requestInput.getText().toString();
    }

    private String getBugText() {
        return bugInput.getText().toString();
    }

    private String getQuestionText() {
        return questionInput.getText().toString();
    }

    private String getContactText() {
        return contactInput.getText().toString();
    }

    /**
     * Set before the request and cleared in both outcome callbacks, so repeated taps during a
     * request start no second one.
     */
    private boolean submitting;

    /**
     * Only emptiness is checked, so any non-empty text is accepted as the contact.
     */
    private boolean validateContact() {
        if (TextUtils.isEmpty(getContactText())) {
            showToast(context.getString(R.string.contact_us_no_contact_error));
            contactInput.requestFocus();
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        new ToastBuilder(context).setGravity(Gravity.CENTER, 0, 0)
                .showText(message);
    }

    /**
     * The contact field's text is sent as the user email and the device model as the OS. Name,
     * SKU, project name and project ID come from getters that return empty strings.
     */
    private void sendFeedback() {
        if (submitting) return;

        LoadingDialogs.showLoading();

        submitting = true;

        Feedback feedback = new Feedback();
        feedback.setFeatureRequest(getRequestText());
        feedback.setBug(getBugText());
        feedback.setQuestion(getQuestionText());
        feedback.setUserName(getUserName());
        feedback.setUserId(getUserId());
        feedback.setSku(getSku());
        feedback.setProjectName(getProjectName());
        feedback.setWebClientId(AppConfig.getClientKey());
        feedback.setUserEmail(getContactText());
        feedback.setProjectId(getProjectId());
        feedback.setOs(DeviceUtils.getDeviceModel());
        feedback.setDeviceId(AppConfig.getGuid());
        Observable<Result> observable = new UserFeedback(feedback).async();
        // The request runs on the IO scheduler and its callbacks on the main thread, so they can
        // touch the dialog and show toasts.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        super.onNext(result);
                        submitting = false;
                        LoadingDialogs.dismissLoading();
                        showToast(context.getString(R.string.contact_us_submit_success));
                        // The dialog is dismissed only after a successful result.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        submitting = false;
                        LoadingDialogs.dismissLoading();
                        new ToastBuilder(context)
                                .setGravity(Gravity.CENTER, 0, 0)
                                .showText(StringResources.getString2(R.string.contact_us_submit_failure));
                        // After a failure the dialog is shown again with its fields as typed, so
                        // the user can retry.
                        dialog.show();
                    }
                });
    }

    private String getUserName() {
        return "";
    }

    private String getSku() {
        return "";
    }

    private String getProjectName() {
        return "";
    }

    private String getProjectId() {
        return "";
    }
}
