package com.minoto.timeline.ui.presenter;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.timeline.model.Options;
import com.minoto.timeline.model.OptionsRepository;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.OptionsStore;
import com.minoto.timeline.model.albums.VolumeRepository;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The options screen of a user's timeline books: the date, location, caption and likes flags of
 * the product, edited on a copy and stored on save. A save also marks every volume of the user for
 * a rebuild, so the books print the new options.
 */
public class BookOptionsPresenter<T extends BaseBookHolder> {

    public interface BookOptionsView {
        void onSaveFinished();

        void showOption(Options.Option option);

        void showProjectInfo(ProjectInfoRender.ProjectInfoSource info);

        void hideProjectInfo();

        void setDateChecked(boolean isChecked);

        void setLocationChecked(boolean isChecked);

        void setCaptionChecked(boolean isChecked);

        void setLikesChecked(boolean isChecked);

        void showError(String message);
    }

    private BookOptionsView view;
    private TimelineUser timelineUser;
    private Options.Option option;
    private Disposable saving;

    /**
     * Shows the product's options and, when the volume has a project, its title and price.
     */
    public void bind(BookOptionsView view, TimelineUser timelineUser, ProjectRef<T> projectRef) {
        this.view = view;
        this.timelineUser = timelineUser;
        Options.Option stored = OptionsRepository.getOption(timelineUser.productType().getServiceId());
        option = new Options.Option(stored.productId);
        option.date = stored.date;
        option.location = stored.location;
        option.caption = stored.caption;
        option.likes = stored.likes;

        view.setDateChecked(option.date);
        view.setLocationChecked(option.location);
        view.setCaptionChecked(option.caption);
        view.setLikesChecked(option.likes);
        view.showOption(option);

        final T holder = projectRef.getId() == -1 ? null : projectRef.getProject();
        if (holder == null) {
            view.hideProjectInfo();
            return;
        }
        view.showProjectInfo(new ProjectInfoRender.JsonProjectInfoSource() {
            @Override
            public String getTitle() {
                return holder.project().name;
            }

            @Override
            public String getSubtitle() {
                return holder.project().subname;
            }

            @Override
            public String getJson() {
                return holder.skuJson();
            }
        });
    }

    public void setDate(boolean checked) {
        option.date = checked;
        view.showOption(option);
    }

    public void setLocation(boolean checked) {
        option.location = checked;
        view.showOption(option);
    }

    public void setCaption(boolean checked) {
        option.caption = checked;
        view.showOption(option);
    }

    public void setLikes(boolean checked) {
        option.likes = checked;
        view.showOption(option);
    }

    /**
     * Leaves without storing the changes.
     */
    public void finishEditing() {
        view.onSaveFinished();
    }

    /**
     * Stores the options and marks the user's volumes for a rebuild, off the main thread.
     */
    public void saveOption() {
        final Options.Option saved = option;
        saving = Completable.fromAction(() -> {
            new OptionsStore().updateOption(saved);
            new VolumeRepository(timelineUser.id).syncVolumesForced(timelineUser.productType(), true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> view.onSaveFinished(), e -> {
                    ErrorLogger.logError(e);
                    view.showError(e.getMessage());
                });
    }

    public void unsubscribe() {
        if (saving != null) {
            saving.dispose();
        }
    }
}
