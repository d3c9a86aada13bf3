/*
 * Options screen for a book's cover type, color and size, acting as the view that
 * BookOptionsPresenter drives. onCreate builds the presenter from the launching intent, loads the
 * options, then refreshes the option rows and the info bar. Tapping a row asks the presenter for a
 * list, which comes back through showCoverList, showColorList or showSizeList as a bottom sheet.
 * Choices in a sheet go to the presenter. Confirming a sheet refreshes the screen and sets result
 * 1061, while cancelling resets the holder. isResultOk lets the caller that used start detect a
 * confirmed change.
 */
package com.minoto.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minoto.book.R;
import com.minoto.book.model.BookOptions;
import com.minoto.book.widget.BookTextBottomSheet;
import com.minoto.common.ProductType;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.widget.BookColorBottomSheet;
import com.minoto.productbase.book.widget.BookOptionBottomSheet;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.List;

public class BookOptionActivity extends BaseActivity implements View.OnClickListener, BookOptionsPresenter.BookOptionsView {

    private ZnoLinearLayout previewLayout;

    protected ZnoLinearLayout coverLayout;
    protected ZnoLinearLayout colorLayout;
    protected ZnoLinearLayout sizeLayout;
    private ZnoTextView coverText;
    private ZnoTextView colorText;
    private ZnoTextView sizeText;
    private ScrollView scrollView;

    BookOptionsPresenter presenter;

    /**
     * The request code 1061 matches the result code that the sheet listeners set on confirm.
     * isResultOk requires both.
     */
    public static void start(Activity activity, ProductType type, long projectId) {
        ProductLaunchParams params = new ProductLaunchParams(type, projectId);
        Intent intent = params.createIntent(activity, BookOptionActivity.class);
        activity.startActivityForResult(intent, 1061);
    }

    @Override
    public void onBackPressed() {
        // The back action is tracked before super finishes the activity.
        presenter.trackBack();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_option);
        ZnoToolbar mToolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        setTitle(R.string.options);
        mToolbar.setHomeAsUpEnabled(true);
        // Views are bound before the presenter exists, because the view methods it calls write to
        // these fields.
        initViews();

        presenter = new BookOptionsPresenter(this, new ProjectRef<>(getIntent()));
        presenter.loadOptions();

