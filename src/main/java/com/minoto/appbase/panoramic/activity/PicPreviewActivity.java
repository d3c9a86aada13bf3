/*
 * Shows the first page's photo full screen with touch turned off. The orientation is locked to
 * match the page: portrait pages get a fixed height and landscape pages a fixed width, each 85% of
 * the screen's longer side. A cart tip appears only for projects in the cart. The close button and
 * Back both just finish.
 */
package com.minoto.appbase.panoramic.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.appbase.R;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.panoramic.widget.PicDisplayRender;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;

public class PicPreviewActivity extends BaseActivity {

    private PicProjectHolder projectHolder;

    private PicDisplayRender displayRender;

    private ProjectRef<PicProjectHolder> intentParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        setContentView(R.layout.activity_panoramic_preview);

        intentParams = new ProjectRef<>(getIntent());

        displayRender = (PicDisplayRender) findViewById(R.id.panoramicView);
        displayRender.setTouchEnabled(false);
        // The holder must be set before getFirstPage is called below.
        projectHolder = intentParams.getProject();

        // Taking the larger of the two dimensions gives the same size whatever the current
        // orientation. Example: a 1080x1920 screen gives floor(1920 × 0.85) = 1632 pixels.
        int screenSize[] = DeviceUtils.getScreenSize(this);
        ViewGroup.LayoutParams lp = displayRender.getLayoutParams();
        if (getFirstPage().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            lp.height = (int) Math.floor(Math.max(screenSize[0], screenSize[1]) * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            lp.width = (int) Math.floor(Math.max(screenSize[0], screenSize[1]) * 0.85);
        }

        displayRender.setLayoutParams(lp);
        displayRender.loadPhoto(getFirstPage(), getFirstElement());

        findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener());

        // The cart tip is shown only for projects in the cart.
        if (intentParams.isInCart()) {
            findViewById(R.id.cart_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cart_tip).setVisibility(View.GONE);
        }

        displayRender.setLoadingView(findViewById(R.id.loading));
    }

    @Override public void onBackPressed() {
        // Back behaves exactly like the close button.
        new CloseClickListener().onClick(null);
    }

    private PhotoElement getFirstElement() {
        // Assumes a first page whose first element is a PhotoElement; otherwise the get or the
        // cast throws.
        return (PhotoElement) ((Project) projectHolder.project()).pages.get(0).elements.get(0);
    }

    private Page getFirstPage() {
        return ((Project) projectHolder.project()).pages.get(0);
    }

    private class CloseClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

}
