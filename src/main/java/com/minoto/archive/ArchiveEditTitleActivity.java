/*
 * Edits a project's title and subtitle and returns them to the caller as an EditTitleResult. The
 * caller builds the launch intent with createIntent. A missing or empty label hides that input
 * row. Each visible row gets a length watcher that shows a centered toast past 22 characters for
 * the title or 30 for the subtitle, but typing is not blocked. On Done both texts are cut to those
 * same limits, the title is also stored in ArchiveTitleStore under the product type, and the
 * result goes back with code 273. Cancel returns 566 with no data, and the caller reads the result
 * with parseTitleResult.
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

import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.model.InputKeyListener;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.ToastBuilder;

public class ArchiveEditTitleActivity <T extends BaseBookHolder> extends BaseActivity {

    /**
     * The title and subtitle watchers both write and cancel the activity's single errorToast
     * field, so one field's watcher can cancel a toast raised by the other.
     */
    class TitleLengthWatcher implements TextWatcher {
        private int maxLength;

        public TitleLengthWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With maxLength 22, typing a 23rd character shows a toast, and each further character
            // past the limit replaces the field with a new builder. Deleting back down to 22
            // cancels only the most recent toast.
            if (s.length() > maxLength) {
                // errorToast keeps the most recent toast so the else branch can cancel it.
                errorToast = new ToastBuilder(ArchiveEditTitleActivity.this);
                errorToast.setGravity(Gravity.CENTER,0,0)
                        .showText(String.format(StringResources.getString2(R.string.book_spine_edit_error_message), maxLength));
            } else {
                if (errorToast != null) {
                    errorToast.cancel();
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private EditText titleInput;
    private EditText subtitleInput;
    private ToolbarButton doneButton;

    protected ProjectRef<T> editor;
    private ProductType productType;
    private ToastBuilder errorToast;      //The error message toast;

    /**
     * The two labels also act as visibility switches: passing null or an empty string hides that
     * field's row.
     */
    public static Intent createIntent(Context context, ProductType productType, long projectId, String titleLabel, String subtitleLabel) {
        Intent intent = new ProductLaunchParams(productType, projectId).createIntent(context, ArchiveEditTitleActivity.class);
        intent.putExtra("INTENT_EXTRA_LABEL_TITLE", titleLabel);
        intent.putExtra("INTENT_EXTRA_LABEL_SUBTITLE", subtitleLabel);
        return intent;
    }

    /**
     * Returns null unless the request code is 357, the result code is 273 and the intent is
     * non-null. The caller must start this activity with request code 357, because createIntent
     * does not set it. The Cancel code 566 always gives null.
     */
    public static EditTitleResult parseTitleResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 357
                && resultCode == 273
                && result != null) {
            return (EditTitleResult) result.getSerializableExtra("INTENT_EXTRA_VALUES");
        } else {
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_edit_title);

        // The local variable and the field hold the same reference. The product type and the
        // project both come from the launching intent.
        ProjectRef<T> editor = new ProjectRef<>(getIntent());
        this.editor = editor;
        this.productType=editor.getProductType();
        final T project = this.editor.getProject();

        // init tool bar
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setHomeAsUpEnabled(false);

        toolbar.addButton(Gravity.LEFT)
                .setTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 566 marks a cancel, which parseTitleResult turns into null.
                setResult(566);
                finish();
            }
        });


        doneButton=toolbar.addButton(Gravity.RIGHT);

        doneButton
                .setTextResource(R.string.done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the title is written to ArchiveTitleStore. The subtitle is returned
                        // to the caller but not stored here.
                        String title = getTitleText();
                        ArchiveTitleStore.saveArchiveTitle(productType,title);
                        String subtitle = getSubtitleText();
                        Intent intent = new Intent();
                        EditTitleResult result = new EditTitleResult();
                        result.title = title;
                        result.subtitle = subtitle;
                        intent.putExtra("INTENT_EXTRA_VALUES", result);
                        setResult(273, intent);
                        finish();
                    }
                });



        // init view
        String labelTitle = getIntent().getStringExtra("INTENT_EXTRA_LABEL_TITLE");
        View titleContainer = findViewById(R.id.title_container);
        titleInput = (EditText) findViewById(R.id.etTitleInput);
        // The watcher and key listener are attached only when the row is shown. A hidden field
        // still receives the project's name below, and Done still returns its truncated text.
        if (!TextUtils.isEmpty(labelTitle)) {
            ZnoTextView labelTitleView = (ZnoTextView) findViewById(R.id.tvTitleLabel);
            labelTitleView.setText(labelTitle);

            //Set the title char limit & input type
            titleInput.addTextChangedListener(new TitleLengthWatcher(22));
            titleInput.setKeyListener(new InputKeyListener());

            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        //init bottom
        String labelBottom = getIntent().getStringExtra("INTENT_EXTRA_LABEL_SUBTITLE");
        View subtitleContainer = findViewById(R.id.subtitle_container);
        subtitleInput = (EditText) findViewById(R.id.etSubtitleInput);
        if (!TextUtils.isEmpty(labelBottom)) {
            //Set the bottom char limit & input type
            subtitleInput.addTextChangedListener(new TitleLengthWatcher(30));
            subtitleInput.setKeyListener(new InputKeyListener());
            ZnoTextView labelBottomView = (ZnoTextView) findViewById(R.id.tvSubtitleLabel);
            labelBottomView.setText(labelBottom);
            subtitleContainer.setVisibility(View.VISIBLE);
        } else {
            subtitleContainer.setVisibility(View.GONE);
        }

        // When the project is null, both fields stay empty and Done returns two empty strings.
        if (project != null) {
            titleInput.setText(project.project().name);
            // Puts the cursor after the prefilled text so typing appends to it.
            titleInput.setSelection(titleInput.getText().length());
            subtitleInput.setText(project.project().subname);
            subtitleInput.setSelection(subtitleInput.getText().length());
        }
        View topDivider = findViewById(R.id.divider_horizontal);
        // The divider between the rows is shown only when both rows are visible.
        if (!TextUtils.isEmpty(labelTitle) && !TextUtils.isEmpty(labelBottom)) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates by character count to match the watcher's limit. For example, a 25-character title
     * returns its first 22 characters, and an empty field returns an empty string.
     */
    private String getTitleText() {
        String result = titleInput.getText().toString();
        if(result.length()>22)
        {
            return result.substring(0,22 );
        }
        return result;
    }

    private String getSubtitleText() {
        String result =subtitleInput.getText().toString();
        if(result.length()>30)
        {
            return result.substring(0,30 );
        }
        return result;
    }
}
