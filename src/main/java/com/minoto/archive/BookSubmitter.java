/*
 * Sends a book to the cart. checkAndSubmit refreshes the holder and counts blank elements. If
 * there are any, it shows BlankPageDialog and submits only when the user clicks. Otherwise it
 * submits at once. Submission calls onPrepare, uploads through AddToCartObserver, and calls
 * onComplete when the AppCallback receives its message.
 */
package com.minoto.archive;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BlankPageDialog;
import com.minoto.productbase.model.AppCallback;
import com.minoto.uilib.model.task.HolderTaskRunner;

public final class BookSubmitter {

    private BaseBookHolder holder ;
    private SubmitCallback callback;

    public interface SubmitCallback {

        public void onPrepare();

        public void onComplete();
    }

    public BookSubmitter(BaseBookHolder holder, SubmitCallback callback) {

        this.holder = holder;
        this.callback = callback;
    }

    public void checkAndSubmit() {

        // The holder is updated before counting, so the blank count reflects the current layout.
        holder.update();
        int blankElementCount = holder.blankElementCount();
        if (blankElementCount > 0) {
            BlankPageDialog.show(AppContext.getActivity(), holder.project().images.size(), blankElementCount, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitArchive();
                }
            });
        } else {
            submitArchive();
        }

    }

    private void submitArchive() {

        callback.onPrepare();

        new AddToCartObserver(AppContext.getActivity(), holder)
                .uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(holder), new AppCallback() {

                    @Override
                    public void onMessage(String message) {
                        // The base handling of the message runs before onComplete, which is the
                        // only completion signal the caller gets.
                        super.onMessage(message);

                        callback.onComplete();
                    }
                });

    }
}
