/*
 * Lets the user review a set of already selected album images on a grid and change it before
 * sending it back. The launching intent carries a LinkedHashSet under "selected_images", which
 * onCreate hands to a SelectionPresenter. The presenter then drives this activity through the
 * SelectionView methods: title, grid mode, images, action text and item refreshes. Taps, drags and
 * both toolbar buttons go to the presenter, and the grid asks it whether each position is
 * selected. returnSelection sends the set back under the same key with result code 1 and finishes.
 * A finish broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.album.SelectionPresenter;
import com.minoto.appbase.common.ui.broadcast.ASActivityFinishBroadcastReceiver;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.ui.ASSelectPhotosRecyclerView;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.LinkedHashSet;
import java.util.List;

public class ASSelectedPhotosActivity extends BaseActivity implements SelectionPresenter.SelectionView {

    ASSelectPhotosRecyclerView recyclerView;

    private ZnoToolbar toolbar;

    private SelectionPresenter presenter;

    private ToolbarButton actionButton;
    private ASActivityFinishBroadcastReceiver finishReceiver;

    /**
     * The same key is read by getSelectedImages and written by returnSelection. A LinkedHashSet
     * keeps the images in the order they were selected.
     */
    public static Intent createIntent(Context context, LinkedHashSet<AlbumImageVO> selectedImages) {
        Intent intent = new Intent(context, ASSelectedPhotosActivity.class);
        intent.putExtra("selected_images", selectedImages);
        return intent;
    }

    public static LinkedHashSet<AlbumImageVO> getSelectedImages(Intent intent) {
        // Unchecked cast. This returns null when the intent has no such extra.
        return (LinkedHashSet<AlbumImageVO>) intent.getSerializableExtra("selected_images");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_photos);

        recyclerView = findViewById(R.id.select_photos_recycler_view);

        presenter = new SelectionPresenter();

        toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_down);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The down arrow does not simply close the screen. It asks the presenter to
                // publish the current selection.
                presenter.publishSelection();
            }
        });

        actionButton = toolbar.addButton(Gravity.RIGHT);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects or clears everything through the presenter. The button's label comes
                // from setActionText.
                presenter.toggleAll();
            }
        });

        LinkedHashSet<AlbumImageVO> selectedImages = (LinkedHashSet<AlbumImageVO>) getIntent().getSerializableExtra("selected_images");
        // The presenter's callbacks use actionButton and recyclerView, so both are set up before
        // attach.
        presenter.attach(this, selectedImages);

        finishReceiver = new ASActivityFinishBroadcastReceiver(this);
        finishReceiver.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the screen slides in upward; the transition set in onPause makes it slide down
        // when it leaves.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {
        // Guards against a receiver that was never created.
        if (finishReceiver != null) {
            finishReceiver.unregister();
        }

        super.onDestroy();
    }

    @Override
    public void setToolbarTitle(String title) {
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void setSelectionMode(int spanCount, boolean dragSelectEnabled) {
        // Every call installs a fresh listener and policy along with the span count and drag mode.
        recyclerView.setSpanCount(spanCount);
        recyclerView.setDragSelectEnabled(dragSelectEnabled);

        // Only item clicks and drag start and move reach the presenter. Group selection and load
        // more are ignored.
        recyclerView.setSelectionListener(new ASSelectPhotosRecyclerView.SelectionListener() {
            @Override
            public void onGroupSelected(int startIndex, int endIndex, boolean select) {
            }

            @Override
            public void onItemClick(int position) {
                presenter.toggleItem(position);
            }

            @Override
            public void onDragStart(int position) {
                presenter.beginDrag(position);
            }

            @Override
            public void onDragMove(int position) {
                presenter.dragTo(position);
            }

            @Override
            public void onLoadMore() {
            }
        });

        recyclerView.setSelectionPolicy(new ASSelectPhotosRecyclerView.SelectionPolicy() {
            @Override
            public boolean isSelectionMode() {
                return true;
            }

            @Override
            public boolean isSelected(int position) {
                // The grid asks the presenter about each position it draws, so what is shown
                // always follows the presenter's state.
                return presenter.refreshSelection(position);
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
        final Intent intent = new Intent();
        intent.putExtra("selected_images", selectedImages);
        // The result code is 1, not RESULT_OK (which is -1), so callers must test for 1 to read
        // the set.
        setResult(1, intent);
        finish();
    }

    @Override
    public void refreshItem(int position) {
        // Refreshes one cell after the presenter changes its state. refreshAll below redraws the
        // group states.
        recyclerView.toggleItem(position);
    }

    @Override
    public void refreshAll() {
        recyclerView.refreshGroupStates();
    }

    @Override
    public void setActionText(String txt) {
        // The label is set with a size of 24.
        actionButton.setTextSize(txt, 24);
    }
}
