/*
 * Asks for a volume title of up to 22 characters for one product, then passes control to a
 * callback class chosen by the caller. start puts the product, toolbar title, input label and
 * callback class in the intent. onCreate reads them back and prefills the stored title; on Next,
 * it saves the title, cut to 22 characters, per product type, and calls onNamed on a new instance
 * of the callback class. A text watcher warns past 22 characters and keeps Next disabled while the
 * input is empty.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.ui.model.InputKeyListener;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.ToastBuilder;

public class ArchiveVolumeNameActivity extends BaseActivity {

    private UIProduct product;

    /**
     * Implementations are created by reflection in createCallback, so they need a public
     * no-argument constructor.
     */
    public interface NameCallback {
        void onNamed(Context context, UIProduct product);
    }

    private EditText nameInput;
    private ToolbarButton nextButton;
    private ToastBuilder errorMessage;

    /**
     * Only the Class travels in the intent, as a Serializable extra; the instance is built later
     * in createCallback.
     */
    public static void start(Context context, UIProduct param, String title, String label, Class<? extends NameCallback> callbackClass) {
        Intent intent = new Intent();
        intent.setClass(context, ArchiveVolumeNameActivity.class);
        intent.putExtra("INTENT_EXTRA_PRODUCT", param);
        intent.putExtra("INTENT_EXTRA_ACTIVITY_TITLE", title);
        intent.putExtra("INTENT_EXTRA_LABEL", label);
        intent.putExtra("INTENT_EXTRA_CALLBACK_CLASS", callbackClass);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_volume_name);

        product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");
        // Without a product, nothing else is set up: no toolbar title, button or input handling.
        if (product == null) return;

        String activityTitle = getIntent().getStringExtra("INTENT_EXTRA_ACTIVITY_TITLE");

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activityTitle);

        nextButton = toolbar.addButton(Gravity.RIGHT);
        nextButton.setTextResource(R.string.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = nameInput.getText().toString();
                // Longer input is cut: 30 typed characters save only the first 22.
                if (title.length() > 22) {
                    title = title.substring(0, 22);
                }

                ArchiveTitleStore.saveArchiveTitle(product.productType, title);

                Class<? extends NameCallback> callbackClass = (Class<? extends NameCallback>) getIntent().getSerializableExtra("INTENT_EXTRA_CALLBACK_CLASS");
                NameCallback callback = createCallback(callbackClass);
                if (callback != null) {
                    callback.onNamed(ArchiveVolumeNameActivity.this, product);
                }
            }
        });

        TextView tvInputText = (TextView) findViewById(R.id.tvInputText);

        String label = getIntent().getStringExtra("INTENT_EXTRA_LABEL");
        tvInputText.setText(label);

        nameInput = (EditText) findViewById(R.id.etInputText);
        nameInput.setKeyListener(new InputKeyListener());
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change past 22 characters builds and shows a new toast. The field keeps the
                // latest toast, so a change back to 22 or fewer cancels it.
                if (s.length() > 22) {
                    errorMessage = new ToastBuilder(AppContext.getApplication());
                    errorMessage.setGravity(Gravity.CENTER, 0, 0)
                            .showText(String.format(StringResources.getString2(R.string.book_spine_edit_error_message),
                                    22));
                } else if (errorMessage != null) {
                    errorMessage.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        // Set last, after the watcher is attached, so setText runs the watcher and Next starts
        // enabled only when the stored title is non-empty.
        String title = ArchiveTitleStore.getArchiveTitle(product.productType);
        nameInput.setText(title);
    }

    /**
     * Returns a new instance from the no-argument constructor, or null when the class is null or
     * instantiation throws. The error is logged, and Next then only saves the title.
     */
    public NameCallback createCallback(Class<? extends NameCallback> callbackClass) {
        if (callbackClass != null) {
            try {
                return callbackClass.newInstance();
            } catch (Throwable throwable) {
                ErrorLogger.logError(throwable);
            }
        }
        return null;
    }
}
