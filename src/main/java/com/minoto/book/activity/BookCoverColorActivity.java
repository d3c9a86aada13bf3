/*
 * Shows a screen for picking a book cover color. A CoverPresenter built from the launch intent
 * fills a live cover preview and a color picker through the CoverView callbacks, and each picked
 * color is handed back to the presenter. Confirm saves the presenter's holder and returns result
 * code 1061, while cancel clears the presenter state and finishes without setting a result.
 * Callers launch it with start and test the outcome with isExpectedResult.
 */
package com.minoto.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.book.R;
import com.minoto.common.ProductType;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.widget.CoverColorPicker;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.List;

public class BookCoverColorActivity extends BaseActivity
        implements View.OnClickListener, CoverPresenter.CoverView {
    private ZnoLinearLayout previewLayout;
    private CoverColorPicker colorPicker;
    private ZnoTextView confirmButton;
    private ZnoTextView cancelButton;
    private ZnoTextView colorLabel;

    private CoverPresenter presenter;

    /**
     * Launches with request code 1061; ProductLaunchParams packs the product type and aimId into
     * the intent that ProjectRef reads back in onCreate.
     */
    public static void start(Activity ctx, ProductType productType, long aimId) {
        Intent intent = new ProductLaunchParams(productType, aimId)
                .createIntent(ctx, BookCoverColorActivity.class);
        ctx.startActivityForResult(intent, 1061);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cover_color);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setHomeAsUpEnabled(false);
        // Calls the resource-id setTitle of Activity for the window title; the String overload
        // below writes to colorLabel instead.
        setTitle(R.string.cover_color);

        // Views are bound before the presenter exists because the refresh calls that follow can
        // report back through the CoverView methods, which use these fields.
        initViews();

        presenter = new CoverPresenter(this, new ProjectRef<>(getIntent()));
        presenter.refreshCoverView();
        presenter.refreshCoverList();
        presenter.applySelectedCover();
    }

    private void initViews() {
        previewLayout = (ZnoLinearLayout) findViewById(R.id.previewLayout);
        colorPicker = (CoverColorPicker) findViewById(R.id.colorPicker);
        colorLabel = (ZnoTextView) findViewById(R.id.tv_coverColor);

        confirmButton = (ZnoTextView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = (ZnoTextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only confirm and cancel register this listener, so the else branch handles cancel.
        if (view.getId() == R.id.btn_confirm) {
            presenter.saveHolder();
            // Matches the request code, so isExpectedResult can check both codes against 1061.
            setResult(1061);
            finish();
        } else {
            // Without setResult the caller receives the default cancelled result, so
            // isExpectedResult returns false.
            presenter.clearState();
            finish();
        }
    }

    @Override
    public void showCoverDetails(CoverHost coverHost) {
        // Clears the previous preview so that only one cover widget is shown at a time.
        previewLayout.removeAllViews();
        CoverWidgetBuilder builder = new CoverWidgetBuilder(coverHost);
        previewLayout.addView(builder.createView());
    }

    @Override
    public void setCoverWidth(int w) {
        ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
        params.height = w;
        previewLayout.setLayoutParams(params);
    }

    @Override
    public void showCovers(List<TextValueItem> covers) {
        // The listener is attached before the colors are set, and it forwards each picked value to
        // the presenter.
        colorPicker.setListener(new CoverColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(BookVariableBase v) {
                presenter.onCoverSelected(v);
            }
        });
        colorPicker.setColors(covers);
    }

    @Override
    public void setTitle(String title) {
        colorLabel.setText(title);
    }

    /**
     * True only when both codes are 1061, meaning the screen was opened through start and closed
     * with confirm.
     */
    public static boolean isExpectedResult(int requestCode, int resultCode) {
        return 1061 == requestCode
                && 1061 == resultCode;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
