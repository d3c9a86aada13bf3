/*
 * Lists a timeline user's images that are not yet marked favorite in an ExcludeImagesWidget. When
 * the exclude button hands back a selection, it marks those entries favorite, stores them and
 * re-syncs the user's volumes on an io thread, then closes the screen. The user, and the image id
 * to scroll to, come in through the extras that start writes and onCreate reads. The pending save
 * is kept in saving so that onDestroy can dispose of it if the screen goes away first.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.timeline.R;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.widget.ExcludeImagesWidget;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a user's timeline books, where the user picks photos to leave out. Excluding
 * marks them excluded (favorite) in the user's images, re-splits the volumes and closes the
 * screen; excluded photos are not listed. It opens scrolled to the photo with the given image id
 * (its url).
 */
public class ManagePhotosActivity extends BaseActivity {

    private TimelineUser timelineUser;
    private Disposable saving;

    /**
     * The extra keys here must match those read in onCreate; imageId may be null, and then the
     * list opens at its top.
     */
    public static void start(Context context, TimelineUser timelineUser, String imageId) {
        Intent intent = new Intent(context, ManagePhotosActivity.class);
        intent.putExtra("EXTRA_TIMELINE_USER", timelineUser);
        intent.putExtra("INTENT_EXTRA_IMAGE_ID", imageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_photos);
        // This must be non-null, since its id is read to load the images below and again by the
        // background save.
        timelineUser = (TimelineUser) getIntent().getSerializableExtra("EXTRA_TIMELINE_USER");

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.manage_photos));
        ToolbarButton excludeButton = toolbar.addButton(Gravity.RIGHT);

        ExcludeImagesWidget widget = new ExcludeImagesWidget(this);
        ((FrameLayout) findViewById(R.id.photosContainer)).addView(widget);

        // Entries already marked favorite are the excluded ones, so only the rest are offered; the
        // positions in shown are what the scroll loop below uses.
        List<ImageEntry> shown = new ArrayList<>();
        for (ImageEntry entry : new ImageRepository(timelineUser.id).getImages()) {
            if (!entry.favorite) {
                shown.add(entry);
            }
        }
        widget.setItems(shown);
        // exclude is passed as the handler for the toolbar's exclude button.
        widget.bind(excludeButton, R.string.exclude, this::exclude);

        String imageId = getIntent().getStringExtra("INTENT_EXTRA_IMAGE_ID");
        // Scrolls to the first shown entry whose image url equals the id; entries without an image
        // are skipped, and no match or a null id leaves the list where it starts.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).image != null && imageId != null && imageId.equals(shown.get(i).image.url)) {
                widget.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saving is null until exclude has run, so a screen closed without excluding has nothing
        // to dispose of.
        if (saving != null) {
            saving.dispose();
        }
    }

    private void exclude(List<ImageEntry> selected) {
        // Copies the list so the background action works on a fixed set even if the caller's list
        // changes later.
        final List<ImageEntry> excluded = new ArrayList<>(selected);
        // Setting favorite is what both stores the exclusion, through updateImages, and keeps
        // these entries out of the list the next time the screen opens.
        for (ImageEntry entry : excluded) {
            entry.favorite = true;
        }
        // Images are stored before the volumes are synced, so the sync sees the new favorites;
        // both steps run on an io thread, and finish or the error handler then runs on the main
        // thread.
        saving = Completable.fromAction(() -> {
            new ImageRepository(timelineUser.id).updateImages(excluded);
            new VolumeRepository(timelineUser.id).syncVolumes(timelineUser.productType());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finish, e -> {
                    // On failure the error is logged and a dialog is built with its message; the
                    // screen stays open.
                    ErrorLogger.logError(e);
                    new AlertDialogBuilder(this).setMessage(e.getMessage())
                            .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
                });
    }
}