        // The rows and the info bar are refreshed only after loadOptions has run.
        presenter.refreshPanels();
        presenter.refreshInfo();
    }

    private void initViews() {
        previewLayout = (ZnoLinearLayout) findViewById(R.id.previewLayout);
        scrollView = (ScrollView) findViewById(R.id.sv_optionsContainer);
        coverLayout = (ZnoLinearLayout) findViewById(R.id.ll_changeBookCover);
        coverLayout.setOnClickListener(this);
        coverText = (ZnoTextView) findViewById(R.id.tv_currentBookCover);

        colorLayout = (ZnoLinearLayout) findViewById(R.id.ll_changeBookColor);
        colorLayout.setOnClickListener(this);
        colorText = (ZnoTextView) findViewById(R.id.tv_currentBookColor);
        sizeLayout = (ZnoLinearLayout) findViewById(R.id.ll_changeBookSize);
        sizeLayout.setOnClickListener(this);
        sizeText = (ZnoTextView) findViewById(R.id.tv_currentBookSize);
    }

    @Override
    public void onClick(View v) {
        // The tapped row's id picks which list the presenter prepares. The presenter answers
        // through the matching show method.
        if (v.getId() == R.id.ll_changeBookCover) {
            presenter.refreshCoverList();
        } else if (v.getId() == R.id.ll_changeBookColor) {
            presenter.refreshColorList();
        } else if (v.getId() == R.id.ll_changeBookSize) {
            presenter.refreshSizeList();
        }
    }

    @Override
    public void showPriceInfo(CoverHost host) {
        // The previous preview is cleared so that each call leaves exactly one cover widget.
        previewLayout.removeAllViews();
        CoverWidgetBuilder coverZoomCreator = new CoverWidgetBuilder(host);
        previewLayout.addView(coverZoomCreator.createView());
    }

    @Override
    public void setPanelHeight(int pixelHeight) {
        // Only the height is changed, in pixels. The width and other layout params stay as they
        // are.
        ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
        params.height = pixelHeight;
        previewLayout.setLayoutParams(params);
    }

    @Override
    public void showCoverList(List<BookOptions> optionsList) {
        // Cover options reuse the size-style text sheet. Each option is turned into a size item,
        // and a tapped item is mapped back to its option with findCoverForSize. A null match is
        // ignored.
        final List<BookVariableBase> sizeItems = presenter.toSizeItems(optionsList);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookTextBottomSheet sheet = new BookTextBottomSheet(sizeItems);
        // The sheet's height is set to the current height of the options scroll view.
        sheet.setContentHeight(scrollView.getHeight());
        sheet.setListener(new SizeSheetListener() {
            @Override
            public void onSelect(BookVariableBase item) {
                final BookOptions options = presenter.findCoverForSize(item);
                if (options != null) {
                    presenter.onCoverSelected(options);
                }
            }
        });
        // The tag "change_cover" is how dismissCoverSheet finds this sheet again.
        ft.add(sheet, "change_cover").commit();
    }

    @Override
    public void showColorList(final List<TextValueItem> items) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookColorBottomSheet sheet = new BookColorBottomSheet(items);
        // Taps go straight to the presenter. Confirm and cancel are handled by the base
        // ColorSheetListener.
        sheet.setListener(new ColorSheetListener() {
            @Override
            public void onSelect(TextValueItem item) {
                presenter.onColorSelected(item);
            }
        });
        sheet.setContentHeight(scrollView.getHeight());
        ft.add(sheet, "change_color").commit();
    }

    @Override
    public void showSizeList(final List<BookVariableBase> items) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookTextBottomSheet sheet = new BookTextBottomSheet(items);
        sheet.setContentHeight(scrollView.getHeight());
        // Only onSelect is overridden. Confirm and cancel come from SizeSheetListener.
        sheet.setListener(new SizeSheetListener() {
            @Override
            public void onSelect(BookVariableBase item) {
                presenter.onSizeSelected(item);
            }
        });
        ft.add(sheet, "change_size").commit();
    }

    @Override
    public void showConfirmDialog(String title, String message, View.OnClickListener listener) {
        // The positive button runs the caller's listener. The negative button restores the cover
        // sheet's earlier selection. Touching outside does not cancel.
        new AlertDialogs.AlertDialogBuilder(BookOptionActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, v -> dismissCoverSheet(v))
                .setCanceledOnTouchOutside(false)
                .create();
    }

    private void dismissCoverSheet(View v) {
        // Looks up the sheet that showCoverList added under the "change_cover" tag.
        BookTextBottomSheet fragment = (BookTextBottomSheet) getSupportFragmentManager().findFragmentByTag("change_cover");
        fragment.restoreSelection();
    }

    @Override
    public void setCoverSelection(String text, boolean enabled) {
        // Gift packs never show the cover row, whatever the enabled flag says.
        if (ProductType.PB_LF_GIFT_PACK == presenter.getHolder().productType) {
            coverLayout.setVisibility(View.GONE);
            return;
        }

        if (enabled) {
            coverLayout.setVisibility(View.VISIBLE);
            coverText.setText(text);
        } else {
            coverLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setColorSelection(String text, boolean enabled) {
        // Unlike the cover and size rows, this row has no gift-pack check. Only the enabled flag
        // decides.
        if (enabled) {
            colorLayout.setVisibility(View.VISIBLE);
            colorText.setText(text);
        } else {
            colorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSizeSelection(String text, boolean enabled) {
        // Gift packs never show the size row either.
        if (ProductType.PB_LF_GIFT_PACK == presenter.getHolder().productType) {
            sizeLayout.setVisibility(View.GONE);
            return;
        }

        if (enabled) {
            sizeLayout.setVisibility(View.VISIBLE);
            sizeText.setText(text);
        } else {
            sizeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showInfoBar(ProjectInfoRender.ProjectInfoSource info) {
        ProjectInfoRender infoRender = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        // The info bar gets the project info together with a price model built fresh by the
        // presenter.
        infoRender.setInfo(info, presenter.createPriceModel());
    }

    /**
     * Shared by the cover and size sheets. Confirm refreshes the screen and sets result 1061 so
     * the caller resets its holder. Cancel resets the holder, dropping unconfirmed choices. The
     * empty onSelect is overridden where the sheet is created.
     */
    class SizeSheetListener implements BookOptionBottomSheet.SelectionListener<BookVariableBase> {
        @Override
        public void onConfirm() {
            presenter.refreshAfterChange();
            presenter.refreshInfo();
            setResult(1061);
        }

        @Override
        public void onCancel() {
            presenter.resetHolder();
        }

        @Override
        public void onSelect(BookVariableBase item) {
        }
    }

    /**
     * Same confirm and cancel behaviour as SizeSheetListener, typed for the color sheet's
     * TextValueItem entries.
     */
    class ColorSheetListener implements BookOptionBottomSheet.SelectionListener<TextValueItem> {
        @Override
        public void onConfirm() {
            presenter.refreshAfterChange();
            presenter.refreshInfo();
            setResult(1061);
        }

        @Override
        public void onCancel() {
            presenter.resetHolder();
        }

        @Override
        public void onSelect(TextValueItem item) {
        }
    }

    public static boolean isResultOk(int requestCode, int resultCode) {
        // Both codes must equal 1061. That means the options screen was started through start and
        // at least one sheet was confirmed.
        return 1061 == requestCode && 1061 == resultCode;
    }
}
