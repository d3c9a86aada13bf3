package com.minoto.calendar.activity;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

/**
 * Decides the checkout path for the project. Each call reports through exactly one of the three
 * callbacks.
 */
class CheckoutFlow {

    private CheckoutCallback listener;
    private ProjectRef<BaseCalendarProjectHolder> projectRef;

    CheckoutFlow(CheckoutCallback callback, ProjectRef<BaseCalendarProjectHolder> projectRef) {
        this.listener = callback;
        this.projectRef = projectRef;
    }

    void checkAndProceed() {
        // Projects already in the cart are not added again; they always take the cancel path.
        if (projectRef.isInCart()) {
            listener.onCancel();
            return;
        }

        BaseCalendarProjectHolder holder = projectRef.getProject();
        int spaceCount = holder.project().emptyPhotoElementCount();
        // Projects with empty photo slots need the user's confirmation first
        if (holder.project().isEmptyImage() || spaceCount > 0) {
            // imageCount counts all photo elements and spaceCount the empty ones, e.g. 12 elements
            // with 3 empty gives 12 and 3.
            int imageCount = holder.findPhotoElements().size();
            listener.onMissingImages(holder, projectRef.getSpec(), imageCount, spaceCount);
            return;
        }
        listener.onProceed(holder, projectRef.getSpec());
    }

    long getProjectId() {
        return projectRef.getId();
    }

    public interface CheckoutCallback {

        void onCancel();

        void onProceed(BaseCalendarProjectHolder project, AsSpec costSpec);

        void onMissingImages(BaseCalendarProjectHolder holder, AsSpec costSpec, int imageCount, int spaceCount);
    }

}
