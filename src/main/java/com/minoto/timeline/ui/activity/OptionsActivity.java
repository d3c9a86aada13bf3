/*
 * Shows the book options for one timeline volume: four switches for date, location, caption and
 * likes, plus a sample page whose labels and tips follow them. On every resume the volume is
 * uploaded off the main thread through VolumeRepository. Once that upload completes, the emitted
 * project id is bound into BookOptionsPresenter. Switch changes and the toolbar Cancel and Done
 * buttons go to the presenter. The presenter calls back through the BookOptionsView methods here
 * to set switch states, redraw the sample and close the screen. The presenter is built in onCreate
 * and unsubscribed in onDestroy.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.timeline.R;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.model.Options;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.presenter.BookOptionsPresenter;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASTipView;
import com.minoto.uilib.widget.OptionSwitchView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OptionsActivity<T extends BaseBookHolder> extends BaseActivity implements BookOptionsPresenter.BookOptionsView {

    ProjectInfoRender projectInfoRender;

    /**
     * Views of the sample page; their visibility mirrors the current option set pushed by
     * showOption.
     */
    View sampleLeftView;
    View previewContainer;
    View whiteContainer;
    TextView dateAndLocationText;
    View likesContainer;


    /**
     * Tip labels anchored to the sample views in onCreate; each is shown or hidden together with
     * the view it points at.
     */
    ASTipView dateAndLocationTip;
    ASTipView captionTip;
    ASTipView likesTip;
    View captionView;

    /**
     * Switches whose changes are forwarded to the presenter; the presenter sets their state back
     * through the setXChecked methods.
     */
    OptionSwitchView dateSwitch;
    OptionSwitchView locationSwitch;
    OptionSwitchView captionSwitch;
    OptionSwitchView likesSwitch;

    /**
     * Volume to upload, read from the intent; -1 if the extra is missing.
     */
    private int volumeId;

    private TimelineUser timelineUser;
    /**
     * Id emitted by the volume upload; reset to -1 at each resume, so an upload that emits nothing
     * binds the presenter with -1.
     */
    private long projectId;
    private ProductType productType;

    private BookOptionsPresenter presenter;

    /**
     * Held so onPause can cancel an upload still in flight.
     */
    private Disposable uploadDisposable;

    /**
     * The extra keys must match the ones read in onCreate, and the user must be non-null because
     * onCreate reads its product type without a check.
     */
    public static void start(Context context, TimelineUser timelineUser, int volumeId) {
        Intent intent = new Intent(context, OptionsActivity.class);
        intent.putExtra("INTENT_EXTRA_VOLUME_ID", volumeId);
        intent.putExtra("EXTRA_TIMELINE_USER", timelineUser);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line_book_options);

        projectInfoRender = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        sampleLeftView = findViewById(R.id.iv_timeline_options_sample_left);
        previewContainer = findViewById(R.id.layout_preview_container);
        whiteContainer = findViewById(R.id.layout_white_container);
        dateAndLocationText = (TextView) findViewById(R.id.option_date_and_location_text);
        likesContainer = findViewById(R.id.option_likes_container);
        dateAndLocationTip = (ASTipView) findViewById(R.id.option_date_and_location_tip);
        captionTip = (ASTipView) findViewById(R.id.option_caption_tip);
        likesTip = (ASTipView) findViewById(R.id.option_likes_tip);
        captionView = findViewById(R.id.option_caption);
        dateSwitch = (OptionSwitchView) findViewById(R.id.time_line_book_option_switch_date);
        locationSwitch = (OptionSwitchView) findViewById(R.id.time_line_book_option_switch_location);
        captionSwitch = (OptionSwitchView) findViewById(R.id.time_line_book_option_switch_caption);
        likesSwitch = (OptionSwitchView) findViewById(R.id.time_line_book_option_switch_likes);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setHomeAsUpEnabled(false);
        toolbar.setTitle(R.string.options);


        // Neither button closes the screen itself; Done ends the activity only when the presenter
        // calls onSaveFinished back.
        toolbar.addButton(Gravity.LEFT)
                .setTextResource(R.string.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.finishEditing();
                    }
                });
        toolbar.addButton(Gravity.RIGHT)
                .setTextResource(R.string.done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.saveOption();
                    }
                });

        // Each switch forwards its new state to the matching presenter setter; the presenter is
        // created at the end of onCreate and bound to a project only after the upload in onResume
        // completes.
        dateSwitch.setOnOptionChangedListener(new OptionSwitchView.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(boolean checked) {
                presenter.setDate(checked);
            }
        });

        locationSwitch.setOnOptionChangedListener(new OptionSwitchView.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(boolean checked) {
                presenter.setLocation(checked);
            }
        });

        captionSwitch.setOnOptionChangedListener(new OptionSwitchView.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(boolean checked) {
                presenter.setCaption(checked);
            }
        });

        likesSwitch.setOnOptionChangedListener(new OptionSwitchView.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(boolean checked) {
                presenter.setLikes(checked);
            }
        });

        // Sizes the white and preview containers from the sample view's laid-out height, so both
        // follow it on every layout change. For a sample 400 px tall, the white container becomes
        // 400 px plus 120 dp in pixels, and the preview container that height plus a further 130
        // dp.
        sampleLeftView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.LayoutParams layoutParams = whiteContainer.getLayoutParams();
                layoutParams.height = bottom - top + DimensionUtils.dpToPx(OptionsActivity.this, 120.0F);
                whiteContainer.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
                params.height = layoutParams.height + DimensionUtils.dpToPx(OptionsActivity.this, 130.0F);
                previewContainer.setLayoutParams(params);
            }
        });

        // Each tip is attached to the view it labels; showOption later toggles them in pairs.
        dateAndLocationTip.attachTo(dateAndLocationText);
        captionTip.attachTo(captionView);
        likesTip.attachTo(likesContainer);

        // The user extra is dereferenced on the next lines, so start() has to supply it.
        volumeId = getIntent().getIntExtra("INTENT_EXTRA_VOLUME_ID", -1);
        timelineUser = (TimelineUser) getIntent().getSerializableExtra("EXTRA_TIMELINE_USER");
        productType = timelineUser.productType();

        presenter = new BookOptionsPresenter<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The upload runs on an io thread and reports on the main thread; the loading indicator
        // shown here is hidden by onComplete, onError or onPause.
        AppNavigator.getInstance().getUiHelper().showLoading();
        projectId = -1;
        uploadDisposable = new VolumeRepository(timelineUser.id).uploadVolume(timelineUser, volumeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<Long>() {
                    @Override
                    public void onNext(Long id) {
                        // If several ids are emitted, the last one is the one bound on completion.
                        setProjectId(id);
                    }

                    public void setProjectId(Long id) {
                        projectId = id;
                    }

                    @Override
                    public void onComplete() {
                        // Binding happens only once the stream ends, so the presenter receives the
                        // final id.
                        ProjectRef projectRef = new ProjectRef<>(productType, projectId);
                        presenter.bind(OptionsActivity.this, timelineUser, projectRef);
                        AppNavigator.getInstance().getUiHelper().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                        new AlertDialogs.AlertDialogBuilder(OptionsActivity.this).setMessage(e.getMessage())
                                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
                        AppNavigator.getInstance().getUiHelper().hideLoading();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing a live upload stops its callbacks, so the indicator they would have hidden is
        // hidden here; a new upload starts on the next resume.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            AppNavigator.getInstance().getUiHelper().hideLoading();
        }
    }

    @Override
    public void onSaveFinished() {
        finish();
    }

    @Override
    public void showOption(Options.Option option) {
        dateAndLocationText.setVisibility(option.date || option.location ? View.VISIBLE : View.GONE);
        String DateText = "";
        String DateTipText = "";

        // Picks the tip label and sample text for the three combinations that show something; with
        // neither date nor location, both strings stay empty and the branch below hides the row
        // and its tip.
        if (option.date && !option.location) {
            DateTipText = "Date";
            DateText = "Aug 10th 2018";
        } else if (!option.date && option.location) {
            DateTipText = "Location";
            DateText = "California";
        } else if (option.date && option.location) {
            DateTipText = "Date & Location";
            DateText = "Aug 10th 2018 | California";
        }

        if (!option.date && !option.location) {
            dateAndLocationText.setVisibility(View.GONE);
            dateAndLocationTip.setVisibility(View.GONE);
        } else {
            dateAndLocationText.setVisibility(View.VISIBLE);
            dateAndLocationText.setText(DateText);
            dateAndLocationTip.setVisibility(View.VISIBLE);
            dateAndLocationTip.setText(DateTipText);
        }

        // Likes and caption each show or hide their view together with its tip.
        likesContainer.setVisibility(option.likes ? View.VISIBLE : View.GONE);
        likesTip.setVisibility(option.likes ? View.VISIBLE : View.GONE);
        captionView.setVisibility(option.caption ? View.VISIBLE : View.GONE);
        captionTip.setVisibility(option.caption ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource info) {
        projectInfoRender.setInfo(info);
        projectInfoRender.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProjectInfo() {
        projectInfoRender.setVisibility(View.GONE);
    }

    /**
     * Called by the presenter to put its stored option into the switch.
     */
    @Override
    public void setDateChecked(boolean isChecked) {
        dateSwitch.setChecked(isChecked);
    }

    @Override
    public void setLocationChecked(boolean isChecked) {
        locationSwitch.setChecked(isChecked);
    }

    @Override
    public void setCaptionChecked(boolean isChecked) {
        captionSwitch.setChecked(isChecked);
    }

    @Override
    public void setLikesChecked(boolean isChecked) {
        likesSwitch.setChecked(isChecked);
    }

    @Override
    public void showError(String message) {
        new AlertDialogs.AlertDialogBuilder(OptionsActivity.this).setMessage(message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's subscriptions; the upload itself is disposed in onPause.
        presenter.unsubscribe();
    }
}
