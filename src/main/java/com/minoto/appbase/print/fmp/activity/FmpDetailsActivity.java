/*
 * Shows the project's print pages one at a time in a pager and lets the user remove the page on
 * screen. The remove button opens a bottom sheet with one item, which calls the PageRemover made
 * in onCreate. PageRemover then calls back through PageHost to get the presenter's holder and
 * current page index from this activity. The PageHost method showPages is not declared here, so it
 * comes from PrintDetailsActivity.
 */
package com.minoto.appbase.print.fmp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.AssetPrintPagerAdapter;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.fmp.FmpPageScale;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.IASController;
import com.minoto.productbase.ui.BottomSheetHelper;
import com.minoto.productbase.ui.model.BottomSheetItem;

import java.util.ArrayList;

public class FmpDetailsActivity extends PrintDetailsActivity implements PageRemover.PageHost {

    private PageRemover pageRemover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. The click listener reads this field only when clicked, so
        // it is still fine if the button is bound during super.onCreate while the field is null.
        pageRemover = new PageRemover(this);
    }

    /**
     * bind remove button
     */
    @Override
    protected void bindHandleImageButton(TextView imageButton) {
        imageButton.setText(R.string.remove);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BottomSheetItem> items = new ArrayList<>();
                // This is the only sheet entry. Running it removes whichever page the presenter
                // reports as current when the item is tapped, not when the sheet was opened.
                items.add(new BottomSheetItem(StringResources.getString2(R.string.remove_photo), new IASController() {
                    private static final long serialVersionUID = -7150367600650874832L;

                    @Override
                    public void onExecute() {
                        pageRemover.removeCurrentPage();
                    }
                }));
                BottomSheetHelper.show(FmpDetailsActivity.this, items);
            }
        });
    }

    @Override
    protected PrintPagerAdapter createAdapter() {
        return new AssetPrintPagerAdapter(this, this, getProductType());
    }

    @Override
    protected double calcPageRatio(BasePage item) {
        // Uses the preview-fit scale, whereas the grid screen uses FmpPageScale.screenFitScale.
        return FmpPageScale.previewFitScale(item);
    }

    @Override
    public BasePrintProjectHolder getCurrentHolder() {
        // Both getters read the presenter live, so PageRemover always works on the current holder
        // and index.
        return presenter.getHolder();
    }

    @Override
    public int getSelectedPageIndex() {
        return presenter.getPageIndex();
    }
}
