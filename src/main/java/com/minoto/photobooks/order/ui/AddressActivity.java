/*
 * Runs a screen for adding or editing one user address on an AddressForm. createIntent packs the
 * toolbar title, the shipping flag, an optional address to prefill and the add-or-edit flag;
 * onCreate reads them back, labels the action button and fills the form. Pressing the button runs
 * submit, which checks the form, sends a UserAddress Add or Edit request off the main thread, and
 * on success hands the collected AddressData back to the caller and finishes. Requests are held in
 * requestDisposables so onDestroy can cancel any still running.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class AddressActivity extends ToolbarActivity {

    /**
     * These extra keys are shared by createIntent, onCreate and returnResult. The address key
     * carries the prefill on the way in and the saved address on the way out.
     */
    private static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    private static final String INTENT_EXTRA_IS_SHIPPING_ADDRESS = "INTENT_EXTRA_IS_SHIPPING_ADDRESS";
    private static final String INTENT_EXTRA_ADDRESS_DATA = "INTENT_EXTRA_ADDRESS_DATA";
    private static final String INTENT_EXTRA_ACTION = "INTENT_EXTRA_ACTION";

    private ToastBuilder toastMaker;
    private AddressForm addressForm;
    /**
     * Passed to AddressData.toRequestInput when the request is built, so one form serves shipping
     * and other addresses alike.
     */
    private boolean isShippingAddress;
    /**
     * Used only to prefill the form; the data that is sent comes from the form's own AddressData.
     */
    private AddressData addressData;

    private boolean isAddMode;   //true for add,false for edit

    private final CompositeDisposable requestDisposables = new CompositeDisposable();

    /**
     * The title is resolved to a string here, when the intent is created. defaultData may be null,
     * in which case the form starts empty apart from its locale-based country.
     */
    public static final Intent createIntent(Context context, int toolbarTitleResId, boolean isShipping, AddressData defaultData, boolean isAdd) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, StringResources.getString(toolbarTitleResId));
        intent.putExtra(INTENT_EXTRA_IS_SHIPPING_ADDRESS, isShipping);
        intent.putExtra(INTENT_EXTRA_ADDRESS_DATA, defaultData);
        intent.putExtra(INTENT_EXTRA_ACTION, isAdd);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(INTENT_EXTRA_TITLE));

        toastMaker = new ToastBuilder(this);

        // A missing extra means edit mode, since the default is false.
        isAddMode = intent.getBooleanExtra(INTENT_EXTRA_ACTION, false);

        addressForm = (AddressForm) findViewById(R.id.address_form);
        TextView btnAction = findViewById(R.id.btn_action);
        btnAction.setText(isAddMode ? R.string.add : R.string.update);
        if (btnAction != null) {
            btnAction.setText(isAddMode ? R.string.add : R.string.update);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }


        isShippingAddress = intent.getBooleanExtra(INTENT_EXTRA_IS_SHIPPING_ADDRESS, false);
        addressData = (AddressData) intent.getSerializableExtra(INTENT_EXTRA_ADDRESS_DATA);
        // fillAddressData copies the values into the form's own AddressData, so later edits never
        // change this object.
        if (addressData != null) {
            addressForm.fillAddressData(addressData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending request from calling back into a destroyed activity, and the
        // doOnDispose hook set in submit then dismisses the loading dialog.
        requestDisposables.dispose();
        toastMaker.cancel();
    }

    /**
     * Runs in two stages. isFormValid checks the required fields, then getFirstInvalidFieldMessage
     * checks characters and email format. A request is sent only when both pass; otherwise a toast
     * names the first failing field, using its title in a formatted message. If the form is
     * invalid but no field title comes back, nothing is shown.
     */
    private void submit() {
        if (addressForm.isFormValid()) {
            String firstInvalidFieldMessage = addressForm.getFirstInvalidFieldMessage();
            if (!TextUtils.isEmpty(firstInvalidFieldMessage)) {
                showToast(StringResources.getFormattedString(R.string.illegal_characters_message, firstInvalidFieldMessage));
                return;
            }

            final AddressData data = addressForm.collectAddressData();
            UserAddress.RequestInput requestService = data.toRequestInput(isShippingAddress);
            LoadingDialogs.showLoading();
            DisposableObserver<GetShoppingCartForCheckOut.Result> observer = new DisposableObserver<GetShoppingCartForCheckOut.Result>() {
                @Override
                public void onNext(GetShoppingCartForCheckOut.Result result) {
                    // The result's content is ignored. The caller gets the address collected
                    // before the request, that is, what the user typed rather than anything from
                    // the response.
                    onResult(result);
                }

                void onResult(GetShoppingCartForCheckOut.Result result) {
                    returnResult(data);

                }

                @Override
                public void onError(Throwable throwable) {

                    // A null throwable falls back to the common error text. The loading dialog is
                    // dismissed here because onComplete does not follow onError.
                    showErrorDialog(throwable == null ? StringResources.getString(R.string.common_error_message) : throwable.getMessage());
                    LoadingDialogs.dismissLoading();
                }

                @Override
                public void onComplete() {
                    LoadingDialogs.dismissLoading();
                }
            };
            io.reactivex.Observable<GetShoppingCartForCheckOut.Result> service;
            // isAddMode picks the endpoint. Both take the same request input and emit the same
            // result type.
            if (isAddMode) {
                service =  new UserAddress.Add(requestService).async();
            } else {
                service = new UserAddress.Edit(requestService).async();
            }
            // The request runs on the IO scheduler and the callbacks run on the main thread, since
            // they touch views and finish the activity. Disposed at destroy while still running, it
            // dismisses the loading dialog that onComplete would have dismissed.
            requestDisposables.add(service.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(LoadingDialogs::dismissLoading)
                    .subscribeWith(new TokenRedirectObserver<>(observer)));
        } else {
            String firstEmptyFieldMessage = addressForm.getFirstEmptyFieldMessage();
            if (!TextUtils.isEmpty(firstEmptyFieldMessage)) {
                showToast(StringResources.getFormattedString(R.string.address_field_empty_message, firstEmptyFieldMessage));
            }
        }
    }

    /**
     * The caller receives the saved address under the same extra key used for the prefill, and
     * finish closes the screen right after.
     */
    private void returnResult(AddressData data) {
        Intent result = new Intent();
        result.putExtra(INTENT_EXTRA_ADDRESS_DATA, data);
        setResult(69905, result);
        finish();
    }

    /**
     * Builds an alert with the message and an OK button that has no click handler.
     */
    private void showErrorDialog(String msg) {
        new AlertDialogBuilder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
    }

    public void showToast(String message) {
        toastMaker.setGravity(Gravity.CENTER, 0, 0).showText(message);
    }
}
