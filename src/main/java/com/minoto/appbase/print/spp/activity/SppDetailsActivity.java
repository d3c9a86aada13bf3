/*
 * Detail screen for this product type that shows pages one at a time, sizes them to fit the screen
 * and turns the image button into a remove action. Tapping the button opens a bottom sheet with a
 * single remove-photo entry. Choosing that entry makes the PageRemover delete the page at the
 * presenter's current index from the presenter's holder, with this activity acting as the
 * remover's host.
 */
package com.minoto.appbase.print.spp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.spp.PageScales;
import com.minoto.appbase.print.spp.SppPagerAdapter;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.IASController;
import com.minoto.productbase.ui.BottomSheetHelper;
import com.minoto.productbase.ui.model.BottomSheetItem;

import java.util.ArrayList;

public class SppDetailsActivity extends PrintDetailsActivity implements PageRemover.PageRemoveHost {

    private PageRemover mRemover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemover = new PageRemover(this);
    }

    @Override
    protected void bindHandleImageButton(TextView v) {
        v.setText(R.string.remove);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<BottomSheetItem> item = new ArrayList<BottomSheetItem>();
                item.add(new BottomSheetItem(StringResources.getString(R.string.remove_photo), new IASController() {
                    private static final long serialVersionUID = -5116296793468627511L;

                    @Override
                    public void onExecute() {
                        mRemover.removeSelectedPage();
                    }
                }));
                // The sheet lists only one item, and the remover runs only if the user picks it.
                BottomSheetHelper.show(SppDetailsActivity.this, item);
            }
        });
    }

    @Override
    protected PrintPagerAdapter createAdapter() {
        return new SppPagerAdapter(this, this);
    }

    @Override
    protected double calcPageRatio(BasePage page) {
        return PageScales.fitScreenScale(page);
    }

    @Override
    public BasePrintProjectHolder getCurrentHolder() {
        // Read from the presenter on every call rather than cached, so a removal uses the holder
        // current at tap time.
        return presenter.getHolder();
    }

    @Override
    public int getSelectedIndex() {
        // The page index the presenter is on; the remover deletes the page at this index.
        return presenter.getPageIndex();
    }
}
