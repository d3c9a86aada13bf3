package com.minoto.matrix.activity;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixPkgNumEntry;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.Locale;

/**
 * Helper class to validate spec and content information and call callback method.
 */
class OrderValidator {

    private OrderActions callback;

    private ProjectRef<MatrixProjectHolder> holderSource;

    OrderValidator(OrderActions actions, ProjectRef<MatrixProjectHolder> hold){
        this.callback = actions;
        this.holderSource = hold;
    }

    /**
     * Projects in the cart open the editor instead of ordering. Only projects not in the cart are validated
     * and submitted.
     */
    void validateAndOrder() {
        if (holderSource.isInCart()) {
            callback.openEditor();
            return;
        }

        // process order
        MatrixProjectHolder projectHolder = holderSource.getProject();
        // The required block count comes from the packageNumber entry for the project's default
        // spec. The cast relies on MatrixSpecFactory mapping that name to MatrixPkgNumEntry.
        final int packageNum = ((MatrixPkgNumEntry) SpecCache.getSpec(holderSource.getProductType()).getParameterEntry("packageNumber", projectHolder.project().defaultSpec())).value;

        // validation
        // 1. page count must be not less than pkg number
        if (projectHolder.project().pages.size() < packageNum) {
            // count is always at least 1 here. For example, packageNum 3 with 1 page gives count
            // 2, so the message reads "two more blocks".
            final int count = packageNum - projectHolder.project().pages.size();
            String blockString = (count > 1) ? "blocks" : "block";
            // Counts above three are shown as digits.
            String num = "" + count;
            if(count == 1)
                num="one";
            else if(count == 2)
                num="two";
            else if(count == 3)
                num="three";

            // Locale.US keeps the formatted message independent of the device locale.
            String message = String.format(Locale.US, "Matrix orders have to have three blocks or more. Please add %s more %s.", num, blockString);
            new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                    .create();
            // The order stops here until enough blocks are added.
            return;
        }

        // 2. warning of blank block

        if (projectHolder.project().isEmptyImage() || (projectHolder.project().emptyPhotoElementCount() > 0)){
            // Blank blocks need confirmation first. Continuing submits exactly as the no-blank
            // path does.
            callback.showConfirmDialog(view -> onContinueClicked(view));
        } else {
            submitOrder(false);
        }

    }

    private void onContinueClicked(View v){
        submitOrder(false);
    }

    /**
     * Project and id are read from holderSource at submit time, not cached.
     */
    public void submitOrder(boolean isFiveInchBook) {
        callback.placeOrder(holderSource.getProject(), holderSource.getId(), isFiveInchBook);
    }


    /**
     * User interface should implements this interface to handle order submit action.
     */
    public interface OrderActions  {

        /**
         * Open editor page.
         */
        public void openEditor();

        /**
         * Display alert dialog asking whether to continue.
         * @param onClickListener called when the user continues
         */
        public void showConfirmDialog(View.OnClickListener onClickListener);

        /**
         * Take an order process for the given model.
         * @param projectHolder the model need to submit;
         * @param id project id;
         * @param isFiveInchBook order flag passed on by the validator;
         */
        public void placeOrder(MatrixProjectHolder projectHolder, Long id, final boolean isFiveInchBook);
    }
}
