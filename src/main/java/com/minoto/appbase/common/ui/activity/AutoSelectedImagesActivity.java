/*
 * Shows a set of automatically selected album images read-only and lets the user confirm them. The
 * set comes in under "selected_images" and goes to an AlbumSelectionPresenter through attach. The
 * presenter then calls back the AlbumSelectionView methods, and the action button calls confirm.
 * returnSelection logs an analytics event and returns the set with result code 1. The grid's
 * policy turns selection mode off. On window focus a one-time tip overlay is added over the decor
 * view beside the toolbar; it is remembered in preferences and removed by its button or by the
 * back key.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.album.AlbumSelectionPresenter;
import com.minoto.appbase.common.ui.broadcast.ASActivityFinishBroadcastReceiver;
import com.minoto.common.model.Prefs;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.ui.ASSelectPhotosRecyclerView;
import com.minoto.productbase.ui.TipsLinearLayout;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.LinkedHashSet;
import java.util.List;

public class AutoSelectedImagesActivity extends BaseActivity implements AlbumSelectionPresenter.AlbumSelectionView {

    ASSelectPhotosRecyclerView recyclerView;

    private ZnoToolbar toolbar;

    private AlbumSelectionPresenter presenter;

    private ToolbarButton actionButton;

    private ASActivityFinishBroadcastReceiver finishReceiver;

    private TipsLinearLayout tipsLayout;

    public static Intent createIntent(Context context, LinkedHashSet<AlbumImageVO> selectedImages) {
        Intent intent = new Intent(context, AutoSelectedImagesActivity.class);
        intent.putExtra("selected_images", selectedImages);
        return intent;
    }

    public static LinkedHashSet<AlbumImageVO> getSelectedImages(Intent intent) {
        return (LinkedHashSet<AlbumImageVO>) intent.getSerializableExtra("selected_images");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_photos);

        recyclerView = findViewById(R.id.select_photos_recycler_view);
        // Opaque light gray: the leading FF is full alpha.
        recyclerView.setBackgroundColor(0xFFF6F6F6);

        presenter = new AlbumSelectionPresenter();

        toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_down);
        // Goes through onBackPressed so the same back analytics event is logged as for the
        // hardware key.
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));

        actionButton = toolbar.addButton(Gravity.RIGHT);
        actionButton.setOnClickListener(view -> onActionClick(view));

        LinkedHashSet<AlbumImageVO> selectedImages = getSelectedImages(getIntent());
        // setActionText uses actionButton, so the button must exist before attach lets the
        // presenter call back.
        presenter.attach(this, selectedImages);
        finishReceiver = new ASActivityFinishBroadcastReceiver(this);
		finishReceiver.register();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onActionClick(View view) {
        presenter.confirm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {

        if (finishReceiver != null) {
            finishReceiver.unregister();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tip is shown, back only removes it and the screen stays. The next back press
        // takes the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && tipsLayout != null) {
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            viewGroup.removeView(tipsLayout);
            tipsLayout = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times. showTips returns at once after the first showing because
        // the preference is set then. By this point the toolbar has been laid out, so its screen
        // position and height are real.
        if (hasFocus) {
            showTips();
        }
    }

    public void showTips() {
        boolean showed = Prefs.LbbPrefs.isCancelAutoSelectTipShown(this);
        if (showed) {
            return;
        }
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // Kept in a field so the back key and the got-it button can both remove it and clear the
        // reference.
        tipsLayout = new TipsLinearLayout(this, R.layout.layout_cancel_auto_select_prompt);
        tipsLayout.setTipViewId(R.id.iv_cover);
        tipsLayout.setChildClickListener(R.id.tv_gotItBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decorView.removeView(tipsLayout);
                tipsLayout = null;
            }
        });
        // The highlight box is 87dp wide and as tall as the toolbar, with its top at the toolbar's
        // y on screen. For example, a toolbar at y = 72px and 168px tall gives a top margin of 72
        // and a height of 168.
        ViewGroup.MarginLayoutParams layoutParams = tipsLayout.getTipLayoutParams();
        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        layoutParams.width = DimensionUtils.dpToPx(this, 87);
        layoutParams.height = toolbar.getHeight();
        layoutParams.topMargin = location[1];
        decorView.addView(tipsLayout);
        // Marked shown as soon as it is added, so it never returns even if the screen closes
        // before it is dismissed.
        Prefs.LbbPrefs.setCancelAutoSelectTipShown(this, true);
    }

    @Override
    public void setToolbarTitle(String title) {
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void setSelectionMode(int spanCount, boolean dragSelectEnabled) {
        recyclerView.setSpanCount(spanCount);
        recyclerView.setDragSelectEnabled(dragSelectEnabled);

        // No selection listener is installed here, and this policy reports no selection mode and
        // no selected or disabled cells, so the grid is display-only.
        recyclerView.setSelectionPolicy(new ASSelectPhotosRecyclerView.SelectionPolicy() {
            @Override
            public boolean isSelectionMode() {
                return false;
            }

            @Override
            public boolean isSelected(int position) {
                return false;
            }

            @Override
            public boolean isDisabled(int position) {
                return false;
            }

            @Override
            public int getUseCount(int adapterPosition) {
                return 0;
            }
        });
    }

    @Override
    public void showImages(List<AlbumImageVO> images) {
        recyclerView.setAlbumImages(images, false, false);
    }

    @Override
    public void returnSelection(LinkedHashSet<AlbumImageVO> selectedImages) {
        // The timestamp is sent as a string of epoch milliseconds.
        Analytics.logEvent("auto_selected_create_project", System.currentTimeMillis() + "", Analytics.userId);
        final Intent intent = new Intent();
        intent.putExtra("selected_images", selectedImages);
        // Result code 1 rather than RESULT_OK (-1); the caller must check for 1.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super, which has already started closing the activity.
        Analytics.logEvent("auto_selected_back", System.currentTimeMillis() + "", Analytics.userId);
    }

    @Override
    public void setActionText(String txt) {
        // The presenter supplies the label, for example the text of the confirm action.
        actionButton.setText(txt);
    }
}
